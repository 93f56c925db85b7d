/*
 * Checks fight arithmetic directly on MonsterObject and GameData, then plays one fight through a
 * loaded save. The first two tests need no running game. The third writes slot 1, starts a Player,
 * loads the save and taps the joypad's right and left points, reading the shared GameData after
 * each step.
 */
package com.i95.tower_of_the_sorcerer_v1_0;

import static com.i95.tower_of_the_sorcerer_v1_0.Saves.*;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** MonsterObject.calculateDamage, the holy cross and dragonsbane, and BattleModule's strikes and gold. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceScreen.class)
public class BattleRulesTest {
    private Player p;

    @After public void close() { if (p != null) p.close(); }

    private static MonsterObject monster(int id) {
        // A 3x1 bitmap is enough for these tests, which never draw the monster.
        return new MonsterObject(id, 1, 1, Bitmap.createBitmap(3, 1, Bitmap.Config.ARGB_8888));
    }

    @Test public void calculateDamageCountsTheMonsterStrikesBeforeTheLastBlow() {
        MonsterObject slime = monster(31);                       // 35 / 18 / 1
        // The cases fit blows = ceil(health / (attack - defense)) and damage = (blows - 1) *
        // max(0, monster attack - hero defense); with attack 10, 35 / 9 gives 4 blows, so 3
        // strikes of 18 - 10 = 8, or 24.
        assertEquals("9 a blow: 4 blows, 3 strikes of 8", 24, slime.calculateDamage(10, 10));
        assertEquals("35 a blow: one blow, no strike", 0, slime.calculateDamage(36, 10));
        assertEquals("17 a blow: 3 blows, 2 strikes of 8", 16, slime.calculateDamage(18, 10));
        // -1 marks a fight the hero cannot win, not an amount of damage.
        assertEquals("attack equal to its defense can't hurt it", -1, slime.calculateDamage(1, 10));
        assertEquals("defense equal to its attack takes nothing", 0, slime.calculateDamage(2, 18));
    }

    @Test public void holyCrossAndDragonsbaneDoubleAttackOnlyAgainstTheirMonsters() {
        GameData d = GameData.getNewInstance();
        d.attack = 100;
        MonsterObject zombie = monster(42), soldier = monster(44), vampire = monster(45), golem = monster(43), dragon = monster(64);
        assertEquals("nothing owned", List.of(100, 100), List.of(d.getTrueHeroAttack(zombie), d.getTrueHeroAttack(dragon)));
        d.holy_cross = 1;
        assertEquals("holy cross: zombies and vampire", List.of(200, 200, 200, 100, 100), List.of(d.getTrueHeroAttack(zombie),
                d.getTrueHeroAttack(soldier), d.getTrueHeroAttack(vampire), d.getTrueHeroAttack(golem), d.getTrueHeroAttack(dragon)));
        // With holy_cross at -1 the zombie is back to plain attack.
        d.holy_cross = -1; d.dragonsbane = 1;
        assertEquals("dragonsbane: the dragon", List.of(200, 100), List.of(d.getTrueHeroAttack(dragon), d.getTrueHeroAttack(zombie)));
    }

    @Test public void aFightNeedsMoreHealthThanItCostsAndPaysTheMonstersGold() {
        write(1, g -> {
            // Floor 1 as a room with the hero at (6,6) and a soldier on each side.
            int[][] m = room(g, 1, 6, 6);
            m[6][7] = 44; m[6][5] = 44;     // zombie soldiers 320 / 120 / 15, gold 30
            g.health = 2; g.attack = 100; g.defense = 119; g.holy_cross = 1; g.gold = 5;
        });
        p = new Player();
        load(p, 1);
        GameData d = GameData.getInstance();
        // Attack 200 against defense 15 is 185 a blow, so 2 blows for 320 health and 1 strike of
        // 120 - 119 = 1; health 2 pays it and keeps 1.
        tap(p, RIGHT, "the fight won", () -> d.currentFloor()[6][7] == 1);
        assertEquals("2 blows of 185 with the cross, 1 strike of 1; gold + 30", List.of(1, 35, 6, 7),
                List.of(d.health, d.gold, d.avatar_i, d.avatar_j));
        tap(p, LEFT, "a step back", () -> d.avatar_j == 6);
        // A plain timed tap, since no state should change: the cost 1 equals health 1, so the
        // soldier stays and the hero does not move.
        p.tap(LEFT[0], LEFT[1], 300);
        assertEquals("health 1 equal to the cost: no fight", List.of(1, 6, 44), List.of(d.health, d.avatar_j, d.currentFloor()[6][5]));
    }
}
