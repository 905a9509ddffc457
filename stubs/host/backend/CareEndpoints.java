/*
 * Stand-in for the app's backend: care endpoints (emergency contacts, medical history, invited
 * family members, concierge and help desks, vendor links, feedback, doctor specialities).
 */
package backend;

import static backend.BackendData.text;
import static backend.BackendServer.status;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class CareEndpoints {

    private static final String[] CONTACT_FIELDS = {"name", "home", "mobile", "work", "relation", "default_contact_number"};
    private static final String[] MEMBER_FIELDS = {"first_name", "last_name", "email", "gender", "dob", "relation"};

    private CareEndpoints() {
    }

    static void register(BackendServer server) {
        BackendData data = server.data;

        // Emergency, medical and family screens read body status 2 as "session expired".
        session2(server.add("/api/v4/view_medical_emergency_details", call -> {
            JsonArray contacts = call.user.getAsJsonArray("emergency_contacts");
            JsonObject emergency = status(contacts.size() > 0 ? 1 : 0, contacts.size() > 0 ? "OK" : "No emergency contacts yet.");
            JsonArray contactData = new JsonArray();
            contacts.forEach(contact -> contactData.add(BackendData.pick(contact.getAsJsonObject(), CONTACT_FIELDS)));
            emergency.add("data", contactData);
            JsonObject medical = status(call.user.get("medical_history").isJsonNull() ? 0 : 1,
                    call.user.get("medical_history").isJsonNull() ? "No medical history yet." : "OK");
            medical.add("data", medicalList(call.user));
            JsonObject reply = status(200, "OK");
            reply.add("emergency_contact_details", emergency);
            reply.add("medical_history_details", medical);
            return reply;
        }));

        session2(server.add("/api/v4/view_emergency_contact", call -> {
            JsonArray contacts = call.user.getAsJsonArray("emergency_contacts");
            JsonObject reply = status(contacts.size() > 0 ? 1 : 0, contacts.size() > 0 ? "OK" : "No emergency contacts yet.");
            reply.add("emergency_contact_details", contacts.deepCopy());
            return reply;
        }));

        session2(server.add("/api/v4/add_emergency_contact", call -> {
            if (call.str("name", "").trim().isEmpty()) {
                return status(0, "Please enter a name.");
            }
            JsonObject contact = new JsonObject();
            int id = data.nextId();
            contact.addProperty("id", String.valueOf(id));
            blank(contact, CONTACT_FIELDS);
            copy(call, contact, CONTACT_FIELDS);
            call.user.getAsJsonArray("emergency_contacts").add(contact);
            JsonObject reply = status(1, "The emergency contact is added.");
            reply.addProperty("id", id);
            return reply;
        }));

        session2(server.add("/api/v4/edit_emergency_contact", call -> {
            JsonObject contact = find(call.user.getAsJsonArray("emergency_contacts"), call.str("id"));
            if (contact == null) {
                return status(0, "The emergency contact was not found.");
            }
            copy(call, contact, CONTACT_FIELDS);
            return status(1, "The emergency contact is updated.");
        }));

        session2(server.add("/api/v4/delete_emergency_contact", call -> {
            JsonObject contact = find(call.user.getAsJsonArray("emergency_contacts"), call.str("id"));
            if (contact == null) {
                return status(0, "The emergency contact was not found.");
            }
            call.user.getAsJsonArray("emergency_contacts").remove(contact);
            return status(1, "The emergency contact is removed.");
        }));

        session2(server.add("/api/v5/view_medical_history", call -> {
            JsonObject reply = status(call.user.get("medical_history").isJsonNull() ? 0 : 1, "OK");
            reply.add("medical_history_details", medicalList(call.user));
            return reply;
        }));

        BackendServer.Handler saveHistory = call -> {
            int age = number(call.str("age"));
            if (call.str("name", "").trim().isEmpty() || age < 1 || age > 120) {
                return status(0, "Please enter a name and an age from 1 to 120.");
            }
            JsonObject history = new JsonObject();
            history.addProperty("name", call.str("name").trim());
            history.addProperty("age", age);
            history.addProperty("weight", Math.max(number(call.str("weight")), 0));
            history.addProperty("blood_group", call.str("blood_group", ""));
            history.addProperty("allergies", call.str("allergies", ""));
            history.addProperty("medication", call.str("medication", ""));
            call.user.add("medical_history", history);
            JsonObject reply = status(1, "Your medical history is saved.");
            reply.add("data", medicalList(call.user));
            return reply;
        };
        session2(server.add("/api/v5/add_medical_history", saveHistory));
        session2(server.add("/api/v5/edit_medical_history", saveHistory));

        session2(server.add("/api/v6/familyDetails", call -> {
            JsonObject reply = status(200, "OK");
            reply.add("result", call.user.getAsJsonArray("family").deepCopy());
            return reply;
        }));

        // An invitation also enrols the member's e-mail with the employer, so the member can sign up.
        session2(server.add("/api/v6/createSpouseUser", call -> {
            String email = call.str("email", "").trim();
            if (call.str("first_name", "").trim().isEmpty() || !email.contains("@")) {
                return status(400, "Please enter a name and an e-mail address.");
            }
            if (data.userByEmail(email) != null) {
                return status(400, "This e-mail already has an account.");
            }
            JsonObject member = new JsonObject();
            int id = data.nextId();
            member.addProperty("id", id);
            blank(member, MEMBER_FIELDS);
            copy(call, member, MEMBER_FIELDS);
            member.addProperty("mobile", "");
            member.addProperty("phone", "");
            call.user.getAsJsonArray("family").add(member);
            JsonObject account = new JsonObject();
            account.addProperty("user_id", String.valueOf(id));
            copy(call, account, MEMBER_FIELDS);
            account.addProperty("employer_id", text(call.user, "employer_id"));
            account.addProperty("is_family_user", 1);
            account.add("plan_ids", call.user.get("plan_ids").deepCopy());
            BackendData.complete(account);
            data.users().add(account);
            JsonObject reply = status(200, "The invitation is sent to " + email + ".");
            reply.addProperty("id", id);
            reply.add("result", member.deepCopy());
            return reply;
        }));

        session2(server.add("/api/v6/editSpouseUser", call -> {
            JsonObject member = find(call.user.getAsJsonArray("family"), call.str("user_id"));
            if (member == null) {
                return status(400, "The family member was not found.");
            }
            JsonObject account = data.userById(text(member, "id"));
            JsonObject other = data.userByEmail(call.str("email"));
            if (other != null && other != account) {
                return status(400, "This e-mail already has an account.");
            }
            copy(call, member, MEMBER_FIELDS);
            if (account != null && !BackendData.registered(account)) {
                copy(call, account, MEMBER_FIELDS);
            }
            JsonObject reply = status(200, "The family member is updated.");
            reply.addProperty("id", member.get("id").getAsInt());
            reply.add("result", member.deepCopy());
            return reply;
        }));

        session2(server.add("/api/v6/deleteSpouseUser", call -> {
            JsonObject member = find(call.user.getAsJsonArray("family"), call.str("user_id"));
            if (member == null) {
                return status(400, "The family member was not found.");
            }
            call.user.getAsJsonArray("family").remove(member);
            JsonObject account = data.userById(text(member, "id"));
            if (account != null && !BackendData.registered(account)) {
                data.users().remove(account);
            }
            return status(200, "The family member is removed.");
        }));

        server.add("/api/v4/call_a_conceirge_data", call -> desk(data.employer(call.user).getAsJsonObject("concierge")));
        server.add("/api/v4/call_a_help_data", call -> desk(data.employer(call.user).getAsJsonObject("help_desk")));

        // Vendor links carry the member, so the vendor's page opens for this user.
        server.add("/api/v4/chatbot", call -> link(data, call, "chatbot", null));
        server.add("/api/v4/GetPokitdok", call -> link(data, call, "pokitdok", null));
        server.add("/api/v4/GetAllPlanInformation", call -> link(data, call, "discovery", null));
        server.add("/api/v4/bswift", call -> link(data, call, "bswift", BackendData.random(32, "0123456789abcdef")));
        server.add("/api/v4/ultipro", call -> link(data, call, "ultipro", BackendData.random(32, "0123456789abcdef")));

        server.add("/api/v6/add_feedback", call -> {
            String message = call.str("message", "").trim();
            JsonObject entry = new JsonObject();
            entry.addProperty("feedback_type", message.isEmpty() ? "rating" : call.str("feedback_type", "message"));
            entry.addProperty("message", message);
            entry.addProperty("device_type", call.str("device_type", ""));
            entry.addProperty("time_stamp", call.str("time_stamp", ""));
            call.user.getAsJsonArray("feedback").add(entry);
            call.user.addProperty("show_feedback", false);
            call.user.addProperty("is_feedback", true);
            return status(200, message.isEmpty() ? "Thank you for rating the app." : "Thank you for your feedback.");
        });

        BackendServer.Route specialities = server.add("/api/v4/get_specialities", call -> {
            JsonObject reply = status(200, "OK");
            reply.addProperty("status", "success");
            reply.add("specialities", data.employer(call.user).get("specialities").deepCopy());
            return reply;
        });
        specialities.http43 = true;
    }

    private static void session2(BackendServer.Route route) {
        route.expiredBody = true;
    }

    private static void blank(JsonObject into, String[] fields) {
        for (String field : fields) {
            into.addProperty(field, "");
        }
    }

    private static void copy(BackendServer.Call call, JsonObject into, String[] fields) {
        for (String field : fields) {
            if (call.params.has(field)) {
                into.addProperty(field, call.str(field, "").trim());
            }
        }
    }

    private static JsonObject find(JsonArray list, String id) {
        for (JsonElement element : list) {
            if (text(element.getAsJsonObject(), "id").equals(id)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonArray medicalList(JsonObject user) {
        JsonArray list = new JsonArray();
        if (!user.get("medical_history").isJsonNull()) {
            list.add(user.get("medical_history").deepCopy());
        }
        return list;
    }

    private static int number(String value) {
        try {
            return Integer.parseInt(value == null ? "" : value.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static JsonObject desk(JsonObject desk) {
        JsonObject reply = BackendData.pick(desk, "title", "body", "phone", "sms", "email", "logo_url");
        reply.addProperty("status_code", 200);
        reply.addProperty("message", "OK");
        return reply;
    }

    private static JsonObject link(BackendData data, BackendServer.Call call, String name, String sessionToken) {
        String base = text(data.employer(call.user).getAsJsonObject("links"), name);
        JsonObject reply = status(200, "OK");
        if (sessionToken != null) {
            call.user.addProperty(name + "_session", sessionToken);
            reply.addProperty("session_token", sessionToken);
        }
        reply.addProperty("redirect_url", base + (base.contains("?") ? "&" : "?") + "member=" + text(call.user, "user_id")
                + (sessionToken == null ? "" : "&session=" + sessionToken));
        return reply;
    }
}
