/*
 * Builds the OpenRTB JSON body of a bid request. It holds one impression, tagged with the unit ID
 * and floored at the request's CPM in USD, plus the collected signal data under user.ext.
 */
package com.velvovik.internal.bidding.source

import com.velvovik.internal.bidding.HttpBidAd
import com.velvovik.internal.content.ContentRequest
import org.json.JSONArray
import org.json.JSONObject

/**
 * A bid from an OpenRTB source at the given endpoint.
 */
internal class SourceBid(request: ContentRequest, endpoint: String) : HttpBidAd(request, endpoint) {

    override fun buildRequestBody(): String {
        val imp = JSONObject()
            .put("id", auctionId)
            .put("tagid", request.unitId)
            .put("bidfloor", request.cpm)
            .put("bidfloorcur", "USD")
        // Only a bid made for another placement's request adds that request's format under
        // imp.ext.
        request.mainRequest?.let { imp.put("ext", JSONObject().put("format", it.format.name)) }
        return JSONObject()
            .put("id", auctionId)
            .put("imp", JSONArray().put(imp))
            .put("user", JSONObject().put("ext", JSONObject().put("data", signalData)))
            .toString()
    }
}
