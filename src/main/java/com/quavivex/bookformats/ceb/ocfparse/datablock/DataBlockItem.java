package com.quavivex.bookformats.ceb.ocfparse.datablock;

/**
 * <h1>xml item</h1>
 * 
 * <p><em>DataBlockItem</em> is an item of xml which store id, href, mediaType, blockId and mcpcontentid.
 *  It is just a struct.</p>
 * 
 */
public class DataBlockItem {
	
	String id;
	String href;
	String mimeType;
	String blockId;
	String mcpcontentid;
	
	/**
	 * Package-private, so items are created only in this package, as DataBlockHandler does.
	 */
	DataBlockItem(String id, String href, String mimeType, String blockId , String mcpcontentid){
		this.id = id;
		this.mimeType = mimeType;
		this.href = href;
		this.blockId = blockId;
		this.mcpcontentid = mcpcontentid;
	}
	
	/**
	 * <p>Get blockId of this item.</p>
	 * 
	 * @return
	 */
	public String getBlockId(){
		return blockId;
	}
}
