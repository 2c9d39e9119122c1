/*
 * Callbacks that ViewStateHelper.setupTitleBar wires to the back and top-right views; its back
 * click always passes false for isGestureBack.
 */
package unnamed;

import android.view.View;

public interface TitleBarListener {
    void onBack(boolean isGestureBack);

    void onClickTopRight(View v);
}
