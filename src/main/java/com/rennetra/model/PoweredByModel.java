package com.rennetra.model;

import java.io.Serializable;

public class PoweredByModel implements Serializable{

    private String employer_logo;
    private String branding_text;
    private String broker_logo;
    /**
     * This is a boxed Boolean, so it may be null besides true or false. Unboxing a null into a
     * boolean throws NullPointerException.
     */
    private Boolean page_status;

    public String getEmployer_logo() {
        return employer_logo;
    }

    public String getBranding_text() {
        return branding_text;
    }

    public String getBroker_logo() {
        return broker_logo;
    }

    public Boolean getPage_status() {
        return page_status;
    }

    public void setEmployer_logo(String employer_logo) {
        this.employer_logo = employer_logo;
    }

    public void setBranding_text(String branding_text) {
        this.branding_text = branding_text;
    }

    public void setBroker_logo(String broker_logo) {
        this.broker_logo = broker_logo;
    }

    public void setPage_status(Boolean page_status) {
        this.page_status = page_status;
    }
}
