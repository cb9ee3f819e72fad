package com.zenlato.app.base.entity

/**
 * @description 描述 微信请求验证码
 */
class ResponseWXSendCode {
}
