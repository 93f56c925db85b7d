/*
 * Checks GameLogic rules through the running game. Each test writes one or two save slots, loads
 * slot 1 into a new Player, and taps arrow buttons until the floor grid, hero position or dialog
 * changes, then asserts fields of the shared GameData. start must run after write, because load
 * reads the slot that write produced.
 */
package com.i95.tower_of_the_sorcerer_v1_0;

import static com.i95.tower_of_the_sorcerer_v1_0.Saves.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** GameLogic's rules: door keys, the 43F door, item tiers, altar prices, the 44F skip of the stairs. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceScreen.class)
public class LogicRulesTest {
    private Player p;
    /**
     * Taken once when the test object is built; the assertions rely on the loaded game updating
     * this same instance.
     */
    private final GameData d = GameData.getInstance();

    @After public void close() { if (p != null) p.close(); }

    private void start() {
        p = new Player();
        load(p, 1);
    }

    @Test public void eachDoorTakesOnlyAKeyOfItsColour() {
        write(1, g -> {
            // The hero is at (6,6) with a yellow door above, a code-6 door to the left and a
            // code-7 door to the right, and has no yellow key.
            int[][] m = room(g, 1, 6, 6);
            m[5][6] = 5; m[6][5] = 6; m[6][7] = 7;
            g.key_yellow = 0; g.key_blue = 1; g.key_red = 1;
        });
        start();
        int mark = MediaDecoder.created().size();
        // With no yellow key, the up step only plays the blocked sound.
        tap(p, UP, "the blocked sound", () -> since(mark).contains(R.raw.sfx_blocked));
        tap(p, LEFT, "the blue door opened", () -> d.currentFloor()[6][5] == 1);
        // The blue key is spent and the red key stays.
        assertEquals("yellow, blue, red keys", List.of(0, 0, 1), List.of(d.key_yellow, d.key_blue, d.key_red));
        tap(p, RIGHT, "the red door opened", () -> d.currentFloor()[6][7] == 1);
        assertEquals(List.of(0, 0, 0), List.of(d.key_yellow, d.key_blue, d.key_red));
        assertEquals("the yellow door stays", 5, d.currentFloor()[5][6]);
    }

    @Test public void theYellowDoorAt43F1_8OpensIntoAWalkableSpecialTile() {
        write(1, g -> {
            // The hero is at (2,8) between doors above and below, with two yellow keys so that
            // both doors open.
            int[][] m = room(g, 43, 2, 8);
            m[1][8] = 5; m[3][8] = 5;
            g.key_yellow = 2;
        });
        start();
        // Waits for any change from 5, so that the next assertion reports what the door became.
        tap(p, UP, "(1,8) opened", () -> d.currentFloor()[1][8] != 5);
        assertEquals("(1,8) becomes the special tile", -2, d.currentFloor()[1][8]);
        tap(p, DOWN, "(3,8) opened", () -> d.currentFloor()[3][8] != 5);
        assertEquals("another 43F door becomes floor", 1, d.currentFloor()[3][8]);
        // Stepping onto the -2 tile shows that the hero can walk on it.
        tap(p, UP, "a step onto (1,8)", () -> d.avatar_i == 1);
    }

    @Test public void potionsAndCrystalsGrowEveryTenFloorsFrom11F() {
        // Slot 2 holds 11F and slot 1 holds 10F, each with items right of the hero in pickup
        // order.
        write(2, g -> {
            int[][] m = room(g, 11, 6, 6);
            m[6][7] = 74; m[6][8] = 76;
        });
        write(1, g -> {
            int[][] m = room(g, 10, 6, 6);
            m[6][7] = 74; m[6][8] = 75; m[6][9] = 76; m[6][10] = 77;
        });
        start();
        for (int k = 0; k < 4; k++) pickUp();
        // On 10F: 1000 + 50 + 200 health from the red and blue potions, and +1 each from the two
        // crystals.
        assertEquals("10F: health, attack, defense", List.of(1250, 101, 101), List.of(d.health, d.attack, d.defense));
        load(p, 2);
        for (int k = 0; k < 2; k++) pickUp();
        // After slot 2 loads with its own stats, a red potion and a red crystal give 1100 and 102,
        // more than the 50 and 1 they give on 10F.
        assertEquals("11F: health, attack", List.of(1100, 102), List.of(d.health, d.attack));
    }

    private void pickUp() {
        int j = d.avatar_j;
        // Waits for both the move and the dialog, so that OK is clicked only once the dialog
        // shows.
        tap(p, RIGHT, "an item's dialog", () -> d.avatar_j == j + 1 && !p.dialogs().isEmpty());
        p.click("OK", 1);
        until(p, "the dialog closed", () -> p.dialogs().isEmpty());
    }

    @Test public void altarPricesFollowTheirFormulaAndItsAmountsTheFloorTens() {
        write(1, g -> {
            room(g, 10, 6, 6)[5][6] = 26;
            // A price index of 5 and 760 gold cover exactly the 320 and 440 offers.
            g.shop_price_idx = 5; g.gold = 760;
        });
        start();
        String offer = "Would you like to offer %d gold";
        // The altar sits above the hero, so each UP tap meets it and the hero does not move.
        tap(p, UP, "the altar at index 5", () -> dialog(p).contains(String.format(offer, 320)));
        assertTrue(dialog(p), dialog(p).contains("\"Attack +4\"") && dialog(p).contains("\"Defense +8\""));
        p.click("Defense +8", 1);
        until(p, "the altar closed", () -> p.dialogs().isEmpty());
        tap(p, UP, "the altar at index 6", () -> dialog(p).contains(String.format(offer, 440)));
        p.click("Attack +4", 1);
        until(p, "the altar closed", () -> p.dialogs().isEmpty());
        // 760 - 320 - 440 = 0 gold; defense is 100 + 8 and attack 100 + 4; the index went from 5
        // to 7, one per offering.
        assertEquals("attack, defense, gold, index", List.of(104, 108, 0, 7), List.of(d.attack, d.defense, d.gold, d.shop_price_idx));
    }

    @Test public void stairsSkip44FBothWays() {
        write(1, g -> {
            // 45F is built first with stairs code 4 at (2,2); the 43F room comes last, and the
            // hero starts there at (6,6) under code 3 at (5,6).
            room(g, 45, 0, 0)[2][2] = 4;
            room(g, 43, 6, 6)[5][6] = 3;
        });
        start();
        // changeFloor sets the floor before it places the hero: wait for the hero placed
        tap(p, UP, "a floor up", () -> d.floor_num != 43 && d.avatar_j != 6);
        // The hero arrives on 45F at (3,2), just below the code-4 stairs, and the highest floor
        // becomes 45.
        assertEquals("floor, row, column, highest", List.of(45, 3, 2, 45), List.of(d.floor_num, d.avatar_i, d.avatar_j, d.highest_floor_reached));
        tap(p, UP, "a floor down", () -> d.floor_num != 45 && d.avatar_j != 2);
        // Going back skips 44F and puts the hero at (6,6) again, below the 43F stairs.
        assertEquals(List.of(43, 6, 6), List.of(d.floor_num, d.avatar_i, d.avatar_j));
    }
}
