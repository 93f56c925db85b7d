/*
 * Drives the in-game menu and the title's Load screen through a Player, over save files made by
 * Saves.write. Tests open the menu with menu() and pick a slot row by clicking the Nth "Health"
 * label, one per row. They then compare the slot file's bytes with GameData.serializeGameData, or
 * the game's state with what was saved. Slot N is the file SaveFileN.txt in the app's files
 * directory.
 */
package com.i95.tower_of_the_sorcerer_v1_0;

import static com.i95.tower_of_the_sorcerer_v1_0.Saves.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Jobs 15 and 16: the game menu (gear) and loading from the title. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceScreen.class)
public class MenuSaveLoadTest {
    /**
     * The text that PanelAndStaffsTest.rows gives for a slot without a save: each label followed
     * by "-".
     */
    private static final String EMPTY_ROW =
            " \"Health\" \"-\" \"Gold\" \"-\" \"Attack\" \"-\" \"Defense\" \"-\" \"Red keys\" \"-\" \"Blue keys\" \"-\" \"Yellow keys\" \"-\" \"Floor\" \"-\"";
    private final Player p = new Player();

    @After public void close() { p.close(); }

    /** Slot's save: floor f a walled room, the hero at (6,6) there with health h. */
    private File save(int slot, int f, int h) {
        // Returns the file written, so a test can keep it.
        return Saves.write(slot, g -> {
            Saves.room(g, f, 6, 6);
            g.health = h;
        });
    }

    private void menu() {
        // Taps the gear for 60 ms only while "Back to Game" is absent, retrying until it shows;
        // checking first keeps a tap from landing on the open menu.
        until(p, "the game menu", () -> {
            if (p.find("Back to Game").isEmpty()) { p.tap(112, 1173, 60); p.waitMs(100); }
            return !p.find("Back to Game").isEmpty();
        });
    }

    private static byte[] read(File f) {
        // An IOException becomes an AssertionError, so the test fails with the cause attached.
        try { return Files.readAllBytes(f.toPath()); } catch (IOException e) { throw new AssertionError(e); }
    }

    @Test public void menuSavesIntoEightSlotsAndAsksBeforeOverwriting() {
        save(1, 5, 1000);
        GameData d = Saves.load(p, 1);
        File two = new File(p.activity.getFilesDir(), "SaveFile2.txt");
        menu();
        p.click("Save", 1);
        // Eight slot rows; row index 1 is slot 2, empty because only slot 1 was written.
        assertEquals(8, PanelAndStaffsTest.list(p.top()).getCount());
        assertEquals(EMPTY_ROW, PanelAndStaffsTest.rows(p).get(1));
        // The second "Health" label belongs to slot 2's row.
        p.click("Health", 2);
        assertTrue("an empty slot is written at once", p.dialogs().isEmpty());
        byte[] first = read(two);
        assertArrayEquals(d.serializeGameData(), first);

        // One step right moves the hero from column 6 to 7, so a later save differs from the
        // first.
        until(p, "a step", () -> { p.tap(410, 1623, 100); p.waitMs(100); return d.avatar_j == 7; });
        menu();
        p.click("Save", 1);
        p.click("Health", 2);
        // An occupied slot asks before writing.
        assertEquals(1, p.find(p.activity.getString(R.string.overwrite_warning)).size());
        p.click("Cancel", 1);
        assertArrayEquals("Cancel keeps the old save", first, read(two));
        // After Cancel, the Save Game list is still open.
        assertFalse("the slot list stays", p.find("Save Game").isEmpty());
        p.click("Health", 2);
        p.click("OK", 1);
        assertTrue(p.dialogs().isEmpty());
        assertArrayEquals(d.serializeGameData(), read(two));

        menu();
        p.click("Save", 1);
        ListView list = PanelAndStaffsTest.list(p.top());
        // Scrolls the eighth row into view; after a 50 ms layout pass, the last "Health" found is
        // slot 8's.
        list.setSelection(7);
        p.waitMs(50);
        p.click("Health", p.find("Health").size());
        assertArrayEquals(d.serializeGameData(), read(new File(p.activity.getFilesDir(), "SaveFile8.txt")));
    }

    @Test public void menuGoesBackToGameOpensSettingsLoadsAndExitsToTitle() {
        save(1, 5, 1000);
        save(2, 7, 555);
        GameData d = Saves.load(p, 1);
        menu();
        p.click("Back to Game", 1);
        assertTrue(p.dialogs().isEmpty());
        // Back to Game closes the menu, and the most recent sound is the cancel sound.
        assertEquals(R.raw.sfx_cancel, (int) MediaDecoder.created().get(MediaDecoder.created().size() - 1));
        until(p, "a step after the menu", () -> { p.tap(410, 1623, 100); p.waitMs(100); return d.avatar_j == 7; });

        menu();
        p.click("Settings", 1);
        assertEquals("the sound settings over the menu", 1, p.find("Music volume").size());
        // Save in the settings returns to the game menu.
        p.click("Save", 1);
        assertEquals(1, p.find("Back to Game").size());
        p.click("Load", 1);
        // Loading slot 2 gives 7F, 555 health and (6,6), as save wrote it.
        p.click("Health", 2);
        assertTrue(p.dialogs().isEmpty());
        assertEquals(List.of(7, 555, 6, 6), List.of(d.floor_num, d.health, d.avatar_i, d.avatar_j));

        menu();
        p.click("Exit", 1);
        until(p, "the title", () -> p.dialogs().isEmpty() && p.find("New Game").size() == 1);
        // Exit leaves no game screen drawing, and the opening music replaces the floor's music.
        assertTrue("the game screen is gone", DeviceScreen.live.isEmpty());
        List<Integer> playing = MediaDecoder.playing();
        assertTrue(playing.toString(), playing.contains(R.raw.bgm_opening) && !playing.contains(R.raw.level1_background));
    }

    @Test public void loadFromTitleShowsSlotsAndStartsTheGameThere() {
        Saves.write(2, g -> {
            Saves.room(g, 7, 4, 8);
            g.health = 1234;
            g.gold = 56;
            g.attack = 78;
            g.defense = 90;
            g.key_yellow = 3;
            g.key_blue = 2;
            g.key_red = 1;
        });
        p.click("Load", 1);
        List<String> rows = PanelAndStaffsTest.rows(p);
        // Slot 1 is empty; slot 2's values follow their labels, with keys listed red, blue,
        // yellow.
        assertEquals(EMPTY_ROW, rows.get(0));
        assertEquals(" \"Health\" \"1234\" \"Gold\" \"56\" \"Attack\" \"78\" \"Defense\" \"90\" \"Red keys\" \"1\""
                + " \"Blue keys\" \"2\" \"Yellow keys\" \"3\" \"Floor\" \"7\"", rows.get(1));
        int sounds = MediaDecoder.created().size();
        p.click("Health", 1);
        // Clicking an empty slot only plays the cancel sound, and neither closes the list nor
        // starts the game.
        assertEquals("an empty slot: only the cancel sound", List.of(R.raw.sfx_cancel),
                MediaDecoder.created().subList(sounds, MediaDecoder.created().size()));
        assertEquals(1, p.find("Load Game").size());
        assertTrue(DeviceScreen.live.isEmpty());
        p.click("Health", 2);
        // Clicking the second row loads slot 2 and starts the game screen.
        until(p, "the game", () -> p.dialogs().isEmpty() && !DeviceScreen.live.isEmpty());
        GameData d = GameData.getInstance();
        assertEquals(List.of(7, 4, 8, 1234, 56), List.of(d.floor_num, d.avatar_i, d.avatar_j, d.health, d.gold));
        // The floor's music starts and the opening music stops.
        until(p, "the floor's music", () -> MediaDecoder.playing().contains(R.raw.level1_background));
        assertFalse(MediaDecoder.playing().contains(R.raw.bgm_opening));
    }
}
