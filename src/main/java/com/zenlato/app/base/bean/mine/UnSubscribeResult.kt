/*
 * Pairs an integer code with a nullable failCause and implements java.io.Serializable.
 */
package com.zenlato.app.base.bean.mine

import java.io.Serializable

data class UnSubscribeResult(val code: Int, val failCause: String?):Serializable
