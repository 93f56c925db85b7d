/*
 * Checks how SaveFileAdapter reads save files: it writes one good save and six spoiled copies into
 * slots 1 to 7, then reads them through the adapter. The good slot must hold values that serialize
 * back to the same bytes, and every spoiled slot must read as null. Only the activity is built,
 * with no screen shadow, to get a Context and its files dir.
 */
package com.i95.tower_of_the_sorcerer_v1_0;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** SaveFileAdapter's parsing: a file it cannot read fully leaves its slot empty, never half filled. */
@RunWith(RobolectricTestRunner.class)
public class SaveFileRulesTest {
    private final ActivityController<MainActivity> controller;
    private final Context c;

    /**
     * Built in the constructor, which JUnit runs once per test, so each test has its own activity.
     */
    public SaveFileRulesTest() {
        MediaDecoder.install();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        c = controller.get();
    }

    @After public void close() { controller.pause().stop().destroy(); }

    private void put(int slot, String text) throws Exception {
        // The same file name pattern Saves.write uses, so the adapter finds these slots.
        Files.write(new File(c.getFilesDir(), "SaveFile" + slot + ".txt").toPath(), text.getBytes(StandardCharsets.US_ASCII));
    }

    @Test public void aFileThatDoesNotParseShowsAsAnEmptySlot() throws Exception {
        // echo_history[3] is set to 7 so that one history digit is not zero.
        String good = Files.readString(Saves.write(1, g -> g.echo_history[3] = 7).toPath());
        int digits = 0;                                  // the 55 history digits follow the 31 stats
        // Each pass jumps past the next newline, so after 31 passes digits is the offset where the
        // history digits begin.
        for (int k = 0; k < 31; k++) digits = good.indexOf('\n', digits) + 1;
        put(2, good.substring(0, good.length() / 2));                                   // cut short
        // Replaces the character at digits + 2 with 'x', keeping the length the same.
        put(3, good.substring(0, digits + 2) + "x" + good.substring(digits + 3));      // a bad history digit
        put(4, "\n" + good.substring(good.indexOf('\n') + 1));                          // an empty first field
        // The first line holding exactly 100 becomes 1-0.
        put(5, good.replaceFirst("\n100\n", "\n1-0\n"));                                // a misplaced minus
        put(6, "");                                                                     // nothing at all
        // The good file ends with a newline, so searching back from length - 2 finds the start of
        // its last line.
        int last = good.lastIndexOf('\n', good.length() - 2) + 1;                      // the last number, zero-led
        put(7, good.substring(0, last) + "0".repeat(26500) + good.substring(last));      // past the read buffer
        SaveFileAdapter slots = new SaveFileAdapter(c);

        // Adapter positions are slot numbers minus one, so position 0 is slot 1.
        int[] loaded = (int[]) slots.getItem(0);
        GameData d = GameData.getNewInstance();
        d.loadFromRawValues(loaded);
        assertArrayEquals("the good file reads back as written", good.getBytes(StandardCharsets.US_ASCII), d.serializeGameData());
        String[] why = {"cut short", "bad digit", "empty field", "misplaced minus", "empty file", "past the buffer"};
        // Positions 1 to 6 are slots 2 to 7, in the order of the why labels.
        for (int s = 1; s <= 6; s++) assertNull(why[s - 1], slots.getItem(s));
    }
}
