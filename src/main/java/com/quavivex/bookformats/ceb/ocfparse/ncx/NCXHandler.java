/*
 * Builds a table of contents from an NCX document as an XMLParser reports elements. A navPoint
 * with a playOrder becomes a NavPoint entry, and one without it marks a volume whose latest id and
 * label are stamped onto the entries that follow. characters buffers text, and endElement turns
 * that text into a label or reads a content src. getNavLabels is meant to be called after parsing.
 */
package com.quavivex.bookformats.ceb.ocfparse.ncx;

import com.quavivex.bookformats.TOCItem;
import com.quavivex.bookformats.ceb.ocfparse.util.XMLElementUtil;
import com.quavivex.bookformats.ceb.resources.ChangeStringInterface;
import com.quavivex.bookformats.ceb.xml.parser.XMLElement;
import com.quavivex.bookformats.ceb.xml.parser.XMLHandler;
import com.quavivex.bookformats.ceb.xml.parser.XMLParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

public class NCXHandler implements XMLHandler {
	XMLParser parser;
	
	/**
	 * Text gathered since the last element end; endElement empties it.
	 */
	StringBuffer buf = new StringBuffer();
	private String volumeId;
	private String volumeLabel;
	private ArrayList<TOCItem> navPointList = new ArrayList<TOCItem>();
	/**
	 * Receives label text and content src; null while inside a volume node.
	 */
	private NavPoint curentNavPoint;
	// 卷id与卷名的map
	private HashMap<String, String> map = new HashMap<String, String>();
	private String id;
	private ChangeStringInterface changeStringInterface;
	private Vector<String> navLabels = new Vector<String>();
	/** 含有卷的目录数组 */
	private Vector<String> navTempLabels = new Vector<String>();
	
	NCXHandler(XMLParser parser, ChangeStringInterface changeStringInterface) {
		this.parser = parser;
		this.changeStringInterface = changeStringInterface;
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		
		// Chunks that are exactly one newline are dropped; other whitespace is kept.
		if(new String(ch, start, length).equals("\n")){
			return;
		}
		buf.append(ch, start, length);
	}

	@Override
	public void endElement() {
		XMLElement xmlElement = parser.getCurrentElement();
		if (XMLElementUtil.match(xmlElement, "text/navLabel/navPoint") || 
				XMLElementUtil.match(xmlElement, "text/navLabel/navPoint/navPoint")) {
			String navLabel = buf.toString();
			
			if (curentNavPoint != null) {
				/** 章节位于带id的卷节点下时，加入卷名前缀 */
				XMLElement le = xmlElement;
				XMLElement pe = le.getParent();
				if(pe != null){
					XMLElement ppe = pe.getParent();
					if(ppe != null){
						XMLElement pppe = ppe.getParent();
						if(pppe != null && pppe.getAttribute("id") != null){
							String tLab = "卷" + map.size() + "  " + navLabel;
							tLab = (changeStringInterface != null)? changeStringInterface.changeString(tLab) : tLab;
							navTempLabels.add(tLab);
						}
					}
				}
				curentNavPoint.setNavLabel(navLabel);
			} else {// ncx文件中卷的navLabel
				// Empty or missing ids are not stored, so such volumes do not raise the numbering.
				volumeLabel = navLabel;
				if(id != null && !id.equals("")){
					map.put(id, volumeLabel);
				}
			}
			
		} else if(XMLElementUtil.match(xmlElement, "content/navPoint") || 
				XMLElementUtil.match(xmlElement, "content/navPoint/navPoint")){
			if(curentNavPoint != null){
				String contentSrc = xmlElement.getAttribute("src");
				curentNavPoint.setContentSrc(contentSrc);
			}
		}
		buf.delete(0, buf.length());//清空当前字符串缓冲
	}

	@Override
	public void startElement() {
		XMLElement xmlElement = parser.getCurrentElement();
		if (XMLElementUtil.match(xmlElement, "navPoint/navMap") || 
				XMLElementUtil.match(xmlElement, "navPoint/navPoint/navMap")) {
			
			id = xmlElement.getAttribute("id");
			String playOrder = xmlElement.getAttribute("playOrder");
			// Without a playOrder the navPoint is a volume, so the next label text goes to
			// volumeLabel instead of to an entry.
			if (playOrder != null) {
				NavPoint navPoint = new NavPoint();
				navPoint.setId(id);
				navPoint.setPlayOrder(playOrder);
				navPoint.setVolumeId(volumeId);
				navPoint.setVolumeLabel(volumeLabel);
				navPointList.add(navPoint);
				curentNavPoint = navPoint;
			}else{
				// ncx文件中示卷的navMap,需要放到volume中
				volumeId = id;
				curentNavPoint = null;
			}
		}
	}
	
	public ArrayList<TOCItem> getNavPointList() {
		return navPointList;
	}

	/**
	 * 获取目录名字集合
	 */
	public Vector<String> getNavLabels(){
		// Built once on first use; later calls return the same vector unless it came out empty.
		if(navLabels.isEmpty()){
			// With at most one volume, every entry's plain label is used; otherwise the
			// volume-prefixed labels are used.
			if(map.size() <= 1){
				for (TOCItem navPoint : navPointList) {
					navLabels.add(navPoint.navLabel);
				}
			}else{
				if(navTempLabels.size() > 0){
					navLabels.addAll(navTempLabels);
				}
			}
		}
		return navLabels;
	}
}
