/*
 * Drives MainActivity end to end through AppLauncher's helpers against a ContentServer over a
 * temporary folder. setUp writes one 8x8 PNG and a three-item catalog: A has a thumbnail and
 * Content, B has a null thumbnail and Content, and C has neither. The host is started before each
 * test and shut down after it.
 */
package com.cytaro.playrecord

import android.webkit.WebView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.ContentServer
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {


    @get:Rule
    val mFolder = TemporaryFolder()
    private lateinit var mServer: ContentServer

    @Before
    fun setUp() {
        // Only a.png exists. B's JSON null is not a String, so ContentServer leaves it null, and C
        // has no keys.
        ImageIO.write(BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", mFolder.newFile("a.png"))
        File(mFolder.root, "catalog.json").writeText("""[
            {"Title": "A", "Thumbnail": "a.png", "Content": "a.html"},
            {"Title": "B", "Thumbnail": null, "Content": "b.html"},
            {"Title": "C"}]""")
        // Must come before launch, since onCreate binds and posts at once.
        mServer = AppLauncher.startHost(mFolder.root)
    }

    @After
    fun tearDown() = mServer.shutdown()

    @Test
    fun showsOneCardPerItemWithItsThumbnail() {
        val cards = AppLauncher.cards(AppLauncher.launch())

        assertEquals(3, cards.size)
        // Thumbnails arrive asynchronously, hence the polling for card 0, while card 1 with its
        // null thumbnail stays without a drawable.
        assertTrue(AppLauncher.idleUntil(10000) { AppLauncher.image(cards[0]) != null })
        assertNull(AppLauncher.image(cards[1]))
    }

    @Test
    fun tapOpensTheItemInWebViewActivity() {
        val activity = AppLauncher.launch()
        val cards = AppLauncher.cards(activity)
        // Item C has no Content, so tapping it starts nothing.
        cards[2].performClick()
        assertNull(shadowOf(activity).nextStartedActivity)
        cards[1].performClick()

        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, intent.component!!.className)
        // ContentServer resolved the relative b.html against the request's Host header, so the
        // link carries the server's port.
        assertTrue(intent.getStringExtra("link")!!.endsWith(":18080/b.html"))
        val webView = AppLauncher.contentView(AppLauncher.start(intent)) as WebView
        assertEquals(intent.getStringExtra("link"), shadowOf(webView).lastLoadedUrl)
    }
}
