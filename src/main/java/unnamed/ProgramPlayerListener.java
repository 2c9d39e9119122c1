/*
 * Callbacks that ProgramPlayer sends to its UI and player listeners: state codes, refreshed
 * programs, completion, and the purchase, trial and mobile-data prompts.
 */
package unnamed;

public interface ProgramPlayerListener {
    void onStateChanged(int state);

    void onProgramUpdated(ProgramInfo program);

    void onProgramCompleted(ProgramInfo program);

    void onPurchaseRequired(ProgramInfo program);

    void onTrialEnded(ProgramInfo program);

    void onMobileDataRequired(ProgramInfo program);
}
