/*
 * Reads a metadata entry from the mapping table: id, compress flag, a skipped reserved byte,
 * offset, content length, name length and name. It then registers the resource under its name with
 * its block. Unlike data entries, the offset is kept as stored, with no mapping-table length
 * adjustment.
 */
package com.quavivex.bookformats.ceb.resources;

import com.quavivex.bookformats.ceb.blocks.MetaInfoBlock;
import com.quavivex.bookformats.ceb.util.FormatTransfer;

import java.io.DataInput;
import java.io.IOException;

public class MetaInfoResource extends Resource {

	public MetaInfoResource(MetaInfoBlock block, short id) {
		super(block, id);
	}

	public void readMappingTable(DataInput mapTableStream) throws IOException {

		this.id = FormatTransfer.reverseShort(mapTableStream.readShort());
		byte compressType = mapTableStream.readByte();
		if (compressType == 1) {
			this.setCompressed(true);
		} else {
			this.setCompressed(false);
		}
		mapTableStream.readByte(); // 预留字段，暂时不处理
		this.offset = FormatTransfer.reverseInt(mapTableStream.readInt());
		this.contentLength = FormatTransfer.reverseInt(mapTableStream.readInt());
		this.nameLength = FormatTransfer.reverseShort(mapTableStream.readShort());

		// reverseShort can yield a negative value, which would otherwise fail when the array is
		// created.
		if (nameLength < 0) {
			throw new IOException("Invalid name length: " + nameLength);
		}
		byte[] nameBuff = new byte[nameLength];
		mapTableStream.readFully(nameBuff);

		this.name = new String(nameBuff);
		this.block.addResource(name, this);

	}

}
