package unnamed;

/**
 * Round-start reset of one fighter. FightGame calls it for both sides at every round start (after
 * setting the health, which is left alone) and in training whenever the dummy reappears.
 */
public final class FighterSetup {

    /**
     * Side 0 starts at x = -1.25 facing +x (heading 49152), side 1 at x = +1.25 facing -x (16384),
     * standing, still and with no animation, so the planners pick the first action.
     */
    public static void apply(int side, GameState f) {
        f.playerSide = side;
        f.ringOut = false;
        // 0x14000 is 1.25 in 16.16, so the fighters start 2.5 apart.
        f.positionX = side == 0 ? -0x14000 : 0x14000;
        f.positionY = 0;
        f.positionZ = 0;
        f.facingAngle = side == 0 ? 49152 : 16384;
        // The body starts turned the same way as the heading.
        f.bodyFacingAngle = f.facingAngle;
        f.rootX = 0;
        f.rootZ = 0;
        f.lastLandingHeight = 0;
        // Only auto-turn (0x1000000, set by ActionPlanner.initialize) survives: the down, KO,
        // airborne, win-pose and busy bits all clear.
        f.stateFlags = 0x1000000;
        f.animationFlags = 0;
        f.previousAnimationFlags = 0;
        f.nextAction = 0;
        f.forcedAction = 0;
        f.currentAction = 0;
        f.stateStep = 0;
        f.currentAnimation = 0;
        f.previousAnimation = 0;
        f.animationBeforePrevious = 0;
        f.animationFrame = 0;
        // -1 names no record. 0 would be the stand's record.
        f.animationRecord = -1;
        f.scheduledFrame = 0;
        f.facingOverride = 0;
        f.stunTimer = 0;
        f.mashCount = 0;
        f.sliceM = 0;
        f.contactTimer = 0;
        f.framesToLanding = 0;
        f.holdFrames = 0;
        f.pendingAction = 0;
        f.pendingAttack = 0;
        f.speedX = 0;
        f.speedY = 0;
        // The flight time a jump that sets none of its own reuses (the plain jump's 36).
        f.flightFrames = 36;
        f.speedZ = 0;
        f.slideSpeedX = 0;
        f.verticalPush = 0;
        f.slideSpeedZ = 0;
        f.impactX = 0;
        f.impactY = 0;
        f.impactZ = 0;
        f.slideDrag = 0;
        // Follow-up tables and registers are cleared along with the rest. The health is not
        // touched here.
        for (int i = 0; i < 31; i++) {
            f.followUpAnimations[i] = 0;
            f.closeFollowUpAnimations[i] = 0;
            f.followUpFrames[i] = 0;
        }
        for (int i = 0; i < 43; i++)
            f.previousRegisters[i] = 0;
    }
}
