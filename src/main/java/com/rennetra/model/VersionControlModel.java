/*
 * Holds app settings from a version check: Android and iOS build and version numbers, flags that
 * mark each update as mandatory, a time interval, and BottomMenuData entries for the terms,
 * about-us and contact pages. Numbers and flags use wrapper types, so each of them can hold null.
 */
package com.rennetra.model;

public class VersionControlModel {
	private BottomMenuData terms;
	private BottomMenuData aboutus;
	private BottomMenuData contact;
	/**
	 * android_build_number starts at 0, while ios_build_number and timeInterval start null, so
	 * unboxing either of the last two into an int throws NullPointerException if it was never set.
	 */
	private Integer android_build_number=0, ios_build_number,timeInterval;
	private String android_version_number, ios_version_number;
	/**
	 * Boolean objects rather than booleans, so testing one directly in an if unboxes it and throws
	 * on null; Boolean.TRUE.equals(value) treats null as false.
	 */
	private Boolean ios_version_mandatory;

	private Boolean android_build_mandatory,android_version_mandatory;
	

	public BottomMenuData getAboutus() {
		return aboutus;
	}


	public Boolean getAndroid_build_mandatory() {
		return android_build_mandatory;
	}

	public Integer getAndroid_build_number() {
		return android_build_number;
	}

	public Boolean getAndroid_version_mandatory() {
		return android_version_mandatory;
	}

	public String getAndroid_version_number() {
		return android_version_number;
	}


	public BottomMenuData getContact() {
		return contact;
	}
	
	public Integer getIos_build_number() {
		return ios_build_number;
	}

	
	public Boolean getIos_version_mandatory() {
		return ios_version_mandatory;
	}


	public String getIos_version_number() {
		return ios_version_number;
	}


	public BottomMenuData getTerms() {
		return terms;
	}


	public Integer getTimeInterval() {
		return timeInterval;
	}


	public void setAboutus(BottomMenuData aboutus) {
		this.aboutus = aboutus;
	}

	public void setAndroid_build_mandatory(Boolean android_build_mandatory) {
		this.android_build_mandatory = android_build_mandatory;
	}

	public void setAndroid_build_number(Integer android_build_number) {
		this.android_build_number = android_build_number;
	}

	public void setAndroid_version_mandatory(Boolean android_version_mandatory) {
		this.android_version_mandatory = android_version_mandatory;
	}

	public void setAndroid_version_number(String android_version_number) {
		this.android_version_number = android_version_number;
	}

	public void setContact(BottomMenuData contact) {
		this.contact = contact;
	}



	public void setIos_build_number(Integer ios_build_number) {
		this.ios_build_number = ios_build_number;
	}


	public void setIos_version_mandatory(Boolean ios_version_mandatory) {
		this.ios_version_mandatory = ios_version_mandatory;
	}


	public void setIos_version_number(String ios_version_number) {
		this.ios_version_number = ios_version_number;
	}


	public void setTerms(BottomMenuData terms) {
		this.terms = terms;
	}


	public void setTimeInterval(Integer timeInterval) {
		this.timeInterval = timeInterval;
	}

}
