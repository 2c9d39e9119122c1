package unnamed;

/**
 * Result of a sign-in or box opening in a live room: code 1 is success; a gift reward (giftId,
 * giftNum), a prize to show, or a jump action.
 */
public class SignResult {

    public int code;
    public int giftId;
    public int giftNum;
    public SignReward prize;
    public JumpTarget action;
}
