// Replacement backend routes: card templates, saving the own card, and each user's card page (part of server.Backend).
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

class Templates {
    /** The card fields the page lists, with their labels. */
    private static final String[][] FIELDS = {{"job", "职位"}, {"department", "部门"}, {"company", "公司"},
            {"phone", "电话"}, {"email", "邮箱"}, {"company_address", "地址"}, {"company_website", "网址"}};

    static void register(Backend b) {
        b.route("/v2/pieces/card-model-list", c -> {
            JsonObject data = new JsonObject();
            data.add("models", b.seedList("card_models"));
            return data;
        });
        b.route("/v2/user/put-card", c -> {
            JsonObject user = c.user();
            String type = c.str("model_type");
            if (model(b, c.str("model_id")) == null || type == null || !type.matches("[123]")) {
                throw new Backend.ApiError(400, "ModelError");
            }
            user.addProperty("model_id", c.str("model_id"));
            user.addProperty("model_type", type);
            return null;
        });
        // card_show_url / card_weixin_url: the card with the stored model, or with model_id for a preview.
        b.open("/card", c -> {
            JsonObject user = c.query.get("uid") == null ? null : b.users.get(c.query.get("uid"));
            if (user == null) return html(404, "名片不存在", "<body><p>名片不存在</p></body>");
            String modelId = c.query.containsKey("model_id") ? c.query.get("model_id") : str(user, "model_id");
            return page(user, background(model(b, modelId)));
        });
    }

    /** A card's page (a user's own card or a card-case card): picture, name and fields on this background. */
    static Backend.Raw page(JsonObject card, String background) {
        StringBuilder page = new StringBuilder("<body style=\"").append(esc(background)).append("\">");
        if (!str(card, "head_portrait").isEmpty()) page.append("<img src=\"").append(esc(str(card, "head_portrait"))).append("\" width=\"80\">");
        page.append("<h1>").append(esc(str(card, "full_name"))).append("</h1>");
        for (String[] field : FIELDS) {
            if (!str(card, field[0]).isEmpty()) page.append("<p>").append(field[1]).append("：").append(esc(str(card, field[0]))).append("</p>");
        }
        return html(200, esc(str(card, "full_name")) + "的名片", page.append("</body>").toString());
    }

    /** A model by id: a free template from the seed data, or one of the user's materials or works. */
    private static JsonObject model(Backend b, String id) {
        if (id == null) return null;
        for (JsonElement e : b.seedList("card_models")) {
            if (id.equals(str(e.getAsJsonObject(), "id"))) return e.getAsJsonObject();
        }
        return b.materials.containsKey(id) ? b.materials.get(id) : b.works.get(id);
    }

    /** A template's colour, or a material's picture as the page background. */
    private static String background(JsonObject model) {
        if (model == null) return "";
        if (model.has("color")) return "background:" + str(model, "color");
        String image = model.has("path") ? str(model, "path") : str(model, "thumb");
        return image.isEmpty() ? "" : "background:url('" + image + "') center/cover";
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }

    private static Backend.Raw html(int status, String title, String body) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
                + title + "</title></head>" + body + "</html>";
        return new Backend.Raw(status, page.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
    }
}
