package com.rennetra.model;

import java.io.Serializable;

import y8.c_2;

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
     * The string given to c_2 has a space where the field name has an underscore.
     */
    @c_2("PPO Dental")
    private UserInfoModelForNewUI PPO_Dental;

    @c_2("HMO Dental")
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
