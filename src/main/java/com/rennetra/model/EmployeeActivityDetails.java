/*
 * Holds one person's activity record: name, profile URL, int id, step count and activity date.
 */
package com.rennetra.model;

public class EmployeeActivityDetails {
    private String name;
    private String profile_url;
    private int id;
    /**
     * The explicit 0 matches the int default, so steps reads 0 until setSteps is called.
     */
    private int steps = 0;
    /**
     * Kept as a String; nothing here parses or checks its format.
     */
    private String activity_date;

    public String getActivity_date() {
        return activity_date;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getProfile_url() {
        return profile_url;
    }

    public int getSteps() {
        return steps;
    }

    public void setActivity_date(String activity_date) {
        this.activity_date = activity_date;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProfile_url(String profile_url) {
        this.profile_url = profile_url;
    }

    public void setSteps(int steps) {
        this.steps = steps;
    }
}
