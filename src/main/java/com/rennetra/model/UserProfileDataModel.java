/*
 * Holds one profile as twelve strings, each with only a getter; every value reads null until
 * filled, so callers showing them must allow for null. dob, zipcode and mobile stay raw text with
 * no parsing or checks.
 */
package com.rennetra.model;

public class UserProfileDataModel {
    private String first_name;
    private String last_name;
    private String dob;
    private String gender;
    private String employee_id;
    private String address_line1;
    private String address_line2;
    private String city;
    private String state;
    private String zipcode;
    /**
     * A plain string; nothing here checks that it forms a valid address.
     */
    private String url;
    private String mobile;

    public String getFirst_name() {
        return first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public String getDob() {
        return dob;
    }

    public String getGender() {
        return gender;
    }

    public String getEmployee_id() {
        return employee_id;
    }

    public String getAddress_line1() {
        return address_line1;
    }

    public String getAddress_line2() {
        return address_line2;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getZipcode() {
        return zipcode;
    }

    public String getUrl() {
        return url;
    }

    public String getMobile() {
        return mobile;
    }
}
