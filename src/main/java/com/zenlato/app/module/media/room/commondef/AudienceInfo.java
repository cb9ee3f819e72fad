package com.zenlato.app.module.media.room.commondef;

/** A member of a room's audience. */
public class AudienceInfo {
    /**
     * Plain holder: public fields are read and written directly.
     */
    public String userID;
    public String userName;
    public String userAvatar;
}
