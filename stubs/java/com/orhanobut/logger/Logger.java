// Stand-in for orhanobut logger 1.x (com.orhanobut.logger.Logger): tagged logging on android.util.Log, json pretty-printed.
package com.orhanobut.logger;

import android.text.TextUtils;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Logger {

    private static String sTag = "PRETTYLOGGER";

    private Logger() {
    }

    public static void init(String tag) {
        sTag = tag;
    }

    /**
     * 只对这一次输出使用tag（拼在全局tag后面）
     */
    public static Printer t(String tag) {
        return new Printer(sTag + "-" + tag);
    }

    public static void d(String message) {
        new Printer(sTag).d(message);
    }

    public static void e(String message) {
        new Printer(sTag).e(message);
    }

    public static void w(String message) {
        new Printer(sTag).w(message);
    }

    public static void i(String message) {
        new Printer(sTag).i(message);
    }

    public static void v(String message) {
        new Printer(sTag).v(message);
    }

    public static void json(String json) {
        new Printer(sTag).json(json);
    }

    public static final class Printer {
        private final String tag;

        private Printer(String tag) {
            this.tag = tag;
        }

        public void d(String message) {
            // Each message goes to Log in one call, with no border, no thread or method lines and
            // no splitting. Logger 1.x instead boxes its output and splits long messages into
            // 4000-byte chunks.
            Log.d(tag, String.valueOf(message));
        }

        public void e(String message) {
            Log.e(tag, String.valueOf(message));
        }

        public void w(String message) {
            Log.w(tag, String.valueOf(message));
        }

        public void i(String message) {
            Log.i(tag, String.valueOf(message));
        }

        public void v(String message) {
            Log.v(tag, String.valueOf(message));
        }

        public void json(String json) {
            if (TextUtils.isEmpty(json)) {
                d("Empty/Null json content");
                return;
            }
            try {
                json = json.trim();
                if (json.startsWith("{")) {
                    d(new JSONObject(json).toString(2));
                } else if (json.startsWith("[")) {
                    d(new JSONArray(json).toString(2));
                } else {
                    e("Invalid Json");
                }
            } catch (JSONException e) {
                e(e.getMessage() + "\n" + json);
            }
        }
    }
}
