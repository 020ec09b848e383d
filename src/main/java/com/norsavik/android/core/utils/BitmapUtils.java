/*
 * Converts dp values to pixels with the application's display metrics, and JPEG-encodes a bitmap,
 * lowering the quality step by step until the bytes fit a limit.
 */
package com.norsavik.android.core.utils;

import android.graphics.Bitmap;
import android.util.TypedValue;

import com.norsavik.android.core.CoreApplication;

import java.io.ByteArrayOutputStream;

/**
 * 类描述：bitmap工具类
 */
public class BitmapUtils {

    /**
     * Uses the display density from CoreApplication's resources, and the int cast truncates the
     * float, so 1 dp at density 1.5 gives 1 px, not 2.
     */
    public static int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                CoreApplication.getInstance().getResources().getDisplayMetrics());
    }

    /**
     * 根据所给字节数，自动压缩bitmap质量，获得字节流
     * bitmap为null、limitKilo或压缩质量不大于0时返回null
     *
     * @param bitmap               原始bitmap
     * @param compressQuality      压缩的质量
     * @param limitKilo            图片大小，单位字节
     * @return byte[] 压缩好的字节流
     */
    public static byte[] getImageDataByLimitSize(Bitmap bitmap, int compressQuality, int limitKilo) {

        byte[] data;

        // A byte limit of zero or less can never be met, so this returns null before any encoding.
        if (bitmap == null || limitKilo <= 0) {
            return null;
        }

        //初始化ByteArrayOutputStream
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        //第一次压缩，根据传递的compress进行压缩
        if (compressQuality > 0) {
            // Each call encodes the whole bitmap again at the given quality into a new stream, so
            // earlier attempts are not reused.
            bitmap.compress(Bitmap.CompressFormat.JPEG, compressQuality, baos);
            data = baos.toByteArray();
        } else {
            // Quality at zero or below returns null, which is how the recursion stops when no
            // quality fits the limit.
            return null;
        }


        //当图片大小大于limitK时，对图片进行二次压缩
        if (data.length > limitKilo) {

            // 对上面结果进行更进一步的压缩
            data = getImageDataByLimitSize(bitmap, compressQuality - 10, limitKilo);
        }

        // Example: quality 80 gives 150000 bytes against a 100000 limit, so it retries at 70, then
        // 60, and so on, and returns the first result within the limit.
        return data;
    }
}
