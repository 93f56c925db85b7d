/*
 * Plays the opening of the game through the screen: a new game from the title, walking with the
 * joypad, and fighting. The new-game test clicks through the title and difficulty dialogs. The
 * other two tests write a slot-1 save with Saves.write and load it, tap the joypad coordinates
 * imported from Saves, and read position, health, gold and floor cells from GameData. Sounds are
 * checked by counting MediaDecoder's created list before an action and reading what follows it.
 */
package com.i95.tower_of_the_sorcerer_v1_0;

import static com.i95.tower_of_the_sorcerer_v1_0.Saves.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Jobs 2-4: a new game, walking with the joypad, fighting. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceScreen.class)
public class PlayJobsTest {
    private Player p;

    /**
     * p is made inside each test, so it may still be null if a test failed before creating it.
     */
    @After public void close() { if (p != null) p.close(); }

    @Test public void newGameOpensFloorOneWithTheStartingPanel() {
        p = new Player();
        p.click("New Game", 1);
        String choice = dialog(p);
        for (String d : new String[] {"Easy", "Medium", "Hard"}) assertTrue(choice, choice.contains(d));
        p.click("Hard", 1);
        until(p, "the game screen", () -> !DeviceScreen.live.isEmpty() && p.dialogs().isEmpty());
        GameData d = GameData.getInstance();
        // Choosing Hard shows up as difficulty 2, and a new game starts on 1F at row 11, column 6.
        assertEquals("floor, hero row, column, difficulty", List.of(1, 11, 6, 2), List.of(d.floor_num, d.avatar_i, d.avatar_j, d.difficulty));
        // The panel texts are read by reflection and polled, because the game thread draws them
        // some frames later.
        eventually(p, "panel: health, attack, defense, gold, floor, yellow, blue, red keys",
                List.of("1000", "100", "100", "0", "1", "0", "0", "0"), Saves::panel);
        until(p, "the 1F music", () -> MediaDecoder.playing().contains(R.raw.level1_background));
    }

    @Test public void joypadWalksWallsBlockWithTheSoundAndHoldingKeepsWalking() {
        write(1, d -> {
            int[][] m = room(d, 1, 5, 2);
            // The hero starts at (5,2); clearing (4,2) to 0 makes it a wall like the border, so
            // the second step up is refused.
            m[4][2] = 0;
        });
        p = new Player();
        load(p, 1);
        GameData d = GameData.getInstance();
        tap(p, DOWN, "a step down", () -> d.avatar_i == 6);
        tap(p, UP, "a step up", () -> d.avatar_i == 5);
        // Only sounds created after this count can satisfy the blocked-sound check.
        int mark = MediaDecoder.created().size();
        tap(p, UP, "the blocked sound", () -> since(mark).contains(R.raw.sfx_blocked));
        assertEquals("a wall does not let the hero in", List.of(5, 2), List.of(d.avatar_i, d.avatar_j));
        tap(p, LEFT, "a step left", () -> d.avatar_j == 1);
        // The down and up events share one down time, so they form a single held gesture; holding
        // it must carry the hero from column 1 to at least column 4.
        long t = SystemClock.uptimeMillis();
        touch(p, t, MotionEvent.ACTION_DOWN, RIGHT);
        until(p, "one held press walking on to column 4", () -> d.avatar_j >= 4);
        touch(p, t, MotionEvent.ACTION_UP, RIGHT);
        assertEquals(5, d.avatar_i);
    }

    @Test public void fightsPayGoldDoubledByTheLuckyCoinAndUnwinnableMonstersBlock() {
        write(1, d -> {
            int[][] m = room(d, 1, 6, 6);
            m[6][7] = 32;   // red slime 45/20/2/2: 2 blows of 28, one strike of 10 back
            m[5][6] = 43;   // golem 20/100/68: attack 30 can't hurt it
            m[6][5] = 36;   // skeleton soldier 55/52/12: 4 blows, 3 strikes of 42 = 126 > 100
            d.health = 100; d.attack = 30; d.defense = 10; d.gold = 7; d.lucky_coin = 1;
        });
        p = new Player();
        load(p, 1);
        GameData d = GameData.getInstance();
        int mark = MediaDecoder.created().size();
        // Each push is held 300 ms against a monster the hero cannot hurt or cannot beat, and
        // neither push should move the hero or cost health.
        p.tap(UP[0], UP[1], 300);
        p.tap(LEFT[0], LEFT[1], 300);
        assertEquals("blocked by monsters it can't hurt or beat", List.of(6, 6, 100), List.of(d.avatar_i, d.avatar_j, d.health));
        assertEquals(List.of(43, 36), List.of(d.currentFloor()[5][6], d.currentFloor()[6][5]));
        // Winning turns the slime's cell into plain tile 1.
        tap(p, RIGHT, "the fight won", () -> d.currentFloor()[6][7] == 1);
        assertEquals("hero on the slime's cell", List.of(6, 7), List.of(d.avatar_i, d.avatar_j));
        assertEquals("health: one slime strike of 20 - 10", 90, d.health);
        assertEquals("gold: 7 + 2 doubled by the lucky coin", 11, d.gold);
        assertTrue(since(mark).contains(R.raw.sfx_fight));
    }
}
