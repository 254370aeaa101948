/*
 * Turns raw key bits into a fighter's held and newly pressed flags in applyInput. Each
 * planNextAction call then runs a cascade of decide methods that usually ends by writing an action
 * code to actor.nextAction, and sometimes also to pendingAction or to the target's forcedAction.
 * The cascade runs decideAttack, decideGuard, decideRetreat, decideApproach, decideSpecial,
 * decideFinish, decideCounter, decideDefend and decideReserve; in most stages a per-character rule
 * from ruleTables, tested by checkCondition against flag masks, can match, set the action and end
 * the call. If nothing matches, chooseDirection swaps the press timers for a facing-relative
 * direction, and recordInput stores it in the fighter's ring buffer; advanceQueue, handleAirState
 * and finishAction then pick a follow-up, air, idle or ground move. applyInput should run before
 * planNextAction so pressedKeys is current, and initialize seeds the timers and several static
 * MatchState values.
 */
package unnamed;

/**
 * Turns key state into the next action for one fighter per call. Timers and counters live in this
 * object, not in the fighter, so they follow whichever actor planNextAction last picked.
 */
public final class ActionPlanner {
  public static final int[] slotTableA;
  public static final int[] slotTableB;
  public static final int[] slotTableC;
  /**
   * Selects how a released down key is reported when controlType is 1: mode 1 keeps it held for up
   * to a second after the press began, and mode 2 makes each press toggle a standing down on or
   * off.
   */
  public int mode = 1;
  private boolean downToggled = false;
  private boolean latched = false;
  private int heldNow;
  private int pressedNow;
  /**
   * holdActive stays true from the first held frame until mode 1's one-second limit passes or
   * resetHold runs, so holdStart is stamped once per hold and not on every held frame.
   */
  private boolean holdActive;
  /**
   * A System.currentTimeMillis value, so the mode 1 extension is measured in wall-clock
   * milliseconds and not in frames.
   */
  private long holdStart;
  /**
   * Bit 1 is the only part read, in the two back-direction branches of chooseMoveAction.
   */
  private int statusBits;
  /**
   * Bits 1073741824 and 268435456 mark a left press repeated within 12 and 7 frames, and 536870912
   * and 134217728 do the same for right; updateCounters clears all four first on every call, so
   * they describe this frame's press only.
   */
  private int repeatTapBits;
  private GameState actor;
  private GameState target;
  /**
   * Frames since the last right press, counted up in updateCounters. The matching Prev field
   * counts from the press before it, so Prev minus the timer is the gap between the two presses.
   * The other key timers pair up the same way.
   */
  private int rightTimer;
  private int rightTimerPrev;
  private int leftTimer;
  private int leftTimerPrev;
  /**
   * Holds frames since the forward press during the decide chain, then a direction of -1, 0 or 1
   * once setDirection runs.
   */
  private int forwardTimer;
  private int forwardTimerPrev;
  private int backwardTimer;
  private int backwardTimerPrev;
  private int downTimer;
  private int downTimerPrev;
  private int upTimer;
  private int upTimerPrev;
  private int secondButtonTimer;
  private int secondButtonTimerPrev;
  private int firstButtonTimer;
  private int firstButtonTimerPrev;
  private int thirdButtonTimer;
  private int thirdButtonTimerPrev;
  /**
   * Has two meanings in turn: detectDoubleTap's 0, 1 or 2 for the decide stages, then
   * setDoubleTap's direction times one, two or three for the buffer and chooseMoveAction.
   */
  private int doubleTap;
  /**
   * 0 on any frame the down key is held, otherwise the number of planNextAction calls since it was
   * last held. The left, right and forward counters work the same way, so a value of 0 means held
   * right now.
   */
  private int framesSinceDown;
  private int framesSinceRight;
  private int framesSinceLeft;
  private int framesSinceForward;
  /**
   * Pairs of mask and expected value. checkCondition shifts a rule's offset right by 2 to get the
   * index of a pair's first entry.
   */
  private static int[] mask;
  private static int[] ruleTable0;
  public static int[] ruleTable1;
  public static int[] ruleTable2;
  public static int[] ruleTable3;
  private static int[] ruleTable4;
  private static int[] ruleTable5;
  private static int[] ruleTable6;
  private static int[] ruleTable7;
  /**
   * One rule table per characterNumber, each a flat run of four-int rules.
   */
  public static int[][] ruleTables;

  /**
   * Ends any mode 1 hold extension and clears the mode 2 toggle, so the next applyInput starts
   * from a released down key; latched is left as it is.
   */
  public final void resetHold() {
    this.holdActive = false;
    this.downToggled = false;
  }

  /**
   * Builds the fighter's heldKeys from raw key bits, with layout choosing how the extra keys map
   * onto buttons and diagonals, and then derives pressedKeys from the previous call's keys.
   */
  public final void applyInput(GameState fighter, int keys, int layout) {
    this.actor = fighter;
    // previousKeys must be saved before heldKeys is overwritten, or pressedKeys would compare the
    // new keys with themselves and always come out 0.
    this.actor.previousKeys = this.actor.heldKeys;

    // Raw bits 4, 8, 1, 2 and 16 become the left 16384, right '耀', up 4096, down 8192 and third
    // button 1024 flags. These names follow the timers that updateCounters resets for each flag.
    int flags = 0;
    if ((keys & 4) != 0) {
      flags = 16384;
    }

    if ((keys & 8) != 0) {
      flags |= '耀';
    }

    if ((keys & 1) != 0) {
      flags |= 4096;
    }

    if ((keys & 2) != 0) {
      flags |= 8192;
      // latched keeps a held key from toggling downToggled again on every call.
      if (this.mode == 2 && !this.latched && this.actor.controlType == 1) {
        this.latched = true;
        this.downToggled = !this.downToggled;
      }

      // The start time is taken only when a hold begins. Pressed for 300 ms and released, down
      // stays reported for about 700 ms more in mode 1. Held past a second, it is still reported
      // on the first released call, which also ends the hold.
      if (!this.holdActive && this.actor.controlType == 1) {
        this.holdActive = true;
        this.holdStart = System.currentTimeMillis();
      }
    } else if (this.holdActive && this.mode == 1 && this.actor.controlType == 1) {
      // The bit is added before the time check, so the call that finds the second has passed still
      // reports down once.
      flags |= 8192;
      if (System.currentTimeMillis() - this.holdStart > 1000L) {
        this.holdActive = false;
      }
    } else if (this.holdActive && this.mode == 2 && this.actor.controlType == 1) {
      // In mode 2 the released key reads as held while downToggled is true. A first press turns
      // the standing down on and the next press turns it off. Clearing latched here arms the next
      // press to toggle again.
      if (this.downToggled) {
        flags |= 8192;
      }

      this.latched = false;
    }

    if ((keys & 16) != 0) {
      flags |= 1024;
    }

    // Layout 0 maps the extra keys onto buttons only: 256 and 512 to the first button, 1024 and
    // 2048 to the second, 8192 to second plus third, 16384 to all three, and 4096 to first plus
    // third. Any layout other than 0, 1 or 2 adds nothing from these keys.
    if (layout == 0) {
      if ((keys & 256) != 0) {
        flags |= 256;
      }

      if ((keys & 512) != 0) {
        flags |= 256;
      }

      if ((keys & 1024) != 0) {
        flags |= 512;
      }

      if ((keys & 2048) != 0) {
        flags |= 512;
      }

      if ((keys & 8192) != 0) {
        flags |= 512;
        flags |= 1024;
      }

      if ((keys & 16384) != 0) {
        flags |= 256;
        flags |= 512;
        flags |= 1024;
      }

      if ((keys & 4096) != 0) {
        flags |= 256;
        flags |= 1024;
      }
    } else if (layout == 1) {
      // Layout 1 turns 256, 512, 1024 and 2048 into the four diagonals (up or down with left or
      // right), 8192 and 16384 into the first and second buttons, and 4096 into first plus third.
      if ((keys & 256) != 0) {
        flags |= 16384;
        flags |= 4096;
      }

      if ((keys & 512) != 0) {
        flags |= '耀';
        flags |= 4096;
      }

      if ((keys & 1024) != 0) {
        flags |= 16384;
        flags |= 8192;
      }

      if ((keys & 2048) != 0) {
        flags |= '耀';
        flags |= 8192;
      }

      if ((keys & 8192) != 0) {
        flags |= 256;
      }

      if ((keys & 16384) != 0) {
        flags |= 512;
      }

      if ((keys & 4096) != 0) {
        flags |= 256;
        flags |= 1024;
      }
    } else if (layout == 2) {
      // Layout 2 keeps only the two upward diagonals, on 256 and 512, and sends 1024 and 2048 to
      // the first and second buttons; 8192, 16384 and 4096 map as in layout 0.
      if ((keys & 256) != 0) {
        flags |= 16384;
        flags |= 4096;
      }

      if ((keys & 512) != 0) {
        flags |= '耀';
        flags |= 4096;
      }

      if ((keys & 1024) != 0) {
        flags |= 256;
      }

      if ((keys & 2048) != 0) {
        flags |= 512;
      }

      if ((keys & 8192) != 0) {
        flags |= 512;
        flags |= 1024;
      }

      if ((keys & 16384) != 0) {
        flags |= 256;
        flags |= 512;
        flags |= 1024;
      }

      if ((keys & 4096) != 0) {
        flags |= 256;
        flags |= 1024;
      }
    }

    this.actor.heldKeys = flags;
    // Keeps bits held now that were clear on the previous call. With previous 256 and now 768, 768
    // & (768 ^ 256) is 512, so only the second button counts as new.
    this.actor.pressedKeys = this.actor.heldKeys & (this.actor.heldKeys ^ this.actor.previousKeys);
  }

  /**
   * Runs one frame of decisions: player 0 plans for fighters[0] against fighters[1], and any other
   * value plans for fighters[1] against fighters[0]. The chosen code lands in actor.nextAction, or
   * nothing is chosen when every stage falls through.
   */
  public final void planNextAction(int player) {
    if (player == 0) {
      this.actor = FightGame.getDefaultInstance().fighters[0];
      this.target = FightGame.getDefaultInstance().fighters[1];
    } else {
      this.actor = FightGame.getDefaultInstance().fighters[1];
      this.target = FightGame.getDefaultInstance().fighters[0];
    }

    // Actors with controlType 2 must be CpuFighter instances, or the cast throws. Their keys
    // come from the remote fields, not from applyInput.
    if (this.actor.controlType == 2) {
      this.actor.pressedKeys = ((CpuFighter) this.actor).remotePressed;
      this.actor.heldKeys = ((CpuFighter) this.actor).remoteHeld;
    }

    // Runs before the lock check below, so press timers keep ageing and pressedNow and heldNow are
    // refreshed even on frames that return early.
    this.updateCounters();
    // With stateFlags bit 134217728 set nothing else runs this frame, including the framesSince
    // counters and the facing map. nextAction becomes 65536 only if animationFlags bit 1 is clear.
    if ((this.actor.stateFlags & 134217728) != 0) {
      if ((this.actor.animationFlags & 1) == 0) {
        this.actor.nextAction = 65536;
      }

      return;
    }

    // These counters read heldNow, not pressedNow, so keeping a key down holds its count at 0.
    // framesSinceForward below copies the right or left one according to facing.
    if ((this.heldNow & 8192) != 0) {
      this.framesSinceDown = 0;
    } else {
      ++this.framesSinceDown;
    }

    if ((this.heldNow & 16384) != 0) {
      this.framesSinceLeft = 0;
    } else {
      ++this.framesSinceLeft;
    }

    if ((this.heldNow & '耀') != 0) {
      this.framesSinceRight = 0;
    } else {
      ++this.framesSinceRight;
    }

    // map the left/right timers onto forward/back for the side the fighter faces
    if ((this.actor.stateFlags & 262144) == 0) {
      this.forwardTimer = this.rightTimer;
      this.backwardTimer = this.leftTimer;
      this.framesSinceForward = this.framesSinceRight;
      this.forwardTimerPrev = this.rightTimerPrev;
      this.backwardTimerPrev = this.leftTimerPrev;
    } else {
      // With bit 262144 set the left key acts as forward. A left press then reads as a forward
      // press for every stage up to chooseDirection.
      this.forwardTimer = this.leftTimer;
      this.backwardTimer = this.rightTimer;
      this.framesSinceForward = this.framesSinceLeft;
      this.forwardTimerPrev = this.leftTimerPrev;
      this.backwardTimerPrev = this.rightTimerPrev;
    }

    // Must follow the facing block above, because detectDoubleTap reads the forward and backward
    // timers it fills in.
    this.doubleTap = this.detectDoubleTap();
    this.tickSpecialTimer();
    int repeated = 0;
    if (this.actor.currentAnimation == 761 || this.actor.currentAnimation == 770) {
      // While in move 761 or 770, any new press with animationFrame below 50 raises repeatCount,
      // and a frame without one resets it to 0. Outside these moves the count is left alone.
      // decideAttack reads the opponent's count, not this one.
      if (this.actor.animationFrame < 50 && this.pressedNow != 0) {
        ++this.actor.repeatCount;
        repeated = 1;
      }

      if (repeated == 0) {
        this.actor.repeatCount = 0;
      }
    }

    // Moves 737 and 829 refill recoveryTimer to 8 on every frame they run. After the decrement it
    // reads 7, then counts down to 0 once the move ends. Until it reaches 0, rule 22 in
    // decideGuard is not tried.
    if (this.actor.currentAnimation == 737 || this.actor.currentAnimation == 829) {
      this.actor.recoveryTimer = 8;
    }

    --this.actor.recoveryTimer;
    if (this.actor.recoveryTimer < 0) {
      this.actor.recoveryTimer = 0;
    }

    // In moves 233 and 236, inputDelay is set to 5 and decideAttack takes 1 off, so the stages are
    // skipped while the move runs. Counting 3, 2, 1 and 0 on later frames, they resume on the
    // fourth frame after the move's last frame.
    if (this.actor.currentAnimation != 233 && this.actor.currentAnimation != 236) {
      this.decideAttack();
    } else {
      this.actor.inputDelay = 5;
      this.decideAttack();
    }
  }

  /**
   * Restarts actor.specialTimer while the actor is in move 775 or 304 with stateFlags bit 33554432
   * set, and the target is past frame 7 without animationFlags bit 16384. On every call the timer
   * drops by one, but never below 0.
   */
  private void tickSpecialTimer() {
    if ((this.actor.currentAnimation == 775 || this.actor.currentAnimation == 304)
        && (this.actor.stateFlags & 33554432) != 0
        && (this.target.animationFlags & 16384) == 0
        && this.target.animationFrame >= 8) {
      // The timer is set to 15 and then drops to 14 on the same frame, so it is nonzero for this
      // frame and the 13 after. decideFinish's direct action for characterNumber 2 needs it
      // nonzero.
      this.actor.specialTimer = 15;
    }

    --this.actor.specialTimer;
    if (this.actor.specialTimer < 0) {
      this.actor.specialTimer = 0;
    }
  }

  // 1 for a quick double tap forward, 2 for a quick double tap back, else 0
  private int detectDoubleTap() {
    // forwardTimerPrev is the gap between the last two forward presses plus the frames since the
    // latest, and forwardTimer is the frames since the latest. Taps 4 frames apart, checked 2
    // frames later, give 6 <= 10, 2 <= 5 and 2 < 6, so the result is 1.
    if (this.forwardTimerPrev >= 0
        && this.forwardTimer >= 0
        && this.forwardTimerPrev <= 10
        && this.forwardTimer <= 5
        && this.forwardTimer < this.forwardTimerPrev) {
      return 1;
    }

    // Mirrors the forward test. Because forward is tested first, a fresh double tap seen in both
    // directions at once reports 1.
    if (this.backwardTimerPrev >= 0
        && this.backwardTimer >= 0
        && this.backwardTimerPrev <= 10
        && this.backwardTimer <= 5
        && this.backwardTimer < this.backwardTimerPrev) {
      return 2;
    }

    return 0;
  }

  /**
   * First stage of the cascade. It counts inputDelay down and, once it reaches 0, queues the slot
   * 30 action, forces it on both fighters, or hands over to decideGuard.
   */
  private void decideAttack() {
    --this.actor.inputDelay;
    if (this.actor.inputDelay <= 0) {
      this.actor.inputDelay = 0;
      if (this.actor.currentAnimation == 804 && this.actor.animationFrame <= 29) {
        // 1507358 is 1507328 + 30, the queued-slot code for slot 30; followUpFrames[30] on the next
        // test guards the same slot.
        this.actor.nextAction = 1507358;
      } else if (this.actor.animationFrame > this.actor.followUpFrames[30]) {
        // Once animationFrame is past the slot 30 window, the opponent's repeat count is reset, so
        // a later window starts counting from 0.
        this.target.repeatCount = 0;
        this.decideGuard();
      } else if (this.target.repeatCount < 18) {
        this.decideGuard();
      } else {
        // Inside the window, an opponent repeatCount of 18 or more (raised by rapid presses during
        // its move 761 or 770) gives both fighters the slot 30 code; below 18, decideGuard runs
        // instead.
        this.actor.nextAction = 1507358;
        this.target.forcedAction = 1507358;
      }
    }
  }

  /**
   * Each nested level tries one rule only when all of that level's key conditions hold.
   * checkCondition returns false after it sets nextAction, which ends the cascade, and returns
   * true on no match, which moves to the next level. Every level that is skipped or does not match
   * leads on to decideRetreat.
   */
  private void decideGuard() {
    // Rule 22 needs recoveryTimer at 0, target animationFlags bit 32768, a new first-button press,
    // and down and forward both pressed within the last 6 frames.
    if (this.actor.recoveryTimer != 0
        || (this.target.animationFlags & 32768) == 0
        || (this.pressedNow & 256) == 0
        || !(this.downTimer >= 0)
        || !(this.downTimer <= 6)
        || !(this.forwardTimer >= 0)
        || !(this.forwardTimer <= 6)
        || this.checkCondition(22)) {
      // Rule 12 is a back double tap with the first and third buttons new.
      if (this.doubleTap != 2
          || (this.pressedNow & 256) == 0
          || (this.pressedNow & 1024) == 0
          || this.checkCondition(12)) {
        // Rule 25 is a forward double tap with the second and third buttons new and the first not.
        if (this.doubleTap != 1
            || (this.pressedNow & 512) == 0
            || (this.pressedNow & 1024) == 0
            || (this.pressedNow & 256) != 0
            || this.checkCondition(25)) {
          // Rule 13 is a back double tap with a new first button while the forward-side key is
          // held on this very frame (framesSinceForward 0).
          if (this.doubleTap != 2
              || (this.pressedNow & 256) == 0
              || this.framesSinceForward != 0
              || this.checkCondition(13)) {
            // Rule 28 is a new first and second button in stance 1.
            if ((this.pressedNow & 256) == 0
                || (this.pressedNow & 512) == 0
                || this.actor.stance != 1
                || this.checkCondition(28)) {
              // A forward double tap with all three buttons new tries rule 32 when the fighters
              // are closer than 98304 (3 << 15) and rule 14 otherwise; exactly one of the two is
              // tried.
              if (this.doubleTap != 1
                  || (this.pressedNow & 256) == 0
                  || (this.pressedNow & 512) == 0
                  || (this.pressedNow & 1024) == 0
                  || (this.actor.distanceToOpponent < 98304 ? this.checkCondition(32) : this.checkCondition(14))) {
                this.decideRetreat();
              }
            }
          }
        }
      }
    }
  }

  /**
   * Tries a flat list of rules in order, each behind its own key test; the first rule that matches
   * returns, and with no match the cascade goes on to decideApproach. The timers count frames
   * since each press, so a larger value is an older press: downTimer > forwardTimer means down
   * came before forward.
   */
  private void decideRetreat() {
    // Rules 48 and 9 need down pressed more than 20 or 25 frames ago, so a double tap shortly
    // after a down press does not reach them. Rule 48 also needs down not held this frame
    // (framesSinceDown above 0).
    if (this.doubleTap == 1
        && (this.pressedNow & 256) != 0
        && (this.pressedNow & 8192) == 0
        && (this.pressedNow & 512) != 0
        && this.downTimer > 20
        && this.framesSinceDown > 0
        && !this.checkCondition(48)) {
      return;
    }

    if (this.doubleTap == 1
        && (this.pressedNow & 256) != 0
        && (this.pressedNow & 512) == 0
        && (this.pressedNow & 1024) == 0
        && this.downTimer > 25
        && (this.pressedNow & 8192) == 0
        && !this.checkCondition(9)) {
      return;
    }

    // Rule 42 is a lone first button with forward pressed under 8 frames ago and down pressed
    // after it (a smaller downTimer).
    if ((this.pressedNow & 256) != 0
        && (this.pressedNow & 512) == 0
        && (this.pressedNow & 1024) == 0
        && this.downTimer >= 0
        && this.forwardTimer >= 0
        && this.forwardTimer < 8
        && this.downTimer < this.forwardTimer
        && !this.checkCondition(42)) {
      return;
    }

    // Unlike the other forward double-tap rules, rule 31 also requires up not held.
    if (this.doubleTap == 1
        && (this.pressedNow & 512) != 0
        && (this.pressedNow & 256) == 0
        && (this.pressedNow & 1024) == 0
        && (this.heldNow & 4096) == 0
        && !this.checkCondition(31)) {
      return;
    }

    if (this.doubleTap == 2
        && (this.pressedNow & 512) != 0
        && (this.pressedNow & 256) == 0
        && !this.checkCondition(35)) {
      return;
    }

    if (this.doubleTap == 2
        && (this.pressedNow & 256) != 0
        && (this.pressedNow & 512) == 0
        && (this.pressedNow & 1024) == 0
        && !this.checkCondition(20)) {
      return;
    }

    // Rules 16 and 23 look for back, then down, then forward (back oldest, forward newest). Rule
    // 16 needs the first button and back under 30 frames ago; rule 23 needs no button and back
    // under 15.
    if ((this.pressedNow & 256) != 0
        && this.backwardTimer >= 0
        && this.backwardTimer < 30
        && this.downTimer >= 0
        && this.forwardTimer >= 0
        && this.downTimer > this.forwardTimer
        && this.backwardTimer > this.downTimer
        && !this.checkCondition(16)) {
      return;
    }

    if (this.backwardTimer >= 0
        && this.downTimer >= 0
        && this.forwardTimer >= 0
        && this.downTimer > this.forwardTimer
        && this.backwardTimer > this.downTimer
        && this.backwardTimer < 15
        && !this.checkCondition(23)) {
      return;
    }

    // Rule 24 is the reverse order, forward then down then back, with forward under 15 frames ago.
    if (this.forwardTimer >= 0
        && this.downTimer >= 0
        && this.backwardTimer >= 0
        && this.downTimer > this.backwardTimer
        && this.forwardTimer > this.downTimer
        && this.forwardTimer < 15
        && !this.checkCondition(24)) {
      return;
    }

    // Rule 47 is a back-then-forward tap across the two keys, back within 10 and forward within 5
    // frames, with a lone first button.
    if ((this.pressedNow & 256) != 0
        && (this.pressedNow & 512) == 0
        && (this.pressedNow & 1024) == 0
        && this.backwardTimer >= 0
        && this.backwardTimer <= 10
        && this.forwardTimer >= 0
        && this.forwardTimer <= 5
        && this.forwardTimer < this.backwardTimer
        && !this.checkCondition(47)) {
      return;
    }

    // Rule 46 is the same back-then-forward order with the first and second buttons, using looser
    // limits of 12 and 7 frames.
    if ((this.pressedNow & 256) != 0
        && (this.pressedNow & 512) != 0
        && this.forwardTimer >= 0
        && this.backwardTimer >= 0
        && this.backwardTimer < 12
        && this.forwardTimer < 7
        && this.backwardTimer > this.forwardTimer
        && !this.checkCondition(46)) {
      return;
    }

    // Rule 29 needs back pressed within the last 10 frames and before forward, with down and
    // forward pressed on the same frame (equal timers).
    if ((this.pressedNow & 256) != 0
        && (this.pressedNow & 512) == 0
        && (this.pressedNow & 1024) == 0
        && this.forwardTimer >= 0
        && this.downTimer >= 0
        && this.backwardTimer >= 0
        && this.backwardTimer < 10
        && this.forwardTimer < this.backwardTimer
        && this.downTimer == this.forwardTimer
        && !this.checkCondition(29)) {
      return;
    }

    // Rule 37 is a lone second button with both down and forward pressed at most 3 frames ago.
    if ((this.pressedNow & 512) != 0
        && (this.pressedNow & 256) == 0
        && (this.pressedNow & 1024) == 0
        && this.downTimer >= 0
        && this.downTimer <= 3
        && this.forwardTimer >= 0
        && this.forwardTimer <= 3
        && !this.checkCondition(37)) {
      return;
    }

    // Rule 10 takes forward then back (backwardTimer >= forwardTimer) within 10 frames and a lone
    // first button.
    if ((this.pressedNow & 256) != 0
        && (this.pressedNow & 512) == 0
        && (this.pressedNow & 1024) == 0
        && this.forwardTimer >= 0
        && this.backwardTimer >= 0
        && this.backwardTimer >= this.forwardTimer
        && this.backwardTimer <= 10) {
      // Given that order, the inner test holds for any downTimer from 0 to 10. So a down press in
      // that window skips rule 10 and goes straight on, and without one rule 10 is tried and the
      // cascade stops if it matches.
      if (this.downTimer >= 0
          && this.downTimer <= 10
          && (this.downTimer <= this.backwardTimer || this.downTimer >= this.forwardTimer)) {
        this.decideApproach();
        return;
      }

      if (!this.checkCondition(10)) {
        return;
      }

      this.decideApproach();
      return;
    }

    this.decideApproach();
  }

  /**
   * Tries rule 38, then hands over to decideSpecial.
   */
  private void decideApproach() {
    // Mirrors rule 10 with the keys swapped: back then forward within 10 frames. Here too, any
    // downTimer from 0 to 10 passes the inner test and skips rule 38.
    if ((this.pressedNow & 256) != 0
        && (this.pressedNow & 1024) == 0
        && (this.pressedNow & 512) == 0
        && this.forwardTimer >= 0
        && this.backwardTimer >= 0
        && this.forwardTimer >= this.backwardTimer
        && this.forwardTimer <= 10) {
      if (this.downTimer >= 0
          && this.downTimer <= 10
          && (this.downTimer >= this.backwardTimer || this.downTimer <= this.forwardTimer)) {
        this.decideSpecial();
        return;
      }

      if (!this.checkCondition(38)) {
        return;
      }

      this.decideSpecial();
      return;
    }

    this.decideSpecial();
  }

  /**
   * Tries rule 5, then decideFinish. A match ends the cascade; a miss raises holdFrames before
   * going on.
   */
  private void decideSpecial() {
    // Rule 5 needs stateFlags bit 4096 clear, a lone first button, forward within 4 frames and no
    // down press in the last 19. For example, the 32768 that initialize seeds passes the downTimer
    // test.
    if ((this.actor.stateFlags & 4096) == 0
        && (this.pressedNow & 256) != 0
        && (this.pressedNow & 512) == 0
        && (this.pressedNow & 1024) == 0
        && this.forwardTimer >= 0
        && this.forwardTimer <= 4
        && this.downTimer >= 20) {
      if (this.checkCondition(5)) {
        if (this.actor.holdFrames >= 5) {
          this.decideFinish();
        } else {
          // holdFrames is only raised when it is below 5, so a larger value is kept.
          this.actor.holdFrames = 5;
          this.decideFinish();
        }
      }
    } else {
      this.decideFinish();
    }
  }

  /**
   * Last stage of the button-combination rules before decideCounter; characterNumber 2 can also
   * get a direct action here.
   */
  private void decideFinish() {
    // Rule 1 needs a new first and third button, no new second button, and the forward-side key
    // held this frame.
    if ((this.pressedNow & 512) != 0
        || (this.pressedNow & 256) == 0
        || (this.pressedNow & 1024) == 0
        || this.framesSinceForward != 0
        || this.checkCondition(1)) {
      // Rules 26 and 27 share the same test (all three buttons new and down within 6 frames), so
      // rule 27 is only tried when rule 26 did not match.
      if ((this.pressedNow & 256) == 0
          || (this.pressedNow & 512) == 0
          || (this.pressedNow & 1024) == 0
          || !(this.downTimer >= 0)
          || !(this.downTimer < 7)
          || this.checkCondition(26)) {
        if ((this.pressedNow & 256) == 0
            || (this.pressedNow & 512) == 0
            || (this.pressedNow & 1024) == 0
            || !(this.downTimer >= 0)
            || !(this.downTimer < 7)
            || this.checkCondition(27)) {
          // Only characterNumber 2 can reach this direct action. It needs specialTimer still
          // running from tickSpecialTimer and none of the target status bits in the mask 'ꀘ', the
          // char U+A018 used as an int.
          if (this.actor.characterNumber != 2
              || (this.pressedNow & 256) == 0
              || (this.pressedNow & 512) == 0
              || !(this.forwardTimer >= 0)
              || !(this.downTimer >= 0)
              || this.downTimer <= this.forwardTimer
              || !(this.downTimer < 10)
              || this.actor.specialTimer == 0
              || (this.target.animationFlags & 'ꀘ') != 0) {
            this.decideCounter();
          } else {
            this.actor.nextAction = 983299;
          }
        }
      }
    }
  }

  /**
   * Tries rules for combined button presses. Rules 19 and 21 end the cascade on a match or else
   * pass to the next test; the rule 39, 40 and 41 branch goes on to decideDefend after a miss.
   */
  private void decideCounter() {
    // Rule 19 is all three buttons new at once.
    if ((this.pressedNow & 256) != 0
        && (this.pressedNow & 512) != 0
        && (this.pressedNow & 1024) != 0
        && !this.checkCondition(19)) {
      return;
    }

    // Rule 21 reads heldNow for the third button, so a third button held from an earlier frame
    // also keeps it from being tried.
    if ((this.pressedNow & 256) != 0
        && (this.pressedNow & 512) != 0
        && (this.heldNow & 1024) == 0
        && !this.checkCondition(21)) {
      return;
    }

    // For a new first and third button without the second held, relationFlags bit 536870912 and
    // then the target's animationFlags bit 16 choose between rules 39, 40 and 41. Each miss raises
    // holdFrames to at least 5 before decideDefend.
    if ((this.pressedNow & 256) != 0
        && (this.pressedNow & 1024) != 0
        && (this.heldNow & 512) == 0) {
      if ((this.actor.relationFlags & 536870912) == 0) {
        if (!this.checkCondition(39)) {
          return;
        }

        if (this.actor.holdFrames < 5) {
          this.actor.holdFrames = 5;
        }

        this.decideDefend();
        return;
      }

      if ((this.target.animationFlags & 16) == 0) {
        if (!this.checkCondition(40)) {
          return;
        }

        if (this.actor.holdFrames < 5) {
          this.actor.holdFrames = 5;
        }

        this.decideDefend();
        return;
      }

      if (!this.checkCondition(41)) {
        return;
      }

      if (this.actor.holdFrames < 5) {
        this.actor.holdFrames = 5;
      }

      this.decideDefend();
      return;
    }

    this.decideDefend();
  }

  /**
   * Tries back-and-down rules for a lone first button, then decideReserve.
   */
  private void decideDefend() {
    // Rule 11 needs back pressed under 5 frames ago and before down (backwardTimer > downTimer).
    if ((this.pressedNow & 256) == 0
        || (this.pressedNow & 512) != 0
        || (this.pressedNow & 1024) != 0
        || !(this.downTimer >= 0)
        || !(this.backwardTimer >= 0)
        || this.backwardTimer <= this.downTimer
        || !(this.backwardTimer < 5)
        || this.checkCondition(11)) {
      // Rule 33 needs down pressed under 5 frames ago and before back.
      if ((this.pressedNow & 256) == 0
          || (this.pressedNow & 512) != 0
          || (this.pressedNow & 1024) != 0
          || !(this.downTimer >= 0)
          || !(this.downTimer < 5)
          || !(this.backwardTimer >= 0)
          || this.downTimer <= this.backwardTimer
          || this.checkCondition(33)) {
        // Without a lone first button and back under 5 frames ago, the cascade goes straight on.
        // With them, a down press in the last 5 frames also goes straight on, and otherwise the
        // rules below are tried.
        if ((this.pressedNow & 256) == 0
            || (this.pressedNow & 512) != 0
            || (this.pressedNow & 1024) != 0
            || !(this.backwardTimer >= 0)
            || !(this.backwardTimer < 5)) {
          this.decideReserve();
        } else if (!(this.downTimer >= 0) || !(this.downTimer < 5)) {
          // Target animationFlags bit 16 set tries rule 43; clear, it tries 44, then 45, then 34,
          // and stops at the first match.
          if ((this.target.animationFlags & 16) != 0) {
            if (this.checkCondition(43)) {
              this.decideReserve();
            }
          } else if (this.checkCondition(44) && this.checkCondition(45)) {
            // For characterNumber 2 with any of these target or actor conditions true, rule 34 is
            // never tried and the chain moves on to decideReserve.
            if ((this.actor.characterNumber == 2
                    && ((this.target.stateFlags & 128) == 0
                        || (this.actor.stateFlags & 33554432) != 0
                        || (this.target.stateFlags & 33554432) != 0
                        || this.target.stunTimer != 0))
                || this.checkCondition(34)) {
              this.decideReserve();
            }
          }
        } else {
          this.decideReserve();
        }
      }
    }
  }

  /**
   * Last rule stage. If nothing matches, chooseDirection turns the timers into a direction and the
   * fighter's input is recorded.
   */
  private void decideReserve() {
    if ((this.pressedNow & 256) != 0
        && (this.pressedNow & 512) == 0
        && (this.pressedNow & 1024) == 0
        && this.downTimer >= 0
        && this.downTimer <= 3
        && !this.checkCondition(30)) {
      return;
    }

    // Rule 8 uses framesSinceDown, so down may still be held or have been released up to 8 frames
    // ago. It also needs forward under 5 frames ago.
    if ((this.pressedNow & 512) != 0
        && (this.pressedNow & 256) == 0
        && (this.pressedNow & 1024) == 0
        && this.framesSinceDown >= 0
        && this.framesSinceDown <= 8
        && this.forwardTimer >= 0
        && this.forwardTimer < 5
        && !this.checkCondition(8)) {
      return;
    }

    // Rule 36 is tried only when neither left nor right is held, so the down press before the
    // second button was a straight one.
    if ((this.pressedNow & 256) == 0
        && (this.pressedNow & 512) != 0
        && (this.pressedNow & 1024) == 0
        && this.downTimer >= 0
        && this.downTimer <= 3
        && (this.heldNow & '耀') == 0
        && (this.heldNow & 16384) == 0
        && !this.checkCondition(36)) {
      return;
    }

    if ((this.pressedNow & 512) != 0
        && (this.pressedNow & 1024) != 0
        && (this.pressedNow & 256) == 0
        && (this.heldNow & 8192) == 0
        && (this.actor.animationFlags & 16) == 0
        && this.forwardTimer >= 0
        && this.forwardTimer <= 5
        && !this.checkCondition(17)) {
      return;
    }

    // Rule 18 accepts down held or released under 3 frames ago, or any down state while the
    // actor's animationFlags bit 16 is set.
    if ((this.pressedNow & 512) != 0
        && (this.pressedNow & 1024) != 0
        && (this.pressedNow & 256) == 0
        && this.framesSinceDown >= 0
        && (this.framesSinceDown < 3 || (this.actor.animationFlags & 16) != 0)
        && !this.checkCondition(18)) {
      return;
    }

    // For second and third new without the first, rule 2 is tried without down held and rule 4
    // with it. A match ends the call here, before any direction is set or input is recorded.
    if ((this.pressedNow & 512) != 0
        && (this.pressedNow & 1024) != 0
        && (this.pressedNow & 256) == 0) {
      if ((this.heldNow & 8192) == 0) {
        if (this.checkCondition(2)) {
          this.chooseDirection();
        }
      } else if (this.checkCondition(4)) {
        this.chooseDirection();
      }
    } else {
      this.chooseDirection();
    }
  }

  /**
   * Points actor.backTimer at the backward key's press timer for the current facing, then calls
   * setDirection with 1 when stateFlags bit 262144 is clear and -1 when it is set.
   */
  private void chooseDirection() {
    // From here on forwardTimer and backwardTimer stop being press timers. backwardTimer takes the
    // same timer planNextAction put in forwardTimer, and setDirection overwrites forwardTimer with
    // a direction of -1, 0 or 1. The input buffer and the move choosers read that direction.
    this.backwardTimer = 0;
    if ((this.actor.stateFlags & 262144) == 0) {
      this.actor.backTimer = this.leftTimer;
      this.backwardTimer = this.rightTimer;
      this.setDirection(1);
    } else {
      this.actor.backTimer = this.rightTimer;
      this.backwardTimer = this.leftTimer;
      this.setDirection(-1);
    }
  }

  /**
   * Right held gives facing and left held gives -facing, with right winning when both are held.
   * With facing -1, a held left gives 1. The result means forward for 1, back for -1 and neither
   * for 0, whatever the facing.
   */
  private void setDirection(int facing) {
    if ((this.heldNow & '耀') != 0) {
      this.forwardTimer = facing;
    } else if ((this.heldNow & 16384) != 0) {
      this.forwardTimer = -facing;
    } else {
      this.forwardTimer = 0;
    }

    this.setDoubleTap();
  }

  /**
   * doubleTap held detectDoubleTap's 0, 1 or 2 until now; here it becomes the direction times one,
   * two or three. If the last right press came 12 frames or less after the one before, and right is
   * newer than left, the value doubles; at 7 or less it triples. For example, right tapped again 6
   * frames later with forwardTimer 1 gives doubleTap 3. chooseMoveAction then tests doubleTap
   * against 2 and -2.
   */
  private void setDoubleTap() {
    if ((this.pressedNow & '耀') != 0) {
      this.doubleTap = this.forwardTimer;
      if ((this.repeatTapBits & 536870912) != 0) {
        this.doubleTap += this.forwardTimer;
        if ((this.repeatTapBits & 134217728) != 0) {
          this.doubleTap += this.forwardTimer;
        }
      }

      this.recordInput();
    } else if ((this.pressedNow & 16384) != 0) {
      this.doubleTap = this.forwardTimer;
      if ((this.repeatTapBits & 1073741824) != 0) {
        this.doubleTap += this.forwardTimer;
        if ((this.repeatTapBits & 268435456) != 0) {
          this.doubleTap += this.forwardTimer;
        }
      }

      this.recordInput();
    } else {
      this.doubleTap = 0;
      this.recordInput();
    }
  }

  /**
   * Stores this frame's direction and keys in the fighter's ring buffer and then either reads the
   * buffer back in advanceQueue or goes straight to handleAirState.
   */
  private void recordInput() {
    // stateFlags bit 268435456 drops any pending action and restarts airPhase at 1 before the
    // buffer is touched, so handleAirState then takes its phase 1 path.
    if ((this.actor.stateFlags & 268435456) != 0) {
      this.actor.pendingAction = 0;
      this.actor.airPhase = 1;
    }

    // With stateFlags bit '耀' clear nothing is buffered, and setting readIndex to writeIndex drops
    // every unread entry. With it set, each entry stores the direction, doubleTap, held keys and
    // new keys, in that order.
    if ((this.actor.stateFlags & '耀') == 0) {
      this.actor.readIndex = this.actor.writeIndex;
      this.handleAirState();
    } else {
      this.actor.inputBuffer[this.actor.writeIndex][0] = this.forwardTimer;
      this.actor.inputBuffer[this.actor.writeIndex][1] = this.doubleTap;
      this.actor.inputBuffer[this.actor.writeIndex][2] = this.heldNow;
      this.actor.inputBuffer[this.actor.writeIndex][3] = this.pressedNow;
      // writeIndex wraps to 0 after the last row, which makes inputBuffer a ring shared with
      // readIndex.
      ++this.actor.writeIndex;
      if (this.actor.writeIndex >= this.actor.inputBuffer.length) {
        this.actor.writeIndex = 0;
      }

      // With bufferMode 0 the entries are read back at once. chooseGroundAction sets bufferMode to
      // 0 after a lone third-button press with comboHits 2 or more.
      if (this.actor.bufferMode == 0) {
        this.advanceQueue();
      } else {
        this.handleAirState();
      }
    }
  }

  /**
   * The first-button-with-up fallback: slot 8 if the fighter has a follow-up there. Otherwise it
   * clears stateFlags bit 32768 (-32769 has every other bit set), drops every unread entry and
   * moves on to handleAirState.
   */
  private void tryUpFirstButtonSlot() {
    if (this.actor.followUpAnimations[8] != 0) {
      this.tryQueuedAction(8);
    } else {
      this.actor.stateFlags &= -32769;
      this.actor.readIndex = this.actor.writeIndex;
      this.handleAirState();
    }
  }

  /**
   * Same fallback for the second button with down held, using slot 14.
   */
  private void tryDownSecondButtonSlot() {
    if (this.actor.followUpAnimations[14] != 0) {
      this.tryQueuedAction(14);
    } else {
      this.actor.stateFlags &= -32769;
      this.actor.readIndex = this.actor.writeIndex;
      this.handleAirState();
    }
  }

  /**
   * Same fallback for the first button with down held, using slot 5.
   */
  private void tryDownFirstButtonSlot() {
    if (this.actor.followUpAnimations[5] != 0) {
      this.tryQueuedAction(5);
    } else {
      this.actor.stateFlags &= -32769;
      this.actor.readIndex = this.actor.writeIndex;
      this.handleAirState();
    }
  }

  /**
   * Consumes one buffered entry and maps it to a follow-up slot. A new first button takes
   * precedence over a new second button, and each is refined by a new third button, held down or
   * up, and the stored direction. A slot is tried only when followUpAnimations has a nonzero entry
   * for it.
   */
  private void advanceQueue() {
    // bufferEntry keeps a reference to the stored row, with indices 0 to 3 holding direction,
    // doubleTap, held keys and new keys as recordInput wrote them.
    this.actor.bufferEntry = this.actor.inputBuffer[this.actor.readIndex];
    ++this.actor.readIndex;
    if (this.actor.readIndex >= this.actor.inputBuffer.length) {
      this.actor.readIndex = 0;
    }

    // A new first button with a new second button flushes the queue, and with a new third it tries
    // slot 20. After that, held down picks slots 7, 6 or 5, held up picks 10, 9 or 8, and
    // otherwise 4, 3 or 2, in the order back, forward, neutral.
    if ((this.actor.bufferEntry[3] & 256) != 0) {
      if ((this.actor.bufferEntry[3] & 512) != 0) {
        this.actor.stateFlags &= -32769;
        this.actor.readIndex = this.actor.writeIndex;
        this.handleAirState();
      } else if ((this.actor.bufferEntry[3] & 1024) != 0) {
        if (this.actor.followUpAnimations[20] != 0) {
          this.tryQueuedAction(20);
        } else {
          this.actor.stateFlags &= -32769;
          this.actor.readIndex = this.actor.writeIndex;
          this.handleAirState();
        }
      } else if ((this.actor.bufferEntry[2] & 8192) != 0) {
        // A back entry tries slot 7 first and a forward entry slot 6; a miss, or a neutral entry,
        // ends in slot 5 through tryDownFirstButtonSlot.
        if (this.actor.bufferEntry[0] < 0) {
          if (this.actor.followUpAnimations[7] != 0) {
            this.tryQueuedAction(7);
          } else {
            this.tryDownFirstButtonSlot();
          }
        } else if (this.actor.bufferEntry[0] == 0) {
          this.tryDownFirstButtonSlot();
        } else if (this.actor.followUpAnimations[6] != 0) {
          this.tryQueuedAction(6);
        } else {
          this.tryDownFirstButtonSlot();
        }
      } else if ((this.actor.bufferEntry[2] & 4096) != 0) {
        if (this.actor.bufferEntry[0] < 0) {
          if (this.actor.followUpAnimations[10] != 0) {
            this.tryQueuedAction(10);
          } else {
            this.tryUpFirstButtonSlot();
          }
        } else if (this.actor.bufferEntry[0] == 0) {
          this.tryUpFirstButtonSlot();
        } else if (this.actor.followUpAnimations[9] != 0) {
          this.tryQueuedAction(9);
        } else {
          this.tryUpFirstButtonSlot();
        }
      } else if (this.actor.bufferEntry[0] < 0) {
        // A back entry whose slot 4 is empty flushes the queue, while a forward entry with an
        // empty slot 3 falls through to slot 2 below.
        if (this.actor.followUpAnimations[4] != 0) {
          this.tryQueuedAction(4);
        } else {
          this.actor.stateFlags &= -32769;
          this.actor.readIndex = this.actor.writeIndex;
          this.handleAirState();
        }
      } else if (this.actor.bufferEntry[0] != 0 && this.actor.followUpAnimations[3] != 0) {
        this.tryQueuedAction(3);
      } else if (this.actor.followUpAnimations[2] != 0) {
        this.tryQueuedAction(2);
      } else {
        this.actor.stateFlags &= -32769;
        this.actor.readIndex = this.actor.writeIndex;
        this.handleAirState();
      }
    } else if ((this.actor.bufferEntry[3] & 512) != 0) {
      if ((this.actor.bufferEntry[3] & 1024) != 0) {
        if (this.actor.followUpAnimations[21] != 0) {
          this.tryQueuedAction(21);
        } else {
          this.actor.stateFlags &= -32769;
          this.actor.readIndex = this.actor.writeIndex;
          this.handleAirState();
        }
      } else if ((this.actor.bufferEntry[2] & 8192) != 0) {
        if (this.actor.bufferEntry[0] < 0) {
          if (this.actor.followUpAnimations[16] != 0) {
            this.tryQueuedAction(16);
          } else {
            this.tryDownSecondButtonSlot();
          }
        } else if (this.actor.bufferEntry[0] == 0) {
          this.tryDownSecondButtonSlot();
        } else if (this.actor.followUpAnimations[15] != 0) {
          this.tryQueuedAction(15);
        } else {
          this.tryDownSecondButtonSlot();
        }
      } else if ((this.actor.bufferEntry[2] & 4096) != 0) {
        if (this.actor.bufferEntry[0] < 0) {
          if (this.actor.followUpAnimations[19] != 0) {
            this.tryQueuedAction(19);
          } else {
            this.tryUpSecondButtonSlot();
          }
        } else if (this.actor.bufferEntry[0] == 0) {
          this.tryUpSecondButtonSlot();
        } else if (this.actor.followUpAnimations[18] != 0) {
          this.tryQueuedAction(18);
        } else {
          this.tryUpSecondButtonSlot();
        }
      } else if (this.actor.bufferEntry[0] < 0) {
        if (this.actor.followUpAnimations[13] != 0) {
          this.tryQueuedAction(13);
        } else {
          this.actor.stateFlags &= -32769;
          this.actor.readIndex = this.actor.writeIndex;
          this.handleAirState();
        }
      } else if (this.actor.bufferEntry[0] != 0 && this.actor.followUpAnimations[12] != 0) {
        this.tryQueuedAction(12);
      } else if (this.actor.followUpAnimations[11] != 0) {
        this.tryQueuedAction(11);
      } else {
        this.actor.stateFlags &= -32769;
        this.actor.readIndex = this.actor.writeIndex;
        this.handleAirState();
      }
    } else if ((this.actor.bufferEntry[3] & 1024) != 0) {
      this.actor.stateFlags &= -32769;
      this.actor.readIndex = this.actor.writeIndex;
      this.handleAirState();
    } else if (this.actor.bufferEntry[1] == 0) {
      if ((this.actor.bufferEntry[3] & 4096) != 0) {
        if (this.actor.followUpAnimations[28] != 0) {
          this.tryQueuedAction(28);
        } else {
          this.handleAirState();
        }
      } else if ((this.actor.bufferEntry[3] & 8192) != 0) {
        if (this.actor.followUpAnimations[29] != 0) {
          this.tryQueuedAction(29);
        } else {
          this.handleAirState();
        }
      } else if (this.actor.readIndex != this.actor.writeIndex) {
        this.advanceQueue();
      } else {
        this.handleAirState();
      }
    } else if (this.actor.bufferEntry[1] < 0) {
      if ((this.actor.bufferEntry[3] & 4096) != 0) {
        if (this.actor.followUpAnimations[26] != 0) {
          this.tryQueuedAction(26);
        } else {
          this.handleAirState();
        }
      } else if ((this.actor.bufferEntry[3] & 8192) != 0) {
        if (this.actor.followUpAnimations[27] != 0) {
          this.tryQueuedAction(27);
        } else {
          this.handleAirState();
        }
      } else if (this.actor.followUpAnimations[25] != 0) {
        this.tryQueuedAction(25);
      } else {
        this.handleAirState();
      }
    } else if ((this.actor.bufferEntry[3] & 4096) != 0) {
      if (this.actor.followUpAnimations[23] != 0) {
        this.tryQueuedAction(23);
      } else {
        this.handleAirState();
      }
    } else if ((this.actor.bufferEntry[3] & 8192) != 0) {
      if (this.actor.followUpAnimations[24] != 0) {
        this.tryQueuedAction(24);
      } else {
        this.handleAirState();
      }
    } else if (this.actor.followUpAnimations[22] != 0) {
      this.tryQueuedAction(22);
    } else {
      this.handleAirState();
    }
  }

  /**
   * Same fallback for the second button with up held, using slot 17.
   */
  private void tryUpSecondButtonSlot() {
    if (this.actor.followUpAnimations[17] != 0) {
      this.tryQueuedAction(17);
    } else {
      this.actor.stateFlags &= -32769;
      this.actor.readIndex = this.actor.writeIndex;
      this.handleAirState();
    }
  }

  /**
   * Without stateFlags bit 33554432 this goes straight to finishAction. Otherwise airPhase picks
   * an extra pending action first; airPhase becomes 1 in recordInput while stateFlags bit
   * 268435456 is set.
   */
  private void handleAirState() {
    if ((this.actor.stateFlags & 33554432) == 0) {
      this.finishAction();
    } else {
      switch (this.actor.airPhase) {
        case 1:
          this.chooseAirAction();
          break;
        case 2:
          // Phase 2 sets pendingAction from currentRow[137] on a new first button when the
          // direction is not -1 and animationFlags bit 8 is clear; finishAction runs either way.
          if (this.forwardTimer != -1 && (this.actor.animationFlags & 8) == 0 && (this.pressedNow & 256) != 0) {
            this.actor.pendingAction = this.actor.currentRow[137];
          }
          this.finishAction();
          break;
        case 3:
          // Phase 3 without a new first button behaves like phase 1. With one, characterNumber 3
          // gets pendingAction 983153 when backTimer is 0 to 7, relationFlags has bit 268435456
          // but not 536870912, and the target is in move 112.
          if ((this.pressedNow & 256) == 0) {
            this.chooseAirAction();
          } else if (this.actor.characterNumber == 3
              && this.actor.backTimer >= 0
              && this.actor.backTimer <= 7
              && (this.actor.relationFlags & 268435456) != 0
              && (this.actor.relationFlags & 536870912) == 0
              && this.target.currentAnimation == 112) {
            this.actor.pendingAction = 983153;
            this.finishAction();
          } else {
            this.finishAction();
          }
          break;
        // Any other airPhase, including 0, goes straight to finishAction.
        default:
          this.finishAction();
      }
    }
  }

  /**
   * Starts the follow-up in slot as code slot + 1507328 (0x170000); slot 20, for example, gives
   * 1507348.
   */
  private void tryQueuedAction(int slot) {
    // The window includes its last frame: with followUpFrames[slot] 12, frame 12 still queues the
    // follow-up and frame 13 flushes the queue and goes on to handleAirState.
    if (this.actor.animationFrame > this.actor.followUpFrames[slot]) {
      this.actor.stateFlags &= -32769;
      this.actor.readIndex = this.actor.writeIndex;
      this.handleAirState();
    } else {
      this.actor.nextAction = slot + 1507328;
    }
  }

  private void chooseAirAction() {
    // Both the second and third buttons must be new this frame, and forwardTimer must not be -1.
    // Holding down selects row 136 instead of 135.
    if (this.forwardTimer != -1 && (this.actor.animationFlags & 8) == 0 && (this.pressedNow & 512) != 0 && (this.pressedNow & 1024) != 0) {
      if ((this.heldNow & 8192) == 0) {
        this.actor.pendingAction = this.actor.currentRow[135];
      } else {
        this.actor.pendingAction = this.actor.currentRow[136];
      }

      this.finishAction();
    } else {
      this.finishAction();
    }
  }

  /**
   * Picks the final action from the current action's category, bits 16 to 23 taken with mask
   * 16711680 (0xFF0000).
   */
  private void finishAction() {
    // Any category other than 0x180000 (1572864) hands the choice to chooseGroundAction.
    if ((this.actor.currentAction & 16711680) != 1572864) {
      this.chooseGroundAction();
    } else if ((this.actor.stateFlags & 268435456) != 0) {
      // 63232 is 0xF700, covering bits 256, 512, 1024, 4096, 8192, 16384 and 32768. Any new press
      // among them gives 18350081.
      if ((63232 & this.pressedNow) != 0) {
        this.actor.nextAction = 18350081;
      }
    } else if ((this.actor.animationFlags & 65536) == 0) {
      if ((this.pressedNow & 1024) != 0) {
        this.actor.nextAction = 68681728;
      } else if ((this.pressedNow & 512) != 0) {
        if ((this.heldNow & 8192) == 0) {
          this.actor.nextAction = 102236160;
        } else {
          this.actor.nextAction = 85458944;
        }
      } else if ((this.heldNow & 4096) != 0) {
        this.actor.nextAction = 51904512;
      } else if (this.forwardTimer < 0) {
        this.actor.nextAction = 119013376;
      } else if (this.forwardTimer > 0) {
        this.actor.nextAction = 135790592;
      }
    }
  }

  /**
   * A waiting pendingAction fires first. Otherwise, with animationFlags bit 1 clear,
   * chooseMoveAction runs when bit 131072 is clear, and the air rows below run when it is set.
   */
  private void chooseGroundAction() {
    int moveRecord;
    // A lone third-button press discards the pending action. Within cancelLimitFrame of a running
    // move it becomes 2293760 and nothing else runs.
    if ((this.pressedNow & 1024) != 0 && (this.pressedNow & 256) == 0 && (this.pressedNow & 512) == 0) {
      this.actor.pendingAction = 0;
      // comboHits of 2 or more switches bufferMode to 0, so later recordInput calls read entries
      // back through advanceQueue.
      if (this.actor.comboHits >= 2) {
        this.actor.bufferMode = 0;
      }

      if (this.actor.currentAnimation != 0 && this.actor.animationFrame <= this.actor.cancelLimitFrame) {
        this.actor.nextAction = 2293760;
        return;
      }
    }

    if (this.actor.pendingAction != 0) {
      // While animationFlags bit 1 is set, the pending action is held back unless its category is
      // 0x170000. It is kept, not cleared, so it can fire later.
      if ((this.actor.animationFlags & 1) != 0 && (this.actor.pendingAction & 16711680) != 1507328) {
        return;
      }

      // The pending action is copied and then cleared, so it fires on one frame only.
      this.actor.nextAction = this.actor.pendingAction;
      this.actor.pendingAction = 0;
    } else if ((this.actor.animationFlags & 1) == 0) {
      // animationFlags bit 131072 clear takes the ground chooser; with it set, the stateStep and
      // flightFrames rows below are used.
      if ((this.actor.animationFlags & 131072) == 0) {
        this.chooseMoveAction();
      } else {
        // Below stateStep 2 the button is only remembered for chooseIdleAction, with the first
        // button taking precedence over the second.
        if (!(this.actor.stateStep >= 2)) {
          if ((this.pressedNow & 256) != 0) {
            this.actor.pendingAttack = 1;
            this.chooseIdleAction();
          } else if ((this.pressedNow & 512) != 0) {
            this.actor.pendingAttack = 2;
            this.chooseIdleAction();
          } else {
            this.chooseIdleAction();
          }
          return;
        }

        // At flightFrames 36 or more, rows 34 to 43 are used; lower, rows 45 to 53. In each group a
        // timed row comes first, used only while animationFrame < takeOffFrame, then the forward,
        // back and neutral rows. Every row after the first needs framesToLanding strictly above the
        // cost read from AnimData.
        if (!(this.actor.flightFrames < 36)) {
          if ((this.pressedNow & 512) == 0) {
            if ((this.pressedNow & 256) == 0) {
              return;
            }

            // The timed row adds 1179648 (0x120000) with nothing above bit 23. 17956864 used on
            // other rows equals 1179648 + 16777216 (0x1120000), so rows written either way carry
            // the same high bit.
            if (this.actor.currentRow[34] != 0 && this.actor.takeOffFrame > this.actor.animationFrame) {
              this.actor.nextAction = this.actor.currentRow[34] + 1179648;
              return;
            }

            if (this.forwardTimer > 0 && this.actor.currentRow[37] != 0) {
              moveRecord = AnimData.indexOf(this.actor.currentRow[37]);
              // The row is used only when framesToLanding is strictly greater than the AnimData
              // value. With that value at 12, framesToLanding 12 skips to the next row and 13
              // takes this one.
              if (this.actor.framesToLanding > AnimData.get(moveRecord, AnimData.offset(moveRecord, 2) + 2)) {
                this.actor.nextAction = this.actor.currentRow[37] + 17956864;
                return;
              }
            }

            if (this.forwardTimer < 0 && this.actor.currentRow[38] != 0) {
              moveRecord = AnimData.indexOf(this.actor.currentRow[38]);
              if (this.actor.framesToLanding > AnimData.get(moveRecord, AnimData.offset(moveRecord, 2) + 2)) {
                this.actor.nextAction = this.actor.currentRow[38] + 17956864;
                return;
              }
            }

            if (this.actor.currentRow[35] != 0) {
              moveRecord = AnimData.indexOf(this.actor.currentRow[35]);
              if (this.actor.framesToLanding > AnimData.get(moveRecord, AnimData.offset(moveRecord, 2) + 2)) {
                this.actor.nextAction = this.actor.currentRow[35] + 1179648 + 16777216;
                return;
              }
            }

            if (this.actor.currentRow[36] != 0) {
              moveRecord = AnimData.indexOf(this.actor.currentRow[36]);
              if (this.actor.framesToLanding > AnimData.get(moveRecord, AnimData.offset(moveRecord, 2) + 2)) {
                this.actor.nextAction = this.actor.currentRow[36] + 17956864;
                return;
              }
            }
          } else {
            // A new second button, with or without the first, uses rows 39 to 43, trying the two
            // neutral rows 40 and 41 in turn after the direction rows.
            if (this.actor.currentRow[39] != 0 && this.actor.takeOffFrame > this.actor.animationFrame) {
              this.actor.nextAction = this.actor.currentRow[39] + 1179648;
              return;
            }

            if (this.forwardTimer > 0 && this.actor.currentRow[42] != 0) {
              moveRecord = AnimData.indexOf(this.actor.currentRow[42]);
              if (this.actor.framesToLanding > AnimData.get(moveRecord, AnimData.offset(moveRecord, 2) + 2)) {
                this.actor.nextAction = this.actor.currentRow[42] + 17956864;
                return;
              }
            }

            if (this.forwardTimer < 0 && this.actor.currentRow[43] != 0) {
              moveRecord = AnimData.indexOf(this.actor.currentRow[43]);
              if (this.actor.framesToLanding > AnimData.get(moveRecord, AnimData.offset(moveRecord, 2) + 2)) {
                this.actor.nextAction = this.actor.currentRow[43] + 17956864;
                return;
              }
            }

            if (this.actor.currentRow[40] != 0) {
              moveRecord = AnimData.indexOf(this.actor.currentRow[40]);
              if (this.actor.framesToLanding > AnimData.get(moveRecord, AnimData.offset(moveRecord, 2) + 2)) {
                this.actor.nextAction = this.actor.currentRow[40] + 1179648;
                return;
              }
            }

            if (this.actor.currentRow[41] != 0) {
              moveRecord = AnimData.indexOf(this.actor.currentRow[41]);
              if (this.actor.framesToLanding > AnimData.get(moveRecord, AnimData.offset(moveRecord, 2) + 2)) {
                this.actor.nextAction = this.actor.currentRow[41] + 1179648;
                return;
              }
            }
          }
        } else if ((this.pressedNow & 512) == 0) {
          // Below flightFrames 36 a lone first button tries rows 45, 47, 48 and 46 in that order;
          // with no new button at all, nothing is chosen.
          if ((this.pressedNow & 256) == 0) {
            return;
          }

          if (this.actor.currentRow[45] != 0 && this.actor.takeOffFrame > this.actor.animationFrame) {
            this.actor.nextAction = this.actor.currentRow[45] + 1179648;
            return;
          }

          if (this.forwardTimer > 0 && this.actor.currentRow[47] != 0) {
            moveRecord = AnimData.indexOf(this.actor.currentRow[47]);
            if (this.actor.framesToLanding > AnimData.get(moveRecord, AnimData.offset(moveRecord, 2) + 2)) {
              this.actor.nextAction = this.actor.currentRow[47] + 17956864;
              return;
            }
          }

          if (this.forwardTimer < 0 && this.actor.currentRow[48] != 0) {
            moveRecord = AnimData.indexOf(this.actor.currentRow[48]);
            if (this.actor.framesToLanding > AnimData.get(moveRecord, AnimData.offset(moveRecord, 2) + 2)) {
              this.actor.nextAction = this.actor.currentRow[48] + 17956864;
              return;
            }
          }

          if (this.actor.currentRow[46] != 0) {
            moveRecord = AnimData.indexOf(this.actor.currentRow[46]);
            if (this.actor.framesToLanding > AnimData.get(moveRecord, AnimData.offset(moveRecord, 2) + 2)) {
              this.actor.nextAction = this.actor.currentRow[46] + 1179648 + 16777216;
              return;
            }
          }
        } else {
          if (this.actor.currentRow[49] != 0 && this.actor.takeOffFrame > this.actor.animationFrame) {
            this.actor.nextAction = this.actor.currentRow[49] + 1179648;
            return;
          }

          if (this.forwardTimer > 0 && this.actor.currentRow[52] != 0) {
            moveRecord = AnimData.indexOf(this.actor.currentRow[52]);
            if (this.actor.framesToLanding > AnimData.get(moveRecord, AnimData.offset(moveRecord, 2) + 2)) {
              this.actor.nextAction = this.actor.currentRow[52] + 17956864;
              return;
            }
          }

          if (this.forwardTimer < 0 && this.actor.currentRow[53] != 0) {
            moveRecord = AnimData.indexOf(this.actor.currentRow[53]);
            if (this.actor.framesToLanding > AnimData.get(moveRecord, AnimData.offset(moveRecord, 2) + 2)) {
              this.actor.nextAction = this.actor.currentRow[53] + 1179648 + 16777216;
              return;
            }
          }

          if (this.actor.currentRow[50] != 0) {
            moveRecord = AnimData.indexOf(this.actor.currentRow[50]);
            if (this.actor.framesToLanding > AnimData.get(moveRecord, AnimData.offset(moveRecord, 2) + 2)) {
              this.actor.nextAction = this.actor.currentRow[50] + 17956864;
              return;
            }
          }

          if (this.actor.currentRow[51] != 0) {
            moveRecord = AnimData.indexOf(this.actor.currentRow[51]);
            if (this.actor.framesToLanding > AnimData.get(moveRecord, AnimData.offset(moveRecord, 2) + 2)) {
              this.actor.nextAction = this.actor.currentRow[51] + 1179648 + 16777216;
              return;
            }
          }
        }
      }
    }
  }

  /**
   * Turns pendingAttack (1 for the first button, 2 for the second) into an air action. At
   * flightFrames 36 or more, once animationFrame reaches takeOffFrame - 1, the take-off rows are
   * used. Earlier frames set 1245184 unless up is held and then continue into the general block,
   * which is where flightFrames under 36 starts directly.
   */
  private void chooseIdleAction() {
    if (this.actor.flightFrames >= 36) {
      if (this.actor.animationFrame >= this.actor.takeOffFrame - 1) {
        if (this.actor.pendingAttack == 0) {
          return;
        }

        if (this.actor.pendingAttack != 1) {
          if (this.actor.pendingAttack != 2) {
            this.actor.pendingAttack = 0;
            return;
          }

          this.actor.nextAction = 1179648;
          // Row 148 is used while rising (speedY > 0), without relationFlags bit 1073741824 and at
          // distance 196608 (3 << 16) or more; otherwise row 39. Either row is added to 1179648.
          if (this.actor.speedY > 0
              && (this.actor.relationFlags & 1073741824) == 0
              && this.actor.distanceToOpponent >= 196608
              && this.actor.currentRow[148] != 0) {
            this.actor.nextAction = this.actor.nextAction + this.actor.currentRow[148];
            this.actor.pendingAttack = 0;
            return;
          }

          this.actor.nextAction = this.actor.nextAction + this.actor.currentRow[39];
          this.actor.pendingAttack = 0;
          return;
        }

        // characterNumber 1 picks by distance: above 262144 (4 << 16) move 431, above 163840
        // (5 << 15) move 742, otherwise 850. A distance equal to a threshold takes the nearer
        // choice.
        if (this.actor.characterNumber == 1) {
          if (this.actor.distanceToOpponent > 262144) {
            this.queueBonus(431);
            return;
          }

          if (this.actor.distanceToOpponent > 163840) {
            this.queueBonus(742);
            return;
          }

          this.queueBonus(850);
          return;
        }

        // x & x equals x, so this only tests row 159 for 0. A zero row may take row 147 under the
        // same rising and distance test; a nonzero one is passed to queueBonus as the move.
        if ((this.actor.currentRow[159] & this.actor.currentRow[159]) == 0) {
          if (this.actor.speedY > 0
              && (this.actor.relationFlags & 1073741824) == 0
              && this.actor.distanceToOpponent >= 196608
              && this.actor.currentRow[147] != 0) {
            this.actor.nextAction = 1179648 + this.actor.currentRow[147];
          }

          this.actor.pendingAttack = 0;
          return;
        }

        this.queueBonus(this.actor.currentRow[159]);
        return;
      }

      if ((this.heldNow & 4096) != 0) {
        return;
      }

      // 1245184 is 0x130000. The block below can overwrite it, since there is no return here.
      this.actor.nextAction = 1245184;
    }

    // The first button starts from row 45 plus 1245184, and queueAirBonus may replace that with a
    // bonus move.
    if (this.actor.pendingAttack != 0) {
      if (this.actor.pendingAttack == 1) {
        this.actor.nextAction = this.actor.currentRow[45] + 1245184;
        if (this.actor.characterNumber == 1) {
          if (this.actor.distanceToOpponent > 262144) {
            this.queueAirBonus(431);
            return;
          }

          if (this.actor.distanceToOpponent > 163840) {
            this.queueAirBonus(742);
            return;
          }

          this.queueAirBonus(850);
          return;
        }

        this.queueAirBonus(this.actor.currentRow[131]);
        return;
      }

      if (this.actor.pendingAttack != 2) {
        this.actor.pendingAttack = 0;
        return;
      }

      // A characterNumber other than 0, 2 and 3 while falling (speedY < 0) takes row 149 as it is.
      // A row value of 66 instead gives nextAction 35 and pendingAction 1507339, the queued-slot
      // code for slot 11. Neither of these returns clears pendingAttack.
      this.actor.nextAction = 1245184;
      if (this.actor.characterNumber != 0
          && this.actor.characterNumber != 2
          && this.actor.characterNumber != 3
          && this.actor.speedY < 0) {
        if (this.actor.currentRow[149] == 66) {
          this.actor.nextAction = 35;
          this.actor.pendingAction = 1507339;
          return;
        }

        this.actor.nextAction = this.actor.currentRow[149];
        return;
      }

      this.actor.nextAction = this.actor.currentRow[49] + this.actor.nextAction;
      this.actor.pendingAttack = 0;
      return;
    }

    // With no pending attack, a falling fighter takes row 78 unless that row holds 30.
    if (this.actor.currentRow[78] != 30 && this.actor.speedY < 0) {
      this.actor.nextAction = this.actor.currentRow[78];
      this.actor.pendingAttack = 0;
    }
  }

  /**
   * Called from the first-button path of chooseIdleAction. The bonus code is move plus 68354048
   * (0x4130000), and nextAction keeps the row 45 value when no bonus is queued.
   */
  private void queueAirBonus(int move) {
    // A bonus is queued only while target status bit 32768 is set, and either target status bit 8
    // is clear or the target's framesToLanding is 0. pendingAttack is cleared either way.
    if ((this.target.animationFlags & 32768) != 0
        && ((this.target.animationFlags & 8) == 0 || this.target.framesToLanding == 0)) {
      this.actor.nextAction = move + 68354048;
    }

    this.actor.pendingAttack = 0;
  }

  /**
   * Unlike queueAirBonus, a target without animationFlags bit 32768 can still lead to row 147
   * under the rising and distance test. pendingAttack is cleared on all three paths.
   */
  private void queueBonus(int move) {
    if ((this.target.animationFlags & 32768) == 0) {
      if (this.actor.speedY > 0
          && (this.actor.relationFlags & 1073741824) == 0
          && this.actor.distanceToOpponent >= 196608
          && this.actor.currentRow[147] != 0) {
        this.actor.nextAction = 1179648 + this.actor.currentRow[147];
      }

      this.actor.pendingAttack = 0;
    } else if ((this.target.animationFlags & 8) == 0 || this.target.framesToLanding == 0) {
      this.actor.nextAction = move + 68354048;
      this.actor.pendingAttack = 0;
    } else {
      this.actor.pendingAttack = 0;
    }
  }

  /**
   * Picks a ground move from held keys and the direction in forwardTimer. A button counts when
   * newly pressed or held for at most 3 frames: pressed on frame t, it still counts on t + 3 and
   * not on t + 4. Held up is handled at the bottom, held down first, then a held third button,
   * then movement, the second button and the first.
   */
  private void chooseMoveAction() {
    if ((this.heldNow & 4096) == 0) {
      if ((this.heldNow & 8192) != 0) {
        // Down with the third button held gives 720896, except in stance 2.
        if ((this.heldNow & 1024) != 0 && this.actor.stance != 2) {
          this.actor.nextAction = 720896;
          return;
        }

        // Neither button counts here, so down picks a crouch movement by direction.
        if ((this.pressedNow & 256) == 0 && ((this.heldNow & 256) == 0 || this.firstButtonTimer > 3)) {
          if ((this.pressedNow & 512) == 0 && ((this.heldNow & 512) == 0 || this.secondButtonTimer > 3)) {
            // By now forwardTimer is -1, 0 or 1 from setDirection. Bit 128 is set only in -1, since
            // -1 has every bit set, so this tests for the negative direction.
            if ((this.forwardTimer & 128) != 0) {
              // A running 0x200000 action is kept. relationFlags bit 1073741824 gives 589824, a
              // doubleTap of -2 starts 0x200000, and every remaining case sets 1703936.
              if ((this.actor.currentAction & 16711680) == 2097152) {
                this.actor.nextAction = 2097152;
                return;
              }

              if ((this.actor.relationFlags & 1073741824) != 0) {
                this.actor.nextAction = 589824;
                return;
              }

              if (this.doubleTap == -2) {
                this.actor.nextAction = 2097152;
                return;
              }

              if ((this.statusBits & 1) == 0) {
                this.actor.nextAction = 1703936;
                return;
              }

              if ((this.actor.animationFlags & 8192) == 0) {
                this.actor.nextAction = 1703936;
                return;
              }

              this.actor.nextAction = 1703936;
              return;
            }

            // Forward starts 1638400, unless the current action is already 0x1F0000 or doubleTap
            // is 2 or more; then 2031616 (0x1F0000) is set.
            if (this.forwardTimer == 1) {
              if ((this.actor.currentAction & 16711680) != 2031616 && this.doubleTap < 2) {
                this.actor.nextAction = 1638400;
                return;
              }

              this.actor.nextAction = 2031616;
              return;
            }

            // Neutral leaves nextAction unchanged during 0x1F0000 or 0x200000 actions and
            // otherwise sets 458752.
            if ((this.actor.currentAction & 16711680) == 2031616) {
              return;
            }

            if ((this.actor.currentAction & 16711680) == 2097152) {
              return;
            }

            this.actor.nextAction = 458752;
            return;
          }

          // For the second button with down held, stance 2 takes the offset rows 117 and 118, and
          // animationFlags bit 16 clear takes chooseFallbackF.
          if (this.actor.stance == 2) {
            this.queueOffsetAction(117);
            return;
          }

          if ((this.actor.animationFlags & 16) == 0) {
            this.chooseFallbackF();
            return;
          }

          // Any current move other than rows 3, 77 and 82 and move 165 takes row 29, or row 140
          // with forward held, at once. During those moves the same rows apply only past a quarter
          // of the move's length.
          if (this.actor.currentRow[3] != this.actor.currentAnimation
              && this.actor.currentRow[77] != this.actor.currentAnimation
              && this.actor.currentRow[82] != this.actor.currentAnimation
              && this.actor.currentAnimation != 165) {
            if (this.forwardTimer != 1) {
              this.queueAction(29);
              return;
            }

            this.queueAction(140);
            return;
          }

          // This compares against a quarter of the move: with animationLength 40, frames up to 10
          // take the fallback.
          if (this.actor.animationFrame <= this.actor.animationLength >> 2) {
            this.chooseFallbackF();
            return;
          }

          if (this.forwardTimer != 1) {
            this.queueAction(29);
            return;
          }

          this.queueAction(140);
          return;
        }

        // A first button with down held, relationFlags bit 268435456 set and 536870912 clear, and
        // back pressed 0 to 9 frames ago takes row 127 plus 983040 (0xF0000), or row 107 when
        // throwKind is 2. A zero row 127 or an older back press goes to chooseFallbackD.
        if ((this.actor.relationFlags & 268435456) != 0 && (this.actor.relationFlags & 536870912) == 0) {
          int move = this.actor.currentRow[127];
          if (this.actor.backTimer >= 0 && this.actor.backTimer <= 9 && move != 0) {
            if (this.actor.throwKind != 2) {
              this.actor.nextAction = move + 983040;
              return;
            }

            this.actor.nextAction = this.actor.currentRow[107] + 983040;
            return;
          }

          this.chooseFallbackD();
          return;
        }

        this.chooseFallbackD();
        return;
      }

      // A held third button without down gives 65536 when the first or second button is also held
      // (768 is 256 | 512), and 655360 otherwise.
      if ((this.heldNow & 1024) != 0) {
        if ((768 & this.heldNow) != 0) {
          this.actor.nextAction = 65536;
          return;
        }

        this.actor.nextAction = 655360;
        return;
      }

      // With no button counting and down not held, the direction picks a walk, dash or stop.
      if ((this.pressedNow & 256) == 0 && ((this.heldNow & 256) == 0 || this.firstButtonTimer > 3)) {
        if ((this.pressedNow & 512) == 0 && ((this.heldNow & 512) == 0 || this.secondButtonTimer > 3)) {
          // Forward gives 131072, or 2424832 (0x250000) when that action is already running or
          // doubleTap is 2 or more.
          if (this.forwardTimer == 1) {
            if ((this.actor.currentAction & 16711680) != 2424832 && this.doubleTap < 2) {
              if ((this.actor.stateFlags & 2097152) == 0) {
                this.actor.nextAction = 131072;
                return;
              }

              // With stateFlags bit 2097152 set, this first sends 70. While currentAction is 70,
              // it sends 0, or 131072 once currentAnimation reaches 0.
              if (this.actor.currentAction != 70) {
                this.actor.nextAction = 70;
                return;
              }

              if (this.actor.currentAnimation == 0) {
                this.actor.nextAction = 131072;
                return;
              }

              this.actor.nextAction = 0;
              return;
            }

            this.actor.nextAction = 2424832;
            return;
          }

          // forwardTimer is 0 here. Neutral sets 65536 unless the current action is 0x150000 or
          // 0x1C0000, or is 0x80000 with animationFlags bit 4 clear; in those cases nextAction is
          // left as it was.
          if (this.forwardTimer != -1) {
            int current = this.actor.currentAction;
            if ((current & 16711680) != 1376256 && (current & 16711680) != 1835008) {
              if ((current & 16711680) == 524288 && (this.actor.animationFlags & 4) == 0) {
                return;
              }

              this.actor.nextAction = 65536;
              return;
            }

            return;
          }

          // Back keeps a running 0x1C0000 action. relationFlags bit 1073741824 gives 524288, and a
          // doubleTap of -2 or lower starts 0x1C0000. statusBits bit 1 with animationFlags bit
          // 8192 gives 655360, and otherwise the walk back follows the stateFlags bit 2097152
          // steps below.
          if ((this.actor.currentAction & 16711680) == 1835008) {
            this.actor.nextAction = 1835008;
            return;
          }

          if ((this.actor.relationFlags & 1073741824) != 0) {
            this.actor.nextAction = 524288;
            return;
          }

          if (this.doubleTap <= -2) {
            this.actor.nextAction = 1835008;
            return;
          }

          if ((this.statusBits & 1) != 0 && (this.actor.animationFlags & 8192) != 0) {
            this.actor.nextAction = 655360;
            return;
          }

          if ((this.actor.stateFlags & 2097152) == 0) {
            this.actor.nextAction = 196608;
            return;
          }

          if (this.actor.currentAction != 69) {
            this.actor.nextAction = 69;
            return;
          }

          if (this.actor.currentAnimation == 0) {
            this.actor.nextAction = 196608;
            return;
          }

          this.actor.nextAction = 0;
          return;
        }

        // For a second button without down, relationFlags bit 1073741824 takes row 25 as it is,
        // stance 1 takes the offset rows 110 and 111, and animationFlags bit 16 takes
        // chooseFallbackC.
        if ((this.actor.relationFlags & 1073741824) != 0) {
          this.actor.nextAction = this.actor.currentRow[25];
          return;
        }

        if (this.actor.stance == 1) {
          this.queueOffsetAction(110);
          return;
        }

        if ((this.actor.animationFlags & 16) != 0) {
          this.chooseFallbackC();
          return;
        }

        // The move is replaced either when it is not one of these four or once it is past half its
        // duration; with animationLength 40, that means after frame 20.
        if (this.actor.currentRow[26] != this.actor.currentAnimation
                && this.actor.currentRow[85] != this.actor.currentAnimation
                && this.actor.currentRow[86] != this.actor.currentAnimation
                && this.actor.currentAnimation != 166
            || this.actor.animationFrame > this.actor.animationLength >> 1) {
          if ((this.actor.animationFlags & 16) != 0) {
            if (this.forwardTimer <= 0) {
              this.queueAction(18);
              return;
            }

            this.queueAction(20);
            return;
          }

          // backwardTimer now holds the forward key's press timer (see chooseDirection), so a
          // forward press at most 2 frames ago uses row 144 when it is nonzero.
          if (this.backwardTimer <= 2 && this.actor.currentRow[144] != 0) {
            this.queueAction(144);
            return;
          }

          if (this.forwardTimer == -1) {
            this.queueAction(16);
            return;
          }

          if (this.forwardTimer != 1) {
            this.queueAction(12);
            return;
          }

          this.queueAction(14);
          return;
        }

        this.chooseFallbackC();
        return;
      }

      // For a first button without down and back pressed 0 to 9 frames ago, relationFlags bit
      // 33554432 gives 2491170 and then bit 16777216 gives 2491228, tested in that order.
      if (this.actor.backTimer >= 0 && this.actor.backTimer <= 9) {
        if ((this.actor.relationFlags & 33554432) != 0) {
          this.actor.nextAction = 2491170;
          return;
        }

        if ((this.actor.relationFlags & 16777216) != 0) {
          this.actor.nextAction = 2491228;
          return;
        }
      }

      // The row 127 throw rules follow: relationFlags bit 268435456 is needed, and with bit
      // 536870912 also set, only stance 1 with a nonzero row 129 makes a throw.
      if ((this.actor.relationFlags & 268435456) == 0) {
        this.chooseSpecialFallback();
        return;
      }

      if ((this.actor.relationFlags & 536870912) != 0) {
        if (this.actor.stance == 1 && this.actor.currentRow[129] != 0) {
          this.actor.nextAction = this.actor.currentRow[129] + 983040;
          return;
        }

        this.chooseSpecialFallback();
        return;
      }

      int move = this.actor.currentRow[127];
      if (this.actor.backTimer >= 0 && this.actor.backTimer <= 9 && move != 0) {
        if (this.actor.throwKind != 2) {
          this.actor.nextAction = move + 983040;
          return;
        }

        this.actor.nextAction = this.actor.currentRow[107] + 983040;
        return;
      }

      this.chooseSpecialFallback();
      return;
    }

    // Held up gives a jump code by direction: 262144 for neutral, 327680 for forward and 393216
    // for back. Bit 128 tells -1 from 1 as in the down branch, and setPendingAttack records the
    // button for chooseIdleAction.
    if (this.forwardTimer == 0) {
      this.actor.nextAction = 262144;
      this.setPendingAttack();
    } else if ((this.forwardTimer & 128) == 0) {
      this.actor.nextAction = 327680;
      this.setPendingAttack();
    } else {
      this.actor.nextAction = 393216;
      this.setPendingAttack();
    }
  }

  /**
   * When both buttons are new, the first wins; with neither new, pendingAttack stays 0.
   */
  private void setPendingAttack() {
    this.actor.pendingAttack = 0;
    if ((this.pressedNow & 256) != 0) {
      this.actor.pendingAttack = 1;
    } else if ((this.pressedNow & 512) != 0) {
      this.actor.pendingAttack = 2;
    }
  }

  /**
   * Ground first-button attack used when no throw or special code applied.
   */
  private void chooseSpecialFallback() {
    if ((this.actor.relationFlags & 1073741824) != 0) {
      this.actor.nextAction = this.actor.currentRow[24];
      return;
    }

    if (this.actor.stance != 1) {
      if ((this.actor.animationFlags & 16) != 0) {
        this.chooseFallbackB();
        return;
      }

      // The same half-duration test as the second-button branch of chooseMoveAction, with rows
      // 142, 8, 6 and 4 in place of 144, 16, 14 and 12.
      if (this.actor.currentRow[26] != this.actor.currentAnimation
              && this.actor.currentRow[85] != this.actor.currentAnimation
              && this.actor.currentRow[86] != this.actor.currentAnimation
              && this.actor.currentAnimation != 166
          || this.actor.animationFrame > this.actor.animationLength >> 1) {
        if ((this.actor.animationFlags & 16) != 0 && this.actor.currentRow[10] != 0) {
          this.queueAction(10);
          return;
        }

        if (this.backwardTimer <= 2 && this.actor.currentRow[142] != 0) {
          this.queueAction(142);
          return;
        }

        if (this.forwardTimer != -1) {
          if (this.forwardTimer == 1) {
            this.queueAction(6);
            return;
          }

          this.queueAction(4);
          return;
        }

        this.queueAction(8);
        return;
      }

      this.chooseFallbackB();
      return;
    }

    // In stance 1, characterNumber 1 with animationFlags bit 32768 takes row 4 as it is; otherwise
    // rows 108 or 109 are chosen by distance.
    if (this.actor.characterNumber == 1 && (this.actor.animationFlags & 32768) != 0) {
      this.actor.nextAction = this.actor.currentRow[4];
      return;
    }

    this.queueAction(108);
  }

  /**
   * Rows 91, 89 and 87, each with its near variant one row on, for animationFlags bit 16 with a
   * nonzero row 91, for forward, and for anything else.
   */
  private void chooseFallbackB() {
    if ((this.actor.animationFlags & 16) != 0 && this.actor.currentRow[91] != 0) {
      this.queueAction(91);
    } else if (this.forwardTimer == 1) {
      this.queueAction(89);
    } else {
      this.queueAction(87);
    }
  }

  /**
   * The second-button counterpart of chooseFallbackB, using rows 97, 95 and 93.
   */
  private void chooseFallbackC() {
    if ((this.actor.animationFlags & 16) != 0 && this.actor.currentRow[97] != 0) {
      this.queueAction(97);
    } else if (this.forwardTimer == 1) {
      this.queueAction(95);
    } else {
      this.queueAction(93);
    }
  }

  /**
   * In stance 2, a throw from row 130 needs relationFlags bit 268435456, throwKind 0 and a nonzero
   * row; every other case uses the offset rows 115 and 116.
   */
  private void chooseFallbackD() {
    if (this.actor.stance == 2) {
      if ((this.actor.relationFlags & 268435456) == 0) {
        this.queueOffsetAction(115);
        return;
      }

      int move = this.actor.currentRow[130];
      if (this.actor.throwKind == 0 && move != 0) {
        this.actor.nextAction = move + 983040;
        return;
      }

      this.queueOffsetAction(115);
      return;
    }

    if ((this.actor.animationFlags & 16) == 0) {
      this.chooseFallbackE();
      return;
    }

    if (this.actor.currentRow[3] != this.actor.currentAnimation
        && this.actor.currentRow[77] != this.actor.currentAnimation
        && this.actor.currentRow[82] != this.actor.currentAnimation
        && this.actor.currentAnimation != 165) {
      if (this.forwardTimer != 1) {
        this.queueAction(27);
        return;
      }

      this.queueAction(138);
      return;
    }

    if (this.actor.animationFrame <= this.actor.animationLength >> 2) {
      this.chooseFallbackE();
      return;
    }

    if (this.forwardTimer != 1) {
      this.queueAction(27);
      return;
    }

    this.queueAction(138);
  }

  /**
   * Back takes row 151 directly, without the near or far choice that queueAction makes for the
   * other two directions.
   */
  private void chooseFallbackE() {
    if (this.forwardTimer < 0) {
      this.actor.nextAction = this.actor.currentRow[151];
    } else if (this.forwardTimer == 1) {
      this.queueAction(101);
    } else {
      this.queueAction(99);
    }
  }

  /**
   * Rows 105 and 103 by direction, each with its near variant one row on.
   */
  private void chooseFallbackF() {
    if (this.forwardTimer == 1) {
      this.queueAction(105);
    } else {
      this.queueAction(103);
    }
  }

  // near and far variants sit next to each other in the move table
  private void queueAction(int row) {
    // A distance above 98304 (3 << 15) uses row, and 98304 or less uses row + 1, so at exactly
    // 98304 the second entry is picked.
    if (this.actor.distanceToOpponent > 98304) {
      this.actor.nextAction = this.actor.currentRow[row];
    } else {
      this.actor.nextAction = this.actor.currentRow[row + 1];
    }
  }

  /**
   * The same near or far choice as queueAction, with 2162688 (0x210000) added to the row value.
   */
  private void queueOffsetAction(int row) {
    if (this.actor.distanceToOpponent > 98304) {
      this.actor.nextAction = this.actor.currentRow[row] + 2162688;
    } else {
      this.actor.nextAction = this.actor.currentRow[row + 1] + 2162688;
    }
  }

  // reads this frame's keys and ages the per-key press timers
  private void updateCounters() {
    if ((this.actor.stateFlags & 64) == 0) {
      // pressedNow are this frame's new presses and heldNow the held keys, both read from the
      // current actor.
      this.pressedNow = this.actor.pressedKeys;
      this.heldNow = this.actor.heldKeys;
    } else {
      // While stateFlags bit 64 is set, a line is printed on every call and both key copies become
      // 0 (x ^= x), so no key counts as held or new and the timers only age.
      System.out.println("Locked");
      this.pressedNow ^= this.pressedNow;
      this.heldNow ^= this.heldNow;
    }

    // pressCount and the four repeat bits belong to one frame, so they are cleared here before
    // this frame's presses are counted.
    this.actor.pressCount = 0;
    this.repeatTapBits &= -1073741825;
    this.repeatTapBits &= -536870913;
    this.repeatTapBits &= -268435457;
    this.repeatTapBits &= -134217729;
    // A timer ages only while non-negative, and its Prev partner ages with it, which keeps Prev
    // minus the timer equal to the gap between the last two presses.
    if (this.leftTimer >= 0) {
      ++this.leftTimer;
      ++this.leftTimerPrev;
    }

    if (this.rightTimer >= 0) {
      ++this.rightTimer;
      ++this.rightTimerPrev;
    }

    if (this.downTimer >= 0) {
      ++this.downTimer;
      ++this.downTimerPrev;
    }

    if (this.upTimer >= 0) {
      ++this.upTimer;
      ++this.upTimerPrev;
    }

    if (this.firstButtonTimer >= 0) {
      ++this.firstButtonTimer;
      ++this.firstButtonTimerPrev;
    }

    if (this.secondButtonTimer >= 0) {
      ++this.secondButtonTimer;
      ++this.secondButtonTimerPrev;
    }

    if (this.thirdButtonTimer >= 0) {
      ++this.thirdButtonTimer;
      ++this.thirdButtonTimerPrev;
    }

    // The repeat test reads leftTimer before the reset. A left press 6 frames after the previous
    // one sees 6 and sets both bits, since 6 <= 12 and 6 <= 7, provided right was last pressed
    // longer ago. leftTimerPrev then takes 6 and leftTimer restarts at 0.
    if ((this.pressedNow & 16384) != 0) {
      if (this.leftTimer <= 12 && this.leftTimer < this.rightTimer) {
        this.repeatTapBits |= 1073741824;
        if (this.leftTimer <= 7) {
          this.repeatTapBits |= 268435456;
        }
      }

      this.leftTimerPrev = this.leftTimer;
      this.leftTimer = 0;
    }

    if ((this.pressedNow & '耀') != 0) {
      if (this.rightTimer <= 12 && this.rightTimer < this.leftTimer) {
        this.repeatTapBits |= 536870912;
        if (this.rightTimer <= 7) {
          this.repeatTapBits |= 134217728;
        }
      }

      this.rightTimerPrev = this.rightTimer;
      this.rightTimer = 0;
    }

    // pressCount counts only the three buttons, down and up; left and right reset their timers
    // above without adding to it.
    if ((this.pressedNow & 256) != 0) {
      ++this.actor.pressCount;
      this.firstButtonTimer = 0;
    }

    if ((this.pressedNow & 512) != 0) {
      ++this.actor.pressCount;
      this.secondButtonTimer = 0;
    }

    if ((this.pressedNow & 1024) != 0) {
      ++this.actor.pressCount;
      this.thirdButtonTimer = 0;
    }

    if ((this.pressedNow & 8192) != 0) {
      ++this.actor.pressCount;
      this.downTimer = 0;
    }

    if ((this.pressedNow & 4096) != 0) {
      ++this.actor.pressCount;
      this.upTimer = 0;
    }
  }

  // each rule holds an action and three mask offsets (own attributes, own status, target status);
  // returns false once the rule matched and its action was set
  private boolean checkCondition(int rule) {
    // With stateFlags bit 4096 set, every rule reads as not matched, so all rule stages fall
    // through.
    if ((this.actor.stateFlags & 4096) != 0) {
      return true;
    } else {
      int[] rules = ruleTables[this.actor.characterNumber];
      // Rules are four ints wide, so rule 48 reads entries 192 to 195. Every table in ruleTables
      // needs at least 196 entries, and characterNumber must be 0 to 7.
      rule <<= 2;
      int action = rules[rule];
      ++rule;
      // An action of -1 marks an empty rule for that character, which never matches.
      if (action == -1) {
        return true;
      } else {
        // Each offset is shifted right by 2 to index mask, so offset 8 selects mask[2] as the mask
        // and mask[3] as the value the masked flags must equal.
        int maskIndex = rules[rule] >> 2;
        ++rule;
        // The three tests run in order: own relationFlags, own animationFlags, then the target's
        // animationFlags. The first mismatch returns true.
        if ((this.actor.relationFlags & mask[maskIndex]) != mask[maskIndex + 1]) {
          return true;
        } else {
          maskIndex = rules[rule] >> 2;
          ++rule;
          if ((this.actor.animationFlags & mask[maskIndex]) != mask[maskIndex + 1]) {
            return true;
          } else {
            maskIndex = rules[rule] >> 2;
            if ((this.target.animationFlags & mask[maskIndex]) != mask[maskIndex + 1]) {
              return true;
            } else {
              // A full match is the only path that writes nextAction and the only one that returns
              // false.
              this.actor.nextAction = action;
              return false;
            }
          }
        }
      }
    }
  }

  /**
   * Seeds the planner for a new round with fighter 0 as actor and fighter 1 as target, and resets
   * fighter 0's input state.
   */
  public final void initialize() {
    this.actor = FightGame.getDefaultInstance().fighters[0];
    this.target = FightGame.getDefaultInstance().fighters[1];
    // ANDing with Integer.MIN_VALUE keeps only the sign bit, which clears all four repeat bits.
    this.repeatTapBits &= Integer.MIN_VALUE;
    this.actor.heldKeys = 0;
    // 32768 makes each seeded timer read as a press long ago: detectDoubleTap's limits of 5 and 10
    // fail, and decideSpecial's downTimer >= 20 holds.
    this.leftTimer = 32768;
    this.rightTimer = 32768;
    this.downTimer = 32768;
    this.firstButtonTimer = 32768;
    this.secondButtonTimer = 32768;
    this.thirdButtonTimer = 32768;
    this.leftTimerPrev = 32768;
    this.rightTimerPrev = 32768;
    // These resets, and stateFlags bit 16777216 below, apply to fighter 0 only, because actor is
    // fighter 0 here.
    this.actor.writeIndex = 0;
    this.actor.readIndex = 0;
    this.actor.specialTimer = 0;
    this.doubleTap = 0;
    this.actor.stateFlags |= 16777216;
    // These are static MatchState values, so each initialize call overwrites them for every user of
    // MatchState.
    MatchState.gravity = 714;
    MatchState.dashSlide = 65536;
    MatchState.friction = 655360;
    MatchState.recoilSpeed = 65536;
    MatchState.dashSpeed = 327680;
    MatchState.slideFriction = 32768;
    MatchState.recoilDrag = 65536;
    MatchState.dashDrag = 32768;
    MatchState.recoilSlide = 65536;
  }

  static {
    slotTableA = new int[] {9, 0, 9, 6, 11, 2, 10, 4, 10, 12, 13, 14};
    slotTableB = new int[] {7, 0, 1, 6, 11, 2, 5, 4, 3, 12, 9, 10};
    slotTableC = new int[] {7, 0, 1, 6, 11, 2, 9, 4, 10, 12, 13, 15};
    // Ten mask and value pairs. checkCondition reads a pair at offset >> 2, so the largest offset
    // a rule can use is 72, which reads mask[18] and mask[19].
    mask = new int[] {
        0, 0, 805306368, 268435456, 603979776, 67108864, 805306368, 805306368, 570425344,
        33554432, 553648128, 16777216, 98313, 0, 98329, 0, 98312, 0, 98328, 16
    };
    // A flat list of four-int rules (action, relation offset, own status offset, target offset),
    // read at rule number times 4; an action of -1 leaves that rule empty.
    ruleTable0 = new int[] {
        551, 0, 56, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, 271, 0,
        56, 0, 101, 0, 64, 0, -1, 0, 0, 0, 233, 0, 48, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0,
        0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, 737, 0, 48,
        0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, 2162926, 0, 48, 0, -1, 0, 0, 0, -1, 0,
        0, 0, 688, 0, 48, 0, -1, 0, 0, 0, -1, 0, 0, 0, 983846, 8, 48, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1,
        0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, 983517,
        8, 48, 0, 983452, 8, 48, 0, -1, 0, 0, 0, -1, 0, 0, 0
    };
    ruleTable1 = new int[] {
        551, 0, 56, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, 271, 0,
        56, 0, 101, 0, 64, 0, -1, 0, 0, 0, -1, 0, 0, 0, 983460, 8, 56, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0,
        504, 0, 48, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, 814, 0, 48, 0, 983366, 8, 56, 0, -1, 0, 0, 0, -1, 0,
        0, 0, -1, 0, 0, 0, 627, 0, 48, 0, 649, 0, 48, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0,
        0, 0, -1, 0, 0, 0, 510, 0, 48, 0, 740, 0, 48, 0, -1, 0, 0, 0, 983352, 8, 48, 0, 762, 0, 48, 0, -1, 0, 0, 0,
        -1, 0, 0, 0, -1, 0, 0, 0, 983077, 8, 48, 0, 983342, 24, 48, 0, 983768, 24, 48, 72, -1, 0, 0, 0, -1, 0, 0, 0,
        -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, 983366, 16, 56, 0
    };
    ruleTable2 = new int[] {
        551, 0, 56, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, 983320, 8, 48, 0, 271,
        0, 56, 0, 101, 0, 64, 0, 983785, 16, 48, 0, 667, 0, 48, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0,
        0, -1, 0, 0, 0, 983299, 8, 56, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, 983800, 8, 48, 0, -1,
        0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, 983153, 16, 48, 0, -1, 0, 0, 0, -1, 0, 0, 0,
        -1, 0, 0, 0, 983809, 16, 48, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, 983800, 8, 56, 0, -1, 0, 0, 0, 775,
        0, 48, 0, -1, 0, 0, 0, 783, 0, 48, 0, 983322, 8, 48, 0, 983285, 24, 48, 0, 983841, 24, 48, 72, -1, 0, 0, 0,
        -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0
    };
    ruleTable3 = new int[] {
        551, 0, 56, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, 983419, 8, 48, 0, 271,
        0, 56, 0, 101, 0, 64, 0, -1, 0, 0, 0, 2359561, 0, 48, 0, 2163368, 0, 56, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0,
        0, 0, -1, 0, 0, 0, -1, 0, 0, 0, 983511, 8, 48, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0,
        0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, 983324, 16, 48, 0, -1, 0, 0, 0, -1,
        0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0,
        0, 0, -1, 0, 0, 0, 983481, 8, 48, 0, 983457, 24, 48, 0, 983807, 24, 48, 72, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0,
        0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0
    };
    ruleTable4 = new int[] {
        551, 0, 56, 0, -1, 0, 0, 0, 411, 0, 48, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, 271,
        0, 56, 0, 101, 0, 64, 0, -1, 0, 0, 0, 983287, 8, 56, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0,
        -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, 506, 0, 48, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0,
        -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1,
        0, 0, 0, 862, 0, 48, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, 304, 0, 48, 0, -1, 0, 0, 0, -1,
        0, 0, 0, 983307, 8, 48, 0, 983295, 24, 48, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0,
        0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0
    };
    ruleTable5 = new int[] {
        551, 0, 56, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, 271, 0,
        56, 0, 101, 0, 64, 0, -1, 0, 0, 0, 983287, 8, 56, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1,
        0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, 506, 0, 48, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0,
        0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0,
        0, 697, 0, 48, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, 763, 0, 48, 0, 859, 0, 48, 0, -1, 0,
        0, 0, 983270, 8, 48, 0, 983116, 24, 48, 0, 983840, 24, 48, 72, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0,
        0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0
    };
    ruleTable6 = new int[] {
        551, 0, 56, 0, -1, 0, 0, 0, 816, 0, 48, 0, -1, 0, 0, 0, 414, 0, 48, 0, -1, 0, 0, 0, 271,
        0, 56, 0, 101, 0, 64, 0, -1, 0, 0, 0, -1, 0, 0, 0, 983293, 8, 56, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0,
        -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, 414, 0, 48, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0,
        -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1,
        0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, 983368, 8, 48, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1,
        0, 0, 0, 983521, 8, 48, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1,
        0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0
    };
    ruleTable7 = new int[] {
        551, 0, 56, 0, -1, 0, 0, 0, 757, 0, 48, 0, -1, 0, 0, 0, 758, 0, 48, 0, -1, 0, 0, 0, 271,
        0, 56, 0, 101, 0, 64, 0, -1, 0, 0, 0, -1, 0, 0, 0, 983770, 8, 48, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0,
        -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, 758, 0, 48, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0,
        829, 0, 48, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0,
        -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1,
        0, 0, 0, 983280, 8, 48, 0, -1, 0, 0, 0, -1, 0, 0, 0, 983316, 8, 48, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0,
        0, -1, 0, 0, 0, -1, 0, 0, 0, 983844, 8, 48, 0, -1, 0, 0, 0
    };
    // Order must follow characterNumber, since checkCondition indexes this array with it directly.
    ruleTables = new int[][] {
        ruleTable0, ruleTable1, ruleTable2, ruleTable3, ruleTable4, ruleTable5, ruleTable6, ruleTable7
    };
  }
}
