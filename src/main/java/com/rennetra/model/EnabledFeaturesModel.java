/*
 * Holds one String per feature flag plus a uid, each with a plain getter and setter and no logic,
 * so nothing here checks or converts the values. PasswordValidateResponse carries one of these in
 * its enabled_features field. Because the class is Serializable, an instance can travel through
 * Java serialization along with any object that holds it.
 */
package com.rennetra.model;

import java.io.Serializable;

public class EnabledFeaturesModel implements Serializable {

    /**
     * Each flag is kept as text, not as a boolean, so callers compare the string value themselves.
     * A field that is never set reads as null.
     */
    private String emergency;
    private String find_doc;
    private String find_price;
    private String good_rx;
    private String health_101;
    private String idcards;
    private String med_research;
    private String planinfo;
    private String uid;

    public String getEmergency() {
        return emergency;
    }

    public String getFind_doc() {
        return find_doc;
    }

    public String getFind_price() {
        return find_price;
    }

    public String getGood_rx() {
        return good_rx;
    }

    public String getHealth_101() {
        return health_101;
    }

    public String getIdcards() {
        return idcards;
    }

    public String getMed_research() {
        return med_research;
    }

    public String getPlaninfo() {
        return planinfo;
    }

    public String getUid() {
        return uid;
    }

    public void setEmergency(String emergency) {
        this.emergency = emergency;
    }

    public void setFind_doc(String find_doc) {
        this.find_doc = find_doc;
    }

    public void setFind_price(String find_price) {
        this.find_price = find_price;
    }

    public void setGood_rx(String good_rx) {
        this.good_rx = good_rx;
    }

    public void setHealth_101(String health_101) {
        this.health_101 = health_101;
    }

    public void setIdcards(String idcards) {
        this.idcards = idcards;
    }

    public void setMed_research(String med_research) {
        this.med_research = med_research;
    }

    public void setPlaninfo(String planinfo) {
        this.planinfo = planinfo;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
