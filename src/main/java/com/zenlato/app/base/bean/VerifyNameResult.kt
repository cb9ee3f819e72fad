/*
 * Serializable data class holding five strings: faceId, nonceStr, orderNo, sign and txUserId.
 */
package com.zenlato.app.base.bean

import java.io.Serializable

data class VerifyNameResult(
   val faceId: String,
   val nonceStr: String,
   val orderNo: String,
   val sign: String,
   val txUserId: String
): Serializable {
   /**
    * Prints all five fields, each in single quotes.
    */
   override fun toString(): String {
      return "VerifyNameResult(faceId='$faceId', nonceStr='$nonceStr', orderNo='$orderNo', sign='$sign', txUserId='$txUserId')"
   }
}
