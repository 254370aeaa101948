package unnamed;

/**
 * The keypad fighter. FightGame feeds it the keys through ActionPlanner.applyInput.
 */
public final class PlayerFighter extends GameState {
	public PlayerFighter() {
		// 1 marks the keypad side. The CPU uses 2 and the dummy 3.
		controlType = 1;
	}
}
