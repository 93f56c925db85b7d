/*
 * Plays the side panel from a loaded save: aura damage from nearby monsters, the four item
 * buttons' dialogs, and the staffs of wisdom, echo and celerity. Each test calls start, which
 * writes slot 1 with Saves on floor 5 and loads it from the title, keeping the running GameData in
 * d. The tests then tap fixed screen coordinates and poll d, the top window's texts and the sounds
 * MediaDecoder has created. press repeats a tap until its condition holds, and step builds on
 * press by watching the hero's cell change.
 */
package com.i95.tower_of_the_sorcerer_v1_0;

import static com.i95.tower_of_the_sorcerer_v1_0.Saves.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Jobs 9-13: aura damage, the four item buttons and the three staffs, played from a loaded save. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceScreen.class)
public class PanelAndStaffsTest {
    /**
     * Screen pixels of the joypad triangles; the same values Saves uses.
     */
    static final int[] UP = {270, 1483}, LEFT = {130, 1623}, RIGHT = {410, 1623};
    /**
     * Screen pixels of the four item buttons and the staff buttons; celerity has an up half and a
     * down half.
     */
    static final int[] HOLY_CROSS = {269, 1173}, LUCKY_COIN = {269, 1319}, DRAGONSBANE = {426, 1173},
            SNOW_CRYSTAL = {426, 1319}, WISDOM = {573, 1728}, ECHO = {756, 1728},
            CELERITY_UP = {939, 1675}, CELERITY_DOWN = {939, 1780};
    /**
     * JUnit makes a new instance for each test, so each test gets its own activity, closed by
     * close.
     */
    private final Player p = new Player();
    private GameData d;

    @After public void close() { p.close(); }

    /** Loads a save on 5F, a walled room whose cells floor sets, the hero at (i,j); edit sets the rest. */
    private void start(int i, int j, Consumer<int[][]> floor, Consumer<GameData> edit) {
        // highest_floor_reached is set before edit runs, so an edit may raise it, as the celerity
        // test does with 6.
        d = Saves.start(p, i, j, floor, g -> {
            g.highest_floor_reached = 5;
            edit.accept(g);
        });
    }

    private void tap(int[] at) { p.tap(at[0], at[1], 60); }

    /** Taps at until cond holds (a tap while the game is busy does nothing, as on a phone). */
    private void press(int[] at, String what, BooleanSupplier cond) {
        until(p, what, () -> {
            // The condition is checked before tapping, so a button is not tapped again once the
            // wanted state is already reached.
            if (cond.getAsBoolean()) return true;
            tap(at);
            p.waitMs(100);
            return cond.getAsBoolean();
        });
    }

    /** Taps the joypad triangle until the hero has taken one step. */
    private void step(int[] at) {
        int i = d.avatar_i, j = d.avatar_j;
        // The cell is captured before the first tap; a change in either coordinate counts as the
        // step.
        press(at, "a step", () -> d.avatar_i != i || d.avatar_j != j);
    }

    /** The shown rows of the top window's list, each as its texts. */
    static List<String> rows(Player p) {
        ListView list = list(p.top());
        List<String> out = new ArrayList<>();
        // Only laid-out children are read, so this holds the visible rows, not the whole adapter;
        // the echo test scrolls to see the end.
        for (int i = 0; i < list.getChildCount(); i++) out.add(Player.texts(list.getChildAt(i)));
        return out;
    }

    /**
     * Depth-first search of the view tree; returns the first ListView met, or null when there is
     * none.
     */
    static ListView list(View v) {
        if (v instanceof ListView l) return l;
        if (v instanceof ViewGroup g) for (int i = 0; i < g.getChildCount(); i++) {
            ListView l = list(g.getChildAt(i));
            if (l != null) return l;
        }
        return null;
    }

    private String text(int id) { return p.activity.getString(id); }

    @Test public void auraHurtsBesideMagesAndBetweenTwoSergeants() {
        start(6, 6, f -> { f[5][5] = 55; f[7][5] = 56; f[5][7] = 57; f[7][7] = 57; }, g -> { });
        step(LEFT);
        // Stepping left puts the hero at (6,5), with 55 above and 56 below: a fresh game's 1000
        // health minus 100 and 200 is 700.
        until(p, "apprentice + master mage aura: 100 + 200", () -> d.health == 700);
        assertTrue(MediaDecoder.created().contains(R.raw.sfx_explosion));
        step(RIGHT);
        // Back at (6,6) only diagonal monsters are near; the wait gives any aura time to land
        // before the check.
        p.waitMs(300);
        assertEquals("no aura away from them", 700, d.health);
        step(RIGHT);
        // At (6,7) the hero stands between the two 57s at (5,7) and (7,7): 700 halved is 350.
        until(p, "between two demon sergeants: half the health", () -> d.health == 350);
    }

    @Test public void itemButtonsShowTheirTextOnlyWhenOwned() {
        int[][] buttons = {HOLY_CROSS, LUCKY_COIN, DRAGONSBANE, SNOW_CRYSTAL};
        // Slot 2 owns all four items, while the slot 1 that start writes owns none.
        Saves.write(2, g -> g.holy_cross = g.lucky_coin = g.dragonsbane = g.snow_crystal = 1);
        start(6, 6, f -> { }, g -> { });
        for (int[] button : buttons) tap(button);
        p.waitMs(300);
        assertTrue("none owned, no dialog", p.dialogs().isEmpty());
        // These pixels are the gear button (GEAR in Saves).
        press(new int[] {112, 1173}, "the game menu", () -> !p.find("Load").isEmpty());
        p.click("Load", 1);
        // The second view showing "Health" is slot 2's row in the load list.
        p.click("Health", 2);
        until(p, "the items", () -> d.holy_cross == 1 && p.dialogs().isEmpty());
        // Item ids and description strings are listed in the same order as buttons, so index k
        // pairs them.
        int[] ids = {81, 90, 91, 92};
        int[] texts = {R.string.description_holy_cross, R.string.description_lucky_coin,
                R.string.description_dragonsbane, R.string.description_snow_crystal};
        for (int k = 0; k < 4; k++) {
            press(buttons[k], "the dialog of item " + ids[k], () -> !p.find("OK").isEmpty());
            assertEquals(1, p.find(GameObject.getNameById(ids[k])).size());
            assertEquals(1, p.find(text(texts[k])).size());
            p.click("OK", 1);
            until(p, "the dialog to close", () -> p.dialogs().isEmpty());
        }
    }

    @Test public void staffOfWisdomListsTheFloorsMonstersWithTheDamageOfAFight() {
        start(6, 6, f -> { f[3][3] = 38; f[3][9] = 38; f[9][3] = 58; }, g -> { g.staff_of_wisdom = 1; g.defense = 10; });
        press(WISDOM, "the monster list", () -> !p.find(text(R.string.monster_statistics)).isEmpty());
        // Two captains and one knight make only two rows, because rows are per kind.
        assertEquals("one row per kind of monster", 2, list(p.top()).getCount());
        String captain = null, knight = null;
        // Rows are matched by name, so the test does not depend on their order.
        for (String row : rows(p)) {
            if (row.contains(GameObject.getNameById(38))) captain = row;
            if (row.contains(GameObject.getNameById(58))) knight = row;
        }
        // captain 100/65/15/30 against attack 100, defense 10: 2 blows, 1 counter of 55
        assertTrue(captain, captain.matches(".*\"55\".*\"100\".*\"65\".*\"15\".*\"30\".*"));
        // dark knight's defense 210 is beyond attack 100
        assertTrue(knight, knight.contains("\"???\"") && knight.contains("\"430\""));
        p.click("Exit", 1);
        until(p, "the list to close", () -> p.dialogs().isEmpty());
    }

    @Test public void staffOfEchoShowsTheMetNpcsWordsAndNoEchoForTheOthers() {
        // Only echo entries 0 and 23 are marked as met; the other 22 should show the no-echo text.
        start(6, 6, f -> { }, g -> { g.staff_of_echo = 1; g.echo_history[0] = 1; g.echo_history[23] = 1; });
        press(ECHO, "the echo list", () -> !p.find(text(R.string.echoes_of_wisdom)).isEmpty());
        ListView list = list(p.top());
        assertEquals(24, list.getCount());
        List<String> first = rows(p);
        assertEquals(" \"4F Saint\" \"" + text(R.string.saint_4f) + "\"", first.get(0));
        assertEquals(" \"6F Saint\" \"" + text(R.string.no_echo) + "\"", first.get(1));
        // Selecting position 23 scrolls the list to its end; the short wait lets it lay out before
        // the rows are read.
        list.setSelection(23);
        p.waitMs(50);
        List<String> last = rows(p);
        assertEquals(" \"47F Merchant\" \"" + text(R.string.no_echo) + "\"", last.get(last.size() - 2));
        assertEquals(" \"48F Saint\" \"" + text(R.string.saint_48f) + "\"", last.get(last.size() - 1));
    }

    @Test public void staffOfCelerityMovesAFloorBesideStairsUpToTheHighestReached() {
        // Both 5F and 6F get tile 4 at (6,6); on 5F the hero starts at (8,6), two rows below it.
        start(8, 6, f -> f[6][6] = 4, g -> {
            int[][] six = Saves.room();
            six[6][6] = 4;
            g.tower.setOneFloor(6, six);
            g.highest_floor_reached = 6;
            g.staff_of_celerity = 1;
        });
        // From (8,6) the hero is not next to (6,6), so this tap must leave the floor unchanged.
        tap(CELERITY_UP);
        p.waitMs(200);
        assertEquals("not beside the stairs", 5, d.floor_num);
        // One step up reaches (7,6), right beside (6,6), where the staff works.
        step(UP);
        press(CELERITY_UP, "6F", () -> d.floor_num == 6);
        assertEquals("beside the stairs down", List.of(7, 6), List.of(d.avatar_i, d.avatar_j));
        p.waitMs(200);
        // On 6F another tap upward must not go past highest_floor_reached, which is 6.
        tap(CELERITY_UP);
        p.waitMs(200);
        assertEquals("6F is the highest floor reached", 6, d.floor_num);
        press(CELERITY_DOWN, "5F", () -> d.floor_num != 6);
        assertEquals("5F has no stairs up: the hero lands at (11,6)", List.of(5, 11, 6), List.of(d.floor_num, d.avatar_i, d.avatar_j));
        // Going down does not lower the highest floor reached.
        assertEquals(6, d.highest_floor_reached);
    }
}
