/*
 * Holds a specialties response: a message, an int status code, a separate String status, and a
 * list of Specialties entries, each carrying a category, an int resId and an actors string.
 * Specialties is a non-static inner class, so new instances need an enclosing
 * DoctorSpecialtiesModel.
 */
package com.rennetra.model;

import java.util.List;

public class DoctorSpecialtiesModel {

    private String message;
    /**
     * status_code and status are independent fields; setting one leaves the other unchanged.
     */
    private int status_code;
    private String status;
    private List<Specialties> specialities;

    public String getMessage() {
        return message;
    }

    public int getStatus_code() {
        return status_code;
    }

    public String getStatus() {
        return status;
    }

    public List<Specialties> getSpecialities() {
        return specialities;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setStatus_code(int status_code) {
        this.status_code = status_code;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setSpecialities(List<Specialties> specialities) {
        this.specialities = specialities;
    }

    public class Specialties {

        private String category;
        /**
         * Plain int with no range check; reads 0 when unset.
         */
        private int resId;
        private String actors;

        public String getCategory() {
            return category;
        }

        public int getResId() {
            return resId;
        }

        public String getActors() {
            return actors;
        }

        public void setCategory(String category) {
            this.category = category;
        }

        public void setResId(int resId) {
            this.resId = resId;
        }

        public void setActors(String actors) {
            this.actors = actors;
        }
    }
}
