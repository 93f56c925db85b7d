/*
 * Builds and draws the on-screen control panel that fills the screen below a square game area, and
 * maps touches on that panel to button ids. The constructor lays out 22 buttons using sizes
 * derived from the display metrics. As each button is built, it paints its area into a
 * screen-sized lookup bitmap in an opaque colour whose blue channel is the button id, and pressKey
 * reads that channel back at the touched pixel. pressKey remembers the pressed button so
 * releaseKey can restore its paint. Each draw call paints the lava background and wall borders,
 * copies inventory and stats from the shared GameData into the buttons, then draws every button in
 * id order.
 */
package com.i95.tower_of_the_sorcerer_v1_0;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.Log;

class ControlPanel
{
    /**
     * Read once, when the class loads, from the system display metrics; every position below is in
     * these screen pixels, and the layout is never recomputed.
     */
    private final static int SCREEN_HEIGHT = Resources.getSystem().getDisplayMetrics().heightPixels;
    private final static int PANEL_WIDTH = Resources.getSystem().getDisplayMetrics().widthPixels;
    /**
     * The panel starts at a y equal to the screen width, directly below a square region as wide as
     * the screen; PANEL_HEIGHT is whatever height remains.
     */
    private final static int PANEL_ORIGIN_VERTICAL = PANEL_WIDTH;
    private final static int PANEL_HEIGHT = SCREEN_HEIGHT - PANEL_ORIGIN_VERTICAL;
    private final static int MARGIN_MIN = 15;
    /**
     * Horizontal budget: nine panel blocks (four for the joypad and left grid, five for the staffs
     * and stats), one game block of side border (half on each side) and three margins. With a
     * 1080-pixel width and a GameView.BLOCK_SIZE of 90 this is (1080 - 90 - 45) / 9 = 105.
     */
    private final static int BLOCK_SIZE_X = (PANEL_WIDTH - GameView.BLOCK_SIZE - MARGIN_MIN * 3) / 9;
    /**
     * Vertical budget: six panel blocks (two rows of left buttons over the four-block joypad),
     * half a game block for the bottom border strip, and six margins. With a 1920-pixel height,
     * PANEL_HEIGHT is 840 and (840 - 45 - 90) / 6 = 117.
     */
    private final static int BLOCK_SIZE_Y = (PANEL_HEIGHT - GameView.BLOCK_SIZE / 2 - MARGIN_MIN * 6) / 6;
    /**
     * Takes the smaller value so the layout fits both ways; in the example 105 wins, and the spare
     * vertical space ends up in PANEL_MARGIN_Y.
     */
    private final static int BLOCK_SIZE = Math.min(BLOCK_SIZE_Y, BLOCK_SIZE_X);
    /**
     * Margins are recomputed from the space left over after the chosen BLOCK_SIZE, so they absorb
     * the slack: (1080 - 90 - 945) / 3 = 15 in the example. Content starts one margin plus half a
     * game block from the left, and the staff row ends about the same distance from the right.
     */
    private final static int PANEL_MARGIN_X = (PANEL_WIDTH - GameView.BLOCK_SIZE - BLOCK_SIZE * 9) / 3;
    /**
     * Vertical slack is split into four: (840 - 45 - 630) / 4 = 41 in the example. It spaces the
     * top button rows, the joypad, and the gap above the bottom border.
     */
    private final static int PANEL_MARGIN_Y = (PANEL_HEIGHT - GameView.BLOCK_SIZE / 2 - BLOCK_SIZE * 6) / 4;
    /**
     * Centre of the 4x4-block joypad square, which sits in the left four columns below the two
     * rows of left buttons: x = 15 + 45 + 210 = 270 and y = 1080 + 123 + 420 = 1623 in the
     * example.
     */
    private final static int JOYPAD_CENTER_X = PANEL_MARGIN_X + GameView.BLOCK_SIZE / 2 + BLOCK_SIZE * 2;
    private final static int JOYPAD_CENTER_Y = PANEL_ORIGIN_VERTICAL + PANEL_MARGIN_Y * 3 + BLOCK_SIZE * 4;
    private final static String cp_tag = "Tos ControlPanel";
    /**
     * Read on every draw through updateButtons; the panel never writes to it.
     */
    private final static GameData data = GameData.getInstance();
    /**
     * The single instance built by createControlPanel; the static lookup bitmap is painted only
     * once, by this instance's buttons.
     */
    private static ControlPanel  panel_instance = null;
    /**
     * Pre-scaled sword, shield, border and background bitmaps used at draw time.
     */
    private final Icon icons;

    /**
     * Hit-test map covering the whole screen in screen coordinates. Every button paints its area
     * here once, in a colour whose blue channel is its id. Areas no button paints stay white, and
     * white's blue value of 255 lies outside the valid id range; this includes the whole game area
     * above the panel.
     */
    private static final Bitmap lookup = Bitmap.createBitmap(PANEL_WIDTH,
                                                             SCREEN_HEIGHT,
                                                             Bitmap.Config.ARGB_8888);
    /**
     * Canvas passed to every button constructor so each one can paint its own area into the
     * lookup.
     */
    private static final Canvas lookup_canvas;
    static {
        lookup.eraseColor(0xFFFFFFFF);                      // white pixels map to no button
        lookup_canvas = new Canvas(lookup);
    }

    //The button id's
    static final int BUTTON_NULL = -1;

    /**
     * Ids serve both as indices into buttons and as the blue value painted into the lookup, so
     * they must stay within 0..21 to match the array size; the joypad directions take 0 to 3.
     */
    static final int BUTTON_UP                    = 0;
    static final int BUTTON_LEFT                  = 1;
    static final int BUTTON_RIGHT                 = 2;
    static final int BUTTON_DOWN                  = 3;

    /**
     * Ids 4 to 9 form the two-row grid above the joypad, built by initializeButtonsLeft.
     */
    static final int BUTTON_SETTINGS              = 4;
    static final int BUTTON_BAG                   = 5;
    static final int BUTTON_HOLY_CROSS            = 6;
    static final int BUTTON_LUCKY_COIN            = 7;
    static final int BUTTON_DRAGONSBANE           = 8;
    static final int BUTTON_SNOW_CRYSTAL          = 9;

    /**
     * Ids 10 to 13 are the staff buttons and 14 to 21 the stat readouts, all built by
     * initializeButtonsRight.
     */
    static final int BUTTON_STAFF_OF_WISDOM       = 10;
    static final int BUTTON_STAFF_OF_ECHO         = 11;
    static final int BUTTON_STAFF_OF_CELERITY_UP  = 12;
    static final int BUTTON_STAFF_OF_CELERITY_DOWN= 13;

    static final int BUTTON_HEALTH                = 14;
    static final int BUTTON_SWORD                 = 15;
    static final int BUTTON_SHIELD                = 16;
    static final int BUTTON_GOLD                  = 17;
    static final int BUTTON_FLOOR                 = 18;
    static final int BUTTON_YELLOW_KEY            = 19;
    static final int BUTTON_BLUE_KEY              = 20;
    static final int BUTTON_RED_KEY               = 21;

    /**
     * Indexed by button id; the constructor fills every slot from 0 to 21, and draw relies on
     * that.
     */
    private final Button[] buttons;
    /**
     * Id of the button touched by the last successful pressKey, or BUTTON_NULL after releaseKey; a
     * touch that misses every button leaves it unchanged.
     */
    private int pressed_key_id;

    //Constructor
    private ControlPanel(GameAsset resources)
    {
        // Icons are only needed at draw time, but the three initializers must run after buttons is
        // allocated, because they fill it and paint the lookup as they go.
        icons = new Icon(resources);
        buttons = new Button[22];
        // The joypad is built first, and its last step repaints its triangles; none of the later
        // buttons overlaps the joypad square, so that repaint stays intact.
        initializeJoypad(resources);
        initializeButtonsLeft(resources);
        initializeButtonsRight(resources);
        Log.i(cp_tag, "Control Panel constructed.");
    }

    /**
     * Returns the one shared panel; resources are used only on the first call, and later calls get
     * the existing panel whatever they pass.
     */
    static ControlPanel createControlPanel(GameAsset resources)
    {
        if(panel_instance == null) {
            panel_instance = new ControlPanel(resources);
        }
        return panel_instance;
    }

    //Press a button
    int pressKey(int x, int y)
    {
        // Hit test through the lookup bitmap; a white pixel yields 255 and an off-screen touch
        // yields BUTTON_NULL, and both fail the range check below.
        int key_id = getKeyIDFromCoordinates(x, y);
        //Determine which key was pressed
        if(key_id >= 0 && key_id <= 21) {
            // Stat text buttons are not clickable, yet a touch on one still records and returns
            // its id; press only skips the highlight.
            pressed_key_id = key_id;
            buttons[key_id].press();
            return pressed_key_id;
        }
        return BUTTON_NULL;
    }

    //Release a button
    int releaseKey()
    {
        // Skips BUTTON_NULL, the state releaseKey itself leaves behind, when there is no button to
        // restore.
        if(pressed_key_id >= 0 && pressed_key_id <= 21) {
            buttons[pressed_key_id].release();
        }
        pressed_key_id = BUTTON_NULL;
        return pressed_key_id;
    }

    //Draw the control panel on the screen
    void draw(Canvas canvas)
    {
        //Draw background of the control panel
        drawBorderAndBackground(canvas);

        //Draw buttons in the control panel
        updateButtons();
        // Buttons are drawn in id order, so where two overlap on screen the higher id is drawn on
        // top. For example, the grey lower celerity button covers the part of the upper one's icon
        // that hangs below its rectangle.
        for(Button b : buttons) {
            b.draw(canvas);
        }
    }

    /******************************Nested Button Classes*****************************************/
    static class Color
    {
        /**
         * Each Paint is a separate copy of one scratch Paint, taken after setting its colour, so
         * they share no state with each other. Buttons keep references to these objects, though,
         * so a change to one, such as the stroke width set on BLACK in ShapeButton.draw, is seen
         * by every user.
         */
        static final Paint WHITE;
        static final Paint GREY;
        static final Paint DARK_GREY;
        static final Paint BLACK;
        static final Paint RED;
        static final Paint BLUE;
        static final Paint GREEN;
        static final Paint ORANGE;

        static {
            Paint temp = new Paint();
            temp.setARGB(255, 0, 0, 0);
            BLACK = new Paint(temp);
            temp.setARGB(255, 255, 255, 255);
            WHITE = new Paint(temp);
            temp.setARGB(255, 220, 220, 220);
            GREY = new Paint(temp);
            temp.setARGB(255, 130, 130, 130);
            DARK_GREY = new Paint(temp);
            temp.setARGB(255, 250, 200, 200);
            RED = new Paint(temp);
            temp.setARGB(255, 200, 225, 250);
            BLUE = new Paint(temp);
            temp.setARGB(255, 200, 250, 200);
            GREEN = new Paint(temp);
            temp.setARGB(255, 255, 200, 100);
            ORANGE = new Paint(temp);
        }

    }

    /**
     * Base button: a filled rectangle with an optional icon, whose fill turns white while pressed.
     * Constructing one paints its rectangle into the given lookup canvas, so the order in which
     * buttons are built decides who owns overlapping pixels.
     */
    private static class Button
    {
        final int id;
        protected final Paint default_paint;
        /**
         * Opaque paint whose blue channel holds the id; it is kept so that ShapeButton and
         * initializeJoypad can repaint the lookup with it.
         */
        protected final Paint lookup_paint = new Paint();
        protected final Rect button_rect;
        /**
         * enabled only controls whether the icon is drawn; clickable only controls whether press
         * highlights the button.
         */
        protected boolean enabled;
        protected boolean clickable;
        /**
         * Scaled icon drawn at the rectangle's top-left; when it is null, only the fill is drawn.
         */
        protected Bitmap icon;
        /**
         * Fill used by draw: default_paint normally, WHITE between press and release on a
         * clickable button.
         */
        protected Paint current_paint;

        Button(int id,
               Rect button_rect,
               Paint paint,
               Bitmap icon,
               boolean enabled,
               boolean clickable,
               Canvas canvas)
        {
            // Adding the id to 0xFF00FF00 only fills that constant's zero low byte, since ids stay
            // below 256: id 5 gives 0xFF00FF05, and getKeyIDFromCoordinates masks the pixel with
            // 0xFF to get 5 back.
            this.id = id;
            this.button_rect = button_rect;
            this.default_paint = paint;
            // The icon is stretched to exactly the rectangle's size, so a square icon on a
            // 1.5-by-2-block rectangle would be distorted; RectangleButton avoids this by passing
            // null here and scaling its own icon.
            this.icon = icon == null ? null : Bitmap.createScaledBitmap(icon,
                                                                        button_rect.width(),
                                                                        button_rect.height(),
                                                                        true);
            this.enabled = enabled;
            this.clickable = clickable;
            this.current_paint = paint;
            //Opaque color whose blue channel holds the button id
            this.lookup_paint.setColor(id + 0xFF00FF00);
            //Draw to lookup bitmap
            canvas.drawRect(button_rect, lookup_paint);
        }

        /**
         * Only clickable buttons light up; for a text button this does nothing.
         */
        void press()
        {
            if(clickable) {
                current_paint = Color.WHITE;
            }
        }

        /**
         * Restores the fill unconditionally, so releasing a button that was never highlighted does
         * nothing visible.
         */
        void release()
        {
            current_paint = default_paint;
        }

        /**
         * Takes an item count: 1 or more shows the icon, while 0 or a negative value hides it.
         */
        void setEnabled(int amount)
        {
            enabled = amount > 0;
        }

        /**
         * Fill first, so the icon, when shown, lies on top of it.
         */
        void draw(Canvas canvas)
        {
            canvas.drawRect(button_rect, current_paint);
            if(enabled && icon != null) {
                canvas.drawBitmap(icon, button_rect.left, button_rect.top,null);
            }
        }

    }

    /**
     * Joypad direction: the touch area and fill are a closed polygon, while button_rect is only
     * the square the icon is drawn in. It is always enabled and clickable and is drawn with a
     * black outline.
     */
    private static class ShapeButton extends Button
    {
        private final Path shape;
        private final float[][] points;

        ShapeButton(int id,
                    Rect button_rect,
                    Paint paint,
                    Bitmap icon,
                    float[][] points,
                    Canvas canvas)
        {
            super(id, button_rect, paint, icon, true, true, canvas);
            this.points = points;
            this.shape = new Path();
            // Starts at the first point and joins each following one, then closes back to the
            // first point. A joypad triangle passes the centre, then two corners of the joypad
            // square.
            shape.moveTo(points[0][0], points[0][1]);
            for(int i = 1; i < this.points.length; i++) {
                shape.lineTo(this.points[i][0], this.points[i][1]);
            }
            shape.lineTo(this.points[0][0], this.points[0][1]);
            shape.close();
            //Draw to lookup bitmap
            lookup_paint.setColor(id + 0xFF00FF00);
            // Fills the triangle in the lookup. This button owns those pixels unless a button
            // built later overwrites them; initializeJoypad fills the triangles again at its end.
            canvas.drawPath(shape, lookup_paint);
        }

        /**
         * Unlike Button.draw, this draws the icon whatever enabled says and without a null check,
         * so every ShapeButton is given an icon.
         */
        void draw(Canvas canvas)
        {
            canvas.drawPath(shape, current_paint);
            canvas.drawBitmap(icon, button_rect.left, button_rect.top,null);
            Paint p = Color.BLACK;
            // This sets the stroke width on the shared Color.BLACK object itself, so it stays at 5
            // for any other drawing done with that paint.
            p.setStrokeWidth(5);
            // Draws each edge between consecutive points; the line after the loop closes the
            // outline from the last point back to the first.
            for(int i = 0; i < this.points.length - 1; i++) {
                canvas.drawLine(points[i][0], points[i][1], points[i + 1][0], points[i + 1][1], p);
            }
            int last = this.points.length - 1;
            canvas.drawLine(points[0][0], points[0][1], points[last][0], points[last][1], p);
        }

    }

    /**
     * Staff button: it starts disabled, so its icon stays hidden until updateButtons sees a staff,
     * and its icon is a 1.5-block square rather than being stretched to the rectangle.
     */
    private static class RectangleButton extends Button
    {
        private final int icon_top;

        private RectangleButton(int id,
                                Rect button_rect,
                                Paint paint,
                                Bitmap icon,
                                Canvas canvas)
        {
            super(id, button_rect, paint, null, false, true, canvas);
            this.icon = icon == null ? null : Bitmap.createScaledBitmap(icon,
                                                                        BLOCK_SIZE * 3/2,
                                                                        BLOCK_SIZE * 3/2,
                                                                               true);
            // Moving the icon a quarter block down centres the 1.5-block icon in the 2-block-tall
            // staff rectangles, since 0.25 + 1.5 + 0.25 = 2. The upper celerity rectangle is only
            // one block tall, so its icon hangs three quarters of a block below it.
            this.icon_top = button_rect.top + BLOCK_SIZE / 4;
        }

        void draw(Canvas canvas)
        {
            canvas.drawRect(button_rect, current_paint);
            if(enabled && icon != null) {
                canvas.drawBitmap(icon, button_rect.left, icon_top,null);
            }
        }
    }

    /**
     * Stat readout: an icon square that is always enabled but not clickable, plus a dark grey box
     * that shows a number once setText has been called.
     */
    private static class TextButton extends Button
    {
        private final Paint text_paint;
        private final Rect text_rect;
        private String text;

        TextButton(int id,
                   Rect button_rect,
                   Paint paint,
                   Bitmap icon,
                   Rect text_rect,
                   Canvas canvas)
        {
            super(id, button_rect, paint, icon, true, false, canvas);
            // The text box is inset by a twentieth of a block on each side: with a BLOCK_SIZE of
            // 105 that is 5 pixels, so a 210-wide box becomes 200 wide.
            final int padding = BLOCK_SIZE / 20;
            this.text_paint = new Paint();
            this.text = null;
            this.text_rect = new Rect();
            this.text_rect.left = text_rect.left + padding;
            this.text_rect.right = text_rect.right - padding;
            this.text_rect.top = text_rect.top + padding;
            this.text_rect.bottom = text_rect.bottom - padding;
            this.text_paint.setColor(Color.BLACK.getColor());
            // Text height is three fifths of a block, 63 pixels at a BLOCK_SIZE of 105, and the
            // text is centred on x.
            this.text_paint.setTextSize(3.0f*BLOCK_SIZE/5.0f);
            this.text_paint.setTextAlign(Paint.Align.CENTER); // from android.graphics.Paint
        }

        void draw(Canvas canvas)
        {
            // Icon and fill come from Button.draw; nothing is drawn in the text box until the
            // first setText call.
            super.draw(canvas);
            if(text != null) {
                canvas.drawRect(text_rect, Color.DARK_GREY);
                // ascent is negative and descent positive, so subtracting their mean moves the
                // baseline below the box centre by half the text's height. With ascent -58 and
                // descent 15, the baseline is at centreY + 21.5, which puts the middle of the
                // glyphs on the centre line.
                final float y = text_rect.centerY() - ((text_paint.ascent() + text_paint.descent()) / 2);
                canvas.drawText(text, text_rect.centerX(), (int)y, text_paint);
            }
        }

        void setText(int value)
        {
            // Called on every draw through updateButtons, so the string is rebuilt each frame from
            // the current value.
            text = String.valueOf(value);
        }

        void setIcon(Bitmap icon)
        {
            // The bitmap is stored unscaled, unlike the constructor's icon; the Icon getters
            // supply BLOCK_SIZE squares, which match the one-block stat icon rectangles.
            this.icon = icon;
        }
    }

    /**
     * Bitmaps prepared once so draw never has to rescale: sword and shield tiers at BLOCK_SIZE for
     * the stat icons, and the border and lava tiles at the game view's block size.
     */
    private static class Icon
    {
        final Bitmap IRON_SWORD;
        final Bitmap SILVER_SWORD;
        final Bitmap GOLDEN_SWORD;
        final Bitmap CRYSTAL_SWORD;
        final Bitmap DIVINE_SWORD;

        final Bitmap IRON_SHIELD;
        final Bitmap SILVER_SHIELD;
        final Bitmap GOLDEN_SHIELD;
        final Bitmap CRYSTAL_SHIELD;
        final Bitmap DIVINE_SHIELD;
        final Bitmap BORDER;
        final Bitmap BACKGROUND;

        Icon(GameAsset resources)
        {
            IRON_SWORD = Bitmap.createScaledBitmap(resources.items.IRON_SWORD,
                                                    BLOCK_SIZE,
                                                    BLOCK_SIZE,
                                                    true
            );

            SILVER_SWORD = Bitmap.createScaledBitmap(resources.items.SILVER_SWORD,
                                                   BLOCK_SIZE,
                                                   BLOCK_SIZE,
                                                   true
            );

            GOLDEN_SWORD = Bitmap.createScaledBitmap(resources.items.GOLDEN_SWORD,
                                                   BLOCK_SIZE,
                                                   BLOCK_SIZE,
                                                   true
            );

            CRYSTAL_SWORD = Bitmap.createScaledBitmap(resources.items.CRYSTAL_SWORD,
                                                   BLOCK_SIZE,
                                                   BLOCK_SIZE,
                                                   true
            );

            DIVINE_SWORD = Bitmap.createScaledBitmap(resources.items.DIVINE_SWORD,
                                                   BLOCK_SIZE,
                                                   BLOCK_SIZE,
                                                   true
            );

            IRON_SHIELD = Bitmap.createScaledBitmap(resources.items.IRON_SHIELD,
                                                     BLOCK_SIZE,
                                                     BLOCK_SIZE,
                                                     true
            );

            SILVER_SHIELD = Bitmap.createScaledBitmap(resources.items.SILVER_SHIELD,
                                                       BLOCK_SIZE,
                                                       BLOCK_SIZE,
                                                       true
            );

            GOLDEN_SHIELD = Bitmap.createScaledBitmap(resources.items.GOLDEN_SHIELD,
                                                       BLOCK_SIZE,
                                                       BLOCK_SIZE,
                                                       true
            );

            CRYSTAL_SHIELD = Bitmap.createScaledBitmap(resources.items.CRYSTAL_SHIELD,
                                                       BLOCK_SIZE,
                                                       BLOCK_SIZE,
                                                       true
            );

            DIVINE_SHIELD = Bitmap.createScaledBitmap(resources.items.DIVINE_SHIELD,
                                                       BLOCK_SIZE,
                                                       BLOCK_SIZE,
                                                       true
            );

            // Wall tile used for the panel's left, right and bottom borders.
            BORDER = Bitmap.createScaledBitmap(resources.tiles.WALL, GameView.BLOCK_SIZE, GameView.BLOCK_SIZE,true);
            // The lava bitmap is stretched to four game blocks wide by one block tall, and only
            // its leftmost square, one block on a side, is kept as the background tile.
            Bitmap temp = Bitmap.createScaledBitmap(resources.npcs.LAVA, GameView.BLOCK_SIZE*4, GameView.BLOCK_SIZE,true);
            BACKGROUND = Bitmap.createBitmap(temp, 0, 0, temp.getHeight(), temp.getHeight());
        }

        /**
         * Maps the sword level from GameData to its icon: 1 is silver, 2 golden, 3 crystal and 4
         * divine.
         */
        Bitmap getSword(int sword_level)
        {
            switch(sword_level) {
                case 1: {
                    return SILVER_SWORD;
                }
                case 2: {
                   return GOLDEN_SWORD;
                }
                case 3: {
                    return CRYSTAL_SWORD;
                }
                case 4: {
                    return DIVINE_SWORD;
                }
                //level 0 and any other value
                default: {
                    return IRON_SWORD;
                }
            }
        }

        /**
         * Same mapping as getSword, applied to shield levels.
         */
        Bitmap getShield(int shield_level)
        {
            switch(shield_level) {
                case 1: {
                    return SILVER_SHIELD;
                }
                case 2: {
                    return GOLDEN_SHIELD;
                }
                case 3: {
                    return CRYSTAL_SHIELD;
                }
                case 4: {
                    return DIVINE_SHIELD;
                }
                //level 0 and any other value
                default: {
                    return IRON_SHIELD;
                }
            }
        }

    }
    /*******************************Private Methods**************************************************/

    private void initializeJoypad(GameAsset resources)
    {
        // Each direction is a triangle with one vertex at the centre and two at corners of the
        // 4-by-4-block square around it, so the four triangles tile that square along its
        // diagonals: up uses the two top corners, left the two left corners, and so on. A touch
        // anywhere in the square picks the direction whose triangle contains it.
        float[][] up = new float[][] {  {JOYPAD_CENTER_X, JOYPAD_CENTER_Y},
                {JOYPAD_CENTER_X - BLOCK_SIZE * 2, JOYPAD_CENTER_Y - BLOCK_SIZE * 2},
                {JOYPAD_CENTER_X + BLOCK_SIZE * 2, JOYPAD_CENTER_Y - BLOCK_SIZE * 2}
        };

        float[][] left = new float[][] {  {JOYPAD_CENTER_X, JOYPAD_CENTER_Y},
                {JOYPAD_CENTER_X - BLOCK_SIZE * 2, JOYPAD_CENTER_Y - BLOCK_SIZE * 2},
                {JOYPAD_CENTER_X - BLOCK_SIZE * 2, JOYPAD_CENTER_Y + BLOCK_SIZE * 2}
        };

        float[][] right = new float[][] {  {JOYPAD_CENTER_X, JOYPAD_CENTER_Y},
                {JOYPAD_CENTER_X + BLOCK_SIZE * 2, JOYPAD_CENTER_Y + BLOCK_SIZE * 2},
                {JOYPAD_CENTER_X + BLOCK_SIZE * 2, JOYPAD_CENTER_Y - BLOCK_SIZE * 2}
        };

        float[][] down = new float[][] {  {JOYPAD_CENTER_X, JOYPAD_CENTER_Y},
                {JOYPAD_CENTER_X + BLOCK_SIZE * 2, JOYPAD_CENTER_Y + BLOCK_SIZE * 2},
                {JOYPAD_CENTER_X - BLOCK_SIZE * 2, JOYPAD_CENTER_Y + BLOCK_SIZE * 2}
        };

        // Icon rects are 1.5 blocks square. Up is centred on x and runs from 1.85 to 0.35 blocks
        // above the centre; with a BLOCK_SIZE of 105 and centre (270, 1623), that is x 192..349
        // and y 1429..1586.
        int up_x = JOYPAD_CENTER_X - BLOCK_SIZE * 3 / 4;
        int up_y = JOYPAD_CENTER_Y - BLOCK_SIZE * 37 / 20;
        buttons[BUTTON_UP] = new ShapeButton(BUTTON_UP,
                                      new Rect(up_x, up_y, up_x + BLOCK_SIZE * 3 / 2, up_y + BLOCK_SIZE * 3 / 2),
                                      Color.ORANGE,
                                      resources.menu_icons.ARROW_UP,
                                      up,
                                      lookup_canvas
        );

        // The left and right icons mirror up and down: they share the vertical position left_y and
        // sit 0.35 to 1.85 blocks from the centre horizontally.
        int left_x = JOYPAD_CENTER_X - BLOCK_SIZE * 37 / 20;
        int left_y = JOYPAD_CENTER_Y - BLOCK_SIZE * 3 / 4;
        buttons[BUTTON_LEFT] = new ShapeButton(BUTTON_LEFT,
                                      new Rect(left_x, left_y, left_x + BLOCK_SIZE * 3 / 2, left_y + BLOCK_SIZE * 3 / 2),
                                      Color.ORANGE,
                                      resources.menu_icons.ARROW_LEFT,
                                      left,
                                      lookup_canvas
        );

        // Starts 0.35 blocks right of the centre, so its 1.5-block icon ends at 1.85 blocks,
        // mirroring left.
        int right_x = JOYPAD_CENTER_X + BLOCK_SIZE * 7 / 20;
        buttons[BUTTON_RIGHT] = new ShapeButton(BUTTON_RIGHT,
                                      new Rect(right_x, left_y, right_x + BLOCK_SIZE * 3 / 2, left_y + BLOCK_SIZE * 3 / 2),
                                      Color.ORANGE,
                                      resources.menu_icons.ARROW_RIGHT,
                                      right,
                                      lookup_canvas
       );

        int down_x = JOYPAD_CENTER_X - BLOCK_SIZE * 3 / 4;
        int down_y = JOYPAD_CENTER_Y + BLOCK_SIZE * 7 / 20;
        buttons[BUTTON_DOWN] = new ShapeButton(BUTTON_DOWN,
                                      new Rect(down_x, down_y, down_x + BLOCK_SIZE * 3 / 2, down_y + BLOCK_SIZE * 3 / 2),
                                      Color.ORANGE,
                                      resources.menu_icons.ARROW_DOWN,
                                      down,
                                      lookup_canvas
       );

        // The icon rects reach into the neighbouring triangles, so each triangle takes its pixels
        // back in the lookup.
        for (int k = 0; k < 4; k++)
            lookup_canvas.drawPath(((ShapeButton) buttons[k]).shape, buttons[k].lookup_paint);
    }

    /**
     * Two rows of three one-block buttons above the joypad, with columns 1.5 blocks apart:
     * settings over bag, holy cross over lucky coin, then dragonsbane over snow crystal. The grid
     * spans the same four blocks horizontally as the joypad square.
     */
    private void initializeButtonsLeft(GameAsset resources)
    {
        final int base_x = PANEL_MARGIN_X + GameView.BLOCK_SIZE / 2; //bag x position == settings x position
        final int holy_cross_x = base_x + BLOCK_SIZE + BLOCK_SIZE / 2;//lucky coin x position == holy_cross x position
        final int snow_crystal_x = holy_cross_x + BLOCK_SIZE + BLOCK_SIZE / 2; //dragonsbane x position == snow_crystal x position
        // The top row sits one margin below the panel top and the second row one block plus one
        // margin lower, leaving one margin above the joypad square: in the example, rows at 1121
        // and 1267, ending at 1372, with the joypad starting at 1413.
        final int upper_y = PANEL_ORIGIN_VERTICAL + PANEL_MARGIN_Y;
        final int lower_y = upper_y + BLOCK_SIZE + PANEL_MARGIN_Y;

        // Settings and bag start enabled, and updateButtons never changes them, so their icons
        // always show.
        buttons[BUTTON_SETTINGS] = new Button(BUTTON_SETTINGS,
                                  new Rect(base_x, upper_y, (base_x + BLOCK_SIZE), upper_y + BLOCK_SIZE),
                                  Color.GREY,
                                  resources.menu_icons.GEAR,
                                  true,
                                  true,
                                  lookup_canvas
        );

        buttons[BUTTON_BAG] = new Button(BUTTON_BAG,
                                  new Rect(base_x, lower_y, (base_x + BLOCK_SIZE), lower_y + BLOCK_SIZE),
                                  Color.GREY,
                                  resources.menu_icons.BAG,
                                  true,
                                  true,
                                  lookup_canvas
        );

        // Item buttons start disabled; updateButtons enables each one from its GameData count on
        // every draw.
        buttons[BUTTON_HOLY_CROSS] = new Button(BUTTON_HOLY_CROSS,
                                  new Rect(holy_cross_x, upper_y, (holy_cross_x + BLOCK_SIZE), upper_y + BLOCK_SIZE),
                                  Color.GREY,
                                  resources.items.HOLY_CROSS,
                                  false,
                                  true,
                                  lookup_canvas
        );

        buttons[BUTTON_LUCKY_COIN] = new Button(BUTTON_LUCKY_COIN,
                                  new Rect(holy_cross_x, lower_y, (holy_cross_x + BLOCK_SIZE), lower_y + BLOCK_SIZE),
                                  Color.GREY,
                                  resources.items.LUCKY_COIN,
                                  false,
                                  true,
                                  lookup_canvas
        );

        buttons[BUTTON_DRAGONSBANE] = new Button(BUTTON_DRAGONSBANE,
                                  new Rect(snow_crystal_x, upper_y, (snow_crystal_x + BLOCK_SIZE), upper_y + BLOCK_SIZE),
                                  Color.GREY,
                                  resources.items.DRAGONSBANE,
                                  false,
                                  true,
                                  lookup_canvas
        );

        buttons[BUTTON_SNOW_CRYSTAL] = new Button(BUTTON_SNOW_CRYSTAL,
                                  new Rect(snow_crystal_x, lower_y, (snow_crystal_x + BLOCK_SIZE), lower_y + BLOCK_SIZE),
                                  Color.GREY,
                                  resources.items.SNOW_CRYSTAL,
                                  false,
                                  true,
                                  lookup_canvas
        );
    }

    private void initializeButtonsRight(GameAsset resources)
    {
        // One margin right of the joypad square. Staff rects are 1.5 blocks wide with
        // quarter-block gaps, so the row is 5 blocks wide: x 495 to 1020 in the example, leaving
        // 60 pixels, one margin plus half a game block, on the right.
        final int base_x = PANEL_MARGIN_X * 2 + GameView.BLOCK_SIZE / 2 + 4 * BLOCK_SIZE;
        // Staffs start on the joypad's centre line, and the wisdom and echo rects are two blocks
        // tall, so they end level with the bottom of the joypad square.
        final int base_y = JOYPAD_CENTER_Y;
        final int staff_of_echo_x = base_x + BLOCK_SIZE * 3 / 2 + BLOCK_SIZE / 4;
        final int staff_of_celerity_up_x = staff_of_echo_x + BLOCK_SIZE * 3 / 2 + BLOCK_SIZE / 4;

        //Staffs
        buttons[BUTTON_STAFF_OF_WISDOM] = new RectangleButton(BUTTON_STAFF_OF_WISDOM,
                                           new Rect(base_x, base_y,base_x + BLOCK_SIZE * 3 / 2, base_y + BLOCK_SIZE * 2),
                                           Color.GREEN,
                                           resources.items.STAFF_OF_WISDOM,
                                           lookup_canvas
        );

        buttons[BUTTON_STAFF_OF_ECHO] = new RectangleButton(BUTTON_STAFF_OF_ECHO,
                                           new Rect(staff_of_echo_x, base_y,staff_of_echo_x + BLOCK_SIZE * 3 / 2, base_y + BLOCK_SIZE * 2),
                                           Color.BLUE,
                                           resources.items.STAFF_OF_ECHO,
                                           lookup_canvas
        );

        // The celerity pair splits one two-block column: the up button fills the top block and the
        // down button, which has no icon, fills the bottom block.
        buttons[BUTTON_STAFF_OF_CELERITY_UP] = new RectangleButton(BUTTON_STAFF_OF_CELERITY_UP,
                                           new Rect(staff_of_celerity_up_x, base_y,staff_of_celerity_up_x + BLOCK_SIZE * 3 / 2, base_y + BLOCK_SIZE),
                                           Color.RED,
                                           resources.items.STAFF_OF_CELERITY,
                                           lookup_canvas
        );

        buttons[BUTTON_STAFF_OF_CELERITY_DOWN] = new RectangleButton(BUTTON_STAFF_OF_CELERITY_DOWN,
                                           new Rect(staff_of_celerity_up_x, base_y + BLOCK_SIZE,(staff_of_celerity_up_x + BLOCK_SIZE * 3 / 2), (base_y + BLOCK_SIZE) + BLOCK_SIZE),
                                           Color.GREY,
                                           null,
                                           lookup_canvas
        );

        //Stats

        //left column
        final int first_x = PANEL_MARGIN_X * 2 + GameView.BLOCK_SIZE / 2 + 4 * BLOCK_SIZE;
        // Stat rows start one margin below the panel top and repeat every block plus half a
        // margin; in the example the four rows end at 1080 + 41 + 3 * 125 + 105 = 1601, just above
        // the staffs at 1623.
        final int first_y = PANEL_ORIGIN_VERTICAL + PANEL_MARGIN_Y;

        // Left-column readouts have a one-block icon followed by a two-block text box.
        buttons[BUTTON_HEALTH] = new TextButton(BUTTON_HEALTH,
                                      new Rect(first_x, first_y,(first_x + BLOCK_SIZE), first_y + BLOCK_SIZE),
                                      Color.GREY,
                                      resources.menu_icons.HEALTH,
                                      new Rect((first_x + BLOCK_SIZE), first_y,(first_x + BLOCK_SIZE) + (BLOCK_SIZE * 2), first_y + BLOCK_SIZE),
                                      lookup_canvas
        );

        buttons[BUTTON_SWORD] = new TextButton(BUTTON_SWORD,
                                      new Rect(first_x, (first_y + (PANEL_MARGIN_Y/2 + BLOCK_SIZE)),(first_x + BLOCK_SIZE), (first_y + (PANEL_MARGIN_Y/2 + BLOCK_SIZE)) + BLOCK_SIZE),
                                      Color.GREY,
                                      resources.items.IRON_SWORD,
                                      new Rect((first_x + BLOCK_SIZE), (first_y + (PANEL_MARGIN_Y/2 + BLOCK_SIZE)),(first_x + BLOCK_SIZE) + (BLOCK_SIZE * 2), (first_y + (PANEL_MARGIN_Y/2 + BLOCK_SIZE)) + BLOCK_SIZE),
                                      lookup_canvas
        );

        buttons[BUTTON_SHIELD] = new TextButton(BUTTON_SHIELD,
                                      new Rect(first_x, (first_y + (PANEL_MARGIN_Y/2 + BLOCK_SIZE) * 2),(first_x + BLOCK_SIZE), (first_y + (PANEL_MARGIN_Y/2 + BLOCK_SIZE) * 2) + BLOCK_SIZE),
                                      Color.GREY,
                                      resources.items.IRON_SHIELD,
                                      new Rect((first_x + BLOCK_SIZE), (first_y + (PANEL_MARGIN_Y/2 + BLOCK_SIZE) * 2),(first_x + BLOCK_SIZE) + (BLOCK_SIZE * 2), (first_y + (PANEL_MARGIN_Y/2 + BLOCK_SIZE) * 2) + BLOCK_SIZE),
                                      lookup_canvas
        );

        buttons[BUTTON_GOLD] = new TextButton(BUTTON_GOLD,
                                      new Rect(first_x, (first_y + (PANEL_MARGIN_Y/2 + BLOCK_SIZE) * 3), (first_x + BLOCK_SIZE), (first_y + (PANEL_MARGIN_Y/2 + BLOCK_SIZE) * 3) + BLOCK_SIZE),
                                      Color.GREY,
                                      resources.menu_icons.GOLD,
                                      new Rect((first_x + BLOCK_SIZE), (first_y + (PANEL_MARGIN_Y/2 + BLOCK_SIZE) * 3), (first_x + BLOCK_SIZE) + (BLOCK_SIZE * 2), (first_y + (PANEL_MARGIN_Y/2 + BLOCK_SIZE) * 3) + BLOCK_SIZE),
                                      lookup_canvas
        );

        //right column
        final int second_x = PANEL_MARGIN_X * 2 + GameView.BLOCK_SIZE / 2 + 4 * BLOCK_SIZE + BLOCK_SIZE * 3;
        final int second_y = PANEL_ORIGIN_VERTICAL + PANEL_MARGIN_Y;

        // The right column starts three blocks further right, after the left column's icon and
        // text box. Its text boxes are only one block wide, so it ends level with the right edge
        // of the staff row.
        buttons[BUTTON_FLOOR] = new TextButton(BUTTON_FLOOR,
                                      new Rect(second_x, second_y,second_x + BLOCK_SIZE, second_y + BLOCK_SIZE),
                                      Color.GREY,
                                      resources.tiles.UPSTAIRS,
                                      new Rect((second_x + BLOCK_SIZE), second_y,(second_x + BLOCK_SIZE) + BLOCK_SIZE , second_y + BLOCK_SIZE),
                                      lookup_canvas
        );

        buttons[BUTTON_YELLOW_KEY] = new TextButton(BUTTON_YELLOW_KEY,
                                      new Rect(second_x, (second_y + (PANEL_MARGIN_Y/2 + BLOCK_SIZE)),(second_x + BLOCK_SIZE), (second_y + (PANEL_MARGIN_Y/2 + BLOCK_SIZE)) + BLOCK_SIZE),
                                      Color.GREY,
                                      resources.items.YELLOW_KEY,
                                      new Rect((second_x + BLOCK_SIZE), (second_y + (PANEL_MARGIN_Y/2 + BLOCK_SIZE)),(second_x + BLOCK_SIZE) + BLOCK_SIZE, (second_y + (PANEL_MARGIN_Y/2 + BLOCK_SIZE)) + BLOCK_SIZE),
                                      lookup_canvas
        );

        buttons[BUTTON_BLUE_KEY] = new TextButton(BUTTON_BLUE_KEY,
                                      new Rect(second_x, (second_y + (PANEL_MARGIN_Y/2 + BLOCK_SIZE) * 2),(second_x + BLOCK_SIZE), (second_y + (PANEL_MARGIN_Y/2 + BLOCK_SIZE) * 2) + BLOCK_SIZE),
                                      Color.GREY,
                                      resources.items.BLUE_KEY,
                                      new Rect((second_x + BLOCK_SIZE), (second_y + (PANEL_MARGIN_Y/2 + BLOCK_SIZE) * 2),(second_x + BLOCK_SIZE) + BLOCK_SIZE, (second_y + (PANEL_MARGIN_Y/2 + BLOCK_SIZE) * 2) + BLOCK_SIZE),
                                      lookup_canvas
        );

        buttons[BUTTON_RED_KEY] = new TextButton(BUTTON_RED_KEY,
                                      new Rect(second_x, (second_y + (PANEL_MARGIN_Y/2 + BLOCK_SIZE) * 3), (second_x + BLOCK_SIZE), (second_y + (PANEL_MARGIN_Y/2 + BLOCK_SIZE) * 3) + BLOCK_SIZE),
                                      Color.GREY,
                                      resources.items.RED_KEY,
                                      new Rect((second_x + BLOCK_SIZE), (second_y + (PANEL_MARGIN_Y/2 + BLOCK_SIZE) * 3), (second_x + BLOCK_SIZE) + BLOCK_SIZE, (second_y + (PANEL_MARGIN_Y/2 + BLOCK_SIZE) * 3) + BLOCK_SIZE),
                                      lookup_canvas
        );
    }

    /**
     * Reads the id back from the lookup bitmap. Coordinates outside the bitmap return BUTTON_NULL
     * without reading it, since getPixel rejects out-of-range positions.
     */
    private int getKeyIDFromCoordinates(int x, int y)
    {
        if(x > -1 && x < PANEL_WIDTH && y > -1 && y < SCREEN_HEIGHT) {
            // Keeps only the blue channel: 0xFF00FF05 gives 5, and an unpainted white pixel gives
            // 255, which pressKey treats as no button.
            return lookup.getPixel(x, y) & 0x000000FF;
        }
        else {
            return BUTTON_NULL;
        }
    }

    private void drawBorderAndBackground(Canvas canvas)
    {
        // Border columns sit at GameView.ORIGIN and 12 game blocks to its right, and a bottom row
        // starts half a block above the screen bottom.
        final int border_thickness = GameView.BLOCK_SIZE;
        final int border_end = GameView.BLOCK_SIZE * 12;
        final int border_bottom = SCREEN_HEIGHT - GameView.BLOCK_SIZE / 2;

        //columns and rows of background lava tiles covering the panel between the side borders
        final int col_max = 12;
        // Rows of tiles covering the panel height, rounded to the nearest whole block: with an
        // 840-pixel panel and 90-pixel blocks, (840 + 45) / 90 = 9 rows.
        final int row_max = (PANEL_HEIGHT + (GameView.BLOCK_SIZE)/2)/GameView.BLOCK_SIZE;

        int borders_x = GameView.ORIGIN;
        int borders_y = PANEL_ORIGIN_VERTICAL;

        //Draw background lava
        int bkg_x = GameView.ORIGIN;
        int bkg_y;
        for(int row = 0; row < row_max; row++) {
            bkg_y = borders_y + row * GameView.BLOCK_SIZE;
            // Fills only columns 1 to 11; column 0 and the column at 12 blocks are covered by the
            // side borders.
            for(int col = 1; col < col_max; col++) {
                canvas.drawBitmap(icons.BACKGROUND, bkg_x + col * GameView.BLOCK_SIZE, bkg_y, null);
            }
        }

        //Draw the borders
        for(int row = 0; row < row_max; row++) {
            int row_y = borders_y + row * GameView.BLOCK_SIZE;
            // Left and right border tiles for each row, drawn after the lava so they sit on top of
            // it.
            canvas.drawBitmap(icons.BORDER, borders_x, row_y, null);
            canvas.drawBitmap(icons.BORDER, borders_x + border_end, row_y, null);
        }

        //draw bottom of border
        for(int i = borders_x; i <= border_end; i = i + border_thickness) {
            // The bottom row steps in whole blocks up to and including x = 12 blocks; it starts
            // half a block above SCREEN_HEIGHT, so its lower half extends past that line.
            canvas.drawBitmap(icons.BORDER, i, border_bottom, null);
        }
    }

    /**
     * Copies GameData into the buttons on every draw, so the panel shows the current values
     * without other code pushing changes. Item and staff counts only toggle icon visibility, stats
     * become text, and the sword and shield icons follow their levels through Icon.
     */
    private void updateButtons()
    {
        buttons[BUTTON_HOLY_CROSS].setEnabled(data.holy_cross);
        buttons[BUTTON_LUCKY_COIN].setEnabled(data.lucky_coin);
        buttons[BUTTON_DRAGONSBANE].setEnabled(data.dragonsbane);
        buttons[BUTTON_SNOW_CRYSTAL].setEnabled(data.snow_crystal);
        buttons[BUTTON_STAFF_OF_WISDOM].setEnabled(data.staff_of_wisdom);
        buttons[BUTTON_STAFF_OF_ECHO].setEnabled(data.staff_of_echo);
        buttons[BUTTON_STAFF_OF_CELERITY_UP].setEnabled(data.staff_of_celerity);
        // Both celerity buttons follow the same staff count, so they appear and disappear
        // together.
        buttons[BUTTON_STAFF_OF_CELERITY_DOWN].setEnabled(data.staff_of_celerity);
        ((TextButton)buttons[BUTTON_HEALTH]).setText(data.health);
        ((TextButton)buttons[BUTTON_SWORD]).setText(data.attack);
        ((TextButton)buttons[BUTTON_SWORD]).setIcon(icons.getSword(data.sword));
        ((TextButton)buttons[BUTTON_SHIELD]).setText(data.defense);
        ((TextButton)buttons[BUTTON_SHIELD]).setIcon(icons.getShield(data.shield));
        ((TextButton)buttons[BUTTON_GOLD]).setText(data.gold);
        ((TextButton)buttons[BUTTON_FLOOR]).setText(data.floor_num);
        ((TextButton)buttons[BUTTON_YELLOW_KEY]).setText(data.key_yellow);
        ((TextButton)buttons[BUTTON_BLUE_KEY]).setText(data.key_blue);
        ((TextButton)buttons[BUTTON_RED_KEY]).setText(data.key_red);
    }

}
