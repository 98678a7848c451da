/*
 * Wraps one loaded AppLovin native ad as mediation content. The constructor copies the ad's
 * assets, and when the loaded ad is a CoreNativeAd it also keeps that inner content and takes
 * several fields from it. onRenderedInView swaps the caller's container for a NativeAdContainer
 * bound to the asset view ids and asks the loader to render into it, and onDetachFromView undoes
 * that swap. NativeAdLoader routes revenue callbacks into trackImpression, which uses
 * impressionPending to decide whether to report an impression. destroy clears adInfo, so later
 * calls fail as not ready or expired, and the loader drops this content from its list.
 */
package com.velvovik.adapters.applovin

import android.content.Context
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.applovin.mediation.MaxAd
import com.applovin.mediation.nativeAds.MaxNativeAd
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder
import com.velvovik.adapters.applovin.core.CoreNativeAd
import com.velvovik.adapters.applovin.core.MaxAdapterRegistry
import com.velvovik.adapters.applovin.core.MaxNativeCoreAdapter
import com.velvovik.mediation.MediationNativeAdContent
import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.debug
import com.velvovik.mediation.isDebugLogEnabled
import com.velvovik.sdk.nativead.NativeAdAssetViews
import com.cleversolutions.ads.AdError
import java.lang.ref.WeakReference
import kotlin.math.roundToInt

internal class NativeAdContent(
    ad: MaxNativeAd,
    info: MaxAd,
    private val loader: NativeAdLoader
) : MediationNativeAdContent() {

    /**
     * Set to null only by destroy; isExpired and onRenderedInView treat null as an unusable ad,
     * and NativeAdLoader prunes contents whose adInfo is null.
     */
    var adInfo: MaxAd? = info
        private set
    var wrapperContentEnabled = false
    /**
     * Cleared by onRenderedInView when wrapped content exists and reset to true by every
     * trackImpression call, so with wrapped content the first revenue callback after a render
     * reports no impression.
     */
    var impressionPending = true
    private var wrappedContent: MediationNativeAdContent? = null

    init {
        setHeadline(ad.title)
        setBody(ad.body)
        setAdvertiser(ad.advertiser)
        setCallToAction(ad.callToAction)
        setStarRating(ad.starRating)
        adLabel = "Ad"

        mediaContentAspectRatio = ad.mediaContentAspectRatio
        mediaContentHeightRequired = 0
        // hasMediaContent starts from the media view alone and becomes true below if a main image
        // exists.
        hasVideoContent = ad.mediaView != null
        hasMediaContent = hasVideoContent
        hasAdChoices = ad.optionsView != null
        ad.icon?.let {
            icon = it.drawable
            iconUri = it.uri
        }
        ad.mainImage?.let {
            mediaImage = it.drawable
            mediaImageUri = it.uri
            hasMediaContent = true
        }

        // For a CoreNativeAd, the inner content's values replace the ones just copied, except that
        // hasAdChoices is kept when the inner value is null.
        val wrappedAd = adInfo?.nativeAd
        if (wrappedAd is CoreNativeAd) {
            val wrapped = wrappedAd.content
            wrappedContent = wrapped

            hasVideoContent = wrapped.hasVideoContent
            mediaContentHeightRequired = wrapped.mediaContentHeightRequired
            reviewCount = wrapped.reviewCount
            adLabel = wrapped.adLabel
            price = wrapped.price
            store = wrapped.store
            wrapped.hasAdChoices?.let { hasAdChoices = it }
        }
    }

    private fun ensureViewId(view: View?): Int {
        if (view != null) {
            // Assigns a generated id only when none is set, so the binder in onRenderedInView can
            // find each asset view by id; a missing view maps to View.NO_ID.
            if (view.id == View.NO_ID) view.id = View.generateViewId()
            return view.id
        }
        return View.NO_ID
    }

    override fun createAdChoicesContentView(context: Context): View? {
        val optionsContentView = adInfo?.nativeAd?.optionsView ?: return null
        return try {
            // The options view is detached from any current parent because a view can have only
            // one parent. Both branches yield null, so the elvis always wraps the view in a new
            // square FrameLayout of 15 dp, for example 30 px at density 2.0.
            val parent = optionsContentView.parent
            if (parent is ViewGroup) parent.removeView(optionsContentView)
            null
        } catch (ignored: Throwable) {
            null
        } ?: FrameLayout(context).apply {
            addView(optionsContentView)
            val size = (15f * context.resources
                .displayMetrics.density).roundToInt()
            layoutParams = FrameLayout.LayoutParams(size, size)
        }
    }

    override fun createMediaContentView(context: Context): View? {
        val mediaView = adInfo?.nativeAd?.mediaView
        if (mediaView != null) {
            return mediaView
        }
        return super.createMediaContentView(context)
    }

    override fun destroy() {
        super.destroy()
        // adInfo is cleared before the loader destroys the ad, so a second destroy call does
        // nothing.
        adInfo?.let {
            adInfo = null
            loader.nativeLoader.destroy(it)
        }
        wrappedContent = null
    }

    override fun isExpired(): Boolean {
        // Expired when the base says so, when the ad info or its native ad is gone, when AppLovin
        // marks the ad expired, or when the wrapped content reports expiry.
        if (super.isExpired()) return true
        val adInfo = adInfo
        val nativeAd = adInfo?.nativeAd
        if (nativeAd == null) {
            listener?.let {
                val message = if (adInfo == null) {
                    "AL Ad Info not found"
                } else {
                    "AL Native Ad not found"
                }
                if (it.isDebugLogEnabled(Log.DEBUG)) {
                    it.debug(sourceName + ": " + message, Log.DEBUG)
                }
            }
            return true
        }
        if (nativeAd.isExpired) {
            return true
        }
        wrappedContent?.also {
            if (it.isExpired()) {
                listener?.let { listener ->
                    if (listener.isDebugLogEnabled(Log.DEBUG)) {
                        listener.debug(sourceName + ": Content in Wrapper is Expired", Log.DEBUG)
                    }
                }
                return true
            }
        }
        return false
    }

    override fun onDetachFromView(
        view: ViewGroup, container: ViewGroup,
        assets: NativeAdAssetViews
    ) {
        super.onDetachFromView(view, container, assets)
        // Only undoes a render that put a NativeAdContainer at index 0; otherwise it returns after
        // the base detach.
        val nativeAdView: NativeAdContainer = view.getChildAt(0) as? NativeAdContainer
            ?: return
        try {
            wrappedContent?.onDetachFromView(nativeAdView, container, assets)
        } catch (e: Throwable) {
            Log.e("CAS.AI", "onDetachFromView failed", e)
        }
        // Puts the original container back into view after pulling it out of its current parent.
        view.removeView(nativeAdView)
        (container.parent as? ViewGroup)?.removeView(container)
        view.addView(container)
    }

    override fun onRenderedInView(
        view: ViewGroup, container: ViewGroup,
        assets: NativeAdAssetViews,
        listener: MediationAdListener
    ) {
        val ad = adInfo
        val nativeAd = ad?.nativeAd
        if (ad == null || nativeAd == null) {
            listener.onAdFailedToShow(this, AdError.NOT_READY)
            return
        }

        // The container is removed from view and handed to the binder, and the new
        // NativeAdContainer takes its place in view.
        view.removeView(container)

        // The AdChoices id comes from the first child of adChoicesView, which holds the options
        // content; every asset gets an id first so the binder can find it.
        val viewBinder = MaxNativeAdViewBinder.Builder(container)
            .setTitleTextViewId(ensureViewId(assets.headlineView))
            .setBodyTextViewId(ensureViewId(assets.bodyView))
            .setCallToActionButtonId(ensureViewId(assets.callToActionView))
            .setAdvertiserTextViewId(ensureViewId(assets.advertiserView))
            .setIconImageViewId(ensureViewId(assets.iconView))
            .setMediaContentViewGroupId(ensureViewId(assets.mediaView))
            .setOptionsContentViewGroupId(ensureViewId(assets.adChoicesView?.getChildAt(0)))
            .build()
        val nativeAdView = NativeAdContainer(viewBinder, view.context)
        view.addView(nativeAdView)

        // With wrapped content, the core adapter gets a weak reference back to this content, and
        // impressionPending is cleared so trackImpression skips one impression report.
        wrappedContent?.let {
            (it.listener as? MaxNativeCoreAdapter)?.setContentReference(WeakReference(this))
            impressionPending = false
        }

        // A false result from the loader's render is turned into an exception for the caller.
        if (!loader.nativeLoader.render(nativeAdView, ad)) {
            throw Exception("Internal AppLovinSdk native ad render exception")
        }

        wrappedContent?.onRenderedInView(nativeAdView, container, assets, listener)
    }

    /**
     * Called by NativeAdLoader on each revenue callback; the wrapped content is passed to
     * applyAdInfo only when wrapperContentEnabled is set. Example: after a render with wrapped
     * content, impressionPending is false, so the first call reports nothing and sets it back to
     * true, and a second call would report an impression. Without wrapped content, every call
     * reports one.
     */
    fun trackImpression(ad: MaxAd) {
        var content: MediationNativeAdContent? = null
        if (wrapperContentEnabled) {
            content = wrappedContent
        }

        MaxAdapterRegistry.applyAdInfo(
            this, ad, content, null
        )

        if (impressionPending || wrappedContent == null) {
            listener?.onAdImpression(this)
        }
        impressionPending = true
    }
}
