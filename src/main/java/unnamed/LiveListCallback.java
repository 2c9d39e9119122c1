package unnamed;

/**
 * Live list and room events. Each result method reports success together with an error message.
 */
public interface LiveListCallback {

    void onStateChanged(int state, long id);

    void onMessage(LiveMessage liveMessage);

    void onMessageAdded(LiveMessage liveMessage);

    void onLoadResult(boolean success, String errorMessage);

    void onLoadComplete();

    void onRefreshComplete();

    void onFollowResult(boolean success, String errorMessage);

    void onBlockResult(boolean success, String errorMessage);

    void onMuteResult(boolean success, String errorMessage);

    void onAdminResult(boolean success, String errorMessage);

    void onGiftResult(boolean success, String errorMessage);

    /** The reply button of a chat row was tapped. */
    void onReplyClick();

    /** The sender's name of a chat row was tapped. */
    void onNameClick(LiveMessage message);
}
