/*
 * Apps fill in the views their layout contains and pass this holder to onRenderedInView, which
 * writes assets such as the headline into them; views left unset stay null.
 */
package com.velvovik.sdk.nativead

import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

/**
 * The views of a native ad layout that an ad binds its assets to.
 */
class NativeAdAssetViews {
    var headlineView: TextView? = null
    var bodyView: TextView? = null
    var callToActionView: TextView? = null
    var advertiserView: TextView? = null
    var iconView: ImageView? = null
    var mediaView: ViewGroup? = null
    var adChoicesView: ViewGroup? = null
}
