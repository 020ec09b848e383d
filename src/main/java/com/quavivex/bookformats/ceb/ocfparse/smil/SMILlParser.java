/*
 * Builds a Smil object from a SMIL stream with a SAX parser, doing all its work in startElement.
 * The smil element creates the Smil, layout and body create its parts, and root-layout and region
 * fill the layout. Each seq becomes the current seqElement, to which following img, audio and area
 * elements are attached. An element met before its container throws NullPointerException, which
 * parse turns into its generic exception.
 */
package com.quavivex.bookformats.ceb.ocfparse.smil;

import android.graphics.Color;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SMIL 解析类
 *
 */
public class SMILlParser extends DefaultHandler {

	/** 保存的对象 */
    private Smil smil;
    /**
     * Latest seq opened; nothing resets it at a seq end, so media after a closing seq still go to
     * it.
     */
    private SMILSeqElement seqElement;
    /** 内容id */
    private String contentID;
    private SmilOnlineFileInterface smilOnlineFileInterface;
    /**
     * Without contentID and interface, online URLs are left unchanged.
     */
    public SMILlParser() {
	}
    
    public SMILlParser(String contentID, SmilOnlineFileInterface smilOnlineFileInterface)
    {
    	this.contentID = contentID;
    	this.smilOnlineFileInterface = smilOnlineFileInterface;
    }
    
    /**
     * 解析xml
     * 
     * @exception 解析过程中的异常
     */
	public Smil parse(InputStream is) throws Exception 
	{
        SAXParserFactory factory = SAXParserFactory.newInstance();
        try 
        {
        	long t = System.currentTimeMillis();
            SAXParser parser = factory.newSAXParser();
            XMLReader reader = parser.getXMLReader();
            reader.setEntityResolver(new DummyDtdResolver());
            reader.setContentHandler(this);
            reader.parse(new InputSource(is));
            // smil stays null if the document has no smil element.
            return smil;
        } 
        catch (Exception e) 
        {
        	// Any failure, including exceptions thrown from the callbacks below, is replaced by
        	// one generic exception; the original exception is not attached.
        	throw new Exception("该数据格式尚不支持！");
        }
        finally
        {
        	// The stream is closed whether parsing succeeds or fails, so callers must not reuse
        	// it.
        	if(is != null)
        	{
        		try 
        		{
        			is.close();
				} 
        		catch (IOException e) 
				{
					
				}
        	}
        }
	}
	
	/**
	 * 
	 * 把一个string 转换成int 当没有此属性时候，或者这个属性不能转换成int时候，返回0
	 * 
	 * @param f
	 *            string
	 * @return int
	 */
	private int strToInt(String f) 
	{
		if (!TextUtils.isEmpty(f)) 
		{
			try 
			{
				// For example "640" gives 640 and "640px" gives 0.
				return Integer.valueOf(f);
			} 
			catch (Exception e) 
			{
			}
		}
		return 0;
	}
	
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		
		// A reader without namespace processing may report an empty local name, so the qualified
		// name is used instead; all names compare ignoring case.
		if (localName.length() == 0) 
        {
            localName = qName;
        }
		
		// 开始解析一个节点
        if (localName.equalsIgnoreCase("smil")) 
        {
        	smil = new Smil();
        	
        } 
        else if (localName.equalsIgnoreCase("layout")) 
        {
        	smil.layout = new SMILLayout();
        	
        } 
        else if (localName.equalsIgnoreCase("root-layout")) 
        {
        	// root-layout属性只允许一个
        	SMILRootLayoutElement rootlayout = new SMILRootLayoutElement();
        	
        	rootlayout.width = strToInt(attributes.getValue("width"));
        	rootlayout.height = strToInt(attributes.getValue("height"));
            
            String bgColor = attributes.getValue("background-color");
            
        	if (!TextUtils.isEmpty(bgColor)) 
			{
				// For example "RGB(10,20,30)" strips to "10,20,30" and splits into three parts;
				// any other count, or a part outside 0 to 255, leaves the color unset.
				String rgb[] = bgColor.replace("RGB(", "").replace(")", "").split(",");
				
				if (rgb != null && rgb.length == 3) 
				{
					int r = strToInt(rgb[0]);
					int g = strToInt(rgb[1]);
					int b = strToInt(rgb[2]);
					if(r >= 0 && r <= 255 && g >= 0 && g <= 255 && b >= 0 && b <= 255)
					{
						rootlayout.bockgroudColor = Color.rgb(r, g, b);
					}
					
				}
			}
        	smil.layout.rootLayoutElement = rootlayout;
        	
        } 
        else if (localName.equalsIgnoreCase("region")) 
        {
        	SMILRegionElement region = new SMILRegionElement(attributes.getValue("id"), 
        			strToInt(attributes.getValue("left")), 
        			strToInt(attributes.getValue("top")), 
        			strToInt(attributes.getValue("width")), 
        			strToInt(attributes.getValue("height")), 
        			strToInt(attributes.getValue("left")));
        	
        	smil.layout.addRegionElement(region);
        	
        } 
        else if (localName.equalsIgnoreCase("body")) 
        {
        	smil.body = new SMILBody();
        	
        } 
        else if (localName.equalsIgnoreCase("seq")) 
        {
        	seqElement = new SMILSeqElement(attributes.getValue("trans-type"),
        			attributes.getValue("trans-subtype"),
        			attributes.getValue("region"));
        	
        	smil.body.addSeqElement(seqElement);
        	
        } 
        else if (localName.equalsIgnoreCase("img")) 
        {
        	String src = attributes.getValue("src");
        	
        	// Images without a src are skipped entirely.
        	if(!TextUtils.isEmpty(src))
        	{
        		if(src.startsWith("http://"))
        		{
        			// 优先取 key= 之后的文件名，否则取最后一个 / 之后的文件名
        			int start = "key=".length() + src.indexOf("key=");
        			int end = src.indexOf(".", start);
        			
        			if(start > "key=".length() && end > 1)
            		{
        				src = getImagePath(src, start, end);
            		}
        			else
        			{
        				int s = "/".length() + src.lastIndexOf("/");
        				int e = src.indexOf(".", s);
        				
        				if(s > 1 && e > 1)
        	    		{
        					src = getImagePath(src, s, e);
        	    		}
        			}
        		}
        		
        		SMILImageElement element = new SMILImageElement(src, attributes.getValue("region"));
                // Images met before any seq are dropped.
                if (seqElement != null) 
                {
                    seqElement.addImageElement(element);
                }
        	}
        } 
        else if (localName.equalsIgnoreCase("audio")) 
        {
        	// Unlike img, audio is added even with a missing src, and its URL is not rewritten.
        	SMILAudioElement element = new SMILAudioElement(attributes.getValue("src"), attributes.getValue("region"));
            if (seqElement != null) 
            {
                seqElement.addAudioElement(element);
            }
        } 
        else if (localName.equalsIgnoreCase("area")) 
        {
        	String href = attributes.getValue("href");
        	// Areas without an href are skipped; others go to the current seq if one exists.
        	if(!TextUtils.isEmpty(href))
        	{
        		if(href.startsWith("http://"))
        		{
        			int start = "key=".length() + href.indexOf("key=");
        			int end = href.indexOf(".", start);
        			
        			if(start > "key=".length() && end > 1)
        			{
        				String name = href.substring(start, end);
        				if(!TextUtils.isEmpty(name))
        					href = getOnlineFilePath(href, name + ".online");
        			}
        		}
        		SMILAreaElement element = new SMILAreaElement(attributes.getValue("id"),href,
        				attributes.getValue("region"));
        		if(seqElement != null){
        			seqElement.addAreaElement(element);
        		}
        	}
        }
	}
	
	private String getImagePath(String imgUrl, int start, int end)
	{
		String imgName = imgUrl.substring(start, end);
		// A dot right after the start gives an empty name, and the URL is returned as given.
		if(!TextUtils.isEmpty(imgName))
		{
			return getOnlineFilePath(imgUrl, imgName);
		}
		return imgUrl;
	}
	
	private String getOnlineFilePath(String fileUrl, String newFileName)
	{
		// contentID and newFileName go to the interface, which decides the path; without an
		// interface the URL is kept.
		if(smilOnlineFileInterface != null)
		{
			return smilOnlineFileInterface.getOnlineFilePath(fileUrl, contentID, newFileName);
		}
		else
		{
			return fileUrl;
		}
	}
	
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
	}
}
