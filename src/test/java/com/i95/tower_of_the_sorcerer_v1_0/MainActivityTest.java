/*
 * Starts the title through a Player and checks that no dialog shows, that each title button
 * appears once and that the opening music is the only sound playing.
 */
package com.i95.tower_of_the_sorcerer_v1_0;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job 1: MainActivity opens on the title with its four buttons while the opening music plays. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceScreen.class)
public class MainActivityTest {
    private final Player player = new Player();

    @After public void close() { player.close(); }

    @Test public void titleShowsFourButtonsAndPlaysOpeningMusic() {
        assertTrue(player.dialogs().isEmpty());
        for (String button : new String[] {"New Game", "Load", "Settings", "Exit"})
            assertEquals(button, 1, player.find(button).size());
        // 2.5 s lets the music start. playing() keeps only players in the STARTED state, so the
        // exact one-item list also shows that nothing else is sounding.
        player.waitMs(2500);
        assertEquals(java.util.List.of(R.raw.bgm_opening), MediaDecoder.playing());
    }
}
