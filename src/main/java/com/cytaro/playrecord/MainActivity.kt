/*
 * Shows a list of content cards loaded from the server at the content_url string resource.
 * onCreate first sets up the RecyclerView and logs the app's signatures. A background thread then
 * reads the advertising ID only to log it, POSTs an empty JSON object and turns the reply's data
 * array into ContentData items. It hands those items to a ContentAdapter on the UI thread.
 */
package com.cytaro.playrecord

import android.app.Activity
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView

import com.cytaro.playrecord.adapters.ContentAdapter
import com.cytaro.playrecord.models.ContentData
import com.cytaro.playrecord.utility.AdvertisingIdClient
import com.cytaro.playrecord.utility.AppSignatureHelper
import com.cytaro.playrecord.utility.HttpPostClient
import com.cytaro.playrecord.utility.Logcat

import org.json.JSONObject

class MainActivity : Activity() {


    private val TAG = "MainActivity"
    private lateinit var mRecyclerView: RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mRecyclerView = RecyclerView(this)
        mRecyclerView.layoutManager = LinearLayoutManager(this)
        setContentView(mRecyclerView)

        // Logs "pkg: … -- hash: …" for each signer.
        AppSignatureHelper(this).getAppSignatures(this)

        val url = getString(R.string.content_url)
        // The advertising ID lookup and the POST block, so they run here; AdvertisingIdClientTest
        // shows the client throws IllegalStateException on the main thread.
        Thread {
            try {
                val adInfo = AdvertisingIdClient().getAdvertisingIdInfo(this)
                Logcat().e(TAG, "Advertising ID : ${adInfo.id}, limit ad tracking : ${adInfo.isLimitAdTrackingEnabled}")
            } catch (e: Exception) {
                Logcat().e(TAG, "No advertising ID : $e")
            }
            val reply = HttpPostClient().sendHttpPost(url, JSONObject())
            // A null reply, or one without a data array, passes null, which getContentList turns
            // into an empty list, so no cards are shown.
            val contentList = ContentData.getContentList(reply?.optJSONArray("data"))
            runOnUiThread { mRecyclerView.adapter = ContentAdapter(contentList, this) }
        }.start()
    }
}
