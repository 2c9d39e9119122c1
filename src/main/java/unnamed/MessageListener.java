package unnamed;

/**
 * Receives the notices LiveMessageHandler sends to a registered screen: a type code (for
 * MainActivity the tab index whose red point changed) and an optional text.
 */
public interface MessageListener {

    void onNotify(int type, String content);
}
