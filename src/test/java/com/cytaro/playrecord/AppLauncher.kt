/*
 * Sets up, on Robolectric's application, what the device would provide, and shares the helpers
 * that MainActivityTest reuses. startHost must run before launch, because MainActivity's onCreate
 * at once signs, binds the advertising service and POSTs to content_url. cards and image read the
 * RecyclerView only after idleUntil has let the main looper run the fetch thread's posted work.
 * The ContentServer that startHost returns belongs to the caller, who must shut it down.
 */
package com.cytaro.playrecord

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Looper
import android.support.v7.widget.CardView
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLog

import stubs.AdvertisingIdService
import stubs.ContentServer

import java.io.File
import java.time.Duration

/**
 * The app's start under Robolectric, its host: mvn test -Dtest=AppLauncher -Dcatalog=FOLDER.
 * Does what a device does for the app and no more, starts the launcher activity, prints the log,
 * the cards and the screen's PNG, then taps each card.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppLauncher {


    @Test
    fun start() {
        // Sends Robolectric's captured android.util.Log output to stdout, so the app's Logcat
        // lines appear in the run.
        ShadowLog.stream = System.out
        // Without -Dcatalog, getProperty returns null and the File constructor throws
        // NullPointerException before anything starts.
        val server = startHost(File(System.getProperty("catalog")))
        try {
            val activity = launch()
            val cards = cards(activity)
            // The result is ignored: after 10 seconds the run goes on, and cards still without a
            // drawable print "nothing" below.
            idleUntil(10000) { cards.all { image(it) != null } }
            for ((i, card) in cards.withIndex()) {
                val bitmap = image(card)?.bitmap
                println("card $i: image shows " + if (bitmap == null) "nothing" else "a ${bitmap.width}x${bitmap.height} bitmap")
            }
            val screen = activity.window.decorView
            val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
            screen.draw(Canvas(bitmap))
            val png = File("target/screen.png")
            // PNG is lossless, so the quality argument 100 has no effect.
            png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("screen: ${png.absolutePath}")
            for ((i, card) in cards.withIndex()) {
                card.performClick()
                // Robolectric only records startActivity, and this call pops that record; null
                // means the tap started nothing, as for a catalog item without Content.
                val intent = shadowOf(activity).nextStartedActivity
                if (intent == null) {
                    println("tap $i: opens nothing")
                    continue
                }
                // Because the intent was only recorded, the activity is built here by hand.
                val webView = contentView(start(intent)) as WebView
                println("tap $i: link ${intent.getStringExtra("link")}, WebView loaded ${shadowOf(webView).lastLoadedUrl}")
            }
        } finally {
            // In finally, so the port is freed even when a cast or wait fails.
            server.shutdown()
        }
    }

    companion object {

        /** The host's part: Play Store, the app's signing certificate, Play services' advertising ID service, the content server. */
        fun startHost(folder: File): ContentServer {
            val app = RuntimeEnvironment.getApplication()
            val packageManager = shadowOf(app.packageManager)
            packageManager.installPackage(PackageInfo().apply { packageName = "com.android.vending" })
            // Gives the app one fixed signing certificate, so AppSignatureHelper has something to
            // hash.
            packageManager.getInternalMutablePackageInfo(app.packageName).signatures = arrayOf(Signature(CERTIFICATE))
            // A bind to AdvertisingIdService.INTENT then connects to this in-process binder
            // instead of resolving a real service.
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(AdvertisingIdService.INTENT,
                    ComponentName("com.google.android.gms", "AdvertisingIdService"), AdvertisingIdService())
            val url = Uri.parse(app.getString(R.string.content_url))
            val server = ContentServer(folder)
            // Listens on content_url's own host and port, so the URL the app reads reaches this
            // server; a URL without a host fails at !!.
            server.start(url.host!!, url.port)
            return server
        }

        /** Starts the activity that an intent names, as Android does. */
        fun start(intent: Intent): Activity {
            // Needs an explicit component, and an implicit intent fails at !!.
            val activityClass = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
            // setup() runs create, start, postCreate, resume and visible, so the content view
            // exists on return.
            return Robolectric.buildActivity(activityClass, intent).setup().get()
        }

        fun launch(): Activity {
            val app = RuntimeEnvironment.getApplication()
            // Uses the manifest's launcher activity; if there is none the intent is null and !!
            // throws.
            return start(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        }

        /** Idles until the list shows a card for each item. */
        fun cards(activity: Activity): List<CardView> {
            val list = contentView(activity) as RecyclerView
            // Waits for the adapter and a laid-out child per item. If it times out, say with the
            // adapter still null, the childCount of 0 gives an empty list.
            idleUntil(10000) { list.adapter != null && list.childCount == list.adapter!!.itemCount }
            return (0 until list.childCount).map { list.getChildAt(it) as CardView }
        }

        /**
         * Null while the ImageView has no drawable; a drawable that isn't a BitmapDrawable throws
         * ClassCastException.
         */
        fun image(card: View) = card.findViewById<ImageView>(R.id.image_game).drawable as BitmapDrawable?

        fun contentView(activity: Activity): View = activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0)

        /**
         * Returns true once done() holds and false after millis. Each round advances the paused
         * main looper by 20 ms of fake time, so posted runnables run, then sleeps 20 ms of real
         * time so background threads progress. A limit of 10000 therefore allows at most about 500
         * rounds.
         */
        fun idleUntil(millis: Long, done: () -> Boolean): Boolean {
            val end = System.currentTimeMillis() + millis
            while (!done()) {
                // Checked after done(), so a condition that already holds returns true even when
                // millis is 0.
                if (System.currentTimeMillis() > end) return false
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
                Thread.sleep(20)
            }
            return true
        }

        /**
         * AppSignatureHelperTest installs these same bytes and computes its expected hash from
         * them.
         */
        val CERTIFICATE = byteArrayOf(0x30, 0x82.toByte(), 0x01, 0x0a)
    }
}
