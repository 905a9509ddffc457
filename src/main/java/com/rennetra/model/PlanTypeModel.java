package com.rennetra.model;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

/**
 * Model class for Plan Type Summary Details for all Plans.
 */
public class PlanTypeModel implements Serializable {

    /**
     * Medical and Vision start with a capital letter. Their setters take lowercase parameters and
     * assign them to these fields.
     */
    private UserInfoModelForNewUI Medical;

    /**
     * The string given to SerializedName has a space where the field name has an underscore.
     */
    @SerializedName("PPO Dental")
    private UserInfoModelForNewUI PPO_Dental;

    @SerializedName("HMO Dental")
    private UserInfoModelForNewUI HMO_Dental;
    private UserInfoModelForNewUI Vision;


    public PlanTypeModel() {
        //empty constructor
    }

    public UserInfoModelForNewUI getMedical() {
        return Medical;
    }

    public void setMedical(UserInfoModelForNewUI medical) {
        Medical = medical;
    }

    public UserInfoModelForNewUI getHMO_Dental() {
        return HMO_Dental;
    }

    public UserInfoModelForNewUI getVision() {
        return Vision;
    }

    public void setVision(UserInfoModelForNewUI vision) {
        Vision = vision;
    }
}
