// Stand-in for the native blur library com.lhkj.blurdemo.util.FastBlur, written from its caller
// (HeadPortraitPresenter): the same blur done in plain Java, three box-blur passes each way,
// which come close to a Gaussian blur.
package com.lhkj.blurdemo.util;

import android.graphics.Bitmap;

public class FastBlur {
    private FastBlur() {
    }

    /** Blurs with the given radius; the input itself is blurred when it may be reused and is mutable. */
    public static Bitmap doBlurJniArray(Bitmap sentBitmap, int radius, boolean canReuseInBitmap) {
        Bitmap bitmap = canReuseInBitmap && sentBitmap.isMutable() ? sentBitmap : sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
        if (radius < 1) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pix = new int[w * h];
        int[] tmp = new int[w * h];
        bitmap.getPixels(pix, 0, w, 0, 0, w, h);
        for (int pass = 0; pass < 3; pass++) {
            blurRows(pix, tmp, w, h, radius); // rows, written transposed
            blurRows(tmp, pix, h, w, radius); // columns, transposed back
        }
        bitmap.setPixels(pix, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /** Box-blurs each row of src (w x h, edges repeated) into dst transposed (h x w). */
    private static void blurRows(int[] src, int[] dst, int w, int h, int r) {
        int div = 2 * r + 1;
        for (int y = 0; y < h; y++) {
            int row = y * w;
            for (int x = 0; x < w; x++) {
                dst[x * h + y] = 0;
            }
            for (int s = 0; s < 32; s += 8) {
                int sum = 0;
                for (int i = -r; i <= r; i++) {
                    sum += src[row + Math.min(Math.max(i, 0), w - 1)] >>> s & 0xff;
                }
                for (int x = 0; x < w; x++) {
                    dst[x * h + y] |= (sum / div) << s;
                    sum += (src[row + Math.min(x + r + 1, w - 1)] >>> s & 0xff) - (src[row + Math.max(x - r, 0)] >>> s & 0xff);
                }
            }
        }
    }
}
