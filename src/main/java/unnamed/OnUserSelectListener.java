/*
 * Callback for an item index selection and for choosing a user.
 */
package unnamed;

public interface OnUserSelectListener {

    void onItemSelected(int itemIndex);

    void onUserChosen(long uid, String name);
}
