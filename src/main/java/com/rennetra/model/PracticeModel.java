/*
 * Describes a practice: uid, name, slug, description, website, visit address, latitude and
 * longitude, whether it accepts new patients, and lists of phones, image URLs, languages and
 * insurance uids. Scalar fields and the address are returned as stored, so they can be null or 0.
 * Each of the four list getters instead swaps a null field for a new empty ArrayList and stores
 * it. Callers can therefore iterate without a null check, and edits to the returned list change
 * this object.
 */
package com.rennetra.model;

import java.util.ArrayList;
import java.util.List;

public class PracticeModel {

    private String uid;
    private String name;
    private List<PhoneModel> phones;
    private String description;
    private VisitorAddressModel visit_address;
    /**
     * lat and lon are primitive doubles, so an unset coordinate reads as 0.0 and cannot be told
     * apart from a real zero coordinate.
     */
    private double lat;
    private double lon;
    private String website;
    private List<String> image_urls;
    private List<LanguageModel> languages;
    private boolean accepts_new_patients;
    private List<String> insurance_uids;
    private String slug;

    public String getDescription() {
        return description;
    }

    /**
     * Example: with image_urls null, the first call stores and returns a new empty list, and a
     * second call returns that same list instead of creating another.
     */
    public List<String> getImage_urls() {
        if(image_urls == null) {
            image_urls = new ArrayList<>();
        }
        return image_urls;
    }

    public List<String> getInsurance_uids() {
        if(insurance_uids == null) {
            insurance_uids = new ArrayList<>();
        }
        return insurance_uids;
    }

    public List<LanguageModel> getLanguages() {
        if(languages == null) {
            languages = new ArrayList<>();
        }
        return languages;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    public String getName() {
        return name;
    }

    public List<PhoneModel> getPhones() {
        if(phones == null) {
            phones = new ArrayList<>();
        }
        return phones;
    }

    public String getSlug() {
        return slug;
    }

    public String getUid() {
        return uid;
    }

    public VisitorAddressModel getVisit_address() {
        return visit_address;
    }

    public String getWebsite() {
        return website;
    }

    public boolean isAccepts_new_patients() {
        return accepts_new_patients;
    }

    public void setAccepts_new_patients(boolean accepts_new_patients) {
        this.accepts_new_patients = accepts_new_patients;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Keeps the given list object itself. A null argument becomes an empty list on the next
     * getImage_urls call.
     */
    public void setImage_urls(List<String> image_urls) {
        this.image_urls = image_urls;
    }

    public void setInsurance_uids(List<String> insurance_uids) {
        this.insurance_uids = insurance_uids;
    }

    public void setLanguages(List<LanguageModel> languages) {
        this.languages = languages;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Keeps the given list itself. A null argument becomes an empty list on the next getPhones
     * call, so getPhones never hands back null.
     */
    public void setPhones(List<PhoneModel> phones) {
        this.phones = phones;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setVisit_address(VisitorAddressModel visit_address) {
        this.visit_address = visit_address;
    }

    public void setWebsite(String website) {
        this.website = website;
    }
}
