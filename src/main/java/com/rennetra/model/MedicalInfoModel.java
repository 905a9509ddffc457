/*
 * Holds a name, age, weight, blood group, allergies and medication, together with a user id, a
 * message and a status code, through getters and setters only.
 */
package com.rennetra.model;

public class MedicalInfoModel {

    /**
     * Age and weight are text, so no unit or number parsing happens here; a value such as "70 kg"
     * is stored exactly as given.
     */
    private String age;
    private String allergies;
    private String blood_group;
    private String medication;
    private String message;
    private String name;
    /**
     * This is the only primitive field, so it reads 0 when unset, while every String field reads
     * null.
     */
    private int status_code;
    private String user_id;
    private String weight;

    public String getAge() {
        return age;
    }

    public String getAllergies() {
        return allergies;
    }

    public String getBlood_group() {
        return blood_group;
    }

    public String getMedication() {
        return medication;
    }

    public String getMessage() {
        return message;
    }

    public String getName() {
        return name;
    }

    public int getStatus_code() {
        return status_code;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getWeight() {
        return weight;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public void setAllergies(String allergies) {
        this.allergies = allergies;
    }

    public void setBlood_group(String blood_group) {
        this.blood_group = blood_group;
    }

    public void setMedication(String medication) {
        this.medication = medication;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStatus_code(int status_code) {
        this.status_code = status_code;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }
}
