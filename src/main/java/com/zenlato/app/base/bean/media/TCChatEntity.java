/*
 * Holds one chat message: sender and anchor ids, sender name, text, a type code, and grade and fan
 * badge display data. Only the sender name, content and type take part in equals and hashCode. Two
 * messages with the same name, text and type therefore count as equal even when ids or grades
 * differ. This matters to any set or list lookup that holds them.
 */
package com.zenlato.app.base.bean.media;

/**
 * 聊天的实体类
 */
public class TCChatEntity {

    private String from;// 用户id
    private String anchorId;// 主播的id

    /**
     * Read and written through getSenderName and setSenderName; may hold null.
     */
    private String grpSendName;
    private String content;
    private int type;

    private int userGrade;//用户等级
    private String userGradeImg;//用户等级图片
    private String fansBrandDesc;//粉丝等级描述
    private int fansGrade;//粉丝等级
    private String fansGradeImg;//粉丝等级图片

    public String getAnchorId() {
        return anchorId;
    }

    public void setAnchorId(String anchorId) {
        this.anchorId = anchorId;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getUserGradeImg() {
        return userGradeImg;
    }

    public void setUserGradeImg(String userGradeImg) {
        this.userGradeImg = userGradeImg;
    }

    public String getFansBrandDesc() {
        return fansBrandDesc;
    }

    public void setFansBrandDesc(String fansBrandDesc) {
        this.fansBrandDesc = fansBrandDesc;
    }

    public int getFansGrade() {
        return fansGrade;
    }

    public void setFansGrade(int fansGrade) {
        this.fansGrade = fansGrade;
    }

    public String getFansGradeImg() {
        return fansGradeImg;
    }

    public void setFansGradeImg(String fansGradeImg) {
        this.fansGradeImg = fansGradeImg;
    }

    public int getUserGrade() {
        return userGrade;
    }

    public void setUserGrade(int userGrade) {
        this.userGrade = userGrade;
    }

    /**
     * Gives an empty string when no name was set, so callers can show it without a null check.
     * equals and hashCode read the raw field, so a null name and an empty name are not equal.
     */
    public String getSenderName() {
        return grpSendName == null ? "" : grpSendName;
    }

    public void setSenderName(String name) {
        this.grpSendName = name;
    }

    public String getContent() {
        return content;
    }

    /**
     * The parameter is named context but is stored as the message content.
     */
    public void setContent(String context) {
        this.content = context;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Checks type first, then sender name, then content, and returns false at the first mismatch.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TCChatEntity)) {
            return false;
        }

        TCChatEntity p = (TCChatEntity) obj;

        boolean ret = true;
        if(getType() != p.getType()){
            ret = false;
            return ret;
        }
        // A null name matches only another null name; the same rule holds for content below.
        if (grpSendName != null ? !grpSendName.equals(p.grpSendName) : p.grpSendName != null){
            ret = false;
            return ret;
        }
        if (getContent() != null ? !getContent().equals(p.getContent()) : p.getContent() != null){
            ret = false;
            return ret;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Mixes the same three fields as equals, so equal messages hash alike. For example, null
        // name and content with type 2 give 31*(31*0+0)+2 = 2.
        int result = grpSendName != null ? grpSendName.hashCode() : 0;
        result = 31*result + (getContent() != null ? getContent().hashCode() : 0);
        result = 31*result + getType();
        return result;
    }

    @Override
    public String toString() {
        // Prints the raw fields, so unset strings show as null.
        return "TCChatEntity{" +
                "from='" + from + '\'' +
                ", anchorId='" + anchorId + '\'' +
                ", grpSendName='" + grpSendName + '\'' +
                ", content='" + content + '\'' +
                ", type=" + type +
                ", userGrade=" + userGrade +
                ", userGradeImg='" + userGradeImg + '\'' +
                ", fansBrandDesc='" + fansBrandDesc + '\'' +
                ", fansGrade=" + fansGrade +
                ", fansGradeImg='" + fansGradeImg + '\'' +
                '}';
    }
}
