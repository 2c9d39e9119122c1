/*
 * Stand-in for the app's backend data store (part of the backend stand-in, see ApiServer): the state the
 * backend stand-in answers from. Seeded from a JSON data file (default stubs/stub-data.json, or the file
 * named by the system property "qingka.stub.data"); every top-level array is a table of JSON objects,
 * every other top-level value is configuration. Writes change the in-memory copy only.
 */
package com.qk.qingka.stub;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StubState {

    public static final String DATA_PROPERTY = "qingka.stub.data";
    public static final String DEFAULT_DATA = "stubs/stub-data.json";

    private final Map<String, List<JSONObject>> tables = new HashMap<>();
    private final JSONObject config = new JSONObject();
    /** session id -> uid */
    public final Map<String, Long> sessions = new HashMap<>();
    /** phone -> verification code sent to it */
    public final Map<String, String> codes = new HashMap<>();
    /** phones whose code was checked (register step 1) */
    public final List<String> verified = new ArrayList<>();
    /** session ids dropped because the same account logged in again elsewhere (answered rc -3) */
    public final List<String> displaced = new ArrayList<>();

    public static StubState load(String path) throws Exception {
        if (path == null) {
            path = System.getProperty(DATA_PROPERTY, DEFAULT_DATA);
        }
        String text = new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
        return new StubState(new JSONObject(text));
    }

    public StubState(JSONObject data) throws JSONException {
        Iterator<String> keys = data.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = data.get(key);
            if (value instanceof JSONArray) {
                JSONArray array = (JSONArray) value;
                List<JSONObject> rows = table(key);
                for (int i = 0; i < array.length(); i++) {
                    rows.add(array.getJSONObject(i));
                }
            } else {
                config.put(key, value);
            }
        }
    }

    public JSONObject config() {
        return config;
    }

    /** The rows of a table; an unknown table is created empty. */
    public List<JSONObject> table(String name) {
        List<JSONObject> rows = tables.get(name);
        if (rows == null) {
            rows = new ArrayList<>();
            tables.put(name, rows);
        }
        return rows;
    }

    /** First row whose key has the value (compared as text), or null. */
    public JSONObject find(String table, String key, Object value) {
        String v = String.valueOf(value);
        for (JSONObject row : table(table)) {
            if (row.has(key) && v.equals(row.optString(key))) {
                return row;
            }
        }
        return null;
    }

    /** All rows whose key has the value (compared as text). */
    public List<JSONObject> findAll(String table, String key, Object value) {
        String v = String.valueOf(value);
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject row : table(table)) {
            if (row.has(key) && v.equals(row.optString(key))) {
                out.add(row);
            }
        }
        return out;
    }

    /** One more than the largest value of key in the table (at least 1). */
    public long nextId(String table, String key) {
        long max = 0;
        for (JSONObject row : table(table)) {
            max = Math.max(max, row.optLong(key));
        }
        return max + 1;
    }

    /**
     * Row values written "file/<name>" in the data file (a seed cover, or one in a list) name a row of the files table;
     * they become the URL the stand-in serves that file at, base + "file/<name>" (base known once it listens).
     */
    public void expandFileUrls(String base) throws JSONException {
        for (List<JSONObject> rows : tables.values()) {
            for (JSONObject row : rows) {
                Iterator<String> keys = row.keys();
                List<String> names = new ArrayList<>();
                while (keys.hasNext()) {
                    names.add(keys.next());
                }
                for (String key : names) {
                    Object value = row.get(key);
                    if (value instanceof String && ((String) value).startsWith("file/")) {
                        row.put(key, base + value);
                    } else if (value instanceof JSONArray) {
                        // a list of such values (an album)
                        JSONArray array = (JSONArray) value;
                        for (int i = 0; i < array.length(); i++) {
                            if (array.opt(i) instanceof String && array.getString(i).startsWith("file/")) {
                                array.put(i, base + array.getString(i));
                            }
                        }
                    }
                }
            }
        }
    }

    public JSONObject user(long uid) {
        return find("users", "uid", uid);
    }

    /** uid of a live session, or 0. */
    public long sessionUid(String sid) {
        if (sid == null) {
            return 0;
        }
        Long uid = sessions.get(sid);
        return uid == null ? 0 : uid;
    }
}
