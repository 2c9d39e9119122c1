package unnamed;

/**
 * Remembers, per user, which one-time hints of the live room were already shown and when the room
 * notice and the share prompt were last shown. Kept in UserKeyValueStore like UserSettings.
 */
public class ActionTracker {

    public static long getLastShareTime() {
        return UserKeyValueStore.getLong("live_share_tms", 0L);
    }

    public static void setLastShareTime(long value) {
        UserKeyValueStore.putLong("live_share_tms", value);
    }

    public static long getLiveNoticeTime() {
        return UserKeyValueStore.getLong("live_notice_tms", 0L);
    }

    public static void setLiveNoticeTime(long value) {
        UserKeyValueStore.putLong("live_notice_tms", value);
    }

    public static boolean isChatTipShown() {
        return UserKeyValueStore.getBoolean("live_chat_tip", false);
    }

    public static boolean isGuideShown() {
        return UserKeyValueStore.getBoolean("live_guide", false);
    }

    public static boolean isPkMenuVisited() {
        return UserKeyValueStore.getBoolean("live_pk_menu", false);
    }

    public static void onPkEntryClicked() {
        UserKeyValueStore.putBoolean("live_pk_menu", true);
    }

    public static boolean isMicHintShown() {
        return UserKeyValueStore.getBoolean("live_mic_hint", false);
    }

    public static void setMicHintShown() {
        UserKeyValueStore.putBoolean("live_mic_hint", true);
    }

    public static void setLastGiftTipShown() {
        UserKeyValueStore.putBoolean("live_gift_tip", true);
    }

    public static void onComboHintShown() {
        UserKeyValueStore.putBoolean("live_combo_hint", true);
    }
}
