package unnamed;

/**
 * Events of the live room (engine, push connection and room state) delivered to the room screen.
 * Each result method reports success together with a message to show.
 */
public interface LiveCallback {

    void onEvent(int what, long obj);

    void onUserChanged(LiveMessage msg);

    void onRoomConnectResult(boolean success, String msg);

    void onLiveMessage(LiveMessage message);

    void onJoinResult(boolean success, String message);

    void onNetworkError(boolean fatal, String message);

    void onReconnectResult(boolean success, String message);

    void onMicUpResult(boolean success, String message);

    void onMicDownResult(boolean success, String message);

    void recoverLive();

    void buyFan();
}
