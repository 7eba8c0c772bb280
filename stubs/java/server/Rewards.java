// Replacement backend routes: rewards, sign-ups and collections (part of server.Backend).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

/**
 * A reward record in b.rewards holds the beans' keys (id, publisher_id, title, type = type name, price, popularity,
 * info, thumb, status, created_at) plus "signed" and "collected": the uids that signed up for / collected it.
 */
class Rewards {
    static final List<String> STAGES = Arrays.asList("报名中", "竞标中", "已揭榜");

    static void register(Backend b) {
        b.route("/v2/pieces/reward-type", c -> {
            c.user();
            return b.seedList("reward_type");
        });
        b.route("/v2/search-reward/reward", c -> {
            c.user();
            return list(b, c, r -> true);
        });
        b.route("/v2/reward/list", c -> {
            String uid = uid(c);
            return list(b, c, r -> uid.equals(r.get("publisher_id").getAsString()));
        });
        b.route("/v2/collection/list", c -> {
            JsonPrimitive uid = new JsonPrimitive(uid(c));
            return list(b, c, r -> r.getAsJsonArray("collected").contains(uid));
        });
        b.route("/v2/search-reward/info", c -> {
            String uid = uid(c);
            JsonObject reward = find(b, c.query.get("id"));
            // popularity: views by others than the publisher
            if (!uid.equals(reward.get("publisher_id").getAsString())) {
                reward.addProperty("popularity", reward.get("popularity").getAsInt() + 1);
            }
            return detail(b, reward, uid);
        });
        b.route("/v2/reward/info", c -> detail(b, own(b, c, c.query.get("id")), uid(c)));
        b.route("/v2/reward/name-list", c -> {
            JsonObject reward = own(b, c, c.query.get("id"));
            String keywords = c.query.get("keywords");
            JsonArray names = new JsonArray();
            for (JsonElement signer : reward.getAsJsonArray("signed")) {
                JsonObject user = b.users.get(signer.getAsString());
                JsonObject person = new JsonObject();
                boolean hit = keywords == null || keywords.isEmpty();
                for (String key : new String[]{"head_portrait", "full_name", "job", "company", "phone", "email"}) {
                    String value = text(user, key);
                    person.addProperty(key, value);
                    if (!hit && !key.equals("head_portrait") && value != null && value.contains(keywords)) hit = true;
                }
                if (hit) names.add(person);
            }
            JsonObject data = new JsonObject();
            data.add("name_list", names);
            return data;
        });
        b.route("/v2/search-reward/sign-reward", c -> {
            JsonObject user = c.user();
            JsonObject reward = find(b, c.str("id"));
            if (text(user, "full_name") == null || text(user, "full_name").isEmpty()) {
                throw new Backend.ApiError(400, "PerfectInformation");
            }
            if (!"报名中".equals(reward.get("status").getAsString())) throw new Backend.ApiError(400, "SignClosed");
            JsonArray signed = reward.getAsJsonArray("signed");
            if (signed.contains(user.get("uid"))) throw new Backend.ApiError(400, "AlreadySigned");
            signed.add(user.get("uid"));
            return null;
        });
        b.route("/v2/collection/add", c -> {
            JsonObject user = c.user();
            JsonArray collected = find(b, c.str("id")).getAsJsonArray("collected");
            if (!collected.remove(user.get("uid"))) collected.add(user.get("uid"));
            return null;
        });
        b.route("/v2/reward/pub", c -> {
            JsonObject reward;
            if (c.str("id") == null) {
                reward = new JsonObject();
                reward.addProperty("id", b.nextId());
                reward.addProperty("publisher_id", uid(c));
                reward.addProperty("popularity", 0);
                reward.addProperty("status", STAGES.get(0));
                reward.addProperty("created_at", Backend.now());
                reward.add("signed", new JsonArray());
                reward.add("collected", new JsonArray());
            } else {
                reward = own(b, c, c.str("id"));
                int stage = STAGES.indexOf(reward.get("status").getAsString());
                if ("1".equals(c.str("is_status")) && stage < STAGES.size() - 1) {
                    reward.addProperty("status", STAGES.get(stage + 1));
                }
            }
            for (String key : new String[]{"title", "price", "info"}) {
                if (c.body.has(key)) reward.add(key, c.body.get(key));
            }
            for (JsonElement type : b.seedList("reward_type")) {
                if (type.getAsJsonObject().get("id").getAsString().equals(c.str("type"))) {
                    reward.add("type", type.getAsJsonObject().get("type"));
                }
            }
            String thumb = c.str("thumb");
            if (thumb != null && !thumb.isEmpty()) reward.addProperty("thumb", b.saveImage(thumb));
            b.rewards.put(reward.get("id").getAsString(), reward);
            return null;
        });
    }

    private static String uid(Backend.Call c) throws Backend.ApiError {
        return c.user().get("uid").getAsString();
    }

    private static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static JsonObject find(Backend b, String id) throws Backend.ApiError {
        JsonObject reward = id == null ? null : b.rewards.get(id);
        if (reward == null) throw new Backend.ApiError(400, "NotFound");
        return reward;
    }

    /** A reward of the calling user; someone else's is not found. */
    private static JsonObject own(Backend b, Backend.Call c, String id) throws Backend.ApiError {
        JsonObject reward = find(b, id);
        if (!uid(c).equals(reward.get("publisher_id").getAsString())) throw new Backend.ApiError(400, "NotFound");
        return reward;
    }

    /** {"rewards":[…]}: the rewards that pass, newest first, with "keywords" (if any) in the title or type. */
    private static JsonObject list(Backend b, Backend.Call c, Predicate<JsonObject> pass) {
        String keywords = c.query.get("keywords");
        JsonArray rewards = new JsonArray();
        List<JsonObject> newestFirst = new ArrayList<>(b.rewards.values());
        Collections.reverse(newestFirst);
        for (JsonObject reward : newestFirst) {
            if (!pass.test(reward)) continue;
            if (keywords != null && !(String.valueOf(text(reward, "title")).contains(keywords)
                    || String.valueOf(text(reward, "type")).contains(keywords))) continue;
            JsonObject item = new JsonObject();
            for (String key : new String[]{"id", "publisher_id", "title", "type", "price", "popularity", "thumb", "status"}) {
                if (reward.has(key)) item.add(key, reward.get(key));
            }
            rewards.add(item);
        }
        JsonObject data = new JsonObject();
        data.add("rewards", rewards);
        return data;
    }

    /** The detail the screens read: the record, its publisher, its sign-ups and the caller's own sign-up/collect state. */
    private static JsonObject detail(Backend b, JsonObject reward, String uid) {
        JsonObject data = new JsonObject();
        for (String key : new String[]{"id", "title", "type", "price", "popularity", "info", "thumb", "status", "created_at"}) {
            if (reward.has(key)) data.add(key, reward.get(key));
        }
        JsonObject publisher = b.users.get(reward.get("publisher_id").getAsString());
        data.addProperty("publisher", text(publisher, "full_name"));
        data.addProperty("publisher_head", text(publisher, "head_portrait"));
        JsonArray signed = reward.getAsJsonArray("signed");
        JsonArray names = new JsonArray();
        for (JsonElement signer : signed) {
            JsonObject user = b.users.get(signer.getAsString());
            JsonObject name = new JsonObject();
            name.addProperty("head_portrait", text(user, "head_portrait"));
            name.addProperty("full_name", text(user, "full_name"));
            names.add(name);
        }
        data.addProperty("number", signed.size());
        data.add("name_list", names);
        data.addProperty("is_sign", signed.contains(new JsonPrimitive(uid)));
        data.addProperty("is_collected", reward.getAsJsonArray("collected").contains(new JsonPrimitive(uid)));
        return data;
    }
}
