/*
 * Holds one gift's fields as plain values with chained setters; int fields stay 0 and strings null
 * until set. Elsewhere in the live screens, GiftRootLayout matches rows on sendUserId together
 * with giftId and reads giftIconMini for a row's icon, while playSLIDEAnimation builds its SVGA
 * URL from giftIcon.
 */
package com.zenlato.app.module.media.live.gift;

/**
 * One gift as the room shows it: what was sent (id, name, icons, type, price), how many in a row,
 * and by whom. The setters return the model so a gift is built in one chain. limit is how many more
 * of this gift the sender's balance still covers.
 */
public class GiftModel {
    private String giftId;
    private String giftName;
    /**
     * GiftRootLayout counts a value of 0 or less as 1 when starting or adding to a row, so an
     * unset count still shows as x1.
     */
    private int giftCount;
    /**
     * Read by playSLIDEAnimation as the SVGA file location after generateImgPath; if no URL can be
     * built, that gift leaves the queue without playing.
     */
    private String giftIcon;
    private String giftIconMini;
    private int giftPrice;
    private int giftType;
    private int actTime;
    /**
     * Together with giftId, the key GiftRootLayout uses to merge a repeat gift into a row already
     * on screen.
     */
    private String sendUserId;
    private String sendUserName;
    private String sendUserPic;
    private int limit;

    public String getGiftId() {
        return giftId;
    }

    public GiftModel setGiftId(String giftId) {
        this.giftId = giftId;
        return this;
    }

    public String getGiftName() {
        return giftName;
    }

    public GiftModel setGiftName(String giftName) {
        this.giftName = giftName;
        return this;
    }

    public int getGiftCount() {
        return giftCount;
    }

    public GiftModel setGiftCount(int giftCount) {
        this.giftCount = giftCount;
        return this;
    }

    public String getGiftIcon() {
        return giftIcon;
    }

    public GiftModel setGiftIcon(String giftIcon) {
        this.giftIcon = giftIcon;
        return this;
    }

    public String getGiftIconMini() {
        return giftIconMini;
    }

    public GiftModel setGiftIconMini(String giftIconMini) {
        this.giftIconMini = giftIconMini;
        return this;
    }

    public int getGiftPrice() {
        return giftPrice;
    }

    public GiftModel setGiftPrice(int giftPrice) {
        this.giftPrice = giftPrice;
        return this;
    }

    public int getGiftType() {
        return giftType;
    }

    public GiftModel setGiftType(int giftType) {
        this.giftType = giftType;
        return this;
    }

    public int getActTime() {
        return actTime;
    }

    public GiftModel setActTime(int actTime) {
        this.actTime = actTime;
        return this;
    }

    public String getSendUserId() {
        return sendUserId;
    }

    public GiftModel setSendUserId(String sendUserId) {
        this.sendUserId = sendUserId;
        return this;
    }

    public String getSendUserName() {
        return sendUserName;
    }

    public GiftModel setSendUserName(String sendUserName) {
        this.sendUserName = sendUserName;
        return this;
    }

    public String getSendUserPic() {
        return sendUserPic;
    }

    public GiftModel setSendUserPic(String sendUserPic) {
        this.sendUserPic = sendUserPic;
        return this;
    }

    public int getLimit() {
        return limit;
    }

    public GiftModel setLimit(int limit) {
        this.limit = limit;
        return this;
    }

    /**
     * Lists only the id, name, count, sender id and limit; icons, price, type, timing and the
     * sender's name and picture are left out.
     */
    @Override
    public String toString() {
        return "GiftModel{giftId='" + giftId + "', giftName='" + giftName + "', giftCount=" + giftCount
                + ", sendUserId='" + sendUserId + "', limit=" + limit + "}";
    }
}
