/*
 * Carries one message in thirteen fields. Only is_read has a setter, so marking a message read
 * changes this object and nothing else. Every other field keeps whatever value it was filled with.
 */
package com.rennetra.model;

/**
 * One message of the message hub. NotificationTable keeps it as JSON, so the field names are also
 * the stored keys.
 */
public class NotificationModel {
    private int id;
    private String notification_type;
    private String title;
    private String summary;
    private String message;
    /**
     * The read and delete flags are ints, not booleans, and both read 0 when unset.
     */
    private int is_read;
    private int is_delete;
    private String message_type;
    /**
     * The three dates are kept as raw strings; nothing here parses, compares or orders them.
     */
    private String published_on;
    private String valid_from;
    private String expiry_date;
    private String thumbnail;
    private String url;

    public int getId() {
        return id;
    }

    public String getNotification_type() {
        return notification_type;
    }

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    public String getMessage() {
        return message;
    }

    public int getIs_read() {
        return is_read;
    }

    public int getIs_delete() {
        return is_delete;
    }

    public String getMessage_type() {
        return message_type;
    }

    public String getPublished_on() {
        return published_on;
    }

    public String getValid_from() {
        return valid_from;
    }

    public String getExpiry_date() {
        return expiry_date;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getUrl() {
        return url;
    }

    /**
     * The only setter: the other twelve fields cannot be changed through this class.
     */
    public void setIs_read(int is_read) {
        this.is_read = is_read;
    }
}
