/*
 * Holds the root layout and the regions keyed by id, which Smil.getRegion looks up.
 */
package com.quavivex.bookformats.ceb.ocfparse.smil;

import java.util.Hashtable;

/**
 * SMIL 布局元素类<br>
 * 只会有2个子节点元素 root-layout region<br>
 * 只有一个root-layout ,region可以有多个
 *
 */
public class SMILLayout {
	/** 布局节点 */
	public SMILRootLayoutElement rootLayoutElement;
	/** 区域 */
	public Hashtable<String, SMILRegionElement> regionMap;
	/**新增区域*/
	public void addRegionElement(SMILRegionElement region)
	{
		if (region == null) 
        {
            return;
        }
        if (regionMap == null) 
        {
			regionMap = new Hashtable<String, SMILRegionElement>();
        }
		// A later region with the same id replaces the earlier one; Hashtable rejects null keys,
		// so a null id throws NullPointerException.
		regionMap.put(region.id, region);
		

	}
}
