package com.rennetra.model;

import java.util.ArrayList;

import com.google.gson.Gson;

/**
 * Holds one field per item of a password validation reply, with plain getters and setters. Some
 * fields are reachable under two method names. The four *String methods wrap a list or the card
 * under a fixed key.
 */
public class PasswordValidateResponseNew {
    private String user_id;
    private String mobile;
    private String first_name;
    private String last_name;
    private String dob;
    private String gender;
    private String auth_token;
    private String broker_id;
    private String broker_logo;
    private String address_line1;
    private String address_line2;
    private String city;
    private String state;
    private String zipcode;
    private String license;
    private String message;
    private String employee_id;
    private String employer_id;
    private String passwd_token;
    private String play_store_target;
    private String app_store_target;
    private int status_code;
    private String employer_logo;
    private String terms_url;
    private String privacy_url;
    private String profile_url;
    private String help_number;
    private String help_logo;
    private int help;
    private DashboardHeader dashboard_header;
    /**
     * The three FeatureModel lists start as null. Their getters return the stored list, or null,
     * and never put an empty list in its place.
     */
    private ArrayList<FeatureModel> side_menu;
    private ArrayList<FeatureModel> bottom_bar;
    private ArrayList<FeatureModel> dashboard;
    private String talk_to_doctor_webview_url;
    private String rx_shop_locally_url;
    private String rx_90days_trial_url;
    private int is_demo_account;
    /**
     * Starts at -1 rather than 0, so a reply that never sets it can be told apart from a real
     * count of zero.
     */
    private int unread_count = -1;
    private boolean show_feedback;
    private boolean is_feedback;
    /**
     * Stays 0 until set.
     */
    private int feedback_version=0;
    private PoweredByModel branding_page;
    /**
     * This is a boxed Boolean, so it can be null as well as true or false, and unboxing a null
     * throws NullPointerException. It is separate from the page_status inside branding_page, and
     * nothing here keeps the two in step.
     */
    private Boolean page_status;
    private String page_text;
    /**
     * Starts at -1, so an unset value differs from both 0 and 1.
     */
    private int show_all_employee_data = -1;
    /**
     * Stays null until set, and getUniversalIdCardString then returns "".
     */
    private BenefitsCardResponseModel universal_id_card;
    /**
     * Stays 0 when never set.
     */
    private int is_family_user = 0;
    private String talk_to_doctor_playstore_url;
    private String talk_to_doctor_appstore_url;
    private String talk_to_doctor_has_webview_url;
    /**
     * False until set.
     */
    private boolean wellnessConsent = false;//consent status
    /**
     * Starts as an empty string rather than null, so getWellness_start_date returns "" when the
     * setter was never called.
     */
    private String wellness_start_date="";//wellness start date


    /**
     * The status code
     *
     * @return The status_code
     */
    public int getStatus_code() {
        return status_code;
    }

    /**
     * @param status_code The status_code
     */
    public void setStatus_code(int status_code) {
        this.status_code = status_code;
    }

    /**
     * The message
     *
     * @return The message
     */
    public String getMessage() {
        return message;
    }

    /**
     * @param message The message
     */
    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * The auth_token
     *
     * @return The auth_token
     */
    public String getAuth_token() {
        return auth_token;
    }

    /**
     * @param auth_token The auth_token
     */
    public void setAuth_token(String auth_token) {
        this.auth_token = auth_token;
    }

    /**
     * The user_id
     *
     * @return The user_id
     */
    public String getUser_id() {
        return user_id;
    }

    /**
     * @param user_id The user_id
     */
    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    /**
     * The mobile
     *
     * @return The mobile
     */
    public String getMobile() {
        return mobile;
    }

    /**
     * @param mobile The mobile
     */
    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    /**
     * The first_name
     *
     * @return The first_name
     */
    public String getFirst_name() {
        return first_name;
    }

    /**
     * @param first_name The first_name
     */
    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    /**
     * The last_name
     *
     * @return The last_name
     */
    public String getLast_name() {
        return last_name;
    }

    /**
     * @param last_name The last_name
     */
    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    /**
     * The dob
     *
     * @return The dob
     */
    public String getDob() {
        return dob;
    }

    /**
     * @param dob The dob
     */
    public void setDob(String dob) {
        this.dob = dob;
    }

    /**
     * The gender
     *
     * @return The gender
     */
    public String getGender() {
        return gender;
    }

    /**
     * @param gender The gender
     */
    public void setGender(String gender) {
        this.gender = gender;
    }

    /**
     * The broker_id
     *
     * @return The broker_id
     */
    public String getBroker_id() {
        return broker_id;
    }

    /**
     * @param broker_id The broker_id
     */
    public void setBroker_id(String broker_id) {
        this.broker_id = broker_id;
    }

    /**
     * The broker_logo
     *
     * @return The broker_logo
     */
    public String getBroker_logo() {
        return broker_logo;
    }

    /**
     * @param broker_logo The broker_logo
     */
    public void setBroker_logo(String broker_logo) {
        this.broker_logo = broker_logo;
    }

    /**
     * The license
     *
     * @return The license
     */
    public String getLicense() {
        return license;
    }

    /**
     * @param license The license
     */
    public void setLicense(String license) {
        this.license = license;
    }

    /**
     * The employee_id
     *
     * @return The employee_id
     */
    public String getEmployee_id() {
        return employee_id;
    }

    /**
     * @param employee_id The employee_id
     */
    public void setEmployee_id(String employee_id) {
        this.employee_id = employee_id;
    }

    /**
     * The employer_id
     *
     * @return The employer_id
     */
    public String getEmployer_id() {
        return employer_id;
    }

    /**
     * @param employer_id The employer_id
     */
    public void setEmployer_id(String employer_id) {
        this.employer_id = employer_id;
    }

    /**
     * The passwd_token
     *
     * @return The passwd_token
     */
    public String getPasswd_token() {
        return passwd_token;
    }

    /**
     * @param passwd_token The passwd_token
     */
    public void setPasswd_token(String passwd_token) {
        this.passwd_token = passwd_token;
    }

    /**
     * The address_line1
     *
     * @return The address_line1
     */
    public String getAddress_line1() {
        return address_line1;
    }

    /**
     * @param address_line1 The address_line1
     */
    public void setAddress_line1(String address_line1) {
        this.address_line1 = address_line1;
    }

    /**
     * The address_line2
     *
     * @return The address_line2
     */
    public String getAddress_line2() {
        return address_line2;
    }

    /**
     * @param address_line2 The address_line2
     */
    public void setAddress_line2(String address_line2) {
        this.address_line2 = address_line2;
    }

    /**
     * The city
     *
     * @return The city
     */
    public String getCity() {
        return city;
    }

    /**
     * The play_store_target
     *
     * @return The play_store_target
     */
    public String getPlay_store_target() {
        // Turns a null target into "", so the result can be used without a null check.
        // getApp_store_target has no such guard and can return null.
        return play_store_target != null ? play_store_target : "";
    }

    /**
     * @param play_store_target The play_store_target
     */
    public void setPlay_store_target(String play_store_target) {
        this.play_store_target = play_store_target;
    }

    /**
     * The app_store_target
     *
     * @return The app_store_target
     */
    public String getApp_store_target() {
        return app_store_target;
    }

    /**
     * @param app_store_target The app_store_target
     */
    public void setApp_store_target(String app_store_target) {
        this.app_store_target = app_store_target;
    }

    /**
     * @param city The city
     */
    public void setCity(String city) {
        this.city = city;
    }

    /**
     * The state
     *
     * @return The state
     */
    public String getState() {
        return state;
    }

    /**
     * @param state The state
     */
    public void setState(String state) {
        this.state = state;
    }

    /**
     * The zipcode
     *
     * @return The zipcode
     */
    public String getZipcode() {
        return zipcode;
    }

    /**
     * @param zipcode The zipcode
     */
    public void setZipcode(String zipcode) {
        this.zipcode = zipcode;
    }

    /**
     * The employer_logo
     *
     * @return The employer_logo
     */
    public String getEmployer_logo() {
        return employer_logo;
    }

    /**
     * @param employer_logo The employer_logo
     */
    public void setEmployer_logo(String employer_logo) {
        this.employer_logo = employer_logo;
    }

    /**
     * The terms_url
     *
     * @return The terms_url
     */
    public String getTerms_url() {
        return terms_url;
    }

    /**
     * The privacy_url
     *
     * @return The privacy_url
     */
    public String getPrivacy_url() {
        return privacy_url;
    }

    /**
     * @param terms_url The terms_url
     */
    public void setTerms_url(String terms_url) {
        this.terms_url = terms_url;
    }

    /**
     * The profile_url
     *
     * @return The profile_url
     */
    public String getProfile_url() {
        return profile_url;
    }

    /**
     * The help_number
     *
     * @return The help_number
     */
    public String getHelp_number() {
        return help_number;
    }

    /**
     * @param help_number The help_number
     */
    public void setHelp_number(String help_number) {
        this.help_number = help_number;
    }

    /**
     * The help_logo
     *
     * @return The help_logo
     */
    public String getHelp_logo() {
        return help_logo;
    }

    /**
     * Reads the same help_logo field as getHelp_logo, so either name sees a value set through
     * setHelp_logo or setHelpLogo.
     */
    public String getHelpLogo() {
        return help_logo;
    }

    /**
     * @param profile_url The profile_url
     */
    public void setProfile_url(String profile_url) {
        this.profile_url = profile_url;
    }

    /**
     * @param help_logo The help_logo
     */
    public void setHelp_logo(String help_logo) {
        this.help_logo = help_logo;
    }

    /**
     * Writes the same field as setHelp_logo, so the last call of either one wins.
     */
    public void setHelpLogo(String help_logo) {
        this.help_logo = help_logo;
    }

    /**
     * The help
     *
     * @return The help
     */
    public int getHelp() {
        return help;
    }

    /**
     * @param help The help
     */
    public void setHelp(int help) {
        this.help = help;
    }

    /**
     * @return The dashboard_header
     */
    public DashboardHeader getDashboard_header() {
        return dashboard_header;
    }

    /**
     * @param dashboard_header The dashboard_header
     */
    public void setDashboard_header(DashboardHeader dashboard_header) {
        this.dashboard_header = dashboard_header;
    }

    /**
     * Stores the given list itself, not a copy. Later changes to that list show up in getDashboard
     * and getDashboardString.
     */
    public void setDashboard(ArrayList<FeatureModel> dashboard) {
        this.dashboard = dashboard;
    }

    /**
     * Wraps the output of toJson under the "dashboard" key: if toJson gives X, the result is
     * {"dashboard":X}. Returns "" when dashboard is null or when anything in the block throws, so
     * "" covers both an absent list and a failure.
     */
    public String getDashboardString() {
        String dashboardString = "";
        try {
            if (dashboard != null) {
                Gson jsonParser = new Gson();
                dashboardString = jsonParser.toJson(this.dashboard);
                // The wrapping runs only after toJson returns. If toJson throws, the string is still "" and
                // never half built.
                dashboardString = "{\"dashboard\":" + dashboardString + "}";
            }
        }catch (Exception e){

        }
        return dashboardString;

    }

    public ArrayList<FeatureModel> getDashboard() {
        return dashboard;
    }

    /**
     * @return The side_menu
     */
    public ArrayList<FeatureModel> getSide_menu() {
        return side_menu;
    }

    /**
     * Same shape as getDashboardString, keyed "side_menu". A null list or any exception gives "".
     */
    public String getSideMenuString() {
        String sideMenuString = "";
        try {
            if (side_menu != null) {
                Gson jsonParser = new Gson();
                sideMenuString = jsonParser.toJson(this.side_menu);
                sideMenuString = "{\"side_menu\":" + sideMenuString + "}";
            }
        }catch (Exception e){

        }
        return sideMenuString;

    }

    /**
     * getBottomBar and getBottom_bar return the same field, and setBottomBar and setBottom_bar
     * both write it, so either pair may be used.
     */
    public ArrayList<FeatureModel> getBottomBar() {
        return bottom_bar;
    }

    public void setBottomBar(ArrayList<FeatureModel> bottom_bar) {
        this.bottom_bar = bottom_bar;
    }

    /**
     * Same shape as getDashboardString, keyed "bottom_bar". Returns "" when bottom_bar is null or
     * toJson throws.
     */
    public String getBottomBarString() {
        String bottomBarString = "";
        try {
            if (bottom_bar != null) {
                Gson jsonParser = new Gson();
                bottomBarString = jsonParser.toJson(this.bottom_bar);
                bottomBarString = "{\"bottom_bar\":" + bottomBarString + "}";
            }
        }catch (Exception e){

        }
        return bottomBarString;

    }

    /**
     * @param side_menu The side_menu
     */
    public void setSide_menu(ArrayList<FeatureModel> side_menu) {
        this.side_menu = side_menu;
    }
    public void setBottom_bar(ArrayList<FeatureModel> bottom_bar) {
        this.bottom_bar = bottom_bar;
    }
    public ArrayList<FeatureModel> getBottom_bar() {
        return bottom_bar;
    }

    public String getRx_90days_trial_url() {
        return rx_90days_trial_url;
    }

    public String getRx_shop_locally_url() {
        return rx_shop_locally_url;
    }

    public void setRx_90days_trial_url(String rx_90days_trial_url) {
        this.rx_90days_trial_url = rx_90days_trial_url;
    }

    public void setRx_shop_locally_url(String rx_shop_locally_url) {
        this.rx_shop_locally_url = rx_shop_locally_url;
    }


    public int getShow_all_employee_data() {
        return show_all_employee_data;
    }

    public void setShow_all_employee_data(int show_all_employee_data) {
        this.show_all_employee_data = show_all_employee_data;
    }


    /**
     * The talk_to_doctor_playstore_url
     *
     * @return The talk_to_doctor_playstore_url
     */
    public String getTalk_to_doctor_playstore_url() {
        return talk_to_doctor_playstore_url;
    }

    /**
     * @param talk_to_doctor_playstore_url The talk_to_doctor_playstore_url
     */
    public void setTalk_to_doctor_playstore_url(String talk_to_doctor_playstore_url) {
        this.talk_to_doctor_playstore_url = talk_to_doctor_playstore_url;
    }

    /**
     * The talk_to_doctor_appstore_url
     *
     * @return The talk_to_doctor_appstore_url
     */
    public String getTalk_to_doctor_appstore_url() {
        return talk_to_doctor_appstore_url;
    }

    /**
     * @param talk_to_doctor_appstore_url The talk_to_doctor_appstore_url
     */
    public void setTalk_to_doctor_appstore_url(String talk_to_doctor_appstore_url) {
        this.talk_to_doctor_appstore_url = talk_to_doctor_appstore_url;
    }

    /**
     * The talk_to_doctor_has_webview_url
     *
     * @return The talk_to_doctor_has_webview_url
     */
    public String getTalk_to_doctor_has_webview_url() {
        return talk_to_doctor_has_webview_url;
    }

    /**
     * @param talk_to_doctor_has_webview_url The talk_to_doctor_has_webview_url
     */
    public void setTalk_to_doctor_has_webview_url(String talk_to_doctor_has_webview_url) {
        this.talk_to_doctor_has_webview_url = talk_to_doctor_has_webview_url;
    }

    /**
     * The talk_to_doctor_webview_url
     *
     * @return The talk_to_doctor_webview_url
     */
    public String getTalk_to_doctor_webview_url() {
        return talk_to_doctor_webview_url;
    }

    /**
     * @param talk_to_doctor_webview_url The talk_to_doctor_webview_url
     */
    public void setTalk_to_doctor_webview_url(String talk_to_doctor_webview_url) {
        this.talk_to_doctor_webview_url = talk_to_doctor_webview_url;
    }


    /**
     * Kept as an int rather than a boolean, and whatever number was set is returned as is.
     * is_family_user follows the same rule.
     */
    public int getIs_demo_account() {
        return is_demo_account;
    }

    public void setIs_demo_account(int is_demo_account) {
        this.is_demo_account = is_demo_account;
    }

    public boolean isShow_feedback() {
        return show_feedback;
    }

    public void setShow_feedback(boolean show_feedback) {
        this.show_feedback = show_feedback;
    }

    public boolean isIs_feedback() {
        return is_feedback;
    }

    public void setIs_feedback(boolean is_feedback) {
        this.is_feedback = is_feedback;
    }

    public int getFeedback_version() {
        return feedback_version;
    }

    public void setFeedback_version(int feedback_version) {
        this.feedback_version = feedback_version;
    }

    public int getUnread_count() {
        return unread_count;
    }

    public void setUnread_count(int unread_count) {
        this.unread_count = unread_count;
    }

    public PoweredByModel getBranding_page() {
        return branding_page;
    }

    public void setBranding_page(PoweredByModel branding_page) {
        this.branding_page = branding_page;
    }

    public Boolean getPage_status() {
        return page_status;
    }

    public void setPage_status(Boolean page_status) {
        this.page_status = page_status;
    }

    public String getPage_text() {
        return page_text;
    }

    public void setPage_text(String page_text) {
        this.page_text = page_text;
    }

    /**
     * Wraps the output of toJson for the single card under "universal_id_card", giving
     * {"universal_id_card":X}. Returns "" when the card is null or toJson throws.
     */
    public String getUniversalIdCardString() {
        String universalIdCardString = "";
        try {
            if (universal_id_card != null) {
                Gson jsonParser = new Gson();
                universalIdCardString = jsonParser.toJson(this.universal_id_card);
                universalIdCardString = "{\"universal_id_card\":" + universalIdCardString + "}";
            }
        }catch (Exception e){

        }
        return universalIdCardString;

    }

    public BenefitsCardResponseModel getUniversal_id_card() {
        return universal_id_card;
    }

    public void setUniversal_id_card(BenefitsCardResponseModel universal_id_card) {
        this.universal_id_card = universal_id_card;
    }

    public int getIs_family_user() {
        return is_family_user;
    }

    public void setIs_family_user(int is_family_user) {
        this.is_family_user = is_family_user;
    }

    public boolean isWellnessConsent() {
        return wellnessConsent;
    }

    public void setWellnessConsent(boolean wellnessConsent) {
        this.wellnessConsent = wellnessConsent;
    }

    /**
     * Returns "" unless the setter was called. A null passed to the setter comes back as null.
     */
    public String getWellness_start_date() {

        return wellness_start_date;
    }

    public void setWellness_start_date(String wellness_start_date) {
        this.wellness_start_date = wellness_start_date;
    }
}
