/*
 * Callback receiving a key code together with its KeyEvent.
 */
package unnamed;

import android.view.KeyEvent;

public interface KeyEventListener {

  public void onKeyEvent(int keyCode, KeyEvent event);

}
