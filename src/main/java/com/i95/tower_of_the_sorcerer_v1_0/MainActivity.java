/*
 * Runs the title screen and the game screen in one activity. It swaps the content between the main
 * layout and a new GameView, and activity_state records which is shown so that onResume and
 * onBackPressed act to match. Sound settings load on create; music is restarted on resume and the
 * sound module is finished on pause.
 */
package com.i95.tower_of_the_sorcerer_v1_0;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;

public class MainActivity extends Activity {

    enum State {Title, InGame}

    private State activity_state;
    /**
     * Set only when a game starts; onResume uses it only in the InGame state.
     */
    private GameView game_view;
    private SoundModule sound_module;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // remove title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // remove notification bar
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The layout is set before initializeButtons, which looks up its buttons by id.
        setContentView(R.layout.main);
        activity_state = State.Title;
        sound_module = SoundModule.getInstance();
        SoundSettings sound_settings = SoundSettings.getInstance();
        // Settings are loaded before the first playBgm call.
        sound_settings.load(this);

        sound_module.playBgm(this, R.raw.bgm_opening);
        initializeButtons();
    }

    @Override
    protected void onResume() {
        super.onResume();
        switch (activity_state) {
            case Title:
                sound_module.playBgm(this, R.raw.bgm_opening);
                break;
            case InGame:
                game_view.resume();
                break;
            default:
                // Nothing to do for other cases.
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Sound stops whenever the activity is paused; onResume starts the right music again for
        // the current state.
        sound_module.finish();
    }

    @Override
    public void onBackPressed() {
        // The dialog is not cancelable, so only its buttons close it. "No" cancels it, while "yes"
        // returns to the title in game, or stops the sound and ends the activity at the title.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setNegativeButton(R.string.no, (d, id) -> d.cancel());
        switch (activity_state) {
            case InGame:
                builder.setMessage(R.string.back_to_title_alert);
                builder.setPositiveButton(R.string.yes, (d, id) -> backToTitleScreen());
                break;
            case Title:
                builder.setMessage(R.string.exit_game_alert);
                builder.setPositiveButton(R.string.yes, (d, id) -> {
                    sound_module.finish();
                    finish();
                });
                break;
            default:
                finish();
        }
        builder.create().show();
    }

    /**
     * Setting the layout again creates new button views, so their listeners must be bound again.
     */
    void backToTitleScreen() {
        setContentView(R.layout.main);
        activity_state = State.Title;
        sound_module.playBgm(this, R.raw.bgm_opening);
        initializeButtons();
    }

    private void initializeButtons() {
        findViewById(R.id.new_game).setOnClickListener(newGameListener);
        findViewById(R.id.load).setOnClickListener(loadListener);
        findViewById(R.id.settings).setOnClickListener(settingsListener);
        findViewById(R.id.exit).setOnClickListener(exitListener);
    }

    private final View.OnClickListener newGameListener = v -> {
        sound_module.playSfx(this, R.raw.sfx_choose);
        String[] difficulties = {getString(R.string.easy),
                getString(R.string.medium),
                getString(R.string.hard)};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.difficulty_select);
        // which is the chosen index, 0 to 2 for easy, medium and hard in array order, and it is
        // passed unchanged to setDifficulty.
        builder.setItems(difficulties, (dia, which) -> {
            sound_module.playSfx(this, R.raw.sfx_choose);
            // Each new game gets a new GameView, so its data, avatar and thread start over.
            game_view = new GameView(this);
            game_view.setDifficulty(which);
            setContentView(game_view);
            activity_state = State.InGame;
        });
        builder.setCancelable(true);
        builder.setOnCancelListener(dia -> sound_module.playSfx(this, R.raw.sfx_cancel));
        builder.create().show();
    };

    private final View.OnClickListener loadListener = v -> {
        sound_module.playSfx(this, R.raw.sfx_choose);
        Dialog dialog = GameLogic.createListDialogStarsBackground(this, R.string.load_game);
        SaveFileAdapter adapter = new SaveFileAdapter(this);

        ListView list_view = dialog.findViewById(R.id.list_view);
        list_view.setAdapter(adapter);
        list_view.setOnItemClickListener((parent, view, position, id) -> {
            // A null entry only plays the cancel sound and leaves the dialog open.
            int[] item = (int[]) adapter.getItem(position);
            if (item == null) {
                sound_module.playSfx(this, R.raw.sfx_cancel);
            } else {
                sound_module.playSfx(this, R.raw.sfx_choose);
                game_view = new GameView(this);
                // The save is loaded into the view before it is set as content.
                game_view.loadGameData(item);
                setContentView(game_view);
                activity_state = State.InGame;
                dialog.dismiss();
            }
        });

        dialog.show();
    };

    private final View.OnClickListener settingsListener = v -> {
        sound_module.playSfx(this, R.raw.sfx_choose);
        Dialog dialog = SoundSettings.createSoundSettingsDialog(this);
        dialog.show();
    };

    private final View.OnClickListener exitListener = v -> {
        sound_module.playSfx(this, R.raw.sfx_choose);
        // Ends the activity directly; the sound module is finished in onPause, which runs as the
        // activity closes.
        finish();
    };
}
