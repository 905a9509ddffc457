/*
 * Stand-in for the app's backend: start-up and account endpoints (hello, version config, e-mail
 * check, service key, OTPs, PIN, sign-in, sign-out, device id).
 */
package backend;

import static backend.BackendData.registered;
import static backend.BackendData.text;
import static backend.BackendServer.status;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Registers the account routes on the server: each route turns a call into a JSON reply that
 * starts from status(code, message), and all of them read and change the users in the server's
 * shared BackendData. Codes issued by verify_email, validate_email, send_otp and forgot_password
 * are checked by verify_otp. On success, verify_otp calls allowPinChange, as signIn does for a
 * user whose change_password is "1". update_pin then stores the new PIN if the caller is signed in
 * as that user or mayChangePin allows it, and it removes the id from pinChangeAllowed. The third
 * wrong_attempt sets change_password to "1", so the next sign-in with the right PIN gets the 402
 * reply. validate_old_passwd gives the same checks as validate_passwd, with the whole reply
 * encrypted under the call's key.
 */
final class AccountEndpoints {

    private AccountEndpoints() {
    }

    static void register(BackendServer server) {
        BackendData data = server.data;

        // The key that decrypted hello encrypts its reply; the new key serves every later request.
        server.add("/api/v4/hello", call -> {
            JsonObject reply = status(200, "OK");
            reply.addProperty("secret_key", data.issueKey());
            return reply;
        }).open = true;

        server.add("/api/v4/configVersion", call -> {
            JsonObject reply = status(200, "OK");
            reply.add("result", data.db.getAsJsonObject("config").deepCopy());
            return reply;
        }).open = true;

        // Older e-mail sign-in: a registered user gets an e-mail OTP, then sets a PIN (LoginModel).
        BackendServer.Route verifyEmail = server.add("/api/v4/verify_email", call -> {
            JsonObject user = data.userByEmail(call.str("email"));
            if (!registered(user)) {
                return loginModel(0, "This e-mail is not registered.", user, data);
            }
            data.issueOtp(user);
            return loginModel(200, "A verification code was sent to " + text(user, "email") + ".", user, data);
        });
        verifyEmail.open = true;
        verifyEmail.http43 = true;

        server.add("/api/v7/validate_email", call -> {
            String email = call.str("email", "").trim();
            JsonObject reply;
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[A-Za-z]{2,}")) {
                reply = status(400, "Please enter a valid e-mail address.");
                reply.addProperty("is_servicekey_enabled", "");
                return reply;
            }
            JsonObject user = data.userByEmail(email);
            if (registered(user)) {
                reply = status(200, "Welcome back.");
            } else if (user != null) {
                // Known to the employer but not signed up: the code goes to the phone on file.
                boolean hasPhone = !text(user, "mobile").isEmpty();
                if (hasPhone) {
                    data.issueOtp(user);
                }
                reply = status(201, hasPhone ? "A verification code was sent to your phone ending in "
                        + last4(text(user, "mobile")) + "." : "Please add your mobile number to verify your account.");
                reply.addProperty("phone_number_flag", hasPhone ? 1 : 0);
            } else {
                reply = status(202, "Please enter the service key from your employer.");
                reply.addProperty("is_servicekey_enabled", "1");
                return reply;
            }
            reply.addProperty("first_name", text(user, "first_name"));
            reply.addProperty("is_servicekey_enabled", "1");
            return reply;
        }).open = true;

        // A valid key enrols the e-mail with that employer (a user without a PIN yet).
        server.add("/api/v7/validate_servicekey", call -> {
            JsonObject employer = data.employerByServiceKey(call.str("service_key"));
            JsonObject reply;
            if (employer == null) {
                reply = status(400, "The service key is not valid.");
                reply.addProperty("employer_id", "");
                return reply;
            }
            JsonObject user = data.userByEmail(call.str("email"));
            if (registered(user)) {
                reply = status(400, "This e-mail is already registered. Please sign in.");
            } else {
                boolean created = user == null;
                if (created) {
                    user = new JsonObject();
                    user.addProperty("user_id", String.valueOf(data.nextId()));
                    user.addProperty("email", call.str("email", "").trim());
                    BackendData.complete(user);
                    data.users().add(user);
                }
                user.addProperty("employer_id", text(employer, "employer_id"));
                reply = status(created ? 201 : 200, "Service key accepted.");
            }
            reply.addProperty("employer_id", text(employer, "employer_id"));
            reply.addProperty("first_name", text(user, "first_name"));
            return reply;
        }).open = true;

        // Phone check for sign-up: stores the number and sends the code there (kept, not sent).
        server.add("/api/v7/send_otp", call -> {
            JsonObject user = data.userByEmail(call.str("email"));
            String phone = call.str("phone_number", "").replaceAll("[^0-9+]", "");
            if (user == null || registered(user)) {
                return status(400, user == null ? "Please start with your e-mail address." : "This e-mail is already registered.");
            }
            if (phone.length() < 7) {
                return status(400, "Please enter a valid mobile number.");
            }
            user.addProperty("mobile", phone);
            data.issueOtp(user);
            return status(200, "A verification code was sent to your phone ending in " + last4(phone) + ".");
        }).open = true;

        server.add("/api/v4/verify_otp", call -> {
            JsonObject user = data.userByEmail(call.str("email"));
            if (user == null || !data.checkOtp(user, call.str("otp"))) {
                JsonObject reply = status(401, "The code is not valid. Please try again.");
                reply.addProperty("email", call.str("email"));
                return reply;
            }
            data.allowPinChange(user);
            JsonObject reply = status(200, "Your code is verified.");
            reply.addProperty("email", text(user, "email"));
            reply.addProperty("user_id", Long.parseLong(text(user, "user_id")));
            reply.addProperty("play_store_target", text(data.employer(user), "app_target"));
            return reply;
        }).open = true;

        server.add("/api/v7/forgot_password", call -> {
            JsonObject user = data.userByEmail(call.str("email"));
            if (user == null) {
                return status(401, "No account uses this e-mail address.");
            }
            if (!registered(user)) {
                return status(403, "Please finish signing up first.");
            }
            data.issueOtp(user);
            JsonObject reply = status(200, "A verification code was sent to " + text(user, "email") + ".");
            reply.addProperty("email", text(user, "email"));
            reply.addProperty("user_id", Long.parseLong(text(user, "user_id")));
            reply.addProperty("play_store_target", text(data.employer(user), "app_target"));
            return reply;
        }).open = true;

        // Allowed for the signed-in user, or after an OTP check or an expired-PIN sign-in.
        server.add("/api/v4/update_pin", call -> {
            String userId = call.str("user_id", "");
            boolean own = call.user != null && text(call.user, "user_id").equals(userId);
            JsonObject user = data.userById(userId);
            JsonObject reply;
            if (user == null || !(own || data.mayChangePin(userId))) {
                reply = status(401, "Please verify your account before setting a PIN.");
            } else if (call.str("password", "").isEmpty()) {
                reply = status(400, "Please enter a PIN.");
            } else {
                user.addProperty("pin", call.str("password"));
                user.addProperty("change_password", call.str("change_password", "0"));
                data.pinChangeAllowed.remove(userId);
                reply = status(200, "Pin updated successfully");
            }
            reply.addProperty("status", reply.get("status_code").getAsInt() == 200 ? "success" : "failed");
            reply.addProperty("change_password", text(user, "change_password"));
            reply.addProperty("play_store_target", text(user == null ? null : data.employer(user), "app_target"));
            reply.addProperty("app_store_target", "");
            return reply;
        }).open = true;

        server.add("/api/v4/validate_passwd", call -> signIn(data, call, false)).open = true;
        server.add("/api/v4/validate_old_passwd", call -> {
            JsonObject inner = signIn(data, call, true);
            JsonObject reply = new JsonObject();
            reply.addProperty("status_code", inner.get("status_code").getAsString());
            reply.addProperty("response", BackendServer.encrypt(inner.toString(), call.key));
            return reply;
        }).open = true;

        // Counts wrong PIN entries; the third locks the PIN until it is set again.
        server.add("/api/v4/wrong_attempt", call -> {
            JsonObject user = call.user;
            int attempts = user.has("wrong_attempts") ? user.get("wrong_attempts").getAsInt() + 1 : 1;
            user.addProperty("wrong_attempts", attempts);
            if (attempts >= 3) {
                user.addProperty("change_password", "1");
            }
            JsonObject reply = status(200, "Recorded");
            reply.addProperty("status", attempts >= 3 ? "locked" : "recorded");
            reply.addProperty("change_password", text(user, "change_password"));
            reply.addProperty("play_store_target", text(data.employer(user), "app_target"));
            reply.addProperty("app_store_target", "");
            return reply;
        });

        BackendServer.Route logout = server.add("/api/v4/logout", call -> {
            call.session.loggedOut = true;
            return status(200, "Signed out");
        });
        logout.http43 = true;

        server.add("/api/v4/refreshDeviceId", call -> {
            call.user.addProperty("device_id", call.str("device_id", ""));
            call.user.addProperty("device_type", call.str("device_type", ""));
            return status(200, "Device updated");
        });
    }

    /** validate_passwd: checks the PIN and answers with the profile, features and links. */
    private static JsonObject signIn(BackendData data, BackendServer.Call call, boolean oldPassword) {
        JsonObject user = data.userByEmail(call.str("email"));
        if (!registered(user) || !text(user, "pin").equals(call.str("password", ""))) {
            return status(401, "Bad credentials: the e-mail or PIN is not correct.");
        }
        user.addProperty("wrong_attempts", 0);
        if (call.str("device_id") != null) {
            user.addProperty("device_id", call.str("device_id"));
        }
        JsonObject employer = data.employer(user);
        if ("1".equals(text(user, "change_password"))) {
            data.allowPinChange(user);
            JsonObject reply = status(402, "Your PIN has expired. Please set a new PIN.");
            reply.addProperty("user_id", text(user, "user_id"));
            return reply;
        }
        JsonObject reply = BackendData.pick(user, "user_id", "first_name", "last_name", "dob", "gender", "employee_id",
                "address_line1", "address_line2", "city", "state", "zipcode", "mobile", "employer_id",
                "show_feedback", "is_feedback", "feedback_version", "is_demo_account", "is_family_user",
                "wellnessConsent", "wellness_start_date");
        reply.addProperty("status_code", 200);
        reply.addProperty("message", "Signed in");
        reply.addProperty("profile_url", MemberEndpoints.absolute(text(user, "profile_url")));
        reply.addProperty("auth_token", data.openSession(user, call.key));
        reply.addProperty("passwd_token", BackendData.random(20, "0123456789abcdef"));
        for (String field : new String[] {"broker_id", "license", "terms_url", "privacy_url", "help", "help_number", "help_logo",
                "talk_to_doctor_webview_url", "talk_to_doctor_has_webview_url", "talk_to_doctor_playstore_url",
                "talk_to_doctor_appstore_url", "rx_shop_locally_url", "rx_90days_trial_url", "branding_page", "dashboard_header"}) {
            reply.add(field, employer.get(field).deepCopy());
        }
        JsonObject branding = employer.getAsJsonObject("branding_page");
        reply.addProperty("broker_logo", text(branding, "broker_logo"));
        reply.addProperty("employer_logo", text(branding, "employer_logo"));
        reply.add("page_status", branding.get("page_status"));
        reply.addProperty("page_text", text(branding, "branding_text"));
        reply.addProperty("play_store_target", text(employer, "app_target"));
        reply.addProperty("app_store_target", "");
        reply.addProperty("show_all_employee_data", 1);
        reply.addProperty("unread_count", WellnessEndpoints.unread(user));
        JsonObject features = employer.getAsJsonObject("features");
        for (String list : new String[] {"dashboard", "side_menu", "bottom_bar"}) {
            JsonArray items = features.getAsJsonArray(list).deepCopy();
            for (JsonElement item : items) {
                // The family entry is for employees; invited members don't invite further.
                if (user.has("is_family_user") && user.get("is_family_user").getAsInt() == 1
                        && text(item.getAsJsonObject(), "feature_key").equals("invite_family")) {
                    item.getAsJsonObject().addProperty("status", "0");
                    item.getAsJsonObject().addProperty("inactive_msg", "Family members can't invite others.");
                }
            }
            reply.add(list, items);
        }
        reply.add("universal_id_card", MemberEndpoints.benefitsCard(data, user));
        return reply;
    }

    private static JsonObject loginModel(int code, String message, JsonObject user, BackendData data) {
        JsonObject reply = status(code, message);
        reply.addProperty("user_id", text(user, "user_id"));
        reply.addProperty("auth_token", "");
        reply.addProperty("user_pin", "");
        reply.addProperty("change_password", text(user, "change_password"));
        reply.addProperty("play_store_target", user == null ? "" : text(data.employer(user), "app_target"));
        reply.addProperty("app_store_target", "");
        return reply;
    }

    private static String last4(String phone) {
        return phone.length() <= 4 ? phone : phone.substring(phone.length() - 4);
    }
}
