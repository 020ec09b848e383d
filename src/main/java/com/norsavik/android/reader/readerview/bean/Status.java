/*
 * Holds download progress as a downloaded size, a total size and a chunked flag; only the
 * downloaded size can change after construction.
 */
package com.norsavik.android.reader.readerview.bean;

public class Status {  
      
    private long totalSize;  
    private long downloadSize;  
    public boolean isChunked = false;  
  
    /**
     * The downloaded size comes first, then the total.
     */
    public Status(long d, long t, boolean chunked) {  
        isChunked = chunked;  
        totalSize = t;  
        downloadSize = d;  
    }  
  
    public long getTotalSize() {  
        return totalSize;  
    }  
  
    public long getDownloadSize() {  
        return downloadSize;  
    }  
  
    public void setDownloadSize(long size) {  
        downloadSize = size;  
    }    
}
