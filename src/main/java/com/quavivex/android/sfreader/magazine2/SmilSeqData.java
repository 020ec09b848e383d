/*
 * Builds the display model for one SMIL seq node. The seq's own region is resolved through the
 * Smil tree and passed to the SmilElement base, and the transition type and subtype are copied.
 * Each image and area child is wrapped together with the region its own regionId resolves to,
 * using the shared FormatPlugin.
 */
package com.quavivex.android.sfreader.magazine2;

import com.quavivex.bookformats.FormatPlugin;
import com.quavivex.bookformats.ceb.ocfparse.smil.SMILAreaElement;
import com.quavivex.bookformats.ceb.ocfparse.smil.SMILImageElement;
import com.quavivex.bookformats.ceb.ocfparse.smil.SMILSeqElement;
import com.quavivex.bookformats.ceb.ocfparse.smil.Smil;

import java.util.ArrayList;

/**
 * 对应于smil解析树的seq节点
 *
 */
public class SmilSeqData extends SmilElement{

	/*
	 * 表示动画类型
	 */
	public String transType;
	/*
	 * 表示动画的变形类型
	 */
	public String transSubType;
	
	/*
	 * 图片列表
	 */
	public ArrayList<SmilImgElement> imgList;

	/*
	 * 区域列表
	 */
	public ArrayList<SmilAreaElement> areaList;

	public SmilSeqData(Smil smil,SMILSeqElement smilSeqElement,FormatPlugin formatPlugin) {
		super(smil.getRegion(smilSeqElement.regionId));
		transType = smilSeqElement.transType;
		transSubType = smilSeqElement.transSubType;
		// Missing transition values become empty strings, so callers can compare them without a
		// null check.
		if(transType == null){
			transType = "";
		}
		if(transSubType == null){
			transSubType = "";
		}
		// The image and area lists stay null when the source seq has none, which getArea and
		// releaseRes test for.
		if (smilSeqElement.imgList != null) {
			imgList = new ArrayList<SmilImgElement>();
			for(SMILImageElement e : smilSeqElement.imgList){
				imgList.add(new SmilImgElement(e, smil.getRegion(e.regionId),formatPlugin));
			}
		}
		if (smilSeqElement.areaList != null) {
			areaList = new ArrayList<SmilAreaElement>();
			for (SMILAreaElement e : smilSeqElement.areaList) {
				areaList.add(new SmilAreaElement(e, smil.getRegion(e.regionId),formatPlugin));
			}
		}
	}
	/**
	 * 获得热点区域
	 */
	public SmilAreaElement getArea(int index) {
		if (areaList == null || areaList.size() == 0 || index < 0
				|| index >= areaList.size()) {
			return null;
		}
		return areaList.get(index);
	}
	
	/**
	 * Releases each image wrapper's resources; the area list is not touched.
	 */
	public void releaseRes(){
		if(imgList != null){
			for(SmilImgElement e : imgList){
				e.releaseRes();
			}
		}
	}
}
