/*
 * Finds a storage root for app data once per process: it reads the primary external storage path,
 * probes four fixed mount points, and measures the free bytes on each. The root is the primary
 * storage if it has any free space, else the external mount with the most free space, else null; a
 * Toast warns when the chosen root has under 100 MB left. All state is static and filled by the
 * first getInstance call, which getMainSDCARD triggers lazily. getHomePath and getTempPath create
 * directories beneath the chosen root.
 */
package com.norsavik.android.sfreader.utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

public class SDcardUtil {
    private static long InternalSDCardSpace;// 主SD未用空间
    private static long ExternalSDCardSpace;// 扩展SD未用空间
    private static String SDCardPath = "";// SD卡路径
    private static String InternalSDCardPath = "";// 主SD路径
    private static String ExternalSDCardPath = "";// 扩展SD路径
    private static final String[] checkPath= {"/mnt/sdcard1","/mnt/sdcard2","/mnt/sdcard-ext","/mnt/extSdCard"};
    private static ArrayList<String> ExternalSDCardPath_check=new ArrayList<String>();// 扩展SD路径(可能多个)
    private static SDcardUtil instance;

    private static Context context;// 用于空间不足提示，默认 null

    private SDcardUtil() {
        initSDcard();
    }

    /**
     * The first call keeps the application context and runs the full storage scan.
     */
    public static SDcardUtil getInstance(Context c) {
        if (instance == null) {
            // Keeping the application context instead of the caller's avoids holding an activity
            // for the process lifetime; a null context only disables the warning Toast.
            context = (c != null) ? c.getApplicationContext() : null;
            instance = new SDcardUtil();
        }
        return instance;
    }

    private static void initSDcard() {
        long start = System.currentTimeMillis();
        InternalSDCardPath = Environment.getExternalStorageDirectory().getPath();
        System.out.println("InternalSDCardPath="+InternalSDCardPath);
        StatFs statfs;
        for (String path:checkPath){
            try {
                statfs = getStatFs(path);
                if(statfs != null) {
                    // Only paths whose StatFs can be built are kept; getStatFs returns null for
                    // any path it cannot query.
                    ExternalSDCardPath_check.add(path);
                    System.out.println("ExternalSDCardPath="+path);
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        InternalSDCardSpace =  getInternalSDCardSpace(); //主sdcard 未用空间
        ExternalSDCardSpace =  getExternalSDCardSpace(); //扩展 sdcard 未用空间

        //计算数据路径(优先主SD卡，其次扩展SD卡)
        SDCardPath = (InternalSDCardSpace>0)?InternalSDCardPath:((ExternalSDCardSpace>0)?ExternalSDCardPath:null);
        //警告存用空间不足
        WarnningLimitSpace();

        System.out.println("InternalSDCardSpace:"+InternalSDCardPath+"("+InternalSDCardSpace+")"+"  ExternalSDCardSpace="+ExternalSDCardPath+"("+ExternalSDCardSpace+") ");
        long end = System.currentTimeMillis();
        System.out.println("用时："+(end-start)/1000+"秒"+"  SDCardPath="+SDCardPath);
    }

    //提醒存储空间不足
    private static void WarnningLimitSpace(){
        if (SDCardPath!=null) {
            if(context!=null){
                long residualSpace;
                if(SDCardPath.equals(InternalSDCardPath)){
                    residualSpace=InternalSDCardSpace;
                }else{
                    residualSpace=ExternalSDCardSpace;
                }
                // The limit is 1024*1024*100 = 104857600 bytes, small enough for int arithmetic.
                if(residualSpace<(1024*1024)*100){
                    Toast.makeText(context, SDCardPath+"存储空间不足，请及时清理！",  Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    public static String getMainSDCARD(Context c) {
        if (instance==null) {
            if(c==null)System.out.println("-------SDcardUtil未初始化-------");
            getInstance(c);
        }
        return SDCardPath;
    }

    public static File getTempPath(Context c) {
        File f = new File(getHomePath(c),"temp/");//临时文件夹
        if(!f.exists())
            f.mkdir();
        return f;
    }

    /**
     * 获取APP 缓存路径
     * @param c
     * @return
     */
    public static File getHomePath(Context c) {
            // When the root is null, File uses the child alone, giving the relative path dyttx.
            File f = new File(getMainSDCARD(c),"dyttx/");
            if(!f.exists())
                f.mkdirs();
            return f;
    }

    /**
     * 主sdcard 未用空间
     */
    private static long getInternalSDCardSpace() {
        StatFs statfs1= getStatFs(InternalSDCardPath);
        return getSDCardSpace(statfs1);
    }

    /**
     * 扩展 sdcard 未用空间
     */
    private static long getExternalSDCardSpace() {
        long rSpace=0,tempRSpace;
        StatFs statfs2;
        //找到剩余空间最大的sdcard
        for (String path : ExternalSDCardPath_check) {
            statfs2= getStatFs(path);
            tempRSpace=getSDCardSpace(statfs2);
            // The strict comparison keeps the first path on ties and never picks a path with 0
            // free bytes, leaving ExternalSDCardPath empty when none has space.
            if (tempRSpace>rSpace) {
                ExternalSDCardPath = path;
                rSpace=tempRSpace;
            }
        }
        return rSpace;
    }

    /**
     * statfs 方法
     */
    private static StatFs getStatFs(String path) {
        StatFs statfs = null;
        try {
            statfs = new StatFs(path);
        } catch (Exception e) {
        }
        return statfs;
    }

    /**
     * 存储 剩余空间计算
     */
    private static long getSDCardSpace(StatFs statfs) {
        long residualSpace = 0;// 剩余空间
        residualSpace = getResidualSpace(statfs);
        return residualSpace;
    }

    // 获取剩余的存储容量
    private static long getResidualSpace(StatFs statfs) {
        long residualSpace = 0;// 剩余空间
        try {
            long blockSize = statfs.getBlockSize();
            long availableBlocks = statfs.getAvailableBlocks();
            // Example: 4096-byte blocks times 250000 available blocks gives 1024000000 bytes; both
            // factors are long, so the product does not overflow int. A null statfs throws inside
            // the try and yields 0.
            residualSpace = blockSize * availableBlocks;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return residualSpace;
    }

}
