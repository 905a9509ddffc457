/*
 * Wraps a list of NotificationModel items with a status code and an unread count, through getters
 * and setters only.
 */
package com.rennetra.model;

import java.util.ArrayList;

public class GetMessageResponseModel {

    private ArrayList<NotificationModel> notifications;

    private int status_code;
    /**
     * Starts at -1, so a count that is never set stays -1 and can be told apart from a real count
     * of zero.
     */
    private int unread_count = -1;

    public ArrayList<NotificationModel> getNotifications() {
        return notifications;
    }

    public int getStatus_code() {
        return status_code;
    }

    public int getUnread_count() {
        return unread_count;
    }

    public void setNotifications(ArrayList<NotificationModel> notifications) {
        this.notifications = notifications;
    }

    public void setStatus_code(int status_code) {
        this.status_code = status_code;
    }

    public void setUnread_count(int unread_count) {
        this.unread_count = unread_count;
    }
}
