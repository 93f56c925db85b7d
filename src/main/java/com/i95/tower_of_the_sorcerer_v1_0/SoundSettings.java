/*
 * Holds the user's background music and sound effect volumes in one shared object, which
 * SoundModule reads whenever it starts a player. The settings dialog binds two seek bars to these
 * fields and pushes each change straight to SoundModule, so the sound changes before anything is
 * saved. save writes the two volumes as one byte each to SoundSettings.txt in the app files
 * directory. load reads the same two bytes back in the same order. Until load finds a file, both
 * volumes stay at MAX_VOLUME.
 */
package com.i95.tower_of_the_sorcerer_v1_0;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.widget.Button;
import android.widget.SeekBar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * SoundSettings is a single instance class that can read/write sound settings of the user. It can be saved
 * by the save(Context) method, and be loaded by the load(Context) method.
 */
class SoundSettings {
    private static final String gs_tag = "Tos SoundSettings";
    private static final String GAME_SETTING_FILENAME = "SoundSettings.txt";
    /**
     * This is also the file length in bytes, one byte per volume.
     */
    private static final int GAME_SETTINGS_COUNT = 2;

    private static SoundSettings singleton_instance;

    /**
     * Both levels run from 0 to MAX_VOLUME.
     */
    int bgm_volume = SoundModule.MAX_VOLUME;
    int sfx_volume = SoundModule.MAX_VOLUME;

    private SoundSettings() { }

    /**
     * Return the single sound settings instance.
     */
    static SoundSettings getInstance() {
        // The instance is created on the first call, and later calls return that same object.
        if (singleton_instance == null)
            singleton_instance = new SoundSettings();
        return singleton_instance;
    }

    /**
     * Create the sound settings dialog.
     */
    static Dialog createSoundSettingsDialog(final Context context) {
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.sound_settings);
        // Touching outside the dialog does not close it.
        dialog.setCanceledOnTouchOutside(false);
        final SoundSettings settings = SoundSettings.getInstance();
        final SoundModule sound_module = SoundModule.getInstance();

        // Save button
        Button save_button = dialog.findViewById(R.id.button_save);
        // The volume changes are already live in settings and SoundModule; this button only writes
        // them to disk and closes the dialog.
        save_button.setOnClickListener(v -> {
            sound_module.playSfx(context, R.raw.sfx_choose);
            settings.save(context);
            dialog.dismiss();
        });


        // BGM seek bar
        SeekBar bgm_seek_bar = dialog.findViewById(R.id.seek_bar_bgm_volume);
        // The start position is set before the listener is attached, so this initial setProgress
        // does not fire onProgressChanged.
        bgm_seek_bar.setProgress(settings.bgm_volume);
        bgm_seek_bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The field and the playing track change together, so the music volume follows the
                // bar while it is dragged.
                settings.bgm_volume = progress;
                sound_module.setBgmVolume(progress);
            }
            // Required implementation, but not used
            public void onStartTrackingTouch(SeekBar seekBar) { }
            public void onStopTrackingTouch(SeekBar seekBar) { }
        });

        // SFX seek bar
        SeekBar sfx_seek_bar = dialog.findViewById(R.id.seek_bar_sfx_volume);
        sfx_seek_bar.setProgress(settings.sfx_volume);
        sfx_seek_bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                settings.sfx_volume = progress;
                sound_module.setSfxVolume(progress);
                // A click plays at the new level so the user hears the chosen volume; playSfx
                // reads settings.sfx_volume again, which was just set above.
                sound_module.playSfx(context, R.raw.sfx_choose);
            }

            public void onStartTrackingTouch(SeekBar seekBar) { }
            public void onStopTrackingTouch(SeekBar seekBar) { }
        });

        return dialog;
    }

    /**
     * Save the sound settings to the file GAME_SETTING_FILENAME under the directory of context.getFilesDir().
     */
    void save(Context context) {
        File my_directory = context.getFilesDir();
        File setting_file = new File(my_directory, GAME_SETTING_FILENAME);
        FileOutputStream f_ostream = null;

        try {
            // createNewFile only decides the log message; FileOutputStream replaces any old
            // contents either way.
            if (setting_file.createNewFile())
                Log.i(gs_tag, "Saved to new SoundSettings file.");
            else
                Log.i(gs_tag, "Saved to existing SoundSettings file.");
            f_ostream = new FileOutputStream(setting_file);
            // Writes the background music volume, then the effects volume; for example, 15 and 7
            // become the bytes {15, 7}.
            f_ostream.write(convertToBytes());
        } catch (SecurityException | IOException e) {
            e.printStackTrace();
        } finally { // Cleanup work
            if (f_ostream != null) {
                try {
                    f_ostream.close();
                } catch (IOException e) {
                    Log.e(gs_tag, "Error in closing the SoundSettings Output Stream");
                }
            }
        }
    }

    /**
     * Load the settings from the file GAME_SETTING_FILENAME. If there is no such file, then this method only logs.
     */
    void load(Context context) {
        File setting_file = new File(context.getFilesDir(), GAME_SETTING_FILENAME);
        // With no file, the fields keep their current values, MAX_VOLUME by default.
        if (!setting_file.exists()) {
            Log.i(gs_tag, "Creating new settings file.");
            return;
        }
        Log.i(gs_tag, "Found existing settings file to use.");

        // Open FileInputStream.
        FileInputStream f_istream = null;
        // A buffer of exactly two bytes, so anything after the second byte is ignored.
        byte[] bytes = new byte[GAME_SETTINGS_COUNT];

        try {
            f_istream = new FileInputStream(setting_file);
            // read returns -1 only when the file is empty. A one-byte file gets past this check
            // with bytes[1] still 0, which sets sfx_volume to 0.
            if (f_istream.read(bytes) == -1) {
                Log.e(gs_tag, "SoundSettings file does not contain enough data, may be corrupted.");
                return;
            }
        } catch (SecurityException | IOException e) {
            // The exception is only logged, and the method still reaches the assignments below
            // with whatever the buffer holds, zeros if nothing was read.
            e.printStackTrace();
        } finally { // Cleanup work
            if (f_istream != null) {
                try {
                    f_istream.close();
                } catch (IOException e) {
                    Log.e(gs_tag, "Error in closing the SoundSettings Input Stream");
                }
            }
        }

        // Read / deserialize the result.
        bgm_volume = bytes[0];
        // Bytes are signed, so values from 0 to 127 come back unchanged; a saved 15 loads as 15.
        sfx_volume = bytes[1];
    }

    /**
     * Convert all the settings to bytes.
     */
    private byte[] convertToBytes() {
        byte[] data = new byte[GAME_SETTINGS_COUNT];
        // The cast keeps only the low 8 bits, which is enough for volumes from 0 to MAX_VOLUME.
        data[0] = (byte) bgm_volume;
        data[1] = (byte) sfx_volume;
        return data;
    }
}
