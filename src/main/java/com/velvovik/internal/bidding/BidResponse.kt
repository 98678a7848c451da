/*
 * Holds one parsed bid with its seat, ID, currency, price and markup. It builds notice URLs by
 * filling OpenRTB macros from the bid JSON and the given prices.
 */
package com.velvovik.internal.bidding

import org.json.JSONObject

/**
 * One OpenRTB bid with the fields of its seat and response.
 */
internal class BidResponse(
    @JvmField val json: JSONObject,
    @JvmField val seat: String,
    @JvmField val bidId: String,
    @JvmField val currency: String,
    @JvmField val price: Double,
    @JvmField val adMarkup: String
) {

    /**
     * The URL under the bid's key with its macros filled, or null when the bid has none.
     */
    fun getMacroUrl(key: String, price: Double, clearingPrice: Double, lossCode: String): String? {
        val url = json.optString(key)
        // A missing or empty URL gives null instead of a template.
        if (url.isEmpty()) return null
        return replaceMacros(url, price, clearingPrice, lossCode)
    }

    /**
     * Fills the OpenRTB substitution macros; the price macro takes the given price and the
     * minimum-to-win macro the clearing price.
     */
    fun replaceMacros(template: String, price: Double, clearingPrice: Double, lossCode: String): String {
        // Unknown macros stay as they are, and a missing impid or adid fills in as empty. Prices
        // print via Double.toString, so 1.5 becomes "1.5".
        return template
            .replace("\${AUCTION_ID}", json.optString("impid"))
            .replace("\${AUCTION_BID_ID}", bidId)
            .replace("\${AUCTION_IMP_ID}", json.optString("impid"))
            .replace("\${AUCTION_SEAT_ID}", seat)
            .replace("\${AUCTION_AD_ID}", json.optString("adid"))
            .replace("\${AUCTION_CURRENCY}", currency)
            .replace("\${AUCTION_PRICE}", price.toString())
            .replace("\${AUCTION_MIN_TO_WIN}", clearingPrice.toString())
            .replace("\${AUCTION_LOSS}", lossCode)
    }
}
