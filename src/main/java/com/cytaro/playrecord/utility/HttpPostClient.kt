/*
 * Posts a JSON object synchronously with OkHttp and parses the reply into a JSONObject, turning
 * failures into an error object instead of throwing.
 */
package com.cytaro.playrecord.utility

import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody

import org.json.JSONObject

class HttpPostClient {


    private val TAG = "HttpPostClient"

    fun sendHttpPost(url: String, jsonObjSend: JSONObject): JSONObject? {

        var jsonObjRecv: JSONObject? = null
        try {
            val JSON = MediaType.parse("application/json; charset=utf-8")

            val client = OkHttpClient()
            val body = RequestBody.create(JSON, jsonObjSend.toString())

            val request = Request.Builder()
                .url(url)
                .post(body)
                .build()

            // execute blocks the calling thread until the response arrives. The body is parsed
            // whatever the HTTP status, and an empty body leaves the result null.
            val response = client.newCall(request).execute()
            val jsonStr = response.body()!!.string()
            if (jsonStr.length != 0) {
                jsonObjRecv = parseJSONStringToJSONObject(jsonStr)
            }

        } catch (e: Exception) {
            // The message is inserted unescaped; if it holds a quote, parsing fails and the
            // fallback below is used instead.
            val jsonStr = String.format("{\"result\":\"false\",\"error\":\"%s\"}", e.message)
            Logcat().e("httppost", "httppost ex :" + e)
            jsonObjRecv = parseJSONStringToJSONObject(jsonStr)
        }

        return jsonObjRecv
    }


    private fun parseJSONStringToJSONObject(str: String): JSONObject? {
        Logcat().e("result ", "parseJSONStringToJSONObject :" + str)
        var jsonObj: JSONObject? = null

        try {
            jsonObj = JSONObject(str)
        } catch (e: Exception) {
            try {
                // Text that is not a JSON object comes back wrapped as result "failed", with the
                // raw text in "data".
                jsonObj = JSONObject()
                jsonObj.put("result", "failed")
                jsonObj.put("data", str)
                jsonObj.put("error", e.message)
            } catch (ec: Exception) {
            }

        }

        return jsonObj
    }
}
