// Stand-in for the app's content server, on this machine: answers the app's POST with
// {"result":"true","data":[…]} from catalog.json in its folder, and serves that folder's files by GET.
// A relative Thumbnail, Thumbnail_Large or Content name in the catalog becomes this server's URL.
package stubs

import okhttp3.HttpUrl
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer

import org.json.JSONArray
import org.json.JSONObject

import java.io.File
import java.net.InetAddress

class ContentServer(private val mFolder: File) {


    private val mServer = MockWebServer()

    fun start(host: String, port: Int) {
        mServer.setDispatcher(object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = answer(request)
        })
        mServer.start(InetAddress.getByName(host), port)
    }

    fun shutdown() = mServer.shutdown()

    private fun answer(request: RecordedRequest): MockResponse {
        if (request.method == "POST") {
            val items = JSONArray(File(mFolder, "catalog.json").readText())
            for (i in 0 until items.length()) {
                val item = items.optJSONObject(i) ?: continue
                for (key in listOf("Thumbnail", "Thumbnail_Large", "Content")) {
                    val name = item.opt(key)
                    if (name is String && !name.contains("://")) item.put(key, HttpUrl.get("http://${request.getHeader("Host")}/").resolve(name).toString())
                }
            }
            return MockResponse().setBody(JSONObject().put("result", "true").put("data", items).toString())
        }
        val file = File(mFolder, request.path.substringBefore('?').removePrefix("/"))
        if (!file.isFile) return MockResponse().setResponseCode(404)
        return MockResponse().setBody(file.inputStream().use { Buffer().readFrom(it) })
    }
}
