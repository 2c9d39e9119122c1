/*
 * Lazily created singleton whose only handler writes the received payload to the log.
 */
package unnamed;

import org.json.JSONObject;

/**
 * 推送消息 3503 的处理：本版本中没有读取它的页面，只记录日志。
 */
public class ExtraMessageHandler {

    private static final String TAG = "ExtraMessageHandler";
    private static ExtraMessageHandler instance;

    /**
     * Synchronized so that concurrent first calls still create a single instance.
     */
    public static synchronized ExtraMessageHandler getInstance() {
        if (instance == null) {
            instance = new ExtraMessageHandler();
        }
        return instance;
    }

    public void handle3503(JSONObject data) {
        LogUtils.info(TAG, "3503 " + data);
    }
}
