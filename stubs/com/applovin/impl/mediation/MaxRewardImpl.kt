// Stand-in for the AppLovin MAX SDK, which no registry serves here: it does no networking and
// serves only the ads that the run hands it (see README).
package com.applovin.impl.mediation

import com.applovin.mediation.MaxReward

class MaxRewardImpl(override val label: String, override val amount: Int) : MaxReward {
    companion object {
        @JvmStatic
        fun createDefault() = MaxRewardImpl("", 0)
    }
}
