package com.velvovik.sdk.android;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "com.velvovik.sdk.android";
    public static final String BUILD_TYPE = "release";
    public static final String VERSION_NAME = "4.9.0-beta4";
    public static final int VERSION_CODE = 409024;
    public static final boolean BETA = false;

    public static final String ADAPTER_GOOGLENEXT = "1.6.0.0";
    public static final String ADAPTER_SUPERAWESOME = "10.3.2.0";
    public static final String ADAPTER_FYBER = "8.4.7.1";
    public static final String ADAPTER_YANGO = "8.6.0.0";
    public static final String ADAPTER_STARTIO = "5.3.1.0";
    public static final String ADAPTER_PANGLECSJ = "7.8.1.5";
    public static final String ADAPTER_INMOBI = "11.5.0.1";
    public static final String ADAPTER_MOLOCO = "4.14.1.0";
    public static final String ADAPTER_FACEBOOK = "6.22.0.1";
    public static final String ADAPTER_IRONSOURCE = "9.6.0.1";
    public static final String ADAPTER_UNITY = "4.20.1.0";
    public static final String ADAPTER_CHARTBOOST = "9.14.1.0";
    public static final String ADAPTER_PROMO = "4.7.1";
    public static final String ADAPTER_EXCHANGE = "4.9.1";
    public static final String ADAPTER_BIDMACHINE = "3.8.0.1";
    public static final String ADAPTER_BLUESEA = "1.9.0.1";
    public static final String ADAPTER_BIGO = "6.1.0.0";
    public static final String ADAPTER_DISPLAYIO = "5.8.2.0";
    public static final String ADAPTER_BIDEASE = "3.0.3.0";
    public static final String ADAPTER_PRADO = "10.1.9.0";
    public static final String ADAPTER_PUBMATIC = "5.4.1.0";
    public static final String ADAPTER_KIDOZ = "10.1.9.0";
    public static final String ADAPTER_MINTEGRAL = "17.1.81.1";
    public static final String ADAPTER_HYPRMX = "6.4.7.0";
    public static final String ADAPTER_YSONETWORK = "1.3.9.0";
    public static final String ADAPTER_OGURY = "6.3.1.0";
    public static final String ADAPTER_PANGLE = "8.3.0.5";
    public static final String ADAPTER_VUNGLE = "7.7.9.0";
    public static final String ADAPTER_MONETRIX = "1.4.0.5";
    public static final String ADAPTER_SMAATO = "23.2.3.0";
    public static final String ADAPTER_APPTIMISM = "0.2.3.0";
    public static final String ADAPTER_GOOGLE = "25.5.0.0";
    public static final String ADAPTER_MATICOO = "2.0.7.2";
    public static final String ADAPTER_VERVE = "3.9.3.1";
    public static final String ADAPTER_APPLOVIN = "13.6.4.3";
}
