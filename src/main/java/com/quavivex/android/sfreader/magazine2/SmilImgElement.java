/*
 * Image region of a magazine page, decoded to a Bitmap once at construction. A bounds-only pass
 * feeds computeSampleSize with the plugin's screen size, then the full decode uses that sample
 * size in RGB_565. Sources under the plugin's books-online path are decoded from the file and
 * remembered in bitmapPath, which MagazineReadView uses to retry later. Other sources are read
 * through the plugin's stream, which is reset between the two passes. releaseRes recycles the
 * bitmap and clears the reference.
 */
package com.quavivex.android.sfreader.magazine2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.quavivex.bookformats.FormatPlugin;
import com.quavivex.bookformats.ceb.ocfparse.smil.SMILImageElement;
import com.quavivex.bookformats.ceb.ocfparse.smil.SMILRegionElement;

import java.io.IOException;
import java.io.InputStream;

/**
 * 存贮图片元素的信息。
 * 
 */
public class SmilImgElement extends SmilElement {

	public Bitmap bitmap;
	public String bitmapPath;
	public SmilImgElement(SMILImageElement icon,
			SMILRegionElement region, FormatPlugin formatPlugin) {
		super(region);
		if (!TextUtils.isEmpty(icon.src)) {
			Bitmap n = null;
			InputStream in = null;
			try {
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = true;
				if(icon.src.startsWith(formatPlugin.getBooksOnlinePath())){
					// bitmapPath is set only for online sources; for packaged images it stays
					// null.
					bitmapPath = icon.src;
					BitmapFactory.decodeFile(icon.src, opts);
					int sampleSize = computeSampleSize(opts.outWidth, opts.outHeight , formatPlugin.getScreenWidth(), formatPlugin.getScreenHeight());
					opts = new BitmapFactory.Options();
					opts.inSampleSize = sampleSize;
					opts.inPreferredConfig = Bitmap.Config.RGB_565;
					n = BitmapFactory.decodeFile(icon.src, opts);
				}else{
					in = formatPlugin.getChapterResourceFile(icon.src);
					BitmapFactory.decodeStream(in, null, opts);
					int sampleSize = computeSampleSize(opts.outWidth, opts.outHeight , formatPlugin.getScreenWidth(), formatPlugin.getScreenHeight());
					opts = new BitmapFactory.Options();
					opts.inSampleSize = sampleSize;
					opts.inPreferredConfig = Bitmap.Config.RGB_565;
					// The second decode needs the stream rewound to its start. If reset throws,
					// the exception is swallowed and bitmap stays null.
					in.reset();// 从第一位开始读取
					n = BitmapFactory.decodeStream(in, null, opts);
				}
				// Any failure before this point skips the assignment, leaving bitmap null for the
				// view to handle.
				this.bitmap = n;
			} catch (Exception e) {
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
					}
				}
			}
		}

	}

	/**计算压缩的采样大小*/
	public static int computeSampleSize(int width , int height , int screenWidth , int screenHeight){
		// The result is an integer divisor chosen from the overflowing side, and it is 1 when the
		// image is no taller than the screen. For a 3000x1000 image on a 1000x800 screen,
		// overWidth = 666 and overHeight = 200, so the divisor is 3000 / 1000 = 3. For 2000x3000
		// on 1000x1500, the overflows tie at 1500, so the divisor is 3000 / 1500 = 2.
		int inSampleSize = 1;
        // A -1 width or height, which a failed bounds decode produces, returns 1.
        if (width != -1 && height != -1) {
            final int overWidth = (width-screenWidth)*height/width;
            final int overHeight = height-screenHeight;
            if (overHeight > 0 ) {
            	if(overWidth>overHeight){// 图片过宽
            		int scaleSizeHeight = height*screenWidth/width;
            		inSampleSize = width/screenWidth;
            	}else{// 图片过高
            		int scaleSizeWidth = width*screenHeight/height;
                    inSampleSize = height/screenHeight;
             }
            }
        }
         return inSampleSize;
	}
	
	/**
	 * 释放res资源
	 */
	public void releaseRes() {
		// The bitmap is recycled only if it is still live, and the reference is then cleared, so
		// later draws see null instead of a recycled bitmap.
		if(bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		bitmap = null;
	}
}
