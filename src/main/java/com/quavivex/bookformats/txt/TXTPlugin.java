/*
 * Opens a plain-text book for the reader. init samples the first 400 bytes to pick a character
 * encoding, counts the decoded characters and splits the book into fixed 256000-character parts,
 * each listed as a TOC item. getChapterHtmlText reopens the file on every call, skips to the
 * part's start and reads one block. getChapterContent then splits that block into line elements.
 * init must run first, since it sets contentEncode and totalSize, which the reads depend on.
 */
package com.quavivex.bookformats.txt;

import android.text.TextUtils;

import com.quavivex.bookformats.BookMetaInfo;
import com.quavivex.bookformats.FormatPlugin;
import com.quavivex.bookformats.TOCItem;
import com.quavivex.bookformats.TextElement;
import com.quavivex.bookformats.ceb.streammagazine.PageData;
import com.quavivex.bookformats.exception.TocItemNotFoundException;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;

import org.apache.http.util.CharArrayBuffer;

public class TXTPlugin extends FormatPlugin {

	private static final String TAG = TXTPlugin.class.getSimpleName();
	private BookMetaInfo bookMetaInfo;
	private ArrayList<TOCItem> tocItems = new ArrayList<TOCItem>();
	private String contentEncode;
	private String[] chapters;
	private Charset charset;
	private long totalSize;
	private long currentPostion;

	@Override
	public BookMetaInfo getBookMetaInfo() {
		return bookMetaInfo;
	}

	@Override
	public InputStream getChapterResourceFile(String path) {
		// Text books carry no embedded resources.
		return null;
	}

	@Override
	public ArrayList<TOCItem> getTocItems() throws TocItemNotFoundException {
		return tocItems;
	}

	@Override
	public PageData getChapterContent(int charpterIndex)
			throws Exception {
		String htmlText = getChapterHtmlText(charpterIndex);
		if (!TextUtils.isEmpty(htmlText)) {
			// Each line becomes an element whose range points into one shared StringBuilder; the
			// newlines are not stored, so "ab\ncd" yields ranges [0,2) and [2,4).
			String[] strs = htmlText.split("\n");
			if (strs != null) {
				PageData pageData = new PageData();
				StringBuilder contentSb = new StringBuilder();
				pageData.content = contentSb;
				for (String str : strs) {
					TextElement element = new TextElement();
					element.setContentSb(contentSb);
					element.setStartIndex(contentSb.length());
					contentSb.append(str);
					element.setEndIndex(contentSb.length());
					pageData.addResElement(element);
				}
				return pageData;
			}
		}
		// An empty part falls back to the superclass behaviour.
		return super.getChapterContent(charpterIndex);
	}

	/**
	 * 通过章节index获取章节数据(每章节256000个字符)
	 */
	@Override
	public String getChapterHtmlText(long chapterIndex) {
		String result = "";
		FileInputStream input = null;
		try {
			input = new FileInputStream(fileName);
			// Offsets are counted in decoded characters, not bytes; e.g. part 2 starts after
			// 512000 characters.
			long skip = 256000 * chapterIndex;
			// A start past the end is caught below, so the method returns "".
			if (skip > totalSize) {
				throw new Exception();
			}

			InputStreamReader read = new InputStreamReader(input, contentEncode);
			read.skip(skip);

			int size = 256000;
			char[] charArray = new char[size];
			CharArrayBuffer buffer = new CharArrayBuffer(1024);

			int readChar = read.read(charArray);

			if (readChar != -1) {
				buffer.append(charArray, 0, readChar);
				result = new String(buffer.toCharArray());
				// Carriage returns are dropped so CRLF files split cleanly on "\n".
				result = result.replace("\r", "");
				result = (getChangeStringInterface() == null) ? result
						: getChangeStringInterface().changeString(result);
			}
			currentPostion += readChar;
			buffer.clear();
			read.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {

			try {
				if (input != null) {
					input.close();
				}

			} catch (IOException e) {

			}

		}
		return result;
	}
	/**
	 * 计算文件字数
	 */
   private long computerWord(String fileName,String contentEncode){
	   
	    long lenth=0;
		FileInputStream input = null;
		try {
			input = new FileInputStream(fileName);
		        InputStreamReader read = new InputStreamReader(input,contentEncode);
		        // Skipping Long.MAX_VALUE decodes the whole file and returns the number of
		        // characters passed; any failure leaves 0.
		        lenth=read.skip(Long.MAX_VALUE);
		        read.close();
			   
    }catch(Exception e){
    	    e.printStackTrace();
        }finally{
	    
    	try {
			if(input!=null){
				input.close();
			}
			
		} catch (IOException e) {
		
		}
      
       }
		return lenth;
   }

	@Override
	public void init() throws NullPointerException {
		isSystemFormat = false;
		bookMetaInfo = new BookMetaInfo();
		bookMetaInfo.author = "";
		bookMetaInfo.bookTitle = "";
		contentEncode = "UTF-8";
		FileInputStream read = null;
		try {
			read = new FileInputStream(fileName);
			int isAvailable = read.available();
			// An empty file is rejected before encoding detection.
			if (isAvailable == 0) {
				throw new Exception("文件没内容！");
			}
			currentPostion = 0;

			byte[] encodings = new byte[400];
			read.read(encodings);

			if (encodings != null) {
				BytesEncodingDetect be = new BytesEncodingDetect();
				// detectEncoding returns an index into the nicename table, giving the charset name
				// used by every later read.
				contentEncode = BytesEncodingDetect
						.nicename[be.detectEncoding(encodings)];
				charset = Charset.forName(contentEncode);
				totalSize = computerWord(fileName, contentEncode);
				// One part per started 256000 characters, e.g. 600000 characters give 3 parts.
				int subNum = (int) (totalSize / 256000 + 1);
				chapters = new String[subNum];
				for (int i = 0; i < subNum; i++) {
					chapters[i] = new String("第" + (i + 1) + "部分");
					TOCItem item = new TOCItem();
					item.setNavLabel(chapters[i]);
					item.setType(0);
					tocItems.add(item);
					// The TOC item keeps the unconverted label, since it was set before
					// changeString runs.
					chapters[i] = (getChangeStringInterface() == null) ? chapters[i]
							: getChangeStringInterface().changeString(
									chapters[i]);
				}
			}

		} catch (Exception e) {
			// Every failure leaves init as a NullPointerException; messages containing "OTHER" are
			// replaced by a generic cannot-open message.
			if (e.getMessage().contains("OTHER")) {
				throw new NullPointerException("无法打开此电子书");
			} else {
				throw new NullPointerException(e.getMessage());
			}
		} finally {
			if (read != null) {
				try {
					read.close();
				} catch (IOException e) {

				}
			}
		}

	}

	@Override
	public void recyle() {
	}

	@Override
	public boolean isMetaInfoAcquired() {
		return true;
	}

}
