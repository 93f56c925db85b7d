/*
 * Draws and steps the hero using a sheet of three columns and four rows. The row is the Direction
 * ordinal and the column is the walk frame. A caller sets the direction and calls startWalking.
 * update then calls walk every FRAMES_PER_STEP frames, and each call moves a third of a block and
 * shows the next column. When the column wraps back to 0, walking ends, and isReadyForInput
 * becomes true again.
 */
package com.i95.tower_of_the_sorcerer_v1_0;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.Log;

public class Avatar {
    private static final String av_tag = "Tos Avatar";
    private static final int SPRITE_COUNT = 3; //3 per row
    private static final int DIRECTION_COUNT = 4; //4: below, left, right, above
    static final int FRAMES_PER_STEP = 2;

    private final Bitmap avatar_sprite;
    private final Bitmap explosion_sprite;
    private final Rect rect_sprite_explosion;
    // location on screen
    private int x, y;

    /**
     * Static, so the frame counter is shared by every Avatar and advanced by any instance's
     * update.
     */
    private static int frame = 0;
    private int x_speed = GameView.BLOCK_SIZE / 3;
    private int y_speed = 0;
    private int current_sprite = 0;
    private Direction direction = Direction.DOWN;
    private boolean visible = true;
    private boolean walking = false;
    private boolean attacked = false;

    enum Direction {
        DOWN, LEFT, RIGHT, UP;
    }

    Avatar(GameAsset gm_asset, int i, int j){
        this.avatar_sprite = Bitmap.createScaledBitmap(gm_asset.special_hero, GameView.BLOCK_SIZE * SPRITE_COUNT, GameView.BLOCK_SIZE * DIRECTION_COUNT, true);
        this.explosion_sprite = Bitmap.createScaledBitmap(gm_asset.tiles.EXPLOSION, GameView.BLOCK_SIZE, GameView.BLOCK_SIZE, true);
        this.rect_sprite_explosion = new Rect(0,0, GameView.BLOCK_SIZE, GameView.BLOCK_SIZE);

        // Column j maps to x and row i maps to y, each pulled back half a block; e.g. j=2 with a
        // 32-pixel block gives x = 64 - 16 = 48.
        this.x = GameView.BLOCK_SIZE*j - GameView.BLOCK_SIZE/2;
        this.y = GameView.BLOCK_SIZE*i - GameView.BLOCK_SIZE/2;

        Log.i(av_tag, "Avatar constructed on i: " + i + ", j: " + j);
    }

    void setDirection(Direction direction) {
        this.direction = direction;
    }

    void startWalking(){
        this.walking = true;
    }

    void setVisible(boolean v){
        this.visible = v;
    }

    void setBeingAttacked(boolean b){
        this.attacked = b;
    }

    boolean isReadyForInput(){
        return !walking;
    }

    void setLocation(int new_i, int new_j){
        x = new_j*GameView.BLOCK_SIZE - GameView.BLOCK_SIZE/2;
        y = new_i*GameView.BLOCK_SIZE - GameView.BLOCK_SIZE/2;
    }

    /**
     * With FRAMES_PER_STEP 2 and three walk calls per tile, one tile step takes about six update
     * calls.
     */
    void update() {
        ++frame;
        if (walking && frame % FRAMES_PER_STEP == 0) walk();
    }

    void draw(Canvas canvas) {
        if (!visible) return;

        int sprite_x = current_sprite * GameView.BLOCK_SIZE;
        // The row comes from the enum ordinal, so the order DOWN, LEFT, RIGHT, UP must match the
        // sheet's row order.
        int sprite_y = direction.ordinal()*GameView.BLOCK_SIZE;
        Rect rect_sprite = new Rect(sprite_x, sprite_y,
                sprite_x+GameView.BLOCK_SIZE, sprite_y+GameView.BLOCK_SIZE);

        Rect rect_screen = new Rect(x, y, x + GameView.BLOCK_SIZE, y + GameView.BLOCK_SIZE);
        canvas.drawBitmap(avatar_sprite, rect_sprite, rect_screen, null);

        // The explosion is drawn over the hero in the same screen rect while the attacked flag is
        // set.
        if (attacked) {
            canvas.drawBitmap(explosion_sprite, rect_sprite_explosion, rect_screen, null);
        }
    }

    private void walk(){
        switch (direction) {
            case UP:
                x_speed = 0;
                y_speed = -GameView.BLOCK_SIZE/3;
                break;
            case DOWN:
                x_speed = 0;
                y_speed = GameView.BLOCK_SIZE/3;
                break;
            case LEFT:
                x_speed = -GameView.BLOCK_SIZE/3;
                y_speed = 0;
                break;
            case RIGHT:
                x_speed = GameView.BLOCK_SIZE/3;
                y_speed = 0;
                break;
        }

        x += x_speed;  y += y_speed;
        // Starting from 0, the column goes 1, 2, 0, so walking stops after exactly three moves of
        // BLOCK_SIZE/3, which lands back on the first column.
        current_sprite = ++current_sprite % SPRITE_COUNT;

        if (current_sprite == 0)
            walking = false;
    }
}
