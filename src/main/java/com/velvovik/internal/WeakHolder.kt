/*
 * Names the weak listener link for holders of any type.
 */
package com.velvovik.internal

typealias WeakHolder = ListenerRef<Any>
