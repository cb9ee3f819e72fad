/*
 * Holds an app-configuration response as nested immutable data classes: a timestamp plus optional
 * app info that groups the Android build, cache entries, domain settings, legal document URLs and
 * update details. Each class overrides toString with hand-written text. equals, hashCode and copy
 * stay the ones Kotlin generates from the constructor properties.
 */
package com.zenlato.app.base.bean

data class ResponseBaseInfo(
    val appInfo: AppInfo?,
    val timestamp: Long
) {
    /**
     * A null appInfo is printed as the text null, and nested objects are printed through their own
     * toString overrides.
     */
    override fun toString(): String {
        return "ResponseBaseInfo(appInfo=$appInfo, timestamp=$timestamp)"
    }

    /**
     * Every part except updateInfo is nullable, so callers must null-check androidApp, caches,
     * domain and legal before using them.
     */
    data class AppInfo(
        val androidApp: AndroidApp?,
        val caches: List<Cache>?,
        val domain: Domain?,
        val legal: Legal?,
        val updateInfo: UpdateInfo
    ) {
        override fun toString(): String {
            return "AppInfo(androidApp=$androidApp, caches=$caches, domain=$domain, legal=$legal, updateInfo=$updateInfo)"
        }

        data class AndroidApp(
            val androidUrl: String,
            val createtime: String,
            val lowestVersionSupported: Int,
            val updateDesc: String,
            val versionCode: Int,
            val versionName: String
        ) {
            /**
             * Unlike the other classes here, this one wraps string values in single quotes.
             */
            override fun toString(): String {
                return "AndroidApp(androidUrl='$androidUrl', createtime='$createtime', lowestVersionSupported=$lowestVersionSupported, updateDesc='$updateDesc', versionCode=$versionCode, versionName='$versionName')"
            }
        }

        data class Cache(
            val cdnPath: String,
            val dataType: String,
            val dataVersion: Int
        ) {
            override fun toString(): String {
                return "Cache(cdnPath='$cdnPath', dataType='$dataType', dataVersion=$dataVersion)"
            }
        }

        data class Domain(
            val cache: String,
            val img: String,
            val live: String,
            val vod:String
        ) {
            override fun toString(): String {
                return "Domain(cache='$cache', img='$img')"
            }
        }

        /**
         * All seven URLs are non-null Strings, so only the Legal object as a whole can be missing,
         * through the nullable legal field.
         */
        data class Legal(
            val liveAgreementUrl: String,
            val privacyAgreementUrl: String,
            val unsubscribeAgreementUrl: String,
            val userAgreementUrl: String,
            val shopAgreementUrl: String,
            val rechargeAgreementUrl: String,
            val withdrawAgreementUrl :String,

            ) {
            override fun toString(): String {
                return "Legal(liveAgreementUrl=$liveAgreementUrl, privacyAgreementUrl=$privacyAgreementUrl, unsubscribeAgreementUrl=$unsubscribeAgreementUrl, userAgreementUrl=$userAgreementUrl, shopAgreementUrl=$shopAgreementUrl, rechargeAgreementUrl=$rechargeAgreementUrl, withdrawAgreementUrl=$withdrawAgreementUrl)"
            }
        }

        /**
         * img is the only nullable property here, and a null value is printed as null by toString.
         */
        data class UpdateInfo(
            val content: String,
            val highEditionNo: Int,
            val img: String?,
            val lowEditionNo: Int,
            val outEditionNo: String,
            val pushCount: Int,
            val type: Int
        ) {
            override fun toString(): String {
                return "UpdateInfo(content=$content, highEditionNo=$highEditionNo, img=$img, lowEditionNo=$lowEditionNo, outEditionNo=$outEditionNo, pushCount=$pushCount, type=$type)"
            }
        }
    }


}
