/*
 * Hosts the running game on a SurfaceView. It owns the game data, avatar, map cache, control
 * panel, battle and sound modules, and a GameLogic that schedules the next ScreenState in its
 * next_state field. Touches become a key id through the control panel. update() passes that key to
 * GameLogic according to the current state, then copies next_state into screen_state, releasing
 * keys first. draw(Canvas) paints by state. Dialogs are built on the UI thread through the
 * activity, and showDialog displays each dialog instance only once.
 */
package com.i95.tower_of_the_sorcerer_v1_0;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;
import android.view.MotionEvent;
import android.view.PixelCopy;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class GameView extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * Read once from the system display metrics when the class loads. BLOCK_SIZE splits the width
     * into 12 tiles: a 1080 px wide screen gives 90 px tiles and an ORIGIN of -45, half a tile
     * left of the edge.
     */
    static final int SCREEN_WIDTH = Resources.getSystem().getDisplayMetrics().widthPixels;
    static final int SCREEN_HEIGHT = Resources.getSystem().getDisplayMetrics().heightPixels;
    static final int BLOCK_SIZE = SCREEN_WIDTH / 12;
    static final int ORIGIN = -BLOCK_SIZE / 2;
    private static final String gv_tag = "Tos GameView";
    private final Context context;
    private final MainActivity activity;
    private final GameData data = GameData.getNewInstance();
    private final Avatar avatar;
    private final MapCache map_cache;
    private final ControlPanel control_panel;
    private final BattleModule battle_module;
    private final SoundModule sound_module;
    private final GameLogic game_logic;
    private GameThread game_thread;
    /**
     * dialog is the dialog waiting to be shown, and old_dialog is the last one handed to the UI
     * thread, so the per-frame showDialog call shows each instance once.
     */
    private Dialog dialog = null;
    private Dialog old_dialog = null;
    /**
     * Stays DEBUG until surfaceCreated switches to GAME_PLAY, so touches made before then report
     * key 999.
     */
    private ScreenState screen_state = ScreenState.DEBUG;
    /**
     * The last key id reported; update() hands it to GameLogic every frame, not only when it
     * changes.
     */
    private int key_id = ControlPanel.BUTTON_NULL;
    /**
     * Set from handleGamePlayInput's result; while true, update() skips all state handling until
     * updateKeyId sees a different key id.
     */
    private boolean block_input = false;
    private int touch_x = 0;
    private int touch_y = 0;

    public GameView(Context context) {
        super(context);
        getHolder().addCallback(this);
        setFocusable(true);
        final GameAsset asset = new GameAsset(context);
        this.context = context;
        // The view must be created by a MainActivity, or this cast throws ClassCastException.
        activity = (MainActivity) context;
        // The avatar starts at the position stored in the data, and the map cache at the data's
        // current floor.
        avatar = new Avatar(asset, data.avatar_i, data.avatar_j);
        map_cache = new MapCache(data.currentFloor(), asset);
        control_panel = ControlPanel.createControlPanel(asset);
        battle_module = new BattleModule(context, asset, avatar);
        sound_module = SoundModule.getInstance();
        // GameLogic is built last because it needs the avatar, map cache and battle module created
        // above.
        game_logic = new GameLogic(this, avatar, map_cache, battle_module);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Initialize after all views are active.
        screen_state = ScreenState.GAME_PLAY;
        sound_module.playBgm(context, data.which_bgm);
        Log.i(gv_tag, "surface created");
        // A new GameThread is made on each surface creation, since a finished Java thread cannot
        // be started again; surfaceDestroyed joins and drops it.
        game_thread = new GameThread(getHolder(), this);
        game_thread.setRunning(true);
        game_thread.start();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.i(gv_tag, "surface destroyed");
        try {
            // The running flag is cleared before join, so the thread can leave its loop and end
            // before the surface is gone. An interrupt during join is only printed, and the
            // reference is cleared either way.
            game_thread.setRunning(false);
            game_thread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        game_thread = null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);

        // Kept in fields because performClick takes no arguments and reads the position from them.
        touch_x = (int) event.getX();
        touch_y = (int) event.getY();
        switch (event.getAction()) {
            // When a finger is down on screen, check if the touch event matches any key.
            case MotionEvent.ACTION_DOWN:
                performClick();
                break;
            // When a finger is lifted up, release all keys.
            case MotionEvent.ACTION_UP:
                // The id returned by releaseKey goes through updateKeyId, so lifting a finger
                // counts as a key change and clears block_input.
                updateKeyId(control_panel.releaseKey());
                break;
            // When a finger is moving, first release all keys, to avoid moving to adjacent keys.
            case MotionEvent.ACTION_MOVE:
                control_panel.releaseKey();
                performClick();
                break;
            default:
                // Other actions, such as ACTION_CANCEL, are only logged, and the event is still
                // consumed by returning true.
                Log.e(gv_tag, "Unknown touch action: " + event.getAction());
        }
        return true;
    }

    @Override
    public boolean performClick() {
        super.performClick();
        switch (screen_state) {
            case GAME_PLAY:
                updateKeyId(control_panel.pressKey(touch_x, touch_y));
                break;
            case DEBUG:
            case BLACKOUT:
                // USE debug_id, since id does not matter for these states.
                updateKeyId(999);
                break;
            // Covers DIALOG, EVENT and BATTLE, where touches report BUTTON_NULL.
            default:
                // Do nothing on other states.
                updateKeyId(ControlPanel.BUTTON_NULL);
        }
        return true;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (canvas == null) return;
        // In battle, the map, avatar and panel are drawn first, so the battle module paints on top
        // of them.
        if (screen_state == ScreenState.BATTLE) {
            map_cache.draw(canvas);
            avatar.draw(canvas);
            control_panel.draw(canvas);
            battle_module.draw(canvas);
            return;
        }
        if (screen_state == ScreenState.BLACKOUT) {
            // BLACKOUT blanks the whole screen and shows the waiting dialog without drawing the
            // map.
            canvas.drawRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT, ControlPanel.Color.BLACK);
            showDialog();
            return;
        }
        // In other states, draw background elements as others.
        map_cache.draw(canvas);
        avatar.draw(canvas);
        control_panel.draw(canvas);
        if (screen_state == ScreenState.DIALOG) {
            // Called every frame while in DIALOG; showDialog itself keeps the same dialog from
            // being shown twice.
            showDialog();
        } else if (screen_state == ScreenState.EVENT) {
            map_cache.drawEvents(canvas);
        }
    }

    void update() {
        // When the avatar is moving, block the update of any other game elements.
        if (!avatar.isReadyForInput()) {
            avatar.update();
            return;
        }
        // If input is blocked, skip this call, until the input is released by new input action.
        if (block_input) return;

        switch (screen_state) {
            case GAME_PLAY:
                // GameLogic's return value decides whether input is ignored until the key changes;
                // avatar.update() then runs in the same frame.
                block_input = game_logic.handleGamePlayInput(key_id);
                avatar.update();
                break;
            case BLACKOUT:
            case DEBUG:
                // USE debug_id, since id does not matter for these states.
                game_logic.handleBlackoutInput(key_id);
                break;
            case BATTLE:
                battle_module.update();
                // finishBattle is called in the same update in which the battle module reports
                // that fighting has ended.
                if (!battle_module.getIsBattling())
                    game_logic.finishBattle();
                break;
            case EVENT:
                game_logic.updateEvent(); break;
            // Do nothing in the other screen states.
            case DIALOG:
            default:
                break;
        }
        // Translate to the next state as scheduled.
        if (screen_state != game_logic.next_state) {
            // Keys are released before switching state, so a key held in one state does not act in
            // the next. The released id also passes through updateKeyId, which can clear
            // block_input.
            updateKeyId(control_panel.releaseKey());
            Log.i(gv_tag, "current state: " + screen_state + ", next state = " + game_logic.next_state);
            screen_state = game_logic.next_state;
        }
    }

    /**
     * Called from MainActivity.onResume while in game: restarts the music for data.which_bgm and
     * starts a new GameThread on the current holder.
     */
    void resume() {
        // Re-launch the background music.
        sound_module.playBgm(context, data.which_bgm);
        // Create a new thread instead of re-using the old one.
        game_thread = new GameThread(getHolder(), this);
        game_thread.start();
    }

    /**
     * Brings the avatar and map cache back in line with the data after it is replaced, as in
     * loadGameData.
     */
    void refresh() {
        game_logic.refreshAvatar();
        map_cache.refresh(data.currentFloor());
    }

    void backToTitleScreen() {
        activity.backToTitleScreen();
    }

    void setDifficulty(int difficulty) {
        data.difficulty = difficulty;
    }

    /**
     * Only a change of id counts as new input. If key A leads GameLogic to block input, holding A
     * keeps it blocked; lifting the finger reports the released id, which differs and unblocks.
     */
    void updateKeyId(int key_id) {
        // If a new valid input action is taken, reset flags to allow further inputs.
        if (this.key_id != key_id) {
            game_logic.markNoBlockInputFrame();
            block_input = false;
        }
        this.key_id = key_id;
    }

    /**
     * The field is cleared before the runnable is posted, so showDialog logs a warning and waits
     * until a new dialog is stored, for example through setDialog.
     */
    void createDialog(Runnable runnable) {
        dialog = null;
        activity.runOnUiThread(runnable);
    }

    void createAlertDialog(int title_id, int message_id, final ScreenState state){
        createAlertDialog(context.getResources().getString(title_id),
                context.getResources().getString(message_id),
                state);
    }

    /**
     * The dialog is built later on the UI thread, and the field stays null until then. Its OK
     * button plays a sound and schedules the given state, which update() then switches to.
     */
    void createAlertDialog(final String title, final String message, final ScreenState state) {
        dialog = null;
        activity.runOnUiThread(() -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setPositiveButton(R.string.ok, (dialog, which) -> {
                sound_module.playSfx(context, R.raw.sfx_choose);
                game_logic.next_state = state;
                dialog.dismiss();
            });
            GameView.this.dialog = builder.create();
        });
    }

    void setDialog(Dialog dialog) {
        this.dialog = dialog;
        // The listener compares the dismissed dialog with the current field by reference before
        // returning DIALOG to GAME_PLAY.
        dialog.setOnDismissListener(dia -> {
            // A dialog replaced by a newer one must not end the newer one's DIALOG state.
            if (dia == this.dialog && game_logic.next_state == ScreenState.DIALOG)
                game_logic.next_state = ScreenState.GAME_PLAY;
        });
    }

    /**
     * Reached from draw on the game thread; the actual show() is posted to the UI thread.
     */
    private void showDialog() {
        if (dialog == null) {
            Log.w(gv_tag, "Dialog is not ready to be displayed.");
        }
        else if (dialog != old_dialog) {
            // The task shows the dialog taken here, even if the field changes before it runs.
            final Dialog shown = dialog;
            old_dialog = shown;
            activity.runOnUiThread(() -> {
                shown.setCancelable(false);
                shown.setCanceledOnTouchOutside(false);
                shown.show();
            });
        }
    }

    void saveCache() {
        game_logic.saveCache();
    }

    /**
     * Replaces the data from raw save values, then refreshes the avatar and map from it.
     */
    void loadGameData(int[] raw_values) {
        data.loadFromRawValues(raw_values);
        refresh();
    }

    private Bitmap takeScreenShot() {
        Bitmap bitmap = Bitmap.createBitmap(SCREEN_WIDTH, SCREEN_HEIGHT,
                Bitmap.Config.ARGB_8888);

        PixelCopy.OnPixelCopyFinishedListener listener = copyResult -> {};
        PixelCopy.request(this, bitmap, listener, getHandler());

        return bitmap;
    }

    enum ScreenState {
        GAME_PLAY, DIALOG, EVENT,
        BLACKOUT, BATTLE, DEBUG
    }
}
