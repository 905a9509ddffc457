/*
 * Holds user plan data from a reply: image URLs, a single-plan flag, profile entries per provider,
 * a plan document name and URL, a status code and a message. It is Serializable, and the
 * single-plan and multi-plan variants extend it to add plan detail and summary fields.
 */
package com.rennetra.model;

import java.io.Serializable;
import java.util.List;

public class UserInfoModel implements Serializable {
	private String image_urls;
	/**
	 * Kept as an int rather than a boolean; the class gives no meaning to particular values.
	 */
	private int is_single_plan;
	private List<UserProfileInfoModel> user_profile_info;

	private int status_code;
	private String message;

	public String getImage_urls() {
		return image_urls;
	}

	public int getIs_single_plan() {
		return is_single_plan;
	}

	public String getMessage() {
		return message;
	}

	public String getPlan_document_display_name() {
		return plan_document_display_name;
	}

	public String getPlan_document_url() {
		return plan_document_url;
	}

	public int getStatus_code() {
		return status_code;
	}

	public List<UserProfileInfoModel> getUser_profile_info() {
		return user_profile_info;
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

	public void setPlan_document_display_name(String plan_document_display_name) {
		this.plan_document_display_name = plan_document_display_name;
	}

	public void setPlan_document_url(String plan_document_url) {
		this.plan_document_url = plan_document_url;
	}

	public void setStatus_code(int status_code) {
		this.status_code = status_code;
	}

	public void setUser_profile_info(
			List<UserProfileInfoModel> user_profile_info) {
		this.user_profile_info = user_profile_info;
	}

	/**
	 * Declared after the accessors but still an ordinary instance field; where a field is declared
	 * has no effect on the getters and setters above.
	 */
	private String plan_document_display_name;

	private String plan_document_url;

	/**
	 * Builds a debug string from image_urls, is_single_plan, user_profile_info, status_code and
	 * message; the two plan document fields are not included, and the profile list prints through
	 * its own toString.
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
