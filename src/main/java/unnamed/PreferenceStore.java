/*
 * Storage-independent key-value interface covering what CachedPreferences uses: typed reads, a
 * full snapshot through getAll, a readiness check, and an Editor whose put methods return the
 * Editor.
 */
package unnamed;

import java.util.Map;

/**
 * 公共的配置存储接口, 跟特定的存储方式无绑定
 */
public interface PreferenceStore {

    long getLong(final String key);

    Editor edit();

    String getString(final String key, final String defValue);

    Map<String, ?> getAll();

    /**
     * CachedPreferences commits its pending edits when this returns false.
     */
    boolean isReady();

    public interface Marker {


    }

    interface Editor {

        Editor putInt(final String key, final int value);

        Editor putLong(final String key, final long value);

        Editor putString(final String key, final String value);

        Editor putFloat(final String key, final float value);

        Editor putBoolean(final String key, final boolean value);

        Editor clear();

        boolean commit();

    }
}
