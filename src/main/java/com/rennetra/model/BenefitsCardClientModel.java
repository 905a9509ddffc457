/*
 * Serializable record of one client's contact and display details: name, address, email, phones,
 * fax, website, colour code, timestamps, an active flag and a logo, all held as strings or a list
 * of strings. Each field has a plain getter and setter with no checks or defaults.
 */
package com.rennetra.model;

import java.io.Serializable;
import java.util.List;

/**
 * Declares no serialVersionUID, so the JVM computes one from the class shape, and changes to its
 * members can change that id and stop older serialized instances from reading back.
 */
public class BenefitsCardClientModel implements Serializable {

    /**
     * The id is a String here, while BenefitsCardProviderModel keeps its id as an int.
     */
    private String id;
    private String client_name;
    private String uid;
    /**
     * Address is kept as a list of strings rather than one string; getAddress returns null until
     * set, unlike the lazy lists in BenefitsCardResponseModel.
     */
    private List<String> address;
    private String email;
    private String phone_main;
    private String phone_direct;
    private String fax;
    private String website;
    private String color_code;
    private String created_at;
    private String updated_at;
    /**
     * Stored as a String rather than a boolean; this class does no conversion.
     */
    private String is_active;
    private String broker_logo;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getClient_name() {
        return client_name;
    }

    public void setClient_name(String client_name) {
        this.client_name = client_name;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public List<String> getAddress() {
        return address;
    }

    public void setAddress(List<String> address) {
        this.address = address;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone_main() {
        return phone_main;
    }

    public void setPhone_main(String phone_main) {
        this.phone_main = phone_main;
    }

    public String getPhone_direct() {
        return phone_direct;
    }

    public void setPhone_direct(String phone_direct) {
        this.phone_direct = phone_direct;
    }

    public String getFax() {
        return fax;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getColor_code() {
        return color_code;
    }

    public void setColor_code(String color_code) {
        this.color_code = color_code;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public String getIs_active() {
        return is_active;
    }

    public void setIs_active(String is_active) {
        this.is_active = is_active;
    }

    public String getBroker_logo() {
        return broker_logo;
    }

    public void setBroker_logo(String broker_logo) {
        this.broker_logo = broker_logo;
    }
}
