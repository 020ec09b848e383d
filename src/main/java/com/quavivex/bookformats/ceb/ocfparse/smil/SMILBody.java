/*
 * Holds the seq elements of a SMIL body in document order; seqList stays null until the first
 * non-null seq is added, so readers must check it.
 */
package com.quavivex.bookformats.ceb.ocfparse.smil;

import java.util.ArrayList;

/**
 * SMIL 的body属性<br>
 * 盛放内容节点<br>
 * 子元素为seq
 *
 */
public class SMILBody {
	/**
     * 内容时间元素列表 SMILSeqElement
     */
	public ArrayList<SMILSeqElement> seqList;

    /**
     * 新增一个时间元素
     * 
     * @param seqElement
     */
    public void addSeqElement(SMILSeqElement seqElement) 
    {
        if (seqElement == null) 
        {
            return;
        }
        if (seqList == null) 
        {
            seqList = new ArrayList<SMILSeqElement>();
        }
        seqList.add(seqElement);

    }
}
