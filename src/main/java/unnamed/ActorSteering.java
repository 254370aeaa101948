/*
 * Runs the per-tick action, animation and motion logic for the two fighters of a match. stepActor
 * drives one actor's action pipeline: pending actions are resolved (on the playerSide 0 call
 * only), the airborne timer is adjusted, the new action word is dispatched, scheduled follow-ups
 * are played and the state handler for the running action runs. stepMotion then advances chained
 * animations and their scripts, turns the heading, integrates velocity, checks the floor, rebuilds
 * joint positions and refreshes distances and relation flags. Helpers pass inputs through shared
 * scratch fields (requestedAnimId, actionFlags, scratchS, scratchP and others), so a caller must
 * load them just before the call. Animation records come from AnimData and are decoded by
 * loadAnimationRecord; positions and speeds are 16.16 fixed point (65536 = 1.0) and angles are
 * 16-bit (65536 = one full turn).
 */
package unnamed;

public final class ActorSteering {

   /**
    * Static scratch registers shared by all methods and all instances. Many helpers pass arguments
    * and results through them, so what a register holds at any point depends on which method wrote
    * it last, not on its name.
    */
   private static int scratchM;
   private static int scratchN;
   private static int scratchO;
   private static int scratchP;
   private static int scratchQ;
   private static int scratchR;
   private static int scratchS;
   /**
    * Animation request handed between methods. dispatchAction and dispatchState load it from the
    * low 16 bits of an action word, state handlers overwrite it with a chosen frame, and
    * applyAnimation, commitAnimation and loadAnimationRecord consume it.
    */
   private static int requestedAnimId;
   /**
    * Top byte of the action word being handled, holding its modifier flags. setIdleAnimation adds
    * direction bits to it, beginSegment and attackState test it, and updateMotion reuses it to
    * hold the frame overshoot of a chained animation.
    */
   private static int actionFlags;
   private static int scratchV;
   private static int scratchW;
   private static int scratchX;
   private static int tempY;

   /**
    * The two fighter states, copied by initActors from the default FightGame instance. stepActor
    * and stepMotion choose self and other from these two by index, and setMode targets one of
    * them.
    */
   public static GameState actorOne;
   public static GameState actorTwo;

	/**
	 * Must run before stepActor, stepMotion or setMode, since those dereference actorOne and
	 * actorTwo without checks.
	 */
	public static void initActors() {
		ActorSteering.actorOne = FightGame.getDefaultInstance().fighters[0];
		ActorSteering.actorTwo = FightGame.getDefaultInstance().fighters[1];
	}

   /**
    * Runs one action tick for actor selfIdx, where 0 selects actorOne and any other value
    * actorTwo. Order matters: pending actions are promoted before dispatchAction reads nextAction,
    * and dispatchAction runs before dispatchState so a new action word already drives its state
    * handler in the same tick. Unlike stepMotion, it leaves selfActor and otherActor set
    * afterwards.
    */
   public final void stepActor(int selfIdx) {

      if (selfIdx == 0) {
         selfActor = actorOne;
         otherActor = actorTwo;
      } else {
         selfActor = actorTwo;
         otherActor = actorOne;
      }

      // Keeps last tick's flags in previousAnimationFlags before any step below changes
      // animationFlags.
      selfActor.previousAnimationFlags = selfActor.animationFlags;

      // The frame counters advance only when neither bit 0x40000000 nor bit 0x4000000 is set in
      // stateFlags.
      if ((selfActor.stateFlags & 0x44000000) == 0) {
         // elapsedFrames counts ticks spent in the current state, while animationFrame is the
         // 1-based frame count that updateMotion compares with animationLength. updateFlags clears
         // bit 0x4000000 each motion tick, so a freeze from that bit lasts only until it is set
         // again.
         selfActor.elapsedFrames++;
         selfActor.animationFrame++;
      }

      // resolveSequence updates both actors together, so it runs on only one of the two calls per
      // tick, the one for the actor whose playerSide is 0.
      if (selfActor.playerSide == 0) {
         resolveSequence();
      }

      // tickTimer works on the frame count just incremented, so its decrement can cancel the
      // increment while the actor is airborne.
      tickTimer();
      dispatchAction();
      applyScheduledAnimation();
      dispatchState();
   }

   /**
    * Actor being updated and its opponent. Every handler reads and writes through these two, so
    * stepActor or stepMotion has to set them before any helper runs.
    */
   private GameState selfActor;
   private GameState otherActor;

   /**
    * Roles assigned by resolveSequence: leadActor is the actor whose animation record supplies the
    * paired action, and partnerActor is the one that receives it.
    */
   private GameState partnerActor;
   private GameState leadActor;
   /**
    * Instance scratch: scratchA holds an AnimData record index, and tempZ holds a record index or
    * an intermediate value, depending on the method that wrote it.
    */
   private int tempZ;
   private int scratchA;

   /**
    * Promotes each actor's pending action forcedAction into the current action nextAction. Without
    * a pending action, the current one is dropped when bit 0x8000000 is set, or when bit 0x10000000
    * is set and the action type is neither 0x16 nor 0x18. It then pairs the two actors when one has
    * an action of type 0x0f or 0x26.
    */
   private final void resolveSequence() {

      // The other actor is handled first, then selfActor in the same way. A pending forcedAction
      // wins over nextAction and is consumed, so it applies exactly once.
      if (otherActor.forcedAction != 0) {
         otherActor.nextAction = otherActor.forcedAction;
         otherActor.forcedAction = 0;
      }

      else if ((otherActor.stateFlags & 0x8000000) != 0 || ((otherActor.stateFlags & 0x10000000) != 0 && (otherActor.nextAction & 0xff0000) != 0x160000 && (otherActor.nextAction & 0xff0000) != 0x180000) ) {
         otherActor.nextAction = 0;
      }

      if (selfActor.forcedAction != 0) {
         selfActor.nextAction = selfActor.forcedAction;
         selfActor.forcedAction = 0;
      }

      else if ((selfActor.stateFlags & 0x8000000) != 0 || ((selfActor.stateFlags & 0x10000000) != 0 && (selfActor.nextAction & 0xff0000) != 0x160000 && (selfActor.nextAction & 0xff0000) != 0x180000) ) {
         selfActor.nextAction = 0;
      }

      // The starting roles put selfActor in the lead; the swaps below may exchange them before the
      // paired action is built.
      partnerActor = otherActor;
      leadActor = selfActor;

      // Only the type bytes are compared, so the frame and modifier bits of the two actions play
      // no part in the pairing.
      scratchN = leadActor.nextAction;
      scratchN &= 0xff0000;
      scratchO = partnerActor.nextAction;
      scratchO &= 0xff0000;

      if (scratchN == 0xf0000 || scratchO == 0xf0000) {

         // The lead must be the actor holding type 0x0f. When only the partner has it the roles
         // swap; when both have it, the low bit of the system clock decides, so an even
         // millisecond count swaps and an odd one keeps selfActor in the lead.
         if (scratchN != 0xf0000 && scratchO == 0xf0000 || scratchN == 0xf0000 && scratchO == 0xf0000 && (System.currentTimeMillis() & 1L) == 0) {
            GameState swap = partnerActor;
            partnerActor = leadActor;
            leadActor = swap;
         }

         // The winner of the pairing keeps bit 0x400 and the loser has it cleared. The loser's
         // action and its attackDamage are taken from the winner's animation record.
         leadActor.stateFlags |= 0x400;
         partnerActor.stateFlags &= 0xfffffbff;

         // The lead's frame number (low 16 bits) selects its animation record, and
         // AnimData.offset(scratchA, 4) gives the base of the entries read next for the partner.
         scratchA = AnimData.indexOf(leadActor.nextAction & 0xffff);
         int slot = AnimData.offset(scratchA, 4);

         // 0x100000 makes the partner's action type 0x10 with a frame taken from the lead's
         // record. For a record entry of 0x2a the partner's action becomes 0x10002a, which
         // dispatchAction turns into dodgeState.
         partnerActor.nextAction = 0x100000 | AnimData.get(scratchA, slot + 0);
         partnerActor.attackDamage = AnimData.get(scratchA, slot + 1);
      }

      else {

         // Here the lead must be the type 0x26 actor; when both actors have type 0x26, no swap
         // happens and selfActor keeps the lead.
         if (scratchO == 0x260000 && scratchN != 0x260000) {
            GameState swap = partnerActor;
            partnerActor = leadActor;
            leadActor = swap;
         }

         if (scratchN == 0x260000 || scratchO == 0x260000) {
            scratchA = AnimData.indexOf(leadActor.nextAction & 0xffff);
            int slot = AnimData.offset(scratchA, 4);

            // The partner receives a type 0x27 action from the type 0x26 actor's record. Both
            // actors share the same attackReach.
            partnerActor.nextAction = 0x270000 | AnimData.get(scratchA, slot + 0);
            partnerActor.attackDamage = AnimData.get(scratchA, slot + 1);
            partnerActor.attackReach = AnimData.get(scratchA, slot + 2);
            leadActor.attackReach = partnerActor.attackReach;
         }
      }
   }

   /**
    * While bit 0x20000000 is set, the frame count is held at landingFrame - framesToLanding + 1
    * when that value is positive. Otherwise it is pulled back toward airborneHoldFrame. Bit
    * 0x400000 is cleared once speedY turns negative.
    */
   private final void tickTimer() {
      if ((selfActor.stateFlags & 0x20000000) != 0) {

         // A negative speedY means the actor is coming down, so bit 0x400000 is released; while
         // that bit is set, checkFloor skips its landing checks.
         if (selfActor.speedY < 0)
            selfActor.stateFlags &= 0xffbfffff;

         // framesToLanding comes from computeLookahead in the previous stepMotion. Example:
         // landingFrame 30 and framesToLanding 10 give 21, so the animation plays freely up to
         // frame 21; past it the frame is stepped back one per tick toward airborneHoldFrame,
         // cancelling stepActor's increment.
         scratchN = selfActor.landingFrame - selfActor.framesToLanding + 1;
         if (scratchN > 0 && selfActor.animationFrame <= scratchN)
            return;

         if (selfActor.animationFrame > selfActor.airborneHoldFrame)
            selfActor.animationFrame--;
      }

   }

   /**
    * An action word packs modifier flags in the top byte, the type in bits 16..23 and the frame in
    * the low 16 bits. For example, 0x01120005 is flags 0x01000000, type 0x12 (18) and frame 5. The
    * action is consumed, and nextAction is cleared at the end on every non-zero path.
    */
   private final void dispatchAction() {

      // scratchS, requestedAnimId and actionFlags are loaded from the same copy of nextAction.
      // Helpers called below (beginSegment, setIdleAnimation, applyAnimation) read requestedAnimId
      // and actionFlags rather than nextAction itself.
      scratchS = selfActor.nextAction;

      if (scratchS == 0)
         return;

      requestedAnimId = scratchS;
      actionFlags = scratchS;
      scratchS &= 0xff0000;
      requestedAnimId &= 0xffff;
      actionFlags &= 0xff000000;
      scratchN = scratchS;
      // scratchN becomes the type as a small integer, for example 0x120000 >> 16 = 18, which
      // selects the case below.
      scratchN >>= 16;

      switch(scratchN) {

         // Plain states take the whole action word and restart stateStep at 0, so the matching
         // handler in dispatchState begins its first step in this same tick.
         case 0:
         case 3:
         case 7:
         case 10:
         case 11:
         case 12:
         case 13:
         case 14:
         case 17:
         case 25:
         case 26:
         case 27:
         case 29:
         case 30:
         case 33:
         case 34:
         case 35:
         case 36: {

            selfActor.currentAction = selfActor.nextAction;
            selfActor.stateStep = 0;
            break;

         }

         // Type 1 replaces the action word but keeps the current stateStep.
         case 1: {
            selfActor.currentAction = selfActor.nextAction;
            break;
         }

         // Sending the bare type of the state that is already running leaves the state and its
         // step untouched; for example 0x020000 while currentAction is 0x020005 changes nothing.
         case 2:
         case 8:
         case 9:
         case 21:
         case 28:
         case 31:
         case 32:
         case 37: {
            // This compares only the type byte of currentAction with the full nextAction. It
            // matches only when the new action has no frame and no flags.
            if ((selfActor.currentAction & 0xff0000) != selfActor.nextAction) {
               selfActor.currentAction = selfActor.nextAction;
               selfActor.stateStep = 0;
            }


            break;
         }

         // Types 4, 5 and 6 share one path. Types 5 and 6 add a direction bit to actionFlags,
         // which setIdleAnimation later turns into a jumpDirection of +1.0 or -1.0.
         case 4:
         case 5:
         case 6: {

            if (scratchN == 5)
               actionFlags |= 0x80000000;

            if (scratchN == 6)
               actionFlags |= 0x40000000;

            // Without animationFlags bit 0x20000, the actor falls back to an idle frame.
            // flightFrames becomes 36, or 44 for characterNumber 1.
            if ((selfActor.animationFlags & 0x20000) == 0) {

               scratchQ = selfActor.currentRow[33];
               int flightFrames = 36;

               if (selfActor.characterNumber == 1)
                  flightFrames = 44;

               selfActor.flightFrames = flightFrames;
               setIdleAnimation();
            }

            else {
               // With bit 0x20000 set, beginSegment starts the requested frame and sets
               // currentAction itself.
               beginSegment();
            }

            break;
         }

         // These types also restart elapsedFrames at 1, so the new state's tick count begins fresh
         // alongside its step counter.
         case 15:
         case 16:
         case 38:
         case 39: {
            selfActor.currentAction = selfActor.nextAction;
            selfActor.stateStep = 0;
            selfActor.elapsedFrames = 1;
            break;
         }

         // Type 18 only starts a segment while bit 0x20000 is set; otherwise the request is
         // dropped and currentAction stays as it was.
         case 18: {
            if ((selfActor.animationFlags & 0x20000) != 0)
               beginSegment();

            break;
         }

         case 19: {

            // The replacement animation for a restarted segment is taken from currentRow[44].
            scratchQ = selfActor.currentRow[44];

            if ((selfActor.animationFlags & 0x20000) != 0) {

               // Only the first two state steps restart the animation. The frame count is carried
               // across and capped at takeOffFrame - 1, so the new animation continues from the
               // same point.
               if (selfActor.stateStep < 2) {

                  {
                     scratchR = selfActor.animationFrame;
                     requestedAnimId = scratchQ;

                     // applyAnimation resets the shared scratchR through commitAnimation and
                     // loadAnimationRecord, so its value is saved around the call.
                     int savedR = scratchR;
                     applyAnimation();
                     scratchR = savedR;
                  }

                  // Clears bit 0x8 that the freshly loaded record may carry; integrateVelocity and
                  // computeTargetHeading test that bit.
                  selfActor.animationFlags &= ~8;

                  int frameLimit = selfActor.takeOffFrame;
                  frameLimit--;

                  // Example: frame 14 with takeOffFrame 10 continues at frame 9, so attackState
                  // still sees the take-off frame ahead and launches normally.
                  if (scratchR > frameLimit)
                     scratchR = frameLimit;

                  selfActor.animationFrame = scratchR;

                  // flightFrames = landingFrame - takeOffFrame + 3, for example 25 - 10 + 3 = 18,
                  // which attackState then uses as the time of flight.
                  scratchO = selfActor.landingFrame;
                  scratchO -= selfActor.takeOffFrame;
                  scratchO += 3;

                  selfActor.flightFrames = scratchO;

                  // A request without a frame number ends here with currentAction set directly,
                  // skipping beginSegment.
                  requestedAnimId = selfActor.nextAction & 0xffff;
                  if (requestedAnimId == 0) {
                     selfActor.currentAction = selfActor.nextAction;
                     break;
                  }
               } else if (requestedAnimId == 0) {
                  break;
               }

               beginSegment();
            }

            else {
               // Without bit 0x20000 the actor falls back to an idle frame, as in types 4 to 6.
               setIdleAnimation();
            }

            break;
         }

         case 20: {
            // Behaves like the restartable types above, but only while sliceBk is 0; sliceBk is
            // loaded from record block bit 1 in loadAnimationRecord.
            if (selfActor.sliceBk == 0 && (selfActor.currentAction & 0xff0000) != selfActor.nextAction) {
               selfActor.currentAction = selfActor.nextAction;
               selfActor.stateStep = 0;
            }

            break;
         }

         case 22: {
            // Type 22 adds its frame field to mashCount, so 0x160003 adds 3; specialState compares
            // stunTimer against 3 × mashCount.
            selfActor.mashCount += requestedAnimId;
            break;
         }

         case 23: {
            // Type 23 schedules follow-up slot requestedAnimId when the current record defined an
            // animation there; applyScheduledAnimation plays it once animationFrame reaches
            // scheduledFrame.
            if (selfActor.followUpAnimations[requestedAnimId] != 0) {
               selfActor.scheduledSlot = requestedAnimId;
               selfActor.scheduledFrame = selfActor.followUpFrames[requestedAnimId];
            }
            break;
         }

         case 24: {
            // When the running state is not already type 24, the action starts specialState from
            // step 0.
            if ((selfActor.currentAction & 0xff0000) != 0x180000) {
               selfActor.stateStep = 0;
               selfActor.currentAction = selfActor.nextAction;
               break;
            }

            // For type 24, modifier byte 0x01 adds the frame value to mashCount instead of
            // restarting the state.
            if ((selfActor.nextAction & 0xff000000) == (0x1 << 24)) {
               selfActor.mashCount += requestedAnimId;
               break;
            }

            // Any other repeat of type 24 replaces the action word but keeps the step, so
            // specialState continues and can read the new modifier byte.
            selfActor.currentAction = selfActor.nextAction;
            break;
         }
      }

      selfActor.nextAction = 0;
   }

   /**
    * Starts a segment once. animationFlags bit 1 marks it started and blocks a second start. Flag
    * 0x4000000 aims at the other actor's current root position. Flag 0x1000000 takes
    * landingLeadFrames from the animation record instead of changing frame.
    */
   private final void beginSegment() {
      if ((selfActor.animationFlags & 0x1) != 0) {
         return;
      } else {
         // landingLeadFrames is reset so attackState does not reuse a value from an earlier
         // segment; only the 0x1000000 path below sets it again.
         selfActor.landingLeadFrames = 0;
         selfActor.animationFlags |= 0x1;

            if ((actionFlags & 0x4000000) != 0) {
               // The opponent's root joint (index 0) is captured once here; attackState's
               // 0x4000000 path later aims at this stored point.
               selfActor.targetPointX = otherActor.jointX[0];
               selfActor.targetPointZ = otherActor.jointZ[0];
            }

         if ((actionFlags & 0x1000000) != 0) {
            scratchA = AnimData.indexOf(requestedAnimId);
            // The value is read two entries past AnimData.offset(scratchA, 2). attackState replays
            // the animation once framesToLanding drops to this many frames.
            selfActor.landingLeadFrames = AnimData.get(scratchA, 2 + AnimData.offset(scratchA, 2));
         }

         else if (selfActor.stateStep > 1) {
           applyAnimation();
         }

         selfActor.currentAction = selfActor.nextAction;
      }
   }

   /**
    * Switches animation while keeping the same relative progress. For example, frame 5 of 10 into
    * an animation of length 20 becomes frame 10. animationLength must be non-zero before the
    * switch.
    */
   private final void scaleTimerToMax() {
      int maxTimer     = selfActor.animationLength;
      int savedTimer   = selfActor.animationFrame;

      // Bit 0x20 makes commitAnimation move the anchor onto the root joint and set bit 0x80, so
      // the body keeps its place across the switch.
      selfActor.animationFlags |= 0x20;
      applyAnimation();
      // Multiplication comes before division, so the result is truncated only once; for example
      // frame 7 of 10 into a length of 15 gives 105 / 10 = 10.
      selfActor.animationFrame = savedTimer * selfActor.animationLength / maxTimer;
   }

   /**
    * Like scaleTimerToMax, but mirrors progress, starting from animationLength - animationFrame +
    * 2. For example, frame 3 of 10 gives 9, which scales to 18 for a length of 20.
    */
   private final void scaleTimerToMaxOffset() {
      int maxTimer     = selfActor.animationLength;
      int offset = maxTimer - selfActor.animationFrame + 2;

      // As in scaleTimerToMax, bit 0x20 keeps the anchor on the root joint across the switch.
      selfActor.animationFlags |= 0x20;
      applyAnimation();
      // Example with the mirrored start: length 10 at frame 8 gives 10 - 8 + 2 = 4, which scales
      // to 8 for a new length of 20.
      selfActor.animationFrame = offset * selfActor.animationLength / maxTimer;
   }

   /**
    * Validates requestedAnimId, folds in the heading offset the outgoing animation asked for, then
    * commits. Animation changes in this class go through this method, applyAnimationTurning or
    * applyScheduledAnimation, and all three end in commitAnimation.
    */
   private final void applyAnimation() {

      // A frame number beyond 0x36a, or one that AnimData rejects, is replaced by the actor's
      // default frame currentRow[1]. animationFlags is then reset to 0x800 alone and
      // MatchState.errorCode is set to -1.
      if ((requestedAnimId & 0x3fff) > 0x36a || requestedAnimId != 0 && !AnimData.isValid(requestedAnimId)) {
         requestedAnimId = selfActor.currentRow[1];
         /* 0x800 */
         selfActor.animationFlags = (1 << 11);
         MatchState.errorCode = -1;
      }

      // scratchP holds the pre-commit animationFlags flags for commitAnimation. It must be set
      // after any replacement above.
      scratchP = selfActor.animationFlags;

      if (requestedAnimId != 0) {
         // Bit 0x40 of the outgoing flags folds its facingOffset into facingAngle before the
         // switch; loadAnimationRecord sets that offset to half a turn when the record has bit 6.
         // For example angle 0x7000 plus offset 0x8000 gives 0xf000.
         if ((selfActor.animationFlags & 0x40) != 0)
            selfActor.facingAngle = selfActor.facingAngle + selfActor.facingOffset & 0xffff;
      }

      commitAnimation();
   }

   /**
    * Variant of applyAnimation that also turns the heading toward the target heading
    * bodyFacingAngle before committing. With animationFlags bit 26 set, it snaps to the target
    * instead.
    */
   private final void applyAnimationTurning() {

      if ((requestedAnimId & 0x3fff) > 0x36a || requestedAnimId != 0 && !AnimData.isValid(requestedAnimId)) {
         requestedAnimId = selfActor.currentRow[1];
         /* 0x800 */
         selfActor.animationFlags = (1 << 11);
         MatchState.errorCode = -1;
      }

      scratchP = selfActor.animationFlags;

      if (requestedAnimId != 0) {
         // tempZ indexes the new record so its flags entry (entry 2) can be checked before
         // loadAnimationRecord runs.
         tempZ = AnimData.indexOf(requestedAnimId & 0x3fff);

         if ((scratchP & (1 << 26)) == 0) {
            if ((scratchP & 0x40) != 0) {
               scratchO = selfActor.facingOffset;
               scratchV = selfActor.facingAngle;
               scratchV += scratchO;
               selfActor.facingAngle = scratchV & 0xffff;
            }

            // With record flag bit 23 clear, the heading turns partway toward bodyFacingAngle, but
            // only when the test below finds the gap larger than a quarter turn either way.
            if ((AnimData.get(tempZ, 2) & (1 << 23)) == 0) {
               scratchN = selfActor.facingAngle;
               scratchO = selfActor.bodyFacingAngle;

               // turn at most half the gap, clamped to +-7280
               if ((scratchO - scratchN + 16384 & 0x8000) != 0) {
                  scratchN = selfActor.bodyFacingAngle;
                  scratchO = selfActor.facingAngle;
                  scratchN -= scratchO;
                  scratchN >>= 1;
                  scratchM = -7280;
                  scratchO = 7280;

                  if (scratchN < scratchM) {
                     scratchN = scratchM;
                  }

                  else if (scratchN > scratchO) {
                     scratchN = scratchO;
                  }

                  selfActor.facingAngle = selfActor.facingAngle + scratchN & 0xffff;
               }
            }

            else {

               // With record flag bit 23 set, the heading snaps to bodyFacingAngle when body -
               // facing + 16384 is negative; for example body 1000 and facing 30000 give -12616,
               // so facingAngle becomes 1000.
               if (selfActor.bodyFacingAngle - selfActor.facingAngle + 16384 < 0) {
                  selfActor.facingAngle = selfActor.bodyFacingAngle;
               }
            }

         }

         else {
            selfActor.facingAngle = selfActor.bodyFacingAngle;
         }
      }

      commitAnimation();
   }

   /**
    * Plays a follow-up scheduled by dispatchAction type 23. Unlike applyAnimation it does not fold
    * facingOffset into the heading. stepActor calls it after dispatchAction and before
    * dispatchState.
    */
   private final void applyScheduledAnimation() {

      // A scheduledFrame of 0 means nothing is scheduled; commitAnimation clears it on every
      // change, so a schedule never outlives the animation that set it.
      if (selfActor.scheduledFrame == 0 || selfActor.animationFrame < selfActor.scheduledFrame) {
         return;
      }

      // Plays the scheduled follow-up once animationFrame reaches scheduledFrame.
      // closeFollowUpAnimations replaces followUpAnimations when it is set and the distance is at
      // most 1.5 (98304). A zero entry cancels the schedule.
      requestedAnimId = selfActor.followUpAnimations[selfActor.scheduledSlot];

      if (requestedAnimId == 0) {
         selfActor.scheduledFrame = 0;
         return;
      }

      if (selfActor.closeFollowUpAnimations[selfActor.scheduledSlot] != 0 && selfActor.distanceToOpponent <= 98304)
         requestedAnimId = selfActor.closeFollowUpAnimations[selfActor.scheduledSlot];

      // The same range and validity check as applyAnimation, with the same fallback to
      // currentRow[1] and the same error code.
      if ((requestedAnimId & 0x3fff) > 0x36a || requestedAnimId != 0 && !AnimData.isValid(requestedAnimId)) {
         requestedAnimId = selfActor.currentRow[1];
         /* 0x800 */
         selfActor.animationFlags = (1 << 11);
         MatchState.errorCode = -1;
      }

      scratchP = selfActor.animationFlags;

      commitAnimation();
   }

   /**
    * Commits requestedAnimId. A non-zero frame reloads the animation record and restarts the count
    * at 1. Frame 0 clears both buffers, marks animationRecord -1 (no animation) and keeps only the
    * animationFlags bits in 0x804170. Every path shifts the last-frame history
    * animationBeforePrevious ← previousAnimation ← currentAnimation and clears the schedule.
    */
   private final void commitAnimation() {

      // lastAnimId tracks only the playerSide 0 actor's latest request, masked to the 14-bit frame
      // number.
      if (selfActor.playerSide == 0) {
         lastAnimId = requestedAnimId & 0x3fff;
      }

      if (requestedAnimId != 0) {
         scratchQ = requestedAnimId;

         // (requestedAnimId & 0x3fff) cannot have bit 0x8000 set, so this toggle never runs.
         if ((requestedAnimId & 0x3fff & 0x8000) != 0)
            selfActor.stateFlags ^= 0x200000;

         // Bit 0x4000 on the request together with record flag 0x80 skips the anchor, height and
         // mirror updates below, keeping the current placement.
         if ((scratchQ & 0x4000) == 0 || (AnimData.get(AnimData.indexOf(requestedAnimId & 0x3fff), 2) & 0x80) == 0) {

            // Bit 0x20 in the pre-commit flags moves the anchor onto the root joint and zeroes the
            // root offset, so the new animation starts where the body stands.
            if ((scratchP & 0x20) != 0) {
               selfActor.positionX = selfActor.jointX[0];
               selfActor.positionZ = selfActor.jointZ[0];
               selfActor.rootX = 0;
               selfActor.rootZ = 0;
            }

            // This reads the outgoing animation's flags, since loadAnimationRecord has not run
            // yet. -32768 is half a unit below the floor, the level checkFloor uses outside the
            // ring.
            if ((selfActor.animationFlags & 0x800000) != 0)
               selfActor.positionY = -32768;

            // Bit 0x100 of the outgoing flags toggles the mirror bit 0x200000 in stateFlags.
            if ((scratchP & 0x100) != 0) {

               if ((selfActor.stateFlags & 0x200000) != 0) {
                  selfActor.stateFlags &= 0xffdfffff;
               } else {
                  selfActor.stateFlags |= 0x200000;
               }

            }

         }

         // loadAnimationRecord reads selfActor, so leadActor here is only kept in step with it.
         leadActor = selfActor;
         // After this call animationFlags holds the new record's flags; scratchP still holds the
         // old ones for the checks below.
         loadAnimationRecord();

         // scratchQ keeps the unmasked frame, so bits 0x8000 and 0x4000 of the request still apply
         // after the record reload has replaced animationFlags.
         if ((scratchQ & 0x8000) != 0)
            selfActor.animationFlags ^= 0x100;

         if ((scratchQ & 0x4000) != 0)
            selfActor.animationFlags &= ~0x80;
         else if ((scratchP & 0x20) != 0)
            selfActor.animationFlags |= 0x80;

         // The frame count restarts at 1; stepActor's increment makes the next tick show frame 2
         // unless stateFlags freeze the counters.
         selfActor.animationFrame = 1;
      }

      else {

         for (int idx = 0; idx < 43; idx++)
            selfActor.previousRegisters[idx] = 0;

         for (int idx = 0; idx < 89; idx++)
            selfActor.stateBuffer[idx] = 0;

         selfActor.animationRecord = -1;
         // The mask 0x804170 keeps only bits 0x800000, 0x4000, 0x100, 0x40, 0x20 and 0x10 of the
         // old flags.
         selfActor.animationFlags &= 0x804170;
         selfActor.animationFrame = 0;
      }

      selfActor.animationBeforePrevious = selfActor.previousAnimation;
      selfActor.previousAnimation = selfActor.currentAnimation;
      selfActor.currentAnimation = requestedAnimId;

      // Bit 13 of the new flags clears stateFlags bit 0x2000000, the same bit updateFlags clears
      // when contactTimer runs out.
      if ((selfActor.animationFlags & (1 << 13)) != 0)
         selfActor.stateFlags &= 0xfdffffff;

      // The schedule, heading override and upward push belong to the old animation, so they are
      // reset on every commit.
      selfActor.scheduledFrame = 0;
      selfActor.facingOverride = 0;
      selfActor.verticalPush = 0;
   }

   /**
    * Picks an idle frame. actionFlags bit 31 sets jumpDirection to +1.0 and bit 30 sets it to -1.0.
    * If the requested frame's record has a zero at that offset, currentRow[33] is used instead, and
    * also when no frame was given.
    */
   private final void setIdleAnimation() {

      selfActor.stateStep = 0;
      selfActor.landingLeadFrames = 0;
      scratchP = 0;

      if ((actionFlags & 0x80000000) != 0) {
         scratchP = 0x10000;
      }

      else if ((actionFlags & 0x40000000) != 0) {
         scratchP = 0xffff0000;
      }

      // jumpDirection is 16.16: 0x10000 is +1.0, 0xffff0000 is -1.0 and 0 means no horizontal
      // motion. attackState scales the horizontal speed by it.
      selfActor.jumpDirection = scratchP;

      if (requestedAnimId != 0) {
         scratchA = AnimData.indexOf(requestedAnimId);
         if (AnimData.get(scratchA, AnimData.offset(scratchA, 2) + 0) == 0) {
            scratchQ = selfActor.currentRow[33];
            requestedAnimId = scratchQ;
         }
      }

      else {
         scratchQ = selfActor.currentRow[33];
         requestedAnimId = scratchQ;
      }

      // Frame count, flags and record are replaced here; a request of 0 at this point clears the
      // animation.
      applyAnimation();
      // currentAction takes the whole nextAction word, so attackState runs next in dispatchState
      // for types 4, 5, 6 and 19.
      selfActor.currentAction = selfActor.nextAction;
   }

   /**
    * Runs the state handler for the current state word currentAction, using the same layout as
    * dispatchAction. Types 22 and 23 act only in dispatchAction and have no per-tick state.
    */
   private final void dispatchState() {

      scratchS = selfActor.currentAction;
      if (scratchS == 0) {
         return;
      }

      // requestedAnimId and actionFlags are reloaded from currentAction, overwriting what
      // dispatchAction left, so each handler sees the frame and flags of the running state.
      requestedAnimId = scratchS;
      actionFlags = scratchS;

      scratchS &= 0xff0000;
      requestedAnimId &= 0xffff;
      actionFlags &= 0xff000000;

      scratchN = scratchS;
      scratchN >>= 16;

      // Types 4, 5, 6, 18 and 19 share attackState and differ only in how dispatchAction entered
      // them.
      switch (scratchN) {

      case 0:
         idleState();
         return;

      case 1:
         walkState();
         return;

      case 2:
         waitState();
         return;

      case 3:
         stopState();
         return;

      case 4:
         attackState();
         return;

      case 5:
         attackState();
         return;

      case 6:
         attackState();
         return;

      case 7:
         runState();
         return;

      case 8:
         startState();
         return;

      case 9:
         hitStunState();
         return;

      case 10:
         jumpState();
         return;

      case 11:
         fallState();
         return;

      case 12:
         dashState();
         return;

      case 13:
         guardState();
         return;

      case 14:
         recoilState();
         return;

      case 15:
         blockState();
         return;

      case 16:
         dodgeState();
         return;

      case 17:
         retreatState();
         return;

      case 18:
         attackState();
         return;

      case 19:
         attackState();
         return;

      case 20:
         circleState();
         return;

      case 21:
         pickupState();
         return;

      case 22:
         return;

      case 23:
         return;

      case 24:
         specialState();
         return;

      case 25:
         flankState();
         return;

      case 26:
         pickRearState();
         return;

      case 27:
         supportState();
         return;

      case 28:
         taunt();
         return;

      case 29:
         stanceA();
         return;

      case 30:
         stanceB();
         return;

      case 31:
         emoteA();
         return;

      case 32:
         emoteB();
         return;

      case 33:
         emoteC();
         return;

      case 34:
         launchState();
         return;

      case 35:
         pushState();
         return;

      case 36:
         chargeState();
         return;

      case 37:
         riseState();
         return;

      case 38:
         counterState();
         return;

      case 39:
         finishState();
         return;
      }
   }

   /**
    * One-shot handlers such as this one play their frame on step 0. They end the state when the
    * animation clears itself (animationRecord -1).
    */
   private final void idleState() {
      if (selfActor.stateStep == 0) {
         applyAnimation();
         selfActor.stateStep++;
      }

      if (selfActor.animationRecord == -1)
         selfActor.currentAction = 0;
   }

   /**
    * Each branch below picks a transition frame from animationFlags bits 0x10, 0x4 and 0x2 and the
    * frame last shown, so the walk loop is entered smoothly. The function returns early once the
    * target frame is already showing.
    */
   private final void walkState() {
      // Clears bit 0x4000, which jumpState and fallState set while a record with flag 0x4000 holds
      // its animation.
      selfActor.animationFlags &= ~0x4000;
      requestedAnimId = selfActor.currentRow[1];

      if (selfActor.currentAnimation == requestedAnimId)
         return;

      // With bit 0x10 the transition comes from currentRow[26]. Progress is carried over mirrored
      // when the running animation is currentRow[3], [77] or [82]; any other animation starts the
      // transition from frame 1.
      if ((selfActor.animationFlags & 0x10) != 0) {
         requestedAnimId = selfActor.currentRow[26];

         if (selfActor.currentAnimation != selfActor.currentRow[77] && selfActor.currentAnimation != selfActor.currentRow[82]) {

            if (selfActor.currentAnimation != selfActor.currentRow[3]) {
               applyAnimation();
               return;
            }
            scaleTimerToMaxOffset();
            return;
         }

         scaleTimerToMaxOffset();
         return;
      }

      // Bit 0x4 means the animation has entered its third phase (set by updateMotion at
      // thirdPhaseFrame), so nothing is changed.
      if ((selfActor.animationFlags & 0x4) != 0)
         return;

      // Records without flag 0x4000 go straight to the walk loop. With it, frame 0xa1 serves as a
      // bridge, started fresh unless bit 0x2 (first phase) is set, in which case its progress is
      // mirrored.
      if ((selfActor.recordFlags & 0x4000) == 0) {
         applyAnimation();
         return;
      }

      requestedAnimId = 0xa1;

      if ((selfActor.animationFlags & 0x2) == 0) {
         applyAnimation();
         return;
      }

      scaleTimerToMaxOffset();
   }

   /**
    * Step 0 enters the currentRow[73] animation through approachState. Step 1 waits until that animation
    * ends, then picks currentRow[155] at distances of 3.0 (196608) or more, and currentRow[156] below that.
    */
   private final void waitState() {

      if (selfActor.stateStep == 0) {

         // scratchS and requestedAnimId are the fallback and transition frames that approachState
         // reads.
         scratchS = selfActor.currentRow[73];
         requestedAnimId = selfActor.currentRow[85];

         if (selfActor.currentAnimation != scratchS) {
            // approachState returns before stateStep advances, so step 0 repeats each tick until
            // currentRow[73] is the running animation.
            approachState();
            return;
         }

         selfActor.stateStep++;
      }

      if (selfActor.stateStep == 1) {
         if (selfActor.animationFrame <= selfActor.animationLength)
            return;

         // The choice is made once the animation has run past its last frame; 196608 is 3.0.
         if (selfActor.distanceToOpponent >= 196608) {
            requestedAnimId = selfActor.currentRow[155];
         } else {
            requestedAnimId = selfActor.currentRow[156];
         }

         applyAnimation();
         return;
      }

   }

   /**
    * Callers set scratchS (the fallback frame) and requestedAnimId (the transition frame) before
    * calling. When the last frame is one of the listed loop frames and progress is still within
    * animationLength, progress is carried over instead of restarting.
    */
   private final void approachState() {

      // With bit 0x10, currentRow[3], [77] and [82] carry over mirrored progress; any other
      // running animation switches straight to the transition frame requestedAnimId.
      if ((selfActor.animationFlags & 0x10) != 0) {
         if (selfActor.currentAnimation != selfActor.currentRow[3] && selfActor.currentAnimation != selfActor.currentRow[77] && selfActor.currentAnimation != selfActor.currentRow[82])
            applyAnimation();

         else
            scaleTimerToMaxOffset();
      }

      else {

         // Without bit 0x10, a running animation still within its length can continue: an
         // already-playing transition is left alone, and currentRow[26], [85] or [86] hand their
         // progress on through scaleTimerToMax. Every other case plays the fallback scratchS.
         if (selfActor.currentAnimation != 0 && selfActor.animationLength >= selfActor.animationFrame) {

            if (selfActor.currentAnimation == requestedAnimId)
               return;

            if (selfActor.currentAnimation == selfActor.currentRow[26] || selfActor.currentAnimation == selfActor.currentRow[85] || selfActor.currentAnimation == selfActor.currentRow[86]) {
               scaleTimerToMax();
               return;
            }
         }

         requestedAnimId = scratchS;
         applyAnimation();
      }

   }

   /**
    * Type 3: stops through approachState with fallback currentRow[74] and transition
    * currentRow[86]. It ends at once when the masked flags equal 0x1420, that is bits 0x1000,
    * 0x400 and 0x20 set and bit 0x10 clear.
    */
   private final void stopState() {

      scratchS = selfActor.currentRow[74];
      requestedAnimId = selfActor.currentRow[86];
      scratchO = selfActor.animationFlags;
      scratchO &= 0x1430;

      if (scratchO == 0x1420) {
         selfActor.currentAction = 0;
         return;
      }

      approachState();
   }

   /**
    * Jump or lunge state. At step 1, once the wind-up takeOffFrame is reached, it solves for a
    * velocity that lands after flightFrames frames. Step 2 waits for the airborne bit 0x20000000 to
    * clear. Step 3 ends the state with the animation.
    */
   private final void attackState() {

      // landingLeadFrames replays the requested frame shortly before landing. With a value of 4,
      // the replay happens on the first tick framesToLanding is between 1 and 4, and the value is
      // then cleared so it fires once.
      scratchO = selfActor.landingLeadFrames;
      if (scratchO != 0) {
         if (selfActor.framesToLanding != 0 && selfActor.framesToLanding <= scratchO) {
            applyAnimation();
            selfActor.landingLeadFrames = 0;
         }
      }

      if (selfActor.stateStep == 0) {
         // Step 0 marks the wind-up with bit 0x2 and clears bit 0x8, which is set again at launch.
         selfActor.animationFlags &= ~0x8;
         selfActor.animationFlags |= 0x2;
         selfActor.stateStep++;
      }

      if (selfActor.stateStep == 1) {
         // The launch happens on the first tick the frame count reaches takeOffFrame.
         if (selfActor.animationFrame < selfActor.takeOffFrame)
            return;

         selfActor.animationFlags &= ~0x2;

         // At take-off the state's own frame replaces the running animation, unless the 0x1000000
         // path deferred it to the landing replay.
         if (requestedAnimId != 0 && selfActor.currentAnimation != requestedAnimId && (actionFlags & 0x1000000) == 0)
            applyAnimation();

         if ((actionFlags & 0x4000000) != 0) {
            // Flag 0x4000000 launches toward a point near the opponent. The upward push
            // verticalPush is forced negative or zero, and the flight time is launchFlightFrames +
            // 2.
            scratchO = mulFixed(selfActor.gravityScale, MatchState.gravity);

            // The push becomes -|gravity × gravityScale|, so a value of 0x8000 turns into -0x8000
            // and the effective pull gravity - push grows.
            if (scratchO >= 0)
               scratchO = -scratchO;

            selfActor.verticalPush = scratchO;
            selfActor.flightFrames = 2 + selfActor.launchFlightFrames;
         }

         // Modifier 0x2000000 times the flight to end at landingFrame; for example landingFrame 30
         // reached at frame 12 gives 19 frames.
         if ((actionFlags & 0x2000000) != 0)
            selfActor.flightFrames = selfActor.landingFrame - selfActor.animationFrame + 1;

         // Vertical speed is rise / time plus half of (gravity - push) × (time + 1), so the arc
         // reaches height landingHeight after flightFrames frames. scratchQ is the time in 16.16
         // and must be non-zero for divFixed.
         scratchQ = selfActor.flightFrames << 16;
         // Example: gravity 0x1000, push 0 and 10 frames give half = 0x1000 × 11 / 2 = 0x5800; a
         // rise of 2.0 adds 0x20000 / 10 = 0x3333, so speedY becomes 0x8b33.
         int half = MatchState.gravity - selfActor.verticalPush;
         half = mulFixed(half, scratchQ + 65536) >> 1;

         scratchO = selfActor.landingHeight;
         scratchN = scratchO - selfActor.jointY[0];
         scratchN = divFixed(scratchN, scratchQ);

         scratchO = scratchN;
         scratchO += half;

         selfActor.speedY = scratchO;

         if ((actionFlags & 0x4000000) == 0) {
            // 6554 is 0.1 per frame. The horizontal reach is capped by the free room ahead or
            // behind (edgeDistanceAhead, edgeDistanceBehind) minus 0.6 (39322). When the opponent
            // has animationFlags bit 0x4000000, the reach is also capped to stay about 0.6 short of
            // the opponent.
            scratchP = 6554;
            // The base reach is 0.1 per frame of flight, so a 10-frame flight reaches 1.0 (65536).
            scratchP = mulFixed(scratchP, scratchQ);

            // A zero jumpDirection is a straight-up jump with no x speed.
            if (selfActor.jumpDirection == 0) {
               selfActor.speedX = selfActor.jumpDirection;

            } else {

               scratchR = selfActor.jumpDirection;

               // relationFlags bit 30 means the opponent is more than a quarter turn off this
               // actor's facing. accumY is the opponent distance, made negative when the opponent
               // lies opposite the jump direction.
               if (scratchR < 0) {
                  scratchX = selfActor.edgeDistanceBehind;
                  accumY = selfActor.distanceToOpponent;

                  if ((selfActor.relationFlags & 0x40000000) == 0 && accumY >= 0) {
                     accumY = -accumY;
                  }

               } else {
                  scratchX = selfActor.edgeDistanceAhead;
                  accumY = selfActor.distanceToOpponent;

                  if ((selfActor.relationFlags & 0x40000000) != 0 && accumY >= 0) {
                     accumY = -accumY;
                  }

               }

               // Example: 3.0 of free room leaves 3.0 - 0.6 = 2.4 as the largest reach.
               scratchN = scratchX;
               scratchN -= 39322;

               if (scratchP > scratchN)
                  scratchP = scratchN;

               if ((otherActor.animationFlags & 0x4000000) != 0 && scratchP < (accumY + 65536 + 39322)) {
                  // Example: an opponent 2.0 away in the jump direction gives a limit of 2.0 - 1.0
                  // + 0.6 = 1.6 (104858).
                  scratchN = accumY - 65536 + 39322;

                  if (scratchP > scratchN)
                     scratchP = scratchN;
               }

               // Both sine and cosine take the negated heading and are scaled by jumpDirection, so
               // a backward jump reverses the direction of travel.
               directionSign = scratchR;
               accumX = selfActor.facingAngle;
               negHeading = -accumX;
               scratchN = mulFixed(FixedMath.sin(negHeading), directionSign);
               negHeading = -accumX;
               scratchO = mulFixed(FixedMath.cos(negHeading), directionSign);
               scratchM = scratchO;
               // The reach is spread evenly over the flight time, speed = reach / time, then split
               // into x and z by the heading.
               scratchP = divFixed(scratchP, scratchQ);
               scratchV = mulFixed(scratchP, scratchN);
               selfActor.speedX = scratchV;
               scratchV = mulFixed(scratchP, scratchO);
               selfActor.speedZ = scratchV;
            }
         } else {
            // Aims at the stored target point minus the animation offset (targetOffsetX,
            // targetOffsetZ) rotated by the heading. If that is farther than the per-character step
            // size, it is cut to the step minus 0.4 (26214).
            scratchP = stepSizes[selfActor.characterNumber];
            offsetX = selfActor.targetOffsetX;
            offsetY = selfActor.targetOffsetZ;
            heading = selfActor.facingAngle;

            int sinHeading = FixedMath.sin(heading);
            int cosHeading = FixedMath.cos(heading);

            accumX = mulFixed(cosHeading, offsetX);
            accumX -= mulFixed(sinHeading, offsetY);
            accumY = mulFixed(sinHeading, offsetX);
            accumY += mulFixed(cosHeading, offsetY);

            scratchN = selfActor.targetPointX - accumX - selfActor.jointX[0];
            scratchO = selfActor.targetPointZ - accumY - selfActor.jointZ[0];

            float floatX = scratchN / 65536.0F;
            float floatY = scratchO / 65536.0F;
            scratchV = FixedMath.sqrt((int) ((floatX * floatX + floatY * floatY) * 65536.0F));

            // Example: a step size of 4.0 and a distance of 5.0 scale the offset by (4.0 - 0.4) /
            // 5.0 = 0.72.
            if (scratchV > scratchP) {
               scratchP -= 26214;
               scratchP = divFixed(scratchP, scratchV);
               scratchN = mulFixed(scratchP, scratchN);
               scratchO = mulFixed(scratchP, scratchO);
               scratchM = scratchO;
            }

            // The speeds cover the possibly shortened offset in exactly flightFrames frames.
            scratchV = divFixed(scratchN, scratchQ);
            selfActor.speedX = scratchV;
            scratchV = divFixed(scratchO, scratchQ);
            selfActor.speedZ = scratchV;
         }

         // takeOff stores the launch height and anchor. Bit 0x400000 keeps checkFloor from landing
         // the actor until tickTimer clears it once speedY turns negative.
         takeOff();
         selfActor.stateFlags |= 0x400000;
         selfActor.animationFlags |= 0x8;
         selfActor.stateStep++;
      }

      if (selfActor.stateStep == 2) {
         // Landing, through checkFloor and endJump, clears bit 0x20000000; step 2 waits for that.
         if ((selfActor.stateFlags & 0x20000000) != 0)
            return;

         selfActor.speedX = 0;
         selfActor.speedY = 0;
         selfActor.speedZ = 0;
         selfActor.positionY = 0;
         selfActor.stateFlags &= 0xdfffffff;
         selfActor.animationFlags &= ~0x8;
         selfActor.stateStep++;
      }

      if (selfActor.stateStep == 3) {
         // Step 3: once bit 0x4 is set at thirdPhaseFrame, bit 0x20000 is cleared so
         // dispatchAction types 18 and 19 no longer start a new segment.
         if ((selfActor.animationFlags & 0x4) != 0)
            selfActor.animationFlags &= ~0x20000;

         if (selfActor.animationRecord == -1) selfActor.currentAction = 0;
      }

   }

   /**
    * Takes off once. It records the start height and, unless positionMode is 1, the anchor
    * position, then sets the airborne bit 0x20000000, which later steps wait on.
    */
   private final void takeOff() {
      if ((selfActor.stateFlags & 0x20000000) == 0) {

         selfActor.positionY = selfActor.jointY[0];

         if (selfActor.positionMode != 1) {
            selfActor.positionX = selfActor.jointX[0];
            selfActor.positionZ = selfActor.jointZ[0];
         }

         selfActor.stateFlags |= 0x20000000;
      }

   }

   /**
    * Run counterpart of walkState. It uses currentRow[2], currentRow[3] and frame 0xa4, and falls through to
    * decrementSpacing when animationFlags bit 0x4 is set.
    */
   private final void runState() {

      selfActor.animationFlags &= ~0x4000;
      requestedAnimId = selfActor.currentRow[2];

      if (selfActor.currentAnimation == requestedAnimId) {
         return;
      }

      scratchO = selfActor.animationFlags;

      // Without bit 0x10 the transition is currentRow[3]; a running currentRow[26] hands its
      // mirrored progress on, and anything else restarts.
      if ((scratchO & 0x10) == 0) {

         requestedAnimId = selfActor.currentRow[3];

         if (selfActor.currentAnimation == selfActor.currentRow[26]) {
            scaleTimerToMaxOffset();
         } else {
            applyAnimation();
         }
      }

      else if ((scratchO & 0x4) == 0) {

         if ((selfActor.recordFlags & 0x4000) == 0) {
            applyAnimation();
            return;
         }

         requestedAnimId = 0xa4;

         if ((selfActor.animationFlags & 0x2) == 0) {
            applyAnimation();
            return;
         }

         scaleTimerToMaxOffset();
         return;
      }

      // With bits 0x10 and 0x4 both set the current animation is kept and only its timing is
      // matched to the opponent.
      decrementSpacing();
   }

   /**
    * Type 8: plays currentRow[23] once. Step 1 runs in the same tick, when the frame count was
    * just reset, so bit 0x1 gets set and beginSegment refuses a new segment until updateMotion or
    * pushState clears it.
    */
   private final void startState() {
      if (selfActor.stateStep == 0) {
         requestedAnimId = selfActor.currentRow[23];
         applyAnimation();
         selfActor.stateStep++;

      }

      if (selfActor.stateStep == 1) {
         if (selfActor.animationFrame < 4)
            selfActor.animationFlags |= 0x1;

         selfActor.stateStep++;

      }

      if (selfActor.animationRecord == -1)
         selfActor.currentAction = 0;

   }

   /**
    * Type 9: plays currentRow[32] once and sets bit 0x1 straight away, blocking beginSegment until
    * the bit is cleared; the state ends with the animation.
    */
   private final void hitStunState() {
      if (selfActor.stateStep == 0) {
         requestedAnimId = selfActor.currentRow[32];
         applyAnimation();
         selfActor.animationFlags |= 0x1;
         selfActor.stateStep++;
      }

      if (selfActor.animationRecord == -1)
         selfActor.currentAction = 0;

   }

   /**
    * Type 10: picks frame 0x9f by default and 0xa6 with bit 0x10, carrying progress over from loop
    * frames where the running animation is still within its length.
    */
   private final void jumpState() {

      requestedAnimId = 0x9f;

      if ((selfActor.animationFlags & 0x10) != 0) {
         requestedAnimId = 0xa6;

         if (selfActor.animationLength >= selfActor.animationFrame && (selfActor.currentAnimation == 0xa5 || selfActor.currentAnimation == selfActor.currentRow[3] || selfActor.currentAnimation == selfActor.currentRow[77] || selfActor.currentAnimation == selfActor.currentRow[82])) {
            scaleTimerToMaxOffset();
            return;
         }
      }

      else if ((selfActor.recordFlags & 0x4000) != 0) {
         // Records with flag 0x4000 keep the current animation while it has a follow-on or has not
         // ended, marking bit 0x4000 meanwhile.
         selfActor.animationFlags |= 0x4000;
         if (selfActor.followOnAnimation != 0 || selfActor.animationLength >= selfActor.animationFrame)
            return;
      }

      else if (selfActor.animationLength >= selfActor.animationFrame && (selfActor.currentAnimation == selfActor.currentRow[26] || selfActor.currentAnimation == selfActor.currentRow[85] || selfActor.currentAnimation == selfActor.currentRow[86])) {
         requestedAnimId = 0xa6;
         scaleTimerToMax();
         return;
      }

      applyAnimation();
   }

   /**
    * Type 11, the counterpart of jumpState: default frame 0xa2, with 0xa5 taking over progress
    * from loop frames.
    */
   private final void fallState() {
      requestedAnimId = 0xa2;

      if ((selfActor.animationFlags & 0x10) != 0) {
         if ((selfActor.recordFlags & 0x4000) != 0) {
            selfActor.animationFlags |= 0x4000;
            if (selfActor.followOnAnimation != 0 || selfActor.animationLength >= selfActor.animationFrame)
               return;
         }

         else if (selfActor.animationLength >= selfActor.animationFrame && (selfActor.currentAnimation == selfActor.currentRow[3] || selfActor.currentAnimation == selfActor.currentRow[82])) {
            requestedAnimId = 0xa5;
            scaleTimerToMax();
            return;
         }
      }

      else {
         // Without bit 0x10, frame 0xa5 takes over, mirroring progress from 0xa6 or the loop
         // frames currentRow[26], [85] and [86].
         requestedAnimId = 0xa5;

         if (selfActor.animationLength >= selfActor.animationFrame) {
            scratchO = selfActor.currentAnimation;

            if (scratchO == 0xa6 || scratchO == selfActor.currentRow[26] || scratchO == selfActor.currentRow[85] || scratchO == selfActor.currentRow[86]) {
               scaleTimerToMaxOffset();
               return;
            }
         }

      }

      applyAnimation();
   }

   /**
    * Knock-back slide. Speeds scale impactX and impactZ by MatchState.dashSpeed and
    * MatchState.dashSlide. stunTimer counts extra held frames and is clamped at 0. The count stays
    * on the last frame until health currentHealth is positive and stunTimer runs out.
    */
   private final void dashState() {
      // Drag builds up on every tick of the state; integrateVelocity scales friction by 1 +
      // slideDrag and resets slideDrag once both speeds stop.
      selfActor.slideDrag += MatchState.dashDrag;

      if (selfActor.stateStep == 0) {
         // Bit 0x800000 turns on the guarding turn clamp in computeTargetHeading, and bit
         // 0x10000000 makes resolveSequence drop most incoming actions while the state runs.
         // sliceM counts down in updateFlags.
         selfActor.stateFlags |= 0x800000;
         applyAnimationTurning();
         selfActor.stateFlags |= 0x10000000;
         selfActor.sliceM = 4;
         selfActor.speedX = mulFixed(selfActor.impactX, MatchState.dashSpeed);
         selfActor.speedZ = mulFixed(selfActor.impactZ, MatchState.dashSpeed);
         selfActor.slideSpeedX = mulFixed(selfActor.impactX, MatchState.dashSlide);
         selfActor.slideSpeedZ = mulFixed(selfActor.impactZ, MatchState.dashSlide);
         // Extra hold ticks = stunTimer - (phaseEndFrame - thirdPhaseFrame), floored at 0; for
         // example stunTimer 20 with frames 30 and 22 leaves 12. x ^ x is 0, which gives the
         // floor.
         scratchO = selfActor.stunTimer - selfActor.phaseEndFrame + selfActor.thirdPhaseFrame;

         if (scratchO < 0) {
            scratchO ^= scratchO;
         }

         selfActor.stunTimer = scratchO;
         selfActor.stateStep++;
      }

      if (selfActor.stateStep == 1) {
         // Step 1 waits until the frame is one short of thirdPhaseFrame, where the hold happens.
         if (selfActor.animationFrame < selfActor.thirdPhaseFrame - 1)
            return;

         selfActor.stateStep++;
      }

      if (selfActor.stateStep == 2) {
         // At zero health or below the pose is held on that frame every tick.
         if (selfActor.currentHealth <= 0) {
            selfActor.animationFrame = selfActor.thirdPhaseFrame - 1;
            return;
         }

         if (selfActor.stunTimer > 0) {
            selfActor.stunTimer--;
            selfActor.animationFrame = selfActor.thirdPhaseFrame - 1;
            return;
         }

         // Release: animationFlags bit 0x400000 and stateFlags bits 0x800000 and 0x10000000 are
         // cleared, then step 3 lets the animation run on to phaseEndFrame - 1.
         selfActor.animationFlags &= 0xffbfffff;
         selfActor.stateFlags &= 0xff7fffff;
         selfActor.stateFlags &= 0xefffffff;
         selfActor.stateStep++;
      }

      if (selfActor.stateStep == 3 && selfActor.animationFrame >= selfActor.phaseEndFrame - 1)
         selfActor.currentAction = 0;

   }

   /**
    * Guard sequence. Step 0 picks a path: landingFrame 1 goes straight to the hold (4), modifier
    * 0x01 skips the active part (3), and otherwise the active part (1) runs. Step 4 hands over to a
    * type 0x18 action once the animation ends.
    */
   private final void guardState() {
      if (selfActor.stateStep == 0) {
         selfActor.stateFlags |= 0x10000000;
         selfActor.sliceM = 4;
         applyAnimationTurning();

         if (selfActor.landingFrame == 1) {
            selfActor.animationFlags &= ~0x8;
            selfActor.stateFlags &= ~0x800000;
            // Record flag 0x10000 ends the state at once instead of entering the hold.
            if ((selfActor.animationFlags & 0x10000) != 0) {
               selfActor.stateFlags &= 0xefffffff;
               selfActor.currentAction = 0;
               return;
            }

            selfActor.stateStep = 4;
         }

         else if ((selfActor.currentAction & 0xff000000) == 0x1 << 24) {
            selfActor.stateStep = 3;
         }

         else {
            selfActor.stateFlags |= 0x800000;
            selfActor.stateStep = 1;
         }

      }

      if (selfActor.stateStep == 1) {
         if (selfActor.animationFrame < selfActor.takeOffFrame)
            return;

         // Step 1 launches at takeOffFrame with the impact vector as velocity; bit 0x400000 keeps
         // checkFloor from landing the actor during the rise.
         selfActor.speedX = selfActor.impactX;
         selfActor.speedY = selfActor.impactY;
         selfActor.speedZ = selfActor.impactZ;
         takeOff();

         selfActor.stateFlags |= 0x400000;
         selfActor.stateStep = 2;
      }

      if (selfActor.stateStep == 2) {
         if ((selfActor.stateFlags & 0x20000000) != 0)
            return;

         // After landing, the frame jumps forward to landingFrame if it has not reached it yet.
         if (selfActor.animationFrame <= selfActor.landingFrame)
            selfActor.animationFrame = selfActor.landingFrame;
      }

      if (selfActor.stateStep == 3) {
         if (selfActor.animationFrame < selfActor.landingFrame)
            return;
      }

      // Steps 2 and 3 join here once the actor has landed or passed landingFrame.
      if (selfActor.stateStep == 2 || selfActor.stateStep == 3) {
         selfActor.animationFlags &= ~0x8;
         selfActor.stateFlags &= ~0x800000;
         if ((selfActor.animationFlags & 0x10000) != 0) {
            selfActor.stateFlags &= 0xefffffff;
            selfActor.currentAction = 0;
            return;
         }

         selfActor.stateStep = 4;
      }

      if (selfActor.stateStep == 4) {

         if (selfActor.animationFrame <= selfActor.animationLength)
            return;

         // The last frame is held and a type 0x18 action is queued, which resolveSequence lets
         // through despite bit 0x10000000 and dispatchAction turns into specialState.
         selfActor.animationFrame = selfActor.animationLength;
         selfActor.forcedAction = 0x180000;
      }

   }

   /**
    * Recoil is driven by stunTimer ticking down every frame. The animation is held one frame short
    * of thirdPhaseFrame while more than (phaseEndFrame - thirdPhaseFrame + 1) ticks remain.
    */
   private final void recoilState() {

      selfActor.slideDrag += MatchState.recoilDrag;
      if (selfActor.stateStep == 0) {

         selfActor.stateFlags |= 0x10000000;
         selfActor.speedX = mulFixed(selfActor.impactX, MatchState.recoilSpeed);
         selfActor.speedZ = mulFixed(selfActor.impactZ, MatchState.recoilSpeed);
         selfActor.slideSpeedX = mulFixed(selfActor.impactX, MatchState.recoilSlide);
         selfActor.slideSpeedZ = mulFixed(selfActor.impactZ, MatchState.recoilSlide);

         // requestedAnimId is the state's frame field here; a frame of 0 keeps the current
         // animation.
         if (requestedAnimId != 0)
            applyAnimation();

         selfActor.stateStep++;
      }

      // stunTimer drops on every tick including the first, so a stunTimer of 1 ends the state on
      // its first tick.
      selfActor.stunTimer--;

      if (selfActor.stunTimer <= 0) {
         selfActor.stateFlags &= 0xefffffff;
         selfActor.currentAction = 0;
         return;
      }

      scratchO = selfActor.thirdPhaseFrame - 1;
      // Example: thirdPhaseFrame 10, phaseEndFrame 16 and stunTimer 12 give 12 - 16 + 9 = 5 > 0,
      // so the frame is held at 9; the hold lets go once stunTimer reaches 7.
      scratchN = selfActor.stunTimer - selfActor.phaseEndFrame + scratchO;

      if (scratchN > 0)
         selfActor.animationFrame = scratchO;

   }

   /**
    * Block state. It pulls the anchor halfway toward the other actor each tick while animationFlags
    * bit 2 is set (32768 is 0.5), then copies the other actor's position and heading.
    */
   private final void blockState() {
      // scratchO keeps the step as it was at the start of the tick, so at most one of the step 1
      // and step 2 blocks runs per tick.
      scratchO = selfActor.stateStep;

      if (scratchO == 0) {

         applyAnimation();
         selfActor.speedX = 0;
         selfActor.speedY = 0;
         selfActor.speedZ = 0;
         selfActor.stateStep++;
         return;
      }

      if (scratchO == 1) {

         if ((selfActor.animationFlags & 2) != 0) {
            // Example: a 2.0 gap shrinks by 1.0 this tick, then by 0.5, halving each tick.
            selfActor.positionX += mulFixed(32768, otherActor.positionX - selfActor.positionX);
            selfActor.positionZ += mulFixed(32768, otherActor.positionZ - selfActor.positionZ);
            return;
         }

         selfActor.positionX = otherActor.positionX;
         selfActor.positionY = otherActor.positionY;
         selfActor.positionZ = otherActor.positionZ;
         selfActor.facingAngle = otherActor.facingAngle;

         scratchN = MatchState.flags;
         selfActor.stateStep++;
      }

      if (scratchO == 2) {

         if (selfActor.animationFrame > selfActor.animationLength) {

            // Bit 0x8000, set by script opcode 252, leads into specialState with stunTimer 2.
            // Without it the actor turns by facingOffset and returns to currentRow[1].
            if ((selfActor.animationFlags & 0x8000) != 0) {
               selfActor.animationFrame = selfActor.animationLength;
               selfActor.stunTimer = 2;
               selfActor.forcedAction = 0x180000;
            }

            else {
               selfActor.facingAngle = selfActor.facingAngle + selfActor.facingOffset & 0xffff;
               selfActor.animationFlags &= ~0x40;
               requestedAnimId = selfActor.currentRow[1];

               applyAnimation();
            }

            selfActor.currentAction = 0;
         }

      }

   }

   /**
    * Hit-reaction state. Health drops by attackDamage only while the round is running and neither
    * fighter is already marked down (0x8000000). A health of 0 or less sets that mark. A negative
    * health result queues a knock-down action.
    */
   private final void dodgeState() {

      // An opponent animation with bit 0x800000 cancels the reaction into a type 1 action.
      if ((otherActor.animationFlags & 0x800000) != 0) {
         selfActor.stateFlags &= 0xefffffff;
         selfActor.forcedAction = 1 << 16;
         return;
      }

      if (selfActor.stateStep == 0) {

         // Both mirror bits are cleared first, so the copy below sets 0x200000 from the other
         // actor alone.
         selfActor.animationFlags &= ~0x100;
         selfActor.stateFlags &= ~0x200000;

         // Shifting animationFlags left by 13 moves its bit 0x100 onto 0x200000, so this XOR copies
         // the other actor's effective facing.
         if (((otherActor.animationFlags << 13 ^ otherActor.stateFlags) & 0x200000) != 0) {
            selfActor.stateFlags |= 0x200000;
         }

         // applyAnimationTurning plays the state's frame while turning toward bodyFacingAngle.
         applyAnimationTurning();
         selfActor.stateFlags |= 0x10000000;
         selfActor.speedX = 0;
         selfActor.speedY = 0;
         selfActor.speedZ = 0;
         selfActor.stateStep++;
      }

      // Step 1 passes straight through in the same tick.
      if (selfActor.stateStep == 1) {
         selfActor.stateStep++;
      }

      if (selfActor.stateStep == 2) {
         scratchO = selfActor.landingFrame;
         tempZ = selfActor.animationFrame;

         // The state waits for landingFrame, then clears 0x400000 so checkFloor may land the
         // actor.
         if (selfActor.animationFrame < scratchO)
            return;

         selfActor.stateFlags &= ~0x400000;
         selfActor.stateStep++;
      }

      if (selfActor.stateStep == 3) {
         // While airborne the frame is pinned at landingFrame.
         if ((selfActor.stateFlags & 0x20000000) != 0) {
            selfActor.animationFrame = selfActor.landingFrame;
            return;
         }

         selfActor.stateFlags &= ~0x800000;
         selfActor.animationFlags &= ~0x8;

         // Joints.onHit runs only in the same case as the damage.
         if (MatchState.roundTime > 0 && (selfActor.stateFlags & 0x8000000) == 0 && (otherActor.stateFlags & 0x8000000) == 0) {
            Joints.onHit(selfActor.playerSide);
            scratchO = selfActor.attackDamage;
            tempZ = selfActor.currentHealth;
            tempZ -= scratchO;
            selfActor.currentHealth = tempZ;

            if (selfActor.currentHealth <= 0)
               selfActor.stateFlags |= 0x8000000;
         }

         selfActor.stunTimer = scratchO;

         if ((selfActor.animationFlags & 0x8000) == 0) {
            // A non-negative result ends the state; for example health 5 minus damage 5 gives 0,
            // which sets the down mark above but still ends the state normally.
            if (selfActor.currentHealth >= 0) {
               selfActor.stateFlags &= 0xefffffff;
               selfActor.currentAction = 0;
               return;
            }

            scratchO = selfActor.followUpAnimations[1];

            if (selfActor.followUpAnimations[1] != 0) {
               // Negative health: follow-up slot 1 is scheduled through a type 0x17 action when
               // the record defines one; otherwise a type 0x0d action plays frame currentRow[54].
               selfActor.forcedAction = 0x170001;
            }

            else {
               selfActor.forcedAction = selfActor.currentRow[54] + (0xd << 16);
            }
         }

         selfActor.stateStep++;
      }

      if (selfActor.stateStep == 4) {
         if (selfActor.animationFrame >= selfActor.animationLength) {
            selfActor.animationFrame = selfActor.animationLength;
            selfActor.forcedAction = 0x180000;
         }
      }

   }

   /**
    * Type 17: runs chaseOrHoldState with fallback currentRow[2] and transition currentRow[77].
    */
   private final void retreatState() {

      scratchS = selfActor.currentRow[2];
      requestedAnimId = selfActor.currentRow[77];
      chaseOrHoldState();
   }

   /**
    * Shared by the retreat, flank and support states. Callers load scratchS (fallback) and
    * requestedAnimId (transition) first. decrementSpacing runs only while animationFlags bit 13 is
    * set.
    */
   private final void chaseOrHoldState() {

      if ((selfActor.animationFlags & 0x10) == 0) {

         // Without bit 0x10, currentRow[26], [85] and [86] carry mirrored progress; any other
         // animation switches to the transition frame requestedAnimId at the end.
         if ((selfActor.currentAnimation == selfActor.currentRow[26]) || (selfActor.currentAnimation == selfActor.currentRow[85]) || (selfActor.currentAnimation == selfActor.currentRow[86])) {
            scaleTimerToMaxOffset();

            if ((selfActor.animationFlags & (1 << 13)) != 0)
               decrementSpacing();

            return;
         }

      }

      else if (selfActor.currentAnimation != 0 && selfActor.animationLength >= selfActor.animationFrame) {

         if (requestedAnimId == selfActor.currentAnimation) {

            if ((selfActor.animationFlags & (1 << 13)) != 0) {
               decrementSpacing();
            }

            return;
         }


         if (selfActor.currentRow[3] == selfActor.currentAnimation || selfActor.currentRow[77] == selfActor.currentAnimation || selfActor.currentRow[82] == selfActor.currentAnimation || selfActor.currentAnimation == 0xa5) {
            scaleTimerToMax();

            if ((selfActor.animationFlags & (1 << 13)) != 0) {
               decrementSpacing();
            }

            return;
         }

         requestedAnimId = scratchS;
      }

      else {
         // With no running animation, or one past its length, the fallback plays.
         requestedAnimId = scratchS;
      }

      applyAnimation();
   }

   /**
    * While the other actor has animationFlags bit 0x2000, this actor's timer is stepped so both
    * finish together. The remaining frames are split by playerSide, with at least 1 per tick. For
    * example, 9 frames left with playerSide 4 advances by 2.
    */
   private final void decrementSpacing() {
      if ((otherActor.animationFlags & 0x2000) != 0) {
         // The decrement cancels stepActor's increment, so the frame moves only by the step worked
         // out below.
         selfActor.animationFrame--;
         scratchO = selfActor.animationLength;
         scratchO -= selfActor.animationFrame;

         if (scratchO > 0) {
            scratchW = otherActor.secondPhaseFrame;
            scratchV = otherActor.animationFrame;
            scratchW -= scratchV;
            scratchV = selfActor.playerSide;
            scratchW += scratchV;

            // scratchV holds playerSide here, not the difference computed above. Values of 1 or
            // less jump straight to the end.
            if (scratchV <= 1) {
               selfActor.animationFrame = selfActor.animationLength;
               return;
            }

            // A step that rounds down to 0 is raised to 1; for example 3 frames left with
            // playerSide 4 gives 0, which becomes 1.
            scratchO /= scratchV;
            if (scratchO == 0) {
               scratchO++;
            }

            selfActor.animationFrame += scratchO;
            return;
         }

         // With no frames left, the frame stays on the last one.
         selfActor.animationFrame = selfActor.animationLength;
      }

   }

   /**
    * Sync state. The frame is started so that it lines up with the other actor's remaining count,
    * capped at 5. It is then held at 5 while the other actor's animationFlags bit 0x2000 is set.
    */
   private final void circleState() {

      if (selfActor.stateStep == 0) {
         requestedAnimId = 0x37;
         applyAnimation();
         // Example: the other actor at frame 8 with secondPhaseFrame 12 gives 6 - 12 + 8 = 2, so
         // this actor starts at frame 2; results of 1 or less leave it at 1.
         scratchN = 6 - otherActor.secondPhaseFrame + otherActor.animationFrame;

         if (scratchN > 5)
            selfActor.animationFrame = 5;
         else if (scratchN > 1)
            selfActor.animationFrame = scratchN;

         selfActor.stateStep++;
      }

      if (selfActor.stateStep == 1) {
         if (selfActor.animationFrame < 5)
            return;

         selfActor.stateStep++;
      }

      if (selfActor.stateStep > 1) {

         if ((otherActor.animationFlags & 0x2000) != 0)
            selfActor.animationFrame = 5;
      }
   }

   /**
    * Type 21: plays currentRow[79] once and ends when the animation clears itself.
    */
   private final void pickupState() {

      if (selfActor.stateStep == 0) {

         requestedAnimId = selfActor.currentRow[79];
         applyAnimation();
         selfActor.stateStep++;

      }

      if (selfActor.animationRecord == -1)
         selfActor.currentAction = 0;

   }

   /**
    * Special state. At step 2 it counts stunTimer down while stunTimer > 3 × mashCount, where
    * mashCount gathers type-22 and type-24 inputs. At step 3 it leaves after 20 frames or on a
    * modifier byte, and the modifier picks the direction handler.
    */
   private final void specialState() {

      if (selfActor.stateStep == 0) {
         selfActor.mashCount = 0;
         // Bit 26 makes applyAnimationTurning snap to bodyFacingAngle and changes how
         // computeTargetHeading and computeSteering treat the actor.
         selfActor.animationFlags |= 1 << 26;
         selfActor.stateStep++;
      }

      if (selfActor.stateStep == 1) {
         if (selfActor.animationFrame < selfActor.animationLength)
            return;

         // animationFlags bit 0x400 or zero health skips to step 5, which holds the last frame.
         if ((selfActor.animationFlags & 0x400) != 0 || selfActor.currentHealth <= 0) {
            selfActor.stateStep = 5;
         } else {

            // More than 3 ticks of stunTimer pick currentRow[134], otherwise currentRow[133].
            if (selfActor.stunTimer > 3) {
               requestedAnimId = selfActor.currentRow[134];
            }

            else {
               requestedAnimId = selfActor.currentRow[133];
            }

            applyAnimation();
            selfActor.stateStep++;
         }

      }

      if (selfActor.stateStep == 2) {

         if (selfActor.stunTimer > 0) {
            if (selfActor.currentHealth > 0) {

               // Example: stunTimer 30 with mashCount 4 counts down until stunTimer reaches 12, so
               // each mashed point cuts three ticks from the wait.
               if (selfActor.stunTimer > selfActor.mashCount * 3) {
                  selfActor.stunTimer--;
                  return;
               }
            }

            else {
               selfActor.stateStep = 5;
            }
         }

         if (selfActor.stateStep == 2) {

            // Leaving step 2 resets the timers and restarts elapsedFrames at 0 for the 20-tick
            // window of step 3.
            selfActor.stunTimer = 0;
            selfActor.stateFlags &= 0xefffffff;
            selfActor.elapsedFrames = 0;
            selfActor.stateStep++;
         }

      }

      if (selfActor.stateStep == 3) {
         scratchO = selfActor.elapsedFrames;
         if (scratchO < 20) {
            // A modifier byte on currentAction, set by a repeated type 24 action, leaves step 3
            // early with a chosen direction.
            scratchO = selfActor.currentAction & 0xff000000;
            if (scratchO == 0)
               return;
         }

         selfActor.stateStep++;
         selfActor.stateFlags &= 0xffdfffff;

         // The modifier byte picks the handler: 0x04 by angle, 0x05 and 0x06 side frames, 0x03
         // front, 0x08 far side and 0x07 back. Any other value, including the elapsedFrames count
         // after a timeout, uses currentRow[55] or [56].
         switch (scratchO) {
         case 67108864:
            pickDirectionByAngle();
            break;

         case 83886080:
            pickSideState();
            break;

         case 100663296:
            pickSideStateB();
            break;

         case 50331648:
            pickFront();
            break;

         case 134217728:
            pickFarSide();
            break;

         case 117440512:
            pickBack();
            break;

         default:
            if ((selfActor.relationFlags & 0x40000000) != 0) {
               requestedAnimId = selfActor.currentRow[56];
            } else {
               requestedAnimId = selfActor.currentRow[55];
            }

            applyAnimation();
            break;
         }

      }

      // Step 4 ends once updateMotion sets bit 0x4 at thirdPhaseFrame.
      if (selfActor.stateStep == 4)
         if ((selfActor.animationFlags & 0x4) != 0)
            selfActor.currentAction = 0;

      if (selfActor.stateStep == 5)
         selfActor.animationFrame = selfActor.animationLength;

   }

   /**
    * Picks a getting-up frame by testing a one-unit step forward and backward along the heading. A
    * step counts only if joints 1 and 12 stay inside the margin; the allowed step that leaves the
    * root nearer the arena centre wins, and relationFlags bit 30 picks between each pair of
    * frames.
    */
   private final void pickDirectionByAngle() {
      int sinHeading = FixedMath.sin(selfActor.facingAngle);
      tempZ = FixedMath.cos(selfActor.facingAngle);
      scratchA = sinHeading;

      // distance of the root joint after a step forward, if joints 1 and 12 stay inside
      scratchP = 655360000;
      scratchN = selfActor.jointX[1] + tempZ;
      scratchO = selfActor.jointZ[1] + scratchA;

      int reach = scratchN < 0 ? -scratchN : scratchN;
      // 13107 is a margin of 0.2, so each joint coordinate must stay within 6.8 of the centre; for
      // example x = 6.9 blocks the step.
      reach += 13107;

      if (reach <= 458752) {
         reach = scratchO < 0 ? -scratchO : scratchO;
         reach += 13107;
      }

      if (reach <= 458752) {
         scratchN = selfActor.jointX[12] + tempZ;
         scratchO = selfActor.jointZ[12] + scratchA;

         reach = scratchN < 0 ? -scratchN : scratchN;
         reach += 13107;

         if (reach <= 458752) {
            reach = scratchO < 0 ? -scratchO : scratchO;
            reach += 13107;
         }

         if (reach <= 458752) {
            scratchN = selfActor.jointX[0] + tempZ;
            scratchO = selfActor.jointZ[0] + scratchA;
            scratchP = FixedMath.sqrt(mulFixed(scratchN, scratchN) + mulFixed(scratchO, scratchO));
         }

      }

      // same for a step backward
      tempZ = -tempZ;
      scratchA = -scratchA;
      scratchQ = 655360000;
      scratchN = selfActor.jointX[1] + tempZ;
      scratchO = selfActor.jointZ[1] + scratchA;

      reach = scratchN < 0 ? -scratchN : scratchN;
      reach += 13107;

      if (reach <= 458752) {
         reach = scratchO < 0 ? -scratchO : scratchO;
         reach += 13107;
      }

      if (reach <= 458752) {
         scratchN = selfActor.jointX[12] + tempZ;
         scratchO = selfActor.jointZ[12] + scratchA;

         reach = scratchN < 0 ? -scratchN : scratchN;
         reach += 13107;

         if (reach <= 458752) {
            reach = scratchO < 0 ? -scratchO : scratchO;
            reach += 13107;
         }

         if (reach <= 458752) {
            scratchN = selfActor.jointX[0] + tempZ;
            scratchO = selfActor.jointZ[0] + scratchA;
            scratchQ = FixedMath.sqrt(mulFixed(scratchN, scratchN) + mulFixed(scratchO, scratchO));
         }
      }

      // Ties go forward. Both steps blocked fall back to currentRow[55] or [56]; a forward step
      // uses [59] or [60], a backward step [57] or [58].
      if (scratchQ >= scratchP) {

         if (scratchP >= 655360000) {

            if ((selfActor.relationFlags & 0x40000000) != 0) {
               requestedAnimId = selfActor.currentRow[56];
            } else {
               requestedAnimId = selfActor.currentRow[55];
            }

         }

         else if ((selfActor.relationFlags & 0x40000000) == 0) {
            requestedAnimId = selfActor.currentRow[59];
         } else {
            requestedAnimId = selfActor.currentRow[60];
         }

      }

      else if (scratchQ >= 655360000) {

         if ((selfActor.relationFlags & 0x40000000) != 0) {
            requestedAnimId = selfActor.currentRow[56];
         } else {
            requestedAnimId = selfActor.currentRow[55];
         }

      }

      else if ((selfActor.relationFlags & 0x40000000) == 0) {
         requestedAnimId = selfActor.currentRow[57];
      } else {
         requestedAnimId = selfActor.currentRow[58];
      }

      applyAnimation();
   }

   /**
    * Modifier 0x05: picks one of currentRow[69] to [72] by relationFlags bit 30 and by whether the
    * opponent is within 1.5 (98304).
    */
   private final void pickSideState() {

      if ((selfActor.relationFlags & 0x40000000) != 0) {

         if (selfActor.distanceToOpponent <= 98304) {
            requestedAnimId = selfActor.currentRow[72];
         } else {
            requestedAnimId = selfActor.currentRow[71];
         }

      } else if (selfActor.distanceToOpponent <= 98304) {
         requestedAnimId = selfActor.currentRow[70];
      } else {
         requestedAnimId = selfActor.currentRow[69];
      }

      applyAnimation();
   }

   /**
    * Modifier 0x06: picks one of currentRow[65] to [68] the same way as pickSideState.
    */
   private final void pickSideStateB() {

      if ((selfActor.relationFlags & 0x40000000) != 0) {

         if (selfActor.distanceToOpponent <= 98304) {
            requestedAnimId = selfActor.currentRow[68];
         } else {
            requestedAnimId = selfActor.currentRow[67];
         }

      } else if (selfActor.distanceToOpponent <= 98304) {
         requestedAnimId = selfActor.currentRow[66];
      } else {
         requestedAnimId = selfActor.currentRow[65];
      }

      applyAnimation();
   }

   /**
    * Modifier 0x03: currentRow[63], or [64] when relationFlags bit 30 is set.
    */
   private final void pickFront() {

      if ((selfActor.relationFlags & 0x40000000) != 0)
         requestedAnimId = selfActor.currentRow[64];
      else
         requestedAnimId = selfActor.currentRow[63];

      applyAnimation();
   }

   /**
    * Modifier 0x07: currentRow[62] needs bit 30 clear and at least 1.6 (104858) of room behind;
    * otherwise the default currentRow[55] or [56] plays.
    */
   private final void pickBack() {
      if ((selfActor.relationFlags & 0x40000000) != 0 || selfActor.edgeDistanceBehind < 104858) {
         if ((selfActor.relationFlags & 0x40000000) != 0) {
            requestedAnimId = selfActor.currentRow[56];
         } else {
            requestedAnimId = selfActor.currentRow[55];
         }

         applyAnimation();
         return;
      }

      requestedAnimId = selfActor.currentRow[62];
      applyAnimation();
   }

   /**
    * Modifier 0x08: currentRow[61] needs bit 30 set and at least 2.6 (170394) of room ahead;
    * otherwise the default currentRow[55] or [56] plays.
    */
   private final void pickFarSide() {

      if ((selfActor.relationFlags & 0x40000000) != 0 && selfActor.edgeDistanceAhead >= 170394) {
         requestedAnimId = selfActor.currentRow[61];
      } else {

         if ((selfActor.relationFlags & 0x40000000) != 0) {
            requestedAnimId = selfActor.currentRow[56];
         } else {
            requestedAnimId = selfActor.currentRow[55];
         }

      }

      applyAnimation();
   }

   /**
    * Type 25: fallback currentRow[80] and transition currentRow[77]; the state ends at once when
    * animationFlags has all of the bits in 0x1230.
    */
   private final void flankState() {
      scratchS = selfActor.currentRow[80];
      requestedAnimId = selfActor.currentRow[77];

      if ((selfActor.animationFlags & 0x1230) == 0x1230) {
         selfActor.currentAction = 0;
         return;
      }

      chaseOrHoldState();
   }

   /**
    * Type 26: fallback currentRow[81] and transition currentRow[82]; the state ends when all of
    * the bits in 0x1430 are set.
    */
   private final void pickRearState() {
      scratchS = selfActor.currentRow[81];
      requestedAnimId = selfActor.currentRow[82];

      if ((selfActor.animationFlags & 0x1430) == 0x1430) {
         selfActor.currentAction = 0;
         return;
      }

      chaseOrHoldState();
   }

   /**
    * Type 27: fallback currentRow[2] and transition currentRow[82].
    */
   private final void supportState() {
      scratchS = selfActor.currentRow[2];
      requestedAnimId = selfActor.currentRow[82];
      chaseOrHoldState();
   }

   /**
    * Type 28: plays currentRow[112] once and ends when the animation clears itself.
    */
   private final void taunt() {
      if (selfActor.stateStep == 0) {
         requestedAnimId = selfActor.currentRow[112];
         applyAnimation();
         selfActor.stateStep++;
      }

      if (selfActor.animationRecord == -1)
         selfActor.currentAction = 0;
   }

   /**
    * Type 29: approachState with fallback currentRow[1] and transition currentRow[85].
    */
   private final void stanceA() {
      scratchS = selfActor.currentRow[1];
      requestedAnimId = selfActor.currentRow[85];
      approachState();
   }

   /**
    * Type 30: approachState with fallback currentRow[1] and transition currentRow[86].
    */
   private final void stanceB() {
      scratchS = selfActor.currentRow[1];
      requestedAnimId = selfActor.currentRow[86];
      approachState();
   }

   /**
    * Type 31: plays currentRow[113] once and ends with it.
    */
   private final void emoteA() {
      if (selfActor.stateStep == 0) {
         requestedAnimId = selfActor.currentRow[113];
         applyAnimation();
         selfActor.stateStep++;
      }

      if (selfActor.animationRecord == -1)
         selfActor.currentAction = 0;

   }

   /**
    * Type 32: plays currentRow[114] once and ends with it.
    */
   private final void emoteB() {
      if (selfActor.stateStep == 0) {
         requestedAnimId = selfActor.currentRow[114];
         applyAnimation();
         selfActor.stateStep++;
      }

      if (selfActor.animationRecord == -1)
         selfActor.currentAction = 0;

   }

   /**
    * Type 33: plays the state's own frame. When the new record has bit 28, the frame count from
    * before the switch is restored, so the animation continues from the same point instead of
    * frame 1.
    */
   private final void emoteC() {
      if (selfActor.stateStep == 0) {

         scratchS = selfActor.animationFrame;
         applyAnimation();

         if ((selfActor.animationFlags & (1 << 28)) != 0) {
            selfActor.animationFrame = scratchS;
         }

         selfActor.stateStep++;
      }

      if (selfActor.animationRecord == -1)
         selfActor.currentAction = 0;

   }

   /**
    * Launch state. The target is the opponent's position sampled at step 0, minus the rotated
    * offset. From flightFrames it solves speeds that land after launchFlightFrames frames. While
    * airborne, speedY is reduced by gravity × gravityScale each tick.
    */
   private final void launchState() {

      if (selfActor.stateStep == 0) {
         applyAnimation();
         selfActor.targetPointX = otherActor.jointX[0];
         selfActor.targetPointZ = otherActor.jointZ[0];
         selfActor.stateStep++;
      }

      if (selfActor.stateStep == 1) {

         if (selfActor.animationFrame < selfActor.takeOffFrame) {
            return;
         }

         {
            offsetX = selfActor.targetOffsetX;
            offsetY = selfActor.targetOffsetZ;
            accumX = selfActor.facingAngle;

            int headingSin = FixedMath.sin(accumX);
            int headingCos = FixedMath.cos(accumX);

            // The offset is rotated by facingAngle with the same cos/sin form as applyHeading and
            // endJump, so it is given in the actor's own frame.
            selfActor.targetPointX -= mulFixed(headingCos, offsetX) - mulFixed(headingSin, offsetY);
            selfActor.targetPointZ -= mulFixed(headingSin, offsetX) + mulFixed(headingCos, offsetY);

            scratchO = selfActor.launchFlightFrames;
            // launchFlightFrames divides below, so it must be non-zero.
            scratchQ = scratchO << 16;

            // The push is -|gravity × gravityScale|, and speedY uses the same formula as
            // attackState with launchFlightFrames as the time; mulFixed(32768, v) halves v.
            scratchV = mulFixed(selfActor.gravityScale, MatchState.gravity);

            if (scratchV < 0) {
               scratchV = -scratchV;
            }

            selfActor.verticalPush = -scratchV;

            {
               scratchV = MatchState.gravity - scratchV;
               scratchV = mulFixed(scratchV, 65536 + scratchQ);
               scratchV = mulFixed(32768, scratchV);

               scratchN = selfActor.landingHeight - selfActor.jointY[0];
               scratchN = divFixed(scratchN, scratchQ);

               scratchO = scratchN;
               scratchO += scratchV;
            }

            selfActor.speedY = scratchO;

            {
               scratchN = selfActor.jointX[0];
               scratchO = selfActor.targetPointX;
               scratchV = scratchO;
               scratchV -= scratchN;

               scratchN = selfActor.jointZ[0];
               scratchO = selfActor.targetPointZ;
               scratchW = scratchO;
               scratchW -= scratchN;

               scratchO = divFixed(scratchV, scratchQ);
               selfActor.speedX = scratchO;
               scratchO = divFixed(scratchW, scratchQ);
               selfActor.speedZ = scratchO;
            }
         }

         takeOff();
         selfActor.stateFlags |= 0x400000;
         selfActor.animationFlags |= 0x8;
         // elapsedFrames restarts at take-off.
         selfActor.elapsedFrames = 0;
         selfActor.stateStep++;
      }

      if (selfActor.stateStep == 2) {

         if ((selfActor.stateFlags & 0x20000000) != 0) {
            // An extra pull each airborne tick, on top of the gravity - verticalPush that
            // integrateVelocity applies.
            selfActor.speedY -= mulFixed(MatchState.gravity, selfActor.gravityScale);
            return;
         }

         selfActor.animationFlags &= ~0x8;
         selfActor.speedX = 0;
         selfActor.speedY = 0;
         selfActor.speedZ = 0;
         selfActor.currentAction = 0;
         return;
      }

   }

   /**
    * Pull-back. The count runs down two frames per tick. Below cancelReleaseFrame, animationFlags
    * bit 1 is released so a new segment can start, and at 0 the animation is cleared.
    */
   private final void pushState() {
      selfActor.animationFrame -= 2;

      if (selfActor.animationFrame > 0) {
         if (selfActor.animationFrame <= selfActor.cancelReleaseFrame)
            selfActor.animationFlags &= ~1;

         return;
      }

      // A frame of 0 clears the animation (animationRecord -1) through commitAnimation.
      requestedAnimId = 0;
      applyAnimation();
      selfActor.currentAction = 0;
   }

   /**
    * Charge state. It moves toward the target point captured at step 0, capped at reach
    * attackReach, spreading the remaining move evenly over the frames left until secondPhaseFrame.
    * targetPointX and targetPointZ are reused as the per-tick step.
    */
   private final void chargeState() {

      if (selfActor.stateStep == 0) {
         applyAnimation();
         selfActor.targetPointX = otherActor.jointX[0];
         selfActor.targetPointZ = otherActor.jointZ[0];
         selfActor.stateStep++;
         // Returns here so the point sampled this tick is not used before chargeStartFrame.
         return;
      }

      if (selfActor.stateStep == 1) {
         if (selfActor.animationFrame < selfActor.chargeStartFrame)
            return;

         scratchP = selfActor.bearingToOpponent;

         // Keeps the angle non-zero because facingOverride = 0 means "no override" in
         // computeTargetHeading.
         if (scratchP == 0)
            scratchP++;

         scratchN = selfActor.targetPointX - selfActor.jointX[0];
         scratchO = selfActor.targetPointZ - selfActor.jointZ[0];

         // Example: a target 3.0 away with attackReach 2.0 scales both components by 2/3.
         tempZ = FixedMath.sqrt(mulFixed(scratchN, scratchN) + mulFixed(scratchO, scratchO));

         if (tempZ > selfActor.attackReach) {
            scratchQ = divFixed(selfActor.attackReach, tempZ);
            scratchN = mulFixed(scratchQ, scratchN);
            scratchO = mulFixed(scratchQ, scratchO);
         }

         int angleSin = FixedMath.sin(scratchP);
         int angleCos = FixedMath.cos(scratchP);

         // The offset is rotated by the bearing scratchP, which also becomes the heading override,
         // so it is taken in the facing the actor turns to.
         scratchN -= mulFixed(angleCos, selfActor.targetOffsetX) - mulFixed(angleSin, selfActor.targetOffsetZ);
         scratchO -= mulFixed(angleSin, selfActor.targetOffsetX) + mulFixed(angleCos, selfActor.targetOffsetZ);

         // Frames left including this one; for example secondPhaseFrame 12 at frame 8 gives 5, so
         // the move is split into fifths.
         scratchV = selfActor.secondPhaseFrame - selfActor.animationFrame + 1;
         scratchV <<= 16;

         selfActor.targetPointX = divFixed(scratchN, scratchV);
         selfActor.targetPointZ = divFixed(scratchO, scratchV);
         selfActor.facingOverride = scratchP;
         selfActor.stateStep++;
      }

      if (selfActor.stateStep == 2) {
         if (selfActor.animationFrame > selfActor.secondPhaseFrame) {
            selfActor.currentAction = 0;
            return;
         }

         // One step is added per tick until the frame passes secondPhaseFrame.
         selfActor.positionX += selfActor.targetPointX;
         selfActor.positionZ += selfActor.targetPointZ;

      }

   }

   /**
    * Counter state. It waits until the other actor's animation is near its end, then takes a type
    * 0x0f (983040) action with this frame if within reach attackReach.
    */
   private final void counterState() {
      // While bit 0x10000000 is set, resolveSequence drops incoming actions other than types 0x16
      // and 0x18.
      selfActor.stateFlags |= 0x10000000;

      if (otherActor.currentAnimation == 0) {
         selfActor.animationFlags &= ~1;
         selfActor.currentAction = 0;
         return;
      }

      // Example: the other actor at frame 9 with playerSide 1 and secondPhaseFrame 12 gives 10 <
      // 12, so it keeps waiting; the counter fires at frame 11.
      if (otherActor.animationFrame + otherActor.playerSide < otherActor.secondPhaseFrame)
         return;

      selfActor.stateFlags &= 0xefffffff;

      if (selfActor.distanceToOpponent > selfActor.attackReach) {
         selfActor.animationFlags &= ~1;
         selfActor.currentAction = 0;
         return;
      }

      // currentAction becomes type 0x0f (blockState) with the state's frame. stateStep goes from 0
      // to 1, so blockState skips its own step 0, whose animation and speed reset happen here.
      selfActor.currentAction = requestedAnimId + 983040;
      selfActor.animationFlags &= ~0x100;
      selfActor.stateFlags &= ~0x200000;
      // The same mirror copy as in dodgeState.
      scratchN = otherActor.animationFlags << 13;
      scratchN ^= otherActor.stateFlags;

      if ((scratchN & 0x200000) != 0)
         selfActor.stateFlags |= 0x200000;

      applyAnimation();
      selfActor.speedX = 0;
      selfActor.speedY = 0;
      selfActor.speedZ = 0;
      selfActor.stateStep++;
   }

   /**
    * Type 37: getting up. It ends at once when the root is 9.0 or more from the centre on either
    * axis. scratchW picks the path: it is set when the other actor lacks bit 0x8000 and has
    * relationFlags bit 29, or when the opponent is 3.0 or more away.
    */
   private final void riseState() {
      scratchW = 0;

      scratchV = selfActor.jointX[0];

      if (scratchV < 0)
         scratchV = -scratchV;

      if (scratchV >= 589824) {
         selfActor.currentAction = 0;
         return;
      }

      scratchV = selfActor.jointZ[0];

      if (scratchV < 0) {
         scratchV = -scratchV;
      }

      if (scratchV >= 589824) {
         selfActor.currentAction = 0;
         return;
      }

      if ((otherActor.animationFlags & 0x8000) == 0) {

         scratchO = selfActor.relationFlags;
         scratchO |= otherActor.relationFlags;

         if ((otherActor.relationFlags & 0x20000000) != 0) {
            scratchW++;
         }

      }

      if (selfActor.distanceToOpponent >= 196608 && scratchW == 0) {
         scratchW++;
      }

      if (selfActor.stateStep == 0) {

         requestedAnimId = selfActor.currentRow[79];

         if (selfActor.currentAnimation != requestedAnimId)
            applyAnimation();

         selfActor.stateStep++;
      }

      if (selfActor.stateStep == 1) {

         // Waits past frame 5, then either ends through step 3 or plays currentRow[152] from frame
         // 6.
         if (selfActor.animationFrame <= 5)
            return;

         if (scratchW == 0) {
            selfActor.stateStep = 3;
         }

         else {
            requestedAnimId = selfActor.currentRow[152];

            applyAnimation();

            selfActor.animationFrame = 6;
            selfActor.stateStep++;
         }
      }

      if (selfActor.stateStep == 2) {

         if (selfActor.animationFrame <= selfActor.animationLength)
            return;

         if (scratchW == 0) {
            // Without scratchW, currentRow[155] plays and the state stays at step 2.
            requestedAnimId = selfActor.currentRow[155];
         }

         else {
            // Shifting animationFlags left by 13 moves its bit 0x100 onto 0x200000 to read the
            // effective facing. Bit 0x4000 on the frame keeps the anchor in commitAnimation.
            scratchO = selfActor.animationFlags << 13 ^ selfActor.stateFlags;
            if ((scratchO & 0x200000) == 0) {
               requestedAnimId = selfActor.currentRow[154];
            } else {
               requestedAnimId = selfActor.currentRow[153];
            }

            requestedAnimId |= (1 << 14);
         }

         applyAnimation();
      }

      if (selfActor.stateStep == 3) {
         // Step 3 ends after frame 10.
         if (selfActor.animationFrame > 10) {
            selfActor.currentAction = 0;
         }
      }
   }

   /**
    * Type 39: waits for secondPhaseFrame, then within attackReach switches to a type 0x10 action
    * (dodgeState) with the state's frame and runs dodgeState's later steps in this same tick when
    * their conditions already hold.
    */
   private final void finishState() {

      scratchO = selfActor.animationFlags &= ~0x2000;

      scratchN = otherActor.animationFrame + otherActor.playerSide - otherActor.secondPhaseFrame;

      if (selfActor.animationFrame < selfActor.secondPhaseFrame) {
         return;
      }

      if (selfActor.distanceToOpponent > selfActor.attackReach) {
         selfActor.currentAction = 0;
         return;
      }

      selfActor.currentAction = requestedAnimId + 1048576;
      applyAnimation();
      selfActor.stateFlags |= 0x10000000;
      selfActor.speedX = 0;
      selfActor.speedY = 0;
      selfActor.speedZ = 0;

      // stateStep goes from 0 to 2, matching dodgeState's step 2 for the ticks that follow.
      selfActor.stateStep++;
      selfActor.stateStep++;

      {
         scratchO = selfActor.landingFrame;
         tempZ = selfActor.animationFrame;

         if (selfActor.animationFrame < scratchO)
            return;
      }

      selfActor.stateFlags &= ~0x400000;
      selfActor.stateStep++;

      if ((selfActor.stateFlags & 0x20000000) != 0) {
         selfActor.animationFrame = selfActor.landingFrame;
         return;
      }

      selfActor.stateFlags &= ~0x800000;
      selfActor.animationFlags &= ~0x8;

      if (MatchState.roundTime > 0 && (selfActor.stateFlags & 0x8000000) == 0 && (otherActor.stateFlags & 0x8000000) == 0) {
         Joints.onHit(selfActor.playerSide);
         scratchO = selfActor.attackDamage;
         selfActor.currentHealth -= scratchO;
         if (selfActor.currentHealth <= 0)
            selfActor.stateFlags |= 0x8000000;
      }

      selfActor.stunTimer = scratchO;

      if ((selfActor.animationFlags & (1 << 15)) == 0) {

         if (selfActor.currentHealth >= 0) {
            selfActor.stateFlags &= 0xefffffff;
            selfActor.currentAction = 0;
            return;
         }

         if (selfActor.followUpAnimations[1] != 0) {
            selfActor.forcedAction = 0x170001;
         } else {
            selfActor.forcedAction = selfActor.currentRow[54] + (0xd << 16);
         }
      }

      selfActor.stateStep++;
      if (selfActor.animationFrame >= selfActor.animationLength) {
         selfActor.animationFrame = selfActor.animationLength;
         selfActor.forcedAction = 0x180000;
      }
   }

   /**
    * Rebuilds every per-animation parameter from the record at AnimData.indexOf(frame). Field 0 is
    * a bit mask of optional blocks, and the blocks are read in a fixed bit order. The cursor
    * scratchR must advance by exactly the block sizes read here; any change in count shifts every
    * later field. The final cursor is stored in scriptCursor, where runScript starts reading.
    */
   private final void loadAnimationRecord() {
      int animRecord = AnimData.indexOf(requestedAnimId & 0x3fff);
      // animationRecord is set before any field is read; only commitAnimation's frame-0 path sets
      // it to -1.
      selfActor.animationRecord = animRecord;

      // Zeroes scratchV through XOR, and scratchW becomes all ones. The following fields and the
      // whole followUpAnimations array are reset so that blocks absent from this record leave no
      // values from the previous animation.
      scratchV ^= scratchV;
      scratchW = ~scratchV;

      selfActor.facingOffset = scratchV;
      selfActor.followOnAnimation = scratchV;

      for (int idx = 0; idx < selfActor.followUpAnimations.length; idx++) {
         selfActor.followUpAnimations[idx] = scratchV;
      }

      selfActor.animationPhase = scratchV;
      selfActor.targetOffsetX = scratchV;
      selfActor.targetOffsetZ = scratchV;
      selfActor.secondPhaseFrame = scratchV;
      selfActor.gravityScale = 0;
      selfActor.cancelLimitFrame = 0;
      selfActor.transitionFrame = 0;
      selfActor.damageAtRangeStart = 0;
      selfActor.stateFlags &= 0xffff7fff;

      // Field 0 is the block mask, field 1 the length, field 2 the flags and field 3 the packed
      // stances; the optional blocks follow in mask-bit order.
      scratchR = 0;
      scratchX = AnimData.get(animRecord, scratchR);
      scratchR++;

      selfActor.recordBlockMask = scratchX;

      scratchV = AnimData.get(animRecord, scratchR);
      scratchR++;
      // thirdPhaseFrame and phaseEndFrame default to one past animationLength. They are overwritten
      // only when block bit 0 is present.
      selfActor.animationLength = scratchV;
      scratchV++;
      selfActor.thirdPhaseFrame = scratchV;
      selfActor.phaseEndFrame = scratchV;

      scratchO = AnimData.get(animRecord, scratchR);
      scratchR++;
      // The flags are stored twice: animationFlags changes during play, while recordFlags keeps
      // the record's value for walkState, runState, jumpState and fallState.
      selfActor.animationFlags = scratchO;
      selfActor.recordFlags = scratchO;

      if ((selfActor.animationFlags & (1 << 6)) != 0) {
         selfActor.facingOffset = 32768;
      }

      tempZ = AnimData.get(animRecord, scratchR);
      scratchR++;

      // Field 3 packs two 3-bit values in its low 6 bits and the remainder above them. For
      // example, 0b101_011_010 gives startStance=2, endStance=3, blendMode=5.
      selfActor.startStance = (byte) (tempZ & 7);
      tempZ >>= 3;
      selfActor.endStance = (byte) (tempZ & 7);
      tempZ >>= 3;
      selfActor.blendMode = (byte) tempZ;

      // Block bit 0, three slots: the phase frames. animationPhase 1 starts the phase walk in
      // updateMotion, and bit 0x2 marks the first phase.
      if ((scratchX & 1) != 0) {
         selfActor.secondPhaseFrame = AnimData.get(animRecord, scratchR);
         scratchR++;
         selfActor.thirdPhaseFrame = AnimData.get(animRecord, scratchR);
         scratchR++;
         selfActor.phaseEndFrame = AnimData.get(animRecord, scratchR);
         scratchR++;
         selfActor.animationPhase = 1;
         selfActor.animationFlags |= 2;
      }

      // Block bit 1 takes 10 slots: eight values are read and the two after reactionAnimation are
      // skipped.
      if ((scratchX & 2) != 0) {
         selfActor.strikeMask = AnimData.get(animRecord, scratchR);
         scratchR++;
         selfActor.sliceBk = AnimData.get(animRecord, scratchR);
         scratchR++;
         selfActor.attackDamage = AnimData.get(animRecord, scratchR);
         scratchR++;
         selfActor.attackReach = AnimData.get(animRecord, scratchR);
         scratchR++;

         selfActor.reactionType = AnimData.get(animRecord, scratchR);
         scratchR++;
         selfActor.attackHeight = AnimData.get(animRecord, scratchR);
         scratchR++;

         selfActor.reactionAnimation = AnimData.get(animRecord, scratchR);
         scratchR++;
         scratchR++;
         scratchR++;

         selfActor.recoilLength = AnimData.get(animRecord, scratchR);
         scratchR++;
      }

      // Block bit 2 takes 6 slots, the one after landingFrame being skipped.
      if ((scratchX & 4) != 0) {
         selfActor.takeOffFrame = AnimData.get(animRecord, scratchR);
         scratchR++;
         selfActor.airborneHoldFrame = AnimData.get(animRecord, scratchR);
         scratchR++;
         selfActor.landingFrame = AnimData.get(animRecord, scratchR);
         scratchR++;
         scratchR++;

         selfActor.landingHeight = AnimData.get(animRecord, scratchR);
         scratchR++;
         selfActor.positionMode = AnimData.get(animRecord, scratchR);
         scratchR++;
      }

      // Block bit 3 takes 2 slots; only the second is read.
      if ((scratchX & 8) != 0) {
         scratchR++;
         selfActor.gravityScale = AnimData.get(animRecord, scratchR);
         scratchR++;
      }

      // Block bit 4 takes 6 slots, the last one skipped, and overrides the values from block bit 1
      // when both are present.
      if ((scratchX & 16) != 0) {
         selfActor.reactionAnimation = AnimData.get(animRecord, scratchR);
         scratchR++;
         selfActor.attackDamage = AnimData.get(animRecord, scratchR);
         scratchR++;
         selfActor.attackReach = AnimData.get(animRecord, scratchR);
         scratchR++;
         scratchO = AnimData.get(animRecord, scratchR);
         scratchR++;
         selfActor.facingOffset = scratchO;

         selfActor.attackHeight = AnimData.get(animRecord, scratchR);
         scratchR++;
         scratchR++;
      }

      // Block bit 5: one value sets both landingFrame and airborneHoldFrame, so tickTimer pulls
      // back to the landing frame itself; a facingOffset follows.
      if ((scratchX & 32) != 0) {
         selfActor.airborneHoldFrame = selfActor.landingFrame = AnimData.get(animRecord, scratchR);
         scratchR++;
         scratchO = AnimData.get(animRecord, scratchR);
         scratchR++;
         selfActor.facingOffset = scratchO;
      }

      // Block bit 6 takes 5 slots, read by attackState, launchState and chargeState.
      if ((scratchX & 64) != 0) {
         selfActor.targetOffsetX = AnimData.get(animRecord, scratchR);
         scratchR++;
         selfActor.targetOffsetZ = AnimData.get(animRecord, scratchR);
         scratchR++;
         selfActor.launchFlightFrames = AnimData.get(animRecord, scratchR);
         scratchR++;
         selfActor.gravityScale = AnimData.get(animRecord, scratchR);
         scratchR++;
         selfActor.chargeStartFrame = AnimData.get(animRecord, scratchR);
         scratchR++;

         // These two frame numbers get a reduced targetOffsetX, and 0x1cd also a mirrored
         // targetOffsetZ, after loading. The values are reloaded on each call, so the shift does
         // not accumulate.
         if ((requestedAnimId & 0x3fff) == 0x1cd) {
            selfActor.targetOffsetX = selfActor.targetOffsetX >> 2;
            selfActor.targetOffsetZ = -selfActor.targetOffsetZ;
         }

         if ((requestedAnimId & 0x3fff) == 0x109) {
            selfActor.targetOffsetX >>= 2;
         }

      }

      // Block bit 7 takes 2 slots; pushState uses cancelReleaseFrame. Mask bit 8 has no block
      // here.
      if ((scratchX & 128) != 0) {
         selfActor.cancelLimitFrame = AnimData.get(animRecord, scratchR);
         scratchR++;
         selfActor.cancelReleaseFrame = AnimData.get(animRecord, scratchR);
         scratchR++;
      }

      // Block bit 9 takes 2 slots.
      if ((scratchX & 512) != 0) {
         selfActor.transitionFrame = AnimData.get(animRecord, scratchR);
         scratchR++;
         selfActor.fadeStartFrame = AnimData.get(animRecord, scratchR);
         scratchR++;
      }

      // Block bit 10: the follow-on frame that updateMotion chains to.
      if ((scratchX & 1024) != 0) {
         selfActor.followOnAnimation = AnimData.get(animRecord, scratchR);
         scratchR++;
      }

      // Bits 11 through 29 each load one (followUpFrames, followUpAnimations,
      // closeFollowUpAnimations) triple into slots 0..18. Every slot from 2 upward also sets
      // stateFlags bit 0x8000. applyScheduledAnimation later plays followUpAnimations[i] once
      // animationFrame reaches followUpFrames[i].
      if ((scratchX & 2048) != 0) {
         selfActor.followUpFrames[0] = AnimData.get(animRecord, scratchR);
         scratchR++;
         selfActor.followUpAnimations[0] = AnimData.get(animRecord, scratchR);
         scratchR++;
         selfActor.closeFollowUpAnimations[0] = AnimData.get(animRecord, scratchR);
         scratchR++;
      }

      if ((scratchX & 4096) != 0) {
         selfActor.followUpFrames[1] = AnimData.get(animRecord, scratchR);
         scratchR++;
         selfActor.followUpAnimations[1] = AnimData.get(animRecord, scratchR);
         scratchR++;
         selfActor.closeFollowUpAnimations[1] = AnimData.get(animRecord, scratchR);
         scratchR++;
      }

      if ((scratchX & 8192) != 0) {
         selfActor.stateFlags |= 0x8000;
         selfActor.followUpFrames[2] = AnimData.get(animRecord, scratchR);
         scratchR++;
         selfActor.followUpAnimations[2] = AnimData.get(animRecord, scratchR);
         scratchR++;
         selfActor.closeFollowUpAnimations[2] = AnimData.get(animRecord, scratchR);
         scratchR++;
      }

      if ((scratchX & 16384) != 0) {
         selfActor.stateFlags |= 0x8000;
         selfActor.followUpFrames[3] = AnimData.get(animRecord, scratchR);
         scratchR++;
         selfActor.followUpAnimations[3] = AnimData.get(animRecord, scratchR);
         scratchR++;
         selfActor.closeFollowUpAnimations[3] = AnimData.get(animRecord, scratchR);
         scratchR++;
      }

      if ((scratchX & 32768) != 0) {
         selfActor.stateFlags |= 0x8000;
         selfActor.followUpFrames[4] = AnimData.get(animRecord, scratchR);
         scratchR++;
         selfActor.followUpAnimations[4] = AnimData.get(animRecord, scratchR);
         scratchR++;
         selfActor.closeFollowUpAnimations[4] = AnimData.get(animRecord, scratchR);
         scratchR++;
      }

      if ((scratchX & 65536) != 0) {
         selfActor.stateFlags |= 0x8000;
         selfActor.followUpFrames[5] = AnimData.get(animRecord, scratchR);
         scratchR++;
         selfActor.followUpAnimations[5] = AnimData.get(animRecord, scratchR);
         scratchR++;
         selfActor.closeFollowUpAnimations[5] = AnimData.get(animRecord, scratchR);
         scratchR++;
      }

      if ((scratchX & 131072) != 0) {
         selfActor.stateFlags |= 0x8000;
         selfActor.followUpFrames[6] = AnimData.get(animRecord, scratchR);
         scratchR++;
         selfActor.followUpAnimations[6] = AnimData.get(animRecord, scratchR);
         scratchR++;
         selfActor.closeFollowUpAnimations[6] = AnimData.get(animRecord, scratchR);
         scratchR++;
      }

      if ((scratchX & 262144) != 0) {
         selfActor.stateFlags |= 0x8000;
         selfActor.followUpFrames[7] = AnimData.get(animRecord, scratchR);
         scratchR++;
         selfActor.followUpAnimations[7] = AnimData.get(animRecord, scratchR);
         scratchR++;
         selfActor.closeFollowUpAnimations[7] = AnimData.get(animRecord, scratchR);
         scratchR++;
      }

      if ((scratchX & 524288) != 0) {
         selfActor.stateFlags |= 0x8000;
         selfActor.followUpFrames[8] = AnimData.get(animRecord, scratchR);
         scratchR++;
         selfActor.followUpAnimations[8] = AnimData.get(animRecord, scratchR);
         scratchR++;
         selfActor.closeFollowUpAnimations[8] = AnimData.get(animRecord, scratchR);
         scratchR++;
      }

      if ((scratchX & 1048576) != 0) {
         selfActor.stateFlags |= 0x8000;
         selfActor.followUpFrames[9] = AnimData.get(animRecord, scratchR);
         scratchR++;
         selfActor.followUpAnimations[9] = AnimData.get(animRecord, scratchR);
         scratchR++;
         selfActor.closeFollowUpAnimations[9] = AnimData.get(animRecord, scratchR);
         scratchR++;
      }

      if ((scratchX & 2097152) != 0) {
         selfActor.stateFlags |= 0x8000;
         selfActor.followUpFrames[10] = AnimData.get(animRecord, scratchR);
         scratchR++;
         selfActor.followUpAnimations[10] = AnimData.get(animRecord, scratchR);
         scratchR++;
         selfActor.closeFollowUpAnimations[10] = AnimData.get(animRecord, scratchR);
         scratchR++;
      }

      if ((scratchX & 4194304) != 0) {
         selfActor.stateFlags |= 0x8000;
         selfActor.followUpFrames[11] = AnimData.get(animRecord, scratchR);
         scratchR++;
         selfActor.followUpAnimations[11] = AnimData.get(animRecord, scratchR);
         scratchR++;
         selfActor.closeFollowUpAnimations[11] = AnimData.get(animRecord, scratchR);
         scratchR++;
      }

      if ((scratchX & 8388608) != 0) {
         selfActor.stateFlags |= 0x8000;
         selfActor.followUpFrames[12] = AnimData.get(animRecord, scratchR);
         scratchR++;
         selfActor.followUpAnimations[12] = AnimData.get(animRecord, scratchR);
         scratchR++;
         selfActor.closeFollowUpAnimations[12] = AnimData.get(animRecord, scratchR);
         scratchR++;
      }

      if ((scratchX & 16777216) != 0) {
         selfActor.stateFlags |= 0x8000;
         selfActor.followUpFrames[13] = AnimData.get(animRecord, scratchR);
         scratchR++;
         selfActor.followUpAnimations[13] = AnimData.get(animRecord, scratchR);
         scratchR++;
         selfActor.closeFollowUpAnimations[13] = AnimData.get(animRecord, scratchR);
         scratchR++;
      }

      if ((scratchX & 33554432) != 0) {
         selfActor.stateFlags |= 0x8000;
         selfActor.followUpFrames[14] = AnimData.get(animRecord, scratchR);
         scratchR++;
         selfActor.followUpAnimations[14] = AnimData.get(animRecord, scratchR);
         scratchR++;
         selfActor.closeFollowUpAnimations[14] = AnimData.get(animRecord, scratchR);
         scratchR++;
      }

      if ((scratchX & 67108864) != 0) {
         selfActor.stateFlags |= 0x8000;
         selfActor.followUpFrames[15] = AnimData.get(animRecord, scratchR);
         scratchR++;
         selfActor.followUpAnimations[15] = AnimData.get(animRecord, scratchR);
         scratchR++;
         selfActor.closeFollowUpAnimations[15] = AnimData.get(animRecord, scratchR);
         scratchR++;
      }

      if ((scratchX & 134217728) != 0) {
         selfActor.stateFlags |= 0x8000;
         selfActor.followUpFrames[16] = AnimData.get(animRecord, scratchR);
         scratchR++;
         selfActor.followUpAnimations[16] = AnimData.get(animRecord, scratchR);
         scratchR++;
         selfActor.closeFollowUpAnimations[16] = AnimData.get(animRecord, scratchR);
         scratchR++;
      }

      if ((scratchX & 268435456) != 0) {
         selfActor.stateFlags |= 0x8000;
         selfActor.followUpFrames[17] = AnimData.get(animRecord, scratchR);
         scratchR++;
         selfActor.followUpAnimations[17] = AnimData.get(animRecord, scratchR);
         scratchR++;
         selfActor.closeFollowUpAnimations[17] = AnimData.get(animRecord, scratchR);
         scratchR++;
      }

      if ((scratchX & 536870912) != 0) {
         selfActor.stateFlags |= 0x8000;
         selfActor.followUpFrames[18] = AnimData.get(animRecord, scratchR);
         scratchR++;
         selfActor.followUpAnimations[18] = AnimData.get(animRecord, scratchR);
         scratchR++;
         selfActor.closeFollowUpAnimations[18] = AnimData.get(animRecord, scratchR);
         scratchR++;
      }

      // Bit 30 replaces facingOffset once more, so it takes precedence over blocks 4 and 5.
      if ((scratchX & 1073741824) != 0) {
         scratchO = AnimData.get(animRecord, scratchR);
         scratchR++;
         selfActor.facingOffset = scratchO;
      }

      // ANDing with a long widens scratchX with sign extension, so this tests bit 31 of the mask.
      // A second mask word follows: bits 0 to 11 load slots 19 to 30 and bit 16 a distance-based
      // damage block.
      if ((scratchX & 2147483648L) != 0) {
         scratchS = AnimData.get(animRecord, scratchR);
         scratchR++;

         if ((scratchS & (1 << 0)) != 0) {
            selfActor.followUpFrames[19] = AnimData.get(animRecord, scratchR);
            scratchR++;
            selfActor.followUpAnimations[19] = AnimData.get(animRecord, scratchR);
            scratchR++;
            selfActor.closeFollowUpAnimations[19] = AnimData.get(animRecord, scratchR);
            scratchR++;
         }

         if ((scratchS & (1 << 1)) != 0) {
            selfActor.followUpFrames[20] = AnimData.get(animRecord, scratchR);
            scratchR++;
            selfActor.followUpAnimations[20] = AnimData.get(animRecord, scratchR);
            scratchR++;
            selfActor.closeFollowUpAnimations[20] = AnimData.get(animRecord, scratchR);
            scratchR++;
         }

         if ((scratchS & (1 << 2)) != 0) {
            selfActor.stateFlags |= 0x8000;
            selfActor.followUpFrames[21] = AnimData.get(animRecord, scratchR);
            scratchR++;
            selfActor.followUpAnimations[21] = AnimData.get(animRecord, scratchR);
            scratchR++;
            selfActor.closeFollowUpAnimations[21] = AnimData.get(animRecord, scratchR);
            scratchR++;
         }

         if ((scratchS & (1 << 3)) != 0) {
            selfActor.stateFlags |= 0x8000;
            selfActor.followUpFrames[22] = AnimData.get(animRecord, scratchR);
            scratchR++;
            selfActor.followUpAnimations[22] = AnimData.get(animRecord, scratchR);
            scratchR++;
            selfActor.closeFollowUpAnimations[22] = AnimData.get(animRecord, scratchR);
            scratchR++;
         }

         if ((scratchS & (1 << 4)) != 0) {
            selfActor.stateFlags |= 0x8000;
            selfActor.followUpFrames[23] = AnimData.get(animRecord, scratchR);
            scratchR++;
            selfActor.followUpAnimations[23] = AnimData.get(animRecord, scratchR);
            scratchR++;
            selfActor.closeFollowUpAnimations[23] = AnimData.get(animRecord, scratchR);
            scratchR++;
         }

         if ((scratchS & (1 << 5)) != 0) {
            selfActor.stateFlags |= 0x8000;
            selfActor.followUpFrames[24] = AnimData.get(animRecord, scratchR);
            scratchR++;
            selfActor.followUpAnimations[24] = AnimData.get(animRecord, scratchR);
            scratchR++;
            selfActor.closeFollowUpAnimations[24] = AnimData.get(animRecord, scratchR);
            scratchR++;
         }

         if ((scratchS & (1 << 6)) != 0) {
            selfActor.stateFlags |= 0x8000;
            selfActor.followUpFrames[25] = AnimData.get(animRecord, scratchR);
            scratchR++;
            selfActor.followUpAnimations[25] = AnimData.get(animRecord, scratchR);
            scratchR++;
            selfActor.closeFollowUpAnimations[25] = AnimData.get(animRecord, scratchR);
            scratchR++;
         }

         if ((scratchS & (1 << 7)) != 0) {
            selfActor.stateFlags |= 0x8000;
            selfActor.followUpFrames[26] = AnimData.get(animRecord, scratchR);
            scratchR++;
            selfActor.followUpAnimations[26] = AnimData.get(animRecord, scratchR);
            scratchR++;
            selfActor.closeFollowUpAnimations[26] = AnimData.get(animRecord, scratchR);
            scratchR++;
         }

         if ((scratchS & (1 << 8)) != 0) {
            selfActor.stateFlags |= 0x8000;
            selfActor.followUpFrames[27] = AnimData.get(animRecord, scratchR);
            scratchR++;
            selfActor.followUpAnimations[27] = AnimData.get(animRecord, scratchR);
            scratchR++;
            selfActor.closeFollowUpAnimations[27] = AnimData.get(animRecord, scratchR);
            scratchR++;
         }

         if ((scratchS & (1 << 9)) != 0) {
            selfActor.stateFlags |= 0x8000;
            selfActor.followUpFrames[28] = AnimData.get(animRecord, scratchR);
            scratchR++;
            selfActor.followUpAnimations[28] = AnimData.get(animRecord, scratchR);
            scratchR++;
            selfActor.closeFollowUpAnimations[28] = AnimData.get(animRecord, scratchR);
            scratchR++;
         }

         if ((scratchS & (1 << 10)) != 0) {
            selfActor.stateFlags |= 0x8000;
            selfActor.followUpFrames[29] = AnimData.get(animRecord, scratchR);
            scratchR++;
            selfActor.followUpAnimations[29] = AnimData.get(animRecord, scratchR);
            scratchR++;
            selfActor.closeFollowUpAnimations[29] = AnimData.get(animRecord, scratchR);
            scratchR++;
         }

         if ((scratchS & (1 << 11)) != 0) {
            selfActor.stateFlags |= 0x8000;
            selfActor.followUpFrames[30] = AnimData.get(animRecord, scratchR);
            scratchR++;
            selfActor.followUpAnimations[30] = AnimData.get(animRecord, scratchR);
            scratchR++;
            selfActor.closeFollowUpAnimations[30] = AnimData.get(animRecord, scratchR);
            scratchR++;
         }

         if ((scratchS & (1 << 16)) != 0) {
            selfActor.damageAtRangeStart = AnimData.get(animRecord, scratchR);
            scratchR++;
            selfActor.damageRangeEnd = AnimData.get(animRecord, scratchR);
            scratchR++;
            selfActor.damageRangeStart = AnimData.get(animRecord, scratchR);
            scratchR++;
            selfActor.damageRangeMiddle = AnimData.get(animRecord, scratchR);
            scratchR++;
            selfActor.damageAtRangeMiddle = AnimData.get(animRecord, scratchR);
            scratchR++;

            // Interpolates attackDamage over the distance distanceToOpponent. Between the distances
            // damageRangeStart and damageRangeEnd, the low byte of damageAtRangeStart is blended
            // toward the low byte of attackDamage. When damageAtRangeMiddle is non-zero and the
            // distance has passed damageRangeMiddle, the start value is taken from
            // damageAtRangeMiddle instead.
            scratchO = selfActor.damageAtRangeStart;
            accumX = 255 & scratchO;
            scratchN = selfActor.damageRangeStart;
            accumY = selfActor.damageRangeEnd - scratchN;
            angleStep = selfActor.distanceToOpponent - scratchN;
            scratchO = selfActor.attackDamage;
            blendSpan = 255 & scratchO;
            scratchO = selfActor.damageAtRangeMiddle;

            if (scratchO != 0) {
               rangeSpan = selfActor.damageRangeMiddle - selfActor.damageRangeStart;

               if (angleStep >= rangeSpan) {
                  scratchO = selfActor.damageAtRangeMiddle;
                  accumX = 255 & scratchO;
                  scratchN = selfActor.damageRangeMiddle;
                  accumY = selfActor.damageRangeEnd - scratchN;
                  angleStep = selfActor.distanceToOpponent - scratchN;
               }

               accumY = rangeSpan;
            }

            // The distance into the range is clamped to [0, span], or [span, 0] for a reversed
            // range, so outside the range the end values apply.
            if (accumY < 0) {
               if (angleStep < accumY)
                  angleStep = accumY;
               else if (angleStep > 0)
                  angleStep = 0;
            }

            else {
               if (angleStep >= 0) {
                  if (angleStep > accumY)
                     angleStep = accumY;
               }

               else
                  angleStep = 0;
            }

            // Example with damageAtRangeMiddle 0: start damage 10, attackDamage 30, range 1.0 to
            // 3.0 and distance 2.0 give 1.0 / 2.0 = 0.5, times 20 is 10, so attackDamage becomes
            // 20.
            blendSpan -= accumX;
            blendSpan <<= 16;

            // interpolate the value by distance and round to the nearest integer
            angleStep = divFixed(angleStep, accumY);
            angleStep = mulFixed(angleStep, blendSpan);
            // Adding 1.0 when the fraction bit 0x8000 is set rounds halves up; for example 10.5
            // becomes 11.
            scratchM = 32768 & angleStep;

            if (scratchM != 0) {
               angleStep += 65536;
            }

            angleStep >>= 16;
            accumX += angleStep;
            selfActor.attackDamage = accumX;
         }

      }

      selfActor.scriptCursor = scratchR;

      // Record flag bit 24 is copied into stateFlags bit 0x100; runScript clears the animation bit
      // after its half-turn flip.
      if ((selfActor.animationFlags & (1 << 24)) != 0) {
         selfActor.stateFlags |= 0x100;
      } else {
         selfActor.stateFlags &= 0xfffffeff;
      }

   }

   /**
    * 16.16 multiply through a long; for example 1.5 × 2.0 is 0x18000 × 0x20000 >> 16 = 0x30000
    * (3.0). The arithmetic shift rounds toward negative infinity.
    */
   public static final int mulFixed(int a, int b) {
      return (int) (((long) a * b) >> 16);
   }

   /**
    * 16.16 divide with a widened, pre-shifted dividend; for example 3.0 / 2.0 is (0x30000 << 16) /
    * 0x20000 = 0x18000 (1.5). A b of 0 throws ArithmeticException.
    */
   public static final int divFixed(int a, int b) {
      return (int) (((long) a << 16) / b);
   }

   /**
    * Per-tick motion and pose for one actor. It restores the selfActor field afterwards, so it can
    * run in the middle of another actor's update. updateMatrix must run before updateJointPositions
    * reads the matrices.
    */
   public final void stepMotion(int selfIdx) {

      GameState saved = selfActor;

      if (selfIdx == 0) {
         selfActor = actorOne;
         otherActor    = actorTwo;
      } else {
         selfActor = actorTwo;
         otherActor    = actorOne;
      }

      // updateMotion may chain to a follow-on animation, so the heading and motion steps after it
      // see the new record's flags.
      updateMotion();
      computeTargetHeading();
      // Position integrates before the floor checks in updateVelocity, so landing sees this tick's
      // height.
      integrateVelocity();
      updateVelocity();
      updateFlags();

      System.currentTimeMillis();

      selfActor.updateMatrix();
      updateJointPositions(selfIdx);
      updateAuxFlag();
      computeSteering();

      selfActor = saved;

   }

   /**
    * Per-character step limits for attackState's 0x4000000 launch, indexed by characterNumber;
    * 0x40000 is 4.0.
    */
   private static final int[] stepSizes = new int[] {
         0x040000, 0x050000, 0x030000,
         0x030000, 0x040000, 0x050000,
         0x040000, 0x040000, 0x040000
   };

   /**
    * Advances through chained animations while the frame count has passed animationLength. When the
    * follow-on frame followOnAnimation is 0, the actor rolls back to its last frame and clears the
    * animation. The overshoot is left in actionFlags for the next frame.
    */
   private final void updateMotion() {
      if (selfActor.animationRecord == -1)
         return;

      // A frame count below 1, after a clear or a pushState rewind, skips the chain and the
      // script.
      if (selfActor.animationFrame < 1)
         return;

      while (selfActor.animationFrame > selfActor.animationLength) {
         // The frame is reset to 1, so the loop repeats only when the new animation's length is 0.
         if (selfActor.currentAnimation != selfActor.followOnAnimation) {

            if (selfActor.followOnAnimation == 0) {
               rollbackMotion();
               return;
            }

            // actionFlags carries the overshoot, so frame 23 of a length-20 animation leaves 3;
            // the new animation itself still restarts at frame 1.
            actionFlags = selfActor.animationFrame - selfActor.animationLength;
            requestedAnimId = selfActor.followOnAnimation;
            requestedAnimId &= 0xffff;
            applyAnimation();
            selfActor.animationFrame = 1;
            continue;
         }

         // A follow-on equal to the current frame restarts the same animation; a resulting
         // currentAnimation of 0 ends processing here.
         actionFlags = selfActor.animationFrame - selfActor.animationLength;
         requestedAnimId = selfActor.followOnAnimation;
         requestedAnimId &= 0xffff;
         applyAnimation();
         selfActor.animationFrame = 1;

         if (selfActor.currentAnimation == 0)
            return;
      }

      scratchS = selfActor.animationFrame;
      scratchV = selfActor.animationPhase;

      if (scratchV != 0) {
         // animationPhase walks through phases. The phase steps up at secondPhaseFrame, again at
         // thirdPhaseFrame, and returns to 0 at phaseEndFrame. The three checks can fire on one
         // tick when a frame skips past several limits.
         if (scratchV == 2 && scratchS >= selfActor.thirdPhaseFrame) {
            // Entering phase 3 sets bit 0x4, clears bits 26, 25 and 13, and stateFlags 0x80 marks
            // the phase.
            selfActor.animationFlags = (selfActor.animationFlags & ~((1 << 26) | (1 << 25) | (1 << 13))) | (1 << 2);
            selfActor.animationPhase++;
            selfActor.stateFlags |= 0x80;
            if (scratchS >= selfActor.phaseEndFrame) {
               // At phaseEndFrame bits 0x1 and 0x20000 are released, so beginSegment can start a
               // new segment again.
               selfActor.animationFlags &= ~1;
               selfActor.animationFlags &= ~(1 << 17);
               selfActor.animationPhase = 0;
               selfActor.stateFlags &= ~0x80;
            }

         }

         if (scratchV == 3 && scratchS >= selfActor.phaseEndFrame) {
            selfActor.animationFlags &= ~1;
            selfActor.animationFlags &= ~(1 << 17);
            selfActor.animationPhase = 0;
            selfActor.stateFlags &= ~0x80;
         }

         if (scratchV == 1 && scratchS >= selfActor.secondPhaseFrame) {
            selfActor.animationFlags &= ~0x2;
            selfActor.facingOverride = 0;
            selfActor.animationPhase++;
            if (scratchS >= selfActor.thirdPhaseFrame) {
               selfActor.animationFlags = (selfActor.animationFlags & ~((1 << 26) | (1 << 25) | (1 << 13))) | (1 << 2);
               selfActor.animationPhase++;
               selfActor.stateFlags |= 0x80;
               if (scratchS >= selfActor.phaseEndFrame) {
                  selfActor.animationFlags &= ~1;
                  selfActor.animationFlags &= ~(1 << 17);
                  selfActor.animationPhase = 0;
                  selfActor.stateFlags &= ~0x80;
               }

            }

         }

      }

      // The script runs after the chain and the phase steps, so its entries use the final frame
      // count.
      runScript();
      return;
   }

   /**
    * Shows the last frame once more, syncing registers at animationLength, before clearing the
    * animation with frame 0.
    */
   private final void rollbackMotion() {
      selfActor.animationFrame = selfActor.animationLength;
      updateFrameCache();
      requestedAnimId = 0;
      applyAnimation();
      return;
   }

   /**
    * Runs every script entry whose frame number is at or below the current frame count
    * animationFrame. scriptCursor is stored after each entry, so entries already done are not
    * repeated on later ticks. A frame value of 0 ends the script.
    */
   private final void runScript() {
      tempY = selfActor.scriptCursor;

      // each entry is a frame number followed by an opcode and its operands
      while (AnimData.get(selfActor.animationRecord, tempY) != 0) {
         scratchX = AnimData.get(selfActor.animationRecord, tempY);
         tempY++;
         if (selfActor.animationFrame < scratchX)
            break;
         // Only the low byte of the opcode field counts.
         scratchR = AnimData.get(selfActor.animationRecord, tempY) & 0xff;
         tempY++;
         switch (scratchR) {
         // 241 takes one operand: non-zero clears bit 0x8 and zero sets it.
         case 241:
            scratchV = AnimData.get(selfActor.animationRecord, tempY);
            tempY++;
            if (scratchV != 0)
               selfActor.animationFlags &= ~(1 << 3);
            else
               selfActor.animationFlags |= 1 << 3;
            break;

         case 242:
            // The damage operand applies only while the round runs, but it is always consumed.
            if (MatchState.roundTime > 0 && (selfActor.stateFlags & 0x8000000) == 0 && (otherActor.stateFlags & 0x8000000) == 0) {
               selfActor.currentHealth -= AnimData.get(selfActor.animationRecord, tempY) & 0xff;
               if (selfActor.currentHealth <= 0) {
                  selfActor.currentHealth = 0;
                  selfActor.stateFlags |= 0x8000000;
               }
            }
            tempY++;
            selfActor.scriptCursor = tempY;
            continue;

         // 243 adds its operand to attackDamage.
         case 243:
            selfActor.attackDamage += AnimData.get(selfActor.animationRecord, tempY);
            tempY++;
            break;

         // 244, 248 and 255 each skip one operand, and 249 skips three.
         case 244:
            tempY++;
            break;

         // 245 clears bit 27 and sets bit 21 with no operand; 251 does the reverse.
         case 245:
            selfActor.animationFlags &= ~(1 << 27);
            selfActor.animationFlags |= 1 << 21;
            break;

         case 246:
            selfActor.scriptCursor = tempY;
            continue;

         // 247 consumes one operand. With operand 3 it derives 5, 3 or 6 in scratchV from
         // roundTime + 30 being above 540, at most 540 or at most 180; roundTime 100 gives 130, so
         // 6.
         case 247:
            scratchV                                                   = AnimData.get(selfActor.animationRecord, tempY);
            tempY++;
            scratchP = selfActor.characterNumber;
            if (scratchV == 3) {
               scratchV                                                   = 5;
               scratchW                                                   = MatchState.roundTime + 30;
               if (scratchW <= 540) {
                  scratchV = 3;
                  if (scratchW <= 180)
                     scratchV = 6;
               }
            }
            selfActor.scriptCursor = tempY;
            continue;

         case 248:
            tempY++;
            break;

         case 249:
            tempY += 3;
            break;

         // 250 takes three operands (an angle, a ground speed and a vertical speed) and launches
         // the actor along that angle.
         case 250:
            offsetX = AnimData.get(selfActor.animationRecord, tempY);
            tempY++;
            if ((selfActor.stateFlags & 0x200000) != 0)
               offsetX = -offsetX;
            // The angle operand is mirrored when the actor is flipped (stateFlags 0x200000) and is
            // then taken relative to the current heading.
            offsetX += selfActor.facingAngle;
            accumX = FixedMath.sin(-offsetX);
            accumY = FixedMath.cos(-offsetX);
            offsetX = AnimData.get(selfActor.animationRecord, tempY);
            tempY++;
            // The ground speed is split by the sine and cosine of the negated angle, as in
            // attackState.
            selfActor.speedX = mulFixed(offsetX, accumX);
            selfActor.speedZ = mulFixed(offsetX, accumY);
            selfActor.speedY = AnimData.get(selfActor.animationRecord, tempY);
            tempY++;
            takeOff();
            selfActor.stateFlags |= 0x400000;
            break;

         case 251:
            selfActor.animationFlags |= 1 << 27;
            selfActor.animationFlags &= ~(1 << 21);
            break;

         // 252 sets bit 0x8000, loads stunTimer from its operand and queues a type 0x18 action
         // (specialState).
         case 252:
            selfActor.animationFlags |= 1 << 15;
            selfActor.stunTimer = AnimData.get(selfActor.animationRecord, tempY);
            tempY++;
            selfActor.forcedAction = 0x180000;
            break;

         // 253 marks this actor down.
         case 253:
            selfActor.stateFlags |= 0x8000000;
            break;

         // 254 toggles mirror bit 0x100 and sets endStance to 7.
         case 254:
            if ((selfActor.animationFlags & 0x100) == 0)
               selfActor.animationFlags |= 0x100;
            else
               selfActor.animationFlags &= ~0x100;
            selfActor.endStance = 7;
            break;

         case 255:
            tempY++;
            break;

         default:
            continue;
         }

         selfActor.scriptCursor = tempY;
      }

      // The pose registers are synced to the frame count after the script has run.
      updateFrameCache();

      // The heading flips by half a turn when the script's animation sets animationFlags bit 24.
      // The bit is then cleared so the flip happens only once.
      if ((selfActor.animationFlags & 0x1000000) != 0) {
         selfActor.facingAngle = selfActor.facingAngle - 32768 & 0xffff;
      }

      selfActor.animationFlags &= 0xfeffffff;
      // Bit 0x80 requests a single move of the anchor point by the rotated offset (rootX,
      // rootZ). The bit is cleared first so the move is not repeated.
      if ((selfActor.animationFlags & 0x80) != 0) {
         selfActor.animationFlags &= ~0x80;
         if ((selfActor.stateFlags & 0x20000000) == 0 || selfActor.positionMode == 1) {
            int headingSin = FixedMath.sin(selfActor.facingAngle);
            int headingCos = FixedMath.cos(selfActor.facingAngle);
            selfActor.positionX -= mulFixed(headingCos, selfActor.rootX) - mulFixed(headingSin, selfActor.rootZ);
            selfActor.positionZ -= mulFixed(headingSin, selfActor.rootX) + mulFixed(headingCos, selfActor.rootZ);
         }
      }
   }

   /**
    * Calls syncRegisters only when the frame count moves forward within the same animation or the
    * animation changes. A repeated frame skips it, and a backward step inside the same animation
    * resyncs as if it were new.
    */
   private final void updateFrameCache() {

      if (selfActor.syncedAnimation == selfActor.currentAnimation) {
         scratchO = selfActor.syncedFrame;
         tempZ    = selfActor.animationFrame;
         if (tempZ >= scratchO) {
            if (tempZ != scratchO)
               selfActor.syncRegisters();
            selfActor.syncedFrame = selfActor.animationFrame;
            return;
         }
      }

      selfActor.syncedAnimation = selfActor.currentAnimation;
      selfActor.syncRegisters();
      selfActor.syncedFrame = selfActor.animationFrame;
   }

   /**
    * Sets the turn applied this tick. The target is the line toward the other actor,
    * bearingToOpponent, or the override facingOverride when set. The turn is limited by state:
    * guarding clamps to ±0x222, and the general case to 1820 (about 10°).
    */
   private final void computeTargetHeading() {

      scratchP = selfActor.bearingToOpponent;
      scratchO = selfActor.facingOverride;
      if (scratchO != 0)
         scratchP = scratchO;

      if ((selfActor.animationFlags & 0x200000) != 0 || (selfActor.animationFlags & 0x20008) == 0x20008)
         return;

      // Guarding (stateFlags 0x800000) against an opponent without 0x8000: the relative angle is
      // folded into a half turn and clamped to ±0x222 (about 3°), so 0x1000 becomes 0x222.
      if ((selfActor.stateFlags & 0x800000) != 0 && (otherActor.animationFlags & 0x8000) == 0) {

         scratchO = 0x222;
         scratchP -= selfActor.effectiveFacingAngle & 0xffff;
         scratchP &= 0xffff;

         if ((scratchP + 16384 & 32768) != 0) {
            scratchP -= 32768;
            scratchP &= 0xffff;
         }

         // -0x222 as an unsigned angle is 0xfdde.
         scratchN = -scratchO & 0xffff;

         if ((scratchP & 32768) != 0 && scratchP < scratchN) {
            scratchP = scratchN;
         }

         else if ((scratchP & 32768) == 0 && scratchP > scratchO) {
            scratchP = scratchO;
         }

         applyHeading();
         return;
      }

      if ((selfActor.animationFlags & 0x8000) != 0) {
         return;
      }

      if ((selfActor.stateFlags & 0x1000000) == 0) {
         return;
      }

      scratchV = selfActor.animationFlags;
      if ((scratchV & 0x800000) != 0) {
         return;
      }

      // Bit 26 without bit 13 does not turn while the other actor has bits 13 and 3 set.
      if ((scratchV & (1 << 26)) != 0 && (scratchV & (1 << 13)) == 0) {
         scratchW = otherActor.animationFlags;
         if ((scratchW & (1 << 13)) != 0 && (scratchW & (1 << 3)) != 0) {
            return;
         }

      }

      scratchV = selfActor.animationFlags;

      // Bit 14 tracks the target through turnTowardTarget.
      if ((scratchV & (1 << 14)) != 0) {
         turnTowardTarget();
         return;
      }

      if ((scratchV & (1 << 18)) == 0) {

         scratchV = selfActor.animationFlags;

         // Bit 0x4 (phase 3) turns toward the bearing at up to 1820 per tick.
         if ((scratchV & 4) != 0) {
            scratchP -= selfActor.effectiveFacingAngle & 0xffff;
            turnToward();
            return;
         }

         // 131074 is 0x20002, so this excludes the case where bits 0x20000 and 0x2 are set and
         // 0x2000 is clear.
         if ((scratchV & 4096) == 0 && 131074 != (selfActor.animationFlags & 0x22002)) {
            // 32776 is 0x8008: the opponent has both of those bits set.
            if ((otherActor.animationFlags & 0x8008) == 32776) {
               scratchP -= selfActor.effectiveFacingAngle & 0xffff;
               turnToward();
               return;
            }

            scratchO = selfActor.animationFlags;

            if ((scratchO & 134217728) != 0) {
               scratchP -= selfActor.effectiveFacingAngle & 0xffff;
               turnToward();
               return;
            }

            if ((scratchO & 2) != 0 && (otherActor.animationFlags & 65536) == 0) {
               scratchO = 364;
               turnTowardPoint();
            }

            return;
         }

         turnTowardTarget();
         return;
      }

      // Bit 18 with bit 0x2 turns toward the other actor's facingAngle instead of the bearing.
      if ((scratchV & (1 << 1)) != 0) {
         scratchP = otherActor.facingAngle;
         scratchO = selfActor.facingAngle;
         scratchP -= scratchO;
         turnToward();
         return;
      }

      return;
   }

   /**
    * Turns toward the bearing unless the opponent has bit 0x10000, in which case turnTowardPoint
    * applies.
    */
   private final void turnTowardTarget() {
      if ((otherActor.animationFlags & 0x10000) == 0) {
         scratchP -= selfActor.effectiveFacingAngle & 0xffff;
         turnToward();
         return;
      }

      scratchO = 91;
      turnTowardPoint();
      return;
   }

   /**
    * Turns only when the target lies outside a ±10923 (about 60°) window around the effective
    * facing; 21846 is a third of a turn.
    */
   private final void turnTowardPoint() {
      scratchN = selfActor.effectiveFacingAngle;
      scratchN = scratchP - scratchN + 10923 & 0xffff;

      scratchO = 21846;

      if (scratchN >= scratchO) {
         scratchN = scratchN - scratchO & 0xffff;

         if (scratchP < scratchN)
            scratchP = scratchN;
         else if (scratchP > scratchO)
            scratchP = scratchO;

         applyHeading();
      }

      return;
   }

   /**
    * Turns by the relative angle in scratchP, at most ±1820 (about 10°) per tick. A relative angle
    * from 24575 to 40959 is shifted by half a turn first. For example 0x4000 is clamped to 1820,
    * and 30000 becomes 62768, clamped to 63716 (-1820).
    */
   private final void turnToward() {

      scratchN = scratchP + 24575;
      scratchO = 49150;

      if ((0xffff & scratchN) >= (0xffff & scratchO)) {
         scratchP += 32768;
      }

      scratchM = 63716;

      scratchN = 1820;

      scratchP &= 0xffff;

      if ((scratchP & 32768) != 0 && scratchP < scratchM) {
         scratchP = scratchM;
      } else if ((scratchP & 32768) == 0 && scratchP > scratchN) {
         scratchP = scratchN;
      }

      applyHeading();
      return;
   }

   /**
    * Rotates the anchor (positionX, positionZ) about the root joint by the same angle as the
    * heading, so the body turns in place. This is skipped while airborne unless positionMode is 1.
    */
   private final void applyHeading() {

      angleStep = scratchP;

      if ((selfActor.stateFlags & 0x20000000) == 0 || selfActor.positionMode == 1) {

         offsetX = selfActor.positionX - selfActor.jointX[0];
         offsetY = selfActor.positionZ - selfActor.jointZ[0];

         int angleSin = FixedMath.sin(angleStep);
         int angleCos = FixedMath.cos(angleStep);

         // A standard 2D rotation of the offset (x, z) by angleStep.
         accumX = mulFixed(angleCos, offsetX) - mulFixed(angleSin, offsetY);
         accumY = mulFixed(angleSin, offsetX) + mulFixed(angleCos, offsetY);

         selfActor.positionX = accumX + selfActor.jointX[0];
         selfActor.positionZ = accumY + selfActor.jointZ[0];
      }

      selfActor.facingAngle = angleStep + selfActor.facingAngle & 0xffff;
      return;
   }

   /**
    * Friction removes a fixed speed each tick: friction × gravity × frictionFactor × 1092 × (1 +
    * slideDrag). Any speed at or below that stops dead. Slide drag slideDrag resets once both the
    * move speed and the slide speed stop.
    */
   private final void integrateVelocity() {
      scratchP = mulFixed(MatchState.friction, MatchState.gravity);
      scratchP = mulFixed(selfActor.frictionFactor, scratchP);
      scratchP = mulFixed(1092, scratchP);
      scratchP = mulFixed(selfActor.slideDrag + 65536, scratchP);
      // Slide friction is the move friction scaled by MatchState.slideFriction.
      scratchQ = mulFixed(MatchState.slideFriction, scratchP);

      // scratchR records whether the move speed was still running, so slideDrag resets only when
      // both speeds stopped this tick.
      scratchR ^= scratchR;

      // Bit 0x8, set during attackState and launchState flights, exempts the move speed from
      // friction.
      if ((selfActor.animationFlags & (1 << 3)) == 0) {
         scratchN = 0;
         scratchO = selfActor.speedX;
         scratchV = selfActor.speedZ;
         scratchW = FixedMath.sqrt((int) (((scratchO / 65536F) * (scratchO / 65536F) + (scratchV / 65536F) * (scratchV / 65536F)) * 65536F));

         if (scratchW <= scratchP) {
            selfActor.speedX = 0;
            selfActor.speedZ = 0;
         }

         else {
            // The speed drops by scratchP: the vector is scaled by 1 - scratchP / |v|, so a speed
            // of 2.0 with friction 0.5 becomes 0.75 × v = 1.5.
            scratchP = divFixed(scratchP, scratchW);
            scratchP = 65536 - scratchP;
            selfActor.speedX = mulFixed(scratchP, selfActor.speedX);
            selfActor.speedZ = mulFixed(scratchP, selfActor.speedZ);
            scratchR++;
         }

      }

      scratchN = 0;
      scratchO = selfActor.slideSpeedX;
      scratchV = selfActor.slideSpeedZ;
      scratchW = FixedMath.sqrt((int) (((scratchO / 65536F) * (scratchO / 65536F) + (scratchV / 65536F) * (scratchV / 65536F)) * 65536F));

      if (scratchW <= scratchQ) {

         selfActor.slideSpeedX = 0;
         selfActor.slideSpeedZ = 0;

         if (scratchR == 0)
            selfActor.slideDrag = 0;
      }

      else {
         scratchQ = divFixed(scratchQ, scratchW);
         scratchQ = 65536 - scratchQ;
         selfActor.slideSpeedX = mulFixed(scratchQ, selfActor.slideSpeedX);
         selfActor.slideSpeedZ = mulFixed(scratchQ, selfActor.slideSpeedZ);
      }

      // Vertical speed gains push verticalPush and loses gravity each tick, before the position
      // integrates it.
      selfActor.speedY += selfActor.verticalPush - MatchState.gravity;
      selfActor.positionX += selfActor.speedX + selfActor.slideSpeedX;
      selfActor.positionY += selfActor.speedY;
      selfActor.positionZ += selfActor.speedZ + selfActor.slideSpeedZ;

      return;
   }

   /**
    * Sets stateFlags bit 0x2000 for the first or second half of a turn-around animation, depending
    * on animationFlags bit 0x10. It also counts down timers sliceM and contactTimer.
    */
   private final void updateFlags() {
      if (selfActor.sliceM > 0)
         selfActor.sliceM--;

      if (selfActor.contactTimer > 0) {
         selfActor.contactTimer--;
         if (selfActor.contactTimer <= 0)
            selfActor.stateFlags &= 0xfdffffff;
      }

      scratchO = selfActor.currentAnimation;
      if ((selfActor.animationFlags & 0x10) != 0) {
         // With bit 0x10 the bit is set, except during the first half of the loop frames
         // currentRow[3], [77], [82] and 0xa5; for length 20, frame 10 clears it and frame 11 sets
         // it.
         if (scratchO != selfActor.currentRow[3] && scratchO != selfActor.currentRow[77] && scratchO != selfActor.currentRow[82] && scratchO != 0xa5) {
            selfActor.stateFlags |= 0x2000;
         } else {
            scratchN = selfActor.animationLength >> 1;
            if (selfActor.animationFrame > scratchN) {
               selfActor.stateFlags |= 0x2000;
            } else {
               selfActor.stateFlags &= ~0x2000;
            }
         }
      }

      else if (scratchO == selfActor.currentRow[26] || scratchO == selfActor.currentRow[85] || scratchO == selfActor.currentRow[86] || scratchO == 0xa6) {
         // Without bit 0x10, currentRow[26], [85], [86] and 0xa6 set it during their first half,
         // and every other animation clears it.
         scratchN = selfActor.animationLength >> 1;
         if (selfActor.animationFrame <= scratchN) {
            selfActor.stateFlags |= 0x2000;
         } else {
            selfActor.stateFlags &= ~0x2000;
         }
      } else {
         selfActor.stateFlags &= ~0x2000;
      }

      // Clearing bit 0x4000000 lets stepActor advance the frame counters next tick unless
      // something sets it again.
      selfActor.stateFlags &= 0xfbffffff;
   }

   /**
    * The strike mask is active only when bit 0x2000 is set and bits 0x4 and 0x2 are clear, that is
    * outside the first and third phases.
    */
   private final void updateAuxFlag() {
      if ((selfActor.animationFlags & 0x2006) != 0x2000) {
         selfActor.activeStrikeMask = 0;
         return;
      } else {
         selfActor.activeStrikeMask = selfActor.strikeMask;
         return;
      }
   }

   /**
    * Works out the body facing bodyFacingAngle. It uses the feet when they are level enough: joints
    * 15 and 12 measured from joint 2, averaged unless their distances differ by more than 0.15
    * (9830). Otherwise it reads the facing from the root matrix.
    */
   private void computeSteering() {
      int facingFromFeet = 0;

      // The feet are used unless bit 26 is set without bit 6.
      if ((selfActor.animationFlags & (1 << 26)) == 0 || (selfActor.animationFlags & (1 << 6)) != 0) {
         scratchN = selfActor.jointX[2];
         scratchO = selfActor.jointZ[2];
         scratchV = selfActor.jointX[15];
         scratchW = selfActor.jointZ[15];
         scratchM = scratchV - scratchN;
         accumY = scratchW - scratchO;
         scratchM = FixedMath.sqrt(mulFixed(scratchM, scratchM) + mulFixed(accumY, accumY));
         scratchW = scratchM;
         int wSaved = scratchW;
         scratchN = selfActor.jointX[2];
         scratchO = selfActor.jointZ[2];
         scratchV = selfActor.jointX[12];
         scratchW = selfActor.jointZ[12];
         scratchM = scratchV - scratchN;
         accumY = scratchW - scratchO;
         scratchM = FixedMath.sqrt(mulFixed(scratchM, scratchM) + mulFixed(accumY, accumY));
         scratchP = scratchM;
         scratchW = wSaved;
         scratchS = scratchP - scratchW;
         if (scratchS < 0)
            scratchS = -scratchS;
         // When the two distances differ by more than 0.15, the joint farther from joint 2 is
         // used; otherwise the midpoint of the two.
         if (scratchS > 9830) {
            if (scratchP <= scratchW) {
               scratchX = selfActor.jointX[15];
               tempY = selfActor.jointY[15];
               scratchS = selfActor.jointZ[15];
            }

            else {
               scratchX = selfActor.jointX[12];
               tempY = selfActor.jointY[12];
               scratchS = selfActor.jointZ[12];
            }

         } else {
            scratchX = (selfActor.jointX[15] + selfActor.jointX[12]) >> 1;
            tempY = (selfActor.jointY[15] + selfActor.jointY[12]) >> 1;
            scratchS = (selfActor.jointZ[15] + selfActor.jointZ[12]) >> 1;
         }
         scratchW = tempY - selfActor.jointY[2];
         if (scratchW < 0)
            scratchW = -scratchW;
         // The chosen point must lie within 0.5 in height of joint 2, or the matrix is used
         // instead.
         if (scratchW < 32768) {
            scratchW = selfActor.jointX[2];
            scratchP = selfActor.jointZ[2];
            selfActor.bodyFacingAngle = angleBetween(scratchW, scratchP, scratchX, scratchS);
            facingFromFeet = 1;
         }
      }

      if (facingFromFeet == 0) {
         // requestedAnimId is borrowed as scratch here; dispatchAction and dispatchState reload it
         // before their next use.
         requestedAnimId = selfActor.engine.matrices[0][2];
         scratchO = selfActor.engine.matrices[0][6];
         scratchV = selfActor.engine.matrices[0][10];
         scratchW = selfActor.engine.matrices[0][1];
         scratchP = selfActor.engine.matrices[0][5];
         scratchQ = selfActor.engine.matrices[0][9];
         scratchR = 0;

         // When matrix entry [6] is above 0.9 (58982) in size, the facing comes from entries [1]
         // and [9] instead of [2] and [10], with half a turn added for a positive [6] or a
         // negative [5].
         if (scratchO > 58982 || scratchO < -58982) {

            if (scratchO > 58982)
               scratchR = 32768;

            scratchN = 0;
            scratchS = angleBetween(0, 0, scratchW, scratchQ);
         }

         else {
            scratchX = 0;
            scratchS = angleBetween(0, 0, requestedAnimId, scratchV);
            if (scratchP < 0)
               scratchR = 32768;
         }

         scratchS += scratchR;
         selfActor.bodyFacingAngle = scratchS;
      }

      scratchO = selfActor.facingAngle;

      if ((selfActor.animationFlags & 0x40) != 0) {
         scratchO += selfActor.facingOffset;
      }

      // effectiveFacingAngle includes facingOffset when bit 0x40 is set; the turn logic compares
      // against it.
      selfActor.effectiveFacingAngle = scratchO & 0xffff;
      scratchN = selfActor.effectiveFacingAngle;
      scratchO = CameraController.heading;
      scratchN += scratchO;

      // Bit 0x40000 is set when facing plus camera heading falls in the first half turn.
      if ((scratchN & 32768) != 0) {
         selfActor.stateFlags &= ~0x40000;
      } else {
         selfActor.stateFlags |= 0x40000;
      }

      // Refreshes the landing lookahead, the edge distances ahead and behind, and the height
      // difference for the next tick's tickTimer and attackState.
      selfActor.framesToLanding = computeLookahead(selfActor.landingHeight);
      selfActor.edgeDistanceAhead = computeEdgeDistance(selfActor.effectiveFacingAngle);
      selfActor.edgeDistanceBehind = computeEdgeDistance(selfActor.effectiveFacingAngle + 32768);
      selfActor.opponentHeightDifference = otherActor.jointY[0] - selfActor.jointY[0];

      // stance is 1 to 4 during the first five frames of currentRow[79], [113], [112] or [114],
      // and 0 otherwise.
      scratchO = 0;
      if (selfActor.animationFrame <= 5) {

         if (selfActor.currentAnimation == selfActor.currentRow[79]) {
            scratchO = 1;

         }

         else if (selfActor.currentAnimation == selfActor.currentRow[113]) {
            scratchO = 2;

         }

         else if (selfActor.currentAnimation == selfActor.currentRow[112]) {
            scratchO = 3;

         }

         else if (selfActor.currentAnimation == selfActor.currentRow[114])
            scratchO = 4;

      }

      selfActor.stance = scratchO;

      // Only the actor whose playerSide is not 1 runs this, giving stateFlags 0x100000 to one of
      // the pair and clearing it on the other.
      if (selfActor.playerSide != 1) {

         if ((CameraController.heading + selfActor.bearingToOpponent & 32768) == 0) {
            selfActor.stateFlags |= 0x100000;
            otherActor.stateFlags &= 0xffefffff;
         }

         else {
            otherActor.stateFlags |= 0x100000;
            selfActor.stateFlags &= 0xffefffff;
         }
      }

      float floatX = (otherActor.jointX[0] - selfActor.jointX[0]) / 65536F;
      float floatY = (otherActor.jointZ[0] - selfActor.jointZ[0]) / 65536F;

      selfActor.distanceToOpponent = FixedMath.sqrt((int) ((floatX * floatX + floatY * floatY) * 65536F));
      tempY = angleBetween(selfActor.jointX[0], selfActor.jointZ[0], otherActor.jointX[0],
            otherActor.jointZ[0]);

      // Within 0.4 (26214) the bearing follows this actor's own motion while bit 0x8 is set,
      // otherwise the opponent's motion, flipped to stay within a quarter turn of the direct
      // bearing.
      if (selfActor.distanceToOpponent <= 26214) {
         if ((selfActor.animationFlags & 0x8) != 0 && (selfActor.speedX != 0 || selfActor.speedZ != 0)) {
            scratchX = angleBetween(0, 0, selfActor.speedX, selfActor.speedZ);
         }

         else if (otherActor.speedX != 0 || otherActor.speedZ != 0) {
            scratchX = angleBetween(0, 0, otherActor.speedX, otherActor.speedZ);
            if ((tempY - scratchX + 16384 & 32768) != 0)
               scratchX -= 32768;
            tempY = scratchX;
         }
      }

      selfActor.bearingToOpponent = tempY & 0xffff;
      scratchS = 0;

      // Bit 30: the opponent is more than a quarter turn off this actor's facing. Bit 29: this
      // actor is within a quarter turn of the opponent's facing.
      if ((tempY - selfActor.effectiveFacingAngle + 16384 & 32768) != 0) {
         scratchS |= 1 << 30;
      }

      if ((otherActor.effectiveFacingAngle - tempY + 16384 & 32768) == 0) {
         scratchS |= 1 << 29;
      }

      if (selfActor.holdFrames == 0) {

         // Within ±30° (5461) of facing and with no cooldown (holdFrames), it checks whether the
         // opponent can be thrown or caught from in front or behind. Reach is 1.5, or 1.6 for
         // characterNumber 2 and 3.
         if ((selfActor.animationFlags & 8) == 0 && (0x9000 & otherActor.floorContactMask) != 0 && (otherActor.animationFlags & 0x4008008) == 0 && (otherActor.animationFlags & 0x41) != 65 && (tempY - selfActor.effectiveFacingAngle + 5461 & 0xffff) <= 10922) {
            if (selfActor.characterNumber != 3 && selfActor.characterNumber != 2)
               scratchP = 98304;
            else
               scratchP = 104857;

            // The opponent faces this actor within about ±30° (its facing is 27300 to 38219 off
            // the bearing), so the face-to-face checks below apply; otherwise only range decides,
            // with throwKind 1.
            if ((otherActor.effectiveFacingAngle - tempY + 5461 & 0xffff) >= 10922 && (otherActor.effectiveFacingAngle - tempY - 27300 & 0xffff) < 10920) {

               // Opponent frames 112 and 238 are special cases: 112 sets bit 28 outright, and 238
               // sets it with throwKind 1.
               if (otherActor.currentAnimation != 112) {

                  if (otherActor.currentAnimation != 238) {

                     if ((otherActor.animationFlags & 0x5804) != 0) {

                        if ((otherActor.stateFlags & 0x2000) == 0) {
                           // 117964 is 1.8: within it bit 0x8000000 is set, and within the reach
                           // also bit 28 with throwKind 0.
                           if (otherActor.distanceToOpponent <= 117964) {
                              scratchS |= 0x8000000;
                              if (otherActor.distanceToOpponent <= scratchP) {
                                 selfActor.throwKind = 0;
                                 scratchS |= 1 << 28;
                              }
                           }
                        }

                        else if (otherActor.distanceToOpponent <= 98304) {
                           selfActor.throwKind = 2;
                           scratchS |= 0x4000000;
                           if (selfActor.currentRow[107] != 0)
                              scratchS |= 1 << 28;
                        }
                     }
                  }

                  else {
                     selfActor.throwKind = 1;
                     scratchS |= 1 << 28;
                  }
               }

               else {
                  scratchS |= 1 << 28;
               }
            }

            else if (selfActor.distanceToOpponent <= scratchP) {
               selfActor.throwKind = 1;
               scratchS |= 1 << 28;
            }

         }

      }

      else {
         // holdFrames counts down the cooldown; no checks run while it is non-zero.
         selfActor.holdFrames--;
      }

      // characterNumber 7 also reads the opponent's attack height while the opponent faces it
      // mid-attack (bits 0x2000 and 0x2) with an action type other than 0x23.
      if (selfActor.characterNumber == 7) {
         scratchN = otherActor.effectiveFacingAngle - tempY - 27300 & 0xffff;
         scratchO = 10920;
         if (scratchN < scratchO && (otherActor.currentAction & 0xff0000) != 2293760 && (otherActor.animationFlags & 8192) != 0 && (otherActor.animationFlags & 2) != 0) {

            if (otherActor.attackHeight == 2)
               scratchS |= 0x1000000;
            else
               if (otherActor.attackHeight == 1)
                  scratchS |= 0x2000000;
         }
      }

      selfActor.relationFlags = scratchS;
      return;
   }

   /**
    * Bearing from (x1, y1) to (x2, y2) as a 16-bit angle: +y is 0, -x 16384, -y 32768 and +x
    * 49152. For example (0, 0) to (1, 1) gives a ratio of 1, atan 45° is 8192, and x > 0, y > 0
    * negates it to 57344.
    */
   public static int angleBetween(int x1, int y1, int x2, int y2) {

      x1 = x2 - x1;
      y1 = y2 - y1;

      if (x1 == 0) {
         return y1 >= 0 ? 0 : 32768;
      }

      if (y1 == 0) {
         return x1 <= 0 ? 16384 : 49152;
      }

      int bearingAngle = 0;

      float floatX = x1 / 65536F;
      float floatY = y1 / 65536F;
      float ratio = floatX / floatY;

      // Only the magnitude of the ratio is used; the quadrant comes from the signs below.
      if (ratio <= 0)
         ratio = -ratio;

      bearingAngle = (int) (16384.0F * (float) (FixedMath.atan(ratio) * 2.0F / 3.141592653589793));

      if (x1 <= 0) {
         if (y1 <= 0) {
            bearingAngle = 32768 - bearingAngle;
         }

      }

      else {
         if (y1 > 0)
            bearingAngle = -bearingAngle;
         else
            bearingAngle += 32768;
      }

      return bearingAngle & 65535;
   }

   /**
    * Distance along heading rayAngle from the root to the square arena edge at ±7.0. The angle is
    * folded into the first quadrant, and the nearer of the x and y edge hits is returned. A zero
    * sine or cosine returns the single-axis distance.
    */
   private int computeEdgeDistance(int rayAngle) {
     float limit = 7;
      rayAngle &= 0xffff;
      float floatX = selfActor.jointX[0] / 65536F;
      float floatY = selfActor.jointZ[0] / 65536F;
      float distanceX = 0.0F;
      float distanceY = 0.0F;

      // The x wall is -7 for rays in the first half turn and +7 otherwise; the y wall is -7 for
      // angles above a quarter and up to three quarters of a turn, +7 otherwise.
      if (rayAngle <= 32768)
         distanceX = Math.abs(-limit - floatX);
      else
         distanceX = Math.abs(limit - floatX);

      if (rayAngle <= 49152 && rayAngle > 16384)
         distanceY = Math.abs(-limit - floatY);
      else
         distanceY = Math.abs(limit - floatY);

      if (rayAngle >= 49152)
         rayAngle = -rayAngle & 0xffff;
      else if (rayAngle < 49152 && rayAngle >= 32768)
         rayAngle -= 32768;
      else if (rayAngle > 16384 && rayAngle < 32768)
         rayAngle = 32768 - rayAngle;

      float raySin = FixedMath.sin(rayAngle) / 65536F;
      float rayCos = FixedMath.cos(rayAngle) / 65536F;

      if (raySin == 0.0F)
         return (int) (distanceY * 65536F);
      if (rayCos == 0.0F)
         return (int) (distanceX * 65536F);
      // Each wall distance divided by the matching component gives the ray length to that wall;
      // 3.0 to the x wall at a sine of 0.5 gives 6.0.
      distanceX /= raySin;
      distanceY /= rayCos;
      if (distanceX > distanceY)
         return (int) (distanceY * 65536F);
      else
         return (int) (distanceX * 65536F);
   }

   /**
    * Frames left before the falling root reaches height targetHeight. It solves the quadratic under
    * constant (gravity - push) and rounds to the nearest frame. It returns 0 when not airborne.
    */
   private int computeLookahead(int targetHeight) {

      scratchS = 0;

      if ((selfActor.stateFlags & 0x20000000) == 0)
         return 0;

      // With a = gravity - push, v = a/2 - speedY and h = height above the target: frames =
      // (sqrt(v² + 2ah) - v) / a, rounded. a must be non-zero. Example: a 0.5, speedY 0 and h 4.0
      // give v 0.25 and (2.0156 - 0.25) / 0.5 = 3.53, so 4.
      scratchO = MatchState.gravity - selfActor.verticalPush;
      scratchN = mulFixed(32768, scratchO);
      scratchV = scratchN - selfActor.speedY;
      scratchN = selfActor.jointY[0];
      scratchN -= targetHeight;
      scratchN = mulFixed(scratchO, scratchN);
      scratchN = mulFixed(131072, scratchN);
      tempY = mulFixed(scratchV, scratchV);
      scratchN += tempY;
      scratchN = FixedMath.sqrt(scratchN);
      scratchN -= scratchV;
      scratchN = divFixed(scratchN, scratchO);
      scratchM = 32768;
      scratchM &= scratchN;

      if (scratchM != 0) {
         scratchM = 65536;
         scratchN += scratchM;
      }

      scratchN >>= 16;
      return scratchN;
   }

   /**
    * Rotates the root offset by facingAngle, then either runs the floor checks or, with bit
    * 0x800000, pins the actor at height 0.
    */
   private final void updateVelocity() {
      scratchN = selfActor.rootX;
      scratchO = selfActor.rootZ;

      int headingSin = FixedMath.sin(selfActor.facingAngle);
      int headingCos = FixedMath.cos(selfActor.facingAngle);

      scratchW = mulFixed(headingCos, scratchN) - mulFixed(headingSin, scratchO);
      scratchP = mulFixed(headingSin, scratchN) + mulFixed(headingCos, scratchO);

      if ((selfActor.animationFlags & 0x800000) == 0) {
         checkFloor();
         return;
      }

      selfActor.speedY = 0;
      selfActor.positionY = 0;


      finishMotion();
   }

   /**
    * Landing and edge checks while airborne. Outside ±7.0 the floor is one half unit lower
    * (-32768). A low fall with floor contact past the edge starts a ring-out action. Landing snaps
    * to the floor and ends the jump through endJump.
    */
   private final void checkFloor() {

      if ((selfActor.stateFlags & 0x20000000) != 0) {
         if ((selfActor.stateFlags & 0x400000) != 0) {
            finishMotion();
            return;
         }

         scratchN = selfActor.positionX;
         scratchO = selfActor.positionZ;

         scratchN = scratchN < 0 ? -scratchN : scratchN;
         // 458752 is 7.0: the floor is at 0 inside the ring and at -0.5 outside.
         if (458752 >= scratchN) {
            scratchN = scratchO;
            scratchN = scratchN < 0 ? -scratchN : scratchN;
            if (458752 >= scratchN)
               scratchW = 0;
            else
               scratchW = -32768;
         } else {
            scratchW = -32768;
         }

         // Bit 0x8000 outside the ring: above 0.3 (19661) nothing more happens, and matching ring
         // contact bits start a ring-out with stunTimer 360 and stateFlags 0x800.
         if ((selfActor.animationFlags & 32768) != 0 && scratchW == -32768) {
            if (selfActor.jointY[0] > 19661) {
               finishMotion();
               return;
            }

            if ((selfActor.ringContactMask & 0xfc00) != 0 || (selfActor.ringContactMask & 6) != 0) {
               if ((selfActor.ringContactMask & 0xfc00) != 0) {
                  selfActor.forcedAction = 17629259;
               } else {
                  selfActor.forcedAction = 17629269;
               }

               selfActor.stateFlags |= 0x800;
               selfActor.stunTimer = 360;
               endJump();

               selfActor.positionY = 0;
               selfActor.speedY = 0;
               finishMotion();
               return;
            }

         }

         // Landing needs floor contact and a falling speed, and happens once the height drops to
         // landingHeight above the floor.
         if (selfActor.floorContactMask != 0 && selfActor.speedY < 0) {
            scratchN = selfActor.landingHeight;
            scratchN += scratchW;

            if (selfActor.positionY <= scratchN) {
               endJump();
               selfActor.positionY = scratchW;
               selfActor.lastLandingHeight = selfActor.landingHeight;
               selfActor.speedY = 0;
            }
         }

         finishMotion();
         return;
      }

      // On the ground, contact pins the height: 0 with ring contact, -0.5 with outside contact
      // only.
      if (selfActor.floorContactMask != 0) {
         selfActor.speedY = 0;
         if (selfActor.ringContactMask == 0)
            selfActor.positionY = -32768;
         else
            selfActor.positionY = 0;
      }

      else
      if (selfActor.groundLevelMask == 0) {
         if ((selfActor.stateFlags & 0x800) != 0) {
            clampVerticalHelper();
            return;
         }

         scratchN = selfActor.jointX[0];
         scratchV = selfActor.jointZ[0];
         if (scratchN < 0)
            scratchN = -scratchN;

         if (scratchN > 0x70000) {
            scratchO = -32768;
         }

         else {
            scratchN = scratchV;
            if (scratchN < 0) {
               scratchN = -scratchN;
            }

            if (scratchN > 0x70000) {
               scratchO = -32768;
            }

            else {
               scratchO = 0;
            }

         }

         if (selfActor.positionY < scratchO)
            selfActor.positionY = scratchO;

      }

      else
      if (selfActor.positionY < -32768) {
         selfActor.positionY = -32768;
      }

      // stateFlags 0x200 skips the blocked-path checks.
      if ((selfActor.stateFlags & 512) != 0) {
         finishMotion();
         return;
      }

      if ((selfActor.stateFlags & 0x800) == 0) {
         checkBlockedPath();
         return;
      }

      clampVerticalHelper();
   }

   /**
    * Goes on to clampVertical while |positionX| is within 7.0.
    */
   private final void clampVerticalHelper() {
      scratchN = selfActor.positionX;
      if (scratchN < 0)
         scratchN = -scratchN;

      if (scratchN <= 0x70000) {
         clampVertical();
         return;
      }

      scratchW = selfActor.jointX[0];
      scratchP = selfActor.positionX;

      finishMotion();
      return;
   }

   /**
    * Reads the sign of positionZ but negates scratchN, which clampVerticalHelper filled with
    * |positionX|.
    */
   private final void clampVertical() {

      if (selfActor.positionZ < 0)
         scratchN = -scratchN;

      if (scratchN > 458752) {
         scratchW = selfActor.jointZ[0];
         scratchP = selfActor.positionZ;
      }

      finishMotion();
      return;
   }

   /**
    * Looks for a fall off the ring edge. With bits 0x8000 and 26 clear it needs groundLevelMask to
    * be exactly 0x9000 and picks a foot through ringContactMask; otherwise joints near ground in
    * mask 19971 start a fall action chosen by the root position's quadrant against
    * bodyFacingAngle.
    */
   private final void checkBlockedPath() {
      if ((selfActor.animationFlags & 0x40048) != 0) {
         finishMotion();
         return;
      }

      if ((selfActor.animationFlags & (1 << 15)) == 0 && (selfActor.animationFlags & (1 << 26)) == 0) {
         if (selfActor.groundLevelMask != 0x9000) {
            finishMotion();
            return;
         }

         scratchO = selfActor.ringContactMask;
         scratchN = 32768;
         if ((scratchO & scratchN) != 0) {
            checkAlternatePath();
            return;
         }

         scratchN = 4096;
         if ((scratchO & scratchN) == 0) {
            finishMotion();
            return;
         }

         scratchV = selfActor.jointX[15];
         scratchW = selfActor.jointZ[15];

         scratchQ = 0;

         evaluateTurn();
         return;
      }

      if ((selfActor.nearGroundMask & 19971) != 0) {
         selfActor.stateFlags |= 0x800;
         scratchM = 0;
         scratchN = 0;
         scratchO = selfActor.jointX[0];
         scratchV = selfActor.jointZ[0];
         scratchP = angleBetween(scratchM, scratchN, scratchO, scratchV);
         // The bearing is rounded to the nearest quarter turn, as in evaluateTurn.
         if ((scratchP & 8192) != 0) {
            scratchP += 8192;
         }

         scratchP &= 0xffffc000;
         scratchN = selfActor.bodyFacingAngle;
         scratchP -= scratchN;
         scratchP += 16384;
         if ((scratchP & 0x8000) == 0) {
            selfActor.forcedAction = 17629268;
            selfActor.stunTimer = 360;
         } else {
            selfActor.forcedAction = 17629258;
            selfActor.stunTimer = 360;
         }

      }

      finishMotion();
      return;
   }

   /**
    * Ring contact bit 0x1000 ends the check; otherwise jointX[12] is used with scratchQ 1, where
    * checkBlockedPath's other path uses jointX[15] with scratchQ 0.
    */
   private final void checkAlternatePath() {

      scratchO = selfActor.ringContactMask;
      scratchN = 0x1000;
      if ((scratchO & scratchN) != 0) {
         finishMotion();
         return;
      }

      scratchV = selfActor.jointX[12];
      scratchW = selfActor.jointZ[12];

      scratchQ = 1;

      evaluateTurn();
      return;
   }

   /**
    * Chooses between two fall actions by whether the rounded bearing of the foot point lies ahead
    * of bodyFacingAngle within half a turn. scratchQ is inverted for one direction and again for a
    * mirrored actor, and bit 15 is added to the action when it ends non-negative.
    */
   private final void evaluateTurn() {

      scratchM = 0;
      scratchN = 0;
      scratchO = scratchV;
      scratchV = scratchW;
      scratchP = angleBetween(scratchM, scratchN, scratchO, scratchV);

      // round to the nearest quarter turn
      if ((scratchP & (1 << 13)) != 0)
         scratchP += (1 << 13);

      // Examples of the rounding: 0x3000 becomes 0x4000 and 0x1000 becomes 0.
      scratchP &= 0xffffc000;

      scratchN = selfActor.bodyFacingAngle;

      scratchP -= scratchN;
      scratchP += 16384;

      scratchP &= 0xffff;

      if ((scratchP & 32768) == 0) {
         selfActor.forcedAction = 17629262;
         selfActor.stunTimer = 360;
         scratchR = 1;
      } else {
         selfActor.forcedAction = 17629257;
         selfActor.stunTimer = 360;
         scratchQ ^= 0xffffffff;
         scratchR = 0;
      }

      selfActor.stateFlags |= (1 << 11);

      if ((selfActor.stateFlags & 0x200000) != 0) {
         scratchQ ^= 0xffffffff;
      }

      if (scratchQ >= 0) {
         selfActor.forcedAction |= (1 << 15);
      }
      finishMotion();
      return;
   }

   /**
    * Marks the actor down (stateFlags 0x8000000) when any joint lies outside the ring below the
    * floor; each floor-check path ends here.
    */
   private final void finishMotion() {
      if (selfActor.outsideRingMask == 0) {
         return;
      }
      selfActor.stateFlags |= 0x8000000;
      return;
   }

   /**
    * Undoes the take-off offset and clears the airborne bit. The anchor shift is skipped for
    * positionMode 1, matching takeOff.
    */
   private final void endJump() {

     if((selfActor.stateFlags & 0x20000000) == 0) {
       return;
    }

    if (selfActor.positionMode != 1) {

       offsetX = selfActor.rootX;
       offsetY = selfActor.rootZ;
       accumX = selfActor.facingAngle;

       int headingSin = FixedMath.sin(accumX);
       int headingCos = FixedMath.cos(accumX);

       accumX = mulFixed(headingCos, offsetX);
       accumX -= mulFixed(headingSin, offsetY);

       accumY = mulFixed(headingSin, offsetX);
       accumY += mulFixed(headingCos, offsetY);

      selfActor.positionX -= accumX;
      selfActor.positionZ -= accumY;
    }

    selfActor.positionY -= selfActor.lastLandingHeight;
    selfActor.stateFlags &= 0xdfffffff;
   }

   /**
    * Copies the last tick's 13 joint positions, then fills in the current ones from the pose
    * matrices. Each joint runs through its matrix with its offset vector from jointOffsets and
    * also updates the ground-contact masks.
    */
   private final void updateJointPositions(int playerIdx) {

      int[][] previousPoints;
      int[][] currentPoints;

      if (playerIdx == 0) {
         previousPoints = Joints.previousOne;
         currentPoints = Joints.currentOne;
      } else {
         previousPoints = Joints.previousTwo;
         currentPoints = Joints.currentTwo;
      }

      // keep last frame's joint positions
      for (int row = 0; row < 13; row++) {

         int[] previousPoint = previousPoints[row];
         int[]    currentPoint = currentPoints[row];

         previousPoint[0] = currentPoint[0];
         previousPoint[1] = currentPoint[1];
         previousPoint[2] = currentPoint[2];
      }

   if ((selfActor.stateFlags | 0x8000000) != 0) {

      selfActor.groundLevelMask = 0;
      selfActor.ringContactMask = 0;
      selfActor.outsideRingMask = 0;
   }

   if (selfActor.ringOut)
      return;

   for (int i = 0; i < 13; i++) {

      // FixedMath.walk fills jointTransform from the joint's matrix and offset; entries 3, 7 and
      // 11 are read as x, y and z.
      FixedMath.walk(selfActor.engine.matrices[jointMatrixIndex[i]], jointTransform, jointOffsets[i]);

      scratchW = jointTransform[3];
      scratchP = jointTransform[7];
      scratchQ = jointTransform[11];

      currentPoints[i][0] = scratchW;
      currentPoints[i][1] = scratchP;
      currentPoints[i][2] = scratchQ;

         // markGroundContact reads scratchW, scratchP and scratchQ as the joint position just
         // stored.
         markGroundContact(i);
      }

   }

   /**
    * jointMatrixIndex maps joint index to mask bit. Joints 3 and 4 share bit 4, and joints 6 and 7
    * share bit 7. A joint within 0.05 (3276) above the floor counts as touching. Touching inside
    * ±7.0 sets ringContactMask; if outside and more than 0.45 below, it sets outsideRingMask and
    * mutes the pose.
    */
   private final void markGroundContact(int jointIndex) {

      // The height is reduced by the joint's radius from Joints.pointRadii before testing; a joint
      // at 0.1 with radius 0.06 counts as touching (0.04 ≤ 0.05).
      scratchP -= Joints.pointRadii[jointIndex];
      scratchN = 1 << jointMatrixIndex[jointIndex];

      if (scratchP <= selfActor.positionY + 3276)
         selfActor.groundLevelMask |= scratchN;

      // -29492 is 0.45 below the floor.
      if (scratchP <= 3276) {
         if (458752 >= scratchW && 458752 >= scratchQ && -458752 <= scratchW && -458752 <= scratchQ)
            selfActor.ringContactMask |= scratchN;

         else
            if (scratchP <= -29492)
               selfActor.outsideRingMask |= scratchN;

      }

      selfActor.floorContactMask = selfActor.outsideRingMask | selfActor.ringContactMask;

      // While airborne, groundLevelMask is emptied.
      if ((selfActor.stateFlags & 0x20000000) != 0)
         selfActor.groundLevelMask = 0;

      // nearGroundMask keeps the joints at ground level that touch neither floor area.
      selfActor.nearGroundMask = ~selfActor.floorContactMask & selfActor.groundLevelMask;

      if (selfActor.outsideRingMask != 0) {
         selfActor.ringOut = true;
         return;
      }

   }

    /**
     * Static camera-follow controls: mode 0 only counts ticks, 1 targets actorOne and any other
     * value actorTwo.
     */
    public static int mode = 1;
    public static boolean stopRequested = false;
    public static int tickCounter = 0;
    private static GameState targetActor;

    /**
     * Toggles the follow for the chosen fighter; stateFlags bit 0x4000 decides whether to start it
     * or stop it.
     */
    public static void setMode(int requestedMode) {
      mode = requestedMode;
      if(mode == 0) {
        tickCounter++;
      } else {
          if(mode == 1) {
                targetActor = actorOne;
          } else {
                targetActor = actorTwo;
          }
         if((targetActor.stateFlags & 0x4000) == 0) {
            activateMode();
         } else {
            stopActive();
         }
      }
   }

    /**
     * Starts only when the fighter is free of the animationFlags bits in 0xc2009 or has no
     * animation. The camera switches to follow it.
     */
    private static void activateMode() {
      if((targetActor.animationFlags & 0xc2009) == 0 || targetActor.currentAnimation == 0) {
         targetActor.stunTimer = 0;
         // MatchState.flags bit 0x20000000 adds stateFlags 0x200 as well, which makes checkFloor
         // skip its blocked-path checks.
         if((MatchState.flags & 0x20000000) != 0) {
            targetActor.stateFlags |= 0x4200;
         } else {
            targetActor.stateFlags |= 0x4000;
         }
         // The action from currentRow[119] goes in as forcedAction, so resolveSequence applies it
         // on the next tick.
         targetActor.forcedAction = targetActor.currentRow[119];
         CameraController.setPlayerIndex(targetActor.playerSide);
         CameraController.setMode(1);
      }
   }

   /**
    * Requests a stop only once the animation has reached its end; the frame is stepped back one,
    * cancelling the next tick's increment.
    */
   private static void stopActive() {
      if(targetActor.animationFrame >= targetActor.animationLength) {
         stopRequested = true;
         targetActor.animationFrame--;
      }
   }


   /**
    * Latest frame number requested for the playerSide 0 actor, set in commitAnimation; -1 until
    * the first request.
    */
   public int lastAnimId = -1;

   /**
    * Instance scratch for rotations and interpolation, reused by several methods; values carry no
    * meaning from one call to the next.
    */
   public int offsetX;
   public int offsetY;
   public int accumX;
   public int accumY;

   public int directionSign;
   public int negHeading;

   public int heading;
   public int angleStep;
   
   public int blendSpan;
   public int rangeSpan = 0;


   /**
    * Matrix index for each of the 13 joints, also the bit number in the contact masks; joint 12
    * uses matrix 15 and mask bit 1 << 15.
    */
   public static final int[] jointMatrixIndex = new int[] {
           1, 2, 3, 4,
           4, 6, 7, 7,
           9, 10, 12, 13,
           15
   };

   /**
    * Offset vector per joint in 16.16, passed to FixedMath.walk together with that joint's matrix.
    */
   public static final int[][] jointOffsets = new int[][] {
           {10158, 0, 0},
           {0, 0, -11599},
           {-327, -1310, 1310},
           {2949, -2621, -3276},

           {20316, 0, 0},
           {-327, -1310, -1310},
           {2949, -2621, 3276},

           {20316, 0, 0},
           {6553, -3276, 0},
           {22937, 0, -655},
           {0, -3604, 3604},

           {22937, 655, 983},
           {0, -3604, 3604}
   };

   /**
    * Shared output buffer for FixedMath.walk with 12 entries, of which 3, 7 and 11 are read.
    */
   private static int[] jointTransform = new int[12];


}
