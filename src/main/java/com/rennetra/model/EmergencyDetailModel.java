/*
 * Holds one contact as seven plain strings, each with a getter and a setter, so callers can build
 * it field by field. Nothing is checked here, and any field left unset reads as null.
 */
package com.rennetra.model;

public class EmergencyDetailModel {
    /**
     * The id is kept as text, unlike the integer id in InviteFamilyModel.
     */
    private String id;
    private String name;
    private String home;
    private String mobile;
    private String work;
    private String relation;
    /**
     * Kept as text alongside home, mobile and work; the class does not tie it to any of them.
     */
    private String default_contact_number;

    public String getId() {
        return id;
    }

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

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setHome(String home) {
        this.home = home;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setWork(String work) {
        this.work = work;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    public void setDefault_contact_number(String default_contact_number) {
        this.default_contact_number = default_contact_number;
    }
}
