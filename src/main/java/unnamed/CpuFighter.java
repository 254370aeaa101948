package unnamed;

import java.util.Random;

/**
 * The CPU opponent. ActionPlanner.planNextAction takes its keys from remotePressed and remoteHeld,
 * in the planner's flag bits: 256 P, 512 K, 1024 G, 4096 up, 8192 down, 16384 left, 0x8000 right.
 * aiLevel (0 to 2) is the difficulty, aiTimer the ticks to the next choice and aiAction the keys
 * held until then.
 */
public final class CpuFighter extends GameState {
	private static Random random = new Random();

	public GameState opponent;
	public int remotePressed;
	public int remoteHeld;

	public CpuFighter(int level) {
		controlType = 2;
		aiLevel = level;
	}

	/**
	 * Releases every key, so nothing carries over into the next round.
	 */
	public final void initRound() {
		remotePressed = 0;
		remoteHeld = 0;
	}

	/**
	 * The first choice comes after a short wait.
	 */
	public final void resetAi() {
		aiAction = 0;
		aiTimer = 10;
	}

	/**
	 * One fight tick. Every few ticks (fewer at a higher level) it chooses from the distance (0x18000
	 * is in reach), the opponent's attack (animationFlags 0x2000) and crouch (0x10) flags and the
	 * health: guard an attack, close in when out of reach, else throw (P+G), attack, guard or step
	 * back.
	 * Buttons are pressed on the choosing tick only; moves and guard are held until the next
	 * choice. Forward is right unless stateFlags bit 0x40000 is set.
	 */
	public final void think() {
		int forward = ((stateFlags & 0x40000) == 0) ? 0x8000 : 16384;
		int keys = aiAction;
		if (--aiTimer <= 0) {
			// roll picks among the choices below by percentage.
			int roll = Math.abs(random.nextInt()) % 100;
			// Level 0 waits 8 to 11 ticks, level 2 only 2 to 5.
			aiTimer = 8 - 3 * aiLevel + Math.abs(random.nextInt()) % 4;
			aiAction = 0;
			if (((opponent.animationFlags & 0x2000) != 0) && (distanceToOpponent < 0x30000)) {
				// more likely when behind on health
				if (roll < 30 + 25 * aiLevel + ((currentHealth < opponent.currentHealth) ? 10 : 0)) {
					// Against a crouching attacker it guards low, with G plus down.
					aiAction = ((opponent.animationFlags & 0x10) != 0) ? (1024 | 8192) : 1024;
				}
				keys = aiAction;
			} else if (distanceToOpponent > 0x18000) {
				aiAction = forward;
				keys = forward;
			} else if (roll < 10 + 5 * aiLevel) {
				// The throw, P and G together, is pressed on this tick only. aiAction stays 0, so
				// nothing is held afterwards.
				keys = 256 | 1024;
			} else if (roll < 55 + 15 * aiLevel) {
				keys = ((roll & 1) == 0) ? 256 : 512;
				if (roll % 3 == 0)
					keys |= 8192;
			} else if (roll < 85) {
				aiAction = 1024;
				keys = 1024;
			} else {
				// 0x8000 + 16384 minus one direction leaves the other, so this is the key opposite
				// forward.
				aiAction = 0x8000 + 16384 - forward;
				keys = aiAction;
			}
		}
		// Pressed holds only the keys new since last tick, so a held guard counts as pressed once.
		remotePressed = keys & ~remoteHeld;
		remoteHeld = keys;
	}
}
