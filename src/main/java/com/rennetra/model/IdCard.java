package com.rennetra.model;

import java.io.Serializable;

/**
 * One title/value line of a dynamic ID card; index gives its place on the card.
 */
public class IdCard implements Serializable {
    private String title;
    private String value;
    private int index;

    public String getTitle() {
        return title;
    }

    public String getValue() {
        return value;
    }

    public int getIndex() {
        return index;
    }
}
