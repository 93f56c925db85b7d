/*
 * Exercises sound settings, the back key, pausing and resuming, and game over by driving the app
 * through a Player (taps, clicks, slider seeks, back, pause, resume). Each game scene is built by
 * writing save slot 1 with Saves.write and loading it. The checks read SoundSettings, the media
 * players MediaDecoder created, dialogs and DeviceScreen.live. SoundSettings is one shared
 * instance, so its two volumes are captured when the test object is built and restored in close()
 * after each test.
 */
package com.i95.tower_of_the_sorcerer_v1_0;

import static com.i95.tower_of_the_sorcerer_v1_0.Saves.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Jobs 17-19 and 21: sound settings, the back key, leaving and coming back, game over. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceScreen.class)
public class SettingsBackPauseTest {
    /**
     * The shared instance keeps its fields from one test to the next, so anything a test changes
     * here stays changed unless close() undoes it.
     */
    private final SoundSettings settings = SoundSettings.getInstance();
    /**
     * Captured before any test code runs, so close() can put back the volumes a test moved or
     * saved, such as 5 and 10.
     */
    private final int bgm = settings.bgm_volume, sfx = settings.sfx_volume;
    /**
     * Not final: the first test closes this player and starts a new one to see what a fresh start
     * reads.
     */
    private Player p = new Player();

    @After public void close() {
        // Closes whichever player is current, including one created partway through a test.
        p.close();
        settings.bgm_volume = bgm;
        settings.sfx_volume = sfx;
    }

    /** Loads a save on a walled 5F room, the hero at (6,6) with health h, a mage at (5,5) if mage. */
    private GameData start(int h, boolean mage) {
        // Overwrites slot 1 on every call, so each test starts from the same save.
        Saves.write(1, g -> {
            int[][] f = Saves.room(g, 5, 6, 6);
            // Writes 55, the mage the method comment names, one row up and one column left of the
            // hero.
            if (mage) f[5][5] = 55;
            g.health = h;
        });
        // Returns the GameData the loaded game uses, which stepLeft and the assertions read
        // directly.
        return Saves.load(p, 1);
    }

    /** The hero takes a step left (taps until the game takes it). */
    private void stepLeft(GameData d) {
        // The column before the step; a left step lowers it by one, for example from 6 to 5.
        int j = d.avatar_j;
        // A tap may arrive before the game accepts input, so it taps and waits 100 ms again and
        // again until the column has dropped by exactly one.
        until(p, "a step", () -> { p.tap(130, 1623, 100); p.waitMs(100); return d.avatar_j == j - 1; });
    }

    /**
     * Exponential curve: level 15 gives exp(6.908)/1000, about 1.0; level 10 gives about 0.1;
     * level 5 about 0.01; level 0 gives 0.001.
     */
    private static float volume(int level) { return (float) (Math.exp(6.908 * level / 15.0) / 1000.0); }

    /** The newest player of the raw resource. */
    private static ShadowMediaPlayer newest(int id) {
        ShadowMediaPlayer found = null;
        // Keeps the last matching player, so a track that was restarted is judged by its newest
        // player; the result is null if the resource was never loaded.
        for (MediaPlayer m : MediaDecoder.players) if (shadowOf(m).getSourceResId() == id) found = shadowOf(m);
        return found;
    }

    @Test public void soundSlidersSetTheVolumesAndSaveWritesTheFileReadAtStart() throws Exception {
        p.click("Settings", 1);
        // Moves slider 1 to level 5; the music volume must follow at once, without a save.
        p.seek(1, 5);
        assertEquals(5, settings.bgm_volume);
        assertEquals(volume(5), newest(R.raw.bgm_opening).getLeftVolume(), 1e-6);
        p.seek(2, 10);
        assertEquals(10, settings.sfx_volume);
        assertEquals("the effect plays at the new volume", volume(10), newest(R.raw.sfx_choose).getLeftVolume(), 1e-6);
        p.click("Save", 1);
        assertTrue(p.dialogs().isEmpty());
        // The file holds one byte per volume, music first and effects second.
        assertArrayEquals(new byte[] {5, 10}, Files.readAllBytes(new File(p.activity.getFilesDir(), "SoundSettings.txt").toPath()));

        // Overwrites the values in memory so that the checks after the restart pass only if the
        // new Player reads them back from the file.
        settings.bgm_volume = settings.sfx_volume = 15;
        p.close();
        p = new Player();
        assertEquals(List.of(5, 10), List.of(settings.bgm_volume, settings.sfx_volume));
        assertEquals(volume(5), newest(R.raw.bgm_opening).getLeftVolume(), 1e-6);
    }

    @Test public void theFirstStartPlaysAndSavesTheVolumesTheSlidersShow() throws Exception {
        // On a first start the opening music plays at level 15, about volume 1.0.
        assertEquals(volume(15), newest(R.raw.bgm_opening).getLeftVolume(), 1e-6);
        p.click("Settings", 1);
        p.click("Save", 1);
        // Saving without moving either slider still writes the 15 and 15 that the sliders show.
        assertArrayEquals(new byte[] {15, 15}, Files.readAllBytes(new File(p.activity.getFilesDir(), "SoundSettings.txt").toPath()));
    }

    @Test public void backKeyAsksBeforeLeavingAndNoKeepsGoing() {
        // On the title screen, back asks whether to exit the game (exit_game_alert).
        p.back();
        assertEquals(1, p.find(p.activity.getString(R.string.exit_game_alert)).size());
        p.click("No", 1);
        assertTrue(p.dialogs().isEmpty());
        assertFalse(p.activity.isFinishing());

        GameData d = start(1000, false);
        // During play, back asks a different question, whether to return to the title
        // (back_to_title_alert).
        p.back();
        assertEquals(1, p.find(p.activity.getString(R.string.back_to_title_alert)).size());
        p.click("No", 1);
        assertTrue(p.dialogs().isEmpty());
        // A step after No shows that input still reaches the game.
        stepLeft(d);
        p.back();
        p.click("Yes", 1);
        until(p, "the title", () -> p.find("New Game").size() == 1);
        // Returning to the title leaves no DeviceScreen live.
        assertTrue(DeviceScreen.live.isEmpty());

        p.back();
        p.click("Yes", 1);
        assertTrue("Yes on the title exits", p.activity.isFinishing());
    }

    @Test public void leavingStopsTheSoundAndComingBackBringsMusicAndGameBack() {
        // While paused, MediaDecoder must report nothing playing.
        p.pause();
        assertEquals(List.of(), MediaDecoder.playing());
        p.resume();
        assertTrue(MediaDecoder.playing().contains(R.raw.bgm_opening));

        GameData d = start(1000, false);
        // The 5F room plays level1_background; the test waits for it before pausing so that the
        // pause has music to stop.
        until(p, "the floor's music", () -> MediaDecoder.playing().contains(R.raw.level1_background));
        p.pause();
        assertEquals("nothing sounds while away", List.of(), MediaDecoder.playing());
        p.waitMs(100);
        p.resume();
        until(p, "the music again", () -> MediaDecoder.playing().contains(R.raw.level1_background));
        // After resuming, the hero still moves.
        stepLeft(d);
    }

    @Test public void healthReachingZeroShowsGameOverWhoseOkReturnsToTheTitle() {
        // Health 100 with the mage beside the target cell: stepping left to (6,5) must end with
        // health at exactly 0.
        GameData d = start(100, true);
        stepLeft(d);
        until(p, "the game-over dialog", () -> !p.find(p.activity.getString(R.string.game_over_title)).isEmpty());
        assertEquals(0, d.health);
        assertEquals(1, p.find(p.activity.getString(R.string.game_over_message)).size());
        p.click("OK", 1);
        // Waits for both conditions, because the title can show while the dialog is still closing.
        until(p, "the title", () -> p.dialogs().isEmpty() && p.find("New Game").size() == 1);
        assertTrue(DeviceScreen.live.isEmpty());
    }
}
