// Stand-in for the AppLovin MAX SDK, which no registry serves here: it does no networking and
// serves only the ads that the run hands it (see README).
package com.applovin.mediation.adapter.parameters

import android.os.Bundle

/**
 * An interface in the MAX SDK; a class here.
 */
open class MaxAdapterParameters(val serverParameters: Bundle, val localExtraParameters: Map<String, Any?>?)

class MaxAdapterResponseParameters(
    val adUnitId: String,
    serverParameters: Bundle,
    localExtraParameters: Map<String, Any?>?
) : MaxAdapterParameters(serverParameters, localExtraParameters)
