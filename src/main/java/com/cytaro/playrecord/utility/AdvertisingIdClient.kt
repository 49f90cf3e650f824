/*
 * Reads the device's advertising ID and limit-ad-tracking flag by binding to a Google Play
 * services service and calling it over raw Binder transactions. getAdvertisingIdInfo checks the
 * thread and the Play Store package, then binds with an AdvertisingConnection. It blocks until
 * that connection receives the service's IBinder, wraps it in AdvertisingInterface for two calls,
 * and unbinds in a finally block. Failures surface as exceptions rather than as a null result.
 */
package com.cytaro.playrecord.utility

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.os.IInterface
import android.os.Looper
import android.os.Parcel
import android.os.RemoteException

import java.io.IOException
import java.util.concurrent.LinkedBlockingQueue

class AdvertisingIdClient {


    class AdInfo(val id: String, val isLimitAdTrackingEnabled: Boolean)

    @Throws(Exception::class)
    fun getAdvertisingIdInfo(context: Context): AdInfo {

        /**
         * ServiceConnection callbacks arrive on the main thread, so blocking there in getBinder
         * would wait forever for a binder that could never be delivered.
         */
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw IllegalStateException("Cannot be called from the main thread")
        }
        // Check that the Play Store is installed
        // Throws NameNotFoundException when the package is absent, and that exception is
        // passed on to the caller.
        context.packageManager.getPackageInfo("com.android.vending", 0)
        val connection = AdvertisingConnection()
        val intent = Intent("com.google.android.gms.ads.identifier.service.START")
        intent.`package` = "com.google.android.gms"
        // Request binding on the google play service
        if (context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            try {
                // getBinder blocks with no timeout until onServiceConnected puts the binder in the
                // queue.
                val adInterface = AdvertisingInterface(connection.getBinder())
                return AdInfo(adInterface.getId(), adInterface.isLimitAdTrackingEnabled(true))
            } finally {
                context.unbindService(connection)
            }
        }
        /**
         * Reached only when bindService returns false; once bound, the call either returns or
         * throws inside the try.
         */
        throw IOException("Google Play connection failed")
    }

    private class AdvertisingConnection : ServiceConnection {
        internal var retrieved: Boolean = false
        /**
         * Capacity 1: it holds the single binder handed over from onServiceConnected to the
         * waiting caller.
         */
        private val queue = LinkedBlockingQueue<IBinder>(1)

        @Throws(InterruptedException::class)
        fun getBinder(): IBinder {
            // Each connection gives out its binder once; a second call throws instead of blocking
            // on an empty queue.
            if (this.retrieved) throw IllegalStateException()
            this.retrieved = true
            return this.queue.take()
        }

        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            try {
                this.queue.put(service)
            } catch (e: InterruptedException) {
            }
        }

        override fun onServiceDisconnected(name: ComponentName) {}
    }

    private class AdvertisingInterface(private val binder: IBinder) : IInterface {

        @Throws(RemoteException::class)
        fun getId(): String {
            val data: Parcel
            val reply: Parcel
            val id: String
            data = Parcel.obtain()
            reply = Parcel.obtain()
            try {
                // Each transaction writes the interface token and sends the code. readException
                // then rethrows any error the service reported before the result is read, and both
                // parcels are recycled even when the call fails.
                data.writeInterfaceToken(AdvertisingInterface.IGOOGLE_PLAY_SERVICE_INTERFACE_NAME)
                binder.transact(AdvertisingInterface.TRANSACTION_GET_AD_ID, data, reply, 0)
                reply.readException()
                id = reply.readString()
            } finally {
                reply.recycle()
                data.recycle()
            }
            return id
        }

        @Throws(RemoteException::class)
        fun isLimitAdTrackingEnabled(paramBoolean: Boolean): Boolean {
            val data: Parcel
            val reply: Parcel
            val limitAdTracking: Boolean
            data = Parcel.obtain()
            reply = Parcel.obtain()
            try {
                data.writeInterfaceToken(IGOOGLE_PLAY_SERVICE_INTERFACE_NAME)
                data.writeInt(if (paramBoolean) 1 else 0)
                binder.transact(AdvertisingInterface.TRANSACTION_IS_LIMIT_AD_TRACKING, data, reply, 0)
                reply.readException()
                // Any nonzero reply int is read as true.
                limitAdTracking = 0 != reply.readInt()
            } finally {
                reply.recycle()
                data.recycle()
            }
            return limitAdTracking
        }

        override fun asBinder(): IBinder {
            return binder
        }

        companion object {
            private const val IGOOGLE_PLAY_SERVICE_INTERFACE_NAME = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService"
            private const val TRANSACTION_GET_AD_ID = 1
            private const val TRANSACTION_IS_LIMIT_AD_TRACKING = 2
        }
    }
}
