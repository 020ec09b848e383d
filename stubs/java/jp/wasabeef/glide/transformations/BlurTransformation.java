package jp.wasabeef.glide.transformations;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Stand-in: a small working replacement of glide-transformations' BlurTransformation for Glide 3,
 * which the registry doesn't serve (only its Glide 4 line). Blurs the bitmap with a box filter of
 * radius 25, run across the rows and then across the columns.
 */
public class BlurTransformation extends BitmapTransformation {

    private static final int RADIUS = 25;

    public BlurTransformation(Context context) {
        super(context);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
        int w = source.getWidth(), h = source.getHeight();
        int[] pixels = new int[w * h], turned = new int[w * h];
        source.getPixels(pixels, 0, w, 0, 0, w, h);
        blurRowsTurning(pixels, turned, w, h);
        blurRowsTurning(turned, pixels, h, w);
        Bitmap result = pool.get(w, h, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        }
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    /** Averages each pixel with its RADIUS neighbours on both sides in its row (edges repeat), writing row y of src to column y of dst. */
    private static void blurRowsTurning(int[] src, int[] dst, int w, int h) {
        int div = 2 * RADIUS + 1;
        for (int y = 0; y < h; y++) {
            int row = y * w;
            int[] sum = new int[4];
            for (int i = -RADIUS; i <= RADIUS; i++) {
                add(sum, src[row + Math.max(0, Math.min(w - 1, i))], 1);
            }
            for (int x = 0; x < w; x++) {
                dst[x * h + y] = (sum[0] / div) << 24 | (sum[1] / div) << 16 | (sum[2] / div) << 8 | sum[3] / div;
                add(sum, src[row + Math.min(w - 1, x + RADIUS + 1)], 1);
                add(sum, src[row + Math.max(0, x - RADIUS)], -1);
            }
        }
    }

    private static void add(int[] sum, int color, int sign) {
        sum[0] += sign * (color >>> 24);
        sum[1] += sign * ((color >> 16) & 0xff);
        sum[2] += sign * ((color >> 8) & 0xff);
        sum[3] += sign * (color & 0xff);
    }

    @Override
    public String getId() {
        return "BlurTransformation(radius=" + RADIUS + ")";
    }
}
