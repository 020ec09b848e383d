/*
 * One seq of a SMIL body: the transition type, subtype and region come from its attributes, plus
 * the images, audio and hot areas that SMILlParser attaches while this is the latest seq opened.
 */
package com.quavivex.bookformats.ceb.ocfparse.smil;

import java.util.ArrayList;

/**
 * 时间元素类<br>
 * 图片列表，音频列表，热区域列表
 *
 */
public class SMILSeqElement {

    /**
     * Each list stays null until its first non-null element is added, so readers must check for
     * null.
     */
    public ArrayList<SMILImageElement> imgList;
    public ArrayList<SMILAudioElement> audioList;
	public ArrayList<SMILAreaElement> areaList;

    /**
     * Region id from the seq's region attribute; images and audio carry their own.
     */
    public String regionId;
    /** transType 过度类型 */
    public String transType;
    /** transSubType 过度子类型 */
    public String transSubType;
    /**
     * 创建一个时间节点，通过这个节点的属性决定图片的出现形态
     * @param transType
     * @param transSubType
     * @param region
     */
    public SMILSeqElement(String transType,String transSubType,String region) 
    {
    	
        this.transType = transType;
        this.transSubType = transSubType;
        
        this.regionId = region;
        
    }
    
    /**
     * 新增图片元素
     * 
     * @param imageElement
     */
    public void addImageElement(SMILImageElement imageElement) 
    {
        // Null elements are ignored in all three add methods, and each list is created on first
        // use.
        if (imageElement == null) 
        {
            return;
        }
        if (imgList == null) 
        {
            imgList = new ArrayList<SMILImageElement>();
        }
        imgList.add(imageElement);

    }

    /**
     * 新增声音元素
     * 
     * @param audioElement
     */
    public void addAudioElement(SMILAudioElement audioElement) 
    {
        if (audioElement == null) 
        {
            return;
        }
        if (audioList == null) 
        {
            audioList = new ArrayList<SMILAudioElement>();
        }
        audioList.add(audioElement);
    }
    
    /**
     * 新增热区域元素
     * 
     * @param areaElement
     */
    public void addAreaElement(SMILAreaElement areaElement){
    	if(areaElement == null)
    		return;
    	if(areaList == null)
    		areaList = new ArrayList<SMILAreaElement>();
    	areaList.add(areaElement);
    }
}
