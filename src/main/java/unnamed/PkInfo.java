package unnamed;

/**
 * A PK between two anchors as the live messages and the room detail report it: the PK id and
 * state, the rival anchor (uid, qid, name, head), the source room's qid and the link signature used
 * to join the two rooms' voice, both scores, start and end times, and at state 3 the outcome
 * (endState, isValid and one result record per side).
 */
public class PkInfo {

    public long id;
    public int state;
    public String srcQid;
    public String linkSign;
    public String qid;
    public long uid;
    public String name;
    public String head;
    public int num1;
    public int num2;
    public long startTms;
    public long endTms;
    public int endState;
    public boolean isValid;
    public CombatRecord pkResult1;
    public CombatRecord pkResult2;
}
