/*
 * Holds two fixed int constants, with no methods, fields or state.
 */
package io.appmetrica.analytics.networktasks.internal.WGG.idnnfidizgnknzzongcfxft;

public final class wmlpubuqmawbwlpbbluyqsrlmuavs {

    public static final int DYBURAPGPJ = -431493571;

    public static final int HHYEVAPKLU = -716673682;
}
