// Replacement backend routes: the upload server (/material/...), background materials and panorama works (part of server.Backend).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Materials (b.materials: id, uid, kind "picture"/"panorama", title, path, thumb) are made by the upload server from
 * uploaded images; panorama works (b.works) name their panorama materials by the same ids.
 */
class Materials {
    static final int THUMB = 240;
    static final List<String> WORK = Arrays.asList("title", "desc", "lng", "lat", "province", "city", "district", "thumb",
            "hotspot", "autorotate", "angle_of_view", "sound", "voice");

    /** An uploaded image waiting to become a material: the first progress poll answers "not yet", the next one makes it. */
    private static class Job {
        String name, uid, kind, title, file, dataId, thumb;
        BufferedImage image;
        boolean polled;
    }

    private final Backend b;
    private final Map<String, Job> jobs = new HashMap<>();

    private Materials(Backend b) {
        this.b = b;
    }

    static void register(Backend b) {
        Materials m = new Materials(b);
        b.open("/material/picture/upload", c -> m.upload(c, "picture"));
        b.open("/material/panorama/upload", c -> m.upload(c, "panorama"));
        b.open("/material/percent", m::percent);
        b.open("/material/picture/list", c -> {
            JsonArray records = new JsonArray();
            for (JsonObject r : page(c, m.owned(uploader(c), "picture"))) records.add(pick(r, "id", "path"));
            JsonObject data = new JsonObject();
            data.add("records", records);
            return data;
        });
        b.open("/material/picture/del", c -> m.delete(b.materials, uploader(c), c, "picture"));
        b.open("/material/panorama/del", c -> m.delete(b.materials, uploader(c), c, "panorama"));
        b.route("/v2/panorama-work/panorama-material", c -> {
            JsonArray material = new JsonArray();
            for (JsonObject r : page(c, m.owned(c.user(), "panorama"))) {
                JsonObject item = pick(r, "id", "title");
                item.add("sceneCoverPath", r.get("thumb"));
                material.add(item);
            }
            JsonObject data = new JsonObject();
            data.add("material", material);
            return data;
        });
        b.route("/v2/panorama-work/update", m::saveWork);
        b.route("/v2/panorama-work/list", c -> {
            String uid = c.user().get("uid").getAsString();
            String keywords = c.query.get("keywords");
            List<JsonObject> mine = new ArrayList<>();
            for (JsonObject w : b.works.values()) {
                if (uid.equals(w.get("uid").getAsString()) && (keywords == null || w.get("title").getAsString().contains(keywords))) {
                    mine.add(0, w);
                }
            }
            JsonArray panorama = new JsonArray();
            for (JsonObject w : page(c, mine)) panorama.add(pick(w, "id", "title", "thumb", "comment", "collection", "pageViews"));
            JsonObject data = new JsonObject();
            data.add("panorama", panorama);
            return data;
        });
        b.route("/v2/panorama-work/info", c -> {
            JsonObject work = m.work(c.user(), c.query.get("id"));
            JsonObject data = pick(work, WORK.toArray(new String[0]));
            JsonArray material = new JsonArray();
            for (JsonElement e : work.getAsJsonArray("material")) {
                JsonObject item = pick(e.getAsJsonObject(), "id", "title");
                JsonObject record = b.materials.get(item.get("id").getAsString());
                item.add("thumb", record == null ? null : record.get("thumb"));
                material.add(item);
            }
            data.add("material", material);
            return data;
        });
        b.route("/v2/panorama-work/del", c -> m.delete(b.works, c.user(), c, null));
        b.route("/v2/pieces/system-panorama-title", c -> {
            c.user();
            JsonObject data = new JsonObject();
            data.add("title", b.seedList("panorama_title"));
            return data;
        });
    }

    /** The upload server's user: the raw token in the Authorization header, checked as the app API checks it. */
    private static JsonObject uploader(Backend.Call c) throws Backend.ApiError {
        String token = c.exchange.getRequestHeaders().getFirst("Authorization");
        c.query.remove("token");
        if (token != null) c.query.put("token", token);
        return c.user();
    }

    /** Stores each multipart part "files"; one answer per file: its job name, or none when it is not an image. */
    private Object upload(Backend.Call c, String kind) throws Backend.ApiError, IOException {
        String uid = uploader(c).get("uid").getAsString();
        List<Object[]> files = files(c, "files");
        if (files.isEmpty()) throw new Backend.ApiError(400, "FileMissing");
        JsonArray answer = new JsonArray();
        for (Object[] file : files) {
            byte[] bytes = (byte[]) file[1];
            BufferedImage image = null;
            try {
                image = ImageIO.read(new ByteArrayInputStream(bytes));
            } catch (IOException ignored) {
            }
            JsonObject item = new JsonObject();
            if (image != null) {
                Job job = new Job();
                String fileName = (String) file[0];
                int dot = fileName.lastIndexOf('.');
                job.name = "gen" + b.nextId();
                job.uid = uid;
                job.kind = kind;
                job.title = dot > 0 ? fileName.substring(0, dot) : fileName;
                job.file = job.name + (dot > 0 ? fileName.substring(dot).replaceAll("[^.A-Za-z0-9]", "") : "");
                job.image = image;
                Files.write(new File(b.files, job.file).toPath(), bytes);
                jobs.put(job.name, job);
                item.addProperty("genItemName", job.name);
            }
            answer.add(item);
        }
        return answer;
    }

    /** The job's material id and thumbnail once made (what QueryBeen's readers use); none before. */
    private Object percent(Backend.Call c) throws Backend.ApiError, IOException {
        String uid = uploader(c).get("uid").getAsString();
        Job job = jobs.get(c.query.get("genItemName"));
        if (job == null || !job.uid.equals(uid)) throw new Backend.ApiError(404, "NotFound");
        if (job.polled && job.dataId == null) process(job);
        job.polled = true;
        JsonObject data = new JsonObject();
        data.addProperty("dataId", job.dataId);
        data.addProperty("thumbSavePath", job.thumb);
        return data;
    }

    /** Makes the thumbnail (long side THUMB px, PNG) and the material record. */
    private void process(Job job) throws IOException {
        BufferedImage image = job.image;
        double scale = Math.min(1.0, THUMB / (double) Math.max(image.getWidth(), image.getHeight()));
        int w = Math.max(1, (int) Math.round(image.getWidth() * scale));
        int h = Math.max(1, (int) Math.round(image.getHeight() * scale));
        BufferedImage thumb = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = thumb.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(image, 0, 0, w, h, null);
        g.dispose();
        ImageIO.write(thumb, "png", new File(b.files, job.name + "-thumb.png"));
        JsonObject record = new JsonObject();
        String id = b.nextId();
        record.addProperty("id", id);
        record.addProperty("uid", job.uid);
        record.addProperty("kind", job.kind);
        record.addProperty("title", job.title);
        record.addProperty("path", b.url() + "/files/" + job.file);
        record.addProperty("thumb", b.url() + "/files/" + job.name + "-thumb.png");
        b.materials.put(id, record);
        job.thumb = record.get("thumb").getAsString();
        job.dataId = id;
        job.image = null;
    }

    /** Creates a work, or with "id" replaces one of the user's works; its materials must be the user's panoramas. */
    private Object saveWork(Backend.Call c) throws Backend.ApiError {
        JsonObject user = c.user();
        String uid = user.get("uid").getAsString();
        JsonObject work = c.str("id") == null ? null : work(user, c.str("id"));
        JsonElement given = c.body.get("material");
        if (given == null || !given.isJsonArray()) throw new Backend.ApiError(400, "MaterialError");
        List<JsonObject> material = new ArrayList<>();
        for (JsonElement e : given.getAsJsonArray()) {
            JsonObject item = pick(e.getAsJsonObject(), "id", "title", "position");
            JsonObject record = item.has("id") ? b.materials.get(item.get("id").getAsString()) : null;
            if (record == null || !uid.equals(record.get("uid").getAsString()) || !"panorama".equals(record.get("kind").getAsString())) {
                throw new Backend.ApiError(400, "MaterialError");
            }
            material.add(item);
        }
        material.sort((x, y) -> Integer.compare(x.get("position").getAsInt(), y.get("position").getAsInt()));
        if (work == null) {
            work = new JsonObject();
            String id = b.nextId();
            work.addProperty("id", id);
            work.addProperty("uid", uid);
            work.addProperty("comment", 0);
            work.addProperty("collection", 0);
            work.addProperty("pageViews", 0);
            b.works.put(id, work);
        }
        for (String key : WORK) {
            if (c.body.has(key) && !c.body.get(key).isJsonNull()) work.add(key, c.body.get(key));
            else work.remove(key);
        }
        if (!work.has("title")) work.addProperty("title", "");
        JsonArray list = new JsonArray();
        for (JsonObject item : material) list.add(item);
        work.add("material", list);
        return pick(work, "id");
    }

    private JsonObject work(JsonObject user, String id) throws Backend.ApiError {
        JsonObject work = id == null ? null : b.works.get(id);
        if (work == null || !work.get("uid").equals(user.get("uid"))) throw new Backend.ApiError(404, "NotFound");
        return work;
    }

    /** Removes the user's records (of this kind) whose ids the JSON array body names; other ids are ignored. */
    private Object delete(Map<String, JsonObject> records, JsonObject user, Backend.Call c, String kind) throws Backend.ApiError {
        JsonElement ids;
        try {
            ids = JsonParser.parseString(new String(c.raw, StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            ids = null;
        }
        if (ids == null || !ids.isJsonArray()) throw new Backend.ApiError(400, "FormatError");
        for (JsonElement id : ids.getAsJsonArray()) {
            JsonObject r = records.get(id.getAsString());
            if (r != null && r.get("uid").equals(user.get("uid")) && (kind == null || kind.equals(r.get("kind").getAsString()))) {
                records.remove(id.getAsString());
            }
        }
        return null;
    }

    /** The user's materials of one kind, newest first. */
    private List<JsonObject> owned(JsonObject user, String kind) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : b.materials.values()) {
            if (r.get("uid").equals(user.get("uid")) && kind.equals(r.get("kind").getAsString())) out.add(r);
        }
        Collections.reverse(out);
        return out;
    }

    /** Page `current` (from 1) of `size` items when the request asks for paging, else all. */
    private static List<JsonObject> page(Backend.Call c, List<JsonObject> all) throws Backend.ApiError {
        if (c.query.get("size") == null) return all;
        try {
            int size = Integer.parseInt(c.query.get("size"));
            int current = c.query.get("current") == null ? 1 : Integer.parseInt(c.query.get("current"));
            int from = Math.min(all.size(), Math.max(0, (current - 1) * size));
            return all.subList(from, Math.min(all.size(), from + Math.max(0, size)));
        } catch (NumberFormatException e) {
            throw new Backend.ApiError(400, "FormatError");
        }
    }

    private static JsonObject pick(JsonObject from, String... keys) {
        JsonObject out = new JsonObject();
        for (String key : keys) {
            if (from.has(key)) out.add(key, from.get(key));
        }
        return out;
    }

    /** The file parts with this field name in a multipart/form-data body, as {file name, bytes}. */
    private static List<Object[]> files(Backend.Call c, String field) throws Backend.ApiError {
        String type = c.exchange.getRequestHeaders().getFirst("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) throw new Backend.ApiError(400, "FormatError");
        byte[] delimiter = ("\r\n--" + type.substring(at + 9).split(";")[0].replace("\"", "").trim()).getBytes(StandardCharsets.ISO_8859_1);
        byte[] body = new byte[c.raw.length + 2];
        body[0] = '\r';
        body[1] = '\n';
        System.arraycopy(c.raw, 0, body, 2, c.raw.length);
        Pattern disposition = Pattern.compile("name=\"([^\"]*)\"; filename=\"([^\"]*)\"");
        List<Object[]> out = new ArrayList<>();
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0 && pos + delimiter.length + 1 < body.length && body[pos + delimiter.length] != '-') {
            int start = pos + delimiter.length;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = headEnd < 0 ? -1 : indexOf(body, delimiter, headEnd);
            if (next < 0) throw new Backend.ApiError(400, "FormatError");
            Matcher m = disposition.matcher(new String(body, start, headEnd - start, StandardCharsets.UTF_8));
            if (m.find() && field.equals(m.group(1))) out.add(new Object[]{m.group(2), Arrays.copyOfRange(body, headEnd + 4, next)});
            pos = next;
        }
        return out;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
