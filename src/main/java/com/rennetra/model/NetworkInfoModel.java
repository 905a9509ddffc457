package com.rennetra.model;

import java.io.Serializable;

/**
 * One title/value row of a plan summary or detail.
 */
public class NetworkInfoModel implements Serializable {
    private String title;
    private String value;

    public String getTitle() {
        return title;
    }

    public String getValue() {
        return value;
    }
}
