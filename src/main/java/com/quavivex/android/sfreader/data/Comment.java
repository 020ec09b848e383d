package com.quavivex.android.sfreader.data;

import java.io.Serializable;

/**
 * 评论
 */
public class Comment implements Serializable{

    /**评论ID**/
    public String commentID;
    
    /**内容**/
    public String content;
    /**评论用户**/
    public String fromUser;
    /**评论用户ID**/
    public String fromUserId;
    /**是否是作者回复**/
    public boolean isAuthorComment;
    /**是否删除**/
    public boolean isDeleted;
    /**时间**/
    public String time;
    /**楼层数**/
    public int floor;
    
    
    /**点赞**/
    public int supportValue;
    /**鸡蛋**/
    public int eggValue;
    /**鲜花**/
    public int flowerValue;
    /**是否为精华**/
    public boolean isEssence;
    /**是否为打赏评论**/
    public boolean isRewardComment;
    /**打赏金额**/
    public int rewardAmount;
}
