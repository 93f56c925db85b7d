package com.i95.tower_of_the_sorcerer_v1_0;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Stands in for the device screen: a shadow of SurfaceView whose holder lends a canvas on a
 * 1080x1920 screen bitmap, and which creates the surface when the view is attached to the window
 * and destroys it when detached (or when the app leaves, see {@link Player#pause}), calling the
 * holder's callbacks as a phone does. GameView's GameThread thus runs and draws as on a phone.
 * Register with {@code @Config(shadows = DeviceScreen.class)}.
 */
@Implements(SurfaceView.class)
public class DeviceScreen extends ShadowSurfaceView {
    public static final int WIDTH = 1080, HEIGHT = 1920;
    /** Surfaces now created (at most one while the game shows). */
    static final Set<DeviceScreen> live = new CopyOnWriteArraySet<>();
    private final Holder holder = new Holder();
    private volatile boolean created;

    class Holder extends FakeSurfaceHolder {
        private Bitmap screen;

        @Override public Canvas lockCanvas() {
            if (!created) return null;
            if (screen == null) screen = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
            return new Canvas(screen);
        }
        @Override public Canvas lockCanvas(Rect dirty) { return lockCanvas(); }
        @Override public Rect getSurfaceFrame() { return new Rect(0, 0, WIDTH, HEIGHT); }
    }

    @Implementation @Override protected SurfaceHolder getHolder() { return holder; }
    @Override public FakeSurfaceHolder getFakeSurfaceHolder() { return holder; }
    @Implementation @Override protected void onAttachedToWindow() { create(); }
    @Implementation protected void onDetachedFromWindow() { destroy(); }

    /** The surface appears: surfaceCreated then surfaceChanged on each callback. */
    void create() {
        if (created) return;
        created = true;
        live.add(this);
        for (SurfaceHolder.Callback c : holder.getCallbacks()) {
            c.surfaceCreated(holder);
            c.surfaceChanged(holder, PixelFormat.RGBA_8888, WIDTH, HEIGHT);
        }
    }

    /** The surface goes away: surfaceDestroyed on each callback. */
    void destroy() {
        if (!created) return;
        created = false;
        live.remove(this);
        for (SurfaceHolder.Callback c : holder.getCallbacks()) c.surfaceDestroyed(holder);
    }

    /** Draws the last frame posted to this surface (whole frames only: the game draws under the holder's lock). */
    void drawOn(Canvas canvas) {
        synchronized (holder) {
            if (holder.screen != null) canvas.drawBitmap(holder.screen, 0, 0, null);
        }
    }
}
