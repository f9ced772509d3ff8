/*
 * Read-only holder for one entry of the more-games list, filled by Gson. itemType says whether the
 * entry's file is shown as a picture or a video, and showClose is kept as the raw int the server
 * sent.
 */
package com.DraleVik.remote.bean;

/**
 * 更多游戏的一项：标题、介绍、展示的图片或视频文件、轮播图、下载地址和是否显示关闭按钮。
 */
public class MoreGameItem {

    public enum MoreGameItemType {
        PICTURE_TYPE,
        VIDEO_TYPE
    }

    private String title;
    private String description;
    private String fileUrl;
    private String pictureUrl;
    private String downloadUrl;
    private int showClose;
    /**
     * Gson maps this from the constant names PICTURE_TYPE or VIDEO_TYPE; any other text, or no
     * field, leaves it null.
     */
    private MoreGameItemType itemType;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public int getShowClose() {
        return showClose;
    }

    public MoreGameItemType getItemType() {
        return itemType;
    }
}
