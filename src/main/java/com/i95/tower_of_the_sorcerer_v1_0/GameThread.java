package com.i95.tower_of_the_sorcerer_v1_0;

import android.graphics.Canvas;
import android.util.Log;
import android.view.SurfaceHolder;

public class GameThread extends Thread {

    //TAG
    private static final String gt_tag = "Tos GameThread";

    //Frame Rate Configuration
    private static final int TARGET_FPS = 30;
    /**
     * Frame budget in nanoseconds: 1,000,000,000 / 30 = 33,333,333 ns, about 33 ms.
     */
    private static final long TARGET_TPF = 1000000000 / TARGET_FPS;

    //Primitive Types
    private volatile boolean running;

    //Class Instances
    private final SurfaceHolder surfaceHolder;
    private final GameView game_view;

    //Constructor
    public GameThread(SurfaceHolder surfaceHolder, GameView game_view) {
        this.surfaceHolder = surfaceHolder;
        this.game_view = game_view;
    }

    //Set
    public void setRunning(boolean running) {
        this.running = running;
    }

    //Game loop
    @Override
    public void run() {
        // The flag is checked only at the top, so clearing it lets the current frame finish.
        while (running) {
            //Get timer
            long beginTime = System.nanoTime();

            // The update runs every pass, even when drawing fails, so game state advances once per
            // loop.
            game_view.update();

            //Declared outside the try block so it can be released in finally
            Canvas canvas = null;

            try {
                canvas = surfaceHolder.lockCanvas();

                synchronized (surfaceHolder) {
                    game_view.draw(canvas);
                }
            } catch (Exception e) {
                //Frame is skipped; the canvas is still released below
                Log.e(gt_tag, "Failed to draw a frame.", e);
            } finally {
                // Only a canvas that was actually locked is posted back.
                if (canvas != null) {
                    try {
                        surfaceHolder.unlockCanvasAndPost(canvas);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // Timing starts before update, so the sleep covers both update and draw.
            keepTargetFPS(beginTime);
        }
    }

    //Private Method
    private void keepTargetFPS(long beginTime) {
        //Calculate time usage
        long timeUsage = System.nanoTime() - beginTime;
        //Convert to ms
        long sleepTime = (TARGET_TPF - timeUsage) / 1000000;

        //Frame took longer than the target, no sleep
        if (sleepTime <= 0) {
            // Integer division truncates. A 10 ms frame gives (33,333,333 − 10,000,000) /
            // 1,000,000 = 23 ms of sleep.
            return;
        }

        try {
            // If the sleep is interrupted, the next frame simply starts early.
            sleep(sleepTime);
        } catch (Exception ignored) {
        }
    }
}
