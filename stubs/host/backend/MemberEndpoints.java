/*
 * Stand-in for the app's backend: member data endpoints (profile and photo, plans and plan
 * summaries, ID cards with their images and PDF links, the dynamic ID card, the benefits card).
 */
package backend;

import static backend.BackendData.text;
import static backend.BackendServer.status;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class MemberEndpoints {

    static final String PORTAL = "https://app.portal.example";
    private static final String[] PROFILE_FIELDS = {"first_name", "last_name", "dob", "gender", "employee_id",
            "address_line1", "address_line2", "city", "state", "zipcode", "mobile"};
    private static final String[] PLAN_TYPES = {"Medical", "HMO Dental", "PPO Dental", "Vision"};

    private MemberEndpoints() {
    }

    static void register(BackendServer server) {
        BackendData data = server.data;

        server.add("/api/v6/get_profile", call -> profile(call.user, "Profile"));

        server.add("/api/v6/edit_employee", call -> {
            for (String field : PROFILE_FIELDS) {
                if (call.params.has(field)) {
                    call.user.addProperty(field, call.str(field, "").trim());
                }
            }
            String photo = data.storeImage(call.str("url"), "profile-" + text(call.user, "user_id"));
            if (photo != null) {
                call.user.addProperty("profile_url", photo);
            }
            return profile(call.user, "Your profile is updated.");
        });

        server.add("/api/v6/remove_profile_pic", call -> {
            data.files.remove(text(call.user, "profile_url"));
            call.user.addProperty("profile_url", "");
            return profile(call.user, "Your photo is removed.");
        });

        // Two callers share this path: the plan screen (by type) and the plan configuration
        // screen, which sends the plan type it shows ("Medical Plan Info", or a plan category
        // such as "Medical") as plan_category_id, reads an envelope inside the reply and stores
        // the providers and plans of the outer reply under that category.
        server.add("/api/v4/user_profile_info", call -> {
            JsonObject employer = data.employer(call.user);
            JsonObject document = employer.getAsJsonObject("plan_document");
            if (call.params.has("plan_category_id")) {
                String category = call.str("plan_category_id", "");
                List<JsonObject> plans = plans(data, call.user, null, category);
                JsonObject inner = planType(data, call.user, plans);
                inner.getAsJsonArray("user_profile_info").forEach(info -> info.getAsJsonObject().addProperty("plan_category", category));
                inner.addProperty("plan_document_url", text(document, "url"));
                inner.addProperty("plan_document_display_name", text(document, "name"));
                JsonObject reply = new JsonObject();
                reply.addProperty("response", BackendServer.encrypt(inner.toString(), call.key));
                reply.addProperty("status_code", 200);
                reply.add("user_profile_info", inner.get("user_profile_info"));
                boolean single = plans.size() == 1;
                reply.add("detailed_plan_info", single ? inner.getAsJsonArray("detailed_plan_info").get(0) : inner.get("detailed_plan_info"));
                reply.add("summary_plan_info", single ? inner.getAsJsonArray("summary_plan_info").get(0) : inner.get("summary_plan_info"));
                return reply;
            }
            JsonObject types = new JsonObject();
            for (String type : PLAN_TYPES) {
                types.add(type, planType(data, call.user, plans(data, call.user, type, null)));
            }
            JsonObject reply = status(200, "OK");
            reply.add("plan_types", types);
            reply.addProperty("plan_document_url", text(document, "url"));
            reply.addProperty("plan_document_display_name", text(document, "name"));
            return reply;
        });

        server.add("/api/v4/get_summary_plan_info", call -> {
            JsonObject plan = employerPlan(data, call.user, call.str("plan_id"));
            JsonObject reply = new JsonObject();
            reply.add("summary_plan_info", plan == null ? status(400, "This plan is not offered by your employer.") : summary(data, call.user, plan));
            return reply;
        }).shape = (code, message) -> nest("summary_plan_info", status(code, message));

        server.add("/api/v4/get_detailed_plan_info", call -> {
            JsonObject plan = employerPlan(data, call.user, call.str("summary_plan_id"));
            JsonObject reply = new JsonObject();
            reply.add("detailed_plan_info", plan == null ? status(400, "This plan is not offered by your employer.") : detail(data, call.user, plan));
            return reply;
        }).shape = (code, message) -> nest("detailed_plan_info", status(code, message));

        server.add("/api/v4/get_id_card_images", call -> idCards(call.user, 200, "OK"));

        server.add("/api/v5/store_id_card_images", call -> {
            JsonArray sent = call.params.getAsJsonArray("idCards");
            Map<String, List<JsonObject>> groups = new LinkedHashMap<>();
            for (JsonElement element : sent == null ? new JsonArray() : sent) {
                if (element.isJsonArray()) {
                    // Older app versions sync each card (front and back) as one array of new sides.
                    List<JsonObject> sides = new ArrayList<>();
                    element.getAsJsonArray().forEach(side -> sides.add(side.getAsJsonObject()));
                    groups.put("new-" + groups.size(), sides);
                } else {
                    String id = text(element.getAsJsonObject(), "id");
                    groups.computeIfAbsent(id.isEmpty() ? "new" : id, k -> new ArrayList<>()).add(element.getAsJsonObject());
                }
            }
            JsonArray cards = call.user.getAsJsonArray("id_cards");
            for (Map.Entry<String, List<JsonObject>> group : groups.entrySet()) {
                JsonObject card = group.getKey().startsWith("new") ? null : card(call.user, group.getKey());
                if (card == null && !group.getKey().startsWith("new")) {
                    return idCards(call.user, 400, "ID card not found.");
                }
                if (card == null) {
                    card = new JsonObject();
                    card.addProperty("id", String.valueOf(data.nextId()));
                    card.addProperty("name", "ID Card");
                    card.addProperty("planType", "");
                    card.addProperty("front", "");
                    card.addProperty("back", "");
                    cards.add(card);
                }
                for (JsonObject side : group.getValue()) {
                    if (!text(side, "name").isEmpty()) {
                        card.addProperty("name", text(side, "name"));
                    }
                    if (!text(side, "planType").isEmpty()) {
                        card.addProperty("planType", text(side, "planType"));
                    }
                    if (side.has("data")) {
                        String which = !side.has("isFront") || side.get("isFront").getAsBoolean() ? "front" : "back";
                        data.files.remove(text(card, which));
                        String path = data.storeImage(text(side, "data"), "card-" + text(card, "id") + "-" + which);
                        card.addProperty(which, path == null ? "" : path);
                    }
                }
                dropIfEmpty(cards, card);
            }
            return idCards(call.user, 200, "Your ID cards are saved.");
        });

        server.add("/api/v4/delete_id_card_images", call -> {
            JsonObject card = card(call.user, call.str("id"));
            if (card == null) {
                return idCards(call.user, 400, "ID card not found.");
            }
            for (String which : new String[] {"front", "back"}) {
                if ("true".equals(call.str(which.equals("front") ? "isFront" : "isBack"))) {
                    data.files.remove(text(card, which));
                    card.addProperty(which, "");
                }
            }
            dropIfEmpty(call.user.getAsJsonArray("id_cards"), card);
            return idCards(call.user, 200, "The ID card is deleted.");
        });

        // A PDF of the card behind a link that works for 30 minutes without sign-in.
        server.add("/api/v4/getIdCardPdf", call -> {
            JsonObject card = card(call.user, call.str("idcard_id"));
            if (card == null) {
                return status(400, "ID card not found.");
            }
            String path = pdfLink(data, call.user, text(card, "id"), text(card, "name"));
            JsonObject reply = status(200, "The link is valid for 30 minutes.");
            reply.addProperty("redirect_url", path);
            reply.addProperty("redirectUrl", path);
            return reply;
        });

        server.add("/api/v4/getIdCard/", call -> {
            String templateId = call.path.substring(call.path.lastIndexOf('/') + 1);
            JsonObject employer = data.employer(call.user);
            JsonElement template = employer.getAsJsonObject("id_card_templates").get(templateId);
            if (template == null) {
                return status(404, "ID card not found.");
            }
            JsonArray rows = new JsonArray();
            for (JsonElement element : template.getAsJsonObject().getAsJsonArray("rows")) {
                JsonObject row = new JsonObject();
                row.addProperty("title", text(element.getAsJsonObject(), "title"));
                row.addProperty("value", field(data, call.user, text(element.getAsJsonObject(), "field")));
                row.addProperty("index", rows.size() + 1);
                rows.add(row);
            }
            JsonObject reply = status(200, "OK");
            reply.add("idCard", rows);
            reply.add("logos", template.getAsJsonObject().get("logos").deepCopy());
            return reply;
        });

        BackendServer.Route benefitsCard = server.add("/api/v4/view_uidcard", call -> benefitsCard(data, call.user));
        benefitsCard.shape = (code, message) -> {
            JsonObject reply = status(code, message);
            reply.addProperty("status", code);
            reply.addProperty("status_code", String.valueOf(code));
            return reply;
        };
        // The card asks to sign in again on body status 401.
        benefitsCard.expiredBody = true;
        benefitsCard.expiredStatus = 401;

        server.add("/api/v4/get_wallet_card", call -> {
            JsonObject reply = status(200, "OK");
            reply.addProperty("wallet_url", PORTAL + pdfLink(data, call.user, "benefits", "Benefits card"));
            return reply;
        });
    }

    static String absolute(String path) {
        return path.isEmpty() || path.startsWith("http") ? path : PORTAL + path;
    }

    private static JsonObject nest(String name, JsonObject inner) {
        JsonObject reply = new JsonObject();
        reply.add(name, inner);
        return reply;
    }

    private static JsonObject profile(JsonObject user, String message) {
        JsonObject profile = BackendData.pick(user, PROFILE_FIELDS);
        profile.addProperty("url", absolute(text(user, "profile_url")));
        JsonObject reply = status(200, message);
        reply.add("data", profile);
        return reply;
    }

    // ---- plans ----

    /**
     * The user's plans, of one type or of a category the app names: one whose last word the name
     * holds, as "Dental Plan Info" holds "HMO Dental"'s (null or "" = any; the app names no
     * type when it shows them all).
     */
    private static List<JsonObject> plans(BackendData data, JsonObject user, String type, String categoryId) {
        List<JsonObject> plans = new ArrayList<>();
        for (JsonElement id : user.getAsJsonArray("plan_ids")) {
            JsonObject plan = employerPlan(data, user, id.getAsString());
            if (plan != null && (type == null || text(plan, "plan_type").equals(type))
                    && (categoryId == null || categoryId.isEmpty() || categoryId.contains(text(plan, "plan_category").replaceAll(".* ", "")))) {
                plans.add(plan);
            }
        }
        return plans;
    }

    private static JsonObject employerPlan(BackendData data, JsonObject user, String planId) {
        for (JsonElement plan : data.employer(user).getAsJsonArray("plans")) {
            if (text(plan.getAsJsonObject(), "plan_id").equals(planId)) {
                return plan.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject provider(BackendData data, JsonObject user, JsonObject plan) {
        for (JsonElement provider : data.employer(user).getAsJsonArray("providers")) {
            if (text(provider.getAsJsonObject(), "id").equals(text(plan, "provider_id"))) {
                return provider.getAsJsonObject();
            }
        }
        return new JsonObject();
    }

    /** One plan type: its providers with their plans, and the summary and detail of each plan. */
    private static JsonObject planType(BackendData data, JsonObject user, List<JsonObject> plans) {
        JsonObject type = status(200, plans.isEmpty() ? "No plans of this type." : "OK");
        Map<String, JsonObject> providers = new LinkedHashMap<>();
        JsonArray summaries = new JsonArray();
        JsonArray details = new JsonArray();
        for (JsonObject plan : plans) {
            JsonObject provider = provider(data, user, plan);
            String logo = PORTAL + "/files/logos/provider-" + text(provider, "id") + ".png";
            JsonObject entry = providers.computeIfAbsent(text(provider, "id"), id -> {
                JsonObject info = new JsonObject();
                info.addProperty("image_urls", logo);
                info.addProperty("plan_category", text(plan, "plan_category"));
                info.addProperty("plan_category_id", text(plan, "plan_category_id"));
                info.addProperty("plan_provider_id", id);
                info.addProperty("plan_provider_name", text(provider, "provider"));
                info.addProperty("provider_android_logo", logo);
                info.add("plans", new JsonArray());
                return info;
            });
            JsonObject item = BackendData.pick(plan, "plan_id", "plan_name", "plan_type");
            item.addProperty("image_urls", logo);
            item.addProperty("provider_name", text(provider, "provider"));
            item.addProperty("plan_document_display_name", text(data.employer(user).getAsJsonObject("plan_document"), "name"));
            item.addProperty("plan_document_url", text(data.employer(user).getAsJsonObject("plan_document"), "url"));
            entry.getAsJsonArray("plans").add(item);
            summaries.add(summary(data, user, plan));
            details.add(detail(data, user, plan));
        }
        JsonArray infos = new JsonArray();
        providers.values().forEach(infos::add);
        type.addProperty("image_urls", infos.size() == 0 ? "" : text(infos.get(0).getAsJsonObject(), "image_urls"));
        type.addProperty("is_single_plan", plans.size() == 1 ? 1 : 0);
        type.add("user_profile_info", infos);
        type.add("detailed_plan_info", details);
        type.add("summary_plan_info", summaries);
        return type;
    }

    private static JsonObject summary(BackendData data, JsonObject user, JsonObject plan) {
        JsonObject summary = BackendData.pick(plan, "plan_name", "plan_id", "plan_category", "summary_text", "in_network", "out_network");
        summary.addProperty("plan_provider", text(provider(data, user, plan), "provider"));
        summary.addProperty("status_code", 200);
        summary.addProperty("message", "OK");
        return summary;
    }

    private static JsonObject detail(BackendData data, JsonObject user, JsonObject plan) {
        JsonObject detail = BackendData.pick(plan, "plan_name", "in_network", "out_network");
        detail.addProperty("plan_provider", text(provider(data, user, plan), "provider"));
        detail.addProperty("summary_plan_id", text(plan, "plan_id"));
        detail.addProperty("status", "active");
        detail.addProperty("status_code", 200);
        detail.addProperty("message", "OK");
        return detail;
    }

    // ---- ID cards ----

    static JsonObject card(JsonObject user, String id) {
        for (JsonElement card : user.getAsJsonArray("id_cards")) {
            if (text(card.getAsJsonObject(), "id").equals(id)) {
                return card.getAsJsonObject();
            }
        }
        return null;
    }

    private static void dropIfEmpty(JsonArray cards, JsonObject card) {
        if (text(card, "front").isEmpty() && text(card, "back").isEmpty()) {
            cards.remove(card);
        }
    }

    /** id_cards: one array per card, the front then the back (the list reads both; a missing side has no imageUrl). */
    private static JsonObject idCards(JsonObject user, int code, String message) {
        JsonArray all = new JsonArray();
        for (JsonElement element : user.getAsJsonArray("id_cards")) {
            JsonObject card = element.getAsJsonObject();
            JsonArray sides = new JsonArray();
            for (String which : new String[] {"front", "back"}) {
                JsonObject side = BackendData.pick(card, "id", "name", "planType");
                side.addProperty("imageUrl", absolute(text(card, which)));
                side.addProperty("isFront", which.equals("front"));
                sides.add(side);
            }
            all.add(sides);
        }
        JsonObject reply = status(code, message);
        reply.add("id_cards", all);
        return reply;
    }

    private static String pdfLink(BackendData data, JsonObject user, String cardId, String name) {
        String path = "/files/pdf/" + BackendData.random(24, "abcdefghijklmnopqrstuvwxyz0123456789") + "/"
                + name.replaceAll("[^A-Za-z0-9]+", "_") + ".pdf";
        data.pdfLinks.put(path, new String[] {text(user, "user_id"), cardId, String.valueOf(System.currentTimeMillis() + 30 * 60_000L)});
        return path;
    }

    /** A one-page PDF of the card (or of the benefits card when card is null), built from the stored data. */
    static byte[] cardPdf(BackendData data, JsonObject user, JsonObject card) {
        List<String> lines = new ArrayList<>();
        lines.add("Member: " + text(user, "first_name") + " " + text(user, "last_name"));
        lines.add("Member ID: " + text(user, "employee_id"));
        lines.add("Employer: " + text(data.employer(user), "name") + "   Group: " + text(data.employer(user), "group_number"));
        if (card != null) {
            lines.add("Plan type: " + text(card, "planType"));
            lines.add("Card images: " + (text(card, "front").isEmpty() ? "" : "front ") + (text(card, "back").isEmpty() ? "" : "back"));
        }
        for (JsonObject plan : plans(data, user, null, null)) {
            lines.add(text(plan, "plan_type") + ": " + text(plan, "plan_name") + " (" + text(provider(data, user, plan), "provider") + ")");
        }
        return pdf(card == null ? "Benefits card" : text(card, "name"), lines);
    }

    private static byte[] pdf(String title, List<String> lines) {
        StringBuilder text = new StringBuilder("BT /F1 20 Tf 40 350 Td (" + pdfText(title) + ") Tj /F1 12 Tf");
        for (String line : lines) {
            text.append(" 0 -24 Td (").append(pdfText(line)).append(") Tj");
        }
        text.append(" ET");
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 396] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream"};
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        StringBuilder xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
        write(out, "%PDF-1.4\n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", out.size()));
            write(out, (i + 1) + " 0 obj\n" + objects[i] + "\nendobj\n");
        }
        int start = out.size();
        write(out, xref + "trailer\n<< /Size 6 /Root 1 0 R >>\nstartxref\n" + start + "\n%%EOF\n");
        return out.toByteArray();
    }

    private static String pdfText(String value) {
        return value.replaceAll("[^\\x20-\\x7e]", "?").replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
    }

    private static void write(ByteArrayOutputStream out, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.US_ASCII);
        out.write(bytes, 0, bytes.length);
    }

    /** A value of the dynamic ID card: a user or employer field, or the user's plan names of a type. */
    private static String field(BackendData data, JsonObject user, String field) {
        JsonObject employer = data.employer(user);
        switch (field) {
            case "full_name":
                return (text(user, "first_name") + " " + text(user, "last_name")).trim();
            case "member_id":
                return text(user, "employee_id");
            case "group_number":
                return text(employer, "group_number");
            case "employer_name":
                return text(employer, "name");
            default:
                if (field.startsWith("plan:")) {
                    List<String> names = new ArrayList<>();
                    plans(data, user, field.substring(5), null).forEach(plan -> names.add(text(plan, "plan_name")));
                    return String.join(", ", names);
                }
                return text(user, field);
        }
    }

    /** The benefits card: the user's plan types with their providers, and the employer's brokers. */
    static JsonObject benefitsCard(BackendData data, JsonObject user) {
        JsonObject source = data.employer(user).getAsJsonObject("benefits_card");
        JsonObject reply = BackendData.pick(source, "logo", "client_key", "client_display_name", "clients");
        reply.addProperty("status", 200);
        reply.addProperty("status_code", "200");
        reply.addProperty("message", "OK");
        Map<String, JsonObject> types = new LinkedHashMap<>();
        for (JsonObject plan : plans(data, user, null, null)) {
            JsonObject type = types.computeIfAbsent(text(plan, "plan_type"), name -> {
                JsonObject entry = new JsonObject();
                entry.addProperty("plan_type_id", text(plan, "plan_category_id"));
                entry.addProperty("plan_type", name);
                entry.addProperty("plan_type_order_number", String.valueOf(types.size() + 1));
                entry.add("providers", new JsonArray());
                return entry;
            });
            JsonObject provider = provider(data, user, plan);
            JsonObject card = BackendData.pick(provider, "id", "provider", "phone", "website", "group_id", "color_code", "comments");
            card.addProperty("uid", Integer.parseInt(text(user, "user_id")));
            card.addProperty("carrier_logo_id", provider.get("id").getAsInt());
            card.addProperty("logo", PORTAL + "/files/logos/provider-" + text(provider, "id") + ".png");
            card.addProperty("provider_android_logo", PORTAL + "/files/logos/provider-" + text(provider, "id") + ".png");
            card.addProperty("is_active", "1");
            card.addProperty("plan_order_number", type.getAsJsonArray("providers").size() + 1);
            card.addProperty("provider_order_number", type.getAsJsonArray("providers").size() + 1);
            card.addProperty("uni_ptype", Integer.parseInt(text(plan, "plan_category_id")));
            type.getAsJsonArray("providers").add(card);
        }
        JsonArray planList = new JsonArray();
        types.values().forEach(planList::add);
        reply.add("plan_list", planList);
        return reply;
    }
}
