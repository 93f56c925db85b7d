package com.i95.tower_of_the_sorcerer_v1_0;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.SystemClock;
import android.view.MotionEvent;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Job 20: the floor events of GameEvent fire where their floor and cells say, from the 3F capture
 * to the 50F ending. Each scenario writes a save (SaveFile1.txt in the game's format, the pristine
 * floors of {@code new Tower()}, changed only by the Tower's own story methods or by kills a player
 * made earlier) with a strong hero beside the trigger, loads it from the title, walks with the
 * joypad, clicks OK on the dialogs as they show and checks the cells (floor data, and what the
 * screen shows where an event changes only that) and the stats the events write. Not covered: the
 * bag's item events (another job) and the 33F rule that disarms the soldiers' trap when all four
 * die without it, which play cannot reach (the soldiers at (5,9) and (5,11) are reachable only
 * from the trap tile (5,10)). Most of the run time is the events' own scenes (12 frames at 30 fps).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceScreen.class)
public class FloorEventsTest {
    private static final int[][] PAD = {{270, 1483}, {130, 1623}, {410, 1623}, {270, 1763}};
    private static final String DIRS = "ULRD";
    private final Player player = new Player();
    /** Texts of every dialog the hero clicked OK on since the last load. */
    private final List<String> said = new ArrayList<>();

    @After public void close() { player.close(); }

    // ------------------------------------------------------------------ save, load, walk, wait

    /**
     * Writes a save the way the game does (Saves.write) and loads it from the title: a strong hero
     * on floor f at (i,j), then stats and floors may change more.
     */
    private void load(int f, int i, int j, Consumer<GameData> stats, Consumer<Tower> floors) {
        if (view() != null) toTitle();
        Saves.write(1, g -> {
            g.health = 100000; g.attack = 10000; g.defense = 10000;
            g.floor_num = f; g.avatar_i = i; g.avatar_j = j; g.highest_floor_reached = f;
            if (stats != null) stats.accept(g);
            if (floors != null) floors.accept(g.tower);
        });
        player.click("Load", 1);
        player.click("Health", 1);
        said.clear();
        settle();
        assertAt("load", f, i, j);
    }

    private void load(int f, int i, int j) { load(f, i, j, null, null); }

    /** Back key, Yes: the title again (the game thread stops with the surface). */
    private void toTitle() {
        player.back();
        player.click("Yes", 1);
        player.waitMs(50);
    }

    /**
     * Presses the joypad for each letter (U, L, R, D) and lifts the finger once the game has acted
     * on it (one step, fight, door, talk, stairs or event) and finished that frame, then waits out
     * what follows.
     */
    private void go(String moves) {
        for (char c : moves.toCharArray()) {
            int d = DIRS.indexOf(c);
            if (!idle()) settle();
            String before = signature(d);
            long t = SystemClock.uptimeMillis(), end = System.currentTimeMillis() + 3000;
            player.activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, PAD[d][0], PAD[d][1], 0));
            int acted = -1;
            while (acted < 0 || !(frame() > acted || get(view(), "screen_state") != GameView.ScreenState.GAME_PLAY
                    || !((Avatar) get(view(), "avatar")).isReadyForInput() || (boolean) get(view(), "block_input"))) {
                if (acted < 0 && !signature(d).equals(before)) acted = frame();
                else if (System.currentTimeMillis() > end) fail("the game took no input " + c + " at " + before);
                try { Thread.sleep(1); } catch (InterruptedException e) { throw new AssertionError(e); }
            }
            player.activity.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, PAD[d][0], PAD[d][1], 0));
            settle();
        }
    }

    private int frame() { return (int) get(logic(), "frame"); }

    /** What a press can change: place, floor, keys, the cell ahead, the screen state, walking, blocking. */
    private String signature(int d) {
        GameData g = data();
        int i = g.avatar_i + (d == 0 ? -1 : d == 3 ? 1 : 0), j = g.avatar_j + (d == 1 ? -1 : d == 2 ? 1 : 0);
        return g.floor_num + " " + g.avatar_i + " " + g.avatar_j + " " + g.key_yellow + g.key_blue + g.key_red + " "
                + shown(i, j) + get(view(), "screen_state") + logic().next_state + get(view(), "block_input")
                + ((Avatar) get(view(), "avatar")).isReadyForInput();
    }

    /**
     * Runs the game until it is back in play (events over, hero still, a whole idle frame seen) or
     * on the title, clicking OK on each dialog as it shows.
     */
    private void settle() {
        long end = System.currentTimeMillis() + 150000;
        int idleFrame = -1, title = 0;
        while (true) {
            if (System.currentTimeMillis() > end)
                fail("the game never came back to play: " + (view() == null ? "" : get(view(), "screen_state")) + Player.texts(player.top()));
            player.waitMs(10);
            if (!player.dialogs().isEmpty()) {
                idleFrame = -1;
                if (player.find("OK").isEmpty()) continue;
                said.add(Player.texts(player.top()));
                player.click("OK", 1);
            } else if (view() == null) {
                if (++title >= 2) return;
            } else if (idle()) {
                if (idleFrame >= 0 && (frame() > idleFrame || (boolean) get(view(), "block_input"))) return;
                if (idleFrame < 0) idleFrame = frame();
            } else idleFrame = -1;
        }
    }

    private boolean idle() {
        return player.dialogs().isEmpty() && get(view(), "screen_state") == GameView.ScreenState.GAME_PLAY
                && logic().next_state == GameView.ScreenState.GAME_PLAY
                && !((GameEvent) get(logic(), "event")).isInProgress()
                && ((Avatar) get(view(), "avatar")).isReadyForInput();
    }

    private GameView view() {
        Object v = get(player.activity, "game_view");
        return v != null && ((GameView) v).getParent() != null ? (GameView) v : null;
    }

    private GameLogic logic() { return (GameLogic) get(view(), "game_logic"); }

    private static Object get(Object o, String name) {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) { throw new AssertionError(e); }
        }
        throw new AssertionError("no field " + name);
    }

    // ------------------------------------------------------------------ what the tests read

    private static GameData data() { return GameData.getInstance(); }

    private static int cell(int f, int i, int j) { return data().tower.getFloor(f)[i][j]; }

    /** The cell as the screen shows it (the current floor's cache). */
    private int shown(int i, int j) { return ((MapCache) get(view(), "map_cache")).get(i, j).id; }

    private void assertCells(String event, int f, int value, int... ij) {
        for (int k = 0; k < ij.length; k += 2)
            assertEquals(event + ": " + f + "F (" + ij[k] + "," + ij[k + 1] + ")", value, cell(f, ij[k], ij[k + 1]));
    }

    private void assertShown(String event, int value, int... ij) {
        for (int k = 0; k < ij.length; k += 2)
            assertEquals(event + ": shown (" + ij[k] + "," + ij[k + 1] + ")", value, shown(ij[k], ij[k + 1]));
    }

    private void assertSaid(String event, int string) {
        String text = player.activity.getString(string);
        assertTrue(event + " said \"" + text + "\"; dialogs: " + said, said.stream().anyMatch(s -> s.contains(text)));
    }

    private void assertAt(String event, int f, int i, int j) {
        assertEquals(event + ": floor", f, data().floor_num);
        assertEquals(event + ": hero (i,j)", i + "," + j, data().avatar_i + "," + data().avatar_j);
    }

    // ------------------------------------------------------------------ the floors


    @Test public void floors2To10() {
        // 3F: the hero steps on (9,5) and wakes in the 2F jail with the capture stats.
        load(3, 8, 5, g -> { g.sword = 2; g.shield = 2; }, null);
        go("D");
        assertAt("caught_by_zeno", 2, 8, 4);
        assertCells("caught_by_zeno", 3, 1, 9, 5);
        assertEquals("caught_by_zeno: attack/defense/health/sword/shield", "11 11 500 0 0",
                data().attack + " " + data().defense + " " + data().health + " " + data().sword + " " + data().shield);
        assertSaid("caught_by_zeno", R.string.zeno_3f);
        assertSaid("caught_by_zeno", R.string.wake_up);
        // 2F: the thief picks the lock and waits at (8,1); then he leaves by (10,1).
        go("UL");
        assertSaid("escape_jail_with_thief", R.string.thief0);
        assertCells("escape_jail_with_thief", 2, 1, 7, 2, 7, 3);
        assertCells("escape_jail_with_thief", 2, 21, 8, 1);
        assertShown("escape_jail_with_thief", 21, 8, 1);
        go("LLLD");
        assertSaid("goodbye_thief_outside_jail", R.string.thief1);
        assertCells("goodbye_thief_outside_jail", 2, 1, 8, 1);
        assertShown("goodbye_thief_outside_jail", 1, 8, 1, 9, 1, 10, 1);
        // 2F: the two guards die, the six jail doors open.
        load(2, 1, 6);
        go("D");
        assertCells("unlock_jail_doors (one guard left)", 2, 9, 5, 5);
        go("URRD");
        assertCells("unlock_jail_doors", 2, 1, 2, 6, 2, 8, 5, 5, 5, 9, 8, 5, 8, 9, 11, 5, 11, 9);

        // 8F: the two junior gatekeepers beside (5,10) die, the magic door above opens.
        load(8, 5, 10);
        go("LRR");
        assertCells("open_magic_doors_8f", 8, 1, 4, 10, 5, 9, 5, 11);

        // 10F: the ambush on (5,6), the ring of eight, the captain, the thief's swing-by and goodbye.
        load(10, 6, 6);
        go("U");
        assertSaid("skeletons_ambush", R.string.skeleton_captain_10f_1);
        int[] ring = {4, 5, 4, 6, 4, 7, 5, 5, 5, 7, 6, 5, 6, 6, 6, 7};
        for (int k = 0; k < ring.length; k += 2)
            assertTrue("skeletons_ambush: a monster on (" + ring[k] + "," + ring[k + 1] + ")", cell(10, ring[k], ring[k + 1]) > 30);
        assertCells("skeletons_ambush", 10, 38, 1, 6);
        assertCells("skeletons_ambush", 10, 8, 3, 6, 4, 4, 4, 8, 7, 6);
        go("ULDDRRUU");
        assertShown("defeat_skeletons_reward", 1, 3, 6);
        go("LUUU");
        assertCells("skeleton_captain_reward", 10, 76, 3, 1, 3, 2, 3, 3);
        assertCells("skeleton_captain_reward", 10, 77, 3, 9, 3, 10, 3, 11);
        assertCells("skeleton_captain_reward", 10, 75, 4, 1, 4, 2, 4, 3);
        assertCells("skeleton_captain_reward", 10, 71, 4, 9, 4, 10, 4, 11);
        assertCells("skeleton_captain_reward", 10, 3, 11, 6);
        assertCells("skeleton_captain_reward", 10, -2, 9, 6);
        assertCells("skeleton_captain_reward", 10, 1, 1, 6, 4, 4, 4, 8, 7, 6);
        go("DDDDDDDD");
        assertCells("thief_swing_by_10f", 10, 1, 9, 6);
        assertShown("thief_swing_by_10f", 21, 10, 6);
        go("D");
        assertSaid("goodbye_thief_10f", R.string.thief2);
        assertShown("goodbye_thief_10f", 1, 10, 6);
        assertCells("goodbye_thief_10f", 10, 1, 10, 6);
    }

    @Test public void floors11To20() {
        load(11, 5, 2);
        go("LRR");
        assertCells("defeat_guards_for_silver_shield", 11, 1, 4, 2);
        load(12, 1, 10);
        go("R");
        assertCells("hidden_merchant_appear", 12, 23, 1, 11);
        assertShown("hidden_merchant_appear", 23, 1, 11);
        load(14, 1, 2);
        go("LRRL");
        assertCells("hidden_red_key1_reward (one left)", 14, 1, 3, 1);
        go("D");
        assertCells("hidden_red_key1_reward", 14, 73, 3, 1);
        // 15F: the thief opens (1,8) and leaves; the octopus trap on (8,6); the octopus dies.
        load(15, 1, 10);
        go("L");
        assertSaid("meet_thief_near_octopus", R.string.thief3);
        assertCells("meet_thief_near_octopus", 15, 1, 1, 8, 1, 9);
        assertShown("meet_thief_near_octopus", 1, 1, 7, 1, 8, 1, 9);
        load(15, 9, 6);
        go("U");
        assertShown("trapped_with_octopus", 1, 8, 6);
        assertShown("trapped_with_octopus", 8, 9, 6);
        go("UU");
        assertCells("octopus_reward", 15, 83, 5, 6);
        assertCells("octopus_reward", 15, 1, 4, 5, 4, 6, 4, 7, 5, 5, 5, 7, 6, 5, 6, 6, 6, 7, 3, 6, 8, 6, 9, 6);
        go("U");
        assertEquals("octopus_reward: the mattock", 1, data().mattock);
        load(16, 10, 11);
        go("D");
        assertCells("hidden_saint_appear", 16, 22, 11, 11);
        // 17F: each pair of guards opens the magic door above the hero.
        load(17, 9, 2);
        go("ULRR");
        assertCells("open_magic_door2_17f", 17, 1, 7, 2);
        go("LUUULRR");
        assertCells("open_magic_door1_17f", 17, 1, 4, 2);
        load(17, 8, 10);
        go("LRR");
        assertCells("open_magic_door4_17f", 17, 1, 7, 10);
        go("LUUULRR");
        assertCells("open_magic_door3_17f", 17, 1, 4, 10);
        load(19, 3, 5);
        go("R");
        assertCells("holy_cross_appear", 19, 81, 3, 6);
        go("R");
        assertEquals("holy_cross_appear: the cross", 1, data().holy_cross);
        // 20F: the vampire trap on (8,6), then the vampire's reward.
        load(20, 9, 6);
        go("U");
        assertSaid("vampire_appear", R.string.vampire_20f_1);
        assertCells("vampire_appear", 20, 45, 6, 6);
        assertCells("vampire_appear", 20, 1, 8, 6, 7, 6, 5, 5, 5, 7, 7, 5, 7, 7);
        assertCells("vampire_appear", 20, 8, 9, 6);
        go("UU");
        assertCells("vampire_reward", 20, 76, 5, 4, 6, 4, 7, 4);
        assertCells("vampire_reward", 20, 77, 5, 8, 6, 8, 7, 8);
        assertCells("vampire_reward", 20, 71, 4, 5, 4, 6, 4, 7);
        assertCells("vampire_reward", 20, 75, 8, 5, 8, 6, 8, 7);
        assertCells("vampire_reward", 20, 3, 1, 6);
        assertCells("vampire_reward", 20, 1, 3, 6, 9, 6, 6, 6);
    }

    @Test public void floors21To30() {
        load(23, 7, 5);
        go("L");
        assertCells("23F iron gate", 23, 0, 7, 4);
        assertShown("23F iron gate", 0, 7, 4);
        assertEquals("23F iron gate: saint_history[8]", 1, data().saint_history[8]);
        assertCells("23F iron gate: finishTunnelOnFloor29", 29, 1, 6, 9, 6, 10);
        load(25, 10, 6);
        go("U");
        assertSaid("trapped_with_archmage", R.string.archmage_25f);
        assertShown("trapped_with_archmage", 1, 9, 6);
        assertShown("trapped_with_archmage", 8, 10, 6);
        go("UU");
        assertCells("archmage_reward", 25, 73, 8, 4, 8, 5, 8, 6, 8, 7, 8, 8);
        assertCells("archmage_reward", 25, 1, 7, 6, 9, 6, 10, 6);
        load(29, 6, 8);
        go("U");
        assertSaid("29F thief", R.string.thief4);
        assertCells("29F thief", 29, 21, 5, 8);
        load(30, 7, 6);
        go("U");
        assertShown("trapped_with_slimes", 1, 6, 6);
        assertShown("trapped_with_slimes", 8, 4, 6, 7, 6);
        go("ULLLRRRRR");
        assertCells("defeat_slimes_reward (one left)", 30, 0, 1, 6);
        go("R");
        assertCells("defeat_slimes_reward", 30, 3, 1, 6);
        assertCells("defeat_slimes_reward", 30, 1, 4, 6, 6, 6, 7, 6);
    }

    @Test public void floors31To39() {
        // 31F -> 32F: the captain's first visit ends with the thief in the 2F jail.
        load(31, 1, 2, g -> g.key_yellow = 1, null);
        go("L");
        assertAt("encounter_crusade_captain_1st_time", 32, 10, 6);
        assertSaid("encounter_crusade_captain_1st_time", R.string.crusade_captain_32f_1);
        assertSaid("defeat_crusade_captain_1st_time", R.string.crusade_captain_32f_2);
        assertShown("defeat_crusade_captain_1st_time", 1, 1, 10, 9, 6, 10, 6);
        assertCells("defeat_crusade_captain_1st_time: spawnThiefInJail", 2, 21, 10, 11);
        assertEquals("encounter_crusade_captain_1st_time: highest floor", 32, data().highest_floor_reached);
        go("LLLLLL");
        assertCells("open_magic_door_32f", 32, 1, 9, 2, 10, 1, 10, 3);
        // 2F: the jailed thief goes to the dragon's floor, then just talks.
        load(2, 10, 10, null, Tower::spawnThiefInJail);
        go("R");
        assertSaid("2F jailed thief", R.string.thief5);
        assertCells("2F jailed thief: spawnThiefNearDragon", 35, 21, 10, 5);
        go("R");
        assertSaid("2F jailed thief, again", R.string.thief6);
        // 34F -> 35F: the jail empties on arrival, the thief says farewell, the dragon dies.
        load(34, 1, 10, null, t -> { t.spawnThiefInJail(); t.spawnThiefNearDragon(); });
        go("R");
        assertAt("35F arrival", 35, 10, 6);
        assertCells("35F arrival: despawnThiefInJail", 2, 1, 10, 11);
        go("L");
        assertSaid("farewell_thief", R.string.thief7);
        assertCells("farewell_thief", 35, 1, 10, 5);
        assertShown("farewell_thief", 1, 10, 5, 11, 5);
        go("UUU");
        assertCells("dragon_reward", 35, 92, 6, 6);
        assertCells("dragon_reward", 35, 75, 5, 5, 5, 6, 5, 7);
        assertCells("dragon_reward", 35, 1, 6, 5, 6, 7, 7, 5, 7, 6, 7, 7, 3, 6);
        go("U");
        assertEquals("dragon_reward: the snow crystal", 1, data().snow_crystal);
        // 33F: the soldiers' trap on (5,10), the four soldiers, then the gate by the golden sword.
        load(33, 4, 10);
        go("D");
        assertCells("trapped_with_crusade_soldiers", 33, 1, 5, 10);
        assertShown("trapped_with_crusade_soldiers", 8, 4, 10, 8, 10);
        go("LRRLDDLRR");
        assertShown("defeat_crusade_soldiers", 1, 4, 10, 8, 10);
        go("LDDDL");
        assertCells("close_gate_near_golden_sword", 33, 0, 10, 8);
        assertCells("close_gate_near_golden_sword", 33, 1, 10, 9);
        // 34F: the eight mages around the hall die (six already killed in this save), the hidden red key appears.
        load(34, 7, 7, g -> g.shield = 4, t -> { for (int[] c : new int[][] {{4, 5}, {4, 7}, {4, 9}, {4, 11}, {8, 9}, {8, 11}}) t.getFloor(34)[c[0]][c[1]] = 1; });
        go("D");
        assertCells("hidden_red_key2_reward (one left)", 34, 1, 7, 1);
        go("ULLD");
        assertCells("hidden_red_key2_reward", 34, 71, 5, 1, 5, 3, 7, 1, 7, 3);
        assertCells("hidden_red_key2_reward", 34, 73, 6, 2);
        // 38F: the guards open (9,2); up the corridor the gate behind the golden shield closes.
        load(38, 10, 2);
        go("LRR");
        assertCells("defeat_guards_for_golden_shield", 38, 1, 9, 2);
        go("LUUUU");
        assertCells("close_gate_near_golden_shield", 38, 0, 5, 2);
        assertCells("close_gate_near_golden_shield", 38, 1, 6, 2);
        // 39F: opening (2,4) and (4,6) with the other seven doors shut gives the rotation wing.
        load(39, 1, 4, g -> g.key_yellow = 2, null);
        go("D");
        assertCells("magic_wing_rotation_reward (one door)", 39, 5, 4, 4);
        go("RRRDDLD");
        assertCells("magic_wing_rotation_reward", 39, 84, 4, 4);
        go("LLD");
        assertEquals("magic_wing_rotation_reward: the wing", 3, data().wing_rotation);
    }

    @Test public void floor40CaptainMarch() {
        load(40, 8, 6);
        go("U");
        for (int m : new int[] {R.string.crusade_captain_40f_0, R.string.crusade_captain_40f_1, R.string.crusade_captain_40f_2,
                R.string.crusade_captain_40f_3, R.string.crusade_captain_40f_4, R.string.crusade_captain_40f_5, R.string.crusade_captain_40f_6})
            assertSaid("crusade_captain_boss_fight", m);
        assertCells("crusade_captain_reward", 40, 3, 1, 6);
        assertCells("crusade_captain_reward", 40, 76, 2, 2, 2, 3, 2, 4);
        assertCells("crusade_captain_reward", 40, 77, 2, 8, 2, 9, 2, 10);
        assertCells("crusade_captain_reward", 40, 75, 4, 3, 4, 4, 4, 5);
        assertCells("crusade_captain_reward", 40, 71, 4, 7, 4, 8, 4, 9);
        assertCells("crusade_captain_reward", 40, 1, 2, 6, 7, 6, 8, 6);
    }

    @Test public void floors41To49() {
        // 41F: the mage at (2,2) leaves a -1 at (2,10), which summons a master mage; his death
        // gives the wing down. Then, from the stairs up, 42F: Zeno kills the captain.
        load(41, 2, 3);
        go("L");
        assertCells("41F mage (2,2)", 41, -1, 2, 10);
        go("RRRRRRRR");
        assertCells("hidden_mage_appear", 41, 56, 2, 10);
        go("R");
        assertCells("magic_wing_down_reward", 41, 1, 7, 5, 7, 7, 2, 10);
        assertCells("magic_wing_down_reward", 41, 0, 6, 5, 6, 6, 6, 7);
        assertCells("magic_wing_down_reward", 41, 89, 5, 6);
        load(41, 1, 2, null, Tower::spawnThiefNearDragon);
        go("L");
        assertAt("zeno_kills_crusade_captain", 42, 10, 6);
        for (int m : new int[] {R.string.zeno_42f_0, R.string.crusade_captain_42f_1, R.string.zeno_42f_1,
                R.string.crusade_captain_42f_2, R.string.zeno_42f_2})
            assertSaid("zeno_kills_crusade_captain", m);
        assertCells("zeno_kills_crusade_captain", 42, 1, 8, 6, 6, 6, 7, 6, 9, 6, 8, 5, 8, 7);
        assertShown("zeno_kills_crusade_captain", 1, 8, 6, 6, 6, 7, 6, 9, 6, 8, 5, 8, 7);
        assertCells("zeno_kills_crusade_captain: despawnThiefNearDragon", 35, 1, 10, 5);
        // 41F and 44F: the two dark knights beside (9,6) open the magic door above.
        for (int f : new int[] {41, 44}) {
            load(f, 9, 6);
            go("L");
            assertCells("open_magic_door_44f (one left)", f, 8, 8, 6);
            go("RR");
            assertCells("open_magic_door_44f", f, 1, 8, 6);
        }
        // 43F: the opened door (1,8) is a trap: the sergeant slides right, (1,7) and (1,10) close.
        load(43, 1, 7, g -> g.key_yellow = 1, null);
        go("R");
        assertCells("43F door", 43, -2, 1, 8);
        go("R");
        assertCells("crystal_shield_trap", 43, 0, 1, 7, 1, 10);
        assertCells("crystal_shield_trap", 43, 1, 1, 8, 1, 9);
        assertCells("crystal_shield_trap", 43, 57, 1, 11);
        load(45, 10, 9);
        go("LUDD");
        assertCells("open_magic_door2_45f", 45, 1, 10, 7);
        go("ULLLUDD");
        assertCells("open_magic_door1_45f", 45, 1, 10, 4);
        // 47F: stepping into the master mage's aura pushes him away.
        load(47, 3, 6);
        go("D");
        assertEquals("47F master-mage push: aura damage", 100000 - 200, data().health);
        assertCells("47F master-mage push", 47, 1, 5, 6);
        assertCells("47F master-mage push", 47, 56, 6, 6);
        load(48, 1, 2);
        go("L");
        assertCells("hidden_demon_sergeant_appear", 48, 57, 1, 1);
        go("L");
        assertCells("open_magic_door_crystal_sword", 48, 1, 8, 8);
        // 49F: two doors, fake Zeno's trap, his seal and his reward.
        load(49, 10, 6, g -> g.shield = 4, null);
        go("LRR");
        assertCells("open_magic_door1_49f", 49, 1, 9, 6);
        go("LUULRR");
        assertCells("open_magic_door2_49f", 49, 1, 7, 6);
        go("LUU");
        assertSaid("fake_zeno_appear", R.string.zeno_49f_1);
        assertCells("fake_zeno_appear", 49, 60, 3, 6);
        assertCells("fake_zeno_appear", 49, 57, 2, 5, 2, 6, 2, 7, 3, 5, 3, 7, 4, 5, 4, 6, 4, 7);
        assertCells("fake_zeno_appear", 49, 8, 7, 6);
        assertCells("fake_zeno_appear", 49, 1, 6, 6);
        go("UUDLLUURLUURRDURRDD");
        assertCells("seal_fake_zeno_power (one left)", 49, 60, 3, 6);
        go("L");
        assertSaid("seal_fake_zeno_power", R.string.zeno_49f_2);
        assertCells("seal_fake_zeno_power", 49, 61, 3, 6);
        go("L");
        assertCells("fake_zeno_reward", 49, 1, 2, 6, 3, 5, 3, 6, 3, 7, 4, 5, 4, 6, 4, 7, 7, 6);
        assertCells("fake_zeno_reward", 49, 75, 5, 5, 5, 6, 5, 7);
        assertCells("fake_zeno_reward", 49, 76, 4, 2, 4, 3, 4, 4);
        assertCells("fake_zeno_reward", 49, 77, 4, 8, 4, 9, 4, 10);
        assertCells("fake_zeno_reward", 49, 73, 2, 5);
        assertCells("fake_zeno_reward", 49, 91, 2, 7);
        go("UR");
        assertEquals("fake_zeno_reward: dragonsbane", 1, data().dragonsbane);
    }

    @Test public void ending24FTo50F() {
        // The princess has opened 24F (6,6); touching it teleports the hero into the 50F arena.
        load(24, 6, 5, null, Tower::openTunnelToTheFinalFloor);
        go("R");
        assertAt("teleport_to_the_final_floor", 50, 7, 6);
        assertShown("teleport_to_the_final_floor", 21, 5, 6);
        assertShown("teleport_to_the_final_floor", 2, 1, 1, 11, 11, 3, 6);
        assertShown("teleport_to_the_final_floor", 0, 4, 6, 8, 6, 6, 4, 6, 8);
        assertShown("teleport_to_the_final_floor", 1, 5, 5, 6, 6, 7, 7);
        go("UU");
        for (int m : new int[] {R.string.hero1, R.string.thief8, R.string.hero2, R.string.zeno_50f_1,
                R.string.hero3, R.string.zeno_50f_2, R.string.hero4, R.string.zeno_50f_3})
            assertSaid("thief_is_real_zeno", m);
        assertCells("thief_is_real_zeno", 50, 66, 5, 6);
        go("U");
        assertSaid("beat_game", R.string.game_finish_message);
        assertTrue("beat_game: back on the title", view() == null && player.find("New Game").size() == 1);
    }
}
