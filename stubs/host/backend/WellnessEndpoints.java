/*
 * Stand-in for the app's backend: messages and their read state, steps, leaderboards, wellness
 * consent and the app tour.
 */
package backend;

import static backend.BackendData.text;
import static backend.BackendServer.status;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class WellnessEndpoints {

    private static final Pattern DATE = Pattern.compile("(\\d{4})-(\\d{1,2})-(\\d{1,2})");
    private static final DateTimeFormatter PUBLISHED = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private WellnessEndpoints() {
    }

    static void register(BackendServer server) {
        BackendData data = server.data;

        // timestamp "0" (or none) lists every message; a later time lists those published since.
        BackendServer.Handler messages = call -> {
            long since = 0;
            try {
                since = Long.parseLong(call.str("timestamp", "0"));
            } catch (NumberFormatException e) {
                since = 0;
            }
            JsonArray list = new JsonArray();
            for (JsonElement element : call.user.getAsJsonArray("messages")) {
                JsonObject message = element.getAsJsonObject();
                long published = LocalDateTime.parse(text(message, "published_on"), PUBLISHED).toInstant(ZoneOffset.UTC).toEpochMilli();
                if (text(message, "is_delete").equals("0") && published > since) {
                    list.add(message.deepCopy());
                }
            }
            JsonObject reply = status(200, "OK");
            reply.add("notifications", list);
            reply.addProperty("unread_count", unread(call.user));
            return reply;
        };
        server.add("/api/v7/getMessages", messages);
        server.add("/api/v6/getMessages", messages).http43 = true;

        // "opened" comes from the start screen before any sign-in (no session): the message is
        // found by its id among all users' messages.
        server.add("/api/v7/updatePushNotification", call -> readReceipt(data, call, call.str("notification_id"),
                "opened".equals(call.str("status")) ? "opened" : "read")).open = true;
        server.add("/api/v4/readMessage", call -> readReceipt(data, call, call.str("message_id"), "read")).http43 = true;
        server.add("/api/v4/updatePushNotificationStatus", call -> {
            JsonObject message = message(call.user, call.str("notification_id"));
            if (message != null) {
                message.addProperty("is_read", 1);
            }
            return message == null ? status(404, "The message was not found.") : status(200, "OK");
        });

        // Ranking of the employer's consenting colleagues by their steps in the period.
        BackendServer.Route leaderboard = server.add("/api/v1/wellness/leaderboard", call -> {
            LocalDate start = date(call.str("start_date"));
            LocalDate end = date(call.str("end_date"));
            if (start == null || end == null) {
                JsonObject reply = new JsonObject();
                reply.addProperty("status", 400);
                reply.addProperty("message", "Please send start_date and end_date.");
                return reply;
            }
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement element : data.users()) {
                JsonObject user = element.getAsJsonObject();
                if (!text(user, "employer_id").equals(text(call.user, "employer_id")) || !"true".equals(text(user, "wellnessConsent"))
                        || "false".equals(text(user, "share_leaderboard"))) {
                    continue;
                }
                int steps = 0;
                for (Map.Entry<String, JsonElement> day : user.getAsJsonObject("steps").entrySet()) {
                    LocalDate date = LocalDate.parse(day.getKey());
                    if (!date.isBefore(start) && !date.isAfter(end)) {
                        steps += day.getValue().getAsInt();
                    }
                }
                JsonObject row = new JsonObject();
                row.addProperty("id", Integer.parseInt(text(user, "user_id")));
                row.addProperty("name", (text(user, "first_name") + " " + text(user, "last_name")).trim());
                row.addProperty("profile_url", MemberEndpoints.absolute(text(user, "profile_url")));
                row.addProperty("steps", steps);
                row.addProperty("activity_date", end.toString());
                rows.add(row);
            }
            rows.sort((a, b) -> b.get("steps").getAsInt() - a.get("steps").getAsInt());
            JsonArray list = new JsonArray();
            rows.forEach(list::add);
            JsonObject reply = new JsonObject();
            reply.addProperty("status", 200);
            JsonObject targets = data.employer(call.user).getAsJsonObject("wellness_targets");
            String period = call.str("challenge_period", "daily");
            reply.addProperty("challenge", targets.get(targets.has(period) ? period : "daily").getAsInt());
            reply.add("data", list);
            return reply;
        });
        leaderboard.http43 = true;
        leaderboard.shape = (code, message) -> {
            JsonObject reply = new JsonObject();
            reply.addProperty("status", code);
            reply.addProperty("message", message);
            return reply;
        };

        server.add("/api/v1/wellness/leaderboard/share", call -> {
            if (call.str("share") != null) {
                call.user.addProperty("share_leaderboard", "1".equals(call.str("share")) || "true".equals(call.str("share")));
            }
            JsonObject reply = status(200, "OK");
            reply.addProperty("share", !"false".equals(text(call.user, "share_leaderboard")));
            return reply;
        }).http43 = true;

        // The day's step total from the phone replaces what was stored for that day.
        BackendServer.Route steps = server.add("app.wellness.example/api/v1/wellness/steps/update", call -> {
            LocalDate date = date(call.str("activity_date"));
            int count = call.params.has("steps") ? call.params.get("steps").getAsInt() : -1;
            if (date == null || count < 0) {
                return status(400, "Please send activity_date and steps.");
            }
            call.user.getAsJsonObject("steps").addProperty(date.toString(), count);
            JsonObject reply = status(200, "Steps saved.");
            reply.addProperty("activity_date", date.toString());
            reply.addProperty("steps", count);
            return reply;
        });
        steps.plain = true;

        BackendServer.Route consentByString = server.add("app.wellness-portal.example/api/v1/wellness/steps/update",
                call -> consent(call, call.str("wellnessConsent")));
        consentByString.plain = true;
        consentByString.http43 = true;
        server.add("/api/v1/wellness/checkConsent", call -> consent(call, null));
        server.add("/api/v1/wellness/manageConsent", call -> consent(call, call.str("wellnessConsent")));

        BackendServer.Route tour = server.add("/api/v6/app_tour_api", call -> {
            JsonObject reply = status(200, "OK");
            reply.addProperty("seen_before", "true".equals(text(call.user, "app_tour_seen")));
            call.user.addProperty("app_tour_seen", true);
            return reply;
        });
        tour.plain = true;
    }

    static int unread(JsonObject user) {
        int count = 0;
        for (JsonElement message : user.getAsJsonArray("messages")) {
            if (text(message.getAsJsonObject(), "is_read").equals("0") && text(message.getAsJsonObject(), "is_delete").equals("0")) {
                count++;
            }
        }
        return count;
    }

    private static JsonObject message(JsonObject user, String id) {
        for (JsonElement message : user.getAsJsonArray("messages")) {
            if (text(message.getAsJsonObject(), "id").equals(id)) {
                return message.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject readReceipt(BackendData data, BackendServer.Call call, String id, String state) {
        JsonObject owner = call.user;
        for (int i = 0; owner == null && i < data.users().size(); i++) {
            if (message(data.users().get(i).getAsJsonObject(), id) != null) {
                owner = data.users().get(i).getAsJsonObject();
            }
        }
        JsonObject message = owner == null ? null : message(owner, id);
        JsonObject reply = new JsonObject();
        if (message == null) {
            reply.addProperty("status_code", "404");
            reply.addProperty("message", "The message was not found.");
        } else {
            message.addProperty("opened".equals(state) ? "is_opened" : "is_read", 1);
            reply.addProperty("status_code", "200");
            reply.addProperty("message", "The message is marked " + state + ".");
            reply.addProperty("response", state);
        }
        reply.addProperty("unread_count", owner == null ? 0 : unread(owner));
        return reply;
    }

    /** Reads (value null) or sets the consent; the first consent starts the user's wellness period today. */
    private static JsonObject consent(BackendServer.Call call, String value) {
        if (value != null) {
            boolean consent = Boolean.parseBoolean(value);
            call.user.addProperty("wellnessConsent", consent);
            if (consent && text(call.user, "wellness_start_date").isEmpty()) {
                call.user.addProperty("wellness_start_date", LocalDate.now().toString());
            }
        }
        JsonObject reply = status(200, "");
        reply.addProperty("wellnessConsent", "true".equals(text(call.user, "wellnessConsent")));
        reply.addProperty("wellness_start_date", text(call.user, "wellness_start_date"));
        return reply;
    }

    /** A date as the app sends it: yyyy-MM-dd, yyyy-M-d, or followed by a time. */
    private static LocalDate date(String value) {
        Matcher matcher = value == null ? null : DATE.matcher(value);
        if (matcher == null || !matcher.find()) {
            return null;
        }
        return LocalDate.of(Integer.parseInt(matcher.group(1)), Integer.parseInt(matcher.group(2)), Integer.parseInt(matcher.group(3)));
    }
}
