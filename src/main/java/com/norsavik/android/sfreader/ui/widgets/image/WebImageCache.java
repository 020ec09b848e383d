/*
 * Caches bitmaps in two tiers keyed by the URL-encoded address: a map of soft references in memory
 * and PNG files in the mounted cache directory. get checks memory first, then decodes the file
 * from disk and refills memory with it. put stores into memory at once and queues the disk write
 * on a single background thread, so writes run one at a time in submission order. Memory entries
 * can be reclaimed by the garbage collector, after which reads fall back to the disk copy.
 */
package com.norsavik.android.sfreader.ui.widgets.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.norsavik.android.core.utils.FileUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.lang.ref.SoftReference;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 *
 * 网络图片缓存类
 */
public class WebImageCache {
    /**
     * Decided once in the constructor; when false, disk reads return null and queued writes do
     * nothing.
     */
    private boolean diskCacheEnabled = false;
    /**
     * Soft references let the runtime free bitmaps under memory pressure; a cleared entry reads as
     * null rather than being removed from the map.
     */
    private ConcurrentHashMap<String, SoftReference<Bitmap>> memoryCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>();
    private String diskCachePath = FileUtils.getMountedCacheDir();
    private ExecutorService writeThread;
    
    public WebImageCache(Context context) {
        super();
        File cacheDir = new File(diskCachePath);
        cacheDir.mkdirs();
        // mkdirs returns false when the directory already exists, so existence is checked
        // afterwards instead of using its result.
        diskCacheEnabled = cacheDir.exists();
        writeThread = Executors.newSingleThreadExecutor();
    }

    public Bitmap get(String url) {
        Bitmap bmp = getBitmapFromMemory(url);
        if(bmp==null){
            bmp = getBitmapFromDisk(url);
            if(bmp!=null){
                // A disk hit is copied back into memory so the next get skips decoding the file.
                cacheBitmapToMemory(url, bmp);
            }
        }
        return bmp;
    }
    
    public void put(String url,Bitmap bmp){
        cacheBitmapToMemory(url,bmp);
        // Memory is updated synchronously, so a get right after put finds the bitmap even before
        // the background write has produced the file.
        cacheBitmapToDisk(url,bmp);
    }
    
    /**
     * 更新内存缓存数据
     * @param url
     * @param bmp
     */
    private void cacheBitmapToMemory(String url,Bitmap bmp){
        memoryCache.put(getCacheKey(url), new SoftReference<Bitmap>(bmp));
    }
    
    /**
     * 处理磁盘缓存(在线程池中异步调度缓存)
     * @param url
     * @param bmp
     */
    private void cacheBitmapToDisk(final String url,final Bitmap bmp){
        writeThread.execute(new Runnable() {
            public void run() {
                if(diskCacheEnabled){
                    BufferedOutputStream out = null;
                    try {
                        out = new BufferedOutputStream(new FileOutputStream(new File(diskCachePath,getCacheKey(url))), 2048);
                        bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }finally{
                        if(out!=null){
                            try {
                                out.flush();
                                out.close();
                            } catch (IOException e) {
                            }
                        }
                    }
                }
            }
        });
    }
    
    private Bitmap getBitmapFromMemory(String url){
        SoftReference<Bitmap> reference = memoryCache.get(getCacheKey(url));
        if(reference!=null){
            return reference.get();
        }
        return null;
    }
    
    private Bitmap getBitmapFromDisk(String url){
        Bitmap bmp = null;
        if(diskCacheEnabled){
            String filePath = getFilePath(url);
            File file = new File(filePath);
            if(file.exists()){
                bmp = BitmapFactory.decodeFile(filePath);
            }
        }
        return bmp;
    }
    
    private String getFilePath(String url){
        return diskCachePath + "/" + getCacheKey(url);
    }
    
    /**
     * The url is encoded into a single file name, and the memory key and the file name are the same string.
     */
    private String getCacheKey(String url){
        try {
            // Reserved characters become escapes, e.g. a/b?c=1 becomes a%2Fb%3Fc%3D1, so the key
            // contains no path separator.
            return URLEncoder.encode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return url;
        }
    }

}
