/*
 * Runs HttpPostClient against MockWebServer. A JSON reply is parsed and the posted body is the
 * given JSON. Plain-text, empty and unreachable replies each map to a different result.
 */
package com.cytaro.playrecord.utility

import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HttpPostClientTest {


    private val mServer = MockWebServer()

    @Test
    fun postsJsonAndParsesTheReply() {
        mServer.enqueue(MockResponse().setBody("""{"result": "true", "data": []}"""))

        val reply = HttpPostClient().sendHttpPost(mServer.url("/content").toString(), JSONObject().put("page", 1))

        assertEquals("true", reply!!.getString("result"))
        val request = mServer.takeRequest()
        assertEquals("POST", request.method)
        // The request body carries the JSONObject that was passed in, so page 1 comes back out.
        assertEquals(1, JSONObject(request.body.readUtf8()).getInt("page"))
        mServer.shutdown()
    }

    @Test
    fun textEmptyBodyAndFailedCall() {
        // Replies are served in order, a plain-text body first and an empty one second.
        mServer.enqueue(MockResponse().setBody("Server busy"))
        mServer.enqueue(MockResponse())
        val url = mServer.url("/content").toString()

        // Text that isn't JSON comes back wrapped: result "failed", the raw text under data, and
        // an error entry.
        val text = HttpPostClient().sendHttpPost(url, JSONObject())!!
        assertEquals("failed", text.getString("result"))
        assertEquals("Server busy", text.getString("data"))
        assertTrue(text.has("error"))
        // An empty body gives null instead of a wrapped object.
        assertNull(HttpPostClient().sendHttpPost(url, JSONObject()))

        mServer.shutdown()
        // After shutdown the connection fails, which gives result "false" and a non-empty error
        // instead of null or an exception.
        val failed = HttpPostClient().sendHttpPost(url, JSONObject())!!
        assertEquals("false", failed.getString("result"))
        assertTrue(failed.getString("error").isNotEmpty())
    }
}
