/*
 * Wraps the list of DynamicItem entries for one feed page.
 */
package unnamed;

import java.util.List;

public class DynamicPage {

    List<DynamicItem> items;
}
