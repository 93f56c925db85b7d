package com.i95.tower_of_the_sorcerer_v1_0;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Supplier;
import org.robolectric.RuntimeEnvironment;

/** Test helper: puts the hero somewhere through a save in the game's own format, and waits as a player does. */
final class Saves {
    static final int[] UP = {270, 1483}, LEFT = {130, 1623}, RIGHT = {410, 1623}, DOWN = {270, 1763}, GEAR = {112, 1173};

    /**
     * A fresh game's GameData, changed by edit, written as SaveFile{slot}.txt the way the game's Save does
     * (Robolectric gives each test a fresh files dir); returns the file. Call before the game runs: it resets
     * GameData, before the edit and again after writing, so only the file holds the edit.
     */
    static File write(int slot, Consumer<GameData> edit) {
        GameData d = GameData.getNewInstance();
        edit.accept(d);
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "SaveFile" + slot + ".txt");
        try {
            Files.write(file.toPath(), d.serializeGameData());
        } catch (IOException e) { throw new AssertionError(e); }
        GameData.getNewInstance();
        return file;
    }

    /** A fresh floor: plain tiles inside the border walls. */
    static int[][] room() {
        int[][] m = new int[13][13];
        for (int r = 1; r < 12; r++)
            for (int c = 1; c < 12; c++) m[r][c] = 1;
        return m;
    }

    /** Empties floor f of d (a fresh room()) and puts the hero there at (i,j); returns the floor's live array. */
    static int[][] room(GameData d, int f, int i, int j) {
        d.tower.setOneFloor(f, room());
        d.floor_num = f; d.avatar_i = i; d.avatar_j = j;
        return d.tower.getFloor(f);
    }

    /**
     * Writes slot 1 and loads it from the title: floor 5 a walled room whose cells floor sets, the hero at (i,j)
     * there; edit sets the rest. Returns the running game's GameData.
     */
    static GameData start(Player p, int i, int j, Consumer<int[][]> floor, Consumer<GameData> edit) {
        write(1, g -> {
            floor.accept(room(g, 5, i, j));
            edit.accept(g);
        });
        return load(p, 1);
    }

    /** Loads a slot as a player does: Load on the title (or gear, Load in game), then the slot's row; returns GameData. */
    static GameData load(Player p, int slot) {
        if (!DeviceScreen.live.isEmpty()) {
            tap(p, GEAR, "the game menu", () -> !p.find("Load").isEmpty());
        }
        p.click("Load", 1);
        p.click("Health", slot);
        until(p, "the game screen", () -> !DeviceScreen.live.isEmpty() && p.dialogs().isEmpty());
        p.waitMs(100);
        return GameData.getInstance();
    }

    /** Touches the pad at xy and holds it (sliding on the spot) until done holds, then lifts. */
    static void tap(Player p, int[] xy, String what, BooleanSupplier done) {
        long t = SystemClock.uptimeMillis();
        touch(p, t, MotionEvent.ACTION_DOWN, xy);
        try {
            until(p, what, () -> done.getAsBoolean() || touch(p, t, MotionEvent.ACTION_MOVE, xy));
        } finally { touch(p, t, MotionEvent.ACTION_UP, xy); }
        p.waitMs(60);   // the game finishes the frame that did it
    }

    /** One touch event at xy of the gesture that went down at down. */
    static boolean touch(Player p, long down, int action, int[] xy) {
        p.activity.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, xy[0], xy[1], 0));
        return false;
    }

    /** Waits until c holds; fails after 10 s naming what was awaited and the top dialog. */
    static void until(Player p, String what, BooleanSupplier c) {
        long end = System.currentTimeMillis() + 10000;
        while (!c.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what + "; dialog:" + dialog(p));
            p.waitMs(10);
        }
    }

    /** Polls actual until it equals expected (10 s at most: the game thread draws), then asserts it does. */
    static <T> void eventually(Player p, String message, T expected, Supplier<T> actual) {
        long end = System.currentTimeMillis() + 10000;
        while (!expected.equals(actual.get()) && System.currentTimeMillis() < end) p.waitMs(10);
        assertEquals(message, expected, actual.get());
    }

    /** Texts of the top dialog (title, message, [buttons], rows), or "" when none shows. */
    static String dialog(Player p) {
        List<Dialog> d = p.dialogs();
        return d.isEmpty() ? "" : Player.texts(d.get(d.size() - 1).getWindow().getDecorView());
    }

    /** Sounds started since mark, a count of MediaDecoder.created(). */
    static List<Integer> since(int mark) {
        List<Integer> all = MediaDecoder.created();
        return new ArrayList<>(all.subList(Math.min(mark, all.size()), all.size()));
    }

    static String s(Player p, int id) { return p.activity.getString(id); }

    /** Numbers the control panel draws: health, attack, defense, gold, floor, yellow, blue, red keys. */
    static List<String> panel() {
        try {
            Field inst = ControlPanel.class.getDeclaredField("panel_instance"), buttons = ControlPanel.class.getDeclaredField("buttons");
            inst.setAccessible(true); buttons.setAccessible(true);
            Object[] b = (Object[]) buttons.get(inst.get(null));
            List<String> out = new ArrayList<>();
            for (int k = 14; k <= 21; k++) {
                Field text = b[k].getClass().getDeclaredField("text");
                text.setAccessible(true);
                out.add((String) text.get(b[k]));
            }
            return out;
        } catch (ReflectiveOperationException e) { throw new AssertionError(e); }
    }
}
