package unnamed;

/**
 * Events from TencentRoomEngine.init; onFail reaches the listener as onEngineFail.
 */
public interface EngineCallback {
	void onRoomStatus(boolean success, String uid);

	void onReconnect(boolean success, String uid);

	void onPush(boolean success, String p);

	void onInit(boolean success);

	void onFail();
}
