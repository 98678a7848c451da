/*
 * Declares an empty configuration type passed to the MRAID view.
 */
package com.velvovik.exchange.sdk.mraid;

public class MraidConfig {
}
