// Replacement backend routes: home posters, download links, shooting projects, custom-shoot orders (part of server.Backend).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Collections;

class Home {
    static void register(Backend b) {
        JsonObject home = b.seed.getAsJsonObject("home");
        // piece banner: the seed posters; card: the users who have a name (not the asker); reward: the published rewards.
        // Cards and rewards come newest first.
        b.route("/v2/pieces/poster", c -> {
            String piece = c.query.get("piece");
            JsonArray list = new JsonArray();
            if ("banner".equals(piece)) {
                for (JsonElement e : home.getAsJsonArray("banner")) list.add(absolute(b, e.getAsJsonObject(), "img"));
            } else if ("card".equals(piece)) {
                String me = b.tokens.get(c.query.get("token"));
                for (JsonObject user : b.users.values()) {
                    if (!hasText(user, "full_name") || user.get("uid").getAsString().equals(me)) continue;
                    list.add(pick(user, "uid", "full_name", "company", "head_portrait"));
                }
                Collections.reverse(list.asList());
            } else if ("reward".equals(piece)) {
                for (JsonObject reward : b.rewards.values()) {
                    list.add(pick(reward, "id", "publisher_id", "title", "type", "price", "popularity", "thumb", "status"));
                }
                Collections.reverse(list.asList());
            } else {
                throw new Backend.ApiError(400, "FormatError");
            }
            JsonObject data = new JsonObject();
            data.add(piece, list);
            return data;
        });
        // No piece: the device shop and the apps to download; piece personal_tailor: the custom-shoot hotline.
        b.route("/v2/pieces/get-pieces", c -> {
            String piece = c.query.get("piece");
            JsonObject data = new JsonObject();
            if (piece == null) {
                data.addProperty("buy_url", b.url() + home.get("buy_url").getAsString());
                JsonArray apps = new JsonArray();
                for (JsonElement e : home.getAsJsonArray("equipment")) {
                    apps.add(absolute(b, e.getAsJsonObject(), "equipment_logo", "android"));
                }
                data.add("equipment", apps);
            } else if ("personal_tailor".equals(piece)) {
                data.add(piece, home.get(piece));
            } else {
                throw new Backend.ApiError(400, "FormatError");
            }
            return data;
        });
        b.route("/v2/pieces/photographic-projects", c -> home.getAsJsonArray("projects"));
        // A custom-shoot order is kept for the staff, with the user who sent it.
        b.route("/v2/personal-tailor/sub", c -> {
            JsonObject order = pick(c.body, "projects", "type", "full_name", "phone", "email", "detail");
            order.add("uid", c.user().get("uid"));
            b.orders.put(b.nextId(), order);
            return null;
        });
    }

    static JsonObject pick(JsonObject from, String... keys) {
        JsonObject out = new JsonObject();
        for (String key : keys) {
            if (from.has(key)) out.add(key, from.get(key));
        }
        return out;
    }

    /** A copy whose paths under these keys become URLs of this backend. */
    static JsonObject absolute(Backend b, JsonObject from, String... keys) {
        JsonObject out = from.deepCopy();
        for (String key : keys) out.addProperty(key, b.url() + from.get(key).getAsString());
        return out;
    }

    static boolean hasText(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() && !o.get(key).getAsString().trim().isEmpty();
    }
}
