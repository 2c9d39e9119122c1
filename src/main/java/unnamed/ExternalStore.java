/*
 * Keeps settings as one JSON object per file inside a directory, behind the PreferenceStore
 * interface. Each FileStore reads its whole file into an in-memory map when constructed, and the
 * getters read only that map. Writes go through an Editor that collects pending values. commit
 * merges them over a snapshot of the map, or over nothing after clear, and rewrites the whole
 * file. The map is replaced only once the write succeeds. Map and file access are guarded by the
 * FileStore's own monitor, and two stores opened for the same name do not share a map.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 外部存储(目录)中的配置: 每个配置名一个 JSON 文件, 以 PreferenceStore 读写
 */
public class ExternalStore {

    private final File dir;

    public ExternalStore(String dirPath) {
        dir = new File(dirPath);
    }

    /**
     * Each call builds a fresh store and rereads the file, so a store obtained earlier keeps its
     * old snapshot after another store commits.
     */
    public PreferenceStore get(String name) {
        return new FileStore(new File(dir, name));
    }

    private static class FileStore implements PreferenceStore {

        private final File file;
        private final Map<String, Object> values = new HashMap<String, Object>();
        /**
         * True when the file parsed, or when it is missing but its parent directory exists or
         * could be created. False after a read or parse error.
         */
        private boolean ready;

        FileStore(File file) {
            this.file = file;
            load();
        }

        private synchronized void load() {
            // Cleared first so a failed reload leaves no stale values behind.
            values.clear();
            ready = false;
            if (!file.exists()) {
                // A missing file counts as an empty store, usable only if save will be able to
                // create the file in that directory.
                ready = file.getParentFile() != null && (file.getParentFile().exists() || file.getParentFile().mkdirs());
                return;
            }
            InputStream in = null;
            try {
                in = new FileInputStream(file);
                // The buffer is sized from file.length(). The loop stops early at end of stream,
                // and off records how many bytes actually arrived.
                byte[] data = new byte[(int) file.length()];
                int off = 0;
                int n;
                while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) {
                    off += n;
                }
                // Only the bytes actually read are decoded. A JSON parse failure leaves the map
                // empty and ready false.
                JSONObject json = new JSONObject(new String(data, 0, off, "UTF-8"));
                Iterator<String> keys = json.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    values.put(key, json.get(key));
                }
                ready = true;
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }

        /**
         * Serializes the full merged map, not a diff, so every commit rewrites the whole file.
         */
        private synchronized boolean save(Map<String, Object> newValues) {
            OutputStream out = null;
            try {
                JSONObject json = new JSONObject();
                for (Map.Entry<String, Object> e : newValues.entrySet()) {
                    json.put(e.getKey(), e.getValue());
                }
                out = new FileOutputStream(file);
                out.write(json.toString().getBytes("UTF-8"));
                // Reached only after write returned. On any exception the in-memory map keeps its
                // previous values.
                values.clear();
                values.putAll(newValues);
                return true;
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException ignored) {
                    }
                }
            }
            return false;
        }

        /**
         * Any stored Number is narrowed to long, so 2.9 gives 2. A missing key or a non-number
         * such as the string "5" gives 0.
         */
        @Override
        public synchronized long getLong(String key) {
            Object v = values.get(key);
            return v instanceof Number ? ((Number) v).longValue() : 0;
        }

        /**
         * Non-string values come back through toString, so a stored true returns "true". Only a
         * missing key yields defValue.
         */
        @Override
        public synchronized String getString(String key, String defValue) {
            Object v = values.get(key);
            return v == null ? defValue : v.toString();
        }

        /**
         * Changes to the returned map do not reach the store.
         */
        @Override
        public synchronized Map<String, ?> getAll() {
            return new HashMap<String, Object>(values);
        }

        @Override
        public boolean isReady() {
            return ready;
        }

        @Override
        public Editor edit() {
            return new FileEditor();
        }

        /**
         * Nothing touches the map or the file until commit. pending is never emptied, so
         * committing the same editor again re-applies its values over the current map.
         */
        private class FileEditor implements Editor {
            private final Map<String, Object> pending = new HashMap<String, Object>();
            private boolean clear;

            @Override
            public Editor putInt(String key, int value) {
                pending.put(key, value);
                return this;
            }

            @Override
            public Editor putLong(String key, long value) {
                pending.put(key, value);
                return this;
            }

            @Override
            public Editor putString(String key, String value) {
                pending.put(key, value);
                return this;
            }

            @Override
            public Editor putFloat(String key, float value) {
                // Kept as a Double, the same boxed type that decimal numbers have when parsed back
                // from the file.
                pending.put(key, (double) value);
                return this;
            }

            @Override
            public Editor putBoolean(String key, boolean value) {
                pending.put(key, value);
                return this;
            }

            /**
             * Only sets a flag. At commit the existing values are dropped, but this editor's puts
             * still apply, whichever order clear and put were called in.
             */
            @Override
            public Editor clear() {
                clear = true;
                return this;
            }

            /**
             * The current values are snapshotted under the store lock, pending overlays them, and
             * save writes the result. For example, stored {a:1,b:2} with putLong("b",5) gives
             * {a:1,b:5}, and with clear() gives {b:5}. A false return means the in-memory map kept
             * its old contents.
             */
            @Override
            public boolean commit() {
                Map<String, Object> merged = new HashMap<String, Object>();
                synchronized (FileStore.this) {
                    if (!clear) {
                        merged.putAll(values);
                    }
                }
                merged.putAll(pending);
                return save(merged);
            }
        }
    }
}
