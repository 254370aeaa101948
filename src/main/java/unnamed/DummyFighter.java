package unnamed;

/**
 * The practice and training opponent. Its keys go through ActionPlanner.applyInput with the
 * player's layout, so getInput returns raw keypad bits.
 */
public final class DummyFighter extends GameState {
	/** Raw key of a punch in layouts 0, 1 and 2. */
	private static final int[] punchKeys = { 256, 8192, 1024 };

	/** 1 while a training step needs an attack to answer: the dummy then punches now and then. */
	public int behavior;
	private int ticks = 0;

	public DummyFighter(int behavior) {
		this.behavior = behavior;
		controlType = 3;
	}

	/**
	 * Guards (key 16) while FightGame.guardFlag is set. Otherwise behavior 1 punches for one tick
	 * in every 40, and behavior 0 stands still.
	 */
	public final int getInput() {
		if (FightGame.guardFlag) {
			return 16;
		}
		// ticks counts only while behavior is 1 and the guard is off. The punch comes on every
		// 40th such tick.
		if ((behavior == 1) && (++ticks % 40 == 0)) {
			// The key follows the player's layout, since this input runs through applyInput with
			// that layout.
			return punchKeys[FightGame.getDefaultInstance().inputMode];
		}
		return 0;
	}
}
