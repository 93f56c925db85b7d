/*
 * Holds the player's whole game state in one process-wide instance: hero stats, inventory counts,
 * three NPC history arrays and the tower's floor grids. getInstance returns the existing instance
 * or creates it, and getNewInstance puts that same instance back to starting values. For saving,
 * serializeGameData writes stats, histories and floors as text. loadFromRawValues reads them back
 * from a flat int array in a fixed order, which it passes to loadStats; loadStats must read fields
 * in the same index order that compressStats writes them.
 */
package com.i95.tower_of_the_sorcerer_v1_0;

import android.util.Log;

import java.util.Arrays;

class GameData {
  /**
   * Must equal the number of entries compressStats returns and loadStats reads (indices 0 to 30);
   * changing one without the others shifts every later value in a save.
   */
  static final int FIELD_COUNT = 31;
  private static final String gd_tag = "Tos GameData";
  private static GameData data_instance = null;
  final Tower tower = new Tower();
  int health, attack, defense, gold, floor_num,
      key_yellow, key_blue, key_red,
      staff_of_wisdom, staff_of_echo, staff_of_celerity,
      holy_cross, lucky_coin, dragonsbane, snow_crystal;
  final int[] merchant_history = new int[12];
  final int[] saint_history = new int[19];
  final int[] echo_history = new int[24];
  int sword, shield;
  int avatar_i, avatar_j, highest_floor_reached,
      shop_price_idx, wing_rotation, wing_up, wing_down,
      elixir, mattock, enhanced_mattock, bomb, enhanced_key,
      which_bgm, difficulty;

  private GameData() {
    reset();
  }

  /**
   * Reuses the existing object instead of allocating a new one, so references held elsewhere see
   * the reset state.
   */
  static GameData getNewInstance() {
    if (data_instance == null) {
      data_instance = new GameData();
    } else {
      data_instance.reset();
    }
    return data_instance;
  }

  static GameData getInstance() {
    if (data_instance == null) {
      data_instance = new GameData();
    }
    return data_instance;
  }

  int[][] currentFloor() {
    return tower.getFloor(floor_num);
  }

  String dumpHeroStatus() {
    final StringBuilder sb = new StringBuilder("Hero:\n");
    sb.append(" health: ").append(health).append(", attack: ").append(attack);
    sb.append(", defense: ").append(defense).append(", gold: ").append(gold);
    sb.append(", floor: ").append(floor_num).append(", i: ").append(avatar_i);
    sb.append(", j: ").append(avatar_j).append(", lucky coin: ").append(lucky_coin);
    sb.append(", holy cross: ").append(holy_cross).append(", dragonsbane: ").append(dragonsbane);
    sb.append(", snow crystal: ").append(snow_crystal);
    return sb.toString();
  }

  /**
   * Only the first matching weakness applies, so attack is doubled at most once; for example,
   * attack 100 against a holy-cross-weak monster with holy_cross 1 gives 200, while holy_cross 0
   * or the starting value -1 gives 100.
   */
  int getTrueHeroAttack(MonsterObject mo) {
    if (mo.isWeakToHolyCross() && holy_cross > 0) {
      return 2 * attack;
    }
    if (mo.isWeakToDragonsbane() && dragonsbane > 0) {
      return 2 * attack;
    }
    return attack;
  }

  /**
   * Expected layout: vals[0..30] are stats, 31..42 merchant, 43..61 saint, 62..85 echo, then
   * 51×13×13 = 8619 floor cells from index 86, so vals needs at least 8705 entries or the copies
   * and indexing throw.
   */
  void loadFromRawValues(int[] vals) {
    final int[] fields = new int[FIELD_COUNT];
    System.arraycopy(vals, 0, fields, 0, FIELD_COUNT);
    loadStats(fields);
    System.arraycopy(vals, FIELD_COUNT, merchant_history, 0, 12);
    System.arraycopy(vals, FIELD_COUNT + 12, saint_history, 0, 19);
    System.arraycopy(vals, FIELD_COUNT + 12 + 19, echo_history, 0, 24);
    final int[][][] floors = new int[51][13][13];
    int k = FIELD_COUNT + 12 + 19 + 24;
    for (int[][] floor : floors) {
      for (int[] line : floor) {
        for (int i = 0; i < line.length; ++i) {
          line[i] = vals[k++];
        }
      }
    }
    tower.load(floors);
    Log.i(gd_tag, "loaded save file");
  }

  /**
   * Stats and floor cells are each followed by a newline, while history values are appended with
   * no separator between them; the text becomes bytes in the platform default charset.
   */
  byte[] serializeGameData() {
    final int[] vals = compressStats();
    final StringBuilder builder = new StringBuilder();
    for (int i = 0; i < vals.length; ++i) {
      builder.append(vals[i]).append('\n');
    }
    for (int val : merchant_history) {
      builder.append(val);
    }
    for (int val : saint_history) {
      builder.append(val);
    }
    for (int val : echo_history) {
      builder.append(val);
    }
    final int[][][] floors = tower.getAllFloors();
    for (int[][] floor : floors) {
      for (int[] line : floor) {
        for (int val : line) {
          builder.append(val).append('\n');
        }
      }
    }
    return builder.toString().getBytes();
  }

  /**
   * Keys, gold, sword and shield start at 0, while item counters start at -1; getTrueHeroAttack
   * treats only values above 0 as owned.
   */
  private void reset() {
    health = 1000;
    attack = 100;
    defense = 100;
    gold = 0;
    floor_num = 1;
    key_yellow = 0;
    key_blue = 0;
    key_red = 0;
    staff_of_wisdom = -1;
    staff_of_echo = -1;
    staff_of_celerity = -1;
    holy_cross = -1;
    lucky_coin = -1;
    dragonsbane = -1;
    snow_crystal = -1;
    sword = 0;
    shield = 0;
    // The hero starts at row 11, column 6 of floor 1.
    avatar_i = 11;
    avatar_j = 6;
    highest_floor_reached = 1;
    shop_price_idx = 0;
    wing_rotation = -1;
    wing_up = -1;
    wing_down = -1;
    elixir = -1;
    mattock = -1;
    enhanced_mattock = -1;
    bomb = -1;
    enhanced_key = -1;
    // Stores a raw resource id, so a save file holds that id's numeric value.
    which_bgm = R.raw.level1_background;
    difficulty = 1;
    tower.reset();
    Arrays.fill(merchant_history, 0);
    Arrays.fill(saint_history, 0);
    Arrays.fill(echo_history, 0);
  }

  /**
   * Index order must match compressStats exactly.
   */
  private void loadStats(int[] v) {
    health = v[0];
    attack = v[1];
    defense = v[2];
    gold = v[3];
    floor_num = v[4];
    key_yellow = v[5];
    key_blue = v[6];
    key_red = v[7];
    staff_of_wisdom = v[8];
    staff_of_echo = v[9];
    staff_of_celerity = v[10];
    holy_cross = v[11];
    lucky_coin = v[12];
    dragonsbane = v[13];
    snow_crystal = v[14];
    sword = v[15];
    shield = v[16];
    avatar_i = v[17];
    avatar_j = v[18];
    highest_floor_reached = v[19];
    shop_price_idx = v[20];
    wing_rotation = v[21];
    wing_up = v[22];
    wing_down = v[23];
    elixir = v[24];
    mattock = v[25];
    enhanced_mattock = v[26];
    bomb = v[27];
    enhanced_key = v[28];
    which_bgm = v[29];
    difficulty = v[30];
  }

  private int[] compressStats() {
    return new int[]{
        health, attack, defense, gold, floor_num,
        key_yellow, key_blue, key_red,
        staff_of_wisdom, staff_of_echo, staff_of_celerity,
        holy_cross, lucky_coin, dragonsbane, snow_crystal,
        sword, shield,
        avatar_i, avatar_j, highest_floor_reached,
        shop_price_idx, wing_rotation, wing_up, wing_down,
        elixir, mattock, enhanced_mattock, bomb,
        enhanced_key, which_bgm, difficulty,
    };
  }
}
