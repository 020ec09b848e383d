package com.quavivex.bookformats.ceb.blocks;

import com.quavivex.bookformats.ceb.resources.FileFormatDescResource;
import com.quavivex.bookformats.ceb.util.FormatTransfer;

import java.io.DataInput;
import java.io.IOException;

/**
 * <P>A FileFormatDescBlock is a {@link Block} which is stored at the beginning part of the CEB file.  
 * It is a Logical Entity used to group FileFormatDescResources. Thus, FileFormatDescBlock contains some
 * sub FileFormatDescResources.</p>
 * 
 */
public class FileFormatDescBlock extends Block<FileFormatDescResource>{
	/*
	 * the position of metaInfoBlock in ceb file
	 */
	public static int metaInfoPos = 28 + 4 + 100;
	/*
	 * the physical index of DataIndexBlock
	 */
	private int dataIndexBlockPos;
	
	/* aes_128 raw encryption key */
	public static byte[] aesRawKey = new byte[32]; 
	
	private FileFormatDescResource res = new FileFormatDescResource(this);
	
	/**
	 * <p> Constructor for FileFormatDescBlock.</p>
	 * @throws IOException
	 */
	public FileFormatDescBlock() throws IOException {
		super();
	}

	public void addResource(Short resId, FileFormatDescResource res) {
		this.res = res;
	}
	
	/**
	 * Builds a 16-byte AES-128 key from the first 8 bytes, pairing each byte with its mirror:
	 * b0,b7,b1,b6,b2,b5,...,b7,b0. Input shorter than 8 bytes throws.
	 */
	public static byte[] changeBytes(byte[] orignBts){
		byte newByte[] = new byte[16];
		for(int i=0; i<8; i++){
			newByte[2*i] = orignBts[i];
			newByte[2*i + 1] = orignBts[7-i];
		}
		return newByte;
	}
	
	public static byte[] getAesRawKey(){
		return changeBytes(aesRawKey);
	}
	
	/**
	 * Any non-zero key byte marks the file as encrypted.
	 */
	public static boolean isEncrypt(){
		for (int i = 0; i < FileFormatDescBlock.aesRawKey.length; i++) {
			if (FileFormatDescBlock.aesRawKey[i] != 0) {
				return true;
			}
		}
		return false;
	}

	public void read(DataInput input) throws IOException {
		// Offsets from the block start: the position int at 40 and the key at 100. 40+4+56+32 =
		// 132, which matches metaInfoPos.
		input.skipBytes(40);
		
		dataIndexBlockPos = input.readInt();
		dataIndexBlockPos = FormatTransfer.reverseInt(dataIndexBlockPos);
		
		input.skipBytes(56);
		
		// Fills the static key shared by every instance, so reading another file replaces it for
		// all blocks.
		input.readFully(FileFormatDescBlock.aesRawKey);
	}
	
	/**
	 * <p>Get the physical index of DataIndexBlock.</p>
	 * 
	 * @return
	 */
	public int getDataIndexBlockPos() {
		return dataIndexBlockPos;
	}

	public void addResource(String hRef, FileFormatDescResource res) {
		
	}

	public void recycle() {
		
	}

}
