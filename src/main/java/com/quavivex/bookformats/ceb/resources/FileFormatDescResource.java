/*
 * Builds the file-format description resource with id 0, fixed owner-name and flag strings, and
 * creation and modification dates both set to the current day as an eight-digit yyyyMMdd integer.
 */
package com.quavivex.bookformats.ceb.resources;

import com.quavivex.bookformats.ceb.blocks.FileFormatDescBlock;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Title: FileFormatDescResource Description: 文件属性描述资源块
 */
public class FileFormatDescResource extends Resource {
	private String ownerName;
	private String CEBFlag;
	@SuppressWarnings("unused")
	private int createdDate;
	@SuppressWarnings("unused")
	private int modifiedDate;

	public FileFormatDescResource(FileFormatDescBlock block) throws IOException {
		super(block, (short) 0);
		ownerName = "ChinaTelecom";
		CEBFlag = "XCEB";
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		createdDate = Integer.valueOf(sdf.format(new Date()));
		modifiedDate = createdDate;
	}
}
