// Stand-in for the AppLovin MAX SDK, which no registry serves here: it does no networking and
// serves only the ads that the run hands it (see README).
package com.applovin.mediation.adapter

class MaxAdapterError(val code: Int, val message: String)
