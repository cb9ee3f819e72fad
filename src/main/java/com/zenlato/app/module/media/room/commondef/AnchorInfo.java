package com.zenlato.app.module.media.room.commondef;

/** The anchor of a room. */
public class AnchorInfo {
    /**
     * Plain holder: public fields are read and written directly.
     */
    public String userID;
    public String userName;
    public String userAvatar;
    public String accelerateURL;
}
