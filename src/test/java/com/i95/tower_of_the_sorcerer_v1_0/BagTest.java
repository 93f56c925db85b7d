/*
 * Drives the game through a Robolectric Player to check the bag. A started save gets item counts
 * and a floor laid out around the hero. The bag opens by tapping until its Inventory text shows,
 * and each item's row is found from its name text. The row's Use button is clicked, then the test
 * waits on a condition over the shared GameData d and the live floor array. The first test spends
 * one each of five items and reads the cells they change; the second shows the wings failing where
 * the landing cell is a wall, and flying where it is free.
 */
package com.i95.tower_of_the_sorcerer_v1_0;

import static com.i95.tower_of_the_sorcerer_v1_0.Saves.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job 14: the bag lists the usable items with their counts, and Use runs each one. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceScreen.class)
public class BagTest {
    /**
     * Item ids passed to GameObject.getNameById, so each row is found by the name it shows.
     */
    private static final int ELIXIR = 82, MATTOCK = 83, WING_ROTATION = 84, ENHANCED_MATTOCK = 85,
            BOMB = 86, WING_UP = 87, ENHANCED_KEY = 88, WING_DOWN = 89;
    private final Player p = new Player();
    /**
     * Game data of the started save, set by each test and read by the wait conditions.
     */
    private GameData d;

    @After public void close() { p.close(); }

    /** Taps the bag until the inventory shows. */
    private void openBag() {
        until(p, "the inventory", () -> {
            // Taps only while the inventory is absent, so a retry never taps on an open bag; the
            // 100 ms wait lets the dialog show before the check.
            if (p.find("Inventory").isEmpty()) { p.tap(112, 1319, 60); p.waitMs(100); }
            return !p.find("Inventory").isEmpty();
        });
    }

    /** The shown row of the item: its name, count and Use button. */
    private View row(int id) {
        List<TextView> names = p.find(GameObject.getNameById(id));
        // Exactly one view may show the name, so a repeated or missing row fails here rather than
        // reading the wrong count.
        assertEquals(GameObject.getNameById(id) + " rows", 1, names.size());
        // Climbs from the name text to the ancestor whose parent is the ListView: the whole row,
        // holding the count and the button.
        View v = names.get(0);
        while (!(v.getParent() instanceof ListView)) v = (View) v.getParent();
        return v;
    }

    private String count(int id) { return ((TextView) row(id).findViewById(R.id.item_count)).getText().toString(); }

    /** Opens the bag, presses Use on the item's row, and waits until its effect is done. */
    private void use(int id, String what, BooleanSupplier done) {
        openBag();
        View use = row(id).findViewById(R.id.button_use);
        // Fails at once on a disabled row, as the rows of spent items are by the end of the first
        // test.
        assertTrue(use.isEnabled());
        use.performClick();
        until(p, what, done);
    }

    /** After the wing's failure dialog: OK, and the wing is kept. */
    private void failed(int id) {
        // The wing's row still shows and the failure text is up; OK closes the dialog so the next
        // use can open the bag again.
        assertEquals(1, p.find(GameObject.getNameById(id)).size());
        assertEquals(1, p.find(p.activity.getString(R.string.fail_teleport)).size());
        p.click("OK", 1);
    }

    @Test public void bagListsOwnedItemsAndUsesElixirMattocksBombAndEnhancedKey() {
        // Hero at (6,6): the four cells around him get two walls and two monsters, and the farther
        // cells test what only the enhanced items reach.
        d = Saves.start(p, 6, 6, f -> {
            f[5][6] = f[6][7] = 0;           // walls beside the hero: the mattock
            f[7][6] = 38; f[6][5] = 31;      // monsters beside him: the bomb (30 + 1 gold)
            f[2][10] = f[10][2] = 5;         // yellow doors: the enhanced key
            f[3][3] = 7;                     // a red door it leaves
            f[2][2] = f[10][10] = 0;         // walls further away: the enhanced mattock
        }, g -> g.elixir = g.mattock = g.enhanced_mattock = g.bomb = g.enhanced_key = 1);
        // Kept as the live array, so the wait conditions see the cells the items change.
        int[][] floor = d.currentFloor();
        openBag();
        // Five rows: the wings, not given here, are left out of the list.
        assertEquals("owned items only", 5, PanelAndStaffsTest.list(p.top()).getCount());
        for (int id : new int[] {ELIXIR, MATTOCK, ENHANCED_MATTOCK, BOMB, ENHANCED_KEY}) assertEquals("1", count(id));
        p.click("Exit", 1);

        use(ELIXIR, "the elixir: 10 x attack + 5 x defense", () -> d.health == 2500 && d.elixir == 0);
        use(MATTOCK, "the walls beside him opened", () -> floor[5][6] == 1 && floor[6][7] == 1 && d.mattock == 0);
        assertEquals("a wall further away stays", 0, floor[2][2]);
        use(BOMB, "the monsters beside him bombed", () -> floor[7][6] == 1 && floor[6][5] == 1 && d.bomb == 0);
        // The bombed monsters still pay their gold, 30 + 1 = 31 in all.
        assertEquals(31, d.gold);
        use(ENHANCED_KEY, "every yellow door opened", () -> d.enhanced_key == 0);
        // Yellow doors (5) anywhere on the floor become floor (1); the red door (7) is kept.
        assertEquals(List.of(1, 1, 7), List.of(floor[2][10], floor[10][2], floor[3][3]));
        use(ENHANCED_MATTOCK, "every wall opened", () -> d.enhanced_mattock == 0);
        // The inner walls open, but the wall on row 0 stays 0.
        assertEquals(List.of(1, 1, 0), List.of(floor[2][2], floor[10][10], floor[0][6]));

        openBag();
        // Each spent item keeps its row, with count 0 and a disabled Use button.
        for (int id : new int[] {ELIXIR, MATTOCK, ENHANCED_MATTOCK, BOMB, ENHANCED_KEY}) {
            assertEquals("0", count(id));
            assertFalse(row(id).findViewById(R.id.button_use).isEnabled());
        }
    }

    @Test public void magicWingsFlyWhereTheSpotIsFreeElseShowTheirFailure() {
        // Hero at (5,6) on 5F: (7,6) is walled against the rotation wing, 4F (5,6) against the
        // down wing, and 6F is replaced by an open room so the up wing can land.
        d = Saves.start(p, 5, 6, f -> f[7][6] = 0, g -> {
            g.wing_up = g.wing_down = 1;
            g.wing_rotation = 3;
            g.tower.getFloor(4)[5][6] = 0;
            int[][] six = Saves.room();
            g.tower.setOneFloor(6, six);
        });
        openBag();
        assertEquals("3", count(WING_ROTATION));
        p.click("Exit", 1);
        use(WING_DOWN, "the down wing failing: 4F (5,6) is a wall", () -> !p.find("OK").isEmpty());
        failed(WING_DOWN);
        use(WING_ROTATION, "the rotation wing failing: (7,6) is a wall", () -> !p.find("OK").isEmpty());
        failed(WING_ROTATION);
        use(WING_UP, "the up wing: 6F (5,6)", () -> d.floor_num == 6 && d.wing_up == 0);
        assertEquals(List.of(5, 6), List.of(d.avatar_i, d.avatar_j));
        // Rotation maps (i,j) to (12-i, 12-j), here (5,6) to (7,6); the count goes from 3 to 2, so
        // the earlier failed use spent nothing.
        use(WING_ROTATION, "the rotation wing: (12-5, 12-6)", () -> d.avatar_i == 7 && d.wing_rotation == 2);
        // The failed down wing is still owned.
        assertEquals(1, d.wing_down);
    }
}
