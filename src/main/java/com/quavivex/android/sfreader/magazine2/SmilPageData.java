/*
 * Wraps one parsed SMIL page by turning each seq element of the SMIL body into a SmilSeqData, in
 * document order, when it is constructed. It then hands them out by index until releaseRes empties
 * the list and zeroes the count.
 */
package com.quavivex.android.sfreader.magazine2;

import com.quavivex.bookformats.FormatPlugin;
import com.quavivex.bookformats.ceb.ocfparse.smil.SMILSeqElement;
import com.quavivex.bookformats.ceb.ocfparse.smil.Smil;

import java.util.ArrayList;

/**
 * 对应于smil解析树的page节点，应该不会改变
 *
 */
public final class SmilPageData {

	private Smil smil;

	public SmilPageData(Smil smil,FormatPlugin formatPlugin) {
		this.smil = smil;
		init(formatPlugin);
	}

	private void init(FormatPlugin formatPlugin) {
		// With a null SMIL or plugin nothing is built: the list stays null and seqSize stays 0, so
		// getSeqData returns null for every index.
		if (smil == null || formatPlugin == null) {
			return;
		}
		if (smil.body != null && smil.body.seqList != null) {
			seqSize = smil.body.seqList.size();
			seqDataList = new ArrayList<SmilSeqData>();
			for (SMILSeqElement e : smil.body.seqList) {
				seqDataList.add(new SmilSeqData(smil, e, formatPlugin));
			}
		}
	}

	private ArrayList<SmilSeqData> seqDataList;
	private int seqSize;
	public void releaseRes() {
		if (seqDataList != null) {
			seqDataList.clear();
		}
		seqSize = 0;
	}

	public SmilSeqData getSeqData(int seqIndex) {
		// Valid indexes are 0 to seqSize - 1, where seqSize is the count taken at construction, or 0 after releaseRes.
		if (seqIndex < 0 || seqIndex > seqSize - 1) {
			return null;
		}
		return seqDataList.get(seqIndex);
	}
}
