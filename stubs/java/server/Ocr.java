// Replacement backend routes: the card-recognition (OCR) service (part of server.Backend), on Debian's tesseract.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Ocr {
    static final Pattern EMAIL = Pattern.compile("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
    static final Pattern URL = Pattern.compile("(https?://|www\\.)\\S+|[\\w-]+(\\.[\\w-]+)*\\.(com|cn|net|org)\\S*", Pattern.CASE_INSENSITIVE);
    static final Pattern MOBILE = Pattern.compile("1[3-9]\\d{9}");
    static final Pattern COMPANY = Pattern.compile("公司|集团|工作室|\\b(Co|Ltd|Inc|Corp|Company|Group|Studio)\\b", Pattern.CASE_INSENSITIVE);
    static final Pattern ADDRESS = Pattern.compile("省|市|区|县|路|街|号|楼|室|大厦|\\b(Road|Rd|Street|St|Avenue|Ave|Floor|Building|Room)\\b", Pattern.CASE_INSENSITIVE);
    static final Pattern JOB = Pattern.compile("经理|总监|主管|主任|总裁|董事|工程师|设计师|部|\\b(Manager|Director|Engineer|Designer|President|CEO|CTO|CFO|Sales|Department)\\b", Pattern.CASE_INSENSITIVE);
    static final Pattern NAME = Pattern.compile("[\\u4e00-\\u9fa5]{2,4}|[A-Za-z]+( [A-Za-z]+){1,2}");

    static void register(Backend b) {
        // As the API gateway forwards it: form field img (Base64 image); the items of the one card found, or an error code
        // with X-Ca-Error-Message and the message in a JSON body.
        b.open("/api/recogliu.do", c -> {
            String img = null;
            for (String pair : new String(c.raw, StandardCharsets.UTF_8).split("&")) {
                if (pair.startsWith("img=")) img = URLDecoder.decode(pair.substring(4), "UTF-8");
            }
            List<String> lines = img == null ? null : recognise(img);
            if (lines == null) return error(400, "Invalid Image");
            if (lines.isEmpty()) return error(400, "No Text Recognized");
            JsonArray items = new JsonArray();
            boolean named = false;
            for (String line : lines) {
                Matcher m;
                if ((m = EMAIL.matcher(line)).find()) {
                    add(items, "电子邮箱", m.group());
                } else if ((m = URL.matcher(line)).find()) {
                    add(items, "网址", m.group());
                } else if ((m = MOBILE.matcher(line.replaceAll("[\\s-]", ""))).find()) {
                    add(items, "手机", m.group());
                } else if (COMPANY.matcher(line).find()) {
                    add(items, "公司", unlabel(line));
                } else if (ADDRESS.matcher(line).find()) {
                    add(items, "地址", unlabel(line));
                } else if (JOB.matcher(line).find()) {
                    add(items, "职务/部门", unlabel(line));
                } else if (!named && NAME.matcher(line).matches()) {
                    add(items, "姓名", line);
                    named = true;
                }
            }
            JsonObject card = new JsonObject();
            card.add("items", items);
            JsonObject answer = new JsonObject();
            answer.add("cardsinfo", new JsonArray());
            answer.getAsJsonArray("cardsinfo").add(card);
            return new Backend.Raw(200, answer.toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
        });
    }

    /** The text lines tesseract reads in the image (spaces between Chinese characters dropped); null if it cannot read it. */
    static List<String> recognise(String base64) throws IOException {
        File image = File.createTempFile("card", ".img");
        File text = new File(image.getPath() + ".txt");
        try {
            Files.write(image.toPath(), Base64.getMimeDecoder().decode(base64));
            ProcessBuilder pb = new ProcessBuilder("tesseract", image.getPath(), "stdout", "-l", "chi_sim+eng")
                    .redirectOutput(text).redirectError(ProcessBuilder.Redirect.INHERIT);
            pb.environment().put("OMP_THREAD_LIMIT", "1");
            Process p = pb.start();
            try {
                if (!p.waitFor(60, TimeUnit.SECONDS) || p.exitValue() != 0) return null;
            } finally {
                p.destroyForcibly();
            }
            List<String> lines = new ArrayList<>();
            for (String line : Files.readAllLines(text.toPath(), StandardCharsets.UTF_8)) {
                line = line.trim().replaceAll("(?<=[\\u4e00-\\u9fa5]) +(?=[\\u4e00-\\u9fa5])", "");
                if (!line.isEmpty()) lines.add(line);
            }
            return lines;
        } catch (IllegalArgumentException | InterruptedException e) {
            return null;
        } finally {
            image.delete();
            text.delete();
        }
    }

    /** Drops a leading label such as "地址：" or "Address:". */
    static String unlabel(String line) {
        return line.replaceFirst("^[^:：]{1,8}[:：]\\s*", "");
    }

    static void add(JsonArray items, String desc, String content) {
        JsonObject item = new JsonObject();
        item.addProperty("desc", desc);
        item.addProperty("content", content);
        items.add(item);
    }

    static Backend.Raw error(int status, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("message", message);
        Backend.Raw raw = new Backend.Raw(status, body.toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
        raw.headers.put("X-Ca-Error-Message", message);
        return raw;
    }
}
