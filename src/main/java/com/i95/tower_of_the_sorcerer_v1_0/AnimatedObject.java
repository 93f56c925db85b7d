/*
 * Draws a grid object from a horizontal strip of equal frames and moves to the next frame once
 * every FRAME_PER_SPRITE draw calls. The factory constructNpcById maps an NPC id to a strip and a
 * frame count: three frames by default, one for the shop sides and four for lava. It can also
 * return an invisible object with no sprite. The sprite sheet is rescaled once so each frame is a
 * BLOCK_SIZE square. The precomputed source rects index into that sheet, and draw copies the
 * current frame onto the inherited rect_on_screen, which move shifts.
 */
package com.i95.tower_of_the_sorcerer_v1_0;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.Log;

public class AnimatedObject extends GameObject {
    private static final String ao_tag = "Tos AnimatedObject";
    /**
     * Number of draw calls each frame stays on screen before the next frame of the strip is shown.
     */
    protected static final int FRAME_PER_SPRITE = 10;

    private final Bitmap sprite_sheet;
    private final int sprite_count;
    private final Rect[] rects_on_sprite;

    protected int current_sprite = 0;
    protected int current_frame = 0;

    /**
     * Sprite-less form: visible starts false, so draw returns before it reaches the null sheet and
     * the empty rect array.
     */
    AnimatedObject(int id, GameObject.Type type, int i, int j, int size) {
        super(id, type, i, j, size);
        this.visible = false;
        this.sprite_sheet = null;
        this.sprite_count = 0;
        this.rects_on_sprite = null;
    }

    AnimatedObject(int id, GameObject.Type type, int i, int j, int size, Bitmap sprite_sheet, int sprite_count) {
        super(id, type, i, j, size);
        this.visible = true;
        // Each frame must come out exactly one block wide so the rects from
        // calculateRectanglesOnSprite line up; e.g. 3 frames with a 32-pixel block scale the strip
        // to 96x32.
        this.sprite_sheet = Bitmap.createScaledBitmap(sprite_sheet, sprite_count * GameView.BLOCK_SIZE, GameView.BLOCK_SIZE, true);
        this.sprite_count = sprite_count;
        this.rects_on_sprite = calculateRectanglesOnSprite(sprite_count);
    }

    AnimatedObject(int id, int i, int j, Bitmap sprite_sheet) {
        // Defaults to an NPC of size 1 and a three-frame strip.
        this(id, GameObject.Type.NPC, i, j, 1, sprite_sheet, 3); // default NPC and default sprite count
    }


    /**
     * Any id not listed returns null, so callers must check the result; single-frame strips never
     * change frame, because the frame index mod 1 is always 0.
     */
    static AnimatedObject constructNpcById(int id, int i, int j, GameAsset.NPC npc_tiles){
        switch (id) {
            case THIEF_ID:
                return new AnimatedObject(id, i, j, npc_tiles.THIEF);
            case SAINT_ID:
                return new AnimatedObject(id, i, j, npc_tiles.SAINT);
            case MERCHANT_ID:
                return new AnimatedObject(id, i, j, npc_tiles.MERCHANT);
            case FAIRY_ID:
                return new AnimatedObject(id, i, j, npc_tiles.FAIRY);
            case SHOP_LEFT_ID:
                return new AnimatedObject(id, GameObject.Type.NPC, i, j, 1, npc_tiles.SHOP_LEFT, 1);
            case SHOP_ID:
                return new AnimatedObject(id, i, j, npc_tiles.SHOP_MIDDLE);
            case SHOP_RIGHT_ID:
                return new AnimatedObject(id, GameObject.Type.NPC, i, j, 1, npc_tiles.SHOP_RIGHT, 1);
            case PRINCESS_ID:
                return new AnimatedObject(id, i, j, npc_tiles.PRINCESS);
            case LAVA_ID:
                return new AnimatedObject(id, GameObject.Type.NPC, i, j, 1, npc_tiles.LAVA, 4);
            case INVISIBLE_BLOCK_ID: // invisible, without sprite
                return new AnimatedObject(id, GameObject.Type.NPC, i, j, 1);
        }
        return null;
    }


    @Override
    void draw(Canvas canvas){
        if (!this.visible){
            return;
        }

        if (this.sprite_sheet == null){
            Log.e(ao_tag, "Cannot draw AnimatedObject with null sprite: "
                    + this.dumpStatus());
            return;
        }

        // The frame index pre-increments, then wraps by sprite_count; with 3 frames the index goes
        // 0,1,2,0 at draw calls 10, 20, 30, so a full cycle takes 30 draws.
        ++current_frame;
        if (current_frame % FRAME_PER_SPRITE == 0)
            current_sprite = ++current_sprite % sprite_count;

        canvas.drawBitmap(sprite_sheet, rects_on_sprite[current_sprite], this.rect_on_screen, null);
    }


    /**
     * Each call offsets only the screen rect by a third of a block, so three calls cover one tile;
     * the grid position is not changed here.
     */
    void move(Avatar.Direction direction){
        int x_speed = 0, y_speed = 0;
        switch (direction) {
            case UP:
                y_speed -=  GameView.BLOCK_SIZE / 3;
                break;
            case DOWN:
                y_speed +=  GameView.BLOCK_SIZE / 3;
                break;
            case LEFT:
                x_speed -= GameView.BLOCK_SIZE / 3;
                break;
            case RIGHT:
                x_speed += GameView.BLOCK_SIZE / 3;
                break;
            default:
                break;
        }
        this.rect_on_screen.offset(x_speed, y_speed);
    }


    /**
     * Rect i spans x from BLOCK_SIZE*i to BLOCK_SIZE*(i+1) over the full height, matching the
     * scaled strip layout.
     */
    private static Rect[] calculateRectanglesOnSprite(int sprite_count){
        Rect[] rects_on_sprite = new Rect[sprite_count];
        for (int i = 0 ; i < sprite_count ; ++i){
            rects_on_sprite[i] = new Rect(GameView.BLOCK_SIZE*i, 0,
                    GameView.BLOCK_SIZE*i+GameView.BLOCK_SIZE, GameView.BLOCK_SIZE);
        }

        return rects_on_sprite;
    }
}
