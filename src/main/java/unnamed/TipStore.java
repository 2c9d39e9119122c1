/*
 * Reads and stores the per-user tip count under one key in UserKeyValueStore, defaulting to 0.
 */
package unnamed;

/**
 * 邂逅页操作提示已显示的次数，按用户保存。
 */
public class TipStore {

    public static int getTipCount() {
        return UserKeyValueStore.getInt("encounter_tip_count", 0);
    }

    public static void setTipCount(int count) {
        UserKeyValueStore.putInt("encounter_tip_count", count);
    }
}
