/*
 * Passed to the payment calls to receive one integer result code.
 */
package unnamed;

public interface PayCallback {

    void onResult(int resultCode);

}
