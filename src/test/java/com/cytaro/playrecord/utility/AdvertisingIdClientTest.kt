/*
 * Tests AdvertisingIdClient against an in-process AdvertisingIdService binder that is registered
 * for its bind intent. One test checks that the ID and the limit flag come through. The other
 * checks the failures: calling on the main thread, no Play Store installed, and a service that
 * can't be bound. Calls other than the main-thread check go through a worker thread while this
 * thread idles the main looper.
 */
package com.cytaro.playrecord.utility

import android.content.ComponentName
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.AdvertisingIdService
import java.io.IOException
import java.util.concurrent.Callable
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
class AdvertisingIdClientTest {


    private val mApp = RuntimeEnvironment.getApplication()

    /**
     * The client's Play Store check passes only after a package named com.android.vending is
     * installed; without it the second test gets NameNotFoundException.
     */
    private fun installPlayStore() =
        shadowOf(mApp.packageManager).installPackage(PackageInfo().apply { packageName = "com.android.vending" })

    /** Calls the client off the main thread, idling the main looper that delivers the binding. */
    private fun readOffMainThread(): AdvertisingIdClient.AdInfo {
        val result = Executors.newSingleThreadExecutor().submit(Callable { AdvertisingIdClient().getAdvertisingIdInfo(mApp) })
        while (!result.isDone) shadowOf(Looper.getMainLooper()).idle()
        try {
            return result.get()
        } catch (e: ExecutionException) {
            // Unwraps the executor's ExecutionException, so assertThrows sees the client's own
            // exception type.
            throw e.cause!!
        }
    }

    @Test
    fun readsIdAndFlagFromPlayServices() {
        installPlayStore()
        // Passing true makes the flag read true, which proves it is read and not left at its
        // default.
        val service = AdvertisingIdService(true)
        shadowOf(mApp).setComponentNameAndServiceForBindServiceForIntent(AdvertisingIdService.INTENT,
                ComponentName("com.google.android.gms", "AdvertisingIdService"), service)

        val info = readOffMainThread()

        assertEquals(service.id, info.id)
        assertTrue(info.isLimitAdTrackingEnabled)
    }

    @Test
    fun mainThreadNoPlayStoreAndFailedBinding() {
        // The main-thread check comes first, since it throws here even though Play Store isn't
        // installed yet.
        assertThrows(IllegalStateException::class.java) { AdvertisingIdClient().getAdvertisingIdInfo(mApp) }
        assertThrows(PackageManager.NameNotFoundException::class.java) { readOffMainThread() }

        installPlayStore()
        // With Play Store present but the action unbindable, the failed bind surfaces as
        // IOException.
        shadowOf(mApp).declareActionUnbindable(AdvertisingIdService.INTENT.action)
        assertThrows(IOException::class.java) { readOffMainThread() }
    }
}
