/*
 * Groups one doctor's record: attribution URL, uid, a profile and lists of educations, practices,
 * ratings, specialties, insurances, group affiliations and hospital affiliations. Every list
 * getter replaces a null list with a new empty ArrayList and stores it, so callers can iterate or
 * add without a null check, and items added to the returned list stay in the model. The profile
 * and specialty types are the inner classes of DoctorSearchModel, so the two models share them.
 */
package com.rennetra.model;

import com.rennetra.model.DoctorSearchModel.ProfileModel;
import com.rennetra.model.DoctorSearchModel.SpecialitiesModel;

import java.util.ArrayList;
import java.util.List;

public class DoctorDataModel {

    private String attribution_url;
    private String uid;
    /**
     * ProfileModel is a non-static inner class of DoctorSearchModel, so building one with new
     * needs an enclosing DoctorSearchModel instance.
     */
    private ProfileModel profile;
    private List<EducationModel> educations;
    private List<PracticeModel> practices;
    private List<RatingModel> ratings;
    private List<SpecialitiesModel> specialties;
    private List<InsuranceModel> insurances;
    private List<GroupAffiliation> group_affiliations;
    private List<HospitalAffiliationModel> hospital_affiliations;

    public String getAttribution_url() {
        return attribution_url;
    }

    public String getUid() {
        return uid;
    }

    /**
     * Unlike the list getters, this returns null when no profile was set.
     */
    public ProfileModel getProfile() {
        return profile;
    }

    public List<EducationModel> getEducations() {
        // The empty list is stored in the field, so a second call returns that same list, not a
        // fresh one.
        if (educations == null) {
            educations = new ArrayList<>();
        }
        return educations;
    }

    public List<PracticeModel> getPractices() {
        if (practices == null) {
            practices = new ArrayList<>();
        }

        return practices;
    }

    public List<RatingModel> getRatings() {
        if (ratings == null) {
            ratings = new ArrayList<>();
        }

        return ratings;
    }

    public List<SpecialitiesModel> getSpecialties() {
        if (specialties == null) {
            specialties = new ArrayList<>();
        }
        return specialties;
    }

    public List<InsuranceModel> getInsurances() {
        if (insurances == null) {
            insurances = new ArrayList<>();
        }
        return insurances;
    }

    public List<GroupAffiliation> getGroup_affiliations() {
        if (group_affiliations == null) {
            group_affiliations = new ArrayList<>();
        }
        return group_affiliations;
    }

    public List<HospitalAffiliationModel> getHospital_affiliations() {
        if (hospital_affiliations == null) {
            hospital_affiliations = new ArrayList<>();
        }
        return hospital_affiliations;
    }

    public void setAttribution_url(String attribution_url) {
        this.attribution_url = attribution_url;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setProfile(ProfileModel profile) {
        this.profile = profile;
    }

    /**
     * Passing null here is allowed; the next getEducations call replaces it with an empty list.
     * The same holds for every list setter below.
     */
    public void setEducations(List<EducationModel> educations) {
        this.educations = educations;
    }

    public void setPractices(List<PracticeModel> practices) {
        this.practices = practices;
    }

    public void setRatings(List<RatingModel> ratings) {
        this.ratings = ratings;
    }

    public void setSpecialties(List<SpecialitiesModel> specialties) {
        this.specialties = specialties;
    }

    public void setInsurances(List<InsuranceModel> insurances) {
        this.insurances = insurances;
    }

    public void setGroup_affiliations(List<GroupAffiliation> group_affiliations) {
        this.group_affiliations = group_affiliations;
    }

    public void setHospital_affiliations(List<HospitalAffiliationModel> hospital_affiliations) {
        this.hospital_affiliations = hospital_affiliations;
    }

}
