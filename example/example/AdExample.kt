/*
 * Runs the ad path from start to end under Robolectric. The app turns screen-awake on and an
 * activity starts. A native MAX ad is placed into the AppLovin SDK for unit castle-native, and a
 * mediation request loads it through a ContentController. The loaded native content is then
 * rendered into a small layout with its headline bound, and a listener prints its impression. Each
 * idle() call drains the main looper, because load and render work is queued there.
 */
package example

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.widget.FrameLayout
import android.widget.TextView
import com.applovin.mediation.MaxAd
import com.applovin.mediation.nativeAds.MaxNativeAd
import com.applovin.sdk.AppLovinSdk
import com.velvovik.internal.content.ContentController
import com.velvovik.internal.content.ContentRequest
import com.velvovik.internal.mediation.MediationTypes
import com.velvovik.internal.mediation.MediationUnit
import com.velvovik.mediation.MediationNativeAdContent
import com.velvovik.mediation.api.ContextService
import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.core.MediationAd
import com.velvovik.sdk.AdFormat
import com.velvovik.sdk.nativead.NativeAdAssetViews
import com.welrano.plugins.screenawake.AdScreenAwakeApplication
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The game's part only: the host starts the app from its manifest, and the game asks for one native
 * ad of the AppLovin network, which the MAX stand-in serves.
 */
@RunWith(RobolectricTestRunner::class)
class AdExample {

    /**
     * Runs every task queued on the main looper, so work posted there during load or render has
     * finished before the next step reads its result.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun run() {
        val app = RuntimeEnvironment.getApplication() as AdScreenAwakeApplication
        app.setAdScreenAwake(true)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        idle()
        println("Application: ${app.javaClass.name}")
        println("Window kept on: ${activity.window.decorView.keepScreenOn}")

        val unitId = "castle-native"
        val assets = MaxNativeAd.Builder()
            .setTitle("Merge the castle of your story")
            .setBody("A new chapter every day")
            .setCallToAction("Play")
            .setIcon(MaxNativeAd.MaxNativeAdImage(ColorDrawable(Color.BLUE)))
            .build()
        AppLovinSdk.getInstance(activity).coreSdk.serve(
            MaxAd(unitId, "AppLovin", unitId, 0.0021, "exact", "creative-7", assets)
        )

        val request = ContentRequest(activity, unitId, AdFormat.NATIVE)
        val unit = MediationUnit(request).apply {
            type = MediationTypes.AppLovin
            identifier = "AppLovin"
        }
        // The request needs its network before loading, because ContentRequest.load reads
        // network!!.adapter.
        request.network = unit
        val controller = ContentController(unit, ContextService(activity))
        controller.load(request)
        idle()
        // The cast throws if the unit's ad is not native content.
        val content = unit.takeAd() as MediationNativeAdContent
        println("Loaded ${content.sourceName} native ad at CPM ${content.costPerMille}")

        val root = FrameLayout(activity)
        val layout = FrameLayout(activity)
        val headline = TextView(activity)
        layout.addView(headline)
        root.addView(layout)
        activity.setContentView(root)
        // The listener is attached before rendering, so the impression reported while binding
        // reaches it.
        content.listener = object : MediationAdListener {
            override val contextService = ContextService(activity)
            override val placement: String? = null
            override val serverSideVerificationData: String? = null
            override val logTag = "Game"

            override fun onAdImpression(ad: MediationAd) {
                println("Impression of ${ad.sourceName} ad, creative ${ad.creativeId}")
            }
        }
        content.onRenderedInView(root, layout, NativeAdAssetViews().apply { headlineView = headline }, content.listener)
        idle()
        println("Bound headline: ${headline.text}")
    }
}
