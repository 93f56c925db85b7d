/*
 * Plays background music and sound effects through one shared SoundModule instance. Each instance
 * holds two MediaPlayers: one looping for background music and one for single sound effects. Every
 * play call releases the old player for that channel before it builds a new one. On each play
 * call, volumes come from the SoundSettings singleton and are mapped onto an exponential curve.
 * setBgmVolume and setSfxVolume act on the current player, so they need playBgm or playSfx to have
 * created that player first.
 */
package com.i95.tower_of_the_sorcerer_v1_0;

import android.content.Context;
import android.content.res.Resources;
import android.media.MediaPlayer;

/**
 * SoundModule is the class that manages background music and sound effects. Implemented as a Singleton.
 */
class SoundModule {
    private static SoundModule  module_instance = null;
    private MediaPlayer bgm_player;
    private MediaPlayer sfx_player;

    private final SoundSettings settings = SoundSettings.getInstance();

    static final int MAX_VOLUME = 15;

    static final int[] bgm_list = {R.raw.level1_background, R.raw.level2_background, R.raw.level3_background,
            R.raw.level4_background, R.raw.level5_background, R.raw.level1_skeleton_fight,
            R.raw.level2_vampire_fight, R.raw.level3_archmage_fight, R.raw.level4_crusade_fight,
            R.raw.level5_demon_fight, R.raw.bgm_ending};
    /**
     * These constants are positions in bgm_list, not resource ids; for example,
     * bgm_list[ENDING_BGM] is R.raw.bgm_ending.
     */
    static final int BOSS_BGM_SKELETON  = 5;
    static final int BOSS_BGM_VAMPIRE   = 6;
    static final int BOSS_BGM_ARCHMAGE  = 7;
    static final int BOSS_BGM_CRUSADE   = 8;
    static final int BOSS_BGM_ZENO      = 9;
    static final int ENDING_BGM         = 10;

    private SoundModule() { }

    static SoundModule getInstance() {
        if (module_instance == null)
            module_instance = new SoundModule();
        return module_instance;
    }

    @Override
    public void finalize() {
        finish();
    }

    /**
     * Releases both players and nulls them, so the next playBgm or playSfx builds a fresh player.
     */
    void finish() {
        try {
            if (bgm_player != null) {
                bgm_player.reset();
                bgm_player.release();
                bgm_player = null;
            }
            if (sfx_player != null) {
                sfx_player.reset();
                sfx_player.release();
                sfx_player = null;
            }
        } catch (Exception e) { /* Catch illegal state, not worried about the rest. */ }
    }

    /**
     * Play background music specified by bgm_id. If it's not found in resource folder,
     * proceed to play the default background music specified in bgm_list[0].
     */
    void playBgm(Context context, int bgm_id) {

        // The previous track is reset and released before the new one is created, so only one
        // background player exists at a time.
        if (bgm_player != null) {
            bgm_player.reset();
            bgm_player.release();
            bgm_player = null;
        }

        try {
            // If the resource id is not found, level 1 background music plays instead.
            bgm_player = MediaPlayer.create(context, bgm_id);
        } catch (Resources.NotFoundException e) {
            bgm_player = MediaPlayer.create(context, R.raw.level1_background);
        }

        // The volume is read from SoundSettings on every call, so a change made in the settings
        // dialog carries over to the next track.
        setBgmVolume(settings.bgm_volume);
        bgm_player.setLooping(true);
        bgm_player.start();
    }

    /**
     * Play the sound effect specified by sfx_id once.
     */
    void playSfx(Context context, int sfx_id) {
        if (sfx_player != null) {
            sfx_player.reset();
            sfx_player.release();
            sfx_player = null;
        }

        sfx_player = MediaPlayer.create(context, sfx_id);

        setSfxVolume(settings.sfx_volume);
        sfx_player.start();
    }

    void setBgmVolume(int bgm_volume) {
        float true_volume = calculateTrueVolume(bgm_volume);
        bgm_player.setVolume(true_volume, true_volume);
    }

    void setSfxVolume(int sfx_volume) {
        float true_volume = calculateTrueVolume(sfx_volume);
        sfx_player.setVolume(true_volume, true_volume);
    }

    private float calculateTrueVolume(int v) {
        // Maps a level from 0 to MAX_VOLUME onto a curve from 0.001 up to about 1.0. With v = 15,
        // exp(6.908) / 1000 is about 1.0; with v = 0 the result is 0.001; each step multiplies the
        // gain by about 1.58.
        return (float) (Math.exp( 6.908 * v / MAX_VOLUME) / 1000.0);
    }

}
