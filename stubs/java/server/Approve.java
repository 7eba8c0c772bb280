// Replacement backend routes: verification (approve) of users: status per user and category (part of server.Backend).
package server;

import com.google.gson.JsonObject;

class Approve {
    /** The user fields that USER_INFO carries for category 0 (personal) and 1 (company). */
    static final String[] AUTH = {"personalAuth", "companyAuth"};

    static void register(Backend b) {
        // A proof (Base64 image, type, category) becomes pending (1); the profile must name the person first.
        b.route("/v2/authentication/sub", c -> {
            JsonObject user = c.user();
            int category = category(c.str("category"));
            String file = c.str("file");
            if (file == null || file.isEmpty() || c.str("type") == null) throw new Backend.ApiError(400, "FormatError");
            for (String key : new String[]{"full_name", "company", "job"}) {
                if (!user.has(key) || user.get(key).isJsonNull() || user.get(key).getAsString().trim().isEmpty()) {
                    throw new Backend.ApiError(400, "PerfectInformation");
                }
            }
            JsonObject approval = new JsonObject();
            approval.addProperty("file", b.saveImage(file));
            approval.addProperty("type", Integer.parseInt(c.str("type")));
            b.approvals.put(user.get("uid").getAsString() + "/" + category, approval);
            user.addProperty(AUTH[category], 1);
            return null;
        });
        b.route("/v2/authentication/info", c -> {
            JsonObject approval = b.approvals.get(c.user().get("uid").getAsString() + "/" + category(c.query.get("category")));
            if (approval == null) throw new Backend.ApiError(400, "NotFound");
            return approval;
        });
        // The reviewer's decision on a pending proof: 2 approved, 3 refused. Unsigned: an operator's call, not the app's.
        b.open("/admin/approve", c -> {
            String uid = c.query.get("uid");
            int category = category(c.query.get("category"));
            String status = c.query.get("status");
            JsonObject user = b.users.get(uid);
            if (user == null || !b.approvals.containsKey(uid + "/" + category)) throw new Backend.ApiError(400, "NotFound");
            if (user.get(AUTH[category]).getAsInt() != 1 || !("2".equals(status) || "3".equals(status))) {
                throw new Backend.ApiError(400, "FormatError");
            }
            user.addProperty(AUTH[category], Integer.parseInt(status));
            return null;
        });
    }

    static int category(String value) throws Backend.ApiError {
        if (!"0".equals(value) && !"1".equals(value)) throw new Backend.ApiError(400, "FormatError");
        return Integer.parseInt(value);
    }
}
