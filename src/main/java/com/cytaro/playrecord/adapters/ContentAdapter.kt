/*
 * Shows a list of ContentData items as image cards in a RecyclerView, and opens a WebViewActivity
 * with an item's content link when its card is tapped. onCreateViewHolder inflates a card, and
 * ViewHolder looks up its image and card views once. onBindViewHolder then loads the item's
 * thumbnail through Glide and sets the click handler for the position being bound.
 */
package com.cytaro.playrecord.adapters

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.support.v7.widget.CardView
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.model.GlideUrl
import com.cytaro.playrecord.R
import com.cytaro.playrecord.WebViewActivity
import com.cytaro.playrecord.models.ContentData
import com.cytaro.playrecord.utility.Logcat

/**
 * mContext is cast to Activity on each click, so it must be an Activity context. The list is read
 * by index at both bind time and click time.
 */
class ContentAdapter(internal var mContentData: ArrayList<ContentData>, private val mContext: Context) :
    RecyclerView.Adapter<ContentAdapter.ViewHolder>() {


    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because RecyclerView adds the view to the parent itself.
        val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.list_item_content, viewGroup, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {


        try {
            val path = mContentData[position].thumbnail
            // thumbnail is lateinit, so reading it throws when the JSON had neither thumbnail key.
            // The catch then clears the image view, so a recycled holder shows no earlier item's image.
            Glide.with(mContext).asBitmap().load(GlideUrl(path)).into(viewHolder.mImageViewGame)
        } catch (e: Exception) {
            Glide.with(mContext).clear(viewHolder.mImageViewGame)
        }

        // A new listener replaces the old one on every bind, so a recycled card opens the item it
        // now shows.
        viewHolder.mLayoutMain.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                Logcat().e("Adapter ", "OnClick")
                val webViewIntent = Intent(mContext, WebViewActivity::class.java)
                // position is captured at bind time. An item with no usable "Content" key opens
                // nothing.
                try {
                    webViewIntent.putExtra("link", mContentData[position].content)
                } catch (e: UninitializedPropertyAccessException) {
                    return
                }
                (mContext as Activity).startActivity(webViewIntent)
            }
        })

    }

    override fun getItemCount(): Int {
        return mContentData.size
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var mImageViewGame: ImageView
        var mLayoutMain: CardView

        init {
            mImageViewGame = itemView.findViewById<View>(R.id.image_game) as ImageView
            mLayoutMain = itemView.findViewById<View>(R.id.layout_main) as CardView
        }
    }
}
