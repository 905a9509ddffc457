package com.rennetra.model;

public class EmergencyData {
    private String name;
    private String home;
    private String mobile;
    private String work;
    private String relation;
    private String default_contact_number;

    public String getName() {
        return name;
    }

    public String getHome() {
        return home;
    }

    public String getMobile() {
        return mobile;
    }

    public String getWork() {
        return work;
    }

    public String getRelation() {
        return relation;
    }

    public String getDefault_contact_number() {
        return default_contact_number;
    }
}
