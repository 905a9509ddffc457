/*
 * Serializable response holding a message, a status code and lists of IdCard and Logo entries.
 */
package com.rennetra.model;

import java.io.Serializable;
import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;

public class DynamicIdCard implements Serializable {

    private String message;
    /**
     * Gson's SerializedName binds this field to the JSON key status_code, the same as the field
     * name.
     */
    @SerializedName("status_code")
    private int status_code;
    /**
     * The getter returns the held ArrayList itself, so changes made by callers show in this model;
     * it is null until set.
     */
    private ArrayList<IdCard> idCard;
    private ArrayList<Logo> logos;

    public ArrayList<IdCard> getIdCard() {
        return idCard;
    }

    public ArrayList<Logo> getLogos() {
        return logos;
    }

    public String getMessage() {
        return message;
    }

    public int getStatus_code() {
        return status_code;
    }

    public void setIdCard(ArrayList<IdCard> idCard) {
        this.idCard = idCard;
    }

    public void setLogos(ArrayList<Logo> logos) {
        this.logos = logos;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setStatus_code(int status_code) {
        this.status_code = status_code;
    }
}
