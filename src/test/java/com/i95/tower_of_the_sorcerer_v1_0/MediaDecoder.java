package com.i95.tower_of_the_sorcerer_v1_0;

import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Stands in for the device's media decoder: tells Robolectric's MediaPlayer that every data source
 * is a playable 2 s clip (else MediaPlayer.create returns null and SoundModule fails), and keeps
 * the players the game creates so tests can see what sounds. Install before MainActivity starts.
 */
public final class MediaDecoder {
    static final List<MediaPlayer> players = new CopyOnWriteArrayList<>();

    static void install() {
        players.clear();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    /** Raw resource ids of the players now playing, oldest first. */
    public static List<Integer> playing() {
        List<Integer> ids = new ArrayList<>();
        for (MediaPlayer p : players)
            if (shadowOf(p).getState() == ShadowMediaPlayer.State.STARTED) ids.add(shadowOf(p).getSourceResId());
        return ids;
    }

    /** Raw resource ids of every player created so far, in order (each sound the game started). */
    public static List<Integer> created() {
        List<Integer> ids = new ArrayList<>();
        for (MediaPlayer p : players) ids.add(shadowOf(p).getSourceResId());
        return ids;
    }
}
