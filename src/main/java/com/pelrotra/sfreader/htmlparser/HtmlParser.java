/*
 * Turns HTML into a PageData. Body text becomes paragraph TextElements and img tags become
 * ImageElements, and each element holds a start/end range in one shared StringBuilder. The Jsoup
 * body is walked in post-order, and gathered text is flushed whenever a non-inline element closes.
 * pageData and contentSb live on the instance, so successive calls on one parser add to the same
 * result.
 */
package com.pelrotra.sfreader.htmlparser;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavivex.bookformats.FormatPlugin;
import com.quavivex.bookformats.ImageElement;
import com.quavivex.bookformats.TextElement;
import com.quavivex.bookformats.ceb.streammagazine.PageData;
import com.quavivex.bookformats.ceb.streammagazine.StreamMagazineHandler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;
import org.jsoup.parser.Tag;
import org.jsoup.select.NodeVisitor;

public class HtmlParser {

	/**
	 * Result object returned by every getPageData call, including the early returns.
	 */
	private PageData pageData = new PageData();;
	/**
	 * Single text buffer that every element points into; it becomes pageData.content.
	 */
	private StringBuilder contentSb = new StringBuilder();
	private FormatPlugin fp;
	public HtmlParser(FormatPlugin fp) {
		super();
		this.fp = fp;
	}
	

	/**
	 * 返回通过html String解析出的数据。
	 */
	public PageData getPageData(String htmlStr) {
		// A null or empty string returns pageData unchanged, title included.
		if(TextUtils.isEmpty(htmlStr)) {
			return pageData;
		}
		Document doc = Jsoup.parse(htmlStr);
		pageData.title = doc.title();
		Element body = doc.body();
		if(body != null) {
			// tail runs after a node's children, so when an element closes, sb already holds all
			// the text inside it.
			body.traverse(new NodeVisitor() {
				StringBuilder sb = new StringBuilder();
				public void tail(Node node, int depth) {
					if(node instanceof TextNode) {
						TextNode tn = (TextNode) node;
						if(sb!=null) {
							sb.append(tn.text());
						}
					}
					else if(node instanceof Element) {
						Element element = (Element)node;
						Tag tag = element.tag();
						// body only flushes text left after the last block; blank text adds no
						// paragraph.
						if(tag != null && !"body".equalsIgnoreCase(tag.getName())) {

							// An img adds its own element and leaves sb as it is.
							if("img".equalsIgnoreCase(tag.getName())) {
								addPageDataImageElement(element);
							}
							else if(!isNotParagraphTag(tag.getName())) {
								addPageDataElement(sb.toString());
								sb = new StringBuilder();
							}
						}
						else if(tag != null) {
							addPageDataElement(sb.toString());
							sb = new StringBuilder();
						}
					}
				}

				public void head(Node node, int depth) {
				}
			});
		}
		pageData.content = contentSb;
		return pageData;
	}

	private static final boolean isNotParagraphTag(String tag){
		if("span".equalsIgnoreCase(tag) || "font".equalsIgnoreCase(tag)){
			return true;
		}
		return false;
	}
	
	/**
	 * 返回通过html inputStream数据。
	 */
	public PageData getPageData(InputStream input) {
		// A null stream leaves pageData as it is.
		if(input == null) {
			return pageData;
		}
		String htmlStr = inputStream2String(input);
		return getPageData(htmlStr);
	}

	//添加图片类型的详情。
	private void addPageDataImageElement(Element imgElement) {
		String imgUrl = imgElement.attr("src");
		String realWh = imgElement.attr("realwh");
		if(TextUtils.isEmpty(imgUrl)) {
			return;
		}
		int imgWidth = 0;
		int imgHeight = 0;
		if(!TextUtils.isEmpty(realWh)) {
			//realwh="330_414,404_507,470_591"
			String[] sizeStrs = realWh.split(",");
			if(sizeStrs != null) {
				int w = 0;
				// Picks the widest size that is not wider than the screen. For
				// "330_414,404_507,470_591" and a screen width of 450, 330 is taken, then 404
				// replaces it, and 470 is skipped, giving 404x507. If no size fits, the size stays
				// 0x0.
				for(String wh : sizeStrs) {
					String[] whArray = wh.split("_");
					if(whArray != null) {
						w = StreamMagazineHandler.strToInt(whArray[0]);
						if(w > imgWidth && w <= fp.getScreenWidth()) {
							imgWidth = w;
							imgHeight = StreamMagazineHandler.strToInt(whArray[1]);
						}
					}
				}
			}
		}
		Bitmap bitmap = null;
		// A source without an http or https prefix is loaded through StreamMagazineHandler and
		// kept only as a bitmap; remote images keep just the URL.
		if(!imgUrl.startsWith("http://") && !imgUrl.startsWith("https://")) {
			bitmap = StreamMagazineHandler.getImage(fp, imgUrl);
			imgUrl = null;
		}
		// A local image that failed to load is dropped.
		if(bitmap == null && TextUtils.isEmpty(imgUrl)) {
			return;
		}
		ImageElement ie = new ImageElement(imgWidth, imgHeight);
		ie.setImg(bitmap);
		ie.setImgUrl(imgUrl);
		ie.setContentSb(contentSb);
		pageData.addResElement(ie);
		
		// Each image takes one space in contentSb, so its range spans exactly one character.
		ie.setStartIndex(contentSb.length());
		contentSb.append(" ");
		ie.setEndIndex(contentSb.length());
	}
	
	//添加正文类型的详情。
	private void addPageDataElement(String txt) {
		if(txt == null) {
			return;
		}
		// Whitespace-only text gives no element, and paragraphs are joined with no separator
		// between them.
		txt = txt.trim();
		if(TextUtils.isEmpty(txt)) {
			return;
		}
		TextElement te = new TextElement();
		StringBuilder sb = new StringBuilder(txt);
		te.setContentSb(contentSb);
		te.setStartIndex(contentSb.length());
		contentSb.append(sb);
		te.setEndIndex(contentSb.length());
		pageData.addResElement(te);
	}
	
	
	/**
	 * Reads the whole stream as UTF-8, ending every line, the last one included, with \n, and
	 * always closes the stream it was given.
	 */
	public static String inputStream2String(InputStream is) {
		String result = "";
		String tempLine = "";
		BufferedReader reader;
		try {
			reader = new BufferedReader(new InputStreamReader(is, "utf-8"));
			StringBuffer tempStr = new StringBuffer();
			while((tempLine=reader.readLine())!=null){
				tempStr.append(tempLine);
				tempStr.append("\n");
			}
			result = tempStr.toString();
		} catch (UnsupportedEncodingException e) {
			ThrowableExtension.printStackTrace(e);
		} catch (IOException e) {
			// 读取出错时返回最后成功读取的一行
			result = tempLine;
			ThrowableExtension.printStackTrace(e);
		} finally {
			try{
				if(is != null){
					is.close();
				}
			} catch (IOException e){
				ThrowableExtension.printStackTrace(e);
			}
		}
		return result;
	}


	
}
