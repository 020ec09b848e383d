/*
 * Collects book metadata from an OPF document through the parser's characters callbacks, which
 * read the name of the current element and store its text in the matching field. startElement and
 * endElement do nothing, and callers read the results from the getters and public fields once
 * parsing ends.
 */
package com.quavivex.bookformats.ceb.ocfparse.opf;

import com.quavivex.bookformats.ceb.xml.parser.XMLElement;
import com.quavivex.bookformats.ceb.xml.parser.XMLHandler;
import com.quavivex.bookformats.ceb.xml.parser.XMLParser;

public class OPFHandler implements XMLHandler{
	
	private String contentId;
	private String bookName;
	private String publishDate;
	private String author;
	XMLParser parser;
	//付费点
	public boolean chargeFlag=false;
	public int chargeFirstNum;
	//类别
	public String type;
	//书目系列
	public String bookSeries;
	/** 书籍类型  如 套装书 */
	public String bookType;

	
	public OPFHandler(XMLParser parser){
		this.parser=parser;
	}
	
	@Override
	public void startElement() {
		
	}

	@Override
	public void endElement() {
		
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		XMLElement xmlElement=parser.getCurrentElement();
		String currentName=xmlElement.getName();
		// Names are matched exactly except bookseries, which ignores case; each call stores its
		// own chunk, replacing any earlier value of that field.
		if(currentName.equals("bookid")){
			contentId=new String(ch,start,length);
		}else if(currentName.equals("bookname")){
			bookName=new String(ch,start,length);
		}else if(currentName.equals("author")){
			author=new String(ch,start,length);
		}else if(currentName.equals("type")){
			type = new String(ch, start, length);
			// An empty chunk becomes a fixed default type label.
			if(type == null || type.equals("")){
				type = "流式";
			}
		}else if(currentName.equals("chargeflag")){
			String chargeFlagStr=new String(ch, start, length);
    		if(chargeFlagStr!=null){
    			// Only an exact match with the literal sets the flag; the only thing that clears
    			// it again is a suggested price of zero.
    			if(chargeFlagStr.equals("是")){
    				chargeFlag=true;
    			}
    		}
		}else if(currentName.equals("chargefristnum")){
			String chargeFirstNumStr=new String(ch, start, length);
    		if(chargeFirstNumStr!=null){
    			chargeFirstNum=Integer.valueOf(chargeFirstNumStr);
    		}
		}else if(currentName.equals("infopricesuggest")){
			String infopricesuggest=new String(ch, start, length);
    		if(infopricesuggest!=null){
    			// A value of 0 clears chargeFlag, and non-numeric text is ignored. Order matters:
    			// a price of 0 followed later by a matching chargeflag leaves the flag set.
    			try{
    				int num=Integer.valueOf(infopricesuggest);
    				if(num==0){
    					chargeFlag=false;
    				}
    			}catch(NumberFormatException e){
    			}
    			
    		}
		}else if(currentName.equals("sort")){  //书籍类型  如 套装书
			bookType = new String(ch, start, length);
		}else if(currentName.equalsIgnoreCase("bookseries")){  
			bookSeries = new String(ch, start, length);
		}
	}

	public String getContentId() {
		return contentId;
	}

	public String getBookName() {
		return bookName;
	}

	public String getPublishDate() {
		return publishDate;
	}

	public String getAuthor() {
		return author;
	}

	
}
