/*
 * Gathers eleven String values: first and last name, address, gender, relationship, date of birth,
 * state, city, zip code, phone and an auth token. Each has an m-prefixed getter and setter, such
 * as getmCity, and nothing is validated or formatted here.
 */
package com.rennetra.model;

public class MeMDRegistrationModel {

    /**
     * Every field is a String and starts as null. Empty input is kept as given, so any
     * required-field check belongs to the caller.
     */
    private String mFirstName;
    private String mLastName;
    private String mAddress;
    private String mGender;
    private String mRelationship;
    /**
     * Kept as text with no parsing, so its format is whatever the caller supplies.
     */
    private String mDOB;
    private String mState;
    private String mCity;
    /**
     * Kept as text so leading zeros survive; stored as a number, a zip code such as 02134 would
     * become 2134.
     */
    private String mZipcode;
    private String mPhone;
    private String mAuthToken;

    public String getmAddress() {
        return mAddress;
    }

    public String getmAuthToken() {
        return mAuthToken;
    }

    public String getmCity() {
        return mCity;
    }

    public String getmDOB() {
        return mDOB;
    }

    public String getmFirstName() {
        return mFirstName;
    }

    public String getmGender() {
        return mGender;
    }

    public String getmLastName() {
        return mLastName;
    }

    public String getmPhone() {
        return mPhone;
    }

    public String getmRelationship() {
        return mRelationship;
    }

    public String getmState() {
        return mState;
    }

    public String getmZipcode() {
        return mZipcode;
    }

    public void setmAddress(String mAddress) {
        this.mAddress = mAddress;
    }

    public void setmAuthToken(String mAuthToken) {
        this.mAuthToken = mAuthToken;
    }

    public void setmCity(String mCity) {
        this.mCity = mCity;
    }

    public void setmDOB(String mDOB) {
        this.mDOB = mDOB;
    }

    public void setmFirstName(String mFirstName) {
        this.mFirstName = mFirstName;
    }

    public void setmGender(String mGender) {
        this.mGender = mGender;
    }

    public void setmLastName(String mLastName) {
        this.mLastName = mLastName;
    }

    public void setmPhone(String mPhone) {
        this.mPhone = mPhone;
    }

    public void setmRelationship(String mRelationship) {
        this.mRelationship = mRelationship;
    }

    public void setmState(String mState) {
        this.mState = mState;
    }

    public void setmZipcode(String mZipcode) {
        this.mZipcode = mZipcode;
    }
}
