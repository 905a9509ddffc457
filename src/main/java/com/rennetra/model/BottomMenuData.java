package com.rennetra.model;

/**
 * Title and page address of a bottom-menu entry (terms, about us, contact).
 */
public class BottomMenuData {
    private String title;
    private String url;

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
