/*
 * Base for resources listed in a block's mapping table. Each resource registers with its block by
 * id on construction. Subclasses fill the name, offset and length from the table, and
 * readBodyContent later loads contentLength bytes into an in-memory stream that getContent
 * returns.
 */
package com.quavivex.bookformats.ceb.resources;

import com.quavivex.bookformats.ceb.blocks.Block;

import java.io.ByteArrayInputStream;
import java.io.DataInput;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

/**
 * <p>
 * Title: Resource
 * </p>
 * <p>
 * Description: 映射表中所映射的具体资源的表示
 * </p>
 */
public abstract class Resource {
	/**
	 * Set by a subclass's readMappingTable; while it is null, isSmilOrHtml returns false.
	 */
	protected String name;
	/** 该资源名称的长度 长度单位：byte */
	protected short nameLength;

	/** 原始字节流 */
	protected InputStream content;
	/** 该资源在映射表中关于其偏移量的字段 */
	protected int offset;
	/** 该资源在映射表中关于其长度的字段 长度单位：byte */
	protected int contentLength;
	/** 是否被压缩 */
	protected boolean isCompressed = false;
	/** 是否被加密 */
	protected boolean isEncryptioned = false;
	/** 该资源的ID */
	protected short id;
	/** 该资源所属于的资源块 */
	protected Block block;
	/** DRM解密接口 */
	protected DRMDecryInterface decryInterface;

	/**
	 * init
	 * 
	 * @param block
	 *            所属块
	 * @param id
	 *            当前id
	 */
	public Resource(Block block, short id) {
		this.block = block;
		this.id = id;
		// Registration uses the id given here; a later setId or readMappingTable that changes id
		// does not register again.
		this.block.addResource(id, this);
	}

	/**
	 * 读取资源内容 读取一段 跳转一段 如果各个资源映射表相连则无需跳转
	 * 
	 * @param bodyContentStream
	 * @throws Exception
	 */
	public void readBodyContent(DataInput bodyContentStream) throws Exception {
		// Reads from the stream's current position, so the stream must already be placed at this
		// resource's data.
		checkLength(bodyContentStream, this.contentLength);
		byte[] multimedia = new byte[this.contentLength];
		bodyContentStream.readFully(multimedia);
		content = new ByteArrayInputStream(multimedia);
	}

	/**
	 * Throws IOException for a negative length, one over Integer.MAX_VALUE, or one running past
	 * the end of a RandomAccessFile.
	 */
	private static void checkLength(DataInput in, long length) throws IOException {
		if (length < 0 || length > Integer.MAX_VALUE) {
			throw new IOException("Invalid length: " + length);
		}
		if (in instanceof RandomAccessFile) {
			RandomAccessFile raf = (RandomAccessFile) in;
			if (length > raf.length() - raf.getFilePointer()) {
				throw new IOException("Invalid length: " + length);
			}
		}
	}

	/**
	 * 获取资源的id
	 */
	public short getId() {
		return id;
	}

	public void setId(short id) {
		this.id = id;
	}
	
	/**
	 * 判断是否文本类型
	 * <p>@return
	 */
	public boolean isSmilOrHtml(){
		if(name != null && !name.equals("")){
			// The suffix match is case-sensitive, so "PAGE.HTML" is not treated as text.
			return this.name.endsWith(".html") || this.name.endsWith(".xhtml") || this.name.endsWith(".smil");
		}
		return false;
	}

	public int getOffset() {
		return offset;
	}

	/**
	 * 获取资源内容 内部使用，调用此方法 前需要调用readBodyContent优先读取Resource Content
	 * 
	 * @return InputStream 字节流
	 */
	public InputStream getContent() {
		// null until readBodyContent or a subclass sets content.
		return content;
	}

	public void setCompressed(boolean isCompressed) {
		this.isCompressed = isCompressed;
	}

	/** DRM解密 */
	public void setDRMDecryInterface(DRMDecryInterface decryInterface) {
		this.decryInterface = decryInterface;
	}

}
