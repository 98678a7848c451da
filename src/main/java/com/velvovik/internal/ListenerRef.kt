package com.velvovik.internal

import java.lang.ref.WeakReference

/**
 * A weak link to a listener, so the holder never keeps it alive.
 */
open class ListenerRef<T>(@JvmField var reference: WeakReference<T>?)
