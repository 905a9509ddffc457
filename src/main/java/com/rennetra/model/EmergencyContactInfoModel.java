/*
 * Holds one emergency contact: contact id, name, user id, mobile, home and work numbers and a
 * default contact number, all as Strings with plain accessors and no validation.
 */
package com.rennetra.model;

public class EmergencyContactInfoModel {

    private String contact_id;
    private String name;
    private String user_id;
    /**
     * Numbers are stored as Strings, so leading zeros, a leading plus sign and spacing are kept
     * exactly as given.
     */
    private String mobile;
    private String home;
    private String work;
    /**
     * Set independently of the three numbers; nothing here checks that it equals one of them.
     */
    private String default_contact_number;

    public String getContact_id() {
        return contact_id;
    }

    public String getName() {
        return name;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getMobile() {
        return mobile;
    }

    public String getHome() {
        return home;
    }

    public String getWork() {
        return work;
    }

    public String getDefault_contact_number() {
        return default_contact_number;
    }

    public void setContact_id(String contact_id) {
        this.contact_id = contact_id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setHome(String home) {
        this.home = home;
    }

    public void setWork(String work) {
        this.work = work;
    }

    public void setDefault_contact_number(String default_contact_number) {
        this.default_contact_number = default_contact_number;
    }
}
