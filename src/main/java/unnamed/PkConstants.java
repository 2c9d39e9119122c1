package unnamed;

/**
 * PK / voice values the room screen reads: this user's stream key, stream volumes and the
 * voice-effect test tool. Volumes and effects come from the voice engines (LiveRoomController,
 * TencentRoomEngine).
 */
public class PkConstants {

    /** Key of this user's own stream, as the engine names it. */
    public static String selfKey = "";

    /** Loads this user's stream key; used before the voice test tools are shown. */
    public static void init() {
        selfKey = TencentRoomEngine.userId == null ? Long.toString(UserSession.getUserId()) : TencentRoomEngine.userId;
    }

    /** Current volume of the stream key; 0 when silent. */
    public static int getVolume(String key) {
        return LiveRoomController.getStreamState(key);
    }

    public static void setVoiceEffect(int type) {
        TencentRoomEngine.setVoiceType(type);
    }
}
