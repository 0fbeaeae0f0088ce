package com.welvario.android.PaperTownsEmoji.Utilities;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

public class BlurBuilder {

    private static final float SCALE = 0.25f;
    private static final int RADIUS = 3;

    /**
     * The last blurred screenshot, which RateMe shows behind its rating control.
     */
    public static Bitmap screenshot;

    /**
     * Draws the view into a bitmap and keeps a blurred copy of it in screenshot.
     */
    public static Bitmap getScreenshot(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        screenshot = blur(bitmap);
        return screenshot;
    }

    /**
     * Box blur of a quarter-size copy: each pixel becomes the mean of the pixels within RADIUS.
     */
    static Bitmap blur(Bitmap image) {
        int width = Math.max(1, Math.round(image.getWidth() * SCALE));
        int height = Math.max(1, Math.round(image.getHeight() * SCALE));
        int[] in = new int[width * height];
        int[] out = new int[width * height];
        Bitmap.createScaledBitmap(image, width, height, true).getPixels(in, 0, width, 0, 0, width, height);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int a = 0, r = 0, g = 0, b = 0, count = 0;
                for (int j = Math.max(0, y - RADIUS); j <= Math.min(height - 1, y + RADIUS); j++) {
                    for (int i = Math.max(0, x - RADIUS); i <= Math.min(width - 1, x + RADIUS); i++) {
                        int pixel = in[j * width + i];
                        a += pixel >>> 24;
                        r += (pixel >> 16) & 0xff;
                        g += (pixel >> 8) & 0xff;
                        b += pixel & 0xff;
                        count++;
                    }
                }
                out[y * width + x] = (a / count) << 24 | (r / count) << 16 | (g / count) << 8 | (b / count);
            }
        }
        return Bitmap.createBitmap(out, width, height, Bitmap.Config.ARGB_8888);
    }
}
