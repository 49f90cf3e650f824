/*
 * Checks the short hash AppSignatureHelper derives from the package name and the signing
 * certificate, and the log line it writes.
 */
package com.cytaro.playrecord.utility

import android.content.pm.Signature
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.security.MessageDigest
import java.util.Base64

@RunWith(RobolectricTestRunner::class)
class AppSignatureHelperTest {


    @Test
    fun hashesPackageAndSignature() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).signatures =
                arrayOf(Signature(byteArrayOf(0x30, 0x82.toByte(), 0x01, 0x0a)))
        // Expected value: SHA-256 of the package name, a space and the certificate bytes as hex.
        // Its first 9 bytes, or 72 bits, make 12 Base64 characters without padding, and 11 of them
        // are kept.
        val digest = MessageDigest.getInstance("SHA-256").digest("${app.packageName} 3082010a".toByteArray())
        val expected = Base64.getEncoder().encodeToString(digest.copyOf(9)).substring(0, 11)

        assertEquals(listOf(expected), AppSignatureHelper(app).getAppSignatures(app))
        assertTrue(ShadowLog.getLogsForTag("AppSignatureHelper").any { it.msg == "pkg: ${app.packageName} -- hash: $expected" })
    }
}
