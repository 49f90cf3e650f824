// Stand-in for Google Play services' advertising ID service (an ad service, not rebuilt): a Binder
// that answers AdvertisingIdClient's two calls with an ID it generates.
package stubs

import android.content.Intent
import android.os.Binder
import android.os.Parcel

import java.util.UUID

class AdvertisingIdService(private val mLimitAdTracking: Boolean = false) : Binder() {


    /**
     * A fresh random UUID for each instance, unlike Play services, which keeps the ID until the
     * user resets it.
     */
    val id: String = UUID.randomUUID().toString()

    override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
        if (code != 1 && code != 2) return super.onTransact(code, data, reply, flags)
        data.enforceInterface(DESCRIPTOR)
        reply!!.writeNoException()
        if (code == 1) reply.writeString(id) else reply.writeInt(if (mLimitAdTracking) 1 else 0)
        return true
    }

    companion object {
        const val DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService"
        val INTENT: Intent = Intent("com.google.android.gms.ads.identifier.service.START").setPackage("com.google.android.gms")
    }
}
