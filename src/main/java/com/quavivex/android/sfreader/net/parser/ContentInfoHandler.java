/*
 * Builds a ContentInfo object graph from a book-detail XML response as it streams through SAX
 * callbacks. startElement creates the container objects (volumes, chapters, comments, blocks,
 * serial and period entries, a monthly pack product) and arms text capture for leaf elements.
 * characters gathers the leaf text into one shared buffer. endElement copies that text into
 * whichever object the current context flags select, then disarms capture. All context lives in
 * fields, so one instance serves one parse at a time, and the result is read through
 * getContentInfo afterwards.
 */
package com.quavivex.android.sfreader.net.parser;

import android.text.TextUtils;

import com.quavivex.android.sfreader.data.Block;
import com.quavivex.android.sfreader.data.BlockContent;
import com.quavivex.android.sfreader.data.ChapterInfo;
import com.quavivex.android.sfreader.data.Comment;
import com.quavivex.android.sfreader.data.ContentInfo;
import com.quavivex.android.sfreader.data.Copyright;
import com.quavivex.android.sfreader.data.PackProductInfo;
import com.quavivex.android.sfreader.data.SerialContent;
import com.quavivex.android.sfreader.data.VolumnInfo;
import com.quavivex.android.util.PriceUtil;
import com.pelrotra.sfreader.utils.SharedPreferencesUtil;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Matching uses localName, so the SAX parser has to be namespace-aware to report non-empty local
 * names. Every comparison ignores case except the SerialContentList check, which uses a
 * case-sensitive endsWith.
 */
public class ContentInfoHandler extends DefaultHandler {
	/**
	 * Root result, replaced by a fresh instance at each ContentInfo start tag. Most leaf fields
	 * fall back to it when no nested context flag claims them.
	 */
	private ContentInfo contentInfo;
	/**
	 * Chapter being filled inside a volume. It is reset to null when a VolumnInfo starts, so the
	 * type element can tell volume-level values from chapter-level ones.
	 */
	private ChapterInfo chapterInfo;
	/**
	 * Created at most once per handler and reused by later LastChapter elements, so it keeps
	 * values from an earlier element unless they are overwritten.
	 */
	private ChapterInfo lastChapterInfo;
	/**
	 * Set to 1 inside a leaf element listed in startElement and 0 otherwise. characters only
	 * appends while it is 1, so whitespace between container tags never reaches the buffer.
	 */
	private byte state;
	/**
	 * Shared text buffer, allocated lazily and cleared at each capturing start tag. endElement
	 * reads whatever it holds, so a branch for an element that did not clear it would see the
	 * previous element's text.
	 */
	private StringBuilder sb;
	/**
	 * Volume being filled between VolumnInfo start and end; it is appended to the root's volume
	 * list at its end tag.
	 */
	private VolumnInfo volumnInfo;
	/**
	 * True between VolumnInfo start and end; it decides whether a type value goes to a chapter or
	 * volume, or to the root's magazineType.
	 */
	private boolean isVolumnInfo;
	/**
	 * Comment being filled; it is added to the root's comment list at its end tag.
	 */
	private Comment comment;
	/**
	 * True between Comment start and end. It keeps a comment's flowerValue and eggValue from
	 * overwriting the book's counters.
	 */
	private boolean isComment;
	/**
	 * Block being filled; contentID and contentName inside it go to the current blockContent.
	 */
	private Block block;
	private BlockContent blockContent;
	/**
	 * Serial entry being filled; it also receives the author, channel and description values from
	 * the *Temp elements.
	 */
	private SerialContent serialContent;
	/** 标志当前是否在Block标签内 */
	private boolean isTagBlock;
	/** 标志当前是否在SerialContent标签内 */
	private boolean isTagSerial;
	/**
	 * Current period entry. It is added to the list when its start tag is seen, so later field
	 * writes land on the already-listed object.
	 */
	private ContentInfo periodCoontent;//期刊信息
	/**
	 * Built between MonthProductInfo start and end, then attached to contentInfo at the end tag.
	 */
	private PackProductInfo packProductInfo;
	/**
	 * Receives each SAX callback after this handler has processed it, whenever it is non-null.
	 */
	private PropertyChangeHandler mPropertyChangeHandler;
	
	/**
	 * Set between LastChapter start and end, so chapterID and chapterName go to lastChapterInfo
	 * instead of the volume chapter.
	 */
	private boolean isLastChapterInfo = false;//是否是最新章节
	
	/**
	 * 是否期刊
	 */
	private boolean isPeriodContent;
	/**
	 * 是否包月产品属性
	 */
	private boolean isMonthProduct;
	/**
	 * Returns the parsed root, or null when no ContentInfo element was seen. For content of type
	 * "4" that is not finished, each call also passes its contentID to
	 * SharedPreferencesUtil.removeDownloadedAllAndFinishedSerielizeBook, so calling the getter
	 * twice repeats that side effect.
	 */
	public ContentInfo getContentInfo() {
		
		// contentType is the raw element text compared as a string. isFinished stays false when
		// isFinish is absent or its text is anything but "true".
		if(contentInfo != null && "4".equals(contentInfo.contentType) && !contentInfo.isFinished) {
			//如果是连载
			SharedPreferencesUtil.removeDownloadedAllAndFinishedSerielizeBook(contentInfo.contentID);
		}
		
		return contentInfo;
	}
	
	/**
	 * SAX may deliver one element's text in several chunks, so the text is appended rather than
	 * assigned; the value is complete only at endElement.
	 */
	public void characters(char[] ch, int start, int length) throws SAXException {
		if (state == 1 && sb != null) {
			sb.append(ch, start, length);
		}
		
		if(mPropertyChangeHandler != null) {
        	mPropertyChangeHandler.characters(ch, start, length);
        }
	}

	/**
	 * Finishes an element. Leaf values are copied from sb into the object the context flags
	 * choose, and container end tags attach the finished child to its parent list. Parse errors in
	 * numeric fields are swallowed, leaving the field at its previous value.
	 */
	public void endElement(String uri, String localName, String qName) throws SAXException {
		
		if (localName.equalsIgnoreCase("ContentInfo")) {
			//DO NOTHING
		}else if(localName.equalsIgnoreCase("LastChapter")){
			// Clearing the flag makes any later chapterID or chapterName go to the volume chapter
			// again.
			isLastChapterInfo = false;
			if(lastChapterInfo != null){
				// The same reused instance is attached each time, so a second ContentInfo in the
				// stream would share it.
				contentInfo.mLastChapterInfo = lastChapterInfo;
			}
		} else if (localName.equalsIgnoreCase("contentID")) {
			// 重复索引的的contentID
			if (sb != null) {
				// Precedence is Block, then SerialContent, then PeriodContent, then the root. For
				// example, a contentID inside a BlockContent goes to blockContent even when
				// isPeriodContent is also true.
				if (isTagBlock) {
					if(blockContent != null){
						blockContent.contentID = sb.toString();
					}
				} else if(isTagSerial) {
					if(serialContent != null){
						serialContent.contentID = sb.toString();
					}
				}else if(isPeriodContent){
					if(periodCoontent != null){
						periodCoontent.contentID = sb.toString();
					}
				}else {
					if(contentInfo != null){
						contentInfo.contentID = sb.toString();
					}
				}
			}
		} else if (localName.equalsIgnoreCase("contentName")) {
			// 重复索引的的contentName
			if (sb != null) {
				if (isTagBlock) {
					if(blockContent != null){
						blockContent.contentName = sb.toString();
					}
				} else if(isTagSerial) {
					if(serialContent != null){
						serialContent.contentName = sb.toString();
					}
				}else if(isPeriodContent){
					if(periodCoontent != null){
						periodCoontent.contentName = sb.toString();
					}
				}else {
					if(contentInfo != null){
						contentInfo.contentName = sb.toString();
					}
				}
			}
		} else if (localName.equalsIgnoreCase("catalogName")) {
			if (sb != null) {
				if(contentInfo != null){
					contentInfo.catalogName = sb.toString();
				}
			}
		} else if (localName.equalsIgnoreCase("catalogID")) {
			if (sb != null) {
				if(contentInfo != null){
					contentInfo.catalogID = sb.toString();
				}
			}
		} else if (localName.equalsIgnoreCase("authorID")) {
			if (sb != null) {
				if(contentInfo != null){
					contentInfo.authorID = sb.toString();
				}
			}
		} else if (localName.equalsIgnoreCase("canBookUpdate")) {
			if (sb != null) {
				if(contentInfo != null){
					try {
						// Boolean.valueOf never throws and returns true only for "true" in any
						// case, so "1" or "yes" yields false and the catch is never reached.
						contentInfo.canBookUpdate = Boolean.valueOf(sb.toString());
					} catch (NumberFormatException e) {

					}
				}
			}
		} else if (localName.equalsIgnoreCase("authorName")) {
			if (sb != null) {
				if(contentInfo != null){
					contentInfo.authorName = sb.toString();
				}
			}
		} else if (localName.equalsIgnoreCase("contentNum")) {
			if (sb != null) {
				if(contentInfo != null){
					contentInfo.contentNum = sb.toString();
				}
			}
		} else if (localName.equalsIgnoreCase("leftFreeTime")) {
			if (sb != null) {
				if(contentInfo != null){
					contentInfo.leftFreeTime = sb.toString();
				}
			}
		} else if (localName.equalsIgnoreCase("serialID")) {
			if (sb != null) {
				if(contentInfo != null){
					// 可能为标签，或者字符串"NULL"
					contentInfo.serialID = sb.toString();
					// Example: text "NULL" or "null" becomes a real null, while an empty element
					// leaves an empty string.
					if("null".equalsIgnoreCase(contentInfo.serialID)) {
						contentInfo.serialID = null;
					}
				}
			}
		} else if (localName.equalsIgnoreCase("serialName")) {
			if (sb != null) {
				if(contentInfo != null){
					contentInfo.serialName = sb.toString();
				}
			}
		} else if (localName.equalsIgnoreCase("description")) {
			// 重复索引的的description
			if (sb != null) {
				if (isPeriodContent) {
					if(periodCoontent != null){
						periodCoontent.description = sb.toString();
					}
				}else {
					if(contentInfo != null){
						contentInfo.description = sb.toString();
					}
				}
			}
		} else if (localName.equalsIgnoreCase("count")) {
			if (sb != null) {
				if(contentInfo != null){
					contentInfo.count = sb.toString();
				}
			}
		} else if (localName.equalsIgnoreCase("contentType")) {
			if (sb != null) {
				if(contentInfo != null){
					contentInfo.contentType = sb.toString();
				}
			}
		} else if (localName.equalsIgnoreCase("mark")) {
			if (sb != null) {
				if(contentInfo != null){
					try {
						// A value Float.valueOf rejects, such as an empty string, leaves mark at
						// its earlier value.
						contentInfo.mark = Float.valueOf(sb.toString());
					} catch (Exception e) {

					}
				}
			}
		}else if (localName.equalsIgnoreCase("isAuthorComment")) {
			if (sb != null) {
				if(comment != null){
					try {
						comment.isAuthorComment = Boolean.valueOf(sb.toString());
					} catch (Exception e) {

					}
				}
			}
		}else if (localName.equalsIgnoreCase("isRewardComment")) {
			if (sb != null) {
				if(comment != null){
					try {
						comment.isRewardComment = Boolean.valueOf(sb.toString());
					} catch (Exception e) {

					}
				}
			}
		}else if (localName.equalsIgnoreCase("rewardAmount")) {
			if (sb != null) {
				if(comment != null){
					try {
						// Integer.valueOf rejects decimals and empty text, so for example "1.5"
						// leaves rewardAmount unchanged.
						comment.rewardAmount = Integer.valueOf(sb.toString());
					} catch (Exception e) {

					}
				}
			}
		}else if (localName.equalsIgnoreCase("isEssence")) {
			if (sb != null) {
				if(comment != null){
					try {
						comment.isEssence = Boolean.valueOf(sb.toString());
					} catch (Exception e) {

					}
				}
			}
		}else if (localName.equalsIgnoreCase("isDeleted")) {
			if (sb != null) {
				if(comment != null){
					try {
						comment.isDeleted = Boolean.valueOf(sb.toString());
					} catch (Exception e) {

					}
				}
			}
		} else if (localName.equalsIgnoreCase("clickValue")) {
			if (sb != null) {
				if(contentInfo != null){
					try {
						contentInfo.clickValue = Integer.valueOf(sb.toString());
					} catch (Exception e) {

					}
				}
			}
		} else if (localName.equalsIgnoreCase("commentValue")) {
			if (sb != null) {
				if(contentInfo != null){
					try {
						contentInfo.commentValue = Integer.valueOf(sb.toString());
					} catch (Exception e) {

					}
				}
			}
		} else if (localName.equalsIgnoreCase("recommendedValue")) {
			if (sb != null) {
				if(contentInfo != null){
					try {
						contentInfo.recommendedValue = Integer.valueOf(sb.toString());
					} catch (Exception e) {

					}
				}
			}
		} else if (localName.equalsIgnoreCase("favoriteValue")) {
			if (sb != null) {
				if(contentInfo != null){
					try {
						contentInfo.favoriteValue = Integer.valueOf(sb.toString());
					} catch (Exception e) {

					}
				}
			}
		} else if (localName.equalsIgnoreCase("flowerValue") && !isComment) {
			// Outside a Comment the value belongs to the book. Inside a Comment the later branch
			// sets the comment's value.
			if(!isComment){
				if (sb != null) {
					if(contentInfo != null){
						try {
							contentInfo.flowerValue = Integer.valueOf(sb.toString());
						} catch (Exception e) {

						}
					}
				}
			}
		} else if (localName.equalsIgnoreCase("eggValue") && !isComment) {
			// Inside a Comment this branch's condition fails, and the comment-level eggValue
			// branch further down handles the element.
			if(!isComment){
				if (sb != null) {
					if(contentInfo != null){
						try {
							contentInfo.eggValue = Integer.valueOf(sb.toString());
						} catch (Exception e) {

						}
					}
				}
			}
		} else if (localName.equalsIgnoreCase("canDownload")) {
			if (sb != null) {
				if(contentInfo != null){
					try {
						contentInfo.canDownload = Boolean.valueOf(sb.toString());
					} catch (Exception e) {

					}
				}
			}
		} else if (localName.equalsIgnoreCase("isSerial")) {
			if (sb != null) {
				if(contentInfo != null){
					try {
						contentInfo.isSerial = Boolean.valueOf(sb.toString());
					} catch (Exception e) {

					}
				}
			}
		} else if (localName.equalsIgnoreCase("isFinish")) {
			if (sb != null) {
				if(contentInfo != null){
					try {
						contentInfo.isFinished = Boolean.valueOf(sb.toString());
					} catch (Exception e) {

					}
				}
			}
		} else if (localName.equalsIgnoreCase("price")) {
			if (sb != null) {
				// Inside MonthProductInfo the price belongs to the pack product, which keeps both
				// the raw text and the PriceUtil-formatted value. Elsewhere only the formatted
				// value is stored on the root.
				if(isMonthProduct && packProductInfo != null){
					packProductInfo.readPointPrice = sb.toString();
					packProductInfo.price = PriceUtil.formatPrice(sb);
				}else {
					if(contentInfo != null){
						contentInfo.price = PriceUtil.formatPrice(sb);
					}
				}
			}
		} else if (localName.equalsIgnoreCase("Pointsprice")) {
			if (sb != null) {
				if(contentInfo != null){
					contentInfo.pointsPrice = sb.toString();
				}
			}
		} else if (localName.equalsIgnoreCase("Offersprice")) {
			if (sb != null) {
				if(contentInfo != null){
					contentInfo.offersPrice = PriceUtil.formatPrice(sb);
				}
			}
		} else if (localName.equalsIgnoreCase("offerspriceType")) {
			if (sb != null) {
				if(contentInfo != null){
					contentInfo.offerspriceType = sb.toString();
				}
			}
		} else if(localName.equalsIgnoreCase("VIPDiscount")) {
			if (sb != null) {
				if(contentInfo != null){
					contentInfo.vipDiscount = sb.toString();
				}
			}
		} else if (localName.equalsIgnoreCase("filesize")) {
			if (sb != null) {
				if(contentInfo != null){
					try {
						// Long.valueOf accepts only whole numbers, so "12.5" or an empty element
						// keeps the earlier fileSize.
						contentInfo.fileSize = Long.valueOf(sb.toString());
					} catch (Exception e) {

					}
				}
			}
		} else if(localName.equalsIgnoreCase("onlineDate")) {
			if(sb != null) {
				if(contentInfo != null) {
					String text = sb.toString();
					//去掉后面的时间,只显示日期
					if(!TextUtils.isEmpty(text)){
						// Keeps only the text before the first space, so "A B" becomes "A". A
						// leading space gives index 0, and then the text is kept whole.
						int index = text.indexOf(" ");
						if(index > 0){
							text = text.substring(0, index);
						}
					}
					contentInfo.onlineDate = text;
				}
			}
		} else if(localName.equalsIgnoreCase("totalChapterCount")) {
			if(sb != null) {
				if(contentInfo != null) {
					contentInfo.totalChapterCount = sb.toString();
				}
			}
		} else if(localName.equalsIgnoreCase("chargeDesc")) {
			if(sb != null) {
				if(contentInfo != null) {
					contentInfo.chargeDesc = sb.toString();
				}
			}
		} else if (localName.equalsIgnoreCase("volumnName")) {
			if (sb != null) {
				if(volumnInfo != null){
					volumnInfo.volumnName = sb.toString();
				}
			}
		} else if (localName.equalsIgnoreCase("volumnID")) {
			if (sb != null) {
				if(volumnInfo != null){
					volumnInfo.volumnID = sb.toString();
				}
			}
		} else if (localName.equalsIgnoreCase("ChapterInfo")) {
			// A chapter is added only at its end tag, into the list the ChapterInfoList start tag
			// gave the volume.
			if (volumnInfo != null && chapterInfo != null) {
				volumnInfo.chapterInfoList.add(chapterInfo);
			}
		} else if (localName.equalsIgnoreCase("chapterID")) {
			// While inside LastChapter, chapter fields go only to lastChapterInfo, leaving the
			// volume chapter untouched.
			if(isLastChapterInfo){
				if (sb != null) {
					if(lastChapterInfo != null){
						lastChapterInfo.chapterID = sb.toString();
					}
				}
			}else{
				if (sb != null) {
					if(chapterInfo != null){
						chapterInfo.chapterID = sb.toString();
					}
				}
			}
		} else if (localName.equalsIgnoreCase("chapterName")) {
			if(isLastChapterInfo){
				if (sb != null) {
					if(lastChapterInfo != null){
						lastChapterInfo.chapterName = sb.toString();
					}
				}
			}else{
				if (sb != null) {
					if(chapterInfo != null){
						chapterInfo.chapterName = sb.toString();
					}
				}
			}
		} else if (localName.equalsIgnoreCase("type")) {
			if (sb != null) {
				try {
					String text = sb.toString();
					// Inside a VolumnInfo, type goes to the current chapter once a chapter of this
					// volume has been created, and to the volume otherwise. Outside a volume it is
					// the magazine type.
					if(isVolumnInfo){
						if(chapterInfo != null){
							chapterInfo.type = Integer.valueOf(text);
						}else {
							volumnInfo.type = Integer.valueOf(text);
						}
						// Each chapter or volume whose type text is "0" adds one to
						// freeChapterCount; for example, chapters typed 0, 0, 1 give 2. Because
						// Integer.valueOf runs first, unparsable text jumps to the catch and skips
						// the count.
						if(!TextUtils.isEmpty(text)){
							if(text.equals("0")){//作品的免费章节数
								if(contentInfo != null){
									contentInfo.freeChapterCount++;
								}
							}
						}
					}else {
						if(contentInfo != null){
							contentInfo.magazineType = Integer.valueOf(sb.toString());
						}
					}
				} catch (Exception e) {
				}
			}
		} else if (localName.equalsIgnoreCase("VolumnInfo")) {
			// The flag is cleared, so a type element after this volume is read as magazineType.
			isVolumnInfo = false;
			if (contentInfo != null && volumnInfo != null) {
				contentInfo.volumnInfoList.add(volumnInfo);
			}
		} else if (localName.equalsIgnoreCase("Comment")) {
			// 重复索引的的Comment
			if (contentInfo != null && comment != null) {
				// A comment is kept only when the root exists and CommentList already created its
				// list.
				contentInfo.commentlList.add(comment);
			}
			isComment = false;
		} else if (localName.equalsIgnoreCase("commentID")) {
			if (sb != null) {
				if(comment != null){
					comment.commentID = sb.toString();
				}
			}
		} else if (localName.equalsIgnoreCase("time")) {
			if (sb != null) {
				if(comment != null){
					comment.time = sb.toString();
				}
			}
		} else if (localName.equalsIgnoreCase("fromUser")) {
			if (sb != null) {
				if(comment != null){
					comment.fromUser = sb.toString();
				}
			}
		} else if(localName.equalsIgnoreCase("fromUserId")) {
			if (sb != null) {
				if(comment != null){
					comment.fromUserId = sb.toString();
				}
			}
		} else if (localName.equalsIgnoreCase("floor")) {
			if (sb != null) {
				if(comment != null){
					try {
						comment.floor = Integer.valueOf(sb.toString());
					} catch (Exception e) {
					}
				}
			}
		} else if (localName.equalsIgnoreCase("content")) {
			if (sb != null) {
				if(comment != null){
					comment.content = sb.toString();
				}
			}
		} else if (localName.equalsIgnoreCase("flowerValue")) {// 评论
			if (sb != null) {
				if(comment != null){
					try {
						comment.flowerValue = Integer.valueOf(sb.toString());
					} catch (Exception e) {
					}
				}
			}
		} else if (localName.equalsIgnoreCase("eggValue")) {// 评论
			if (sb != null) {
				if(comment != null){
					try {
						comment.eggValue = Integer.valueOf(sb.toString());
					} catch (Exception e) {
					}
				}
			}
		} else if (localName.equalsIgnoreCase("supportValue")) {// 评论
			if (sb != null) {
				if(comment != null){
					try {
						comment.supportValue = Integer.valueOf(sb.toString());
					} catch (Exception e) {
					}
				}
			}
		} else if (localName.equalsIgnoreCase("Block")) {
			// Clearing isTagBlock restores routing of contentID and contentName to the serial,
			// period or root targets.
			isTagBlock = false;
			if (contentInfo != null && block != null) {
				contentInfo.blockList.add(block);
			}
		} else if (localName.equalsIgnoreCase("blockName")) {
			if (sb != null) {
				if(block != null){
					block.blockName = sb.toString();
				}
			}
		} else if (localName.equalsIgnoreCase("BlockContent")) {
			// Adds the entry to the current block, whose list comes from the BlockContentList
			// start tag.
			if (blockContent != null && block != null) {
				block.blockContentList.add(blockContent);
			}
		} else if (localName.equalsIgnoreCase("publisher")) {
			if (sb != null) {
				if(contentInfo != null){
					if(contentInfo.copyright != null){
						contentInfo.copyright.publisher = sb.toString();
					}
				}
			}
		} else if (localName.equalsIgnoreCase("isbn")) {
			if (sb != null) {
				if(contentInfo != null){
					if(contentInfo.copyright != null){
						contentInfo.copyright.isbn = sb.toString();
					}
				}
			}
		} else if (localName.equalsIgnoreCase("validity")) {
			if (sb != null) {
				if(contentInfo != null){
					if(contentInfo.copyright != null){
						contentInfo.copyright.validity = sb.toString();
					}
				}
			}
		} else if (localName.equalsIgnoreCase("infomation")) {
			if (sb != null) {
				if(contentInfo != null){
					if(contentInfo.copyright != null){
						contentInfo.copyright.infomation = sb.toString();
					}
				}
			}
		} else if (localName.equalsIgnoreCase("SerialContent")) {
			isTagSerial = false;
			if (serialContent != null && contentInfo != null && contentInfo.serialContentList != null) {
				// 最多3个更多系列作品
				if(contentInfo.serialContentList.size() < 3) {
					contentInfo.serialContentList.add(serialContent);
				}
			}
		} else if (localName.equalsIgnoreCase("serialContentCount")) {
			if (sb != null) {
				if(contentInfo != null){
					try {
						contentInfo.serialContentCount = Integer.valueOf(sb.toString());
					} catch (Exception e) {
					}
				}
			}
		} else if (localName.equalsIgnoreCase("isLastest")) {
			if (sb != null) {
				if(serialContent != null){
					try {
						serialContent.isLastest = Boolean.valueOf(sb.toString());
					} catch (Exception e) {

					}
				}
			}
		} else if (localName.equalsIgnoreCase("smallLogo")) {
			if (sb != null) {
				if (isTagSerial) {
					if(serialContent != null){
						serialContent.logoUrl = sb.toString();
					}
				}else if(isPeriodContent){
					if(contentInfo != null){
						// A period logo is stored only when the root's contentType was already
						// parsed and is not "2". If contentType comes later in the document, the
						// logo is dropped.
						if(contentInfo.contentType != null && !contentInfo.contentType.equals("2")){
							if(periodCoontent != null){
								periodCoontent.logoUrl =  sb.toString();
							}
						}
					}
				}else {
					if(contentInfo != null){
						contentInfo.logoUrl = sb.toString();
					}
				}
			}
		} else if(localName.equalsIgnoreCase("isOrdered")) {
			// TextUtils.isEmpty rejects both null and empty buffers, so an empty element leaves
			// isOrdered untouched instead of turning it false.
			if(!TextUtils.isEmpty(sb)) {
				if(contentInfo != null) {
					try {
						contentInfo.isOrdered = Boolean.valueOf(sb.toString());
					} catch (Exception e) {

					}
				}
			}
		} else if(localName.equalsIgnoreCase("isFavorite")) {
			if(!TextUtils.isEmpty(sb)) {
				if(contentInfo != null) {
					try {
						contentInfo.isFavorite = Boolean.valueOf(sb.toString());
					} catch (Exception e) {

					}
				}
			}
		} else if(localName.equalsIgnoreCase("chargeMode")) {
			if(sb != null) {
				if(contentInfo != null) {
					contentInfo.chargeMode = sb.toString();
				}
			}
		} else if(localName.equalsIgnoreCase("periodContentCount")) {
			if(!TextUtils.isEmpty(sb)){
				if(contentInfo != null) {
					try {
						contentInfo.periodContentCount = Integer.valueOf(sb.toString());
					}catch (NumberFormatException e) {

					}
				}
			}
		} else if(localName.equalsIgnoreCase("PeriodContent")) {
			// Only the flag is cleared here; the entry was already put in the list at its start
			// tag.
			isPeriodContent = false;
		} else if(localName.equalsIgnoreCase("readPointPrice")) {
			if(sb != null) {
				if(contentInfo != null) {
					contentInfo.readPointPrice = sb.toString();
				}
			}
		} else if(localName.equalsIgnoreCase("copyrightMark")) {
			if(sb != null) {
				if(contentInfo != null) {
					contentInfo.copyrightMark = sb.toString();
				}
			}
		} else if(localName.equalsIgnoreCase("bookNum")) {
			if(!TextUtils.isEmpty(sb)){
				periodCoontent.bookNum = sb.toString();
			}
		} else if(localName.equalsIgnoreCase("MonthProductInfo")) {
			isMonthProduct = false;
			// Attaches the pack product built since the matching start tag.
			contentInfo.packProductInfo = packProductInfo;
		} else if(localName.equalsIgnoreCase("productId")) {
			if(sb != null) {
				if(packProductInfo != null) {
					// productId and productName fill the pack product's catalogID and catalogName.
					packProductInfo.catalogID = sb.toString();
				}
			}
		} else if(localName.equalsIgnoreCase("productName")) {
			if(sb != null) {
				if(packProductInfo != null) {
					packProductInfo.catalogName = sb.toString();
				}
			}
		} else if(localName.equalsIgnoreCase("currentState")) {
			if(sb != null) {
				if(packProductInfo != null) {
					packProductInfo.currentState = sb.toString();
				}
			}
		} else if(localName.equalsIgnoreCase("authorIdTemp")) {
			if(sb != null) {
				if(serialContent != null) {
					serialContent.authorId = sb.toString();
				}
			}
		} else if(localName.equalsIgnoreCase("authorNameTemp")) {
			if(sb != null) {
				if(serialContent != null) {
					serialContent.authorName = sb.toString();
				}
			}
		} else if(localName.equalsIgnoreCase("channelNameTemp")) {
			if(sb != null) {
				if(serialContent != null) {
					serialContent.channelName = sb.toString();
				}
			}
		} else if(localName.equalsIgnoreCase("descTemp")) {
			if(sb != null) {
				if(serialContent != null) {
					serialContent.desc = sb.toString();
				}
			}
		} else if (localName.equalsIgnoreCase("freeChapterNum")) {
			if (sb != null) {
				if(contentInfo != null){
					try {
						// Replaces any tally built from earlier type "0" values. Chapters parsed
						// after this element add onto the new number.
						contentInfo.freeChapterCount = Integer.valueOf(sb.toString());
					} catch (Exception e) {

					}
				}
			}
		} else if(localName.equalsIgnoreCase("freeDeadTime")) {
			if (sb != null) {
				if(contentInfo != null){
					contentInfo.freeDeadTime =sb.toString();
				}
			}
		}else if(localName.equalsIgnoreCase("channelFreeDeadTime")) {
			if (sb != null) {
				if(contentInfo != null){
					contentInfo.channelFreeDeadTime = sb.toString();
				}
			}
		} else if(localName.equalsIgnoreCase("highType")) {
			if (sb != null) {
				if(contentInfo != null){
					contentInfo.highType = sb.toString();
				}
			}
		}
		// Resetting here stops capture after every end tag, including container tags. Text between
		// sibling elements is therefore ignored until the next capturing start tag.
		state = 0;
		
		// Forwarded only after this handler has stored the element.
		if(mPropertyChangeHandler != null) {
        	mPropertyChangeHandler.endElement(uri, localName, qName);
        }
	}

	/**
	 * Creates the container objects and list holders, and arms text capture for the leaf elements
	 * listed below.
	 */
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		if (localName.equalsIgnoreCase("ContentInfo")) {
			// Each ContentInfo start discards the previous root, so only the last one in the
			// stream is returned.
			contentInfo = new ContentInfo();
		} else if (localName.equalsIgnoreCase("contentID")
				|| localName.equalsIgnoreCase("contentName")
				|| localName.equalsIgnoreCase("catalogID")
				|| localName.equalsIgnoreCase("catalogName")
				|| localName.equalsIgnoreCase("authorID")
				|| localName.equalsIgnoreCase("canBookUpdate")
				|| localName.equalsIgnoreCase("authorName")
				|| localName.equalsIgnoreCase("contentNum")
				|| localName.equalsIgnoreCase("leftFreeTime")
				|| localName.equalsIgnoreCase("serialID")
				|| localName.equalsIgnoreCase("serialName")
				|| localName.equalsIgnoreCase("description")
				|| localName.equalsIgnoreCase("count")
				|| localName.equalsIgnoreCase("contentType")
				|| localName.equalsIgnoreCase("mark")
				|| localName.equalsIgnoreCase("clickValue")
				|| localName.equalsIgnoreCase("commentValue")
				|| localName.equalsIgnoreCase("recommendedValue")
				|| localName.equalsIgnoreCase("flowerValue")
				|| localName.equalsIgnoreCase("eggValue")
				|| localName.equalsIgnoreCase("favoriteValue")
				|| localName.equalsIgnoreCase("freeChapterNum")
				|| localName.equalsIgnoreCase("canDownload")
				|| localName.equalsIgnoreCase("isSerial")
				|| localName.equalsIgnoreCase("isFinish")
				|| localName.equalsIgnoreCase("price")
				|| localName.equalsIgnoreCase("filesize")
				|| localName.equalsIgnoreCase("Pointsprice")
				|| localName.equalsIgnoreCase("Offersprice")
				|| localName.equalsIgnoreCase("offerspriceType")
				|| localName.equalsIgnoreCase("VIPDiscount") 
				|| localName.equalsIgnoreCase("onlineDate")
				|| localName.equalsIgnoreCase("totalChapterCount")
				|| localName.equalsIgnoreCase("chargeDesc")
				|| localName.equalsIgnoreCase("volumnName")
				|| localName.equalsIgnoreCase("volumnID")
				|| localName.equalsIgnoreCase("chapterID")
				|| localName.equalsIgnoreCase("chapterName")
				|| localName.equalsIgnoreCase("type")
				|| localName.equalsIgnoreCase("commentID")
				|| localName.equalsIgnoreCase("fromUser")
				|| localName.equalsIgnoreCase("fromUserId")
				|| localName.equalsIgnoreCase("floor")
				|| localName.equalsIgnoreCase("time")
				|| localName.equalsIgnoreCase("content")
				|| localName.equalsIgnoreCase("flowerValue")
				|| localName.equalsIgnoreCase("eggValue")
				|| localName.equalsIgnoreCase("supportValue")
				|| localName.equalsIgnoreCase("blockName")
				|| localName.equalsIgnoreCase("publisher")
				|| localName.equalsIgnoreCase("isbn")
				|| localName.equalsIgnoreCase("validity")
				|| localName.equalsIgnoreCase("infomation")
				|| localName.equalsIgnoreCase("smallLogo")
				|| localName.equalsIgnoreCase("isLastest")
				|| localName.equalsIgnoreCase("serialContentCount")
				|| localName.equalsIgnoreCase("authorIdTemp")
				|| localName.equalsIgnoreCase("authorNameTemp")
				|| localName.equalsIgnoreCase("channelNameTemp")
				|| localName.equalsIgnoreCase("descTemp")
				|| localName.equalsIgnoreCase("chargeMode") 
				|| localName.equalsIgnoreCase("isOrdered")
				|| localName.equalsIgnoreCase("isFavorite")
				|| localName.equalsIgnoreCase("periodContentCount")
				|| localName.equalsIgnoreCase("readPointPrice")
				|| localName.equalsIgnoreCase("copyrightMark")
				|| localName.equalsIgnoreCase("bookNum")
				|| localName.equalsIgnoreCase("productId") 
				|| localName.equalsIgnoreCase("productName") 
				|| localName.equalsIgnoreCase("currentState")
				|| localName.equalsIgnoreCase("freeDeadTime")
				|| localName.equalsIgnoreCase("channelFreeDeadTime")
				|| localName.equalsIgnoreCase("highType")
				|| localName.equalsIgnoreCase("isAuthorComment")
				|| localName.equalsIgnoreCase("isRewardComment")
				|| localName.equalsIgnoreCase("rewardAmount")
				|| localName.equalsIgnoreCase("isEssence")
				|| localName.equalsIgnoreCase("isDeleted")
				) {
			// Names missing from this list never capture text, so a leaf element handled in
			// endElement must also appear here.
			state = 1;
			if (sb == null) {
				sb = new StringBuilder();
			} else {
				// One buffer is reused for every element, and clearing it keeps one element's text
				// from leaking into the next.
				sb.delete(0, sb.length());
			}
		} else if (localName.equalsIgnoreCase("VolumnInfo")) {
			isVolumnInfo = true;
			volumnInfo = new VolumnInfo();
			// Resetting the chapter sends a type element before this volume's first chapter to the
			// volume.
			chapterInfo = null;
		} else if (localName.equalsIgnoreCase("ChapterInfoList")) {
			volumnInfo.chapterInfoList = new ArrayList<ChapterInfo>();
		} else if (localName.equalsIgnoreCase("ChapterInfo")) {
			chapterInfo = new ChapterInfo();
		} else if (localName.equalsIgnoreCase("LastChapter")) {
			if(lastChapterInfo == null){
				// Only the first LastChapter creates an instance; later ones refill the same
				// object.
				lastChapterInfo = new ChapterInfo();
			}
			isLastChapterInfo = true;
		} else if (localName.equalsIgnoreCase("VolumnInfoList")) {
			contentInfo.volumnInfoList = new ArrayList<VolumnInfo>();
		} else if (localName.equalsIgnoreCase("CommentList")) {
			contentInfo.commentlList = new ArrayList<Comment>();
		} else if (localName.equalsIgnoreCase("Comment")) {
			comment = new Comment();
			isComment = true;
		} else if (localName.equalsIgnoreCase("BlockList")) {
			contentInfo.blockList = new ArrayList<Block>();
		} else if (localName.equalsIgnoreCase("Block")) {
			isTagBlock = true;
			block = new Block();
		} else if (localName.equalsIgnoreCase("BlockContentList")) {
			if (block != null) {
				block.blockContentList = new ArrayList<BlockContent>();
			}
		} else if (localName.equalsIgnoreCase("BlockContent")) {
			blockContent = new BlockContent();
		} else if (localName.equalsIgnoreCase("Copyright")) {
			contentInfo.copyright = new Copyright();
		} 
		// 系列作品结构 <SerialContentList>
		// <SerialContentCount>35</SerialContentCount>
		// <SerialContent>
		// <contentID />
		// <contentName />
		// <isLastest />
		// <smallLogo />
		else if (localName.endsWith("SerialContentList")) {
			// Any local name ending in SerialContentList matches, case-sensitively. A differently
			// cased name would not create the list, and SerialContent entries would then be
			// dropped at their end tag.
			contentInfo.serialContentList = new ArrayList<SerialContent>();
		} else if (localName.equalsIgnoreCase("SerialContent")) {
			isTagSerial = true;
			serialContent = new SerialContent();
		} else if(localName.equalsIgnoreCase("periodContentList")) {
			if(contentInfo != null){
				contentInfo.periodContentList = new ArrayList<ContentInfo>();
			}
		} else if(localName.equalsIgnoreCase("PeriodContent")) {
			periodCoontent = new ContentInfo();
			isPeriodContent = true;
			// The entry is listed before its fields are read. Without an earlier periodContentList
			// tag it is still filled but never stored.
			if(contentInfo != null && contentInfo.periodContentList != null){
				contentInfo.periodContentList.add(periodCoontent);
			}
		} else if(localName.equalsIgnoreCase("MonthProductInfo")) {
			isMonthProduct = true;
			// Each MonthProductInfo gets a fresh product, and price elements inside it go to this
			// object while isMonthProduct is true.
			packProductInfo = new PackProductInfo();
		}
		
		if(mPropertyChangeHandler != null) {
        	mPropertyChangeHandler.startElement(uri, localName, qName, attributes);
        }
	}

}
