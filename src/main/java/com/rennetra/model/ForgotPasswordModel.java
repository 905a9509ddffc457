/*
 * Holds an email, a message, an otp, a store target, a numeric status code and a user id, with
 * getters and setters only.
 */
package com.rennetra.model;

public class ForgotPasswordModel {

    private String email;
    private String message;
    private String otp;
    private String play_store_target;
    /**
     * This is a primitive int, so it reads 0 when never set. user_id is a boxed Long and stays
     * null, so check it for null before unboxing.
     */
    private int status_code;
    private Long user_id;

    public String getEmail() {
        return email;
    }

    public String getMessage() {
        return message;
    }

    public String getOtp() {
        return otp;
    }

    public String getPlay_store_target() {
        return play_store_target;
    }

    public int getStatus_code() {
        return status_code;
    }

    public Long getUser_id() {
        return user_id;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setOtp(String otp) {
        this.otp = otp;
    }

    public void setPlay_store_target(String play_store_target) {
        this.play_store_target = play_store_target;
    }

    public void setStatus_code(int status_code) {
        this.status_code = status_code;
    }

    public void setUser_id(Long user_id) {
        this.user_id = user_id;
    }
}
