/*
 * Receives AgoraRoomEngine's init and join results and its failed role-switch results.
 */
package unnamed;

public interface AgoraCallback {
	void onRoomStatus(boolean success, String uid);

	void onReconnect(boolean success, String uid);

	void onPush(boolean success, String p);

	void onInit(boolean success);
}
