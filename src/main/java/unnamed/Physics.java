package unnamed;

/**
 * The hit test, which FightGame runs after both fighters have moved; it first keeps two fighters
 * on the ground from walking through each other.
 *
 * An attack can hit only in its active frames: there ActorSteering.updateAuxFlag copies the attack
 * record's strike mask (strikeMask, block 1) into activeStrikeMask, and leaves 0 in it otherwise.
 * Each collision point in that mask is swept from last tick's position to this tick's, and the
 * attack lands when the sweep comes within the two points' radii (Joints.pointRadii) of any point
 * of the other fighter. The attacker then gets stateFlags bit 0x2000000 (the attack made contact;
 * its timer contactTimer clears it, and so does the next attack record), so one attack lands once.
 *
 * A fighter that is down or lying is not hit. The struck fighter gets what ActorSteering's reaction
 * states read: the reaction word in forcedAction (taken on the next tick), the impact along the
 * attacker's facing in impactX, impactY and impactZ, and the hold count in stunTimer. The
 * attacker's record gives the damage (attackDamage), the reaction type (reactionType: 14 recoil, 13
 * knock-down), the height (attackHeight: 0 high, 1 mid, 2 low), the reaction animation
 * (reactionAnimation) and the recoil length (recoilLength).
 *
 * A guard (animationFlags bit 0x4000) facing the attacker stops high and mid attacks standing, and
 * high and low ones crouching: no damage, a short recoil only. Otherwise the damage is taken by the
 * rule dodgeState uses for throws, and a knock-down, a KO or a hit in the air knocks the fighter
 * down (a KO or a hit in the air with its own currentRow[54]); as after a throw, the damage is then
 * the count of ticks it stays down.
 */
public final class Physics {

    /**
     * Push speeds in 16.16 per tick: recoil 0.015, guard 0.012, knock-down 0.05 with a lift of
     * 0.08.
     */
    private static final int RECOIL_PUSH = 983;
    private static final int GUARD_PUSH = 786;
    private static final int KNOCK_PUSH = 3277;
    private static final int KNOCK_LIFT = 5243;
    /**
     * 30 ticks, one second at 30 ticks per second.
     */
    private static final int CONTACT_TIME = 30;
    /**
     * The closest two fighters' roots come on the ground: the 0.6 that ActorSteering's jump keeps
     * from the opponent.
     */
    private static final int BODY_SPACE = 39322;

    public static void step() {
        // Separation moves only positionX and positionZ. The joint arrays tested below stay as
        // this tick wrote them.
        separate(ActorSteering.actorOne, ActorSteering.actorTwo);
        // actorOne strikes first. If that KOs actorTwo, actorTwo's strike is still tested but
        // deals no damage, since a KO attacker (0x8000000) takes none off.
        strike(ActorSteering.actorOne, ActorSteering.actorTwo, Joints.previousOne, Joints.currentOne, Joints.currentTwo);
        strike(ActorSteering.actorTwo, ActorSteering.actorOne, Joints.previousTwo, Joints.currentTwo, Joints.currentOne);
    }

    private static void strike(GameState attacker, GameState target, int[][] from, int[][] to, int[][] body) {
        // No active frames, a hit already landed, a KO target or a target marked 0x8000: nothing
        // to test.
        if (attacker.activeStrikeMask == 0 || (attacker.stateFlags & 0x2000000) != 0 || (target.stateFlags & 0x8000000) != 0
                || (target.animationFlags & 0x8000) != 0) {
            return;
        }

        boolean hit = false;
        // Stops at the first touching pair. Only whether any pair touched matters.
        for (int i = 0; i < 13 && !hit; i++) {
            if ((attacker.activeStrikeMask & (1 << i)) != 0) {
                for (int j = 0; j < 13 && !hit; j++) {
                    hit = touches(from[i], to[i], body[j], Joints.pointRadii[i] + Joints.pointRadii[j]);
                }
            }
        }
        if (!hit) {
            return;
        }

        attacker.stateFlags |= 0x2000000;
        attacker.contactTimer = CONTACT_TIME;
        // These give the unit vector the attacker faces: heading 49152 gives dirX 65536 and dirZ
        // 0, along +x.
        int dirX = FixedMath.sin(-attacker.facingAngle);
        int dirZ = FixedMath.cos(-attacker.facingAngle);

        // Stopped when the target guards, relationFlags bit 0x40000000 is clear, and the height is
        // not the one its stance lets through: mid while crouching, low while standing.
        if ((target.animationFlags & 0x4000) != 0 && (target.relationFlags & 0x40000000) == 0
                && attacker.attackHeight != ((target.animationFlags & 0x10) != 0 ? 1 : 2)) {
            target.impactX = ActorSteering.mulFixed(dirX, GUARD_PUSH);
            target.impactY = 0;
            target.impactZ = ActorSteering.mulFixed(dirZ, GUARD_PUSH);
            // Half the recoil length, so 10 becomes 5. 0xe0000 is the reaction word for a guarded
            // hit.
            target.stunTimer = attacker.recoilLength >> 1;
            target.forcedAction = 0xe0000;
            return;
        }

        // Damage counts only while the clock runs and the attacker is not KO. A late hit still
        // pushes and gets a reaction.
        if (MatchState.roundTime > 0 && (attacker.stateFlags & 0x8000000) == 0) {
            Joints.onHit(target.playerSide);
            target.currentHealth -= attacker.attackDamage;
            if (target.currentHealth <= 0) {
                // Clamped at 0, and the KO bit is set as health reaches it.
                target.currentHealth = 0;
                target.stateFlags |= 0x8000000;
            }
        }

        // KO and airborne targets fall with the animation from their own row, not the attacker's.
        if ((target.stateFlags & 0x8000000) != 0 || (target.stateFlags & 0x20000000) != 0) {
            target.forcedAction = 0xd0000 + target.currentRow[54];
        } else {
            target.forcedAction = (attacker.reactionType << 16) + attacker.reactionAnimation;
        }

        // Also taken when the attacker's reactionType is 13.
        if ((target.forcedAction & 0xff0000) == 0xd0000) {
            target.impactX = ActorSteering.mulFixed(dirX, KNOCK_PUSH);
            target.impactY = KNOCK_LIFT;
            target.impactZ = ActorSteering.mulFixed(dirZ, KNOCK_PUSH);
            // As after a throw, the damage is the number of ticks the target stays down.
            target.stunTimer = attacker.attackDamage;
        } else {
            target.impactX = ActorSteering.mulFixed(dirX, RECOIL_PUSH);
            target.impactY = 0;
            target.impactZ = ActorSteering.mulFixed(dirZ, RECOIL_PUSH);
            target.stunTimer = attacker.recoilLength;
        }
    }

    /**
     * Pushes two fighters on the ground apart along the line between their roots, half each, until
     * the roots are BODY_SPACE apart, so that neither walks through the other. A fighter in the air
     * passes over.
     */
    private static void separate(GameState one, GameState two) {
        if (((one.stateFlags | two.stateFlags) & 0x20000000) != 0) {
            return;
        }
        int dx = two.jointX[0] - one.jointX[0];
        int dz = two.jointZ[0] - one.jointZ[0];
        // Squares in 16.16 before the root: a dx of 0.3 (19661) squares to 5898 (0.09).
        int distance = FixedMath.sqrt(ActorSteering.mulFixed(dx, dx) + ActorSteering.mulFixed(dz, dz));
        // Equal roots have no direction between them, so nothing moves and there is no division by
        // 0.
        if (distance >= BODY_SPACE || distance == 0) {
            return;
        }
        // Example: roots 0.4 apart give (0.6 - 0.4) / 0.4 = 0.5, halved to 0.25. Each fighter
        // moves 0.1, ending 0.6 apart.
        int share = ActorSteering.divFixed(BODY_SPACE - distance, distance) >> 1;
        dx = ActorSteering.mulFixed(dx, share);
        dz = ActorSteering.mulFixed(dz, share);
        one.positionX -= dx;
        one.positionZ -= dz;
        two.positionX += dx;
        two.positionZ += dz;
    }

    /**
     * Whether the segment from a to b passes within reach of point p (all 16.16).
     */
    private static boolean touches(int[] a, int[] b, int[] p, int reach) {
        // long is needed, since a 16.16 difference of 1.0 squared is already 2^32.
        long dx = b[0] - a[0];
        long dy = b[1] - a[1];
        long dz = b[2] - a[2];
        long px = p[0] - a[0];
        long py = p[1] - a[1];
        long pz = p[2] - a[2];
        long length = dx * dx + dy * dy + dz * dz;
        long along = px * dx + py * dy + pz * dz;
        // along <= 0 leaves a as the closest point, along >= length moves to b, and otherwise the
        // foot of the perpendicular is used. A zero-length sweep tests a alone.
        if (length > 0 && along > 0) {
            if (along >= length) {
                px -= dx;
                py -= dy;
                pz -= dz;
            } else {
                px -= dx * along / length;
                py -= dy * along / length;
                pz -= dz * along / length;
            }
        }
        // Squared on both sides, so no root is needed.
        return px * px + py * py + pz * pz <= (long) reach * reach;
    }
}
