// Stand-in for the AppLovin MAX SDK, which no registry serves here: it does no networking and
// serves only the ads that the run hands it (see README).
package com.applovin.mediation.nativeAds

import android.content.Context
import android.graphics.drawable.Drawable
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError

open class MaxNativeAd(builder: Builder) {
    val title = builder.title
    val body = builder.body
    val advertiser = builder.advertiser
    val callToAction = builder.callToAction
    val starRating = builder.starRating
    val mediaContentAspectRatio = builder.mediaContentAspectRatio
    val mediaView = builder.mediaView
    val optionsView = builder.optionsView
    val icon = builder.icon
    val mainImage = builder.mainImage
    var isExpired = false

    class Builder {
        @JvmField var title: String? = null
        @JvmField var body: String? = null
        @JvmField var advertiser: String? = null
        @JvmField var callToAction: String? = null
        @JvmField var starRating: Double? = null
        @JvmField var mediaContentAspectRatio = 0f
        @JvmField var mediaView: View? = null
        @JvmField var optionsView: View? = null
        @JvmField var icon: MaxNativeAdImage? = null
        @JvmField var mainImage: MaxNativeAdImage? = null

        fun setTitle(value: String?) = apply { title = value }
        fun setBody(value: String?) = apply { body = value }
        fun setAdvertiser(value: String?) = apply { advertiser = value }
        fun setCallToAction(value: String?) = apply { callToAction = value }
        fun setStarRating(value: Double?) = apply { starRating = value }
        fun setMediaContentAspectRatio(value: Float) = apply { mediaContentAspectRatio = value }
        fun setMediaView(value: View?) = apply { mediaView = value }
        fun setOptionsView(value: View?) = apply { optionsView = value }
        fun setIcon(value: MaxNativeAdImage?) = apply { icon = value }
        fun setMainImage(value: MaxNativeAdImage?) = apply { mainImage = value }
        fun build() = MaxNativeAd(this)
    }

    class MaxNativeAdImage private constructor(val drawable: Drawable?, val uri: Uri?) {
        constructor(drawable: Drawable) : this(drawable, null)
        constructor(uri: Uri) : this(null, uri)
    }
}

class MaxNativeAdViewBinder private constructor(builder: Builder) {
    val mainView = builder.mainView
    val titleTextViewId = builder.titleTextViewId
    val bodyTextViewId = builder.bodyTextViewId
    val callToActionButtonId = builder.callToActionButtonId
    val advertiserTextViewId = builder.advertiserTextViewId
    val iconImageViewId = builder.iconImageViewId
    val mediaContentViewGroupId = builder.mediaContentViewGroupId
    val optionsContentViewGroupId = builder.optionsContentViewGroupId

    class Builder(@JvmField val mainView: View) {
        @JvmField var titleTextViewId = View.NO_ID
        @JvmField var bodyTextViewId = View.NO_ID
        @JvmField var callToActionButtonId = View.NO_ID
        @JvmField var advertiserTextViewId = View.NO_ID
        @JvmField var iconImageViewId = View.NO_ID
        @JvmField var mediaContentViewGroupId = View.NO_ID
        @JvmField var optionsContentViewGroupId = View.NO_ID

        fun setTitleTextViewId(id: Int) = apply { titleTextViewId = id }
        fun setBodyTextViewId(id: Int) = apply { bodyTextViewId = id }
        fun setCallToActionButtonId(id: Int) = apply { callToActionButtonId = id }
        fun setAdvertiserTextViewId(id: Int) = apply { advertiserTextViewId = id }
        fun setIconImageViewId(id: Int) = apply { iconImageViewId = id }
        fun setMediaContentViewGroupId(id: Int) = apply { mediaContentViewGroupId = id }
        fun setOptionsContentViewGroupId(id: Int) = apply { optionsContentViewGroupId = id }
        fun build() = MaxNativeAdViewBinder(this)
    }
}

/**
 * Holds the binder's main view and puts an ad's assets into the views that the binder names; a tap
 * on the main view or its call-to-action goes to [onClick].
 */
open class MaxNativeAdView(private val binder: MaxNativeAdViewBinder, context: Context) : FrameLayout(context) {

    init {
        addView(binder.mainView)
    }

    fun render(ad: MaxNativeAd, onClick: OnClickListener) {
        binder.mainView.setOnClickListener(onClick)
        findViewById<View>(binder.callToActionButtonId)?.setOnClickListener(onClick)
        findViewById<TextView>(binder.titleTextViewId)?.text = ad.title
        findViewById<TextView>(binder.bodyTextViewId)?.text = ad.body
        findViewById<TextView>(binder.callToActionButtonId)?.text = ad.callToAction
        findViewById<TextView>(binder.advertiserTextViewId)?.text = ad.advertiser
        // Only a drawable icon is drawn. An icon given by URI stays blank here, whereas the MAX
        // SDK loads it into the icon view.
        ad.icon?.drawable?.let { findViewById<ImageView>(binder.iconImageViewId)?.setImageDrawable(it) }
        ad.mediaView?.let { findViewById<ViewGroup>(binder.mediaContentViewGroupId)?.addView(it) }
        ad.optionsView?.let { findViewById<ViewGroup>(binder.optionsContentViewGroupId)?.addView(it) }
    }
}

open class MaxNativeAdListener {
    open fun onNativeAdLoaded(view: MaxNativeAdView?, ad: MaxAd) {}
    open fun onNativeAdLoadFailed(id: String, error: MaxError) {}
    open fun onNativeAdClicked(ad: MaxAd) {}
    open fun onNativeAdExpired(ad: MaxAd) {}
}
