package unnamed;

/**
 * Receives the text a user typed into an input sheet once it is confirmed.
 */
public interface TextInputListener {

    void onInput(String text);
}
