/*
 * Writes a fixed list of internal AppLovin SDK settings by key. Each key is resolved through v3.a,
 * and a found property receives its value through the settings manager from
 * AppLovinMediationTracker; unknown keys and thrown errors only log a warning.
 */
package com.velvovik.adapters.applovin.core

import android.util.Log
import com.applovin.impl.c5
import com.applovin.impl.v3
import com.applovin.sdk.AppLovinSdk
import com.velvovik.adapters.applovin.AppLovinMediationTracker

object InternalSettings {

    /**
     * Any Throwable, including a ClassNotFoundException from the lookup, is caught here, so one
     * failing key never stops the following ones.
     */
    private fun setInternalSetting(name: String, value: Any?, sdk: AppLovinSdk) {
        try {
            findInternalProperty(name)?.let { property ->
                AppLovinMediationTracker.getSettingsManager(sdk)
                    .a(property, value)
            }
        } catch (t: Throwable) {
            Log.w("CAS.AI_C", "Internal settings failed", t)
        }
    }

    @Throws(ClassNotFoundException::class)
    fun findInternalProperty(key: String): c5<*>? {
        // Force the class to initialize before looking up the key
        Class.forName(v3::class.java.name)
        v3.a(key)?.let { return it }
        Log.w("CAS.AI_C", "Internal property '$key' not found")
        return null
    }

    fun applyDefaultSettings() {
        // Does nothing until MaxAdapterRegistry.sdk has been assigned, so it must run after that.
        val sdk = MaxAdapterRegistry.sdk ?: return
        setInternalSetting("mra_af", "", sdk)
        setInternalSetting("mra", -1, sdk)

        setInternalSetting("teouauiidb", false, sdk)
        setInternalSetting("susaode", false, sdk)
        setInternalSetting("auto_init_mediation_debugger", false, sdk)
    }
}
