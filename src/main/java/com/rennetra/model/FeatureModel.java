/*
 * Describes one feature entry with getters and setters only: a display name, a key, a status,
 * messages for the active and inactive states, a reference, an order number, a URL type and an ID
 * card template id. Gson reads it, and each field without an annotation matches a key spelled
 * exactly like the field name.
 */
package com.rennetra.model;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public class FeatureModel implements Serializable {

    private String active_msg;
    private String display_name;
    private String feature_key;
    /**
     * Gson maps the key idcard_feature_template_id onto this field. The field can be renamed
     * without changing the mapping, but editing the annotation string breaks it.
     */
    @SerializedName("idcard_feature_template_id")
    private String IdCardTemplateId;
    private String inactive_msg;
    /**
     * Kept as text, so sorting features by it needs a numeric parse first; a plain string compare
     * puts "10" before "9".
     */
    private String order_number;
    private String reference;
    private String status;
    private String url_type;


    public String getActive_msg() {
        return active_msg;
    }

    public String getDisplay_name() {
        return display_name;
    }

    public String getFeature_key() {
        return feature_key;
    }

    public String getIdCardTemplateId() {
        return IdCardTemplateId;
    }

    public String getInactive_msg() {
        return inactive_msg;
    }

    public String getOrder_number() {
        return order_number;
    }

    public String getReference() {
        return reference;
    }

    public String getStatus() {
        return status;
    }

    public String getUrl_type() {
        return url_type;
    }

    public void setActive_msg(String active_msg) {
        this.active_msg = active_msg;
    }

    public void setDisplay_name(String display_name) {
        this.display_name = display_name;
    }

    public void setFeature_key(String feature_key) {
        this.feature_key = feature_key;
    }

    public void setIdCardTemplateId(String idCardTemplateId) {
        IdCardTemplateId = idCardTemplateId;
    }

    public void setInactive_msg(String inactive_msg) {
        this.inactive_msg = inactive_msg;
    }

    public void setOrder_number(String order_number) {
        this.order_number = order_number;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setUrl_type(String url_type) {
        this.url_type = url_type;
    }
}
