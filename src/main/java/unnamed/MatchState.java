package unnamed;

/**
 * Match and physics globals shared by FightGame, ActorSteering, ActionPlanner and StatusPanel.
 * Physics values are 16.16 fixed point, set by ActionPlanner.initialize.
 */
public final class MatchState {
    /** Stage 1..8. */
    public static int stage;
    /** Round number; in practice and training the index of the move sequence. */
    public static int round;
    /**
     * Round counts. Only setResult raises them here.
     */
    public static int playerWins;
    public static int opponentWins;
    /** Ticks left in the round, 30 per second. Hits only count while it is above 0. */
    public static int roundTime;
    /** Bit 0x20000000: the match is decided. */
    public static int flags;
    public static int health0;
    public static int health1;
    /** Set to -1 when an invalid animation id is replaced by the default one. */
    public static int errorCode;

    /** Units per tick squared (714 is 9.8 m/s2 at 30 ticks per second). */
    public static int gravity;
    public static int friction;
    public static int slideFriction;
    public static int dashSpeed;
    public static int dashSlide;
    public static int dashDrag;
    public static int recoilSpeed;
    public static int recoilSlide;
    public static int recoilDrag;

    /**
     * winner 0 or 1 scores a round for that side; a draw (-1) scores for neither, so the round is
     * fought again.
     */
    public static void setResult(int winner) {
        // Any value other than 0 or 1, not only -1, scores nothing.
        if (winner == 0)
            playerWins++;
        else if (winner == 1)
            opponentWins++;
    }
}
