/*
 * Holds one rating record: provider name, uid and URL, an active value, four image URLs in large
 * and small sizes with 2x variants of each, a float rating and a review count. Every accessor
 * reads or writes its field directly with no conversion or checks.
 */
package com.rennetra.model;

public class RatingModel {

    /**
     * active is stored as a String, not a boolean, so callers compare text rather than test a
     * flag.
     */
    private String active;
    private String image_url_large;
    private String image_url_large_2x;
    private String image_url_small;
    private String image_url_small_2x;
    private String provider;
    private String provider_uid;
    private String provider_url;
    /**
     * rating is a primitive float, so an unset rating reads as 0.0 and cannot be told apart from a
     * real zero rating.
     */
    private float rating;
    /**
     * review_count is kept as text, not a number. Any arithmetic on it needs parsing first, and
     * that parsing has to cope with null or non-numeric text.
     */
    private String review_count;

    public String getActive() {
        return active;
    }

    public String getImage_url_large() {
        return image_url_large;
    }

    public String getImage_url_large_2x() {
        return image_url_large_2x;
    }

    public String getImage_url_small() {
        return image_url_small;
    }

    public String getImage_url_small_2x() {
        return image_url_small_2x;
    }

    public String getProvider() {
        return provider;
    }

    public String getProvider_uid() {
        return provider_uid;
    }

    public String getProvider_url() {
        return provider_url;
    }

    public float getRating() {
        return rating;
    }

    public String getReview_count() {
        return review_count;
    }

    public void setActive(String active) {
        this.active = active;
    }

    public void setImage_url_large(String image_url_large) {
        this.image_url_large = image_url_large;
    }

    public void setImage_url_large_2x(String image_url_large_2x) {
        this.image_url_large_2x = image_url_large_2x;
    }

    public void setImage_url_small(String image_url_small) {
        this.image_url_small = image_url_small;
    }

    public void setImage_url_small_2x(String image_url_small_2x) {
        this.image_url_small_2x = image_url_small_2x;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public void setProvider_uid(String provider_uid) {
        this.provider_uid = provider_uid;
    }

    public void setProvider_url(String provider_url) {
        this.provider_url = provider_url;
    }

    public void setRating(float rating) {
        this.rating = rating;
    }

    public void setReview_count(String review_count) {
        this.review_count = review_count;
    }
}
