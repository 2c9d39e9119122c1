/*
 * Keeps a view shifted by a top and a left offset from its laid-out position. captureLayout must
 * run after each layout pass to record that position and reapply the offsets. The setters reapply
 * the offsets at once and return true only when the value changed.
 */
package unnamed;

import android.support.v4.view.ViewCompat;
import android.view.View;

public class ViewOffsetHelper {
  private final View view;

  private int layoutTop;
  private int layoutLeft;
  private int topOffset;
  private int leftOffset;

  public ViewOffsetHelper(View view) {
    this.view = view;
  }

  public void captureLayout() {
    layoutTop = view.getTop();
    layoutLeft = view.getLeft();

    applyOffsets();
  }

  private void applyOffsets() {
    // Moves the view by the gap between the wanted offset and its current shift: with layoutTop
    // 100, a current top of 110 and an offset of 25, the view moves by 15.
    int offsetY = topOffset - (view.getTop() - layoutTop);
    ViewCompat.offsetTopAndBottom(view, offsetY);

    int offsetX = leftOffset - (view.getLeft() - layoutLeft);
    ViewCompat.offsetLeftAndRight(view, offsetX);
  }

  public boolean setTopOffset(int offset) {
    if (topOffset != offset) {
      topOffset = offset;
      applyOffsets();
      return true;
    }
    return false;
  }

  public int getTopOffset() {
    return topOffset;
  }

  public boolean setLeftOffset(int offset) {
    if (leftOffset != offset) {
      leftOffset = offset;
      applyOffsets();
      return true;
    }
    return false;
  }

  public int getLayoutTop() {
    return layoutTop;
  }
}
