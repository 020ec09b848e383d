/*
 * Parses a data resource's mapping-table entry and then its body. The body is read as raw bytes,
 * or, for charged html, xhtml or smil resources in an encrypted file, unpacked and decrypted
 * through the DRM interface. readMappingTable must run first, since it sets the name, length and
 * charge flag that readBodyContent relies on.
 */
package com.quavivex.bookformats.ceb.resources;

import com.quavivex.bookformats.ceb.blocks.DataBlock;
import com.quavivex.bookformats.ceb.blocks.FileFormatDescBlock;
import com.quavivex.bookformats.ceb.util.FormatTransfer;

import java.io.DataInput;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * <p>Title: DataResource</p>
 * <p>Description: 文件数据资源</p>
 *
 */
public class DataResource extends Resource {
	
	/**是否购买收费*/
	private boolean isCharged = false;
	/**购买信息*/
	private String chargeId;
	
	private DataBlock mDataBlock;
	
	/**
	 * init
	 * <p>@param block
	 * <p>@param id
	 */
	public DataResource(DataBlock block, short id) {
		super(block, id);
		this.mDataBlock = block;
	}

	/**
	 * Entry layout: id, compress flag, reserved byte, encrypt flag, 24-byte charge info, offset,
	 * length, name length, name; the offset always gets the encrypted-minus-plain mapping-table
	 * length difference added.
	 */
	public void readMappingTable(DataInput mapTableStream) throws IOException{
		byte compressType;
		byte reserve;
		byte encryptType;
		
		this.id = FormatTransfer.reverseShort(mapTableStream.readShort());
		compressType = mapTableStream.readByte();
		if(compressType==1){
			this.setCompressed(true);
		}else{
			this.setCompressed(false);
		}
		reserve = mapTableStream.readByte();	//预留字段，暂时不处理
		encryptType = mapTableStream.readByte();
		
		// Encrypt values other than 0 or 1 leave isCharged at its previous value.
		if(encryptType == 1){
			isCharged = true;
		}else if(encryptType == 0){
			isCharged = false;
		}
		
		byte[] chargeInfoBuff = new byte[24];
		mapTableStream.readFully(chargeInfoBuff);
		chargeId = new String(chargeInfoBuff);

		int tempLen = mDataBlock.encryptTextmappingTableLength - mDataBlock.plainTextmappingTableLength + (FormatTransfer.reverseInt(mapTableStream.readInt()));
		this.offset = tempLen;
		this.contentLength = FormatTransfer.reverseInt(mapTableStream.readInt());
		this.nameLength = FormatTransfer.reverseShort(mapTableStream.readShort());
		
		checkLength(mapTableStream, nameLength);
		byte[] nameBuff = new byte[nameLength];
		mapTableStream.readFully(nameBuff);
		this.name = new String(nameBuff);
		
		block.addResource(name, this);
	}

	/**
	 * Encrypted body layout: charset byte, user id and password lengths and bytes, two uintvar
	 * lengths (file name, then key plus data), the file name, a 16-byte key, then the encrypted
	 * data.
	 */
	@Override
	public void readBodyContent(DataInput bodyContentStream) throws Exception
	{
		//解密smil或html文件信息
		if(FileFormatDescBlock.isEncrypt() && isCharged && isSmilOrHtml()){
			//字符集
			byte charset = bodyContentStream.readByte();
			
			//认证信息
			int userIdLen = bodyContentStream.readByte();
			// Both lengths come from the signed readByte, so values above 127 turn negative and
			// checkLength rejects them.
			int pswdLen = bodyContentStream.readByte();
			
			checkLength(bodyContentStream, userIdLen);
			byte[] old_id_byte = new byte[userIdLen];
			bodyContentStream.readFully(old_id_byte);
			String oldUserID = new String(old_id_byte, "UTF-8");
			
			checkLength(bodyContentStream, pswdLen);
			byte[] oldPswdBuff = new byte[pswdLen];
			bodyContentStream.readFully(oldPswdBuff);
			String oldPswd = new String(oldPswdBuff, "UTF-8");
			
			// The stream must be a RandomAccessFile here, because the uintvar fields are read by
			// peeking ahead and seeking back.
			RandomAccessFile rafin = (RandomAccessFile)bodyContentStream;
			
			//加密文件名长度
			long curPos = rafin.getFilePointer();
			byte[] tempBuff =new byte[32];
			rafin.readFully(tempBuff);
			// Slot 0 holds the decoded value and slot 1 the bytes it used; seeking to curPos plus
			// that count skips just the field after the 32-byte look-ahead.
			long tempLen[] = FormatTransfer.uintvarCount(tempBuff);
			long encryFileLen = tempLen[0];
			curPos += (int)tempLen[1];
			
			//加密后的文件长度
			rafin.seek(curPos);
			tempBuff =new byte[32];
			rafin.readFully(tempBuff);
			tempLen = FormatTransfer.uintvarCount(tempBuff);
			long curFileLen = tempLen[0];
			curPos += (int)tempLen[1];
			rafin.seek(curPos);
			
			//data
			checkLength(bodyContentStream, encryFileLen);
			byte[] encFileName_byte = new byte[(int) encryFileLen];
			bodyContentStream.readFully(encFileName_byte);
			@SuppressWarnings("unused")
			String encFileName = new String(encFileName_byte, "UTF-8");
			
			//解密参数Key
			byte keyBuff_Temp[] = new byte[16];
			bodyContentStream.readFully(keyBuff_Temp);
			
			//加密数据
			checkLength(bodyContentStream, curFileLen - 16);
			// The second length includes the 16-byte key, so a length of 1040 leaves 1024 bytes of
			// encrypted data.
			int encryDataBuffSize = (int) curFileLen - 16;
			byte[] encryData = new byte[encryDataBuffSize];
			bodyContentStream.readFully(encryData);
			
			
			//解密
			if(decryInterface != null){
				// content becomes the stream the decryption interface returns; if no interface is
				// set, the read throws.
				this.content = decryInterface.decryption(keyBuff_Temp, encryData);
			}else {
				throw new Exception("请设置DRM解密接口 DRMDecryInterface");
			}
		}else {
			super.readBodyContent(bodyContentStream);
		}
		
	}

	/**
	 * Rejects negative lengths, lengths above Integer.MAX_VALUE and, on a RandomAccessFile,
	 * lengths beyond the remaining bytes: at pointer 90 of a 100-byte file, a length of 20 fails.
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
	 * content is null afterwards even if closing failed, and close errors are ignored.
	 */
	public void recycle() {
		if(content!=null){
			try {
				content.close();
			} catch (IOException e) {
			}finally{
				content = null;
			}
		}
	}
}
