package com.zenlato.app.module.media

/**
 * A room member as the live room's messages name it: id, nickname and avatar. The id and nickname
 * are var because a text message replaces them with the sender named in its payload.
 */
class TCSimpleUserInfo(var userid: String?, var nickname: String?, var avatar: String?)
