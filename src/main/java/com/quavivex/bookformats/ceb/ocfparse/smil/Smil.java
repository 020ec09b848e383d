package com.quavivex.bookformats.ceb.ocfparse.smil;

/**
 * SMIL 类
 *
 */
public final class Smil {
	/** 布局容器 */
	public  SMILLayout layout;
	/** 内容 */
	public  SMILBody body;
	
	/**
	 * 通过region 的id获取对应的属性set
	 * 
	 * @param regionId
	 */
	public SMILRegionElement getRegion(String regionId) 
	{
		// The null checks are needed: the layout or its regions may never have been parsed, and
		// Hashtable.get throws on a null key.
		if (regionId == null || layout == null || layout.regionMap == null) 
		{
			return null;
		}
		return layout.regionMap.get(regionId);
	}

}
