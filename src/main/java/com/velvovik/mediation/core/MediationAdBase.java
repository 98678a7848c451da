/*
 * Stores an ad's price, source, ids, extras and listener in plain fields, so subclasses only add
 * loading, showing and destroying. setInformation copies everything except the listener from
 * another ad; source and source id are one field under two names, and the source name falls back
 * to the network's enum name.
 */
package com.velvovik.mediation.core;

import com.velvovik.internal.mediation.MediationTypes;
import com.velvovik.mediation.api.MediationAdListener;

/**
 * Holds the information of an ad; subclasses load, show and destroy it.
 */
public abstract class MediationAdBase implements MediationAd {

    private double costPerMille;
    private int revenuePrecision;
    private String sourceName;
    private int sourceId;
    /**
     * Starts empty, while the other references start null.
     */
    private String unitId = "";
    private String creativeId;
    private MediationParameters extras;
    private MediationAdListener listener;

    /**
     * Takes the information of another ad, the one that this ad stands for.
     */
    public void setInformation(MediationAd ad) {
        // The listener is not copied and stays the one already set; the extras object is shared by
        // reference, not copied.
        costPerMille = ad.getCostPerMille();
        revenuePrecision = ad.getRevenuePrecision();
        // Copying through the getter fixes the name: from a base ad without its own name this
        // stores the enum name, so a later setSourceId no longer changes getSourceName.
        sourceName = ad.getSourceName();
        sourceId = ad.getSourceId();
        unitId = ad.getUnitId();
        creativeId = ad.getCreativeId();
        extras = ad.getExtras();
    }

    @Override
    public double getCostPerMille() {
        return costPerMille;
    }

    @Override
    public void setCostPerMille(double value) {
        costPerMille = value;
    }

    @Override
    public int getRevenuePrecision() {
        return revenuePrecision;
    }

    @Override
    public void setRevenuePrecision(int precision) {
        revenuePrecision = precision;
    }

    /**
     * The source of an ad is its network, by the ids of AdSourceId.
     */
    @Override
    public int getSource() {
        return sourceId;
    }

    @Override
    public void setSource(int value) {
        sourceId = value;
    }

    /**
     * Unless set, the name of the source network.
     */
    @Override
    public String getSourceName() {
        // An id with no entry reads as Unknown, so 17 gives "Unknown".
        return sourceName != null ? sourceName : MediationTypes.Companion.get(sourceId).name();
    }

    @Override
    public void setSourceName(String name) {
        sourceName = name;
    }

    @Override
    public int getSourceId() {
        return sourceId;
    }

    @Override
    public void setSourceId(int id) {
        sourceId = id;
    }

    @Override
    public String getUnitId() {
        return unitId;
    }

    @Override
    public void setUnitId(String id) {
        unitId = id;
    }

    @Override
    public String getCreativeId() {
        return creativeId;
    }

    @Override
    public void setCreativeId(String id) {
        creativeId = id;
    }

    @Override
    public MediationParameters getExtras() {
        return extras;
    }

    @Override
    public void setExtras(MediationParameters extras) {
        this.extras = extras;
    }

    @Override
    public MediationAdListener getListener() {
        return listener;
    }

    @Override
    public void setListener(MediationAdListener listener) {
        this.listener = listener;
    }

    /**
     * The base holds no time limit; subclasses tell when their ad expires.
     */
    @Override
    public boolean isExpired() {
        return false;
    }

    /**
     * After destroy no more events reach the listener.
     */
    @Override
    public void destroy() {
        // Only the listener is dropped; the price, ids and extras stay readable after destroy.
        listener = null;
    }
}
