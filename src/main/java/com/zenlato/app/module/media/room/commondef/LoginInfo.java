package com.zenlato.app.module.media.room.commondef;

/** Who logs into the live room service. */
public class LoginInfo {
    public long sdkAppID;
    /**
     * userID filters out the user's own room messages, and userName and userAvatar travel in
     * custom messages.
     */
    public String userID;
    public String userSig;
    public String userName;
    public String userAvatar;
}
