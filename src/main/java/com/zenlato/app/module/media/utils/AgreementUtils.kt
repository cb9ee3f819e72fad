/*
 * Supplies the addresses of five agreement pages; each getter looks its key up in
 * AppApplication.sp on every read. It falls back to a fixed default address when the lookup yields
 * null, or when sp itself is null.
 */
package com.zenlato.app.module.media.utils

import com.zenlato.app.base.AppApplication

class AgreementUtils {

    companion object{

        /**
         * These are getters rather than stored values, so an address stored under the key later is
         * picked up on the next read.
         */
        val liveUrl: String
            get() {
            return AppApplication.sp?.decodeString("live_agreement_url") ?: "https://other.cdn.example/app/law/v1/live.html?st=1"
        }

        val privacyUrl: String
            get() {
            return AppApplication.sp?.decodeString("privacy_agreement_url")
                ?: "https://other.cdn.example/app/law/v1/privacy.html?st=1"
        }

        val userUrl: String
            get() {
            return AppApplication.sp?.decodeString("user_agreement_url") ?: "https://other.cdn.example/app/law/v1/user.html?st=1"
        }

        val rechargeUrl: String
            get() {
            // The key here is charge_agreement_url, which differs from the property name
            // rechargeUrl.
            return AppApplication.sp?.decodeString("charge_agreement_url")
                ?: "https://other.cdn.example/app/law/v1/recharge.html?st=1"
        }

        val withdrawUrl: String
            get() {
            return AppApplication.sp?.decodeString("withdraw_agreement_url")
                ?: "https://other.cdn.example/app/law/v1/withdraw.html?st=1"
        }

    }
}
