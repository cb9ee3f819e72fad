/*
 * Reads this package's first signing certificate, hashes it with SHA-1 into upper-case hex, and
 * compares the result with the expected value. The comparison ignores case and any whitespace
 * around the expected value. If the package info or the signatures cannot be read, the result is
 * null, and check treats null as a mismatch.
 */
package com.zenlato.app.base.utils

import android.content.Context
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.os.Build
import java.security.MessageDigest

/**
 * 校验APK签名：取本应用签名证书的SHA-1（大写十六进制，无分隔符），与给定的值比较
 *
 * @param context 用来读取本应用的包信息
 * @param realCer 期望的证书SHA-1
 */
class SignCheck(private val context: Context, private val realCer: String) {

    /** 本应用证书的SHA-1，读不到签名时为null */
    var cer: String? = null
        private set

    /**
     * 当前包的签名证书与期望值一致时返回true；读不到签名时返回false
     */
    fun check(): Boolean {
        cer = getCertificateSHA1Fingerprint()
        val current = cer ?: return false
        return current.equals(realCer.trim(), ignoreCase = true)
    }

    @Suppress("DEPRECATION")
    private fun getCertificateSHA1Fingerprint(): String? {
        return try {
            val pm = context.packageManager
            // API 28 and later read the signers from signingInfo, while older versions use the
            // deprecated signatures field.
            val signatures: Array<Signature>? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                val info = pm.getPackageInfo(context.packageName, PackageManager.GET_SIGNING_CERTIFICATES)
                info.signingInfo?.apkContentsSigners
            } else {
                pm.getPackageInfo(context.packageName, PackageManager.GET_SIGNATURES).signatures
            }
            val cert = signatures?.firstOrNull()?.toByteArray() ?: return null
            // SHA-1 over the DER encoded certificate, i.e. the certificate's fingerprint
            val digest = MessageDigest.getInstance("SHA1").digest(cert)
            // The 20 digest bytes give 40 hex characters.
            digest.joinToString("") { String.format("%02X", it) }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}
