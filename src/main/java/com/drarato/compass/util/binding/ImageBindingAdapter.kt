/*
 * Data-binding adapter for the imageUrl attribute. Glide loads url into the ImageView and shows
 * the R.drawable.ic_providerhub_logo drawable as its placeholder.
 */
package com.drarato.compass.util.binding

import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.databinding.BindingAdapter
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.drarato.compass.R

object ImageBindingAdapter {
    @JvmStatic
    @BindingAdapter("imageUrl")
    fun loadImage(view: ImageView, url: String?) {
        val options = RequestOptions().placeholder(
            ContextCompat.getDrawable(
                view.context, R.drawable.ic_providerhub_logo
            )
        )
        Glide.with(view).load(url).apply(options).into(view)
    }
}
