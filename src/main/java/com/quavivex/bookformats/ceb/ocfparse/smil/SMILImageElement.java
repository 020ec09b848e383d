/*
 * Image item of a seq: the source goes to SMILMediaElement, and the region id stays here.
 */
package com.quavivex.bookformats.ceb.ocfparse.smil;

/**
 * 图片类
 *
 */
public class SMILImageElement extends SMILMediaElement {

    public String regionId;
    
    public SMILImageElement(String src,String region) 
    {
        super(src);
        this.regionId = region;

    }
    
}
