package unnamed;

/**
 * Per-fighter state. Positions and angles are 16.16 fixed point, with 0x10000 as one unit.
 */
public class GameState {
    public AnimSolver engine;
    public int animationRecord;
    public ModelSet characterModels;
    /**
     * A 32-slot input ring of 4-int entries, read at readIndex and written at writeIndex, which
     * both start at 0.
     */
    public int[][] inputBuffer;
    public int readIndex;
    public int writeIndex;
    /**
     * previousRegisters holds the 43 blend offsets AnimSolver adds to the registers; both buffers
     * are cleared when an animation stops.
     */
    public int[] previousRegisters;
    public int[] stateBuffer;
    public int[] currentRow;
    /**
     * There are 16 joints. computeBounds ignores joint 0.
     */
    public int[] jointX;
    public int[] jointY;
    public int[] jointZ;
    public int currentHealth;
    public int framesToLanding;
    public int animationFrame;
    public int specialTimer;
    public int playerSide;
    public int characterNumber;
    public int stateStep;
    public int rootX;
    public int rootY;
    public int rootZ;
    public int positionX;
    public int positionY;
    public int positionZ;
    public int facingAngle;
    public int aiTimer;
    public int aiLevel;
    public int aiAction;
    public int blendWeight;
    public int[] registers;
    public int[] floorPoints;
    public boolean ringOut;
    /**
     * Control type (1 keypad player, 2 CPU, 3 training dummy), set by the subclasses.
     */
    public int controlType;
    /**
     * Action words: nextAction is requested by ActionPlanner and consumed by ActorSteering;
     * forcedAction is a forced action promoted into nextAction on the next tick; currentAction is
     * the running state word.
     */
    public int nextAction;
    public int forcedAction;
    public int currentAction;
    /**
     * State flags (stateFlags, persistent) and the current animation's flags (animationFlags,
     * record field 2 plus run-time bits; recordFlags keeps the record's copy).
     */
    public int stateFlags;
    public int animationFlags;
    public int previousAnimationFlags;
    /**
     * Current animation id (currentAnimation) and the two before it; animationFrame is the frame in
     * it, 1 at the start.
     */
    public int currentAnimation;
    public int previousAnimation;
    public int animationBeforePrevious;
    public int syncedAnimation;
    public int syncedFrame;
    public int scriptCursor;
    /**
     * Values of the current animation record (AnimData), filled by
     * ActorSteering.loadAnimationRecord.
     */
    public int recordFlags;
    public int animationLength;
    public int facingOffset;
    public int landingFrame;
    public int airborneHoldFrame;
    public int takeOffFrame;
    public int sliceBk;
    public int gravityScale;
    public int launchFlightFrames;
    public int landingHeight;
    public int attackDamage;
    public int attackReach;
    public int targetOffsetX;
    public int targetOffsetZ;
    public int positionMode;
    public int secondPhaseFrame;
    public int followOnAnimation;
    public int thirdPhaseFrame;
    public int phaseEndFrame;
    public int cancelReleaseFrame;
    public int chargeStartFrame;
    public int cancelLimitFrame;
    public int transitionFrame;
    public int damageAtRangeStart;
    public int recordBlockMask;
    public int strikeMask;
    public int reactionType;
    public int reactionAnimation;
    public int recoilLength;
    public int fadeStartFrame;
    public int damageRangeEnd;
    public int damageRangeStart;
    public int damageRangeMiddle;
    public int damageAtRangeMiddle;
    public int attackHeight;
    /**
     * State steps, timers and counters of ActorSteering's state machine.
     */
    public int animationPhase;
    public int sliceM;
    public int elapsedFrames;
    public int contactTimer;
    public int activeStrikeMask;
    public int stunTimer;
    public int scheduledSlot;
    public int mashCount;
    public int scheduledFrame;
    public int flightFrames;
    public int jumpDirection;
    public int landingLeadFrames;
    /**
     * Motion: velocity (speedX/Y/Z), slide velocity (slideSpeedX/Z), extra vertical push
     * (verticalPush), impact vector handed over by the hit test (impactX/Y/Z), slide drag
     * (slideDrag) and the target point.
     */
    public int speedX;
    public int speedY;
    public int speedZ;
    public int slideSpeedX;
    public int verticalPush;
    public int slideSpeedZ;
    public int impactX;
    public int impactY;
    public int impactZ;
    public int slideDrag;
    public int targetPointX;
    public int targetPointZ;
    public int lastLandingHeight;
    public int bodyFacingAngle;
    public int effectiveFacingAngle;
    public int facingOverride;
    /**
     * Relation to the opponent and the arena: distanceToOpponent, bearingToOpponent, relation bits
     * relationFlags, room to the ring edge behind (edgeDistanceBehind) and ahead
     * (edgeDistanceAhead), throwKind and the height difference opponentHeightDifference.
     */
    public int distanceToOpponent;
    public int bearingToOpponent;
    public int relationFlags;
    public int edgeDistanceBehind;
    public int edgeDistanceAhead;
    public int throwKind;
    public int opponentHeightDifference;
    /**
     * Contact masks of the 13 collision points.
     */
    public int floorContactMask;
    public int groundLevelMask;
    public int ringContactMask;
    public int outsideRingMask;
    public int nearGroundMask;
    /**
     * Root position of the previous solved pose.
     */
    public int previousRootX;
    public int previousRootY;
    public int previousRootZ;
    /**
     * ActionPlanner: keys, pending actions and timers.
     */
    public int heldKeys;
    public int pressedKeys;
    public int previousKeys;
    public int pressCount;
    public int pendingAction;
    public int pendingAttack;
    public int repeatCount;
    public int recoveryTimer;
    public int inputDelay;
    public int backTimer;
    public int holdFrames;
    public int airPhase;
    public int comboHits;
    public int bufferMode;
    public int stance;
    /**
     * Friction factor (1.0); ActorSteering.integrateVelocity multiplies the friction by it.
     */
    public int frictionFactor = 0x10000;
    /**
     * Record field 3: start and end stance (7 = none) and the blend mode bits.
     */
    public byte startStance;
    public byte endStance;
    public byte blendMode;
    /**
     * Follow-up slots 0..30 of the current animation: followUpAnimations the follow-up,
     * closeFollowUpAnimations its close-range alternative, followUpFrames the frame it starts at.
     */
    public int[] followUpAnimations = new int[31];
    public int[] closeFollowUpAnimations = new int[31];
    public int[] followUpFrames = new int[31];
    public int[] extremityPose = new int[12];
    public int[] bufferEntry;
    public int rowIndex;
    public int rowFrame;
    public int rowTimer;
    public int stateTimer;
    public int actionTimer;
    public int hitStun;
    public int blockStun;
    public int comboCount;
    public int comboDamage;
    public int attackFlags;
    public int guardFlags;
    public int jumpState;
    public int crouchState;
    public int throwState;
    public int knockdownState;
    public int recoverState;
    public int maxHealth;
    public int maxPower;
    public int roundWins;
    public int velocityX;
    public int velocityY;
    public int velocityZ;
    public int accelX;
    public int accelY;
    public int accelZ;
    public int targetX;
    public int targetY;
    public int targetZ;
    public int knockbackX;
    public int knockbackY;
    public int knockbackZ;
    public int pushX;
    public int pushZ;
    public int animation;
    public int animationTimer;
    public int animationSpeed;
    public int nextAnimation;
    public int moveId;
    public int moveTimer;
    public int movePhase;
    public int nextMove;
    public int inputTimer;
    public int lastInput;
    public int chargeTimer;
    public int chargeLevel;
    public int specialId;
    public int effectId;
    public int effectTimer;
    public int effectX;
    public int effectY;
    public int opponentDistance;
    public int opponentAngle;
    public int opponentHeight;
    public int hitCount;
    public int hitDamage;
    public int hitType;
    public int hitHeight;
    public int hitDirection;
    public int hitStrength;
    public int guardDamage;
    public int guardTimer;
    public int invincibleTimer;
    public int landingTimer;
    public int jumpHeight;
    public int jumpSpeed;
    public int walkSpeed;
    public int runSpeed;
    public int turnSpeed;
    public int targetAngle;
    public int angleSpeed;
    public int lastFacingAngle;
    public int shadowX;
    public int shadowZ;
    public int shadowSize;
    public int groundHeight;
    public int floorHeight;
    public int wallDistance;
    public int ringEdge;
    public int bounceCount;
    public int bounceHeight;
    public int fallSpeed;
    public int fallTimer;
    public int getUpTimer;
    public int wakeupAction;
    public int tauntTimer;
    public int winPose;
    public int losePose;
    public int introPose;
    public int voiceId;
    public int soundId;
    public int soundTimer;
    public int flashTimer;
    public int flashColor;
    public int shakeTimer;
    public int shakeAmount;
    public int slowTimer;
    public int freezeTimer;
    public int aiState;
    public int aiTarget;
    public int aiDelay;
    public int aiGuardChance;
    public int aiAttackChance;
    public int aiRange;
    public int aiMemory;
    public int aiCooldown;
    public int aiReaction;
    public int aiCombo;
    public int aiRandom;
    public byte inputDirection;
    public byte inputButtons;
    public byte inputPressed;
    /**
     * Shared 3x4 row-major matrix, starting as identity with zero translation. Because it is
     * static, all GameState instances overwrite the same array in updateMatrix.
     */
    private static int[] transformMatrix = new int[]{0x10000, 0, 0, 0x10000, 0, 0x10000, 0, 0, 0, 0, 0x10000, 0};

    public GameState() {
        this.stateTimer = 0;
        this.actionTimer = 0;
        this.hitStun = 0;
        this.blockStun = 0;
        this.comboCount = 0;
        this.comboDamage = 0;
        this.attackFlags = 0;
        this.guardFlags = 0;
        this.jumpState = 0;
        this.crouchState = 0;
        this.throwState = 0;
        this.knockdownState = 0;
        this.recoverState = 0;
        this.velocityX = 0;
        this.velocityY = 0;
        this.velocityZ = 0;
        this.accelX = 0;
        this.accelY = 0;
        this.accelZ = 0;
        this.targetX = 0;
        this.targetY = 0;
        this.targetZ = 0;
        this.knockbackX = 0;
        this.knockbackY = 0;
        this.knockbackZ = 0;
        this.pushX = 0;
        this.pushZ = 0;
        this.animation = 0;
        this.animationTimer = 0;
        this.animationSpeed = 0;
        this.nextAnimation = 0;
        this.moveId = 0;
        this.moveTimer = 0;
        this.movePhase = 0;
        this.nextMove = 0;
        this.inputTimer = 0;
        this.lastInput = 0;
        this.chargeTimer = 0;
        this.chargeLevel = 0;
        this.specialId = 0;
        this.effectId = 0;
        this.effectTimer = 0;
        this.effectX = 0;
        this.effectY = 0;
        this.opponentDistance = 0;
        this.opponentAngle = 0;
        this.opponentHeight = 0;
        this.hitCount = 0;
        this.hitDamage = 0;
        this.hitType = 0;
        this.hitHeight = 0;
        this.hitDirection = 0;
        this.hitStrength = 0;
        this.guardDamage = 0;
        this.guardTimer = 0;
        this.invincibleTimer = 0;
        this.landingTimer = 0;
        this.jumpHeight = 0;
        this.jumpSpeed = 0;
        this.walkSpeed = 0;
        this.runSpeed = 0;
        this.turnSpeed = 0;
        this.targetAngle = 0;
        this.angleSpeed = 0;
        this.lastFacingAngle = 0;
        this.shadowX = 0;
        this.shadowZ = 0;
        this.shadowSize = 0;
        this.groundHeight = 0;
        this.floorHeight = 0;
        this.wallDistance = 0;
        this.ringEdge = 0;
        this.bounceCount = 0;
        this.bounceHeight = 0;
        this.fallSpeed = 0;
        this.fallTimer = 0;
        this.getUpTimer = 0;
        this.wakeupAction = 0;
        this.tauntTimer = 0;
        this.winPose = 0;
        this.losePose = 0;
        this.introPose = 0;
        this.voiceId = 0;
        this.soundId = 0;
        this.soundTimer = 0;
        this.flashTimer = 0;
        this.flashColor = 0;
        this.shakeTimer = 0;
        this.shakeAmount = 0;
        this.slowTimer = 0;
        this.freezeTimer = 0;
        this.aiState = 0;
        this.aiTarget = 0;
        this.aiDelay = 0;
        this.aiGuardChance = 0;
        this.aiAttackChance = 0;
        this.aiRange = 0;
        this.aiMemory = 0;
        this.aiCooldown = 0;
        this.aiReaction = 0;
        this.aiCombo = 0;
        this.aiRandom = 0;
        this.inputDirection = 0;
        this.inputButtons = 0;
        this.inputPressed = 0;
        this.inputBuffer = new int[32][4];
        this.readIndex = 0;
        this.writeIndex = 0;
        this.previousRegisters = new int[43];
        this.stateBuffer = new int[89];
        this.jointX = new int[16];
        this.jointY = new int[16];
        this.jointZ = new int[16];
        this.animationFrame = 0;
        this.specialTimer = 0;
        this.playerSide = 0;
        this.characterNumber = 0;
        this.stateStep = 0;
        this.rootX = 0;
        this.rootY = 0;
        this.rootZ = 0;
        this.positionX = 0;
        this.positionY = 0;
        this.positionZ = 0;
        this.facingAngle = 0;
        this.aiTimer = 0;
        this.aiLevel = 0;
        this.aiAction = 0;
        // 0x10000 is 1.0 in 16.16 fixed point.
        this.blendWeight = 0x10000;
        this.registers = new int[43];
        this.ringOut = false;
        // Created after all other fields are set, because AnimSolver receives this object while
        // still under construction.
        this.engine = new AnimSolver(this);
        this.characterModels = new ModelSet();
        // -1 means no character chosen yet. getLabel and loadCharacterModels would index with it,
        // so setCharacter must come first.
        this.characterNumber = -1;
        this.floorPoints = new int[7];
    }

    public final void syncRegisters() {
        // The pose is updated before the joints, and the root is read from registers only
        // afterwards.
        this.engine.advance();
        this.engine.updateJoints();
        this.rootX = this.registers[0];
        this.rootY = this.registers[1];
        this.rootZ = this.registers[2];
    }

    public final void updateMatrix() {
        // Rotation about y by facingAngle: for angle 0, cos=0x10000 and sin=0, giving identity
        // rotation.
        int sin = FixedMath.sin(this.facingAngle);
        int cos = FixedMath.cos(this.facingAngle);
        // Rotation about the vertical axis plus translation, in 16.16 fixed point
        transformMatrix[0] = cos;
        transformMatrix[2] = -sin;
        transformMatrix[3] = this.positionX;
        transformMatrix[7] = this.positionY;
        transformMatrix[8] = sin;
        transformMatrix[10] = cos;
        transformMatrix[11] = this.positionZ;
        this.engine.setTransform(transformMatrix);
    }

    public final void applyPoseToModels() {
        this.characterModels.applyPose(this.engine);
    }

    public final void setCharacter(int index) {
        this.characterNumber = index;
        this.engine.selectTable(this.characterNumber);
        this.currentRow = CharacterTables.rows[this.characterNumber];
    }

    public final void loadCharacterModels(boolean useAlternateColors) {
        this.characterModels.loadModels(this.characterNumber, useAlternateColors);
    }

    public final String getLabel() {
        return FightGame.characterNames[this.characterNumber];
    }

    /**
     * Packs joints 9 and 2 as (x, y, z) triples, with y forced to 0 or, when out of the ring, to
     * -32768 (-0.5). Slot 6 takes an entry from the side's position table.
     */
    public final void packFloorPoints() {
        int[][] table;
        if (this.playerSide == 0) {
            table = PositionTables.firstSide;
        } else {
            table = PositionTables.secondSide;
        }
        int pointHeight = 0;
        if (this.ringOut) {
            pointHeight = -32768;
        }
        this.floorPoints[0] = this.jointX[9];
        this.floorPoints[1] = pointHeight;
        this.floorPoints[2] = this.jointZ[9];
        this.floorPoints[3] = this.jointX[2];
        this.floorPoints[4] = pointHeight;
        this.floorPoints[5] = this.jointZ[2];
        this.floorPoints[6] = table[0][1];
    }

    /**
     * Writes the axis-aligned box of joints 1 to 15 into out[0..5] as minX, maxX, minY, maxY,
     * minZ, maxZ. out must hold at least 6 ints.
     */
    public final void computeBounds(int[] out) {
        int minX = this.jointX[1];
        int maxX = minX;
        int minY = this.jointY[1];
        int maxY = minY;
        int minZ = this.jointZ[1];
        int maxZ = minZ;
        for (int i = 2; i < 16; i++) {
            if (minX > this.jointX[i]) {
                minX = this.jointX[i];
            }
            if (maxX < this.jointX[i]) {
                maxX = this.jointX[i];
            }
            if (minY > this.jointY[i]) {
                minY = this.jointY[i];
            }
            if (maxY < this.jointY[i]) {
                maxY = this.jointY[i];
            }
            if (minZ > this.jointZ[i]) {
                minZ = this.jointZ[i];
            }
            if (maxZ < this.jointZ[i]) {
                maxZ = this.jointZ[i];
            }
        }
        out[0] = minX;
        out[1] = maxX;
        out[2] = minY;
        out[3] = maxY;
        out[4] = minZ;
        out[5] = maxZ;
    }
}
