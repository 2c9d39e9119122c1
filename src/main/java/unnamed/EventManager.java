/*
 * Lazily created shared singleton; synchronized getInstance makes concurrent first calls yield one
 * instance.
 */
package unnamed;

public class EventManager extends BaseCleaner {

    private static EventManager instance;

    @Override
    protected void clean() {

    }

    public static synchronized EventManager getInstance() {
        if (instance == null)
            instance = new EventManager();
        return instance;
    }
}
