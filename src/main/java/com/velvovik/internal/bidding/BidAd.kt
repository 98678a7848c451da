/*
 * Keeps the bid state of one mediation unit in an auction: the bid response stored on its
 * ContentRequest, the highest clearing price and reason seen, and an expiry time on the
 * elapsedRealtime clock. startLoad resets that state and sets the floor cpm. onAdLoadSuccess
 * stamps the expiry and queues the unit with ServiceHub.bidExpiry. After that, loadAdContent
 * reports a win, or noticeLoss reports a loss. isAdCached and destroy also report a loss when the
 * bid has gone stale or the unit is dropped, and destroyAd clears the response and takes the unit
 * off the expiry queue.
 */
package com.velvovik.internal.bidding

import android.os.SystemClock
import android.util.Log

import com.velvovik.internal.CASUtils
import com.velvovik.internal.WeakHolder
import com.velvovik.internal.content.ContentRequest
import com.velvovik.internal.mediation.AuctionSource
import com.velvovik.internal.mediation.MediationUnit
import com.velvovik.internal.services.BidExpiryEntry
import com.velvovik.internal.services.ServiceHub
import com.velvovik.mediation.debug
import com.velvovik.mediation.isDebugLogEnabled
import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MediationAdBid
import com.velvovik.mediation.core.MediationAdContentRequest
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.velvovik.mediation.core.MediationParameters

import java.lang.ref.WeakReference

internal abstract class BidAd(request: ContentRequest) : MediationUnit(request), MediationAdBid {

    /**
     * The listener is held only through a WeakReference, so once nothing else holds it, it can be
     * collected and getListener then returns null.
     */
    private val listenerHolder = WeakHolder(null)
    private var extras: MediationParameters? = null
    /**
     * Zero means no expiry has been stamped yet. isExpired treats that as expired, but isAdCached
     * treats it as still cached.
     */
    var expiryTime = 0L

    /**
     * Only ever raised, never lowered, by loadAdContent and noticeLoss. startLoad resets it to
     * zero.
     */
    var clearingPrice = 0.0
    var clearingReason = 0

    final override fun getListener(): MediationAdListener? =
        listenerHolder.reference?.get() as MediationAdListener?

    final override fun setListener(listener: MediationAdListener?) {
        listenerHolder.reference = if (listener != null) WeakReference(listener) else null
    }

    final override fun getExtras(): MediationParameters? = extras
    final override fun setExtras(extras: MediationParameters?) {
        this.extras = extras
    }

    final override fun getUnitId(): String = request.unitId
    final override fun setUnitId(id: String) {
        request.unitId = id
    }

    /**
     * Derived from source on each call, so setSourceId has nothing to store.
     */
    final override fun getSourceId(): Int = AuctionSource.of(source).id
    final override fun setSourceId(id: Int) {}

    final override fun getBidResponse() = request.bidResponse

    override fun getCreativeId(): String? {
        return currentAd?.getCreativeId()
    }

    override fun setCreativeId(id: String?) {
        currentAd?.setCreativeId(id)
    }

    /**
     * isAdCached can send a loss notice as a side effect, so calling this on a stale bid also
     * reports that loss.
     */
    final override fun takeAd(): MediationAd? {
        return if (isAdCached()) this else null
    }

    override fun destroyAd() {
        // Only a unit holding a response can have been queued by onAdLoadSuccess, so the expiry
        // entry is removed just in that case.
        if (request.bidResponse != null) {
            ServiceHub.bidExpiry.forget(this)
        }
        request.bidResponse = null
        expiryTime = 0L
        super.destroyAd()
    }

    override fun isExpired(): Boolean {
        return request.bidResponse == null || expiryTime == 0L || expiryTime < SystemClock.elapsedRealtime()
    }

    override fun isAdCached(): Boolean {
        // A load still in progress is never reported as cached, even when a response is already
        // set.
        if (request.bidResponse != null && !isInProgress) {
            if (expiryTime == 0L || expiryTime > SystemClock.elapsedRealtime()) {
                return true
            }
            // The bid has passed its expiry. It is reported as lost with the best clearing price
            // known so far, and false is returned.
            noticeLoss(2, clearingPrice, clearingReason)
        }
        return false
    }

    final override fun destroy() {
        // Below one cent there is no usable clearing price, so the loss is sent with zero price
        // and reason instead of the stored values.
        if (clearingPrice < 0.01) {
            noticeLoss(2, 0.0, 0)
        } else {
            noticeLoss(102, clearingPrice, clearingReason)
        }
    }

    open fun startLoad(mainRequest: ContentRequest, auctionId: String, contentPrice: Double) {
        this.expiryTime = 0L
        this.clearingPrice = 0.0
        this.clearingReason = 0
        // The earlier response's expiry entry goes with it, so it can't end this new load.
        ServiceHub.bidExpiry.forget(this)
        request.bidResponse = null
        // The floor is configured in cents. The default of -1 means none is set and the content
        // price is used as it stands.
        val minPrice = getAdapterConfig().getIntParameter("bid_floor", -1)

        if (minPrice == 0) {
            // No Floor price auction allowed
            request.cpm = 0.0
        } else {
            var price = contentPrice
            // For example, bid_floor 150 and contentPrice 1.0 give price 1.5, which is passed
            // through CASUtils.floorCents.
            if (minPrice > 0) {
                price = price.coerceAtLeast(minPrice / 100.0)
            }
            var floorPrice = 0.0
            if (price > 0.01) {
                floorPrice = CASUtils.floorCents(price).toDouble()
            } else if (!ServiceHub.isTestMode()) {
                floorPrice = 0.01
            }

            request.cpm = floorPrice
        }

        if (getAdapterConfig().getBooleanParameter("bid_track", false)) {
            request.trackEvent(17, "cas", null)
        }
    }

    override fun loadAdContent(mediator: MediationAdContentRequest, clearingPrice: Double, clearingReason: Int) {
        this.state = 10

        // The clearing price is kept only if it beats the current one. A bidding source reason is
        // stored in its bidderOf form.
        if (this.clearingPrice < clearingPrice) {
            this.clearingPrice = clearingPrice
            this.clearingReason = if (AuctionSource.of(clearingReason) == AuctionSource.BIDDING) {
                AuctionSource.bidderOf(clearingReason)
            } else clearingReason
        }
        // When no clearing price was supplied, 80% of the cpm is assumed: a cpm of 2.50 gives 2.0.
        if (this.clearingPrice < 0.0001) this.clearingPrice = costPerMille * 0.8

        if (isDebugLogEnabled(Log.DEBUG)) {
            val lossPrice = "$" + CASUtils.floorCents(costPerMille)
            val wonPrice = "$" + CASUtils.floorCents(this.clearingPrice)
            val wonReason = AuctionSource.of(this.clearingReason).displayName
            debug("Won notice $lossPrice, clearing price $wonPrice from $wonReason", Log.DEBUG)
        }

        if (getAdapterConfig().getBooleanParameter("bid_track", false)) {
            request.trackEvent(19, "cas", null)
        }
    }

    override fun noticeLoss(lossCode: Int, clearingPrice: Double, clearingReason: Int) {
        // Same raise-only rule as loadAdContent. A lower price, such as 0.9 against a stored 1.2,
        // is ignored.
        if (this.clearingPrice < clearingPrice) {
            this.clearingPrice = clearingPrice
            this.clearingReason = if (AuctionSource.of(clearingReason) == AuctionSource.BIDDING) {
                AuctionSource.bidderOf(clearingReason)
            } else clearingReason
        }

        if (isDebugLogEnabled(Log.DEBUG)) {
            val lossReason = AuctionSource.of(this.clearingReason).displayName
            val wonPrice = "$" + CASUtils.floorCents(this.clearingPrice)
            debug("Loss notice reason $lossCode, won $lossReason:$wonPrice", Log.DEBUG)
        }

        if (getAdapterConfig().getBooleanParameter("bid_track", false)) {
            request.trackEvent(20, "cas", null)
        }
    }

    override val floorPenaltySec: Int get() {
        return getAdapterConfig().getIntParameter("bid_penalty_sec", 0)
    }

    override fun onAdLoadSuccess(mediator: MediationAdUnitRequest, ad: MediationAd) {
        // The timeout is in seconds, with a default of 420, so a bid lives 420000 ms after it
        // loads.
        val adapterSec = getAdapterConfig().getIntParameter("bid_timeout", 420)
        val bidExpiryMs = (adapterSec * 1000).toLong()
        this.expiryTime = SystemClock.elapsedRealtime() + bidExpiryMs
        val expiryManager = ServiceHub.bidExpiry
        val message = "Time to live $bidExpiryMs ms"
        if (expiryManager.isDebugLogEnabled(Log.VERBOSE)) {
            expiryManager.debug(sourceName + ": " + message, Log.VERBOSE)
        }
        val expiryTime = SystemClock.elapsedRealtime() + bidExpiryMs
        val entry = BidExpiryEntry(this, expiryTime)
        synchronized(expiryManager.lock) {
            var index = 0
            // Entries are kept in descending expiryTime order, so the bid that expires soonest
            // sits at the last index.
            while (index < expiryManager.entries.size && expiryManager.entries[index].expiryTime > expiryTime) {
                index++
            }
            expiryManager.entries.add(index, entry)
            // Only a new soonest expiry, inserted at the end, needs the next expiry to be
            // rescheduled.
            if (index == expiryManager.entries.lastIndex) {
                expiryManager.scheduleNext()
            }
        }
        if (getAdapterConfig().getBooleanParameter("bid_track", false)) {
            request.trackEvent(18, "cas", null)
        }
        super.onAdLoadSuccess(mediator, ad)
    }
}
