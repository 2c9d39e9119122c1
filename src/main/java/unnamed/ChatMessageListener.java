package unnamed;

public interface ChatMessageListener {
	void onHeadClick(long uid,String name);

	void onHeadLongClick(long uid, String name);

	void onUserTouch();

	/**
	 * play is true when the tapped voice message should start and false when it should stop.
	 */
	void onClickVoice(int position, boolean play);

	void onClickLive(int position);

	void onPromptClick();

	void onMessageSave(ChatMessage message);

	void onMessageDelete(ChatMessage message);

	void onResend(ChatMessage message);

	/** The conversation was cleared or the peer blacklisted: drop the shown messages. */
	void onChatCleared();
}
