/*
 * Maps network ids to enum entries and gives each entry its adapter lazily; MediationUnit and
 * other callers reach it through resolveAdapter or getSettings.
 */
package com.velvovik.internal.mediation

import com.velvovik.adapters.applovin.AppLovinAdapter

/**
 * The mediated networks, by the ids of AdSourceId.
 */
internal enum class MediationTypes(val id: Int) {
    GoogleAds(0), LiftoffMonetize(1), Kidoz(2), Chartboost(3), UnityAds(4), AppLovin(5),
    SuperAwesome(6), StartIO(7), CASExchange(8), AudienceNetwork(9), InMobi(10), DTExchange(11),
    MyTarget(12), CrossPromo(13), IronSource(14), YangoAds(15), HyprMX(16), Smaato(18), Bigo(19),
    Ogury(20), Madex(21), Monetrix(22), Mintegral(23), Pangle(24), YSONetwork(25), Prado(26),
    Maticoo(27), PubMatic(28), Verve(29), DSPExchange(30), LastPageAd(31), Custom(32), Unknown(33),
    PangleCSJ(81), Moloco(76), Bidease(74), DisplayIO(73), BidMachine(43), Apptimism(80),
    Bluesea(78);

    private var adapter: MediationAdapter? = null

    /**
     * With cache set, the adapter is made once and kept for the type.
     */
    fun resolveAdapter(cache: Boolean): MediationAdapter {
        adapter?.let { return it }
        // Only one type has its own adapter class; every other type gets a base adapter with its
        // id and an empty version string.
        val created = if (this == AppLovin) AppLovinAdapter() else MediationAdapter(id, "")
        if (cache) adapter = created
        return created
    }

    fun getSettings(): AdapterInfo = resolveAdapter(true).getConfig()

    companion object {
        // A linear search over all entries; an id with no entry, such as 17, falls back to Unknown
        // instead of throwing.
        operator fun get(id: Int): MediationTypes = entries.firstOrNull { it.id == id } ?: Unknown
    }
}
