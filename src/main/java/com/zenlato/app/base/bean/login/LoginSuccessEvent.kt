/*
 * Empty marker class with no fields; only its type carries meaning.
 */
package com.zenlato.app.base.bean.login

class LoginSuccessEvent
