/*
 * SAX handler that turns a magazine page into a PageData. Text inside title and p elements
 * collects in sb while state is 1. On the closing tag, a title becomes pageData.title, and a
 * non-blank paragraph is appended to the shared contentSb, with a TextElement recording its start
 * and end indices. Each usable img adds an ImageElement that occupies one space in contentSb,
 * keeping ranges in document order. The plugin's string converter, when set, rewrites titles and
 * paragraphs.
 */
package com.quavivex.bookformats.ceb.streammagazine;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.quavivex.bookformats.FormatPlugin;
import com.quavivex.bookformats.ImageElement;
import com.quavivex.bookformats.TextElement;

import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * <p>Title: StreamMagazineHandler</p>
 * <p>Description: 流媒体杂志的Xml的解析器</p>
 */
public class StreamMagazineHandler extends DefaultHandler {
	private StringBuilder sb;
	private byte state;
	private PageData pageData = new PageData();
	private FormatPlugin fp;
	/**
	 * Shared by every element, so all start and end indices point into one string.
	 */
	private StringBuilder contentSb = new StringBuilder();

	public StreamMagazineHandler(FormatPlugin fp) {
		this.fp = fp;
	}

	public PageData getPageData() {
		return pageData;
	}
	
	@Override
	public void characters(char[] buff, int start, int length) throws SAXException {
		String content = new String(buff, start, length);
		// SAX may deliver one run of text in several calls, so the pieces are appended rather than
		// replaced.
		if(state == 1 && sb != null){
			sb.append(content);
		}
	}
	
	@Override
	public void endElement(String uri, String localName, String name) throws SAXException {
		if(localName.equalsIgnoreCase("title")){
			if(!TextUtils.isEmpty(sb)){
				String title = sb.toString();
				if(fp.getChangeStringInterface() != null){
					title = fp.getChangeStringInterface().changeString(title);
				}
				pageData.title = title;
			}
		}else if(localName.equalsIgnoreCase("p")){
			if(!TextUtils.isEmpty(sb)){
				String content = sb.toString();
				if(!TextUtils.isEmpty(content.trim())){
					TextElement textElement = new TextElement();
					if(fp.getChangeStringInterface() != null){
						content = fp.getChangeStringInterface().changeString(content);
					}
					textElement.setContentSb(contentSb);
					textElement.setStartIndex(contentSb.length());
					contentSb.append(content);
					textElement.setEndIndex(contentSb.length());
					
					pageData.addResElement(textElement);
				}
			}
		}
		// Any end tag clears the buffer: in <p>a<b>x</b>y</p> the inner </b> discards "ax", "y" is
		// ignored, and the paragraph is skipped.
		sb = null;
		state = 0;
	}

	@Override
	public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
		
		//判断标签类型开始标签
		if(localName.equalsIgnoreCase("title")){
			state = 1;
			sb = new StringBuilder();
		}else if(localName.equalsIgnoreCase("p")){
			state = 1;
			sb = new StringBuilder();
		}else if(localName.equalsIgnoreCase("img")){
			String imgUrl = attributes.getValue("src");
			if(!TextUtils.isEmpty(imgUrl)){
				String realwh = attributes.getValue("realwh");
				
				//先初始化
				int width = 0;
				int height = 0;
				// Picks the widest "w_h" entry not wider than the screen: with
				// "320_240,640_480,1080_810" and a 720-pixel screen, 640 by 480 is chosen;
				// unparsable widths count as 0 and never win.
				if(!TextUtils.isEmpty(realwh)){
					//取最接近宽度下的width和height
					String[] maxWidths = realwh.split(",");
					if(maxWidths != null){
						for (String whStr : maxWidths)
						{
							String[] newMaxWidths = whStr.split("_");
							if(newMaxWidths != null)
							{
								int newMaxWidth = strToInt(newMaxWidths[0]);		//宽度
								if(newMaxWidth > width && newMaxWidth <= fp.getScreenWidth()){
									height = strToInt(newMaxWidths[1]);
									width = newMaxWidth;
								}
							}
						}
					}
				}
				
				String imgUrlOnline = null;
				Bitmap bitmap = null;
				if(imgUrl.startsWith("http://")){
					imgUrlOnline = imgUrl;
				}else{
					bitmap = getImage(fp, imgUrl);	//获取本地图片
				}
				
				// Images that are neither online nor found locally are dropped without a
				// placeholder.
				if(bitmap != null || !TextUtils.isEmpty(imgUrlOnline)){
					ImageElement imageElement = new ImageElement(width, height);
					imageElement.setImg(bitmap);
					imageElement.setImgUrl(imgUrlOnline);
					imageElement.setContentSb(contentSb);
					pageData.addResElement(imageElement);
					imageElement.setStartIndex(contentSb.length());
					contentSb.append(" ");
					imageElement.setEndIndex(contentSb.length());
				}
				
			}
		}
	}

	/**
	 * Returns 0 for empty or unparsable input instead of throwing.
	 */
	public static int strToInt(String info){
		int value = 0;
		if(!TextUtils.isEmpty(info)){
			try {
				value = Integer.valueOf(info);
			} catch (Exception e) {
			}
		}
		return value;
	}
	
	/**
	 * 获取本地图片
	 * 
	 * @param fp
	 *            格式插件
	 * @param src
	 *            图片文件名称
	 * @return 若不存在则返回null
	 */
	public static Bitmap getImage(FormatPlugin fp, String src) {
		// Returns null when the file is missing, unreadable or not decodable, and closes the
		// stream it opened in every case.
		InputStream is = null;
		Bitmap img = null;
		try {
			is = fp.getChapterResourceFile(src);
			if(is != null) {
				img = BitmapFactory.decodeStream(is);
			}
		} catch (Exception e) {
			img = null;
		} finally {
			if(is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
		return img;
	}
}
