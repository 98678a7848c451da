// Stand-in for the AppLovin MAX SDK, which no registry serves here: it does no networking and
// serves only the ads that the run hands it (see README).
package com.applovin.sdk

import android.content.Context
import com.applovin.impl.sdk.CoreSdk

class AppLovinSdk private constructor(val context: Context) {

    val settings = AppLovinSdkSettings()

    val coreSdk = CoreSdk()

    companion object {
        private var instance: AppLovinSdk? = null

        /**
         * One SDK for the application of the given context.
         */
        @JvmStatic
        fun getInstance(context: Context): AppLovinSdk {
            val appContext = context.applicationContext ?: context
            return instance?.takeIf { it.context === appContext }
                ?: AppLovinSdk(appContext).also { instance = it }
        }
    }
}

class AppLovinSdkSettings {
    var userIdentifier: String? = null
}
