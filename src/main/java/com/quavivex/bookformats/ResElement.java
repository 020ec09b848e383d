/*
 * Base for paragraph nodes. Each node has a tag and a span from startIndex to endIndex, end
 * excluded, in a paragraph StringBuilder it shares with other nodes. Subclasses free their own
 * resources in releaseRes.
 */
package com.quavivex.bookformats;

/**
 * 资源类节点对象，用于存储图片、音频、视频的资源信息
 *
 */
public abstract class ResElement {
	//资源在段落数据中的起始位置
	private int startIndex;
	
	//资源在段落数据中的结束位置，startIndex与endIndex可标识该资源所在的段落文本
	private int endIndex;
	
	//tag值
	protected String tag;
	
	//段落文本数据StringBuilder,startIndex与endIndex可标识该资源所在的段落文本，用于获取段落文本
	protected StringBuilder contentSb;
	
	
	public ResElement(String tag){
		this.tag = tag;
	}
	
	public String getTag(){
		return this.tag;
	}
	
	public int getStartIndex(){
		return this.startIndex;
	}
	
	public void setStartIndex(int startIndex){
		this.startIndex = startIndex;
	}
	
	public int getEndIndex(){
		return this.endIndex;
	}
	
	public void setEndIndex(int endIndex){
		this.endIndex = endIndex;
	}
	
	public void setContentSb(StringBuilder contentSb){
		this.contentSb = contentSb;
	}
	
	/**
	 * 获取段落文本中真正的内容
	 * @param startIndex 段落文本的起始位置
	 * @return
	 */
	public String getContent(int startIndex){
		// contentSb must be set first. The result is null if the stored span does not fit the
		// buffer, or if the argument lies outside [startIndex, endIndex). With a span of 5 to 12,
		// getContent(7) returns characters 7 to 11, and getContent(12) returns null.
		int max_length = this.contentSb.length();
		if(this.startIndex<0 || this.startIndex>=max_length || this.startIndex>endIndex || endIndex>max_length){
			return null;
		}
		if(startIndex<0 || startIndex<this.startIndex || startIndex>=endIndex){
			return null;
		}
		return this.contentSb.substring((int)startIndex, endIndex);
	}
	
	/**
	 * 当段落数据中的多个资源节点不再使用时，调用此方法释放图片资源
	 */
	public abstract void releaseRes();
	
}
