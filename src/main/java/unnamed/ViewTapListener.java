/*
 * Receives a tap on a view with its x and y.
 */
package unnamed;

import android.view.View;

public interface ViewTapListener {
    public void onViewTap(View view, float x, float y);
}
