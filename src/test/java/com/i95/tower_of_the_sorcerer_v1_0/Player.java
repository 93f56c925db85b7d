package com.i95.tower_of_the_sorcerer_v1_0;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * A player's hands on the phone: starts MainActivity under Robolectric with the device screen
 * ({@link DeviceScreen}) and media decoder ({@link MediaDecoder}), then clicks, taps, drags
 * sliders, presses back, leaves and returns, waits and takes screenshots. Robolectric's test
 * thread is the UI thread, so every wait idles the main looper in 10 ms steps of real time while
 * the game thread runs. Use from a test whose class has {@code @Config(shadows = DeviceScreen.class)}.
 */
public class Player implements AutoCloseable {
    private static final int STEP_MS = 10;
    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;
    private final List<DeviceScreen> hidden = new ArrayList<>();
    private volatile Throwable crash;

    public Player() {
        MediaDecoder.install();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> { e.printStackTrace(); crash = e; });
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        waitMs(50);
    }

    /** The game runs for ms of real time while the UI looper is idled (its clock kept in step). */
    public void waitMs(long ms) {
        long end = System.nanoTime() + ms * 1_000_000;
        do {
            try { Thread.sleep(Math.min(STEP_MS, Math.max(0, ms))); } catch (InterruptedException e) { throw new AssertionError(e); }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));
            if (crash != null) throw new AssertionError("a thread of the game died", crash);
        } while (System.nanoTime() < end);
    }

    /** Dialogs now showing, bottom first (the last is the top window). */
    public List<Dialog> dialogs() {
        List<Dialog> out = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            out.remove(d);
            if (d.isShowing()) out.add(d);
        }
        return out;
    }

    /** The root view of the top window: the latest dialog still showing, else the activity. */
    public View top() {
        List<Dialog> d = dialogs();
        return (d.isEmpty() ? activity.getWindow() : d.get(d.size() - 1).getWindow()).getDecorView();
    }

    /** Shown views of the top window whose text is exactly text, in layout order. */
    public List<TextView> find(String text) {
        List<TextView> hits = new ArrayList<>();
        collect(top(), TextView.class, hits);
        hits.removeIf(v -> !v.isShown() || !v.getText().toString().trim().equals(text));
        return hits;
    }

    private static <T extends View> void collect(View v, Class<T> type, List<T> out) {
        if (type.isInstance(v)) out.add(type.cast(v));
        if (v instanceof ViewGroup g) for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), type, out);
    }

    /** Clicks the nth (1-based) view or list row showing text in the top window. */
    public void click(String text, int n) {
        List<TextView> hits = find(text);
        for (int waited = 0; hits.size() < n && waited < 5000; waited += 50) {
            waitMs(50);  // a dialog the game thread asks for shows up a few frames later
            hits = find(text);
        }
        if (hits.size() < n) throw new AssertionError("no " + n + ". \"" + text + "\" in " + texts(top()));
        for (View v = hits.get(n - 1); ; v = (View) v.getParent()) {
            if (v.isClickable()) { v.performClick(); break; }
            if (v.getParent() instanceof AdapterView<?> list) {
                int pos = list.getPositionForView(v);
                list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
                break;
            }
            if (!(v.getParent() instanceof View)) throw new AssertionError("\"" + text + "\" is not clickable");
        }
        waitMs(0);
    }

    /** Touch down at screen x,y, held for ms while the game runs, then up. */
    public void tap(int x, int y, long ms) {
        long down = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        waitMs(ms);
        activity.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        waitMs(0);
    }

    /** Drags the nth (1-based) SeekBar of the top window to value, calling its listener as a finger does. */
    public void seek(int n, int value) {
        List<SeekBar> bars = new ArrayList<>();
        collect(top(), SeekBar.class, bars);
        if (bars.size() < n) throw new AssertionError("no SeekBar " + n + " in the top window");
        SeekBar bar = bars.get(n - 1);
        try {
            call(SeekBar.class.getDeclaredMethod("onStartTrackingTouch"), bar);
            call(ProgressBar.class.getDeclaredMethod("setProgressInternal", int.class, boolean.class, boolean.class), bar, value, true, false);
            call(SeekBar.class.getDeclaredMethod("onStopTrackingTouch"), bar);
        } catch (NoSuchMethodException e) { throw new AssertionError(e); }
        waitMs(0);
    }

    private static void call(Method m, Object target, Object... args) {
        try { m.setAccessible(true); m.invoke(target, args); }
        catch (ReflectiveOperationException e) { throw new AssertionError(e.getCause() != null ? e.getCause() : e); }
    }

    /** The back key, pressed and released on the top window. */
    public void back() {
        View root = top();
        long t = SystemClock.uptimeMillis();
        root.dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
        root.dispatchKeyEvent(new KeyEvent(t, t + 50, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0));
        waitMs(0);
    }

    /** The app leaves the screen: onPause, the surface destroyed, then onStop. */
    public void pause() {
        controller.pause();
        hidden.addAll(DeviceScreen.live);
        for (DeviceScreen s : hidden) s.destroy();
        controller.stop();
        waitMs(0);
    }

    /** The app comes back: onRestart, onStart, onResume, then the surface created again. */
    public void resume() {
        controller.restart().resume();
        for (DeviceScreen s : hidden) s.create();
        hidden.clear();
        waitMs(0);
    }

    /** Writes target/screens/name.png (screen, activity window, dialogs over it) and prints the dialogs' texts. */
    public File shot(String name) {
        Bitmap out = Bitmap.createBitmap(DeviceScreen.WIDTH, DeviceScreen.HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        View decor = activity.getWindow().getDecorView();
        decor.draw(canvas);
        for (DeviceScreen s : DeviceScreen.live) s.drawOn(canvas);
        List<Dialog> dialogs = dialogs();
        File file = new File("target/screens/" + name + ".png");
        String screen = dialogs.isEmpty() && DeviceScreen.live.isEmpty() ? texts(decor) : "";
        System.out.println("shot " + file + (screen.isEmpty() ? "" : ":" + screen));
        for (Dialog d : dialogs) {
            View v = d.getWindow().getDecorView();
            WindowManager.LayoutParams lp = d.getWindow().getAttributes();
            if ((lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) canvas.drawColor((int) (lp.dimAmount * 255) << 24);
            canvas.save();
            canvas.translate((out.getWidth() - v.getWidth()) / 2f, (out.getHeight() - v.getHeight()) / 2f);
            v.draw(canvas);
            canvas.restore();
            System.out.println("  dialog:" + texts(v));
        }
        file.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(file)) {
            out.compress(Bitmap.CompressFormat.PNG, 100, os);
        } catch (IOException e) { throw new AssertionError(e); }
        return file;
    }

    /** The shown texts of a window: TextViews, [buttons], and each visible list row's texts. */
    public static String texts(View v) {
        if (!v.isShown()) return "";
        if (v instanceof AdapterView<?> list) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < list.getChildCount(); i++)
                sb.append(" {row ").append(list.getFirstVisiblePosition() + i + 1).append(": ").append(texts(list.getChildAt(i)).trim()).append('}');
            return sb.toString();
        }
        if (v instanceof TextView t) {
            String s = t.getText().toString().trim();
            return s.isEmpty() ? "" : v instanceof Button ? " [" + s + "]" : " \"" + s + "\"";
        }
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup g) for (int i = 0; i < g.getChildCount(); i++) sb.append(texts(g.getChildAt(i)));
        return sb.toString();
    }

    /** The app goes away for good: surfaces destroyed (game thread stopped), activity destroyed. */
    @Override public void close() {
        for (DeviceScreen s : DeviceScreen.live) s.destroy();
        if (!activity.isDestroyed()) controller.pause().stop().destroy();
    }
}
