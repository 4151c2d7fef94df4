// Stand-in for the app's back-end server (its jsp/htm endpoints): the data held in memory and the
// helpers that the endpoint classes share (lookup, paging, JSON replies).
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;

abstract class Base {

    /** One request: query and form parameters merged, and where they came from. */
    static class Req {
        final Map<String, String> params = new LinkedHashMap<>();
        final Set<String> query = new HashSet<>();
        String path = "", jsp = "";
        byte[] file;

        String param(String k) {
            String v = params.get(k);
            return v == null ? "" : v.trim();
        }

        int intParam(String k, int fallback) {
            try {
                return Integer.parseInt(param(k));
            } catch (NumberFormatException e) {
                return fallback;
            }
        }

        double numParam(String k) {
            try {
                return Double.parseDouble(param(k));
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        /** The value, or null (no filter) when it is empty. */
        String opt(String k) {
            return has(k) ? param(k) : null;
        }

        boolean has(String k) {
            return !param(k).isEmpty();
        }

        boolean isNew() {
            return path.contains("/new/");
        }
    }

    interface Handler {
        Object handle(Req r);
    }

    final Map<String, Handler> routes = new HashMap<>();
    final JsonObject db;
    int seq = 5000;

    Base() {
        String f = System.getProperty("backend.data", "stubs/server/data.json");
        try {
            db = JsonParser.parseString(Files.readString(Paths.get(f), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("back-end data file not found: " + Path.of(f).toAbsolutePath(), e);
        }
    }

    /** Registers a handler under one or more keys "x.jsp", "x.jsp?action=a" or "x.jsp?action=a&single=s". */
    void on(String keys, Handler h) {
        for (String k : keys.split(" ")) {
            routes.put(k, h);
        }
    }

    // ---- data ----

    JsonArray arr(String table) {
        if (!db.has(table)) {
            db.add(table, new JsonArray());
        }
        return db.getAsJsonArray(table);
    }

    List<JsonObject> rows(String table) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : arr(table)) {
            l.add(e.getAsJsonObject());
        }
        return l;
    }

    /** Rows whose fields equal the given values; a null value does not filter. */
    List<JsonObject> where(String table, String... kv) {
        return filter(rows(table), o -> {
            for (int i = 0; i < kv.length; i += 2) {
                if (kv[i + 1] != null && !kv[i + 1].equals(str(o, kv[i]))) {
                    return false;
                }
            }
            return true;
        });
    }

    JsonObject find(String table, String... kv) {
        List<JsonObject> l = where(table, kv);
        return l.isEmpty() ? null : l.get(0);
    }

    static List<JsonObject> filter(List<JsonObject> l, Predicate<JsonObject> f) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : l) {
            if (f.test(o)) {
                out.add(o);
            }
        }
        return out;
    }

    JsonObject add(String table, JsonObject row) {
        arr(table).add(row);
        return row;
    }

    void remove(String table, JsonObject row) {
        JsonArray a = arr(table);
        for (int i = 0; i < a.size(); i++) {
            if (a.get(i) == row) {
                a.remove(i);
                return;
            }
        }
    }

    String id() {
        return String.valueOf(++seq);
    }

    /** A member by login name, member code or mobile. */
    JsonObject user(String any) {
        if (any.isEmpty()) {
            return null;
        }
        for (JsonObject u : rows("users")) {
            if (any.equals(str(u, "CUSTOMER_ID")) || any.equals(str(u, "DUODUO_ID"))) {
                return u;
            }
        }
        return find("users", "MOBILE", any);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    // ---- values ----

    static String str(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static double num(JsonObject o, String k) {
        try {
            return Double.parseDouble(str(o, k));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String money(double v) {
        return String.format("%.2f", v);
    }

    static JsonElement json(Object v) {
        if (v instanceof JsonElement) {
            return (JsonElement) v;
        }
        if (v instanceof Number) {
            return new JsonPrimitive((Number) v);
        }
        if (v instanceof Collection) {
            JsonArray a = new JsonArray();
            for (Object x : (Collection<?>) v) {
                a.add(json(x));
            }
            return a;
        }
        return new JsonPrimitive(v == null ? "" : v.toString());
    }

    static JsonObject put(JsonObject o, Object... kv) {
        for (int i = 0; i < kv.length; i += 2) {
            o.add((String) kv[i], json(kv[i + 1]));
        }
        return o;
    }

    static JsonObject merge(JsonObject into, JsonObject from) {
        for (Map.Entry<String, JsonElement> e : from.entrySet()) {
            into.add(e.getKey(), e.getValue());
        }
        return into;
    }

    static JsonObject obj(Object... kv) {
        return put(new JsonObject(), kv);
    }

    /** Adds "" for each missing key of a comma list. */
    static JsonObject fill(JsonObject o, String keys) {
        for (String k : keys.split(",")) {
            if (!o.has(k)) {
                o.addProperty(k, "");
            }
        }
        return o;
    }

    /** A copy of a row in which each name of a group "A=B=C;D=E" holds the group's first non-empty value. */
    static JsonObject alias(JsonObject row, String groups) {
        JsonObject v = row.deepCopy();
        for (String g : groups.split(";")) {
            String[] names = g.split("=");
            JsonElement val = null;
            for (String n : names) {
                if (!str(v, n).isEmpty()) {
                    val = v.get(n);
                    break;
                }
            }
            for (String n : names) {
                v.add(n, val == null ? new JsonPrimitive("") : val);
            }
        }
        return v;
    }

    // ---- replies ----

    static JsonObject ok(Object... kv) {
        return put(obj("STATE", "0002", "MESSAGE", "成功"), kv);
    }

    static JsonObject err(String state, String msg) {
        return obj("STATE", state, "MESSAGE", msg);
    }

    /** One page of rows with TOTALNUM and TOTALPAGE (page is 1-based; no perPage means all), "0003" when there are none. */
    static JsonObject list(Req r, List<JsonObject> rows, Function<JsonObject, JsonObject> view, Object... extra) {
        int per = r.intParam("perPage", r.intParam("perpage", 0));
        int page = Math.max(1, r.intParam("page", 1));
        int from = per > 0 ? Math.min(rows.size(), (page - 1) * per) : 0;
        int to = per > 0 ? Math.min(rows.size(), from + per) : rows.size();
        JsonArray root = new JsonArray();
        for (int i = from; i < to; i++) {
            root.add(view == null ? rows.get(i) : view.apply(rows.get(i)));
        }
        JsonObject res = rows.isEmpty() ? err("0003", "暂无数据") : ok();
        put(res, "TOTALNUM", rows.size(), "TOTALPAGE", per > 0 ? (rows.size() + per - 1) / per : 1, "root", root);
        return put(res, extra);
    }

    static JsonObject one(JsonObject row) {
        JsonArray a = new JsonArray();
        a.add(row);
        return ok("root", a);
    }
}
