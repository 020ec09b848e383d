/*
 * Draws images into page bitmaps. syncDrawWithinBitmap first fills the image's draw area on the
 * given canvas with white as a placeholder. It then draws the image from an in-memory LruCache
 * keyed by URL, or loads it with Glide on a new thread, caches it, draws it on the main thread
 * into the page bitmap and asks BookReaderView to refresh its snapshot. getScaledImageHeight fits
 * an image to the content width and the available height, and destroy() cancels pending loads and
 * empties the cache.
 */
package com.norsavik.android.reader.readerview.element;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;
import android.util.LruCache;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.norsavik.android.reader.ReaderApp;
import com.norsavik.android.reader.readerview.ReaderSettingParams;
import com.norsavik.android.reader.readerview.ResElement;
import com.norsavik.android.reader.readerview.bookreader.BookReaderView;
import com.norsavik.android.reader.readerview.bookreader.BookSettingParams;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

public class BookImageElement extends ResElement {
    private BookSettingParams bookSettingParams;
    private LruCache<String, Bitmap> bitmapLruCache;
    private int imageHeight;
    private BookReaderView bookReaderView;
    private Paint paint;

    private CompositeDisposable compositeDisposable;

    public BookImageElement(BookReaderView bookReaderView, BookSettingParams bookSettingParams) {
        this.bookReaderView = bookReaderView;
        compositeDisposable = new CompositeDisposable();
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        //获取程序运行的最大内存
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        // 缓存大小设置为所具备内存的1/8
        int cacheSize = maxMemory / 8;

        bitmapLruCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount() / 1024;
            }
        };
        update(bookSettingParams);
    }

    @Override
    public void update(ReaderSettingParams readerSettingParams) {
        bookSettingParams = (BookSettingParams) readerSettingParams;
    }

    /**
     * The placeholder goes on canvas while the image goes into bitmap. The draw area must already
     * be set on imageData, or rect is null.
     */
    public void syncDrawWithinBitmap(final Canvas canvas, final BookImageData imageData, final Bitmap bitmap){
        final Rect rect = imageData.getDrawArea();
        draw(canvas, rect);
        if (bitmapLruCache.get(imageData.getImgUrl()) != null) { // 有缓存
            draw(bitmap, bitmapLruCache.get(imageData.getImgUrl()), rect);
        } else {
            // The Disposable only exists once subscribe() returns, so the callbacks reach it
            // through this array; if they run before it is assigned, release does nothing.
            final Disposable[] holder = new Disposable[1];
            Disposable disposable = Flowable.just(imageData.getImgUrl()).map(new Function<String, Bitmap>() {
                @Override
                public Bitmap apply(String s) throws Exception {
                    // Glide's get() blocks, which is why this runs on the newThread scheduler; the
                    // image is fit-centered to the draw area's size.
                    Bitmap bitmap =
                            Glide.with(ReaderApp.getInstance().getContext()).load(s)
                                    .asBitmap()
                                    .diskCacheStrategy(DiskCacheStrategy.ALL) // 设置缓存方式
                                    .fitCenter().into(rect.width(), rect.height()).get();// 设置加载后的宽高
                    // Cached by URL, so later calls for the same image take the synchronous
                    // branch.
                    bitmapLruCache.put(s, bitmap);
                    return bitmap;
                }
            }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.newThread()).subscribe(new Consumer<Bitmap>() {
                public void accept(Bitmap tmpBitmap) throws Exception {
                    draw(bitmap, tmpBitmap, rect);
                    bookReaderView.flashCurrentPageSnapshot();
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    Log.e("bookreader", String.valueOf(throwable.getMessage()), throwable);
                    release(holder);
                }
            }, new Action() {
                @Override
                public void run() throws Exception {
                    release(holder);
                }
            });
            holder[0] = disposable;
            compositeDisposable.add(disposable);
            // Covers a load that already finished before the Disposable was stored in holder, so
            // the finished subscription does not stay in the set.
            if (disposable.isDisposed()) {
                compositeDisposable.delete(disposable);
            }
        }


    }

    /**
     * 图片缩放到页宽
     * @param width
     * @param height
     * @return int[]: [0]图片绘制宽，[1]图片绘制高,[2]绘制偏移x
     */
    public int[] getScaledImageHeight(int width, int height, int textureHeight) {

        int[] params = new int[3];

        // Caps the width at the content width; for example, a 1200x800 image with content width
        // 600 and available height 1000 gets width 600, height 400 and offset 0.
        int finalWidth = bookSettingParams.pageWidth - bookSettingParams.paddingLeft - bookSettingParams.paddingRight;
        // 长图
        if (width > finalWidth){
            params[0] = finalWidth;
        } else { // 宽图
            params[0] = width;
        }
        // 需要按比例计算
        int textureWidth = (int)(1.0F * height / (width*1.0F) * params[0]);
        if (textureWidth > textureHeight){ // 超出页高
            params[1] = textureHeight;
            // 按比例计算长度
            params[0] = (int)(1.0F * textureHeight / (textureWidth *1.0F) * params[0]);
        } else {
            params[1] = textureWidth;
        }

        // 缓存下来供拉伸使用
        imageHeight = params[1];
        // 偏移量
        params[2] = (finalWidth - params[0])/2;
        return params;
    }

    public void draw(Canvas canvas, Rect rect){
        canvas.drawRect(rect,paint);
    }

    private void release(Disposable[] holder) {
        if (holder[0] != null) {
            compositeDisposable.delete(holder[0]);
        }
    }

    private void draw(Bitmap bitmap, Bitmap srcBitmap, Rect rect) {
        // Stretches the whole source bitmap into rect on a Canvas backed by the target bitmap.
        if (bitmap == null || srcBitmap == null) {
            return;
        }
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(srcBitmap, new Rect(0, 0, srcBitmap.getWidth(), srcBitmap.getHeight()), rect, paint);
    }

    @Override
    public void destroy() {
        // clear() disposes pending loads so they no longer draw or refresh, and evictAll drops the
        // cached bitmaps.
        if (compositeDisposable != null){
            compositeDisposable.clear();
        }
        bitmapLruCache.evictAll();
    }
}
