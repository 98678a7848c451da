/*
 * After an auction, loadAdContent passes the winner its clearing price and reason, while a losing
 * bid receives noticeLoss with a loss code instead.
 */
package com.velvovik.mediation.core;

/**
 * An ad that takes part in an auction as a bid before its content is loaded.
 */
public interface MediationAdBid extends MediationAd {

    String getBidResponse();

    void loadAdContent(MediationAdContentRequest request, double clearingPrice, int clearingReason);

    void noticeLoss(int lossCode, double clearingPrice, int clearingReason);
}
