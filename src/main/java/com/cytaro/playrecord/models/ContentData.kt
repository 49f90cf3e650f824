/*
 * Turns a JSON array of content objects into ContentData items, one per object element, reading
 * the "Title", "Thumbnail", "Thumbnail_Large" and "Content" keys. getContentList walks the array
 * and hands each object to getContentFromJson, which fills only the fields whose keys are present
 * and non-null.
 */
package com.cytaro.playrecord.models

import android.util.Log

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class ContentData {


    /**
     * A field left unset because its key was absent or null throws
     * UninitializedPropertyAccessException when read.
     */
    lateinit var title: String
    lateinit var thumbnail: String
    lateinit var content: String

    companion object {

        // Return ContentData list
        fun getContentList(jsonData: JSONArray?): ArrayList<ContentData> {

            val mContentList: ArrayList<ContentData> = ArrayList<ContentData>()

            // A null or empty array gives an empty list. If an exception stops the loop, the items
            // added before it are still returned.
            if(jsonData == null) return mContentList
            try {
                if (jsonData.length() > 0) {
                    // Extract data from json and store into ArrayList as class objects
                    val n = jsonData.length()
                    // An element that is not a JSON object is skipped; the items after it are kept.
                    for (i in 0 until n) {
                        val jObj = jsonData.optJSONObject(i) ?: continue
                        val data = getContentFromJson(jObj)
                        mContentList.add(data)
                    }
                }
            } catch (e: Exception) {
                Log.e("GamesList", "Error : $e")
            }

            return mContentList
        }


        private fun getContentFromJson(jObj: JSONObject): ContentData {

            val data = ContentData()
            try {
                Log.e("getContentFromJson", "Title : ${ jObj.optString("Title" )}")

                if (jObj.has("Title") && !jObj.isNull("Title")) {
                    data.title = jObj.getString("Title")
                }
                if (jObj.has("Thumbnail") && !jObj.isNull("Thumbnail")) {
                    data.thumbnail = jObj.getString("Thumbnail")
                }
                // This is checked after "Thumbnail", so it wins when both are present:
                // {"Thumbnail":"a","Thumbnail_Large":"b"} gives thumbnail "b".
                if (jObj.has("Thumbnail_Large") && !jObj.isNull("Thumbnail_Large")) {
                    data.thumbnail = jObj.getString("Thumbnail_Large")
                }
                if (jObj.has("Content") && !jObj.isNull("Content")) {
                    data.content = jObj.getString("Content")
                }

            } catch (e: JSONException) {
                Log.e("Game", "Error : $e")
            }

            return data
        }

    }
}
