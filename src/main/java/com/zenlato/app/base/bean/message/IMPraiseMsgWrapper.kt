/*
 * Like-notice wrapper that adds nothing to IMShareMsgWrapper's user list and video fields.
 */
package com.zenlato.app.base.bean.message

class IMPraiseMsgWrapper : IMShareMsgWrapper() {

}
