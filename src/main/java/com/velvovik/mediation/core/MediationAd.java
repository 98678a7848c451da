/*
 * The contract for a loaded ad: ids, extras, listener, expiry and destroy, on top of the price and
 * source that MediationInfo gives. MediationAdBase implements it with plain fields.
 */
package com.velvovik.mediation.core;

import com.velvovik.mediation.MediationInfo;
import com.velvovik.mediation.api.MediationAdListener;

/**
 * A loaded ad. Its price, precision, source and source name come from MediationInfo.
 */
public interface MediationAd extends MediationInfo {

    void setSourceName(String name);

    void setRevenuePrecision(int precision);

    /**
     * In MediationAdBase this and getSource read the same field.
     */
    int getSourceId();

    void setSourceId(int id);

    String getUnitId();

    void setUnitId(String id);

    String getCreativeId();

    void setCreativeId(String id);

    MediationParameters getExtras();

    void setExtras(MediationParameters extras);

    MediationAdListener getListener();

    void setListener(MediationAdListener listener);

    boolean isExpired();

    void destroy();
}
