/*
 * Holds one navigation entry that is fixed at construction, since there are no setters. Its
 * status, messages, feature key, reference, ID card template id and URL type parallel
 * FeatureModel's fields, with a title and an int icon added.
 */
package com.rennetra.model;

public class NavItem {
    private String mTitle;
    private int mIcon;
    private String mStatus;
    private String mActiveMsg;
    private String mInactiveMsg;
    private String mFeatureKey;
    private String mReference;
    private String mIdCardTemplateId;
    private String mUrlType;

    /**
     * The arguments come in a different order from the fields: status is first, title fifth and
     * icon seventh, so check each position when calling.
     */
    public NavItem(String status, String activeMsg, String inactiveMsg, String featureKey, String title, String reference, int icon, String idCardTemplateId, String urlType) {
        mTitle = title;
        mIcon = icon;
        mFeatureKey = featureKey;
        mStatus = status;
        mActiveMsg = activeMsg;
        mInactiveMsg = inactiveMsg;
        mReference = reference;
        mIdCardTemplateId = idCardTemplateId;
        mUrlType = urlType;
    }

    /**
     * Returns the same field as getmIdCardTemplateId.
     */
    public String getIdCardTemplateId() {
        return mIdCardTemplateId;
    }

    public String getmActiveMsg() {
        return mActiveMsg;
    }

    public String getmFeatureKey() {
        return mFeatureKey;
    }

    public int getmIcon() {
        return mIcon;
    }

    public String getmIdCardTemplateId() {
        return mIdCardTemplateId;
    }

    public String getmInactiveMsg() {
        return mInactiveMsg;
    }

    public String getmReference() {
        return mReference;
    }

    public String getmStatus() {
        return mStatus;
    }

    public String getmTitle() {
        return mTitle;
    }

    public String getmUrlType() {
        return mUrlType;
    }
}
