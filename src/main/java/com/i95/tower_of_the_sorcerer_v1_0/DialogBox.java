/*
 * Shows a modal dialog over the game: a dimmed backdrop, then a dark box holding a title, a body
 * and OK, plus Cancel for two-button types, all laid out with StaticLayout and centered
 * vertically. Touches are hit-tested against an off-screen lookup bitmap the size of the screen.
 * It is white except for button rectangles whose blue channel holds a key id: 21 for OK and 22 for
 * Cancel. pressKey stores the id under the touch, and the caller then uses executeOk or
 * executeCancel, which pass GameLogic to optional listeners. All sizes are fractions of the screen
 * width.
 */
package com.i95.tower_of_the_sorcerer_v1_0;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;

class DialogBox {
    private static final String db_tag = "Tos DialogBox";
    private static final int SCREEN_WIDTH = GameView.SCREEN_WIDTH;
    private static final int SCREEN_HEIGHT = GameView.SCREEN_HEIGHT;
    /**
     * Worked sizes for a 1080-pixel-wide screen: dialog 972, margin 54, title text 72, button text
     * 60, body text 54.
     */
    private static final int DIALOG_WIDTH = SCREEN_WIDTH*9/10;
    private static final int MARGIN = SCREEN_WIDTH/20;
    private static final int TITLE_TEXT_SIZE = SCREEN_WIDTH/15;
    private static final int BUTTON_TEXT_SIZE = SCREEN_WIDTH/18;
    private static final int BODY_TEXT_SIZE = SCREEN_WIDTH/20;

    /**
     * Index 0 fills the dialog in dark gray, 1 holds a mid gray, and 2 is the half-transparent
     * black backdrop.
     */
    private static final Paint[] paints = new Paint[3];

    /**
     * Static fields initialize in order: button_width comes from the Cancel text's width, and
     * ok_layout needs it, so cancel_layout must come first.
     */
    private static final StaticLayout cancel_layout = generateCancelButtonLayout();
    private static final int button_width = (int)cancel_layout.getLineWidth(0);
    private static final StaticLayout ok_layout = generateOkButtonLayout();

    private final StaticLayout title_layout;
    private final StaticLayout body_layout;
    private final int dialog_top, dialog_bot, title_translate_y, body_translate_y, ok_translate_y;
    private final ButtonType button_type;
    private final ButtonListener ok_listener, cancel_listener;

    private Bitmap lookup;
    /**
     * -1 means no button is under the touch.
     */
    int pressed_key_id = -1;


    interface ButtonListener{
        void execute(GameLogic game_logic);
    }

    enum ButtonType{
        OK, OK_CANCEL, MULTI_OPTION
    }

    static {
        initializeColors();
    }

    DialogBox(String title, String body, ButtonType type, ButtonListener ok_listener, ButtonListener cancel_listener){
        initializeColors();

        title_layout = generateTitleLayout(title);
        body_layout = generateBodyLayout(body);
        button_type = type;

        // The height is the three layouts plus four margins: above the title, between each pair of
        // blocks, and below the buttons; the box is then centered as (SCREEN_HEIGHT - height)/2.
        int dialog_height = title_layout.getHeight() + body_layout.getHeight() + ok_layout.getHeight() + MARGIN*4;
        dialog_top = (SCREEN_HEIGHT - dialog_height)/2;
        dialog_bot = dialog_top + dialog_height;
        title_translate_y = dialog_top + MARGIN;
        // translations below are relative to the previous one
        body_translate_y = title_layout.getHeight() + MARGIN;
        ok_translate_y = body_layout.getHeight() + MARGIN;

        this.ok_listener = ok_listener;
        this.cancel_listener = cancel_listener;

        initializeOkCancelLookupCanvas();
    }

    DialogBox(String title, String body){
        this(title, body, ButtonType.OK, null, null);
    }

    DialogBox(String title, String body, ButtonListener ok_listener){
        this(title, body, ButtonType.OK, ok_listener, null);
    }

    DialogBox(String title, String body, ButtonListener ok_listener, ButtonListener cancel_listener){
        this(title, body, ButtonType.OK_CANCEL, ok_listener, cancel_listener);
    }

    void pressKey(int x, int y){
        if (x <= -1 || x >= SCREEN_WIDTH || y <= -1 || y >= SCREEN_HEIGHT){
            pressed_key_id = -1;
        } else{
            // the key id is the blue channel of the lookup bitmap
            pressed_key_id = 0xff & lookup.getPixel(x, y);
            // The white background reads as 255 and maps to no key, while the painted button rects
            // give 21 or 22.
            pressed_key_id = (pressed_key_id == 255) ? -1 : pressed_key_id;
            Log.d(db_tag, "pressed key id : " + pressed_key_id);
        }
    }

    void releaseKey(){
        pressed_key_id = -1;
    }

    void draw(Canvas canvas){
        // a semi-transparent background
        canvas.drawRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT, paints[2]);
        // the dialog background
        canvas.drawRect(MARGIN, dialog_top, MARGIN + DIALOG_WIDTH, dialog_bot, paints[0]);

        // Translations add up, so the text sits one margin inside the box, and each later
        // translate is relative to the last one.
        canvas.translate(MARGIN*2, title_translate_y);
        title_layout.draw(canvas);

        canvas.translate(0, body_translate_y);
        body_layout.draw(canvas);

        // This puts OK's left edge at SCREEN_WIDTH - 2*MARGIN - button_width, the same x as the OK
        // rect in the lookup bitmap.
        canvas.translate(SCREEN_WIDTH-MARGIN*4-button_width, ok_translate_y);
        ok_layout.draw(canvas);

        if (button_type == ButtonType.OK) return;

        // The net x becomes MARGIN - button_width; the Cancel layout is right-aligned over
        // DIALOG_WIDTH - 2*MARGIN, so its text ends near SCREEN_WIDTH - 3*MARGIN - button_width,
        // where the Cancel lookup rect ends.
        canvas.translate(MARGIN*3-SCREEN_WIDTH, 0);
        cancel_layout.draw(canvas);
    }

    /**
     * Listeners are optional; a null one makes the button only a dismissal as far as this class is
     * concerned.
     */
    void executeOk(GameLogic game_logic){
        if (ok_listener != null)
            ok_listener.execute(game_logic);
    }

    void executeCancel(GameLogic game_logic){
        if (cancel_listener != null)
            cancel_listener.execute(game_logic);
    }


    private static void initializeColors(){
        paints[0] = new Paint();
        paints[0].setColor(Color.argb(255, 64, 64, 64));
        paints[1] = new Paint();
        paints[1].setColor(Color.argb(255, 128, 128, 128));
        paints[2] = new Paint();
        paints[2].setColor(Color.argb(128, 0, 0, 0));
    }


    private static StaticLayout generateCancelButtonLayout(){
        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(BUTTON_TEXT_SIZE);
        textPaint.setTextAlign(Paint.Align.LEFT);
        return new StaticLayout("Cancel", textPaint, DIALOG_WIDTH-MARGIN*2,
                Layout.Alignment.ALIGN_OPPOSITE, 1.0f, 0.0f, false);
    }


    private static StaticLayout generateOkButtonLayout(){
        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(BUTTON_TEXT_SIZE);
        textPaint.setTextAlign(Paint.Align.LEFT);
        // The OK layout is as wide as the Cancel text and centered, so both buttons share one hit
        // width.
        return new StaticLayout("OK", textPaint, button_width,
                Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
    }


    private StaticLayout generateTitleLayout(String title){
        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(TITLE_TEXT_SIZE);
        textPaint.setTextAlign(Paint.Align.LEFT);
        return new StaticLayout(title, textPaint, DIALOG_WIDTH-MARGIN*2,
                Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
    }


    private StaticLayout generateBodyLayout(String body){
        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(BODY_TEXT_SIZE);
        textPaint.setTextAlign(Paint.Align.LEFT);
        return new StaticLayout(body, textPaint, DIALOG_WIDTH-MARGIN*2,
                Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
    }


    private void initializeOkCancelLookupCanvas(){
        lookup = Bitmap.createBitmap(SCREEN_WIDTH, SCREEN_HEIGHT, Bitmap.Config.ARGB_8888);
        lookup.eraseColor(Color.WHITE);
        Paint lookup_paint = new Paint();
        Canvas lookup_canvas = new Canvas(lookup);

        lookup_paint.setColor(Color.argb(255, 0, 255, 21));
        int left = SCREEN_WIDTH - MARGIN*2 - button_width;
        // The sum of the three translations gives the button row's absolute y, because draw
        // applies them one after another.
        int top = title_translate_y + body_translate_y + ok_translate_y;
        int right = SCREEN_WIDTH - MARGIN*2;
        int bot = top + ok_layout.getHeight();
        lookup_canvas.drawRect(left, top, right, bot, lookup_paint);

        lookup_paint.setColor(Color.argb(255, 0, 255, 22));
        // Moving left by one button width plus one margin puts the second rect where Cancel is
        // drawn.
        left -= MARGIN + button_width;
        right -= MARGIN + button_width;
        lookup_canvas.drawRect(left, top, right, bot, lookup_paint);
    }
}
