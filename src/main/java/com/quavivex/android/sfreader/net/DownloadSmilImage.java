package com.quavivex.android.sfreader.net;

import android.text.TextUtils;

import com.quavivex.android.sfreader.util.CommonUtil;
import com.quavivex.android.sfreader.util.FileUtil;
import com.quavivex.android.util.LogUtil;
import com.quavivex.bookformats.ceb.ocfparse.smil.DummyDtdResolver;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class DownloadSmilImage extends DefaultHandler{

	private String contentID;
	public DownloadSmilImage(){
		
	}
	
	public DownloadSmilImage(String contentID){
		this.contentID = contentID;
	}
	
	/**
	 * Any setup or parse failure is rethrown as a generic exception with a fixed message, and the
	 * stream is closed either way.
	 */
	public void parse(InputStream inputStream) throws Exception {
		// 1.创建SAXParserFactory
		SAXParserFactory factory = SAXParserFactory.newInstance();
		try {
			//start parse
			long time = System.currentTimeMillis();
			SAXParser parser = factory.newSAXParser();
			XMLReader xmlReader = parser.getXMLReader();
			// Entity and DTD lookups go to DummyDtdResolver rather than to the default resolver.
			xmlReader.setEntityResolver(new DummyDtdResolver());
			xmlReader.setContentHandler(this);
			xmlReader.parse(new InputSource(inputStream));
			LogUtil.v("download smil image", "time "+(System.currentTimeMillis() - time));
		} catch (Exception e) {
			throw new Exception("该数据格式尚不支持！");
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
				}
			}
		}
	}
	
	@Override
	public void startElement(String uri, String localName, String name,	Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);
		
		// Without namespace processing localName is empty, so the qualified name is used instead.
		String tagName = localName.length() != 0 ? localName : name;
		if(tagName.equalsIgnoreCase("img")) {
			String imageUrl = attributes.getValue("src");
			if(!TextUtils.isEmpty(imageUrl) && imageUrl.startsWith("http://")){
				// image name follows "key=" up to the next '.'
				int start = "key=".length() + imageUrl.indexOf("key=");
				int dotIndex = imageUrl.indexOf(".", start);
				if(start > "key=".length() && dotIndex > 1){
					downloadImage(imageUrl, start, dotIndex);
				}else{
					// otherwise take the name after the last '/'
					start =  imageUrl.lastIndexOf("/") + "/".length();
					dotIndex = imageUrl.indexOf(".", start);
					if(start > 1 && dotIndex > 1){
						downloadImage(imageUrl, start, dotIndex);
					}
				}
				
			}
		}else if(tagName.equalsIgnoreCase("area")){
			long start = System.currentTimeMillis();
			String imageUrl = attributes.getValue("href");
			if(!TextUtils.isEmpty(imageUrl) && imageUrl.startsWith("http://")){
				int keyStart =  "key=".length() + imageUrl.indexOf("key=");
				int dotIndex = imageUrl.indexOf(".", keyStart);
				if(keyStart > "key=".length() && dotIndex > 1){
					// Area links are saved with an .online suffix on the name, unlike img files,
					// and they are not retried.
					String picName = imageUrl.substring(keyStart, dotIndex)+".online";
					if(!TextUtils.isEmpty(picName)){
						String filePath = CommonUtil.getOnlineFilePath(contentID, picName);
						long start1 = System.currentTimeMillis();
						LogUtil.v("download smil image", "area 1 "+caclulate(start, start1));
						if(!FileUtil.isFileExists(filePath)){
							DownloadFile download = new DownloadFile();
							long start2 = System.currentTimeMillis();
							LogUtil.v("download smil image", "area 2 "+caclulate(start1, start2));
							download.downloadOnlineFile(imageUrl,contentID,picName);
							LogUtil.v("download smil image", "area 3 "+caclulate(start2, System.currentTimeMillis()));
						}
					}
				}
			}
		}

	};
	
	/**
	 * Whole seconds between two millisecond timestamps, truncated: 2500 ms gives 2.
	 */
	private long caclulate(long start, long end){
		return (end - start)/1000;
	}
	
	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		super.endElement(uri, localName, name);
	}

	/**
	 * start and end index into url; the substring between them is the file name used both for the
	 * existence check and for the download.
	 */
	private void downloadImage(String url, int start, int end){
		String picName = url.substring(start, end);
		if(!TextUtils.isEmpty(picName)){
			String filePath = CommonUtil.getOnlineFilePath(contentID, picName);
			if(!FileUtil.isFileExists(filePath)){
				DownloadFile download = new DownloadFile();
				boolean result = download.downloadOnlineFile(url,contentID,picName);
				if(!result ){
					LogUtil.i("DownloadSmilImage", "download image fail: "+url);
					int tryCount = 0;
					int tryTimes = 2;
					// After the first failure up to two more attempts are made, three in all.
					while (!result && tryCount < tryTimes) {
						LogUtil.i("DownloadSmilImage", "download image fail: retry"+tryCount);
						tryCount++;
						result = download.downloadOnlineFile(url,contentID,picName);
					}
				}
				LogUtil.i("DownloadSmilImage", "download image success: "+url);
			}
		}
	}
}
