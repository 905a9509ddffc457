/*
 * Holds an auth token, a user id, a user pin, a change_password value, a message, a numeric status
 * code and two store targets. It has getters and setters plus a fixed serialization id.
 */
package com.rennetra.model;

import java.io.Serializable;

public class LoginModel implements Serializable {

    /**
     * Evaluates to the string "LoginModel", so renaming the class changes this value.
     */
    public static final String GSON_TAG = LoginModel.class.getSimpleName();
    /**
     * A fixed id keeps data written by Java serialization readable after compatible changes to the
     * class. Changing the number makes earlier serialized instances fail with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 481485L;

    private String app_store_target;
    private String auth_token;
    /**
     * Stored as a String, not a boolean, so callers compare its text.
     */
    private String change_password;
    private String message;
    private String play_store_target;
    private int status_code;
    private String user_id;
    private String user_pin;

    public String getApp_store_target() {
        return app_store_target;
    }

    public String getAuth_token() {
        return auth_token;
    }

    public String getChange_password() {
        return change_password;
    }

    public String getMessage() {
        return message;
    }

    public String getPlay_store_target() {
        return play_store_target;
    }

    public int getStatus_code() {
        return status_code;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getUser_pin() {
        return user_pin;
    }

    public void setApp_store_target(String app_store_target) {
        this.app_store_target = app_store_target;
    }

    public void setAuth_token(String auth_token) {
        this.auth_token = auth_token;
    }

    public void setChange_password(String change_password) {
        this.change_password = change_password;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setPlay_store_target(String play_store_target) {
        this.play_store_target = play_store_target;
    }

    public void setStatus_code(int status_code) {
        this.status_code = status_code;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setUser_pin(String user_pin) {
        this.user_pin = user_pin;
    }

    /**
     * This is static, so it returns the constant without needing an instance.
     */
    public static long getSerialVersionUID() {
        return serialVersionUID;
    }
}
