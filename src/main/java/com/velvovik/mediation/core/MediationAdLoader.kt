package com.velvovik.mediation.core

/**
 * What an adapter gives to load one ad; it loads through MediationAdLoaderWork and
 * MediationAdLoaderUI.
 */
interface MediationAdLoader
