// Stand-in for the AppLovin MAX SDK, which no registry serves here: it does no networking and
// serves only the ads that the run hands it (see README).
package com.applovin.impl

class c5<T>(val name: String)

/**
 * The internal settings keys that the stand-in knows.
 */
object v3 {
    private val keys = listOf("mra_af", "mra", "teouauiidb", "susaode", "auto_init_mediation_debugger")
        .associateWith { c5<Any>(it) }

    @JvmStatic
    fun a(name: String): c5<*>? = keys[name]
}
