/*
 * Holds one education entry as three Strings: degree, graduation year and school.
 */
package com.rennetra.model;

public class EducationModel {

    private String degree;
    /**
     * graduation_year is a String, so it is neither parsed nor range-checked and sorts as text,
     * where "999" comes after "1990".
     */
    private String graduation_year;
    private String school;

    public String getDegree() {
        return degree;
    }

    public String getGraduation_year() {
        return graduation_year;
    }

    public String getSchool() {
        return school;
    }

    public void setDegree(String degree) {
        this.degree = degree;
    }

    public void setGraduation_year(String graduation_year) {
        this.graduation_year = graduation_year;
    }

    public void setSchool(String school) {
        this.school = school;
    }

}
