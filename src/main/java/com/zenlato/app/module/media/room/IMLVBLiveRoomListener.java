/*
 * Defines the callbacks a live room reports through: room-wide events as default methods that a
 * screen may override, plus one-shot result interfaces, each with an onError and an onSuccess, for
 * logging in, entering, creating and exiting a room and for sending text or custom messages.
 */
package com.zenlato.app.module.media.room;

import android.os.Bundle;

import com.zenlato.app.module.media.room.commondef.AnchorInfo;
import com.zenlato.app.module.media.room.commondef.AudienceInfo;

/**
 * Events of a live room as {@link MLVBLiveRoom} reports them. Every method has an empty default,
 * so a screen overrides only the events it handles.
 */
public interface IMLVBLiveRoomListener {

    default void onError(int errCode, String errMsg, Bundle extraInfo) {
    }

    default void onWarning(int warningCode, String warningMsg, Bundle extraInfo) {
    }

    default void onDebugLog(String log) {
    }

    default void onRoomDestroy(String roomID) {
    }

    default void onAnchorEnter(AnchorInfo anchorInfo) {
    }

    default void onAnchorExit(AnchorInfo anchorInfo) {
    }

    default void onAudienceEnter(AudienceInfo audienceInfo) {
    }

    default void onAudienceExit(AudienceInfo audienceInfo) {
    }

    default void onRequestJoinAnchor(AnchorInfo anchorInfo, String reason) {
    }

    default void onKickoutJoinAnchor() {
    }

    default void onRequestRoomPK(AnchorInfo anchorInfo) {
    }

    default void onQuitRoomPK(AnchorInfo anchorInfo) {
    }

    /**
     * MLVBLiveRoom calls this only for group text messages from other users in the group it has
     * joined, with the sender's IM nickname and face URL as name and avatar.
     */
    default void onRecvRoomTextMsg(String roomID, String userID, String userName, String userAvatar, String message) {
    }

    /**
     * Here name and avatar come from the message's own JSON, and message is its "msg" field; the
     * "cmd" field is not passed on.
     */
    default void onRecvRoomCustomMsg(String roomID, String userID, String userName, String userAvatar, String message) {
    }

    interface LoginCallback {
        void onError(int errCode, String errInfo);

        void onSuccess();
    }

    interface EnterRoomCallback {
        void onError(int errCode, String errInfo);

        void onSuccess();
    }

    interface CreateRoomCallback {
        void onError(int errCode, String errInfo);

        /**
         * Receives the same roomID that was passed to createRoom, and only after the group join
         * and the push start both succeed.
         */
        void onSuccess(String roomID);
    }

    interface ExitRoomCallback {
        void onError(int errCode, String errInfo);

        void onSuccess();
    }

    interface SendRoomTextMsgCallback {
        void onError(int errCode, String errInfo);

        void onSuccess();
    }

    /**
     * sendRoomCustomMsg accepts this callback as null, so a caller may send without waiting for
     * the result.
     */
    interface SendRoomCustomMsgCallback {
        void onError(int errCode, String errInfo);

        void onSuccess();
    }
}
