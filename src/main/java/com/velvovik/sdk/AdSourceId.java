/*
 * Integer codes naming ad sources, grouped in a deprecated annotation type.
 */
package com.velvovik.sdk;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * With SOURCE retention the annotation is discarded at compile time, but these fields are
 * compile-time constants, so their values are inlined into any code that reads them.
 */
@Deprecated
@Retention(RetentionPolicy.SOURCE)
public @interface AdSourceId {
    /**
     * Codes 0 to 33 run in order, except that no constant takes 17; each value in the whole list
     * is distinct.
     */
    public static final int GOOGLE_ADS = 0;
    public static final int LIFTOFF_MONETIZE = 1;
    public static final int KIDOZ = 2;
    public static final int CHARTBOOST = 3;
    public static final int UNITY_ADS = 4;
    public static final int APPLOVIN = 5;
    public static final int SUPER_AWESOME = 6;
    public static final int STARTIO = 7;
    public static final int CAS_EXCHANGE = 8;
    public static final int AUDIENCE_NETWORK = 9;
    public static final int INMOBI = 10;
    public static final int DT_EXCHANGE = 11;
    public static final int MYTARGET = 12;
    public static final int CROSSPROMO = 13;
    public static final int IRONSOURCE = 14;
    public static final int YANGO_ADS = 15;
    public static final int HYPRMX = 16;
    public static final int SMAATO = 18;
    public static final int BIGO = 19;
    public static final int OGURY = 20;
    public static final int MADEX = 21;
    public static final int MONETRIX = 22;
    public static final int MINTEGRAL = 23;
    public static final int PANGLE = 24;
    public static final int YSO_NETWORK = 25;
    public static final int PRADO = 26;
    public static final int MATICOO = 27;
    public static final int PUBMATIC = 28;
    public static final int VERVE = 29;
    public static final int DSP_EXCHANGE = 30;
    public static final int LAST_PAGE_AD = 31;
    public static final int CUSTOM = 32;
    /**
     * UNKNOWN closes the contiguous block; the codes after it are higher and listed out of numeric
     * order, so a new code must be checked against the whole list to stay unique.
     */
    public static final int UNKNOWN = 33;
    /**
     * Values jump above 33 with gaps between them, so the codes cannot serve as dense array
     * indexes.
     */
    public static final int PANGLE_CSJ = 81;
    public static final int MOLOCO = 76;
    public static final int BIDEASE = 74;
    public static final int DISPLAYIO = 73;
    public static final int BIDMACHINE = 43;
    public static final int APPTIMISM = 80;
    public static final int BLUESEA = 78;
}
