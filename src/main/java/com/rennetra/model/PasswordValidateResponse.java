/*
 * Holds a passwd_token, a user id, a status code, store targets, two URL strings and an
 * EnabledFeaturesModel of feature flags, through getters and setters only.
 */
package com.rennetra.model;

public class PasswordValidateResponse {

    private String app_store_target;
    /**
     * This is null until set, so reading a flag through getEnabled_features() needs a null check
     * first.
     */
    private EnabledFeaturesModel enabled_features;
    private String passwd_token;
    private String play_store_target;
    private String rx_90days_trial_url;
    private String rx_shop_locally_url;
    /**
     * Unlike LoginModel and ForgotPasswordModel, this status code is a String. It must be compared
     * with equals against a string, not with == and not against an int.
     */
    private String status_code;
    private String user_id;

    public EnabledFeaturesModel getEnabled_features() {
        return enabled_features;
    }

    public String getPasswd_token() {
        return passwd_token;
    }

    public String getPlay_store_target() {
        return play_store_target;
    }

    public String getRx_90days_trial_url() {
        return rx_90days_trial_url;
    }

    public String getRx_shop_locally_url() {
        return rx_shop_locally_url;
    }

    public String getStatus_code() {
        return status_code;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setEnabled_features(EnabledFeaturesModel enabled_features) {
        this.enabled_features = enabled_features;
    }

    public void setPasswd_token(String passwd_token) {
        this.passwd_token = passwd_token;
    }

    public void setPlay_store_target(String play_store_target) {
        this.play_store_target = play_store_target;
    }

    public void setRx_90days_trial_url(String rx_90days_trial_url) {
        this.rx_90days_trial_url = rx_90days_trial_url;
    }

    public void setRx_shop_locally_url(String rx_shop_locally_url) {
        this.rx_shop_locally_url = rx_shop_locally_url;
    }

    public void setStatus_code(String status_code) {
        this.status_code = status_code;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }
}
