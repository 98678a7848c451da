package com.velvovik.internal.content

import com.cleversolutions.ads.AdError

/**
 * A failure of the content itself rather than of the network.
 */
internal class ContentException(message: String, val cause: Throwable?) : AdError(0, message)
