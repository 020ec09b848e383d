/*
 * Audio item of a seq: the source goes to SMILMediaElement, and the region id stays here.
 */
package com.quavivex.bookformats.ceb.ocfparse.smil;

/**
 * 音频类
 *
 */
public class SMILAudioElement extends SMILMediaElement {

    public String regionId;
    
    public SMILAudioElement(String src,String region) 
    {
    	super(src);
        this.regionId = region;

    }

}
