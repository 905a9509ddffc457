package com.rennetra.model;

public class MedicalData {
    private String name;
    private int age;
    private int weight;
    private String blood_group;
    private String allergies;
    private String medication;

    public String getName() {
        return name;
    }

    public int getAge() {
        return age;
    }

    public int getWeight() {
        return weight;
    }

    public String getBlood_group() {
        return blood_group;
    }

    public String getAllergies() {
        return allergies;
    }

    public String getMedication() {
        return medication;
    }
}
