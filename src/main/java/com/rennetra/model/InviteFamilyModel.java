/*
 * Holds one family member in nine fields, each with only a getter, so values cannot be changed
 * through this class. Strings read null and id reads 0 if unset.
 */
package com.rennetra.model;

public class InviteFamilyModel {
    private int id;
    private String first_name;
    private String last_name;
    private String email;
    /**
     * dob is kept as raw text; no format is parsed or checked here.
     */
    private String dob;
    private String mobile;
    private String phone;
    private String gender;
    private String relation;

    public int getId() {
        return id;
    }

    public String getFirst_name() {
        return first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public String getEmail() {
        return email;
    }

    public String getDob() {
        return dob;
    }

    public String getMobile() {
        return mobile;
    }

    public String getPhone() {
        return phone;
    }

    public String getGender() {
        return gender;
    }

    public String getRelation() {
        return relation;
    }
}
