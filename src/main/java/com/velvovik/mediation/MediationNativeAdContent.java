/*
 * Holds a native ad's assets and binds them to the app's views. Text and the rating go through
 * accessors, while images, counts and flags are public fields. The view hooks give default
 * behaviour that subclasses can override: onRenderedInView copies the text assets and the icon
 * into whichever asset views exist, createMediaContentView wraps the main image drawable, and
 * createAdChoicesContentView gives no view.
 */
package com.velvovik.mediation;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvovik.mediation.api.MediationAdListener;
import com.velvovik.mediation.core.MediationAdBase;
import com.velvovik.sdk.nativead.NativeAdAssetViews;

/**
 * The assets of a loaded native ad and how they are put into the app's views.
 */
public class MediationNativeAdContent extends MediationAdBase {

    private String headline;
    private String body;
    private String advertiser;
    private String callToAction;
    /**
     * Boxed, so null means no rating rather than zero.
     */
    private Double starRating;

    public String adLabel;
    public String price;
    public String store;
    public Integer reviewCount;
    public Drawable icon;
    public Uri iconUri;
    public Drawable mediaImage;
    public Uri mediaImageUri;
    public float mediaContentAspectRatio;
    public int mediaContentHeightRequired;
    public boolean hasVideoContent;
    public boolean hasMediaContent;
    /**
     * Boxed like starRating and reviewCount, so null stays distinct from false.
     */
    public Boolean hasAdChoices;

    public String getHeadline() {
        return headline;
    }

    public void setHeadline(String headline) {
        this.headline = headline;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getAdvertiser() {
        return advertiser;
    }

    public void setAdvertiser(String advertiser) {
        this.advertiser = advertiser;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public void setCallToAction(String callToAction) {
        this.callToAction = callToAction;
    }

    public Double getStarRating() {
        return starRating;
    }

    public void setStarRating(Double starRating) {
        this.starRating = starRating;
    }

    /**
     * Returns no view; only a subclass can supply one.
     */
    public View createAdChoicesContentView(Context context) {
        return null;
    }

    /**
     * Shows the main image, the only media that the base content has.
     */
    public View createMediaContentView(Context context) {
        // Only the drawable counts; mediaImageUri alone gives no view.
        if (mediaImage == null) return null;
        ImageView imageView = new ImageView(context);
        imageView.setImageDrawable(mediaImage);
        return imageView;
    }

    /**
     * Puts the text assets and the icon into the asset views.
     */
    public void onRenderedInView(ViewGroup view, ViewGroup container, NativeAdAssetViews assets,
                                 MediationAdListener listener) {
        // A null text is still set, which empties a view that showed an earlier ad's text.
        bindText(assets.getHeadlineView(), headline);
        bindText(assets.getBodyView(), body);
        bindText(assets.getCallToActionView(), callToAction);
        bindText(assets.getAdvertiserView(), advertiser);
        ImageView iconView = assets.getIconView();
        // The icon view keeps its old image when no drawable is set, even if iconUri is present;
        // the rating and the other public fields are not bound here.
        if (iconView != null && icon != null) iconView.setImageDrawable(icon);
    }

    /**
     * The base content changes no view layout, so there is nothing to undo.
     */
    public void onDetachFromView(ViewGroup view, ViewGroup container, NativeAdAssetViews assets) {
    }

    /**
     * Missing views are skipped, so a layout may leave out any text asset.
     */
    private static void bindText(TextView view, String text) {
        if (view != null) view.setText(text);
    }
}
