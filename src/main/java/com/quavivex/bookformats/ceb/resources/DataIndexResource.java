/*
 * Reads one data-index entry from the mapping table: a short id, an int offset and an int block
 * length, each passed through FormatTransfer's reverse methods.
 */
package com.quavivex.bookformats.ceb.resources;

import com.quavivex.bookformats.ceb.blocks.DataIndexBlock;
import com.quavivex.bookformats.ceb.blocks.FileFormatDescBlock;
import com.quavivex.bookformats.ceb.util.FormatTransfer;

import java.io.DataInput;

/**
 * 文件数据索引资源
 *
 * <p>Title: DataIndexResource</p>
 * <p>Description: </p>
 */
public class DataIndexResource extends Resource {
	
	/**
	 * 被映射资源块的长度
	 */
	private int blockLength;

	DataIndexBlock mDataIndexBlock;
	public DataIndexResource(DataIndexBlock block, short id) {
		super(block, id);
		mDataIndexBlock = block;
	}

	/**
	 * When the file is encrypted, the stored offset is shifted by the encrypted minus plain
	 * mapping-table length, so lengths 120 and 100 turn a stored 500 into 520.
	 */
	public void readMappingTable(DataInput mapTableStream) throws Exception {
		this.id = FormatTransfer.reverseShort(mapTableStream.readShort());

		// 查看当前资源是否加密
		if (FileFormatDescBlock.isEncrypt()) {
			// 如果加密 偏移量需加上明文与密文映射表长度之差
			offset = mDataIndexBlock.encryptTextmappingTableLength - mDataIndexBlock.plainTextmappingTableLength + FormatTransfer.reverseInt(mapTableStream.readInt());
		}else {
			offset = FormatTransfer.reverseInt(mapTableStream.readInt());
		}

		blockLength = FormatTransfer.reverseInt(mapTableStream.readInt());
	}
}
