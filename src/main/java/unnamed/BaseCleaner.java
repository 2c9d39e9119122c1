/*
 * Keeps a static registry of every constructed cleaner, so that cleanAll can run each one's clean
 * in construction order and log it under the subclass's simple name.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseCleaner {

    protected final String mTag = this.getClass().getSimpleName();
    public static List<BaseCleaner> sInstances = new ArrayList<BaseCleaner>();

    protected BaseCleaner() {
        // Rebuilds the list if the public field was set to null before this instance registers
        // itself.
        if (sInstances == null) {
            sInstances = new ArrayList<BaseCleaner>();
        }
        sInstances.add(this);
    }

    protected abstract void clean();

    public static void cleanAll() {
        if (sInstances != null) {
            for (BaseCleaner cleaner : sInstances) {
                // Null entries in the public list are skipped instead of stopping the loop.
                if (cleaner != null) {
                    cleaner.clean();
                    LogUtils.info(cleaner.mTag, "logic to clean");
                }
            }
        }
    }
}
