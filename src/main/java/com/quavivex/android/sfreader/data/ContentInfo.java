package com.quavivex.android.sfreader.data;

import java.io.Serializable;
import java.util.ArrayList;

public class ContentInfo implements Serializable {
	
	/**
	 * The content-type codes are kept as strings ("10", "11", "127") so they can be compared with
	 * equals against contentType. Bookmark.toNewContentInfo compares against CONTENT_TYPE_VOICE
	 * this way.
	 */
	public static final String CONTENT_TYPE_TEXT = String.valueOf(10);
	public static final String CONTENT_TYPE_EPUB = String.valueOf(11);
	public static final String CONTENT_TYPE_VOICE = String.valueOf(127);
	public String copyrightMark;
	/**
	 * 内容ID
	 */
	public String contentID = "";
	/**
	 * 内容名称
	 */
	public String contentName = "";
	/**
	 * 	该内容对应目录的名称
	 */
	public String catalogName = "";
	/**
	 * 目录id
	 */
	public String catalogID = "";
	/**
	 * 	作者ID
	 */
	public String authorID = "";
	/**
	 * 	作者名称
	 */
	public String authorName = "";
	/**
	 * 	播音名称
	 */
	public String announcer = "";
	/**
	 * 	动漫期数
	 */
	public String contentNum = "";
	/**
	 * 所属系列ID
	 */
	public String serialID = "";
	/**
	 * 所属系列名
	 */
	public String serialName = "";
	/**
	 * 	内容描述
	 */
	public String description = "";
	/**
	 * 	推荐语
	 */
	public String recSentence = "";
	/**
	 * 排名
	 */
	public String count = "0";
	/**
	 * 内容类型: 10：文本	11：ePub	127：声频	2：图像
	 */
	public String contentType = "";
	/**
	 * 大LOGO地址
	 */
	public String bigLogo = "";
	/**
	 * 评分
	 */
	 public float mark = 0.0F;
	/**
	 * 收费模式: 1：包月	2：VIP	3：免费
	 */
	public String chargeMode = "";
	/**
	 * 价格(单位为分)
	 */
	public String price = "";
	/**
	 * 积分价
	 */
	public String pointsPrice = "";
	/**
	 * 优惠价(单位为分)
	 */
	public String offersPrice = "";
	/**
	 * 优惠方式
	 */
	public String offerspriceType = "";
	/**
	 * 进行VIP会员打折的折扣
	 */
	public String vipDiscount = "";
	/**
	 * 上架日期
	 */
	public String onlineDate = "";
	/**
	 * No initializer, so this is null until set, unlike the neighbouring "" fields.
	 */
	public String channelFreeDeadTime;
	/**
	 * 免费截止时间
	 */
	public String freeDeadTime;
	/**
	 * 	是否完结
	 */
	public boolean isFinished;
	/**
	 * 收费方式描述
	 */
	public String chargeDesc = "";
	/**
	 * 期刊内容列表
	 */
	public ArrayList<ContentInfo> periodContentList;
	/**
	 * 期刊内容个数
	 */
	public int periodContentCount;
	/**
	 * 总章节数
	 */
	public String totalChapterCount = "";
	/**
	 * Defaults to "" rather than null.
	 */
	public String status = "";
	
	/**
	 * 内容文件大小
	 * */
	public long fileSize;
	
	/**
	 * 	内容LOGO
	 */
	public String logoUrl;
	
	/**
	 * 	赏点价格
	 */
	public String readPointPrice = "";
	
	/**
	 * 	是否收藏
	 */
	public boolean isFavorite;
	
	/**
	 *	 	收藏人气
	 */
	public int favoriteValue;
	/**
	 *  点击量
	 */
	public int clickValue;
	/**
	 * 鸡蛋值
	 */
	public int eggValue;
	/**
	 * 鲜花值
	 */
	public int flowerValue;
	/***
	 *  评论数
	 */
	public int commentValue;
	/**
	 * 	推荐值
	 */
	public int recommendedValue;
	/**
	 * 信息列表的位置
	 */
	public int position;
	/**
	 * 内容显示的类型，如HighType=300为单内容	词条类型为5；HighType=400为系列内容	词条类型为6
	 */
	public String highType;
	/**
	 * 系列内容个数
	 */
	public int serialContentCount;
	/**
	 * 赠送书日期
	 */
	public String giftDate = "";
	/**
	 * 赠送书信息
	 */
	public String giftMessage = "";
	/**
	 * These four bookmark fields default to "", so a ContentInfo filled only with catalogue data
	 * still has non-null bookmark strings.
	 */
	public String bookmarkID = "";
	public String chapterID = "";
	public String chapterName = "";
	public String addBookmarkTime = "";
	
	/**
	 * 可以点击书籍下载的标识
	 */
	public boolean canDownload;
	
	/**
	 * 是否能够预定
	 */
	public boolean canBookUpdate;
	
	
	/**
	 *标识是否预定的标识
	 */
	public boolean isOrdered;
	
	/**
	 * Content的类型，单卷，多卷，期刊
	 */
	public int mimeType = 1;
	/**
	 * 多卷书详情
	 */
	public ArrayList<VolumnInfo> volumnInfoList;
	/**
	 * 最近更新的章节信息，用于书架更新提示
	 */
	public ChapterInfo mLastChapterInfo;
	/**系列部分等同于系列内容**/
	public ArrayList<SerialContent> serialContentList;
	/**
	 * Null until assigned, like the other list fields here; iterate only after a null check.
	 */
	public ArrayList<Block> blockList;
	/**
	 * 评论列表
	 */
	public ArrayList<Comment> commentlList;
	//以下字段为详情新增字段，非详情慎用
	/**
	 * 刊物类型
	 */
	public int magazineType;
	/**
	 * 期刊数量
	 */
	public String bookNum;
	/**
	 * 版权信息
	 */
	public Copyright copyright;
	/**
	 * 套餐信息
	 */
	public PackProductInfo packProductInfo;
	/**
	 * 免费章节数量
	 */
	public int freeChapterCount;
	/**
	 * Null by default; isSerial defaults to false.
	 */
	public String leftFreeTime;
	public boolean isSerial;
    /**
     * 俱乐部关系户信息：0无关系,1有关系,2已申请(兼容原俱乐部用户)
     */
	public int relationShip;
	
}
