/*
 * Draws a 200 x 80 px captcha image through one shared instance and keeps the code it drew in a
 * field. createBitmap must be called before getCode, which returns null until then. Each call
 * replaces the stored code, so the image on screen and the code the caller compares must come from
 * the same call.
 */
package com.vellador.jwzk.Util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

/**
 * Local image captcha for the password login: createBitmap draws a new 4-character code with
 * noise lines and remembers it; getCode returns it (compared case-sensitively by the caller).
 */
public class CodeUtils {
    // Digits and letters, without the look-alikes 0/O/o, 1/l/I.
    private static final String CHARS = "23456789abcdefghijkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ";
    /**
     * CODE_LENGTH sets both how many characters are drawn and how many column steps the width is
     * split into.
     */
    private static final int CODE_LENGTH = 4;
    private static final int LINE_COUNT = 4;
    private static final int WIDTH = 200, HEIGHT = 80;
    private static final int FONT_SIZE = 52;

    /**
     * Created lazily on the first getInstance call and reused after that, so every caller shares
     * one code.
     */
    private static CodeUtils codeUtils;

    private final Random random = new Random();
    private String code;

    public static CodeUtils getInstance() {
        if (codeUtils == null) {
            codeUtils = new CodeUtils();
        }
        return codeUtils;
    }

    public Bitmap createBitmap() {
        code = createCode();
        Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(238, 238, 238));

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(FONT_SIZE);
        paint.setFakeBoldText(true);
        // The width is cut into CODE_LENGTH + 1 = 5 steps of 40 px, one per character, and the
        // spare fifth step leaves room for the last glyph.
        int step = WIDTH / (CODE_LENGTH + 1);
        for (int i = 0; i < CODE_LENGTH; i++) {
            paint.setColor(randomColor());
            // Skew is a random value in [-0.5, 0.5), so each character leans left or right by a
            // different amount.
            paint.setTextSkewX(random.nextFloat() - 0.5f);
            // x is step*i + 20 + 0..19, so the third character (i = 2) starts somewhere between
            // 100 and 119 px.
            float x = step * i + step / 2 + random.nextInt(step / 2);
            // The baseline is 40 + 17 + 0..12 - 6, which places it between 51 and 63 px with
            // integer division.
            float y = HEIGHT / 2 + FONT_SIZE / 3 + random.nextInt(HEIGHT / 6) - HEIGHT / 12;
            canvas.drawText(String.valueOf(code.charAt(i)), x, y, paint);
        }

        paint.setStrokeWidth(2);
        // The lines are drawn after the text so that they cross the characters.
        for (int i = 0; i < LINE_COUNT; i++) {
            paint.setColor(randomColor());
            canvas.drawLine(random.nextInt(WIDTH), random.nextInt(HEIGHT),
                    random.nextInt(WIDTH), random.nextInt(HEIGHT), paint);
        }
        return bitmap;
    }

    public String getCode() {
        return code;
    }

    private String createCode() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < CODE_LENGTH; i++) {
            // Each character is an independent uniform pick from CHARS, so repeats such as "aa"
            // can occur.
            sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
        }
        return sb.toString();
    }

    /** Dark colours, so the code stays readable on the light background. */
    private int randomColor() {
        // Each channel is 0..149, which keeps the colours well darker than the 238-grey
        // background.
        return Color.rgb(random.nextInt(150), random.nextInt(150), random.nextInt(150));
    }
}
