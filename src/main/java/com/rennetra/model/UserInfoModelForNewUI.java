/*
 * Holds the same user fields as UserInfoModel plus plan detail and summary lists, as a standalone
 * Serializable class rather than a subclass, so it cannot be passed where a UserInfoModel is
 * expected. It has no plan document name or URL fields.
 */
package com.rennetra.model;

import java.io.Serializable;
import java.util.List;

public class UserInfoModelForNewUI implements Serializable{
    private String image_urls;
    private int is_single_plan;

    /**
     * Each list below stays null until its setter is called, and each setter keeps the given list
     * without copying it.
     */
    private List<UserProfileInfoModel> user_profile_info;
    /**
     * Parallels the list of the same name in UserInfoModelForMultiplePlans, but the two classes
     * share no type.
     */
    private List<PlanDetailModel> detailed_plan_info;
    private List<PlanSummaryModel> summary_plan_info;

    private int status_code;
    private String message;

    public List<PlanDetailModel> getDetailed_plan_info() {
        return detailed_plan_info;
    }

    public String getImage_urls() {
        return image_urls;
    }

    public int getIs_single_plan() {
        return is_single_plan;
    }

    public String getMessage() {
        return message;
    }

    public int getStatus_code() {
        return status_code;
    }

    public List<PlanSummaryModel> getSummary_plan_info() {
        return summary_plan_info;
    }

    public List<UserProfileInfoModel> getUser_profile_info() {
        return user_profile_info;
    }

    public void setDetailed_plan_info(List<PlanDetailModel> detailed_plan_info) {
        this.detailed_plan_info = detailed_plan_info;
    }


    public void setImage_urls(String image_urls) {
        this.image_urls = image_urls;
    }

    public void setIs_single_plan(int is_single_plan) {
        this.is_single_plan = is_single_plan;
    }

    public void setMessage(String message) {
        this.message = message;
    }


    public void setStatus_code(int status_code) {
        this.status_code = status_code;
    }

    public void setSummary_plan_info(List<PlanSummaryModel> summary_plan_info) {
        this.summary_plan_info = summary_plan_info;
    }

    public void setUser_profile_info(
            List<UserProfileInfoModel> user_profile_info) {
        this.user_profile_info = user_profile_info;
    }

    /**
     * The output starts with the label UserInfoModel instead of this class name and leaves out the
     * detail and summary lists, so its log lines look the same as those of UserInfoModel.
     */
    @Override
    public String toString() {
        return "UserInfoModel{" +
                "image_urls='" + image_urls + '\'' +
                ", is_single_plan=" + is_single_plan +
                ", user_profile_info=" + user_profile_info +
                ", status_code=" + status_code +
                ", message='" + message + '\'' +
                '}';
    }
}
