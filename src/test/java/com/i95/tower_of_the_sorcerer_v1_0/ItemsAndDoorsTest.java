/*
 * Drives the running game through Player taps to check item pickups and doors. Each test writes
 * save slot 1 with Saves.write, loads it, and then steps the hero with tap until a condition
 * holds. It then reads GameData, the dialog text, the sounds MediaDecoder recorded and pixels of
 * the drawn screen. The item tests go through start, which lays the items in a row right of the
 * hero, so each pickUp is a single step right; pickUp relies on that order and closes each dialog
 * before the next step.
 */
package com.i95.tower_of_the_sorcerer_v1_0;

import static com.i95.tower_of_the_sorcerer_v1_0.Saves.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import java.util.Arrays;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Jobs 5-6: picking up items (each with its dialog) and opening doors. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceScreen.class)
public class ItemsAndDoorsTest {
    /**
     * ICON is the side of a panel equipment icon in screen pixels. ICON_X with SWORD_Y and
     * SHIELD_Y is the top-left corner of the sword and shield icons, and ECHO_X with STAFF_Y is
     * the corner of the 150-pixel square read over the staff of echo button.
     */
    private static final int ICON = 105, ICON_X = 495, SWORD_Y = 1246, SHIELD_Y = 1371, ECHO_X = 678, STAFF_Y = 1649;
    private Player p;

    /**
     * p stays null if a test fails before it creates its Player, hence the check.
     */
    @After public void close() { if (p != null) p.close(); }

    /** Starts on 1F at (6,1) with 7 gold, 1 blue and 3 red keys, and the given items in row 6 from column 2 on. */
    private GameData start(int... items) {
        // The lambda edits the GameData written to slot 1; room gives the 1F grid with the hero at
        // row 6, column 1, so items from column 2 lie one step apart in the hero's row.
        write(1, d -> {
            int[][] m = room(d, 1, 6, 1);
            d.gold = 7; d.key_blue = 1; d.key_red = 3;
            // Item k goes to column 2 + k, so seven items fill columns 2 to 8.
            for (int k = 0; k < items.length; k++) m[6][2 + k] = items[k];
        });
        p = new Player();
        load(p, 1);
        return GameData.getInstance();
    }

    /** Steps right onto the next item: its dialog shows the title and message and its sound plays; OK closes it. */
    private void pickUp(String title, String message, int sound) {
        GameData d = GameData.getInstance();
        // mark counts the players created before the step, so since(mark) holds only the sounds
        // this pickup started.
        int j = d.avatar_j, mark = MediaDecoder.created().size();
        // tap repeats the step until the dialog quotes the title; dialog texts come quoted, hence
        // the added quote marks.
        tap(p, RIGHT, title + "'s dialog", () -> dialog(p).contains("\"" + title + "\""));
        assertTrue(dialog(p), dialog(p).contains("\"" + message + "\""));
        assertEquals("hero on the item's cell", j + 1, d.avatar_j);
        assertEquals("cell left as floor", 1, d.currentFloor()[6][j + 1]);
        // Exactly one sound, the item's own, must have started since mark.
        assertEquals(title + "'s sound", List.of(sound), since(mark));
        p.click("OK", 1);
        // Waiting for no dialog keeps the next RIGHT tap from landing while this dialog is still
        // open.
        until(p, "the dialog closed", () -> p.dialogs().isEmpty());
    }

    @Test public void keysPotionsAndCrystalsAddTheirFloorTierAmounts() {
        // Codes 71 to 77 are picked up in the order of the pickUp calls below.
        GameData d = start(71, 72, 73, 74, 75, 76, 77);
        pickUp("Yellow Key", s(p, R.string.description_yellow_key), R.raw.sfx_items);
        pickUp("Blue Key", s(p, R.string.description_blue_key), R.raw.sfx_items);
        pickUp("Red Key", s(p, R.string.description_red_key), R.raw.sfx_items);
        // Starting from the 1 blue and 3 red keys set in start, each key adds one: yellow 1, blue
        // 2, red 4.
        assertEquals(List.of(1, 2, 4), List.of(d.key_yellow, d.key_blue, d.key_red));
        pickUp("Red Potion", s(p, R.string.description_potion) + 50, R.raw.sfx_potion);
        pickUp("Blue Potion", s(p, R.string.description_potion) + 200, R.raw.sfx_potion);
        pickUp("Red Crystal", s(p, R.string.description_red_crystal) + 1, R.raw.sfx_crystal);
        pickUp("Blue Crystal", s(p, R.string.description_blue_crystal) + 1, R.raw.sfx_crystal);
        // 1250 = 1000 + 50 + 200, the two potion amounts shown in their dialogs, and each crystal
        // adds 1 to 100.
        assertEquals("health, attack, defense", List.of(1250, 101, 101), List.of(d.health, d.attack, d.defense));
        // Health, attack and defense come first, then the 7 gold from start; the last three are
        // the yellow, blue and red keys.
        eventually(p, "panel", List.of("1250", "101", "101", "7", "1", "1", "2", "4"), Saves::panel);
    }

    @Test public void equipmentStaffsAndSpecialItemsSetStatsAndPanelIcons() {
        GameData d = start(13, 16, 11, 79, 81, 90, 84);
        // The reference icon is built off-screen; until waits because the panel may be drawn a few
        // frames later.
        int[] iron = icon(R.drawable.w01_iron_sword);
        until(p, "the iron sword icon at first", () -> Arrays.equals(iron, screen(ICON_X, SWORD_Y, ICON)));
        // Snapshot of the staff button before the staff is held; only a change from it is checked
        // later.
        int[] echoOff = screen(ECHO_X, STAFF_Y, 150);
        pickUp("Silver Sword", s(p, R.string.description_silver_sword), R.raw.sfx_items);
        pickUp("Golden Shield", s(p, R.string.description_golden_shield), R.raw.sfx_items);
        pickUp("Iron Sword", s(p, R.string.description_iron_sword), R.raw.sfx_items);
        // The silver sword lifts attack to 130 and the golden shield lifts defense to 140; the
        // iron sword picked after them leaves attack at 130 and sword at 1.
        assertEquals("attack, sword, defense, shield", List.of(130, 1, 140, 2), List.of(d.attack, d.sword, d.defense, d.shield));
        eventually(p, "panel", List.of("1000", "130", "140", "7", "1", "0", "1", "3"), Saves::panel);
        int[] silver = icon(R.drawable.w03_silver_sword), golden = icon(R.drawable.w06_golden_shield);
        until(p, "the silver sword icon (kept after the iron sword)", () -> Arrays.equals(silver, screen(ICON_X, SWORD_Y, ICON)));
        until(p, "the golden shield icon", () -> Arrays.equals(golden, screen(ICON_X, SHIELD_Y, ICON)));
        pickUp("Staff of Echo", s(p, R.string.description_staff_of_echo), R.raw.sfx_items);
        pickUp("Holy Cross", s(p, R.string.description_holy_cross), R.raw.sfx_items);
        pickUp("Lucky Coin", s(p, R.string.description_lucky_coin), R.raw.sfx_items);
        pickUp("Magic Wing-Rotation", s(p, R.string.description_magic_wing_rotation), R.raw.sfx_items);
        // One rotation wing pickup gives 3 uses.
        assertEquals("echo, cross, coin, rotation wing uses", List.of(1, 1, 1, 3),
                List.of(d.staff_of_echo, d.holy_cross, d.lucky_coin, d.wing_rotation));
        until(p, "the staff of echo button's icon", () -> !Arrays.equals(echoOff, screen(ECHO_X, STAFF_Y, 150)));
    }

    @Test public void doorsTakeAKeyAndBlockWithoutOneAndDoorTenOpensFreely() {
        write(1, d -> {
            // The hero stands at (6,6) under two yellow doors at (5,6) and (4,6), with door code
            // 10 on his right and a single yellow key.
            int[][] m = room(d, 1, 6, 6);
            m[5][6] = 5; m[4][6] = 5; m[6][7] = 10;
            d.key_yellow = 1;
        });
        p = new Player();
        load(p, 1);
        GameData d = GameData.getInstance();
        int mark = MediaDecoder.created().size();
        // The wait is on the cell, because the first step only opens the door; the assertion below
        // checks that the hero did not move.
        tap(p, UP, "the yellow door opened", () -> d.currentFloor()[5][6] == 1);
        assertEquals("the hero stays before the door, the key is used", List.of(6, 0), List.of(d.avatar_i, d.key_yellow));
        assertEquals(List.of(R.raw.sfx_open_doors), since(mark));
        tap(p, UP, "walking through", () -> d.avatar_i == 5);
        int mark2 = MediaDecoder.created().size();
        // A fresh mark, so only sounds from this third step count.
        tap(p, UP, "the blocked sound", () -> since(mark2).contains(R.raw.sfx_blocked));
        assertEquals("no key: the door stays shut", List.of(5, 5), List.of(d.avatar_i, d.currentFloor()[4][6]));
        tap(p, DOWN, "back", () -> d.avatar_i == 6);
        // Door 10 opens although no yellow key is left.
        tap(p, RIGHT, "door 10 opened without a key", () -> d.currentFloor()[6][7] == 1);
        tap(p, RIGHT, "walking through", () -> d.avatar_j == 7);
    }

    /** The size x size square of the last screen frame at x,y. */
    private static int[] screen(int x, int y, int size) {
        // Draws every live DeviceScreen, in list order, onto a new device-sized bitmap. It then
        // copies the size-by-size block whose top-left corner is x,y; getPixels throws if the
        // block runs past the bitmap's edge.
        Bitmap b = Bitmap.createBitmap(DeviceScreen.WIDTH, DeviceScreen.HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        for (DeviceScreen s : DeviceScreen.live) s.drawOn(c);
        int[] px = new int[size * size];
        b.getPixels(px, 0, size, x, y, size, size);
        return px;
    }

    /** A panel equipment icon as drawn: the picture scaled to the button over its grey. */
    private int[] icon(int drawable) {
        // Grey is painted first so that transparent parts of the picture show 220 grey, as on the
        // panel, and the picture is then scaled with filtering to ICON square. Arrays.equals
        // against screen needs every pixel to match.
        Bitmap b = Bitmap.createBitmap(ICON, ICON, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        Paint grey = new Paint();
        grey.setARGB(255, 220, 220, 220);
        c.drawRect(0, 0, ICON, ICON, grey);
        c.drawBitmap(Bitmap.createScaledBitmap(BitmapFactory.decodeResource(p.activity.getResources(), drawable), ICON, ICON, true), 0, 0, null);
        int[] px = new int[ICON * ICON];
        b.getPixels(px, 0, ICON, 0, 0, ICON, ICON);
        return px;
    }
}
