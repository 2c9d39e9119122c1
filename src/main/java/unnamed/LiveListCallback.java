package unnamed;

/**
 * Live room events (engine, push connection, room state and the chat list's taps), delivered to the
 * room screen. Each result method reports success together with an error message.
 */
public interface LiveListCallback {

    void onEvent(int what, long obj);

    /** The sender's name of a chat row was tapped. */
    void onUserChanged(LiveMessage msg);

    void onLiveMessage(LiveMessage message);

    void onRoomConnectResult(boolean success, String errorMessage);

    void recoverLive();

    /** Opens the fans-club purchase; also called when a chat row's fans badge (the reply view) is tapped. */
    void buyFan();

    void onJoinResult(boolean success, String errorMessage);

    void onNetworkError(boolean fatal, String errorMessage);

    void onReconnectResult(boolean success, String errorMessage);

    void onMicUpResult(boolean success, String errorMessage);

    void onMicDownResult(boolean success, String errorMessage);
}
