/*
 * Keeps one set of settings in private SharedPreferences and mirrors it into a PreferenceStore in
 * a folder on external storage. The constructor reconciles the two copies by their "t2"
 * timestamps, copying one whole side over the other. getString prefers a non-empty local value.
 * putString buffers writes in both editors until commit, which also creates the external copy once
 * storage becomes mounted.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;
import java.util.Map;

/**
 * 同时使用内部SharedPreferences和外部存储保存配置, 读取时优先使用内部数据.
 */
public final class CachedPreferences {

    private String prefsName = "";
    private String folderName = "";
    private boolean initialized = false;
    /**
     * readable and writable are set once from the storage state in the constructor; only writable
     * decides whether putString opens the external editor.
     */
    private boolean readable = false;
    private boolean writable = false;
    private SharedPreferences prefs = null;
    private PreferenceStore cache = null;
    /**
     * Both editors are created lazily by putString and kept afterwards, so pending values
     * accumulate until commit.
     */
    private SharedPreferences.Editor editor = null;
    private PreferenceStore.Editor cacheEditor = null;
    private Context context = null;
    private ExternalStore externalStore = null;
    /**
     * The constructor sets this to true, so its final stamping step runs only when both timestamps
     * are zero.
     */
    private boolean migrated = false;

    public CachedPreferences(final Context ctx, String folderName, String prefsName) {
        this.initialized = false;
        this.migrated = true;

        this.prefsName = prefsName;
        this.folderName = folderName;
        this.context = ctx;

        long t = 0;
        if (ctx != null) {
            prefs = ctx.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            // If the external branch below is skipped, this local "t" value is compared with a
            // cacheTime of 0.
            t = prefs.getLong("t", 0);
        }

        // An empty state from getExternalState counts as unmounted, so no external copy is used.
        final String exstate = getExternalState();
        if (!StringUtils.isEmpty(exstate)) {
            if (exstate.equals(Environment.MEDIA_MOUNTED)) {

                writable = true;
                readable = true; //  当有读写权限时, 读权限也是需要的
            } else if (exstate.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
                readable = true;
                writable = false;
            } else {
                writable = false;
                readable = false;
            }
        } else {
            writable = false;
            readable = false;
        }

        long cacheTime = 0;
        if (!readable && !writable) {
            cacheTime = 0;
            cache = null;
        } else {
            // Without a context there are no local prefs to reconcile, and without a folder name
            // no external path can be built.
            if (ctx == null || StringUtils.isEmpty(folderName)) {
                cacheTime = 0;
                cache = null;
            } else {
                externalStore = openExternalStore(folderName);
                if (externalStore != null) {
                    try {
                        cache = externalStore.get(prefsName);
                        // If this read throws, for example on a null cache, the outer catch resets
                        // cacheTime to 0.
                        cacheTime = cache.getLong("t");
                        try {
                            // From here both sides are compared by "t2" instead of "t". Local 200
                            // with cache 100, or local 0 with cache positive, copies cache over
                            // prefs. Local 100 with cache 200, cache 0 with local positive, or
                            // equal stamps including both 0, copies prefs over cache. The target
                            // is then reloaded.
                            t = prefs.getLong("t2", 0);
                            cacheTime = cache.getLong("t2");
                            if (t < cacheTime && t > 0) {
                                copyPrefsToCache(prefs, cache);
                                cache = externalStore.get(prefsName);
                            } else if (t > cacheTime && cacheTime > 0) {
                                copyCacheToPrefs(cache, prefs);
                                prefs = ctx.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
                            } else if (t == 0 && cacheTime > 0) {
                                copyCacheToPrefs(cache, prefs);
                                prefs = ctx.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
                            } else if (cacheTime == 0 && t > 0) {
                                copyPrefsToCache(prefs, cache);
                                cache = externalStore.get(prefsName);
                            } else if (t == cacheTime) {
                                copyPrefsToCache(prefs, cache);
                                cache = externalStore.get(prefsName);
                            }
                        } catch (Exception e) {
                        }
                    } catch (Exception e) {
                        cacheTime = 0;
                    }
                }
            }
        }

        // Equal non-zero stamps, as read before any copy, end the constructor here.
        if (t == cacheTime) {
            if (t == 0 && cacheTime == 0) {
            } else
                return;
        }

        final long time = System.currentTimeMillis();
        // With migrated true this reduces to both stamps being zero, and both sides get the
        // current time as "t2"; for example no external storage and local "t" 0 stamps the prefs
        // only.
        if (!this.migrated || (this.migrated && t == 0 && cacheTime == 0)) {
            if (prefs != null) {
                final SharedPreferences.Editor editor = prefs.edit();
                editor.putLong("t2", time);
                editor.commit();
            }

            try {
                if (cache != null) {
                    final PreferenceStore.Editor cacheEditor = cache.edit();
                    cacheEditor.putLong("t2", time);
                    cacheEditor.commit();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * SharedPreferences -> PreferenceStore
     */
    private static void copyPrefsToCache(final SharedPreferences prefs, final PreferenceStore cache) {
        if (prefs == null || cache == null)
            return;

        final PreferenceStore.Editor editor = cache.edit();
        if (editor == null)
            return;

        // Clearing first makes the destination an exact copy, so keys absent from the source are
        // removed; only String, Integer, Long, Float and Boolean values are copied, and other
        // types such as string sets are dropped.
        editor.clear();
        final Map<String, ?> map = prefs.getAll();
        for (final Map.Entry<String, ?> entry : map.entrySet()) {
            final String key = entry.getKey();
            final Object value = entry.getValue();
            if (value instanceof String) {
                editor.putString(key, (String) value);
            } else if (value instanceof Integer) {
                editor.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                editor.putLong(key, (Long) value);
            } else if (value instanceof Float) {
                editor.putFloat(key, (Float) value);
            } else if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            }
        }
        editor.commit();
    }

    /**
     * PreferenceStore -> SharedPreferences
     */
    private static void copyCacheToPrefs(final PreferenceStore cache, final SharedPreferences prefs) {
        if (cache == null || prefs == null)
            return;
        final SharedPreferences.Editor prefEditor = prefs.edit();
        if (prefEditor == null)
            return;
        // Same exact-copy rule as copyPrefsToCache, in the opposite direction.
        prefEditor.clear();
        final Map<String, ?> map = cache.getAll();
        for (final Map.Entry<String, ?> entry : map.entrySet()) {
            final String key = entry.getKey();
            final Object value = entry.getValue();
            if (value instanceof String) {
                prefEditor.putString(key, (String) value);
            } else if (value instanceof Integer) {
                prefEditor.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                prefEditor.putLong(key, (Long) value);
            } else if (value instanceof Float) {
                prefEditor.putFloat(key, (Float) value);
            } else if (value instanceof Boolean) {
                prefEditor.putBoolean(key, (Boolean) value);
            }
        }
        prefEditor.commit();
    }

    private ExternalStore openExternalStore(final String dir) {
        File dirFile = null;
        final File sdcardRoot = Environment.getExternalStorageDirectory();
        if (sdcardRoot != null) {
            // The path is the external storage root, a separator and the folder name; missing
            // folders are created.
            dirFile = new File(String.format("%s%s%s", sdcardRoot.getAbsolutePath(), File.separator, dir));
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }
        }
        if (dirFile != null) {
            // Also kept in the field that commit uses to re-fetch the cache.
            externalStore = new ExternalStore(dirFile.getAbsolutePath());
            return externalStore;
        }
        return null;
    }

    private static String getExternalState() {
        String state = "";
        try {
            // A NullPointerException here yields the empty string, which callers treat as no
            // external storage.
            state = Environment.getExternalStorageState();
        } catch (NullPointerException e) {
        }
        return state;
    }

    /**
     * 确保公用内存空间准备就绪
     *
     * @return 是否已经准备好
     */
    private boolean ensureCacheReady() {
        if (cache != null) {
            final boolean rc = cache.isReady();
            if (!rc) {
                // The commit refreshes prefs and the cache reference and may create the cache; the
                // returned value still reflects readiness from before that commit.
                commit(); // 未就绪时提交一次
            }
            return rc;
        }
        return false;
    }


    // region Weak Snapshot API
    // 这个是弱快照实现, 优先取本地数据做快照, 再取公共内存中的快照

    public final String getString(final String key) {
        // May commit pending edits as a side effect when the cache is not ready.
        ensureCacheReady();
        String ret = null;
        if(prefs != null) {
            ret = prefs.getString(key, "");
            // An empty local value counts as missing, so a key stored locally as "" falls through
            // to the external copy.
            if (!StringUtils.isEmpty(ret)) {
                return ret;
            }
        }
        if (cache != null) {
            ret = cache.getString(key, "");
            return ret;
        }
        return "";
    }
    // endregion


    // region Write

    /**
     * 优先写到本地
     */
    public final void putString(final String key, final String val) {
        // Empty keys and the reserved "t" key are ignored.
        if ((!StringUtils.isEmpty(key)) && (!key.equals("t"))) {
            if (editor == null && prefs != null)
                editor = prefs.edit();
            if (writable && cacheEditor == null && cache != null) {
                cacheEditor = cache.edit();
            }
            ensureCacheReady();

            if (editor != null) editor.putString(key, val);

            if (cacheEditor != null) cacheEditor.putString(key, val);
        }
    }

    public final boolean commit() {
        final long time = System.currentTimeMillis();
        // Starts true, so commit reports success when there is nothing to commit; it turns false
        // if either editor's commit fails.
        boolean prefsCommitResult = true;

        if (editor != null) {
            if (!this.migrated && prefs != null)
                editor.putLong("t", time);
            if (!editor.commit()) {
                prefsCommitResult = false;
            }
        }

        // 重新读取本地配置
        if (prefs != null && context != null) {
            // Fetched again so later reads see the values just committed.
            prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        }

        // 处理外部缓存
        final String exstate = getExternalState();
        if (!StringUtils.isEmpty(exstate)) {
            if (exstate.equals(Environment.MEDIA_MOUNTED)) {
                // If no cache was opened earlier but storage is now mounted, the external copy is
                // built from the freshly committed prefs; the new cacheEditor starts empty and
                // only carries values put after this call.
                if (cache == null) {
                    final ExternalStore store = openExternalStore(folderName);
                    if (store != null) {
                        cache = store.get(prefsName);
                        copyPrefsToCache(prefs, cache);

                        cacheEditor = cache.edit();
                    }
                } else if (cacheEditor != null) {
                    if (!cacheEditor.commit())
                        prefsCommitResult = false;
                }
            }

            // Re-fetches the cache from the store so reads see committed external values; errors
            // are ignored and keep the old reference.
            if (exstate.equals(Environment.MEDIA_MOUNTED) || (exstate.equals(Environment.MEDIA_MOUNTED_READ_ONLY) && cache != null)) {
                try {
                    if (externalStore != null) {
                        cache = externalStore.get(prefsName);
                    }
                } catch (Exception e) {

                }
            }
        }
        return prefsCommitResult;
    }

}
