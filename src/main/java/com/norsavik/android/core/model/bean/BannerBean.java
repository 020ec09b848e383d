/*
 * Models a home-screen carousel item: image, display names and a target identified by type and
 * objectId. updateBookType folds bookType into type so callers can branch on type alone.
 */
package com.norsavik.android.core.model.bean;

/**
 * 首页轮播实体
 */
public class BannerBean {

    /**
     * id : 4
     * imageUrl : https://images.example/banner.jpg
     * objectId : 6
     * bannerName : 我是主题信息
     * objectName : 《楼梯人》
     */

    private long id;
    private String imageUrl;
    private int type;
    private long objectId;
    private String bannerName;
    private String objectName;
    /**
     * bookType has no getter; it is read only inside updateBookType.
     */
    private int bookType; //类型为1时为书的类型


    public String getBannerName() {
        return bannerName;
    }

    public long getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public long getObjectId() {
        return objectId;
    }

    public String getObjectName() {
        return objectName;
    }

    public int getType() {
        return type;
    }

    /**
     * 更新类型：类型为1时按bookType区分，图文书籍为1，其他为0
     */
    public void updateBookType() {
        // Only type 1 is rewritten: bookType 1 keeps it at 1 and any other bookType turns it into
        // 0, so type 1 with bookType 2 becomes 0 while type 3 stays 3. A second call changes
        // nothing further.
        if(1 == type){
            //切换
            if(bookType == 1){
                //图文书籍
                type = 1;
            }else{
                type = 0;
            }
        }

    }
}
