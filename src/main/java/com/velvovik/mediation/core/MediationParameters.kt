package com.velvovik.mediation.core

/**
 * Extra key-value information of an ad.
 */
class MediationParameters : HashMap<String, String>()
