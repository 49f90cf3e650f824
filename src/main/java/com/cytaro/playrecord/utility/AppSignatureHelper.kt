package com.cytaro.playrecord.utility

import android.annotation.SuppressLint
import android.content.Context
import android.content.ContextWrapper
import android.content.pm.PackageManager
import android.util.Base64
import android.util.Log

import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.nio.charset.StandardCharsets
import java.util.Arrays

/**
 * Helper class that computes short hashes of the current package's signatures.
 */
class AppSignatureHelper(context: Context) : ContextWrapper(context) {

    /**
     * Get all the app signatures for the current package
     */
    fun getAppSignatures(mContext: Context): ArrayList<String> {
        val appCodes = ArrayList<String>()

        try {
            // Get all package signatures for the current package
            // Each signer of the package yields one code. If the package lookup fails, the list is
            // returned empty.
            val signatures = packageManager.getPackageInfo(packageName,
                    PackageManager.GET_SIGNATURES).signatures

            // For each signature create a compatible hash
            for (signature in signatures) {
                // The hash input is the package name and the signature's hex chars joined by one
                // space.
                val hash = hash(packageName, signature.toCharsString(), mContext)
                if (hash != null) {
                    appCodes.add(hash)
                }
            }
        } catch (e: PackageManager.NameNotFoundException) {
            Logcat().e(
                TAG,
                "Unable to find package to obtain hash. $e"
            )
        }

        return appCodes
    }

    @SuppressLint("NewApi")
    fun hash(packageName: String, signature: String, mContext: Context): String? {
        val appInfo = "$packageName $signature"
        try {
            val messageDigest = MessageDigest.getInstance(HASH_TYPE)

            messageDigest.update(appInfo.toByteArray(StandardCharsets.UTF_8))
            // SHA-256 always gives 32 bytes, and the first NUM_HASHED_BYTES of them are kept.
            var hashSignature: ByteArray? = messageDigest.digest()

            // truncated into NUM_HASHED_BYTES
            hashSignature = Arrays.copyOfRange(hashSignature, 0, NUM_HASHED_BYTES)
            // encode into Base64
            var base64Hash: String? = Base64.encodeToString(hashSignature, Base64.NO_PADDING or Base64.NO_WRAP)
            // 9 bytes are 72 bits, which is exactly 12 Base64 chars with no padding. Cutting to 11
            // drops the last char.
            base64Hash = base64Hash!!.substring(0, NUM_BASE64_CHAR)

            Log.e(TAG, String.format("pkg: %s -- hash: %s", packageName, base64Hash))
            return base64Hash
        } catch (e: NoSuchAlgorithmException) {
            Logcat().e(TAG, "hash:NoSuchAlgorithm $e")
        }

        // Only when SHA-256 is unavailable. getAppSignatures skips the null.
        return null
    }

    companion object {
        val TAG = AppSignatureHelper::class.java.simpleName

        private val HASH_TYPE = "SHA-256"
        val NUM_HASHED_BYTES = 9
        val NUM_BASE64_CHAR = 11
    }
}
