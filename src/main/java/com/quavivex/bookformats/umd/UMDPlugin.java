/*
 * Reads UMD book files. init opens the file and read walks its '#' (0x23) section headers, each
 * followed by '$' (0x24) data records, collecting title, author, chapter titles as TOC items,
 * chapter offsets, the total content length and the file positions of compressed blocks.
 * currentPoint counts bytes consumed during that walk, so block positions match real file offsets.
 * getContentText later reopens the file, inflates blocks in order until the requested chapter's
 * byte range is covered, and decodes it. getChapterContent then splits the text into one
 * TextElement per line.
 */
package com.quavivex.bookformats.umd;

import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavivex.bookformats.BookMetaInfo;
import com.quavivex.bookformats.FormatPlugin;
import com.quavivex.bookformats.TOCItem;
import com.quavivex.bookformats.TextElement;
import com.quavivex.bookformats.ceb.streammagazine.PageData;
import com.quavivex.bookformats.exception.ChapterContentLargestException;
import com.quavivex.bookformats.exception.TocItemNotFoundException;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.zip.Inflater;

public class UMDPlugin extends FormatPlugin {

	private BookMetaInfo bookMetaInfo;
	private ArrayList<TOCItem> tocItems = new ArrayList<TOCItem>();
	private ArrayList<String> chapters;
	private ArrayList<Content> contentArr;
	/**
	 * Set from section 0x01; init rejects type 0x02, and only that type records 0x0E blocks as
	 * content.
	 */
	private byte bookType;
	/**
	 * Holds the value read from the header of the latest 0x81 to 0x84 section; case 0x84 in
	 * readAdditional compares it with each record's id.
	 */
	private long additionalCheck;
	/**
	 * Total uncompressed content length from section 0x0B, used as the end of the last chapter.
	 */
	public int contentLength;
	/**
	 * Start offsets of each chapter within the uncompressed content, from record 0x83.
	 */
	public int[] chapOff;
	private InputStream coverImage;
	/**
	 * Absolute position in the file during parsing, advanced by every read helper.
	 */
	private long currentPoint;

	@Override
	public BookMetaInfo getBookMetaInfo() {
		return bookMetaInfo;
	}

	@Override
	public ArrayList<TOCItem> getTocItems() throws TocItemNotFoundException {
		return tocItems;
	}

	@Override
	public void init() throws NullPointerException {
		isSystemFormat = false;
		chapters = new ArrayList<String>();
		contentArr = new ArrayList<UMDPlugin.Content>();
		currentPoint = 0;
		contentLength = 0;
		additionalCheck = 0;
		bookMetaInfo = new BookMetaInfo();
		DataInputStream in = null;
		Exception exception = null;
		try {
			in = new DataInputStream(new FileInputStream(fileName));
			read(in);
			// The whole file is parsed before the type check, so a rejected type still leaves
			// fields filled.
			if (bookType == 0x02) {
				throw new NullPointerException("抱歉，不支持漫画格式的UMD书籍！");
			}
		} catch (Exception e) {
			exception = e;
		}finally{
			if(in != null){
				try {
					in.close();
				} catch (IOException e) {
				}
			}
			// Any parse failure, including the type rejection, is rethrown as NullPointerException
			// with the original message, after the stream has been closed.
			if(exception != null){
				throw new NullPointerException(exception!=null?exception.getMessage():"");
			}
		}
	}

	private static final String TAG = "UMDPlugin";
	@Override
	public PageData getChapterContent(int chapIndex) throws Exception {
		String chapterText = getChapterHtmlText(chapIndex);
		if (!TextUtils.isEmpty(chapterText)) {
			// Each line becomes a TextElement over one shared StringBuilder, and newlines are
			// dropped. For "ab\ncd" the builder holds "abcd", with elements covering 0 to 2 and 2
			// to 4.
			String[] texts = chapterText.split("\n");
			if (texts != null) {
				PageData mPageData = new PageData();
				StringBuilder sb = new StringBuilder();
				mPageData.content = sb;
				for (String text : texts) {
					TextElement element = new TextElement();
					element.setContentSb(sb);
					element.setStartIndex(sb.length());
					sb.append(text);
					element.setEndIndex(sb.length());
					mPageData.addResElement(element);
				}
				return mPageData;
			}
		}
		// Reached when the chapter text is null or empty.
		return super.getChapterContent(chapIndex);
	}
	
	@Override
	public String getChapterHtmlText(long chapIndex) throws ChapterContentLargestException {
		String chapterText = null;
		// An out-of-range index returns null without touching the file.
		if (chapIndex >= 0 && chapIndex <= chapters.size() - 1) {
			chapterText = getContentText(chapIndex);
		}
		return chapterText;
	}

	@Override
	public void recyle() {
		if(chapters != null){
			chapters.clear();
		}
		chapters = null;
		if(contentArr != null){
			contentArr.clear();
		}
		contentArr = null;
		chapOff = null;
	}

	/**
	 * A compressed block's file offset (currentPoint when its data began) and its byte length.
	 */
	private class Content {
		public long index;
		public long length;

		public Content(long pIndex, long length) {
			this.index = pIndex;
			this.length = length;
		}
	}
	
	// 获取当前章节内容
	public String getContentText(long j) throws ChapterContentLargestException {
		String ss = null;
		InputStream in = null;
		try {
			in = new DataInputStream(new FileInputStream(fileName));
			int len = 0, chapLen = 0, chapCount = 0, start = 0;
			byte[] resource = null;
			boolean flag = false;
			chapCount = chapOff.length;
			// Chapter length is the next offset minus this one, and the last chapter runs to
			// contentLength. With chapOff {0, 4000, 9000} and contentLength 12000, chapter 0 is
			// 4000 bytes and chapter 2 is 3000.
			start = chapOff[(int) j];
			if (j < chapCount - 1) {
				chapLen = chapOff[(int) j + 1] - start;
			} else {
				chapLen = contentLength - start;
			}

            if (1600000 < chapLen) {
                throw new ChapterContentLargestException("您打开的章节内容过大");
            }
			
			// The buffer is at least 32768 bytes, the size of one inflated block.
			resource = new byte[chapLen > 32768 ? chapLen : 32768];
			long seekPoint = 0, pcl = 0;
			int siz = contentArr.size();
			// len counts the bytes decompressed so far
			for (int A = 0; A < siz; A++) {
				seekPoint = contentArr.get(A).index;
				// Blocks are visited in the order they were recorded, and pcl marks the end of the
				// previous one, so skip moves forward only by the gap between them.
				in.skip(seekPoint - pcl);
				int rl = (int) contentArr.get(A).length;
				pcl = seekPoint + rl;
				byte[] restmp = new byte[rl];
				in.read(restmp);

				 byte[] resbyte = new byte[32768];
				 Inflater inflater = new Inflater();
				 inflater.setInput(restmp);
				 inflater.inflate(resbyte); 
				 if (len < contentLength) {
					 int tol = inflater.getTotalOut();
					 int end = start + chapLen;
					 // Copies only the part of this block that falls within the chapter. With
					 // start 30000 and chapLen 5000 (end 35000): block 1 gives tol 32768 and skip
					 // 30000, so 2768 bytes from srcPos 30000 go to position 0; block 2 has len
					 // 32768 and destPos 2768, copies min(2232, 32768) = 2232 bytes, and len
					 // reaching 65536 ends the loop.
					 int flen = Math.min(end - len, tol);
					 int destPos = len <= start ? 0 : len - start;
					 int skip = start - len;
					 int srcPos = 0;
					 if (skip > 0 && skip < tol) {
						 flen -= skip;
						 srcPos = skip;
					 }
					 System.arraycopy(resbyte, srcPos, resource, destPos, flen);
					 len += inflater.getTotalOut();
					 if (len >= end) {
						 flag = true;
						 inflater.end();
						 break;
					 } 
				 }
				 inflater.end();
			}

			// flag is set only once the decompressed total reached the chapter end; otherwise ss
			// stays null.
			if (flag) {
				byte[] res = new byte[chapLen];
				for (int A = 0; A < chapLen; A++) {
					res[A] = resource[A];
				}
				// The bytes go through IntergerUtil.getReverseBytes and are then decoded with the
				// "UNICODE" charset, the same path used for titles.
				byte[] coversation = IntergerUtil.getReverseBytes(res);
				ss = new String(coversation, "UNICODE");
			}
			in.close();
		} catch (ChapterContentLargestException e) {
			// The size-limit exception reaches the caller, while any other failure is printed and
			// leaves the result null.
			throw new ChapterContentLargestException(e.getMessage());
		}catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
		System.gc();
		// When a string-change interface is set, the result passes through it, null included.
		return getChangeStringInterface() != null?getChangeStringInterface().changeString(ss):ss;
	}

	
	public void read(InputStream inputStream) throws Exception {
		// 先找UMD标识
		DataInputStream in = new DataInputStream(inputStream);
		// The first four bytes must match this fixed signature value, otherwise parsing stops.
		if (3734674313L != readUInt32(in)) {
			throw new Exception("不是正确的UMD格式!");
		}
		byte[] cType = new byte[1];
		int ret = readBytes(in, cType);
		while (ret != -1 && 0x23 == cType[0]) {
			short ID = readInt16(in);// # Section ID

			byte bytFlag = readByte(in); // # Section Flag

			byte bytLen = readByte(in); // field length
			// The length byte counts the 5 header bytes too, so subtracting leaves the payload
			// size.
			bytLen -= 5;
			readSection(ID, bytFlag, bytLen, in);

			ret = readBytes(in, cType);
			// expect $24
			if (241 == ID || 10 == ID) // additional data of these sections holds the chapter titles
				ID = 0x84;

			while (ret != -1 && 0x24 == cType[0]) {
				long lID = readUInt32(in);// # Section ID

				long bytLen1 = readUInt32(in); // # field length
				// The 4-byte record length includes its 9 header bytes.
				bytLen1 -= 9;
				readAdditional(ID, lID, bytLen1, in);
				ret = readBytes(in, cType);
			}
		}
		in.close();
	}

	private void readAdditional(short id, long check, long len, DataInputStream in) throws Exception {
		// A record claiming more bytes than remain is rejected, except for the end marker 0x0F.
		if (id != 0x0F && len > in.available()) {
			throw new Exception("不是正确的UMD格式!");
		}
		switch (id) {
		case 0x0F: // 跳过结束
			break;
		case 0x0E: // block
			if (0x02 == bookType)
				contentArr.add(new Content(currentPoint, len));
			readBytes(in, (int) len);
			break;
		case 0x84: // chapter titles, or a content block
			// A record whose id matches the check value from the preceding section header holds
			// the chapter titles. Any other 0x84 record is a compressed block, and its position is
			// taken before reading, so it marks where the block's data starts.
			if (additionalCheck != check) {
				contentArr.add(new Content(currentPoint, len));
				readBytes(in, (int) len);
			} else {
				 byte[] res = readBytes(in, (int) len);
                 if (res == null) {
                	 break;
                 }
                int index = 0;
                while (index < res.length){
                    // Titles are stored as a length byte followed by that many bytes. A negative
                    // length, or one running past the buffer, ends the list; for example,
                    // [4,a,b,c,d,2,e,f] yields two titles.
                    int strLen = res[index++];
                    if (strLen < 0 || strLen > res.length - index) {
                        break;
                    }
                    byte[] splitReslt = new byte[strLen];
                    for (int i = 0; i < strLen; i++) {
                        splitReslt[i] = res[index + i];
                    }
                    String chapterName = new String(IntergerUtil.getReverseBytes(splitReslt), "UNICODE");
                    chapters.add(chapterName);
                    TOCItem tocItem = new TOCItem();
                    tocItem.setNavLabel(chapterName);
                    tocItem.setType(0);
                    tocItems.add(tocItem);
                    index += strLen;
				}
			}
            break;
		case 0x83: // # CHAPTER OFF
			// Offsets are 4 bytes each, so a 12-byte record gives 3 chapters.
			int[] offsets = new int[(int) (len / 4)];
			for (int i = 0; i < offsets.length; i++) {
				offsets[i] = readInt32(in);
			}
			chapOff = offsets;
			break;
		case 0x81: // # DATA
			readBytes(in, (int) len);
			break;
		case 0x82: // # BOOK COVER
			byte[] cover = readBytes(in, (int) len);
			if (cover != null && cover.length > 0) {
				coverImage = new ByteArrayInputStream(cover);
			}
			break;
		default:
			readBytes(in, (int) len);
			break;
		}
	}
	
	private void readSection(short id, byte bytFlag, byte len, DataInputStream in) throws Exception {
		switch (id) {
		case 0x01: // book type
			bookType = readByte(in);
			readInt16(in);
			break;
		case 0x02: // TITLE
			bookMetaInfo.bookTitle = readString(in, len);
			if (getChangeStringInterface() != null) {
				bookMetaInfo.bookTitle = getChangeStringInterface().changeString(bookMetaInfo.bookTitle);
			}
			break;
		case 0x03: // Author
			bookMetaInfo.author = readString(in, len);
			if (getChangeStringInterface() != null) {
				bookMetaInfo.author = getChangeStringInterface().changeString(bookMetaInfo.author);
			}
			break;
		case 0x04: // Year
			readString(in, len);
			break;
		case 0x05: // Month
			readString(in, len);
			break;
		case 0x06: // Day
			readString(in, len);
			break;
		case 0x07: // Genre
			readString(in, len);
			break;
		case 0x08: // User Gender
			readString(in, len);
			break;
		case 0x09: // zone
			readString(in, len);
			break;
		case 0x0A: // # CHAPTER OFF
			readInt32(in);
			break;
		case 0x0B: // # CONTENT OFF
			contentLength = readInt32(in);
			break;
		case 0x0C: // # CONTEXT OFF
			readUInt32(in);
			break;

		case 0x0E: // skip
		case 0x0F: // end skip
			readByte(in);
			break;
			
		case 0x81: // Book TEXT
		case 0x83: // chapter offset
		case 0x84: // chapter index
			// These headers carry the check value that the following '$' records are matched
			// against.
			additionalCheck = readUInt32(in);
			break;
		case 0x82: // NO USE
			readByte(in);
			additionalCheck = readUInt32(in);
			break;

		case 0x13: // 初始默认
		case 0x14: // 偏移地址
		case 0x86: // DRM
		default:
			readBytes(in, len);
			break;
		}
	}
	
	private long readUInt32(DataInputStream in) throws Exception {
		return IntergerUtil.int2long(IntergerUtil.getInt(readBytes(in, 4)));
	}

	private int readInt32(DataInputStream in) throws Exception {
		return IntergerUtil.getInt(readBytes(in, 4));
	}

	private short readInt16(DataInputStream in) throws Exception {
		return IntergerUtil.getShort(readBytes(in, 2));
	}

	private byte[] readBytes(DataInputStream in, int len) throws Exception {
		byte buf[] = null;
		// A non-positive length returns null and leaves currentPoint unchanged; otherwise
		// currentPoint advances by the count read returns.
		if (len > 0 && in != null) {
			buf = new byte[len];
			currentPoint += in.read(buf);
		}
		return buf;
	}

	private int readBytes(DataInputStream in, byte buf[]) throws Exception {
		int b = 0;
		// currentPoint advances by the buffer length before the read, whatever the read returns.
		currentPoint += buf.length;
		b =in.read(buf);
		return b;
	}

	private byte readByte(DataInputStream in) throws Exception {
		++currentPoint;
		return in.readByte();
	}

	private String readString(DataInputStream in, byte len) throws Exception {
		byte[] strbyte = readBytes(in, len);
		String cover = new String(IntergerUtil.getReverseBytes(strbyte), "UNICODE");
		return cover;
	}
	
	@Override
	public InputStream getChapterResourceFile(String resourceFileName) {
		return null;
	}

	@Override
	public boolean isMetaInfoAcquired() {
		return true;
	}
}
