/*
 * Text region of a magazine page. The region's geometry comes from SmilElement, and its text is
 * read once at construction. A ".online" href is opened directly as a local file path, while a
 * ".txt" href is read through the format plugin's chapter resources. The whole stream is decoded
 * as UTF-8, with carriage returns removed. If the href is empty, is a ".smil" href, has any other
 * extension, or the read fails, text stays null.
 */
package com.quavivex.android.sfreader.magazine2;

import android.text.TextUtils;

import com.quavivex.bookformats.FormatPlugin;
import com.quavivex.bookformats.ceb.ocfparse.smil.SMILAreaElement;
import com.quavivex.bookformats.ceb.ocfparse.smil.SMILRegionElement;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.util.ByteArrayBuffer;

/**
 * 解析文本内容
 *
 */
public class SmilAreaElement extends SmilElement{

	public String text;
	
	public SmilAreaElement(SMILAreaElement element, SMILRegionElement regionElement,
			FormatPlugin mFormatPlugin) {
		super(regionElement);
		// An empty or null href skips all reading, so text remains null.
		if(!TextUtils.isEmpty(element.href)){
            if(element.href.endsWith(".txt") || element.href.endsWith(".online")){//文本
            	InputStream is = null;
            	try {
            		if(element.href.endsWith(".online")){
            			is = new FileInputStream(element.href);
            		}else{
            			is = mFormatPlugin.getChapterResourceFile(element.href);
            		}
                    // The stream is read in 10240-byte chunks appended to a growing buffer, so
                    // text of any length is decoded in one piece.
                    byte[] buffer = new byte[10240];
                    ByteArrayBuffer baf = new ByteArrayBuffer(10240);
                    int len = 0;
                    while((len = is.read(buffer))!=-1){
                        baf.append(buffer, 0, len);
                        buffer = new byte[10240];
                    }
                    // UTF-8 is assumed for every text resource. Removing "\r" turns "a\r\nb" into
                    // "a\nb".
                    text = new String(baf.toByteArray(),"UTF-8");
                    if(!TextUtils.isEmpty(text)){
                    	text = text.replace("\r", "");
                    }
            	}catch (Exception e) {
            	}finally {
                    // The stream is closed in the finally block whether or not reading failed;
                    // errors while closing are ignored.
                    if(is!=null){
                        try {
                            is.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }else if(element.href.endsWith(".smil")){

            }
        }
	}

}
