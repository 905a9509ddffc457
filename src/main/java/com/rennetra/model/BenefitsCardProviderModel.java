/*
 * Serializable description of one provider: numeric ids and ordering numbers, a name, logo
 * references, phone, website, an active flag, timestamps, a group id, a type number, a colour code
 * and a list of comment strings. Every field has a plain getter and setter, and none applies a
 * default or validation.
 */
package com.rennetra.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Unlike BenefitsCardPlanModel.getProviders, getComments here is not lazily created and returns
 * null until setComments is called.
 */
public class BenefitsCardProviderModel implements Serializable
{
    /**
     * Int fields such as id, uid and the order numbers read 0 until set, so a 0 cannot be told
     * apart from a value that was never set.
     */
    private int id;
    private int uid;
    private String provider;
    private int carrier_logo_id;
    private String logo;
    private String phone;
    private String website;
    /**
     * Active flag kept as a String, as in BenefitsCardClientModel.
     */
    private String is_active;
    private String created_at;
    private String updated_at;
    /**
     * Both plan_order_number and provider_order_number are ints, while BenefitsCardPlanModel keeps
     * its plan_type_order_number as a String.
     */
    private int plan_order_number;
    private String provider_android_logo;
    /**
     * group_id is a String while the other identifiers in this class are ints.
     */
    private String group_id;
    private int provider_order_number;
    private int uni_ptype;
    private String color_code;
    /**
     * Declared as ArrayList rather than List, so setComments accepts only an ArrayList.
     */
    private ArrayList<String> comments;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public int getCarrier_logo_id() {
        return carrier_logo_id;
    }

    public void setCarrier_logo_id(int carrier_logo_id) {
        this.carrier_logo_id = carrier_logo_id;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getIs_active() {
        return is_active;
    }

    public void setIs_active(String is_active) {
        this.is_active = is_active;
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

    public int getPlan_order_number() {
        return plan_order_number;
    }

    public void setPlan_order_number(int plan_order_number) {
        this.plan_order_number = plan_order_number;
    }

    public String getProvider_android_logo() {
        return provider_android_logo;
    }

    public void setProvider_android_logo(String provider_android_logo) {
        this.provider_android_logo = provider_android_logo;
    }

    public String getGroup_id() {
        return group_id;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    public int getProvider_order_number() {
        return provider_order_number;
    }

    public void setProvider_order_number(int provider_order_number) {
        this.provider_order_number = provider_order_number;
    }

    public int getUni_ptype() {
        return uni_ptype;
    }

    public void setUni_ptype(int uni_ptype) {
        this.uni_ptype = uni_ptype;
    }

    public String getColor_code() {
        return color_code;
    }

    public void setColor_code(String color_code) {
        this.color_code = color_code;
    }

    /**
     * Returns the stored list itself, so changes made through it show up in this object.
     */
    public ArrayList<String> getComments() {
        return comments;
    }

    public void setComments(ArrayList<String> comments) {
        this.comments = comments;
    }

}
