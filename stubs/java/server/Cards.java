// Replacement backend routes: card case, people search, friend requests (part of server.Backend).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

/**
 * A card-case record (b.cards): the owner's uid, type "1" (added by hand or from contacts) or "2" (a friend's card,
 * copied from the friend's profile when a request is accepted, with the friend's uid), and the card fields.
 * A friend request (b.friendApplies): applicant uid, receiver uid, status "0" pending, "1" accepted, "2" rejected.
 */
class Cards {
    static final List<String> SEARCHED = Arrays.asList("full_name", "company", "job", "phone", "email");

    static void register(Backend b) {
        b.route("/v2/card-package/list", c -> {
            String uid = uid(c);
            JsonArray cards = new JsonArray();
            for (JsonObject card : b.cards.values()) {
                if (card.get("owner").getAsString().equals(uid) && matches(card, c.query.get("keywords"))) {
                    cards.add(view(b, card));
                }
            }
            JsonObject data = new JsonObject();
            data.add("cards", cards);
            return data;
        });
        b.route("/v2/card-package/add-other", c -> {
            String uid = uid(c);
            JsonArray out = new JsonArray();
            for (JsonElement e : JsonParser.parseString(new String(c.raw, StandardCharsets.UTF_8)).getAsJsonArray()) {
                JsonObject card = newCard(b, uid, "1");
                fill(b, card, e.getAsJsonObject());
                JsonObject id = new JsonObject();
                id.add("id", card.get("id"));
                out.add(id);
            }
            return out;
        });
        b.route("/v2/card-package/del", c -> {
            JsonObject card = own(b, c, c.str("id"));
            if (!card.get("type").getAsString().equals(c.str("type"))) throw new Backend.ApiError(400, "NotFound");
            b.cards.remove(c.str("id"));
            return null;
        });
        b.route("/v2/card-package/update-other", c -> {
            fill(b, own(b, c, c.str("id")), c.body);
            return null;
        });
        b.route("/v2/card-package/other-info", c -> view(b, own(b, c, c.query.get("id"))));
        // The page a card-case card's card_url shows when the card is not a user's own card.
        b.open("/card-package/page", c -> {
            JsonObject card = b.cards.get(c.query.get("id"));
            if (card == null) throw new Backend.ApiError(404, "NotFound");
            return Templates.page(card, "");
        });

        b.route("/v2/search/personal-card", c -> {
            String uid = uid(c);
            JsonArray cards = new JsonArray();
            for (JsonObject user : b.users.values()) {
                String other = user.get("uid").getAsString();
                if (other.equals(uid) || text(user, "full_name").isEmpty() || !matches(user, c.query.get("keywords"))) {
                    continue;
                }
                JsonObject row = new JsonObject();
                row.addProperty("uid", other);
                for (String key : SEARCHED) row.addProperty(key, text(user, key));
                row.addProperty("head_portrait", text(user, "head_portrait"));
                row.addProperty("is_send", sent(b, uid, other) == null ? "0" : "1");
                cards.add(row);
            }
            JsonObject data = new JsonObject();
            data.add("cards", cards);
            return data;
        });
        b.route("/v2/friend-apply/send-apply", c -> {
            JsonObject user = c.user();
            String uid = user.get("uid").getAsString();
            String receiver = c.str("receiver");
            if (text(user, "full_name").isEmpty()) throw new Backend.ApiError(400, "PerfectInformation");
            if (receiver == null || receiver.equals(uid) || !b.users.containsKey(receiver)) {
                throw new Backend.ApiError(400, "NotFound");
            }
            if (sent(b, uid, receiver) != null) throw new Backend.ApiError(400, "Repeated");
            JsonObject apply = new JsonObject();
            apply.addProperty("applicant", uid);
            apply.addProperty("receiver", receiver);
            apply.addProperty("status", "0");
            b.friendApplies.put(b.nextId(), apply);
            return null;
        });
        b.route("/v2/friend-apply/message-list", c -> {
            String uid = uid(c);
            JsonArray rows = new JsonArray();
            for (JsonObject apply : b.friendApplies.values()) {
                if (apply.get("receiver").getAsString().equals(uid) && apply.get("status").getAsString().equals("0")) {
                    JsonObject applicant = b.users.get(apply.get("applicant").getAsString());
                    JsonObject row = new JsonObject();
                    row.add("applicant_id", applicant.get("uid"));
                    for (String key : SEARCHED) row.addProperty(key, text(applicant, key));
                    row.addProperty("head_portrait", text(applicant, "head_portrait"));
                    rows.add(row);
                }
            }
            JsonObject data = new JsonObject();
            data.add("friend_apply", rows);
            return data;
        });
        b.route("/v2/friend-apply/handle-apply", c -> {
            String uid = uid(c);
            String agree = c.str("is_agree");
            JsonObject pending = null;
            for (JsonObject apply : b.friendApplies.values()) {
                if (apply.get("receiver").getAsString().equals(uid) && apply.get("status").getAsString().equals("0")
                        && apply.get("applicant").getAsString().equals(c.str("applicant_id"))) {
                    pending = apply;
                }
            }
            if (pending == null) throw new Backend.ApiError(400, "NotFound");
            if (!"1".equals(agree) && !"2".equals(agree)) throw new Backend.ApiError(400, "FormatError");
            pending.addProperty("status", agree);
            if (agree.equals("1")) {
                friendCard(b, uid, c.str("applicant_id"));
                friendCard(b, c.str("applicant_id"), uid);
            }
            return null;
        });
    }

    static String uid(Backend.Call c) throws Backend.ApiError {
        return c.user().get("uid").getAsString();
    }

    static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static boolean matches(JsonObject o, String keywords) {
        if (keywords == null || keywords.isEmpty()) return true;
        for (String key : SEARCHED) {
            if (text(o, key).contains(keywords)) return true;
        }
        return false;
    }

    /** A request from one user to another that still counts: pending or accepted. */
    static JsonObject sent(Backend b, String applicant, String receiver) {
        for (JsonObject apply : b.friendApplies.values()) {
            if (apply.get("applicant").getAsString().equals(applicant) && apply.get("receiver").getAsString().equals(receiver)
                    && !apply.get("status").getAsString().equals("2")) {
                return apply;
            }
        }
        return null;
    }

    static JsonObject own(Backend b, Backend.Call c, String id) throws Backend.ApiError {
        JsonObject card = id == null ? null : b.cards.get(id);
        if (card == null || !card.get("owner").getAsString().equals(uid(c))) throw new Backend.ApiError(400, "NotFound");
        return card;
    }

    static JsonObject newCard(Backend b, String owner, String type) {
        JsonObject card = new JsonObject();
        String id = b.nextId();
        card.addProperty("id", id);
        card.addProperty("owner", owner);
        card.addProperty("type", type);
        b.cards.put(id, card);
        return card;
    }

    /** Copies the card fields given; images (Base64) are stored and kept as URLs, empty ones are skipped. */
    static void fill(Backend b, JsonObject card, JsonObject from) throws java.io.IOException {
        for (String key : Account.PROFILE) {
            if (from.has(key)) card.add(key, from.get(key));
        }
        for (String key : Account.IMAGES) {
            String image = text(from, key);
            if (image.startsWith("http")) card.addProperty(key, image);
            else if (!image.isEmpty()) card.addProperty(key, b.saveImage(image));
        }
    }

    /** Puts the friend's card (their profile as it is now) into the owner's card case, once. */
    static void friendCard(Backend b, String owner, String friend) throws java.io.IOException {
        for (JsonObject card : b.cards.values()) {
            if (card.get("owner").getAsString().equals(owner) && friend.equals(text(card, "uid"))) return;
        }
        JsonObject card = newCard(b, owner, "2");
        card.addProperty("uid", friend);
        fill(b, card, b.users.get(friend));
    }

    /** A card as the app reads it (CardList row, OtherUserInfo): its fields and the page it links to. */
    static JsonObject view(Backend b, JsonObject card) {
        JsonObject out = Account.texts(card.deepCopy());
        out.remove("owner");
        JsonObject friend = b.users.get(text(card, "uid"));
        out.addProperty("card_url", friend != null ? text(friend, "card_show_url")
                : b.url() + "/card-package/page?id=" + text(card, "id"));
        return out;
    }
}
