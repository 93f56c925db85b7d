/*
 * Decodes a fixed set of drawable resources into bitmaps once, when a GameAsset is built, and
 * groups them by role into five nested holders (menu icons, map tiles, items and equipment, NPCs,
 * monsters) plus one standalone hero image. The outer constructor takes a Context only to get its
 * Resources. It passes that single Resources object to each holder's constructor, and each holder
 * decodes its own images through the shared private loadResource helper. Every field is final, so
 * the images cannot change after construction. All decoding runs eagerly and synchronously inside
 * the constructor, so building a GameAsset pays for every decode at once.
 */
package com.i95.tower_of_the_sorcerer_v1_0;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

class GameAsset {
  /**
   * Icons for the menu bar: health, gold, gear, bag and the four direction arrows.
   */
  static class MenuIcon {
    final Bitmap HEALTH;
    final Bitmap GOLD;
    final Bitmap GEAR;
    final Bitmap BAG;
    final Bitmap ARROW_UP;
    final Bitmap ARROW_DOWN;
    final Bitmap ARROW_LEFT;
    final Bitmap ARROW_RIGHT;

    /**
     * Each final field must be assigned exactly once here, so a new icon field only compiles once
     * a matching load line is added.
     */
    MenuIcon(Resources res) {
      HEALTH = loadResource(res, R.drawable.menu_health);
      GOLD = loadResource(res, R.drawable.menu_gold);
      GEAR = loadResource(res, R.drawable.menu_gear);
      BAG = loadResource(res, R.drawable.menu_bag);
      ARROW_UP = loadResource(res, R.drawable.menu_up);
      ARROW_DOWN = loadResource(res, R.drawable.menu_down);
      ARROW_LEFT = loadResource(res, R.drawable.menu_left);
      ARROW_RIGHT = loadResource(res, R.drawable.menu_right);
    }
  }

  /**
   * Map tile images; their resource names carry prefixes tile1 to tile13 in the same order as the
   * fields.
   */
  static class Tile {
    final Bitmap FLOOR;
    final Bitmap WALL;
    final Bitmap FAKE_WALL;
    final Bitmap STARS;
    final Bitmap UPSTAIRS;
    final Bitmap DOWNSTAIRS;
    final Bitmap YELLOW_DOOR;
    final Bitmap BLUE_DOOR;
    final Bitmap RED_DOOR;
    final Bitmap MAGIC_DOOR;
    final Bitmap PRISON;
    final Bitmap EXPLOSION;
    final Bitmap LOGO;

    /**
     * Same pattern as MenuIcon: one decode per field, all from the shared Resources object.
     */
    Tile(Resources res) {
      FLOOR = loadResource(res, R.drawable.tile1_floor);
      WALL = loadResource(res, R.drawable.tile2_wall);
      FAKE_WALL = loadResource(res, R.drawable.tile3_fake_wall);
      STARS = loadResource(res, R.drawable.tile4_stars);
      UPSTAIRS = loadResource(res, R.drawable.tile5_upstairs);
      DOWNSTAIRS = loadResource(res, R.drawable.tile6_downstairs);
      YELLOW_DOOR = loadResource(res, R.drawable.tile7_yellow_door);
      BLUE_DOOR = loadResource(res, R.drawable.tile8_blue_door);
      RED_DOOR = loadResource(res, R.drawable.tile9_red_door);
      MAGIC_DOOR = loadResource(res, R.drawable.tile10_magic_door);
      PRISON = loadResource(res, R.drawable.tile11_prison);
      EXPLOSION = loadResource(res, R.drawable.tile12_explosion);
      LOGO = loadResource(res, R.drawable.tile13_logo);
    }
  }

  /**
   * Collectable item images, followed by the ten sword and shield images whose resources use a
   * separate w01 to w10 prefix instead of the i prefix.
   */
  static class Item {
    final Bitmap YELLOW_KEY;
    final Bitmap BLUE_KEY;
    final Bitmap RED_KEY;
    final Bitmap RED_POTION;
    final Bitmap BLUE_POTION;
    final Bitmap RED_CRYSTAL;
    final Bitmap BLUE_CRYSTAL;
    final Bitmap STAFF_OF_WISDOM;
    final Bitmap STAFF_OF_ECHO;
    final Bitmap STAFF_OF_CELERITY;
    final Bitmap HOLY_CROSS;
    final Bitmap LUCKY_COIN;
    final Bitmap DRAGONSBANE;
    final Bitmap SNOW_CRYSTAL;
    final Bitmap MAGIC_WING_REVERSE;
    final Bitmap MAGIC_WING_UP;
    final Bitmap MAGIC_WING_DOWN;
    final Bitmap ELIXIR;
    final Bitmap MATTOCK;
    final Bitmap ENHANCED_MATTOCK;
    final Bitmap BOMB;
    final Bitmap ENHANCED_YELLOW_KEY;
    final Bitmap IRON_SWORD;
    final Bitmap IRON_SHIELD;
    final Bitmap SILVER_SWORD;
    final Bitmap SILVER_SHIELD;
    final Bitmap GOLDEN_SWORD;
    final Bitmap GOLDEN_SHIELD;
    final Bitmap CRYSTAL_SWORD;
    final Bitmap CRYSTAL_SHIELD;
    final Bitmap DIVINE_SWORD;
    final Bitmap DIVINE_SHIELD;

    Item(Resources res) {
      YELLOW_KEY = loadResource(res, R.drawable.i1_yellow_key);
      BLUE_KEY = loadResource(res, R.drawable.i2_blue_key);
      RED_KEY = loadResource(res, R.drawable.i3_red_key);
      RED_POTION = loadResource(res, R.drawable.i4_red_potion);
      BLUE_POTION = loadResource(res, R.drawable.i5_blue_potion);
      RED_CRYSTAL = loadResource(res, R.drawable.i6_red_crystal);
      BLUE_CRYSTAL = loadResource(res, R.drawable.i7_blue_crystal);
      STAFF_OF_WISDOM = loadResource(res, R.drawable.i8_staff_of_wisdom);
      STAFF_OF_ECHO = loadResource(res, R.drawable.i9_staff_of_echo);
      STAFF_OF_CELERITY = loadResource(res, R.drawable.i10_staff_of_celerity);
      HOLY_CROSS = loadResource(res, R.drawable.i11_holy_cross);
      LUCKY_COIN = loadResource(res, R.drawable.i12_lucky_coin);
      DRAGONSBANE = loadResource(res, R.drawable.i13_dragonsbane);
      SNOW_CRYSTAL = loadResource(res, R.drawable.i14_snow_crystal);
      // The field is named MAGIC_WING_REVERSE, but the drawable it loads is named
      // magic_wing_rotation, so searching by either name alone will miss the other.
      MAGIC_WING_REVERSE = loadResource(res, R.drawable.i15_magic_wing_rotation);
      MAGIC_WING_UP = loadResource(res, R.drawable.i16_magic_wing_up);
      MAGIC_WING_DOWN = loadResource(res, R.drawable.i17_magic_wing_down);
      ELIXIR = loadResource(res, R.drawable.i18_elixir);
      MATTOCK = loadResource(res, R.drawable.i19_mattock);
      ENHANCED_MATTOCK = loadResource(res, R.drawable.i20_enhanced_mattock);
      BOMB = loadResource(res, R.drawable.i21_bomb);
      ENHANCED_YELLOW_KEY = loadResource(res, R.drawable.i22_enhanced_yellow_key);
      // Equipment images alternate sword and shield, going up through iron, silver, golden,
      // crystal and divine.
      IRON_SWORD = loadResource(res, R.drawable.w01_iron_sword);
      IRON_SHIELD = loadResource(res, R.drawable.w02_iron_shield);
      SILVER_SWORD = loadResource(res, R.drawable.w03_silver_sword);
      SILVER_SHIELD = loadResource(res, R.drawable.w04_silver_shield);
      GOLDEN_SWORD = loadResource(res, R.drawable.w05_golden_sword);
      GOLDEN_SHIELD = loadResource(res, R.drawable.w06_golden_shield);
      CRYSTAL_SWORD = loadResource(res, R.drawable.w07_crystal_sword);
      CRYSTAL_SHIELD = loadResource(res, R.drawable.w08_crystal_shield);
      DIVINE_SWORD = loadResource(res, R.drawable.w09_divine_sword);
      DIVINE_SHIELD = loadResource(res, R.drawable.w10_divine_shield);
    }
  }

  /**
   * NPC images, including LAVA and a shop drawn from three separate pieces (left, middle and
   * right, from npc5 to npc7).
   */
  static class NPC {
    final Bitmap THIEF;
    final Bitmap SAINT;
    final Bitmap MERCHANT;
    final Bitmap FAIRY;
    final Bitmap SHOP_LEFT;
    final Bitmap SHOP_MIDDLE;
    final Bitmap SHOP_RIGHT;
    final Bitmap PRINCESS;
    final Bitmap LAVA;

    NPC(Resources res) {
      THIEF = loadResource(res, R.drawable.npc1_thief);
      SAINT = loadResource(res, R.drawable.npc2_saint);
      MERCHANT = loadResource(res, R.drawable.npc3_merchant);
      FAIRY = loadResource(res, R.drawable.npc4_fairy);
      SHOP_LEFT = loadResource(res, R.drawable.npc5_shop_left);
      SHOP_MIDDLE = loadResource(res, R.drawable.npc6_shop_middle);
      SHOP_RIGHT = loadResource(res, R.drawable.npc7_shop_right);
      PRINCESS = loadResource(res, R.drawable.npc8_princess);
      LAVA = loadResource(res, R.drawable.npc9_lava);
    }
  }

  /**
   * Monster images; the resource names are prefixed with an m number followed by a t or b code.
   */
  static class Monster {
    final Bitmap GREEN_SLIME;
    final Bitmap RED_SLIME;
    final Bitmap SMALL_BAT;
    final Bitmap APPRENTICE_PRIEST;
    final Bitmap SKELETON_WALKER;
    final Bitmap SKELETON_SOLDIER;
    final Bitmap JUNIOR_GATEKEEPER;
    final Bitmap SKELETON_CAPTAIN;
    final Bitmap BLACK_SLIME;
    final Bitmap GIANT_BAT;
    final Bitmap MASTER_PRIEST;
    final Bitmap ZOMBIE_WALKER;
    final Bitmap GOLEM;
    final Bitmap ZOMBIE_SOLDIER;
    final Bitmap VAMPIRE;
    final Bitmap SLIME_WALKER;
    final Bitmap CRUSADE_SKELETON;
    final Bitmap CRUSADE_SOLDIER;
    final Bitmap SENIOR_GATEKEEPER;
    final Bitmap DUAL_SWORDSMAN;
    final Bitmap CRUSADE_ELITE;
    final Bitmap CRUSADE_CAPTAIN;
    final Bitmap SLIME_LORD;
    final Bitmap VAMPIRE_BAT;
    final Bitmap APPRENTICE_MAGE;
    final Bitmap MASTER_MAGE;
    final Bitmap DEMON_SERGEANT;
    final Bitmap DARK_KNIGHT;
    final Bitmap ELITE_GATEKEEPER;
    final Bitmap ZENO_THE_DEMON_LORD;
    final Bitmap ARCHMAGE;
    final Bitmap OCTOPUS;
    final Bitmap DRAGON;

    /**
     * Assignment order here does not need to follow the resource numbering, because each field is
     * decoded independently.
     */
    Monster(Resources res) {
      GREEN_SLIME = loadResource(res, R.drawable.m01t1_green_slime);
      RED_SLIME = loadResource(res, R.drawable.m02t1_red_slime);
      SMALL_BAT = loadResource(res, R.drawable.m03t1_small_bat);
      APPRENTICE_PRIEST = loadResource(res, R.drawable.m04t1_apprentice_priest);
      SKELETON_WALKER = loadResource(res, R.drawable.m05t1_skeleton_walker);
      SKELETON_SOLDIER = loadResource(res, R.drawable.m06t1_skeleton_soldier);
      JUNIOR_GATEKEEPER = loadResource(res, R.drawable.m07t1_junior_gatekeeper);
      SKELETON_CAPTAIN = loadResource(res, R.drawable.m08t1_skeleton_captain);
      BLACK_SLIME = loadResource(res, R.drawable.m09t2_black_slime);
      GIANT_BAT = loadResource(res, R.drawable.m10t2_giant_bat);
      MASTER_PRIEST = loadResource(res, R.drawable.m11t2_master_priest);
      ZOMBIE_WALKER = loadResource(res, R.drawable.m12t22_zombie_walker);
      GOLEM = loadResource(res, R.drawable.m13t2_golem);
      ZOMBIE_SOLDIER = loadResource(res, R.drawable.m14t2_zombie_soldier);
      VAMPIRE = loadResource(res, R.drawable.m15t2_vampire);
      SLIME_WALKER = loadResource(res, R.drawable.m16t3_slime_walker);
      // CRUSADE_SKELETON loads the drawable named skeleton_knight, so the field name and the
      // resource name differ.
      CRUSADE_SKELETON = loadResource(res, R.drawable.m17t3_skeleton_knight);
      CRUSADE_SOLDIER = loadResource(res, R.drawable.m18t3_crusade_soldier);
      SENIOR_GATEKEEPER = loadResource(res, R.drawable.m19t3_senior_gatekeeper);
      DUAL_SWORDSMAN = loadResource(res, R.drawable.m20t3_dual_swordsman);
      CRUSADE_ELITE = loadResource(res, R.drawable.m21t3_crusade_elite);
      CRUSADE_CAPTAIN = loadResource(res, R.drawable.m22t3_crusade_captain);
      SLIME_LORD = loadResource(res, R.drawable.m23t4_slime_lord);
      VAMPIRE_BAT = loadResource(res, R.drawable.m24t4_vampire_bat);
      APPRENTICE_MAGE = loadResource(res, R.drawable.m25t4_apprentice_mage);
      MASTER_MAGE = loadResource(res, R.drawable.m26t4_master_mage);
      DEMON_SERGEANT = loadResource(res, R.drawable.m27t4_demon_sergeant);
      DARK_KNIGHT = loadResource(res, R.drawable.m28t4_dark_knight);
      ELITE_GATEKEEPER = loadResource(res, R.drawable.m29t4_elite_gatekeeper);
      ZENO_THE_DEMON_LORD = loadResource(res, R.drawable.m30t4_demon_zeno);
      // ARCHMAGE loads the m33 resource but is assigned before OCTOPUS (m31) and DRAGON (m32); the
      // order has no effect on the result.
      ARCHMAGE = loadResource(res, R.drawable.m33b3_archmage);
      OCTOPUS = loadResource(res, R.drawable.m31b1_octopus);
      DRAGON = loadResource(res, R.drawable.m32b2_dragon);
    }
  }

  /**
   * Each holder is created exactly once by the GameAsset constructor and shared by every reader of
   * this object.
   */
  final MenuIcon menu_icons;
  final Tile tiles;
  final Item items;
  final NPC npcs;
  final Monster monsters;
  final Bitmap special_hero;

  /**
   * BitmapFactory.decodeResource returns null when the resource data cannot be decoded as an
   * image, so any bitmap field built through this helper may be null in that case.
   */
  private static Bitmap loadResource(Resources res, int resource_id) {
    return BitmapFactory.decodeResource(res, resource_id);
  }

  /**
   * The Resources object is fetched once and handed to every holder rather than looked up again
   * for each image.
   */
  GameAsset(Context context) {
    final Resources res = context.getResources();
    menu_icons = new MenuIcon(res);
    tiles = new Tile(res);
    items = new Item(res);
    npcs = new NPC(res);
    monsters = new Monster(res);
    // The hero image is not part of any holder and is decoded last, after all five groups.
    special_hero = loadResource(res, R.drawable.special1_hero);
  }
}
