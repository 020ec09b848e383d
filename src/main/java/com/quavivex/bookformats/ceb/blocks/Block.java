package com.quavivex.bookformats.ceb.blocks;

import com.quavivex.bookformats.ceb.resources.Resource;
import com.quavivex.bookformats.ceb.util.SimpleCrypto;

import java.io.DataInput;

/**
 * Represent a logic grouping of related resources, grouped by id and by href name.
 */
public abstract class Block<T extends Resource> {
	
	/**
	 * Package-private, so only classes in this package can extend Block.
	 */
	Block(){
		
	}
	
	public abstract void addResource(Short resId, T resource);
	
	public abstract void addResource(String hrefName, T resource);
	
	/**
	 * <p>Read an encrypted data block located at input and decrypt it, it can only deal with aes algorithm.</p>
	 * 
	 * @param input
	 * @param blockSize encryptioned data blocks' total bytes
	 * @return decrypted bytes
	 * @throws Exception 
	 * @see com.quavivex.bookformats.ceb.resources.DRMDecryInterface
	 */
	public static byte[] getEncryptionedDataInput(DataInput input, short blockSize) throws Exception {
		// Decrypts with the key held statically by FileFormatDescBlock, so that header must be
		// read first. A short input throws EOFException, and a negative blockSize fails when the
		// array is allocated.
		byte[] encryption;
		byte[] decryption;
		
		encryption = new byte[blockSize];
		input.readFully(encryption);
		
		decryption = SimpleCrypto.decryptAES128(FileFormatDescBlock.getAesRawKey(), encryption);
		
		return decryption;
	}
}
