/*
 * Runs one fight session drawn for a 240 by 320 area. startMode picks one of five modes: 0 pits
 * two CPU fighters against each other, 1 is a staged match with a clock and continues, 2 is a
 * stage run where health carries over, 3 is free play against a dummy with move labels, and 4
 * steps through move sequences. prepareRound builds the fighters and loads the stage, and
 * beginRound resets health, clock and camera. The host calls updateFrame each tick and paint to
 * draw. updateFrame feeds keys or AI to each fighter, steps actors and physics, and hands off to
 * updateRoundState, which decides rounds, advances training or calls handleRoundEnd to save,
 * change stage, offer a continue or return to the menu. Much state is static or lives in
 * MatchState, so a single instance is shared through getInstance and getDefaultInstance.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FightGame {
	/**
	 * Set only by getInstance; resetToMenu and onResume call into it.
	 */
	private GameCore canvas;

	private RecordStorage storage;

	/**
	 * Name entry box used while phase is 4; setPhase(4) replaces it with one prefilled from the
	 * stored high-score name.
	 */
	public MultiTapTextInput textBox = new MultiTapTextInput(6, Font.getDefaultFont(), 0xFFFFFF, "");
	/**
	 * Round phase as the code uses it: 3 is the intro, 0 is live fighting, 5 is the short pause
	 * after a result, 2 follows that pause, 1 is the continue countdown, and 4 is name entry.
	 */
	public int phase = 3;
	/**
	 * Static, so getMode and other classes read it without an instance; setMode also picks the
	 * starting stage from it.
	 */
	public static int mode = 1;
	/**
	 * Counts updateRoundState calls while phase is 5; after more than 20 the result event is sent
	 * and phase 2 begins.
	 */
	public static int resultTicks;
	/**
	 * -2 means no result yet (set by setPhase(3)), -1 a draw, and 0 or 1 the index of the winning
	 * fighter; renderFrame indexes fighters with it.
	 */
	private int roundWinner = -2;

	private int[] offset = { 0, 0 };

	private static int timeLimitIndex = 3;
	/**
	 * Round lengths in seconds, with -1 meaning no clock. beginRound multiplies by 30 to get
	 * ticks, so index 3 gives 30 seconds and 900 ticks.
	 */
	private static int[] timeLimits = { -1, 10, 20, 30, 40, 50, 60 };
	private static int timeLimit = timeLimits[timeLimitIndex];
	private static String stageText;
	/**
	 * Wins needed to take the match in the current mode; roundsToWin is the menu setting that mode
	 * 1 copies into it, while modes 0 and 2 force 1.
	 */
	private static int roundLimit = 2;
	private static int roundsToWin = 2;
	/**
	 * Marks when the intro began; updateFrame moves to live play once the camera overview has
	 * shown for 3000 ms past it.
	 */
	private long startTime = 0;

	public int continuesIndex = 3;
	/**
	 * Choices for continues; the -1 entry never counts down to the exact 0 that handleRoundEnd
	 * checks, so a run with it never runs out.
	 */
	public int[] continuesTable = { 1, 3, 5, -1, 0 };
	public int continues = continuesTable[continuesIndex];

	/**
	 * Continues still available in the current run; saved as slot 7 of the game save.
	 */
	public int continuesLeft = continues;

	/**
	 * Milliseconds left on the continue countdown; handleRoundEnd subtracts real elapsed time and
	 * resetRoundTimers puts it back to 10000.
	 */
	private long timeoutMillis = 10000L;
	/**
	 * Clock reading from the previous countdown call, 0 when none; the first call only records the
	 * time.
	 */
	private long lastTickTime = 0L;
	private boolean continueAccepted = false;
	/**
	 * Ticks of live play with player input, added once per tick in updateFrame; formatTime shows
	 * it as a time and the high score tables rank it.
	 */
	private int score = 0;

	public GameState[] fighters;

	/**
	 * Character the player picked, used as an index into characterNames, characterCodes, moveSets
	 * and charToSlot.
	 */
	public int characterIndex = 0;
	public int inGameMenuCharacter = 0;

	/**
	 * Health seen on the previous tick, compared with the current value to detect damage; mode 2
	 * also starts later stages from lastHealth0.
	 */
	private int lastHealth0;
	private int lastHealth1 = 200;

	public int difficulty = 0;
	public int lastDifficulty = difficulty;

	/**
	 * Text of the "step / total" counter drawn in mode 4; renderFrame rebuilds it each frame
	 * except after training ends.
	 */
	public String stepCountText = "0/00";

	/**
	 * Set by the mode 4 stalemate restart so that beginRound skips its nested updateRoundState
	 * call once.
	 */
	private boolean resetPending = false;
	public boolean playedBefore;

	/**
	 * Milliseconds left before the next tick was due, measured only when no tick was late; 1
	 * otherwise.
	 */
	public static long spareMillis = 1L;
	/**
	 * Opponent for each stage in modes 1 and 2, indexed by stage minus 1: stage 1 faces character
	 * 4 and stage 8 faces character 0.
	 */
	private int[] characterOrder = { 4, 2, 5, 1, 7, 3, 6, 0 };
	public static String[] characterNames = { "Akira", "Kage", "Jeffry", "Wolf", "Jacky", "Sarah", "Lau", "Pai" };
	public static String[] characterCodes = { "AKI", "KAG", "JEF", "WOL", "JAC", "SAR", "LAU", "PAI" };

	/**
	 * Stage used in modes 3 and 4 for each character; setMode adds 1, so character 0 plays on
	 * stage 8.
	 */
	private int[] charToSlot = { 7, 3, 1, 5, 0, 2, 6, 4 };
	/**
	 * Maps a stage (minus 1) to one of four backdrops, each with its own image, light, frame, sky
	 * colours and music track; stages 1 and 5 share backdrop 0.
	 */
	private int[] stageSlot = { 0, 3, 1, 2, 0, 3, 2, 1 };

	private Image stageImage;
	/**
	 * Sky colour above and ground colour below the backdrop image, both indexed by the backdrop
	 * number from stageSlot.
	 */
	private static final int[] topColors = { -16246273, -16777216, -2169089, -14612389 };
	private static final int[] bottomColors = { -1449565, -16777216, -3221505, -13037552 };
	private int topColor;
	private int bottomColor;
	private int[] paletteColors = { 530680, 0, 12241406 };
	private int spareLevel = 1;

	/**
	 * Mode 4 progress: 0 while the player works through a sequence, 1 during the pause after one
	 * is completed, 2 once all are done.
	 */
	public static int trainingState = 0;
	private long stepCompleteTime;

	public static boolean opponentShown;
	public static boolean guardFlag;
	public static boolean specialReady;
	private boolean skipKeyHeld;

	/**
	 * Index of the next entry the player has to perform in the current mode 4 sequence.
	 */
	public static int comboStep = 0;
	/**
	 * Drives the blinking text in mode 0; it runs from -5 to 5 and the text shows only while it is
	 * positive.
	 */
	private long blinkTimer = 0L;

	// move sequences per character; the last entry is the move that completes the sequence
	private static final int[][] jackyMoves = { { 134217888 }, { 33554814 }, { 1081364, 33554439 }, { 67109514 },
			{ 1081364, 67108872 }, { 67633797 }, { 75498320 }, { 33554814, 67109233 }, { 33554814, 68157810 },
			{ 33554814, 33554925 }, { 33554814, 33554925, 67108968 }, { 33554814, 33554925, 33554926 },
			{ 33554814, 33554925, 37749359 }, { 33554814, 33554925, 33817009 },
			{ 33554814, 33554925, 33817009, 67109162 }, { 37749196 }, { 37749196, 37749371 }, { 37749196, 67109354 },
			{ 37749196, 68158304 }, { 33817009 }, { 33817009, 67109162 }, { 35652447 }, { 35652447, 67109729 },
			{ 67371455 }, { 68157744 }, { 295120, 67371870 }, { 201327003 }, { 1081364, 201327098 },
			{ 67109514, 67109323 }, { 167788811 }, { 311504, 33816823 }, { 1241530623 } };
	private static final int[][] jeffryMoves = { { 134217888 }, { 33555014 }, { 1081364, 33555024 }, { 67109478 },
			{ 1081364, 67109477 }, { 67633767 }, { 33555014, 67108964 }, { 33555014, 33555016 },
			{ 33555014, 33555016, 33555084 }, { 295634, 33817243 }, { 295634, 33817243, 33555100 }, { 68158215 },
			{ 68158215, 33555252 }, { 67371066 }, { 295634, 37749411 }, { 167788826 }, { 1241530613 }, { 33833240 },
			{ 4243678, 37749496 }, { -2112863487 }, { -1911537551 }, { -2146385900, 67371753 } };
	private static final int[][] sarahMoves = { { 134217888 }, { 33554974 }, { 1081364, 33555020 }, { 67109468 },
			{ 1081364, 67109467 }, { 67633757 }, { 75498318 }, { 33554974, 67108960 }, { 33554974, 68157948 },
			{ 33554974, 33554927 }, { 33554974, 33554927, 67108968 }, { 33554974, 33554927, 33554928 },
			{ 33554974, 33554927, 33554928, 67109364 }, { 33554974, 33554927, 33554928, 71303940 },
			{ 33554974, 33554927, 33554928, 67174901 }, { 33816633 }, { 33816633, 67108965 }, { 67371457 },
			{ 68158203 }, { 68158203, 67109538 }, { 67109468, 33555298 }, { 1081364, 67371508 },
			{ 295632, 67371705 }, { 1081364, 201327098 }, { 167788774 }, { 311543, 33816823 }, { 1241530444 } };
	private static final int[][] akiraMoves = { { 134217888 }, { 33554833 }, { 1081364, 33554439 }, { 67108866 },
			{ 1081364, 67108872 }, { 67633239 }, { 33554833, 33554835 }, { 33554833, 67108964 }, { 295689, 67371696 },
			{ 295689, 67371696, 67109553 }, { 295689, 33816809 }, { 1081364, 33816811 }, { 33817016 },
			{ 295689, 268468596, 268468354, 100925678 }, { 37765926 }, { 4243489, 33816988 },
			{ 4243489, 268468307, 268468260, 100925917 } };
	private static final int[][] lauMoves = { { 134217888 }, { 33554728 }, { 1081364, 33554439 }, { 67108866 },
			{ 1081364, 67108872 }, { 67633239 }, { 75498234 }, { 33554728, 67109162 }, { 33554728, 33554746 },
			{ 33554728, 33554746, 67109489 }, { 33554728, 33554746, 33554747 },
			{ 33554728, 33554746, 33554747, 67109196 }, { 33554728, 33554746, 33554747, 68157805 },
			{ 33554728, 33554746, 33554747, 75497538 }, { 34079183 }, { 33817015 }, { 67175221 }, { 201327408 },
			{ 1081364, 201327006 }, { 167789025 }, { 4243489, 33816829 }, { 37765448 } };
	private static final int[][] paiMoves = { { 134217888 }, { 33554996 }, { 1081364, 33555021 }, { 67109473 },
			{ 1081364, 67109472 }, { 67633762 }, { 75498234 }, { 33554996, 67109162 }, { 33554996, 33554998 },
			{ 33554996, 33554998, 67109230 }, { 33554996, 33554998, 33555002 },
			{ 33554996, 33554998, 33555002, 67109623 }, { 33554996, 33554998, 33555002, 68157805 },
			{ 33554996, 33554998, 33555002, 75497538 }, { 201327349 }, { 1081364, 201327350 }, { 167788784 },
			{ 4243489, 33817306 }, { 312012, 34603284 }, { 312012, 100926244 } };
	private static final int[][] wolfMoves = { { 134217888 }, { 33555007 }, { 1081364, 33555023 }, { 67109483 },
			{ 1081364, 67109482 }, { 67633772 }, { 33555007, 67108964 }, { 33555007, 33555009 },
			{ 33555007, 33555009, 33554830 }, { 268435492, 34079118 }, { 67371066 }, { 295140, 33816841 },
			{ 4227105, 33817256 }, { 167788985 }, { 33833339 }, { 4210721, 1081427, 294948, 268468406, 33554903 },
			{ 1241530785 }, { -1911537380 } };
	private static final int[][] kageMoves = { { 134217888 }, { 33554985 }, { 1081364, 33555022 }, { 67109463 },
			{ 1081364, 67109462 }, { 67633752 }, { 75498323 }, { 4227105, 71303930 }, { 33554985, 67108964 },
			{ 33554985, 33554987 }, { 33554985, 33554987, 67108968 }, { 33554985, 33554987, 33554991 },
			{ 33554985, 33554987, 33554991, 67108966 }, { 33554985, 33554987, 33554991, 75497538 }, { 33817013 },
			{ 1081364, 201327406 }, { 1081364, 67371500 }, { 295636, 67371518 },
			{ 4227105, 268468449, 268468956, 268468245, 1081427, 268468248, 262771, 67109518 },
			{ 295636, 1048612, 268468248, 4194953, 67109512 }, { 295636, 235143672 }, { 167788581 }, { 37765432 },
			{ 234897734 }, { 4243489, 33816996 }, { 1241530670 } };
	private static final int[][] jackyExtra = { { 33554813 }, { 33554813, 67109372 }, { 33554813, 33554816 },
			{ 33554813, 33554816, 67108968 }, { 33554813, 33554816, 33554820 }, { 33554813, 33554816, 33817009 },
			{ 33554813, 33554816, 33817009, 67109162 } };
	private static final int[][] jeffryExtra = { { 34079114 }, { 34079114, 33555069 }, { 573682, 101187843 },
			{ 33555013 }, { 33555013, 67108964 }, { 33555013, 33555016 }, { 33555013, 33555016, 33555084 } };
	private static final int[][] sarahExtra = { { 67371457, 67633799 }, { 67665956, 67109469 },
			{ 67665956, 67109469, 67109490 }, { 67634011 }, { 33554974, 33554927, 4194852 },
			{ 33554974, 33554927, 4194852, 67109371 }, { 33554974, 33554927, 66083 },
			{ 33554974, 33554927, 66083, 67109365 }, { 33554973 }, { 33554973, 67108960 }, { 33554973, 68157948 },
			{ 33554973, 33554927 }, { 33554973, 33554927, 67108968 }, { 33554973, 33554927, 33554928 },
			{ 33554973, 33554927, 33554928, 67109364 }, { 33554973, 33554927, 33554928, 71303940 },
			{ 33554973, 33554927, 33554928, 67174901 }, { 33554973, 33554927, 4194852 },
			{ 33554973, 33554927, 4194852, 67109371 }, { 33554973, 33554927, 66083 },
			{ 33554973, 33554927, 66083, 67109365 }, { 33554975 }, { 33554975, 67108960 }, { 33554975, 68157948 },
			{ 33554975, 33554927 }, { 33554975, 33554927, 67108968 }, { 33554975, 33554927, 33554928 },
			{ 33554975, 33554927, 33554928, 67109364 }, { 33554975, 33554927, 33554928, 71303940 },
			{ 33554975, 33554927, 33554928, 67174901 }, { 33554975, 33554927, 4194852 },
			{ 33554975, 33554927, 4194852, 67109371 }, { 33554975, 33554927, 66083 },
			{ 33554975, 33554927, 66083, 67109365 }, { 33554564 }, { 33554564, 33554492 },
			{ 33554564, 33554492, 33554493 }, { 33554564, 33554492, 67108968 }, { 33554564, 67108964 } };
	private static final int[][] akiraExtra = { { 33554832 }, { 33554832, 33554835 }, { 33554832, 67108964 } };
	private static final int[][] lauExtra = { { 33554727 }, { 33554727, 67109162 }, { 33554727, 33554746 },
			{ 33554727, 33554746, 67109489 }, { 33554727, 33554746, 33554747 },
			{ 33554727, 33554746, 33554747, 67109196 }, { 33554727, 33554746, 33554747, 68157805 },
			{ 33554727, 33554746, 33554747, 75497538 } };
	private static final int[][] paiExtra = { { 33554995 }, { 33554995, 67109162 }, { 33554995, 33554998 },
			{ 33554995, 33554998, 67109230 }, { 33554995, 33554998, 33555002 },
			{ 33554995, 33554998, 33555002, 67109623 }, { 33554995, 33554998, 33555002, 68157805 },
			{ 33554995, 33554998, 33555002, 75497538 } };
	private static final int[][] wolfExtra = { { 573682, 101187843 }, { 33555006 }, { 33555006, 67108964 },
			{ 33555006, 33555009 }, { 33555006, 33555009, 33554830 } };
	private static final int[][] kageExtra = { { 33554984 }, { 33554984, 67108964 }, { 33554984, 33554987 },
			{ 33554984, 33554987, 67108968 }, { 33554984, 33554987, 33554991 },
			{ 33554984, 33554987, 33554991, 67108966 }, { 33554984, 33554987, 33554991, 75497538 } };
	/**
	 * Indexed by characterNumber in characterNames order, so moveSets[0] is Akira's list and
	 * moveSets[7] is Pai's.
	 */
	private static final int[][][] moveSets = { akiraMoves, kageMoves, jeffryMoves, wolfMoves, jackyMoves,
			sarahMoves, lauMoves, paiMoves };
	/**
	 * Same character order; reached through getMoveSequence with indices offset by 0x10000, and
	 * only searched when the main set finds nothing.
	 */
	private static final int[][][] moveSetsExtra = { akiraExtra, kageExtra, jeffryExtra, wolfExtra, jackyExtra,
			sarahExtra, lauExtra, paiExtra };

	public int scoreIndex = 0;
	/**
	 * Rolling window of the player's last 16 distanceToOpponent readings in mode 4; refilled with
	 * 200000 at each sequence start and completion.
	 */
	public int[] hitScores = new int[16];
	/**
	 * Per-character animation ids; when duckMode is not 0 and the player's last animation id is in
	 * its character's list, checkTrigger calls actionPlanner.resetHold.
	 */
	private int[][] triggerLists = { { 87, 737, 412, 477 }, { 600, 814, 492, 624, 654, 649, 648, 627 },
			{ 615, 394, 775, 392, 259, 769, 113, 745 }, { 620, 398, 396, 471, 284 },
			{ 304, 370, 864, 645, 863, 865 }, { 763, 605, 508, 605, 626, 859, 500 }, { 87, 365, 10, 844, 463 },
			{ 610, 365, 10, 829, 276 } };

	public SceneRenderer sceneRenderer;
	private StatusPanel statusPanel;
	private ActionPlanner actionPlanner;
	private ActorSteering actorSteering;
	public int inputMode = 2;
	public Font largeFont;
	public Font smallFont;
	public Font labelFont;
	public Font valueFont;

	private int activeColor;
	private int smallColor;
	private int darkColor;
	private int labelColor;
	private int valueColor;
	private int textStyle;
	private int charShiftFlags;
	private int textOffset;
	private boolean needsRedraw = false;

	/**
	 * Time the next tick is due. updateFrame adds 55 ms per tick, and paint sets it to the current
	 * time whenever it draws.
	 */
	public static long nextFrameTime;
	/**
	 * Ticks finished after nextFrameTime since the last redraw; a redraw clears it.
	 */
	private static int lateFrameCount;

	private static FightGame instance;
	private static Random random;
	/**
	 * Time of the last accepted key code; getLastCheatTime exposes it.
	 */
	private static long lastCheatTime;

	private boolean bonusRequested = false;
	private boolean invincible = false;
	private boolean quitRequested = false;
	/**
	 * Ring buffer of the last 50 key codes passed to recordKey.
	 */
	private int[] keyHistory = new int[50];
	public int keyHistoryIndex = 0;

	/**
	 * Key sequences checked by recordKey when key code 35 arrives; a match with cheatCodeA takes
	 * precedence over cheatCodeB.
	 */
	public int[] cheatCodeA = { 52, 54, 54, 54, 51 };
	public int[] cheatCodeB = { 54, 54, 51, 51, 57, 57, 56 };

	private static int[][] sharedGroup0;
	private static int[][] kageGroup0;
	private static int[][] sharedGroup1;
	private static int[][] akiraGroup2;
	private static int[][] jeffryGroup2;
	private static int[][] wolfGroup2;
	private static int[][] kageGroup2;
	private static int[][] sarahGroup2;
	private static int[][] jackyGroup2;
	private static int[][] lauGroup2;
	private static int[][] paiGroup2;
	private static int[][] akiraGroup3;
	private static int[][] jackyGroup3;
	private static int[][] sarahGroup3;
	private static int[][] kageGroup3;
	private static int[][] lauGroup3;
	private static int[][] paiGroup3;
	private static int[][] jeffryGroup3;
	private static int[][] wolfGroup3;
	private static int[][] sharedGroup4;
	private static int[][] sharedGroup5;
	private static int[][] kageGroup5;
	private static int[][] jeffryGroup5;
	private static int[][] akiraGroup6;
	private static int[][] paiGroup6;
	private static int[][] kageGroup6;
	private static int[][] sharedGroup6;
	private static int[][] sharedGroup7;
	private static int[][] shortGroup7;
	/**
	 * Per-character command tables, eight groups each, built in the static block; row k is the
	 * group at index k.
	 */
	public static int[][][] akiraCommands;
	public static int[][][] kageCommands;
	public static int[][][] jeffryCommands;
	public static int[][][] wolfCommands;
	public static int[][][] jackyCommands;
	public static int[][][] sarahCommands;
	public static int[][][] lauCommands;
	public static int[][][] paiCommands;
	private static int[][] akiraActions;
	private static int[][] jackyActions;
	private static int[][] paiActions;
	private static int[][] wolfActions;
	private static int[][] jeffryActions;
	private static int[][] lauActions;
	private static int[][] kageActions;
	private static int[][] sarahActions;
	/**
	 * Per-character action id tables, built in the static block in characterNames order.
	 */
	public static int[][][] actionTables;
	private int lastAction = -1;
	private boolean timerStarted = false;
	private long timerStart = System.currentTimeMillis();
	/**
	 * Ticks since a move label was last matched, one counter per fighter; at more than 20 the
	 * label in StatusPanel.selectedSlots is cleared.
	 */
	private static int[] moveLabelTicks;
	/**
	 * Ticks in a row with either fighter out of the ring in modes 3 and 4; more than 20 restarts
	 * the round.
	 */
	private static int stalemateCount;
	/**
	 * Copied into actionPlanner.mode; any value other than 0 also turns on the checkTrigger calls
	 * in updateFrame.
	 */
	public int duckMode = 1;

	private String[] playerNames = { "RONIN", "TIGER", "VIPER", "COBRA", "FALCON", "DRAGON", "STORM", "SHADOW",
			"RAVEN", "BLAZE" };
	/**
	 * Shared by formatTime for every call, so the returned timeChars array is overwritten by the
	 * next call.
	 */
	private static StringBuffer timeBuffer;
	private static char[] timeChars;
	public int panelWidth;
	public int panelHeight;

	private int innerWidth;
	private int innerHeight;
	public int panelX;
	public int panelY;
	public int yOffset = 0;
	private Image cornerTopLeft;

	private Image edgeTop;

	private Image cornerTopRight;
	private Image edgeLeft;

	private Image fillImage;

	private Image edgeRight;

	private Image cornerBottomLeft;

	private Image edgeBottom;

	private Image cornerBottomRight;

	private int fillLeft;
	private int fillRight;

	private int fillTop;
	private int fillBottom;

	/**
	 * One bit per panel piece for drawFrame: 0x1 to 0x4 are the top row, 0x8 to 0x20 the middle,
	 * 0x40 to 0x100 the bottom; -1 draws all nine.
	 */
	private int frameFlags = -1;

	/**
	 * Per fighter, four counters set to 30 by setCooldown and lowered by 1 per tick in
	 * updateRoundState until they reach 0.
	 */
	private static int[][] cooldowns;

	static {
		Font.getFont(64, 3, 0);
		Font.getFont(64, 2, 8);
		Font.getFont(64, 1, 16);
		// 110 below Long.MAX_VALUE, so every tick counts as on time until paint first stores the
		// real clock.
		nextFrameTime = 9223372036854775697L;
		lateFrameCount = 0;
		instance = null;
		random = new Random();
		// Starts 2000 ms in the past, so getLastCheatTime reads as at least that old before any
		// code is entered.
		lastCheatTime = System.currentTimeMillis() - 2000L;
		// Each command is an int array whose first element is a small code and whose remaining
		// elements follow it; groups are shared by several characters.
		sharedGroup0 = new int[][] { { 0, 262144 }, { 0, 4194304 }, { 0, 262144, 262144 }, { 0, 4194304, 4194304 },
				{ 0, 134217728 }, { 1, 65536 }, { 0, 65536 }, { 0, 1048576 } };
		kageGroup0 = new int[][] { { 0, 262144 }, { 0, 4194304 }, { 0, 262144, 262144 }, { 0, 4194304, 4194304 },
				{ 0, 134217728 }, { 1, 65536 }, { 0, 65536 }, { 0, 1048576 }, { 0, 4194304, 1048576, 262144 },
				{ 0, 262144, 1048576, 4194304 } };
		sharedGroup1 = new int[][] { { 0, 33554432 }, { 1, 1048576, 33554432 }, { 0, 67108864 },
				{ 1, 1048576, 67108864 }, { 0, 67633152 } };
		akiraGroup2 = new int[][] { { 0, 33554432, 33554432 }, { 0, 33554432, 67108864 }, { 0, 262144, 67371008 },
				{ 0, 262144, 67371008, 67108864 }, { 0, 262144, 33816576 }, { 1, 1048576, 33816576 }, { 0, 33816576 },
				{ 0, 262144, 100925440 } };
		jeffryGroup2 = new int[][] { { 0, 33554432, 67108864 }, { 0, 33554432, 33554432 },
				{ 0, 33554432, 33554432, 33554432 }, { 0, 34078720 }, { 0, 34078720, 33554432 },
				{ 0, 262144, 33816576 }, { 0, 262144, 33816576, 33554432 }, { 0, 68157440 }, { 0, 68157440, 33554432 },
				{ 0, 67371008 }, { 1, 34078720 }, { 0, 262144, 37748736 } };
		wolfGroup2 = new int[][] { { 0, 33554432, 67108864 }, { 0, 33554432, 33554432 },
				{ 0, 33554432, 33554432, 33554432 }, { 0, 34078720 }, { 1, 34078720 }, { 0, 67371008 },
				{ 0, 262144, 33816576 }, { 0, 4194304, 33816576 } };
		kageGroup2 = new int[][] { { 0, 33554432, 67108864 }, { 0, 33554432, 33554432 },
				{ 0, 33554432, 33554432, 67108864 }, { 0, 33554432, 33554432, 33554432 },
				{ 0, 33554432, 33554432, 33554432, 67108864 }, { 0, 33554432, 33554432, 33554432, 75497472 },
				{ 0, 33816576 }, { 1, 1048576, 201326592 }, { 1, 1048576, 67371008 }, { 0, 75497472 },
				{ 0, 4194304, 71303168 }, { 0, 262144, 67371008 }, { 0, 4194304, 1048576, 262144, 67108864 },
				{ 0, 262144, 1048576, 4194304, 67108864 }, { 0, 262144, 235143168 } };
		sarahGroup2 = new int[][] { { 0, 33554432, 67108864 }, { 0, 33554432, 68157440 }, { 0, 33554432, 33554432 },
				{ 0, 33554432, 33554432, 67108864 }, { 0, 33554432, 33554432, 33554432 },
				{ 0, 33554432, 33554432, 33554432, 67108864 }, { 0, 33554432, 33554432, 33554432, 71303168 },
				{ 0, 33554432, 33554432, 33554432, 67174400 }, { 0, 33816576 }, { 0, 33816576, 67108864 },
				{ 0, 67371008 }, { 0, 67371008, 67633152 }, { 0, 68157440 }, { 0, 68157440, 67108864 },
				{ 1, 67633152, 67108864 }, { 1, 67633152, 67108864, 67108864 }, { 0, 67108864, 33554432 },
				{ 0, 75497472 }, { 1, 67633152 }, { 1, 1048576, 67371008 }, { 0, 262144, 67371008 },
				{ 1, 1048576, 201326592 } };
		jackyGroup2 = new int[][] { { 0, 33554432, 67108864 }, { 0, 33554432, 68157440 }, { 0, 33554432, 33554432 },
				{ 0, 33554432, 33554432, 67108864 }, { 0, 33554432, 33554432, 33554432 },
				{ 0, 33554432, 33554432, 37748736 }, { 0, 33554432, 33554432, 33816576 },
				{ 0, 33554432, 33554432, 33816576, 67108864 }, { 0, 37748736 }, { 0, 37748736, 33554432 },
				{ 0, 37748736, 67108864 }, { 0, 37748736, 68157440 }, { 0, 33816576 }, { 0, 33816576, 67108864 },
				{ 0, 35651584 }, { 0, 35651584, 67108864 }, { 2, 67633152 }, { 0, 67371008 }, { 0, 75497472 },
				{ 0, 68157440 }, { 0, 262144, 67371008 }, { 0, 201326592 }, { 1, 1048576, 201326592 },
				{ 0, 67108864, 67108864 } };
		lauGroup2 = new int[][] { { 0, 33554432, 67108864 }, { 0, 33554432, 33554432 },
				{ 0, 33554432, 33554432, 67108864 }, { 0, 33554432, 33554432, 33554432 },
				{ 0, 33554432, 33554432, 33554432, 67108864 }, { 0, 33554432, 33554432, 33554432, 68157440 },
				{ 0, 33554432, 33554432, 33554432, 75497472 }, { 12, 201326592 }, { 12, 1048576, 201326592 },
				{ 1, 34078720 }, { 0, 34078720 }, { 0, 33816576 }, { 13, 67108864 }, { 0, 67239936 },
				{ 0, 201326592 }, { 1, 1048576, 201326592 }, { 0, 75497472 } };
		paiGroup2 = new int[][] { { 0, 33554432, 67108864 }, { 0, 33554432, 33554432 },
				{ 0, 33554432, 33554432, 67108864 }, { 0, 33554432, 33554432, 33554432 },
				{ 0, 33554432, 33554432, 33554432, 67108864 }, { 0, 33554432, 33554432, 33554432, 68157440 },
				{ 0, 33554432, 33554432, 33554432, 75497472 }, { 12, 201326592 }, { 12, 1048576, 201326592 },
				{ 0, 201326592 }, { 1, 1048576, 201326592 }, { 13, 67108864 }, { 0, 75497472 } };
		akiraGroup3 = new int[][] { { 2, 37748736 }, { 2, 4194304, 33816576 }, { 2, 4194304, 100925440 } };
		jackyGroup3 = new int[][] { { 2, 167772160 }, { 8, 167772160 }, { 2, 262144, 33816576 } };
		sarahGroup3 = new int[][] { { 2, 167772160 }, { 8, 167772160 }, { 2, 262144, 33816576 } };
		kageGroup3 = new int[][] { { 2, 167772160 }, { 8, 167772160 }, { 2, 37748736 }, { 2, 234881024 },
				{ 2, 4194304, 33816576 } };
		lauGroup3 = new int[][] { { 2, 167772160 }, { 2, 4194304, 33816576 }, { 2, 37748736 } };
		paiGroup3 = new int[][] { { 2, 167772160 }, { 2, 4194304, 33816576 }, { 14, 37748736 }, { 15, 37748736 },
				{ 2, 34078720 }, { 2, 262144, 100925440 } };
		jeffryGroup3 = new int[][] { { 2, 167772160 }, { 8, 167772160 }, { 2, 33816576 }, { 2, 4194304, 37748736 },
				{ 2, 524288, 101187584 }, { 10, 1048576, 100925440 }, { 11, 34603008 }, { 11, 235929600 },
				{ 11, 1048576, 67371008 } };
		wolfGroup3 = new int[][] { { 2, 167772160 }, { 8, 167772160 }, { 2, 33816576 }, { 2, 524288, 101187584 },
				{ 2, 4194304, 1048576, 33816576 }, { 11, 235929600 } };
		sharedGroup4 = new int[][] { { 3, 33554432 }, { 4, 33554432 }, { 3, 67108864 }, { 5, 67108864 } };
		sharedGroup5 = new int[][] { { 3, 33816576 }, { 0, 67174400 }, { 3, 67371008 }, { 3, 67108864 },
				{ 4, 67108864 }, { 3, 71303168 } };
		kageGroup5 = new int[][] { { 3, 33816576 }, { 0, 67174400 }, { 3, 67371008 }, { 3, 67108864 },
				{ 4, 67108864 }, { 3, 71303168 }, { 1, 67239936 } };
		jeffryGroup5 = new int[][] { { 3, 33816576 }, { 0, 67174400 }, { 3, 67371008 }, { 3, 67108864 },
				{ 5, 67108864 }, { 3, 71303168 }, { 3, 33554432 }, { 4, 33554432 } };
		akiraGroup6 = new int[][] { { 0, 33619968 }, { 2, 34078720 } };
		paiGroup6 = new int[][] { { 0, 33619968 }, { 1, 33619968 }, { 2, 524288, 33554432 } };
		kageGroup6 = new int[][] { { 2, 33619968 }, { 0, 33619968 }, { 9, 33619968 } };
		sharedGroup6 = new int[][] { { 0, 33619968 }, { 1, 33619968 } };
		sharedGroup7 = new int[][] { { 6, 67108864, 67108864, 67108864 }, { 6, 1048576, 67108864, 67108864, 67108864 },
				{ 7, 67108864, 67108864, 67108864 }, { 7, 1048576, 67108864, 67108864, 67108864 } };
		shortGroup7 = new int[][] { { 6, 67108864, 67108864, 67108864 }, { 6, 1048576, 67108864, 67108864, 67108864 },
				{ 7, 67108864, 67108864, 67108864 } };
		// The command tables hold references to the group arrays, not copies, so changing
		// sharedGroup0 changes it for every character that lists it.
		akiraCommands = new int[][][] { sharedGroup0, sharedGroup1, akiraGroup2, akiraGroup3, sharedGroup4,
				sharedGroup5, akiraGroup6, sharedGroup7 };
		kageCommands = new int[][][] { kageGroup0, sharedGroup1, kageGroup2, kageGroup3, sharedGroup4, kageGroup5,
				kageGroup6, sharedGroup7 };
		jeffryCommands = new int[][][] { sharedGroup0, sharedGroup1, jeffryGroup2, jeffryGroup3, sharedGroup4,
				jeffryGroup5, sharedGroup6, sharedGroup7 };
		wolfCommands = new int[][][] { sharedGroup0, sharedGroup1, wolfGroup2, wolfGroup3, sharedGroup4,
				sharedGroup5, sharedGroup6, sharedGroup7 };
		jackyCommands = new int[][][] { sharedGroup0, sharedGroup1, jackyGroup2, jackyGroup3, sharedGroup4,
				sharedGroup5, sharedGroup6, shortGroup7 };
		sarahCommands = new int[][][] { sharedGroup0, sharedGroup1, sarahGroup2, sarahGroup3, sharedGroup4,
				sharedGroup5, sharedGroup6, shortGroup7 };
		lauCommands = new int[][][] { sharedGroup0, sharedGroup1, lauGroup2, lauGroup3, sharedGroup4, sharedGroup5,
				sharedGroup6, sharedGroup7 };
		paiCommands = new int[][][] { sharedGroup0, sharedGroup1, paiGroup2, paiGroup3, sharedGroup4, sharedGroup5,
				paiGroup6, sharedGroup7 };
		// Each row's length equals the size of the matching command group: for example,
		// akiraActions[2] has 8 ids and akiraGroup2 has 8 commands, and jackyActions[2] has 24 ids
		// to match jackyGroup2.
		akiraActions = new int[][] { { 165, 166, 167, 168, 169, 170, 171, 172 }, { 173, 174, 175, 176, 177 },
				{ 194, 195, 196, 197, 198, 199, 200, 201 }, { 202, 203, 204 }, { 184, 185, 186, 187 },
				{ 188, 189, 190, 191, 192, 193 }, { 178, 179 }, { 180, 181, 182, 183 } };
		jackyActions = new int[][] { { 165, 166, 167, 168, 169, 170, 171, 172 }, { 205, 206, 207, 208, 209 },
				{ 225, 226, 227, 228, 229, 230, 231, 232, 233, 234, 235, 236, 237, 238, 239, 240, 241, 242, 243, 244,
						245, 246, 247, 248 },
				{ 249, 250, 251 }, { 215, 216, 217, 218 }, { 219, 220, 221, 222, 223, 224 }, { 210, 211 },
				{ 212, 213, 214 } };
		paiActions = new int[][] { { 165, 166, 167, 168, 169, 170, 171, 172 }, { 252, 253, 254, 255, 256 },
				{ 274, 275, 276, 277, 278, 279, 280, 281, 282, 283, 284, 285, 286 }, { 287, 288, 289, 290, 291, 292 },
				{ 264, 265, 266, 267 }, { 268, 269, 270, 271, 272, 273 }, { 257, 258, 259 }, { 260, 261, 262, 263 } };
		wolfActions = new int[][] { { 165, 166, 167, 168, 169, 170, 171, 172 }, { 293, 294, 295, 296, 297 },
				{ 314, 315, 316, 317, 318, 319, 320, 321 }, { 322, 323, 324, 325, 326, 327 }, { 304, 305, 306, 307 },
				{ 308, 309, 310, 311, 312, 313 }, { 298, 299 }, { 300, 301, 302, 303 } };
		jeffryActions = new int[][] { { 165, 166, 167, 168, 169, 170, 171, 172 }, { 328, 329, 330, 331, 332 },
				{ 351, 352, 353, 354, 355, 356, 357, 358, 359, 360, 361, 362 },
				{ 363, 364, 365, 366, 367, 368, 369, 370, 371 }, { 339, 340, 341, 342 },
				{ 343, 344, 345, 346, 347, 348, 349, 350 }, { 333, 334 }, { 335, 336, 337, 338 } };
		lauActions = new int[][] { { 165, 166, 167, 168, 169, 170, 171, 172 }, { 372, 373, 374, 375, 376 },
				{ 393, 394, 395, 396, 397, 398, 399, 400, 401, 402, 405, 406, 407, 408, 409, 410, 411 },
				{ 412, 413, 414 }, { 383, 384, 385, 386 }, { 387, 388, 389, 390, 391, 392 }, { 377, 378 },
				{ 379, 380, 381, 382 } };
		kageActions = new int[][] { { 165, 166, 167, 168, 169, 170, 171, 172, 415, 416 },
				{ 417, 418, 419, 420, 421 },
				{ 440, 441, 442, 443, 444, 445, 446, 447, 448, 449, 450, 451, 452, 453, 454 },
				{ 455, 456, 457, 458, 459 }, { 429, 430, 431, 432 }, { 433, 434, 435, 436, 437, 438, 439 },
				{ 422, 423, 424 }, { 425, 426, 427, 428 } };
		sarahActions = new int[][] { { 165, 166, 167, 168, 169, 170, 171, 172 }, { 460, 461, 462, 463, 464 },
				{ 480, 481, 482, 483, 484, 485, 486, 487, 488, 489, 490, 491, 492, 493, 494, 495, 496, 497, 498, 499,
						500, 501 },
				{ 502, 503, 504 }, { 470, 471, 472, 473 }, { 474, 475, 476, 477, 478, 479 }, { 465, 466 },
				{ 467, 468, 469 } };
		// Same character order as moveSets and characterNames, so actionTables[4] is Jacky's.
		actionTables = new int[][][] { akiraActions, kageActions, jeffryActions, wolfActions, jackyActions,
				sarahActions, lauActions, paiActions };
		moveLabelTicks = new int[] { -1, -1 };
		stalemateCount = 0;
		timeBuffer = new StringBuffer();
		timeChars = new char[9];
		// Two fighters by four cooldown slots, all starting at 0.
		cooldowns = new int[2][4];
	}

	/**
	 * Indices at or above 0x10000 select the extra move set for the character; below that they
	 * index the main set. For example, 0x10002 returns moveSetsExtra[characterNumber][2].
	 */
	public static int[] getMoveSequence(int characterNumber, int sequenceIndex) {
		if (sequenceIndex >= 0x10000) {
			return moveSetsExtra[characterNumber][sequenceIndex - 0x10000];
		}
		return moveSets[characterNumber][sequenceIndex];
	}

	/**
	 * Counts only the main set; mode 4 uses it as the number of sequences to teach and for the
	 * total in the step counter.
	 */
	private static int getMoveCount(int characterNumber) {
		return moveSets[characterNumber].length;
	}

	/**
	 * Creates the storage and a camera controller; the fonts, helpers and saved settings are set
	 * up later by initGame.
	 */
	public FightGame() {
		storage = new RecordStorage();
		new CameraController();
	}

	/**
	 * Must run before startMode, because prepareRound and updateFrame use the fighters array,
	 * actionPlanner, actorSteering and sceneRenderer created here.
	 */
	public final void initGame() {
		setLargeFont(1);
		initDefaultFont(0);
		setSmallFont(0);
		setLabelFont(0);
		setValueFont(0);
		activeColor = 0xFFFFFF;
		smallColor = 0xFFFF00;
		labelColor = 0x303030;
		valueColor = 0x8888FF;
		darkColor = 0xEEEEFF;
		textStyle = 3;
		charShiftFlags = 7;
		textOffset = 0;
		fighters = new GameState[2];
		actionPlanner = new ActionPlanner();
		actorSteering = new ActorSteering();
		sceneRenderer = new SceneRenderer();
		// Becomes true when stored settings load; an earlier true value is kept.
		playedBefore = loadSettings() || playedBefore;
		System.out.println(new StringBuffer().append("played before ").append(playedBefore).toString());
		// Keeps the planner in step with the duckMode that loadSettings may just have changed.
		actionPlanner.mode = duckMode;
	}

	public final void initScene() {
		statusPanel = new StatusPanel(this, 68);
	}

	/**
	 * setMode runs first so MatchState.stage is set before the per-mode values and before
	 * prepareRound loads that stage.
	 */
	public final void startMode(int newMode) {
		setMode(newMode);
		boolean loadedSave = false;
		invincible = false;
		bonusRequested = false;

		switch (mode) {
			// Mode 0: a single round with no clock and no continues.
			case 0:
				continuesLeft = 0;
				roundLimit = 1;
				timeLimit = timeLimits[0];
				break;
			// Mode 1 uses the menu settings: continues from continuesTable, wins needed from
			// roundsToWin and the clock from timeLimitIndex.
			case 1:
				score = 0;
				continuesLeft = continues;
				roundLimit = roundsToWin;
				timeLimit = timeLimits[timeLimitIndex];
				break;
			// Mode 2: score resets and each stage is a single round with no clock.
			case 2:
				score = 0;
				continuesLeft = 0;
				roundLimit = 1;
				timeLimit = timeLimits[0];
				break;
			// Modes 3 and 4 have no clock, and both fighters' stored health starts at full (200).
			case 3:
				continuesLeft = -1;
				timeLimit = timeLimits[0];
				lastHealth0 = 200;
				lastHealth1 = 200;
				break;
			case 4:
				continuesLeft = -1;
				opponentShown = false;
				guardFlag = false;
				specialReady = false;
				comboStep = 0;
				timeLimit = timeLimits[0];
				lastHealth0 = 200;
				lastHealth1 = 200;
				break;
			// Restores a saved game using the layout written by saveGame: 0 mode, 1 difficulty, 2
			// characterIndex, 3 stage, 4 round, 5 score, 6 health, 7 continues left, 8 rounds to win, 9 time
			// limit index, 10/11 wins, 12 bonus flag. If loading throws, save stays null and the next line
			// fails.
			case 5:
				int[] save = null;
				try {
					save = storage.loadInts(false);
				} catch (Exception e) {
					e.printStackTrace();
				}
				mode = save[0];
				if (mode == 2) {
					MatchState.playerWins = MatchState.opponentWins = 0;
					continuesLeft = 0;
					roundLimit = 1;
					timeLimit = timeLimits[0];
				} else if (mode == 1) {
					continuesLeft = save[7];
					roundsToWin = save[8];
					roundLimit = roundsToWin;
					timeLimitIndex = save[9];
					timeLimit = timeLimits[timeLimitIndex];
					MatchState.playerWins = save[10];
					MatchState.opponentWins = save[11];
				}

				difficulty = save[1];
				lastDifficulty = difficulty;
				characterIndex = save[2];
				MatchState.stage = save[3];
				MatchState.round = save[4];
				score = save[5];
				lastHealth0 = save[6];
				bonusRequested = (save[12] == 1);
				loadedSave = true;
				break;
			default:
				break;
		}

		// A loaded save keeps its win counts; every other start clears them inside prepareRound.
		prepareRound(loadedSave);

		// Runs one tick at once so the first frame has positioned fighters and camera.
		updateFrame();
		System.out.println("init game done");
	}

	/**
	 * Builds a fresh round; handleRoundEnd also calls it for each new stage and for a continue.
	 */
	private void prepareRound(boolean isSavedGame) {
		// Puts phase back to 3 and restarts the continue countdown at 10000 ms.
		resetRoundTimers();

		if (!isSavedGame) {
			MatchState.playerWins = 0;
			MatchState.opponentWins = 0;
		}

		// Each setup method replaces both entries of fighters; the CPU links, actor setup and
		// loadStage below depend on them.
		switch (mode) {
			case 0:
				setupDemoRound();
				break;
			case 1:
				setupArcade();
				break;
			case 2:
				setupSurvival();
				break;
			case 3:
				setupPractice();
				break;
			case 4:
				setupTraining();
				break;
			default:
				break;
		}

		// CPU fighters keep a reference to their opponent
		if (fighters[0].controlType == 2) {
			((CpuFighter) fighters[0]).opponent = fighters[1];
		}
		if (fighters[1].controlType == 2) {
			((CpuFighter) fighters[1]).opponent = fighters[0];
		}
		// Actor and planner setup come after the fighters exist and before loadStage, which loads
		// models for the fighters' characters.
		ActorSteering.initActors();
		actionPlanner.initialize();
		loadStage();

		// beginRound adds 1, so matches start at round 1, while modes 3 and 4 start at 0, which
		// mode 4 uses as the first sequence index. A saved game resumes after the rounds already
		// played: 1 win and 1 loss gives 2, then round 3.
		if (!isSavedGame) {
			if (mode != 4 && mode != 3)
				MatchState.round = 0;
			else
				MatchState.round = -1;
		} else {
			MatchState.round = MatchState.playerWins + MatchState.opponentWins;
		}

		beginRound();
		// Steps each actor once so the fighters are posed before the first frame.
		actorSteering.stepActor(0);
		actorSteering.stepMotion(0);
		actorSteering.stepActor(1);
		actorSteering.stepMotion(1);
		needsRedraw = false;
		// Back to the far-future value until paint stores the real time.
		nextFrameTime = 9223372036854775697L;
		lateFrameCount = 0;
		System.out.println("init round done");
		MatchState.flags = 0;
		statusPanel.resetBars();
	}

	/**
	 * Player against a CPU fighter at lastDifficulty, chosen by stage, with no round clock set
	 * here; beginRound sets the clock later.
	 */
	private void setupSurvival() {
		setRoundTime(-1);
		fighters[0] = new PlayerFighter();
		fighters[0].setCharacter(characterIndex);
		fighters[1] = new CpuFighter(lastDifficulty);
		fighters[1].setCharacter(getOpponentForStage(MatchState.stage));
		CameraController.setMode(3);
	}

	/**
	 * Same fighters as mode 2, but the round clock starts at the chosen limit.
	 */
	private void setupArcade() {
		setRoundTime(timeLimit);
		fighters[0] = new PlayerFighter();
		fighters[0].setCharacter(characterIndex);
		fighters[1] = new CpuFighter(lastDifficulty);
		fighters[1].setCharacter(getOpponentForStage(MatchState.stage));
		CameraController.setMode(3);
	}

	/**
	 * Both fighters are CPU at level 2 with random characters; the camera uses mode 4.
	 */
	private void setupDemoRound() {
		setRoundTime(-1);
		fighters[0] = new CpuFighter(2);
		fighters[0].setCharacter(Math.abs(random.nextInt()) % 8);
		fighters[1] = new CpuFighter(2);

		// Draws again until the second character differs from the first, and never pairs indices 6
		// and 7 in either order.
		int i;
		for (i = (Math.abs(random.nextInt()) % 8); (i == fighters[0].characterNumber)
				|| ((i == 7) && (fighters[0].characterNumber == 6)) || ((i == 6) && (fighters[0].characterNumber == 7));) {
			i = Math.abs(random.nextInt()) % 8;
		}

		fighters[1].setCharacter(i);
		CameraController.setMode(4);
	}

	/**
	 * The second fighter is a dummy; its character is four places on, so index 2 faces 6 and index
	 * 5 faces 1.
	 */
	private void setupTraining() {
		setRoundTime(-1);
		trainingState = 0;
		fighters[0] = new PlayerFighter();
		fighters[0].setCharacter(characterIndex);
		fighters[1] = new DummyFighter(0);
		fighters[1].setCharacter((characterIndex + 4) % 8);
		CameraController.setMode(3);
	}

	private void setupPractice() {
		setRoundTime(-1);
		fighters[0] = new PlayerFighter();
		fighters[0].setCharacter(characterIndex);
		fighters[1] = new DummyFighter(0);
		fighters[1].setCharacter((characterIndex + 4) % 8);
		CameraController.setMode(3);

		// Clears every cooldown so a new practice session starts with all slots ready.
		for (int i = 0; i < 2; i++) {
			for (int j = 0; j < 4; j++) {
				cooldowns[i][j] = 0;
			}
		}
	}

	/**
	 * Starts each round; handleRoundEnd, the mode 4 skip key and the stalemate restarts call it
	 * again without rebuilding fighters.
	 */
	private void beginRound() {
		MatchState.round++;
		GameCore.resetKeys();
		StatusPanel.selectedSlots[0] = -1;
		StatusPanel.selectedSlots[1] = -1;
		ActorSteering.stopRequested = false;

		// In mode 2 after stage 1, the player recovers 50 health, capped at 200: ending at 120
		// gives 170, and ending at 180 gives 200.
		if ((mode != 2) || (MatchState.stage == 1)) {
			fighters[0].currentHealth = 200;
			fighters[1].currentHealth = 200;
		} else {
			fighters[0].currentHealth = Math.min(lastHealth0 + 50, 200);
			fighters[1].currentHealth = 200;
		}
		// Ticks at 30 per second; with no limit the value is 2970, but updateFrame never counts it
		// down then, so time never runs out.
		if (timeLimit != -1) {
			setRoundTime(timeLimit * 30);
		} else {
			setRoundTime(99 * 30);
		}

		// Fighter setup comes before the CPU round and AI reset so those start from the new pose.
		FighterSetup.apply(0, fighters[0]);
		FighterSetup.apply(1, fighters[1]);
		if (fighters[0].controlType == 2) {
			((CpuFighter) fighters[0]).initRound();
			((CpuFighter) fighters[0]).resetAi();
		}
		if (fighters[1].controlType == 2) {
			((CpuFighter) fighters[1]).initRound();
			((CpuFighter) fighters[1]).resetAi();
		}
		switch (mode) {
			case 0:
				CameraController.setMode(4);
				break;
			case 1:
			case 2:
				// The first round of modes 1 and 2 keeps camera mode 3 from the setup methods;
				// later rounds switch to camera mode 0.
				if (MatchState.round != 1)
					CameraController.setMode(0);
				break;
			case 3:
				CameraController.setMode(0);
				break;
			case 4:
				CameraController.setMode(2);
				opponentShown = false;
				comboStep = 0;
				sceneRenderer.setModel(null, 1);
				// Runs the training checks once for the new sequence so the opponent is shown or
				// hidden before play.
				if (!resetPending) {
					updateRoundState();
				}
				resetPending = false;
				// The high value makes the rolling average start at 200000, well above the 100000
				// line used in renderFrame.
				for (int i = 0; i < hitScores.length; i++)
					hitScores[i] = 200000;
				break;
			default:
				break;
		}

		CameraController.requestReset();
		// In modes 3 and 4 music starts only when the round is at most 0, so restarts and later
		// sequences keep the current track.
		if (((mode != 4) && (mode != 3)) || (MatchState.round <= 0)) {
			playStageMusic(MatchState.stage);
		}
		// Resets the HUD bars to full health with the current win counts.
		statusPanel.setBarValues(200, 200, roundLimit, MatchState.playerWins, MatchState.opponentWins);
		stageText = new StringBuffer().append(GameCore.textAt(9)).append(" ").append(getCurrentStage())
				.toString();
		setPhase(3);
		System.gc();
	}

	/**
	 * Whichever of the two factories runs first builds the single instance; this one also stores
	 * the canvas but does not create the status panel.
	 */
	public static FightGame getInstance(GameCore canvas) {
		if (instance == null) {
			instance = new FightGame();
			instance.canvas = canvas;
			instance.initGame();
		}
		return instance;
	}

	/**
	 * Also builds the status panel, but sets no canvas; once the instance exists, both factories
	 * return it unchanged.
	 */
	public static FightGame getDefaultInstance() {
		if (instance == null) {
			instance = new FightGame();
			instance.initGame();
			instance.initScene();
		}
		return instance;
	}

	public static boolean isOpponentShown() {
		return opponentShown;
	}

	/**
	 * True from the second-to-last sequence on, or when no player fighter exists.
	 */
	private boolean isLastTrainingStep() {
		if (fighters[0] != null) {
			if (MatchState.round >= getMoveCount(fighters[0].characterNumber) - 1) {
				return true;
			}
			return false;
		}
		return true;
	}

	public static int getTrainingState() {
		return trainingState;
	}

	/**
	 * One game tick. Order matters: input or AI is applied to both fighters, then actors, motion
	 * and physics are stepped, then damage feedback, HUD, camera and round state are updated, and
	 * finally the frame timing decides whether to redraw.
	 */
	public final void updateFrame() {
		System.currentTimeMillis();

		// During name entry only the text box runs; a committed name is stored in the table for
		// the current mode and difficulty, then the menu is restored.
		if (phase == 4) {
			textBox.toggleCursor();
			if (textBox.committed) {
				addHighScore(textBox.getText(), getCharacterCode(characterIndex), getHighScoreTable());

				textBox.reset();
				resetToMenu();
			}
			return;
		}

		// controlType 1 takes keys, 2 is a CpuFighter and 3 a DummyFighter; the casts rely on that
		// pairing.
		for (int playerIndex = 0; playerIndex < 2; playerIndex++) {
			switch (fighters[playerIndex].controlType) {
				case 1:
					if (phase == 0) {
						int keys = GameCore.pollKeyHistory();
						if (mode == 4) {
							// A key state of 0x40 ends training on the last sequence, or otherwise
							// skips to the next one. skipKeyHeld limits this to one action
							// per key press; it clears when all keys are released.
							if ((keys == 0x40) && (skipKeyHeld == false) && (trainingState == 0)) {
								if (isLastTrainingStep()) {
									GameCore.dispatchCommand(4, 1);
									trainingState = 2;
									sceneRenderer.setModel(null, 1);
									FighterSetup.apply(0, fighters[0]);
									FighterSetup.apply(1, fighters[1]);
									endRound(0);
									CameraController.setPlayerIndex(0);
									CameraController.setMode(1);
								} else {
									beginRound();
									startTime = System.currentTimeMillis() - 4000L;
									skipKeyHeld = true;
								}
							}
							if (keys == 0)
								skipKeyHeld = false;
						}
						if ((mode == 4) && ((trainingState == 1) || (trainingState == 2)))
							GameCore.resetKeys();
						// Must run before applyInput so a hold is cleared before the planner sees
						// this tick's keys.
						if (duckMode != 0)
							checkTrigger(fighters[0].characterNumber, actorSteering.lastAnimId);
						// In mode 4, keys are dropped while a sequence is done or training has
						// ended, so the player cannot move then.
						actionPlanner.applyInput(fighters[playerIndex], ((mode == 4) && (trainingState != 0)) ? 0 : keys, inputMode);
						// Grows by one per live tick with player input; modes 1 and 2 show it as a
						// time, and the high score tables compare it.
						score += 1;
					} else if (phase == 5) {
						GameCore.resetKeys();
						actionPlanner.applyInput(fighters[playerIndex], 0, inputMode);
					} else {
						actionPlanner.applyInput(fighters[playerIndex], 0, inputMode);
					}
					break;
				case 2:
					// Outside live play the CPU is reset each tick instead of thinking, so it
					// starts the round fresh.
					if (phase == 0) {
						System.currentTimeMillis();
						((CpuFighter) fighters[playerIndex]).think();
					} else
						((CpuFighter) fighters[playerIndex]).initRound();
					break;
				case 3:
					actionPlanner.applyInput(fighters[playerIndex],
							((DummyFighter) fighters[playerIndex]).getInput(), inputMode);
					break;
				default:
					break;
			}

			// Runs for every control type, so CPU and dummy fighters are also planned each tick.
			actionPlanner.planNextAction(playerIndex);
		}

		// In mode 4 the second fighter is frozen, with no actor, motion or physics steps, until a
		// sequence shows it.
		actorSteering.stepActor(0);
		if ((mode != 4) || (opponentShown)) {
			actorSteering.stepActor(1);
		}
		actorSteering.stepMotion(0);
		if ((mode != 4) || (opponentShown)) {
			actorSteering.stepMotion(1);
		}
		if ((mode != 4) || (opponentShown)) {
			Physics.step();
		}
		fighters[0].packFloorPoints();
		fighters[1].packFloorPoints();
		// Health is pinned high in mode 4 so neither fighter is ever knocked down there.
		if (mode == 4) {
			fighters[0].currentHealth = 0x1000000;
			fighters[1].currentHealth = 0x1000000;
		}

		// A drop under 30 plays one of two light sounds; larger drops send command (4, 4).
		if (lastHealth0 > fighters[0].currentHealth) {
			if (lastHealth0 - fighters[0].currentHealth < 30) {
				playLightHitSound();
			} else
				GameCore.dispatchCommand(4, 4);

			// Vibration length is four times the damage: a 25-point hit gives 100.
			if (mode != 0)
				GameCore.vibrate(lastHealth0 - fighters[0].currentHealth << 2);
			if (invincible) {
				// invincible is set by one of the key codes. It restores the player's health, so
				// damage never sticks; the sound and vibration above still use the pre-reset drop.
				fighters[0].currentHealth = lastHealth0;
			}
		}

		if (lastHealth1 > fighters[1].currentHealth) {
			if (lastHealth1 - fighters[1].currentHealth < 30) {
				playLightHitSound();
			} else
				GameCore.dispatchCommand(4, 4);
		}

		statusPanel.updateHud(offset[0], offset[1], fighters[0].currentHealth, fighters[1].currentHealth, MatchState.playerWins,
				MatchState.opponentWins);

		MatchState.health0 = fighters[0].currentHealth;
		MatchState.health1 = fighters[1].currentHealth;

		CameraController.update();
		// The intro ends once the overview has been on for more than 3000 ms; startTime is
		// refreshed while it is off, so the wait counts only overview time.
		if (phase == 3) {
			if (!CameraController.overview)
				startTime = System.currentTimeMillis();
			if ((CameraController.overview) && (startTime > 0L)
					&& ((int) (System.currentTimeMillis() - startTime) > 3000)) {
				setPhase(0);
			}
		}
		updateRoundState();
		// The clock counts down only during live play with a limit set.
		if ((phase == 0) && (timeLimit != -1)) {
			MatchState.roundTime -= 1;
		}
		long frameEnd = System.currentTimeMillis();
		// Advances the due time by one 55 ms tick; if paint set it to 1000, this tick is due at
		// 1055, and ending at 1040 leaves 15 spare ms.
		nextFrameTime += 55L;
		spareMillis = 1L;
		needsRedraw = false;
		if (phase != 4) {
			// After five late ticks in a row, a redraw is forced, so a slow device still shows
			// something. spareMillis holds the spare milliseconds, but only when no tick was
			// late.
			if (frameEnd > nextFrameTime) {
				lateFrameCount += 1;
			}
			if ((frameEnd <= nextFrameTime) || (lateFrameCount >= 5)) {
				if (lateFrameCount == 0) {
					spareMillis = nextFrameTime - frameEnd;
				}
				needsRedraw = true;
				lateFrameCount = 0;
			}
		} else {
			needsRedraw = true;
			lateFrameCount = 0;
		}

		// Stored after everything else so the next tick's damage check compares against this
		// tick's end state.
		lastHealth0 = fighters[0].currentHealth;
		lastHealth1 = fighters[1].currentHealth;
	}

	/**
	 * Handles the per-tick rules of the current mode. Phases 1 and 2 skip them and go to the
	 * result handling at the end.
	 */
	private void updateRoundState() {
		if ((phase != 2) && (phase != 1)) {
			switch (mode) {
				case 3: {
					// Only the player's four cooldowns tick down in mode 3.
					for (int u = 0; u < 4; u++) {
						if (cooldowns[0][u] > 0)
							cooldowns[0][u] -= 1;
					}

					int matchedMove = -1;

					// First match wins, so table order decides between sequences sharing an
					// ending. Only the last three entries are checked, against the current and the
					// two previous animations, on the low 14 bits only.
					for (int move = 0; move < moveSets[fighters[0].characterNumber].length; move++) {
						int[] seq = moveSets[fighters[0].characterNumber][move];

						// the last entry has to match the current move
						if ((seq[seq.length - 1] & 16383) != (fighters[0].currentAnimation & 16383)) {
							continue;
						}

						// An earlier entry with bit 0x8000 matches any animation. For {a, b}, the
						// move matches when the current animation is b and the previous one is a,
						// or with any previous one if a carries 0x8000.
						if ((seq.length >= 2) && ((seq[seq.length - 2] & 0x8000) == 0)
								&& ((seq[seq.length - 2] & 16383) != (fighters[0].previousAnimation & 16383))) {
							continue;
						}
						if ((seq.length >= 3) && ((seq[seq.length - 3] & 0x8000) == 0)
								&& ((seq[seq.length - 3] & 16383) != (fighters[0].animationBeforePrevious & 16383))) {
							continue;
						}
						matchedMove = move;
						break;
					}

					// The extra set is searched only when the main set has no match. Its results
					// carry the 0x10000 offset that getMoveSequence expects.
					if (matchedMove == -1) {
						// extra move sets
						for (int move = 0; move < moveSetsExtra[fighters[0].characterNumber].length; move++) {
							int[] seq = moveSetsExtra[fighters[0].characterNumber][move];

							// the last entry has to match the current move
							if ((seq[seq.length - 1] & 16383) != (fighters[0].currentAnimation & 16383)) {
								continue;
							}

							if ((seq.length >= 2) && ((seq[seq.length - 2] & 0x8000) == 0)
									&& ((seq[seq.length - 2] & 16383) != (fighters[0].previousAnimation & 16383))) {
								continue;
							}
							if ((seq.length >= 3) && ((seq[seq.length - 3] & 0x8000) == 0)
									&& ((seq[seq.length - 3] & 16383) != (fighters[0].animationBeforePrevious & 16383))) {
								continue;
							}

							matchedMove = move + 0x10000;
							break;
						}
					}

					// A match stores the move index for the HUD and restarts its counter; without
					// one, the label stays for 21 unmatched ticks, then clears.
					if (matchedMove == -1) {
						if (StatusPanel.selectedSlots[0] != -1) {
							moveLabelTicks[0] += 1;
							if (moveLabelTicks[0] > 20) {
								StatusPanel.selectedSlots[0] = -1;
								moveLabelTicks[0] = 0;
							}
						}
					} else {
						StatusPanel.selectedSlots[0] = matchedMove;
						moveLabelTicks[0] = 0;
					}

					// The counter resets whenever both fighters are in the ring. After 21 ticks with
					// either one out of the ring, the round is restarted at the same number.
					if ((fighters[0].ringOut == false) && (fighters[1].ringOut == false)) {
						stalemateCount = 0;
						return;
					}
					stalemateCount += 1;
					if (stalemateCount > 20) {
						beginRound();
						MatchState.round -= 1;
						stalemateCount = 0;
						return;
					}
					break;
				}
				// In mode 4, MatchState.round is the index of the sequence being taught, not a
				// round number.
				case 4:
					switch (trainingState) {
						case 0: {
							// Bit 0x4000 in a sequence's first entry asks for a visible opponent;
							// its models are loaded once when it first appears.
							if ((0x4000 & getMoveSequence(fighters[0].characterNumber, MatchState.round)[0]) != 0) {
								if (!opponentShown) {
									opponentShown = true;
									fighters[1].loadCharacterModels(fighters[0].characterNumber == fighters[1].characterNumber);
									sceneRenderer.setModel(fighters[1].characterModels, 1);
									FighterSetup.apply(1, fighters[1]);
									CameraController.setMode(0);
								}
							} else if (opponentShown) {
								opponentShown = false;
								sceneRenderer.setModel(null, 1);
							}

							// The constant equals 0x40004000, so both bits must be set to turn
							// guardFlag on; each change reapplies the dummy's setup.
							if ((0x40004000 & getMoveSequence(fighters[0].characterNumber, MatchState.round)[0]) == 1073758208) {
								if (!guardFlag) {
									guardFlag = true;
									FighterSetup.apply(1, fighters[1]);
								}
							} else if (guardFlag) {
								guardFlag = false;
								FighterSetup.apply(1, fighters[1]);
							}
							// The constant equals 0x80004000, so both bits must be set; the
							// dummy's behavior switches to 1 and back to 0 when the flag clears.
							if ((0x80004000 & getMoveSequence(fighters[0].characterNumber, MatchState.round)[0]) == -2147467264) {
								if (!specialReady) {
									specialReady = true;
									((DummyFighter) fighters[1]).behavior = 1;
								}
							} else if (specialReady) {
								specialReady = false;
								((DummyFighter) fighters[1]).behavior = 0;
							}
							int playerAction = fighters[0].currentAnimation & 16383;
							// A step already past the end is wrapped back to 0 before any lookup,
							// so the array index below stays in range.
							if (comboStep >= getMoveSequence(fighters[0].characterNumber, MatchState.round).length) {
								comboStep = 0;
								return;
							}
							int expectedAction = getMoveSequence(fighters[0].characterNumber, MatchState.round)[comboStep] & 16383;
							// Actions 225 and 372 reset the sequence while the opponent is
							// in the ring, either at its start or when the same action repeats.
							if ((playerAction == 225) && (fighters[1].ringOut == false)
									&& ((comboStep == 0) || (lastAction == 225))) {
								comboStep = 0;
								return;
							}
							if ((playerAction == 372) && (fighters[1].ringOut == false)
									&& ((comboStep == 0) || (lastAction == 372))) {
								comboStep = 0;
								return;
							}
							lastAction = playerAction;
							// When the expected entry carries 0x8000, a later entry matching the
							// current animation jumps comboStep to that index; on the next tick
							// the same animation matches there and the step moves on.
							if ((getMoveSequence(fighters[0].characterNumber, MatchState.round)[comboStep] & 0x8000) != 0) {
								for (int u = comboStep + 1; u < getMoveSequence(fighters[0].characterNumber,
										MatchState.round).length; u++) {
									if (playerAction == (getMoveSequence(fighters[0].characterNumber, MatchState.round)[u]
											& 16383)) {
										comboStep = u;
										return;
									}
								}
							}
							// Holding an earlier move's animation keeps progress. For {A, B}: A
							// gives step 1, further ticks of A match entry 0 and keep step 1, B
							// gives step 2, which completes it; any other animation resets to 0.
							if (playerAction == expectedAction) {
								comboStep += 1;
							} else if (comboStep > 0) {
								boolean resetStep = true;
								for (int u = comboStep - 1; u >= 0; u--) {
									if (playerAction == (getMoveSequence(fighters[0].characterNumber, MatchState.round)[u]
											& 0x3fff))
										resetStep = false;
								}
								if (resetStep == true) {
									comboStep = 0;
								}
							}
							// On completion, command (4, 0) is sent, the pause starts and the held
							// input is cleared, so leftover keys do not carry into the next
							// sequence.
							if (comboStep >= getMoveSequence(fighters[0].characterNumber, MatchState.round).length) {
								GameCore.dispatchCommand(4, 0);
								stepCompleteTime = System.currentTimeMillis();
								trainingState = 1;
								for (int u = 0; u < hitScores.length; u++)
									hitScores[u] = 200000;
								actionPlanner.resetHold();
							}
							break;
						}
						case 1:
							// With the opponent shown, the one-second end timer starts once the
							// player's animationFrame reaches 0, or after six seconds. Without an
							// opponent, the pause is a flat two seconds.
							if (opponentShown && ((fighters[0].animationFrame == 0)
									|| (System.currentTimeMillis() - stepCompleteTime > 6000L)) && !timerStarted) {
								timerStart = System.currentTimeMillis();
								timerStarted = true;
							}
							if (((System.currentTimeMillis() - stepCompleteTime > 2000L) && (opponentShown == false))
									|| ((opponentShown == true) && (timerStarted == true)
											&& (System.currentTimeMillis() - timerStart > 1000L))) {
								timerStarted = false;
								CameraController.requestReset();
								FighterSetup.apply(1, fighters[1]);
								// Moves to the next sequence; past the last one, training ends
								// with the player as winner and camera mode 1.
								MatchState.round += 1;
								if (MatchState.round >= getMoveCount(fighters[0].characterNumber)) {
									GameCore.dispatchCommand(4, 1);
									trainingState = 2;
									sceneRenderer.setModel(null, 1);
									FighterSetup.apply(0, fighters[0]);
									FighterSetup.apply(1, fighters[1]);
									endRound(0);
									CameraController.setPlayerIndex(0);
									CameraController.setMode(1);
									break;
								}
								trainingState = 0;
								comboStep = 0;
								FighterSetup.apply(0, fighters[0]);
							}
							break;
						// After training, the win event repeats each tick until the actors request
						// a stop, then the menu returns.
						case 2:
							if (ActorSteering.stopRequested) {
								resetToMenu();
								break;
							}
							notifyEvent(getDefaultInstance().roundWinner);
							break;
						default:
							break;
					}
					// Same ring-out restart as mode 3, but resetPending stops beginRound from
					// running these checks again inside this call.
					if ((fighters[0].ringOut == false) && (fighters[1].ringOut == false)) {
						stalemateCount = 0;
						return;
					}
					stalemateCount += 1;
					if (stalemateCount > 20) {
						resetPending = true;
						beginRound();
						MatchState.round -= 1;
						stalemateCount = 0;
						return;
					}
					break;
				default:
					// In mode 0 with pause enabled, both fighters get move labels through the same
					// search as mode 3, one fighter after the other.
					if (mode == 0 && GameCore.pauseEnabled) {
						int matchedMove;
						int move;
						int[] seq;
						for (int u = 0; u < 4; u++) {
							if (cooldowns[0][u] > 0)
								cooldowns[0][u] -= 1;
						}
						matchedMove = -1;

						for (move = 0; move < moveSets[fighters[0].characterNumber].length; move++) {
							seq = moveSets[fighters[0].characterNumber][move];
							if ((seq[seq.length - 1] & 16383) != (fighters[0].currentAnimation & 16383))
								continue;

							if ((seq.length >= 2) && ((seq[seq.length - 2] & 0x8000) == 0)
									&& ((seq[seq.length - 2] & 16383) != (fighters[0].previousAnimation & 16383)))
								continue;

							if ((seq.length >= 3) && ((seq[seq.length - 3] & 0x8000) == 0)
									&& ((seq[seq.length - 3] & 16383) != (fighters[0].animationBeforePrevious & 16383)))
								continue;

							matchedMove = move;
							break;
						}

						if (matchedMove == -1) {
							// extra move sets
							for (move = 0; move < moveSetsExtra[fighters[0].characterNumber].length; move++) {
								seq = moveSetsExtra[fighters[0].characterNumber][move];
								if ((seq[seq.length - 1] & 16383) != (fighters[0].currentAnimation & 16383))
									continue;

								if ((seq.length >= 2) && ((seq[seq.length - 2] & 0x8000) == 0)
										&& ((seq[seq.length - 2] & 16383) != (fighters[0].previousAnimation & 16383)))
									continue;

								if ((seq.length >= 3) && ((seq[seq.length - 3] & 0x8000) == 0)
										&& ((seq[seq.length - 3] & 16383) != (fighters[0].animationBeforePrevious & 16383)))
									continue;

								matchedMove = move + 0x10000;
								break;
							}
						}

						if (matchedMove == -1) {
							if (StatusPanel.selectedSlots[0] != -1) {
								moveLabelTicks[0] += 1;
								if (moveLabelTicks[0] > 20) {
									StatusPanel.selectedSlots[0] = -1;
									moveLabelTicks[0] = 0;
								}
							}
						} else {
							StatusPanel.selectedSlots[0] = matchedMove;
							moveLabelTicks[0] = 0;
						}
						for (int u = 0; u < 4; u++) {
							if (cooldowns[1][u] > 0)
								cooldowns[1][u] -= 1;
						}

						matchedMove = -1;

						for (move = 0; move < moveSets[fighters[1].characterNumber].length; move++) {
							seq = moveSets[fighters[1].characterNumber][move];
							if ((seq[seq.length - 1] & 16383) != (fighters[1].currentAnimation & 16383))
								continue;

							if ((seq.length >= 2) && ((seq[seq.length - 2] & 0x8000) == 0)
									&& ((seq[seq.length - 2] & 16383) != (fighters[1].previousAnimation & 16383)))
								continue;

							if ((seq.length >= 3) && ((seq[seq.length - 3] & 0x8000) == 0)
									&& ((seq[seq.length - 3] & 16383) != (fighters[1].animationBeforePrevious & 16383)))
								continue;

							matchedMove = move;
							break;
						}

						if (matchedMove == -1) {
							// extra move sets
							for (move = 0; move < moveSetsExtra[fighters[1].characterNumber].length; move++) {
								seq = moveSetsExtra[fighters[1].characterNumber][move];
								if ((seq[seq.length - 1] & 0x3fff) != (fighters[1].currentAnimation & 0x3fff))
									continue;

								if ((seq.length >= 2) && ((seq[seq.length - 2] & 0x8000) == 0)
										&& ((seq[seq.length - 2] & 0x3fff) != (fighters[1].previousAnimation & 0x3fff)))
									continue;

								if ((seq.length >= 3) && ((seq[seq.length - 3] & 0x8000) == 0)
										&& ((seq[seq.length - 3] & 0x3fff) != (fighters[1].animationBeforePrevious & 0x3fff)))
									continue;

								matchedMove = move + 0x10000;
								break;
							}
						}

						if (matchedMove == -1) {
							if (StatusPanel.selectedSlots[1] != -1) {
								moveLabelTicks[1] += 1;
								if (moveLabelTicks[1] > 20) {
									StatusPanel.selectedSlots[1] = -1;
									moveLabelTicks[1] = 0;
								}
							}
						} else {
							StatusPanel.selectedSlots[1] = matchedMove;
							moveLabelTicks[1] = 0;
						}
					}

					// A knockdown decides the round first. Only when nobody is down and the clock
					// has run out does health decide, with equal health a draw. Each result enters
					// phase 5.
					if (phase != 5) {
						// Bit 0x8000000 in stateFlags marks a fighter as down. If both are down, the
						// round is a draw (-1).
						if (((fighters[0].stateFlags & 0x8000000) != 0) && ((fighters[1].stateFlags & 0x8000000) != 0)) {
							endRound(-1);
							setPhase(5);
						} else if ((fighters[0].stateFlags & 0x8000000) != 0) {
							endRound(1);
							setPhase(5);
						} else if ((fighters[1].stateFlags & 0x8000000) != 0) {
							endRound(0);
							setPhase(5);
						} else if (MatchState.roundTime <= 0) {
							if (fighters[0].currentHealth > fighters[1].currentHealth) {
								endRound(0);
								setPhase(5);
							} else if (fighters[1].currentHealth > fighters[0].currentHealth) {
								endRound(1);
								setPhase(5);
							} else {
								endRound(-1);
								setPhase(5);
							}
						}
					} else {
						// Phase 5 lasts 21 ticks before the result event is sent and phase 2
						// begins.
						resultTicks += 1;
						if (resultTicks > 20) {
							notifyEvent(getDefaultInstance().roundWinner);
							setPhase(2);
						}
					}
					break;
			}
			return;
		}
		// Reached in phases 1 and 2: the result event is re-sent every tick until the round end
		// can be handled.
		notifyEvent(roundWinner);
		// The round end is handled once the actors request a stop, or after more than 60 ticks of
		// a draw (setMode(0) counts them).
		if (ActorSteering.stopRequested || ActorSteering.tickCounter > 60) {
			handleRoundEnd();
		}
	}

	/**
	 * Mode 0 picks a random stage from 1 to 4, modes 3 and 4 use the player's character stage, and
	 * the other modes start on stage 1.
	 */
	private void setMode(int requestedMode) {
		mode = requestedMode;
		switch (mode) {
			case 0:
				MatchState.stage = (Math.abs(new Random().nextInt()) % 4 + 1);
				break;
			case 3:
			case 4:
				MatchState.stage = charToSlot[characterIndex] + 1;
				break;
			default:
				MatchState.stage = 1;
				break;
		}
	}

	/**
	 * Picks between the two light-hit sounds by whether the current millisecond is even.
	 */
	private static void playLightHitSound() {
		if (System.currentTimeMillis() % 2L == 0L)
			GameCore.dispatchCommand(4, 2);
		else
			GameCore.dispatchCommand(4, 3);
	}

	private void resetRoundTimers() {
		continueAccepted = false;
		setPhase(3);
		lastTickTime = 0;
		timeoutMillis = 10000L;
	}

	/**
	 * Any listed id equal to frameIndex clears the planner's hold; a character number outside 0 to
	 * 7 would overrun triggerLists.
	 */
	private void checkTrigger(int character, int frameIndex) {
		for (int i = 0; i < triggerLists[character].length; i++) {
			if (frameIndex == triggerLists[character][i]) {
				actionPlanner.resetHold();
			}
		}
	}

	/**
	 * Every key goes into the ring buffer; key code 35 then checks whether the keys just before it
	 * form one of the two codes.
	 */
	public final void recordKey(int keyCode) {
		keyHistory[keyHistoryIndex] = keyCode;
		keyHistoryIndex += 1;
		if (keyHistoryIndex >= keyHistory.length)
			keyHistoryIndex = 0;
		if (keyCode == 35) {
			boolean codeBMatched = true;
			boolean codeAMatched = true;

			// keyHistoryIndex now points just past the 35, so the code must lie at positions
			// index-1-length up to index-2 without wrapping. After a reset, five keys land at 0 to
			// 4 and the 35 at 5, the index becomes 6, which is more than 5, and positions 0 to 4
			// are compared.
			if (keyHistoryIndex > cheatCodeA.length) {
				for (int i = 0; i < cheatCodeA.length; i++) {
					if (cheatCodeA[i] != keyHistory[(keyHistoryIndex - 1 - cheatCodeA.length + i)]) {
						codeAMatched = false;
					}
				}
			} else {
				codeAMatched = false;
			}
			if (keyHistoryIndex > cheatCodeB.length) {
				for (int i = 0; i < cheatCodeB.length; i++) {
					if (cheatCodeB[i] != keyHistory[(keyHistoryIndex - 1 - cheatCodeB.length + i)]) {
						codeBMatched = false;
					}
				}
			} else {
				codeBMatched = false;
			}
			// Only one code is applied per 35, with cheatCodeA checked first.
			if (codeAMatched == true)
				handleCheat(1);
			else if (codeBMatched == true) {
				handleCheat(0);
			}
			// Any 35 restarts the buffer, so a code has to be typed again in full after it.
			keyHistoryIndex = 0;
		}
	}

	public static long getLastCheatTime() {
		return lastCheatTime;
	}

	/**
	 * Both codes set bonusRequested, which is saved in the game record and stops isHighScore from
	 * qualifying. cheatCodeB also asks onResume to award the match.
	 */
	private void handleCheat(int cheatId) {
		switch (cheatId) {
			case 0:
				bonusRequested = true;
				quitRequested = true;
				lastCheatTime = System.currentTimeMillis();
				break;
			case 1:
				bonusRequested = true;
				invincible = true;
				lastCheatTime = System.currentTimeMillis();
				return;
			default:
				break;
		}
	}

	/**
	 * Runs once the end of a round has played out; it either starts another round, moves on, waits
	 * on a continue or leaves for the menu.
	 */
	private void handleRoundEnd() {
		switch (mode) {
			case 0:
				GameCore.leaveAttractDemo();
				return;
			case 1:
				// The match is undecided: progress is saved and the next round starts on the same
				// stage with the same fighters.
				if ((MatchState.playerWins != roundLimit) && (MatchState.opponentWins != roundLimit)) {
					saveGame(1, difficulty, characterIndex, MatchState.stage, MatchState.round, score,
							fighters[0].currentHealth, continuesLeft, roundsToWin, timeLimitIndex, MatchState.playerWins,
							MatchState.opponentWins, bonusRequested ? 1 : 0);
					beginRound();
					return;
				}
				if (DemoMode.isDemoMode()) {
					resetToMenu();
					return;
				}
				// A lost match offers a continue. With no continues left, the save is deleted at once.
				if (MatchState.opponentWins > MatchState.playerWins) {
					// Only an exact 0 ends here; a count from the -1 entry in continuesTable only
					// moves further below 0.
					if (continuesLeft == 0) {
						storage.deleteSave();
						resetToMenu();
						return;
					}
					// continueAccepted is set by a key press during the countdown. It spends a continue and
					// replays the stage from round 0.
					if (continueAccepted) {
						continuesLeft -= 1;
						prepareRound(false);
						saveGame(1, difficulty, characterIndex, MatchState.stage, MatchState.round, score,
								fighters[0].currentHealth, continuesLeft, roundsToWin, timeLimitIndex, MatchState.playerWins,
								MatchState.opponentWins, bonusRequested ? 1 : 0);
						return;
					}
					if (timeoutMillis <= 0L) {
						storage.deleteSave();
						resetToMenu();
						return;
					}
					// The first call after a loss enters phase 1; later calls run the countdown
					// and watch for a key.
					if (phase != 1) {
						setPhase(1);
						return;
					}
					// Real time between calls is subtracted, but gaps of 3000 ms or more, such as
					// a pause, are not. Calls 55 ms apart use up 10000 ms in about 182 calls.
					if (lastTickTime > 0L) {
						long delta = System.currentTimeMillis() - lastTickTime;
						if (delta < 3000L)
							timeoutMillis -= delta;
					}
					lastTickTime = System.currentTimeMillis();
					if (GameCore.pollKeyHistory() != 0)
						continueAccepted = true;
					return;
				}
				// A won match moves to the next stage and saves there; after winning stage 8 the
				// save is removed and the score may enter the table.
				if (getCurrentStage() < 8) {
					MatchState.stage += 1;
					prepareRound(false);
					saveGame(1, difficulty, characterIndex, MatchState.stage, MatchState.round, score,
							fighters[0].currentHealth, continuesLeft, roundsToWin, timeLimitIndex, MatchState.playerWins,
							MatchState.opponentWins, bonusRequested ? 1 : 0);
					return;
				}
				storage.deleteSave();

				if (isHighScore(getHighScoreTable())) {
					setPhase(4);
				} else
					resetToMenu();
				return;
			// Mode 2: a loss ends the run at once, with no continues, and the score is checked
			// against tables 3 to 5.
			case 2:
				if ((MatchState.playerWins != roundLimit) && (MatchState.opponentWins != roundLimit)) {
					saveGame(2, difficulty, characterIndex, MatchState.stage, MatchState.round, score,
							fighters[0].currentHealth, continuesLeft, roundsToWin, timeLimitIndex, MatchState.playerWins,
							MatchState.opponentWins, bonusRequested ? 1 : 0);
					beginRound();
					return;
				}
				if (MatchState.opponentWins > MatchState.playerWins) {
					storage.deleteSave();
					if (isHighScore(getHighScoreTable())) {
						setPhase(4);
						return;
					}
					resetToMenu();
					return;
				}
				if (getCurrentStage() < 8) {
					MatchState.stage += 1;
					saveGame(2, difficulty, characterIndex, MatchState.stage, MatchState.round, score,
							fighters[0].currentHealth, continuesLeft, roundsToWin, timeLimitIndex, MatchState.playerWins,
							MatchState.opponentWins, bonusRequested ? 1 : 0);
					break;
				}
				// Winning stage 8 in mode 2 loops back to stage 1 and the run goes on.
				MatchState.stage = 1;
				break;
			// Modes 3 and 4: an undecided result just rebuilds the round below, and a decided one
			// returns to the menu.
			default:
				if ((MatchState.playerWins != roundLimit) && (MatchState.opponentWins != roundLimit)) {
					break;
				}
				resetToMenu();
				return;
		}
		prepareRound(false);
	}

	/**
	 * Stores seven ints in this order: rounds to win, time limit index, difficulty, continues
	 * index, music on, input mode and duckMode. loadSettings reads them back in the same order.
	 */
	public final void saveSettings() {
		int[] settings = new int[7];
		settings[0] = roundsToWin;
		settings[1] = timeLimitIndex;
		settings[2] = difficulty;
		settings[3] = continuesIndex;
		settings[4] = (GameCore.musicEnabled) ? 1 : 0;
		settings[5] = inputMode;
		settings[6] = this.duckMode;
		boolean result = false;
		try {
			result = storage.saveInts(settings, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.out.println("Save settings ok?: " + result);
	}

	/**
	 * Returns false when nothing is stored; the field defaults then stay in place. Stored indices
	 * are used directly as indexes into timeLimits and continuesTable.
	 */
	private boolean loadSettings() {
		int[] settings = storage.loadInts(true);
		if (settings != null) {
			System.out.println("loaded settings");
			roundsToWin = settings[0];
			timeLimitIndex = settings[1];
			timeLimit = timeLimits[timeLimitIndex];
			difficulty = settings[2];
			lastDifficulty = difficulty;
			continuesIndex = settings[3];
			continues = continuesTable[continuesIndex];
			GameCore.musicEnabled = (settings[4] != 0);
			inputMode = settings[5];
			duckMode = settings[6];
			return true;
		}
		return false;
	}

	public final boolean hasSavedData() {
		return RecordStorage.hasSave();
	}

	/**
	 * Writes the 13-int record that startMode case 5 reads back; saving is skipped in demo mode.
	 */
	private void saveGame(int savedMode, int savedDifficulty, int savedCharacter, int savedStage, int savedRound,
			int savedScore, int savedHealth, int savedContinuesLeft, int savedRoundsToWin, int savedTimeLimitIndex,
			int savedPlayerWins, int savedOpponentWins, int savedBonusFlag) {
		if (DemoMode.isDemoMode())
			return;
		int[] game = new int[13];
		game[0] = savedMode;
		game[1] = savedDifficulty;
		game[2] = savedCharacter;
		game[3] = savedStage;
		game[4] = savedRound;
		game[5] = savedScore;
		game[6] = savedHealth;
		game[7] = savedContinuesLeft;
		game[8] = savedRoundsToWin;
		game[9] = savedTimeLimitIndex;
		game[10] = savedPlayerWins;
		game[11] = savedOpponentWins;
		game[12] = savedBonusFlag;
		boolean result = false;
		try {
			result = storage.saveInts(game, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.out.println("Save game ok?: " + result);
	}

	/**
	 * Sets the phase and resets the per-phase values that later code reads.
	 */
	private void setPhase(int newPhase) {
		phase = newPhase;
		switch (phase) {
			case 0:
				startTime = 0L;
				return;
			case 1:
				return;
			case 2:
				return;
			case 3:
				roundWinner = -2;
				// Modes 3 and 4 backdate the start by 2000 ms, so the ready text in renderFrame
				// appears at once.
				if ((mode != 4) && (mode != 3)) {
					startTime = System.currentTimeMillis();
					return;
				}
				startTime = (System.currentTimeMillis() - 2000L);
				return;
			case 4:
				// A fresh input box each time, prefilled with the last stored name.
				textBox = new MultiTapTextInput(6, Font.getDefaultFont(), 0xFFFFFF, storage.loadHighscoreName());
				return;
			case 5:
				resultTicks = 0;
				break;
			default:
				break;
		}
	}

	/**
	 * Command 3 takes the backdrop number plus 1; resetToMenu sends 0.
	 */
	private void playStageMusic(int stageNumber) {
		GameCore.dispatchCommand(3, stageSlot[(stageNumber - 1)] + 1);
	}

	/**
	 * Returns to the menu, restoring continues, clock and win count from the menu settings, so the
	 * next startMode begins from them.
	 */
	private void resetToMenu() {
		score = 0;
		canvas.touchIdle();
		resetRoundTimers();
		GameCore.setState(40);
		continuesLeft = continues;
		timeLimit = timeLimits[timeLimitIndex];
		roundLimit = roundsToWin;
		GameCore.resetKeys();
		GameCore.dispatchCommand(3, 0);
	}

	/**
	 * Shifts the winner value by one for ActorSteering: -1 (draw) becomes 0, and fighters 0 and 1
	 * become 1 and 2.
	 */
	private static void notifyEvent(int eventId) {
		ActorSteering.setMode(eventId + 1);
	}

	public static int getRoundsToWin() {
		return roundsToWin;
	}

	/**
	 * Cycles 1 to 5, then back to 1.
	 */
	public static void cycleRoundsToWin() {
		roundsToWin += 1;
		if (roundsToWin > 5) {
			roundsToWin = 1;
		}
	}

	public static int getTimeLimit() {
		return timeLimits[timeLimitIndex];
	}

	/**
	 * Wraps past the last entry to index 0, which means no time limit.
	 */
	public static void cycleTimeLimit() {
		timeLimitIndex += 1;
		if (timeLimitIndex >= timeLimits.length) {
			timeLimitIndex = 0;
		}
		timeLimit = timeLimits[timeLimitIndex];
	}

	/**
	 * Cycles 0, 1, 2; lastDifficulty follows, so the next CPU and high score table use the new
	 * value.
	 */
	public final void cycleDifficulty() {
		difficulty += 1;
		if (difficulty >= 3) {
			difficulty = 0;
		}
		lastDifficulty = difficulty;
	}

	/**
	 * Steps 1 to 0, 0 to 2 and 2 to 1, keeps the planner in step when it exists, and returns the
	 * menu label for the new value.
	 */
	public final String toggleDuckMode() {
		switch (duckMode) {
			case 0:
				duckMode = 2;
				if (actionPlanner != null)
					actionPlanner.mode = duckMode;
				return GameCore.texts[45] + ": " + GameCore.texts[47];
			case 1:
				duckMode = 0;
				if (actionPlanner != null)
					actionPlanner.mode = duckMode;
				return GameCore.texts[45] + ": " + GameCore.texts[35];
			case 2:
				duckMode = 1;
				if (actionPlanner != null)
					actionPlanner.mode = duckMode;
				return GameCore.texts[45] + ": " + GameCore.texts[46];
			default:
				return "ERROR IN DUCK";
		}
	}

	public final int getContinues() {
		return continuesTable[continuesIndex];
	}

	/**
	 * Wraps through the five entries of continuesTable and updates continues, which the next run
	 * copies into continuesLeft.
	 */
	public final void cycleContinues() {
		continuesIndex += 1;
		if (continuesIndex >= continuesTable.length) {
			continuesIndex = 0;
		}
		continues = continuesTable[continuesIndex];
	}

	/**
	 * Draws only when updateFrame asked for it, and restarts tick timing from now; in phase 4 the
	 * flag stays set so name entry redraws on every call.
	 */
	public final void paint(Graphics graphics) {
		if (needsRedraw) {
			nextFrameTime = System.currentTimeMillis();
			System.currentTimeMillis();
			renderFrame(graphics);
			if (phase != 4)
				needsRedraw = false;
		}
	}

	/**
	 * 3D first (backdrop, scene, mesh, then each shown fighter model after its pose is applied),
	 * then 2D text, HUD and, in phase 4, the name panel on top.
	 */
	private void renderFrame(Graphics graphics) {
		System.currentTimeMillis();

		drawBackground(graphics);

		// Depth is turned on while either fighter is out of the ring, except in camera mode 1.
		sceneRenderer.depthEnabled = ((fighters[0].ringOut) || (fighters[1].ringOut)) && (CameraController.getMode() != 1);

		System.currentTimeMillis();
		sceneRenderer.render(graphics);

		System.currentTimeMillis();
		sceneRenderer.renderMesh();

		for (int part = 0; part < 2; part++) {
			if (sceneRenderer.isModelShown(part)) {
				fighters[part].applyPoseToModels();
				System.currentTimeMillis();
				sceneRenderer.renderModel(part);
			}
		}
		sceneRenderer.releaseTarget();

		graphics.setColor(0xFF8866);
		activeColor = 0xFFFF00;
		// Phase 1 shows the countdown in whole seconds: 7400 ms left shows 7.
		if (this.phase == 1) {
			drawLarge(graphics, (new StringBuffer()).append(GameCore.textAt(2)).append("?").toString(), 120,
					160);
			drawLarge(graphics, Integer.toString((int) (this.timeoutMillis / 1000)), 120, 175);
		} else if (this.phase == 3) {
			switch (mode) {
				case 0:
					break;
				case 3:
					if (System.currentTimeMillis() - startTime > 2000L) {
						drawLarge(graphics, GameCore.textAt(6), 120, 175);
					}
					break;
				case 4:
					if ((trainingState == 0) && (System.currentTimeMillis() - startTime > 2000L)) {
						drawLarge(graphics, GameCore.textAt(6), 120, 175);
					}
					break;
				default:
					if (CameraController.overview) {
						drawLarge(graphics, (new StringBuffer()).append(GameCore.textAt(10)).append(" ")
								.append(MatchState.round).toString(), 120, 160);
						if (System.currentTimeMillis() - startTime > 2000L) {
							drawLarge(graphics, GameCore.textAt(6), 120, 175);
						}
					}
					break;
			}
		} else if (((this.phase == 2) || (this.phase == 5)) && (mode != 0)) {
			// A draw (-1) shows its own text; otherwise the winning fighter's label is used.
			if (roundWinner != -1) {
				drawLarge(graphics,
						new StringBuffer()
								.append(fighters[roundWinner].getLabel()).append(" ").append(GameCore.textAt(11))
								.append("!").toString(),
						120, 160);
			} else {
				drawLarge(graphics, GameCore.textAt(12), 120, 160);
			}
		}
		// Anchor 20 is TOP|LEFT and 24 is TOP|RIGHT, placing the stage text bottom left and the
		// time bottom right, 5 px above the screen bottom.
		if (mode == 1) {
			drawSmall(graphics, stageText, 5, 320 - smallFont.getHeight() - 5, 20);
			drawCharsSmall(graphics, formatTime(score), 235, 320 - smallFont.getHeight() - 5, 24);
		}

		if (mode == 2) {
			drawCharsSmall(graphics, formatTime(score), 235, 320 - smallFont.getHeight() - 5, 24);
		}

		if (mode == 4) {
			// Keeps a rolling window of the last 16 distanceToOpponent values; the average is the sum
			// shifted right by 4. An average of 100000 or more shows the label yellow outside the result
			// pause, and green otherwise.
			if ((opponentShown) && (trainingState != 2)) {
				// Example: 4 readings of 40000 with 12 still at 200000 sum to 2560000; shifted
				// right by 4 that is 160000, still yellow.
				hitScores[scoreIndex] = fighters[0].distanceToOpponent;
				scoreIndex++;
				scoreIndex %= hitScores.length;
				int averageHitScore = 0;
				for (int x = 0; x < hitScores.length; x++) {
					averageHitScore += hitScores[x];
				}
				averageHitScore = averageHitScore >> 4;
				if ((averageHitScore > 101000) || (averageHitScore < 999000)) {
					if ((averageHitScore >= 100000) && (trainingState != 1)) {
						drawLargeColored(graphics, GameCore.texts[13], 4, 2, 0xFFFF00, 20);
					} else {
						drawLargeColored(graphics, GameCore.texts[13], 4, 2, 0xD800, 20);
					}
				}
			}

			int w;
			// The step-complete text is placed using the width of the step counter text.
			if (trainingState == 1) {
				w = graphics.getFont().stringWidth(stepCountText);
				drawLarge(graphics, GameCore.texts[15], 240 - (w >> 1) - 4,
						graphics.getFont().getHeight() + 2);
			}

			if (trainingState == 2) {
				drawLarge(graphics, GameCore.texts[14], 120, 160);
			} else {
				// Shows the one-based sequence number over the total, such as 1 / 17 on Akira's
				// first sequence.
				stepCountText = new StringBuffer().append(MatchState.round + 1).append(" / ")
						.append(getMoveCount(fighters[0].characterNumber)).toString();
				w = graphics.getFont().stringWidth(stepCountText);
				drawLarge(graphics, stepCountText, 240 - (w >> 1) - 4, 2);
			}
		}

		// The text shows while blinkTimer is 1 to 5; it then jumps to -5, so it is visible 5 of
		// every 11 frames.
		if (mode == 0) {
			if (blinkTimer > 0) {
				if (GameCore.pauseEnabled)
					drawLarge(graphics, GameCore.texts[1], 120, 320 - (GlyphFont.lineHeight[0] << 1));
				else
					drawLarge(graphics, GameCore.texts[1], 120, 80);
			}
			blinkTimer += 1;
			if (blinkTimer > 5) {
				blinkTimer = -5;
			}
		}
		activeColor = 0xFFFFFF;
		System.currentTimeMillis();
		statusPanel.paintHud(graphics);
		if (phase == 4) {
			drawNameEntry(graphics);
		}
	}

	public final void drawMoveCommand(Graphics graphics, int commandCenterX, int commandY, int[] moveCommand) {
		statusPanel.drawMoveCommand(graphics, commandCenterX, commandY, moveCommand);
	}

	/**
	 * Scrolls the backdrop horizontally with the camera heading and vertically with camera height
	 * and pitch, wraps it sideways across the 240 px width, and fills the bands above and below it
	 * with the backdrop colours.
	 */
	private void drawBackground(Graphics graphics) {
		int x, verticalOffset, ax;
		int t = (1 << 15);
		// wrap the camera heading into one turn
		for (x = (t - CameraController.getHeading()); x < 0;) {
			x += t;
		}
		for (; x > t;) {
			x -= t;
		}
		// Scales one turn (32768) to the image width. A heading of 8192 with a 480 px image gives
		// 24576, which scales to column 360.
		x = (x * stageImage.getWidth() >> 15);

		// Example: a height of 96384 gives 2, so drawing starts 2 rows into the image; 63616 gives
		// -2, which instead moves the image 2 px down.
		verticalOffset = (CameraController.smoothedPos[1] - 80000 >> 13);
		ax = x;
		int sourceY = verticalOffset < 0 ? 0 : verticalOffset;
		t = 240;
		if ((240) > (stageImage.getWidth() - x))
			t = (stageImage.getWidth() - x);
		int regionHeight = stageImage.getHeight();
		if (verticalOffset > 0) {
			regionHeight -= verticalOffset;
		}
		int u = verticalOffset < 0 ? -verticalOffset : 0;
		// Pitch is read as a signed 16-bit value; pitch 0 places the image top at 1280 >> 6 = 20
		// px.
		int destinationY = u + ((short) CameraController.getPitch() + 1280 >> 6);
		graphics.drawRegion(stageImage, ax, sourceY, t, regionHeight, 0, 0, destinationY, Graphics.TOP | Graphics.LEFT);
		// Wrap-around: with the start column at 360 of 480, the first draw covers 120 px and this
		// one draws columns 0 to 119 at x 120.
		if (t < (240)) {
			graphics.drawRegion(stageImage, 0, sourceY, (240) - t, regionHeight, 0, t, destinationY, Graphics.TOP | Graphics.LEFT);
		}
		if (destinationY > 0) {
			graphics.setColor(topColor);
			graphics.fillRect(0, 0, (240), destinationY);
		}
		int imageBottom = (destinationY + regionHeight);
		if (imageBottom < 320) {
			graphics.setColor(bottomColor);
			graphics.fillRect(0, imageBottom, (240), 320 - imageBottom);
		}
	}

	/**
	 * Drops both fighters and the helpers created in initGame, which must create them again before
	 * another round.
	 */
	public final void release() {
		fighters[0] = null;
		fighters[1] = null;
		lastHealth0 = 200;
		lastHealth1 = 200;
		actionPlanner = null;
		actorSteering = null;
		sceneRenderer = null;
		quitRequested = false;
		DemoMode.clearDemo(true);
		Resources.clearCache();
		System.gc();
	}

	/**
	 * Picks the backdrop image from stageSlot, then loads both characters' data before their
	 * models.
	 */
	private void loadStage() {
		int backdropIndex = stageSlot[(MatchState.stage - 1)];
		switch (backdropIndex) {
			case 0:
				stageImage = loadImage(65536);
				break;
			case 1:
				stageImage = loadImage(65537);
				break;
			case 2:
				stageImage = loadImage(65538);
				break;
			default:
				stageImage = loadImage(65539);
				break;
		}
		DemoMode.clearDemo(false);
		ModelLoader.getInstance().load(9, fighters[0].characterNumber, fighters[1].characterNumber);
		fighters[0].loadCharacterModels(false);
		// In mode 4 the second fighter's models are loaded later, when a sequence first shows it.
		if (mode != 4)
			fighters[1].loadCharacterModels(fighters[0].characterNumber == fighters[1].characterNumber);

		Resources.clearCache();
		// Clears both model slots before setting them from the fighters; in mode 4 slot 1 stays
		// empty.
		sceneRenderer.models[0] = null;
		sceneRenderer.models[1] = null;
		sceneRenderer.setLight(stageSlot[(MatchState.stage - 1)]);
		topColor = topColors[(stageSlot[(MatchState.stage - 1)])];
		bottomColor = bottomColors[(stageSlot[(MatchState.stage - 1)])];
		sceneRenderer.setModel(fighters[0].characterModels, 0);
		if (mode != 4)
			sceneRenderer.setModel(fighters[1].characterModels, 1);
		sceneRenderer.setFrame(stageSlot[(MatchState.stage - 1)]);

		System.out.println("load done");
	}

	public static String getCharacterName(int characterSlot) {
		return characterNames[characterSlot];
	}

	public final int getFighterCharacter(int playerIndex) {
		return fighters[playerIndex].characterNumber;
	}

	private static String getCharacterCode(int characterSlot) {
		return characterCodes[characterSlot];
	}

	public static int getMode() {
		return mode;
	}

	private static int getCurrentStage() {
		return MatchState.stage;
	}

	/**
	 * Stage numbers start at 1, so stage 1 reads characterOrder[0].
	 */
	private int getOpponentForStage(int stageNumber) {
		return characterOrder[(stageNumber - 1)];
	}

	private static void setRoundTime(int limit) {
		MatchState.roundTime = limit;
	}

	/**
	 * Resets tick timing and keys after a pause; a pending quit request from cheatCodeB gives the
	 * player the match and runs the round end at once.
	 */
	public final void onResume() {
		needsRedraw = true;
		lastTickTime = System.currentTimeMillis();
		GameCore.resetKeys();
		if (quitRequested == true) {
			MatchState.playerWins = roundLimit;
			handleRoundEnd();
			quitRequested = false;
			GameCore.resetKeys();
			System.gc();
			canvas.repaint();
			stageText = (new StringBuffer()).append(GameCore.textAt(9)).append(" ").append(getCurrentStage())
					.toString();
		}
	}

	/**
	 * A missing table is created from the defaults and saved, so the later read returns data.
	 */
	public final String[] getHighScores(int scoreTable) {
		if (storage.loadHighscore(scoreTable) == null) {
			String[] defaultScores = createDefaultScores(scoreTable);
			storage.saveHighscore(defaultScores, storage.loadHighscoreName(), scoreTable);
		}

		return storage.loadHighscore(scoreTable);
	}

	/**
	 * Ten rows of name, score and character code. Tables 0 to 2 rise from 54000 by 5400 per row
	 * (lower is better), and the others fall from 1800 by 150 per row (higher is better).
	 */
	private String[] createDefaultScores(int scoreTable) {
		String[] scores = new String[30];
		for (int i = 0; i < scores.length; i += 3) {
			scores[i] = playerNames[(i / 3)];
			if (scoreTable < 3) {
				scores[(i + 1)] = Integer.toString(54000 + i * 1800);
			} else
				scores[(i + 1)] = Integer.toString(1800 - i * 50);

			// i moves in steps of 3, so the codes run 0, 3, 6, 1, 4, 7, 2, 5, 0, 3.
			scores[(i + 2)] = getCharacterCode(i % 8);
		}
		return scores;
	}

	/**
	 * Reads frames at 30 per second and shows the remainder as hundredths by multiplying by 3, so
	 * they reach at most 87. Example: 1895 gives 63 s and 5 frames, shown as 01'03''15 in nine
	 * characters.
	 */
	public static char[] formatTime(int frames) {
		timeBuffer.delete(0, timeBuffer.length());
		int totalSeconds = (frames / 30);
		int hundredths = (frames % 30) * 3;
		int minutes = (totalSeconds / 60);
		int seconds = totalSeconds % 60;
		if (minutes < 10)
			timeBuffer.append('0');
		timeBuffer.append(minutes);

		timeBuffer.append('\'');
		if (seconds < 10)
			timeBuffer.append('0');
		timeBuffer.append(seconds);
		timeBuffer.append('\'');
		timeBuffer.append('\'');
		if (hundredths < 10)
			timeBuffer.append('0');
		timeBuffer.append(hundredths);
		timeBuffer.getChars(0, timeBuffer.length(), timeChars, 0);
		return timeChars;
	}

	/**
	 * Mode 1 uses tables 0 to 2 and mode 2 uses tables 3 to 5, chosen by the difficulty. For
	 * example, mode 2 with difficulty 1 gives table 4.
	 */
	private int getHighScoreTable() {
		return (lastDifficulty + (mode - 1) * 3);
	}

	/**
	 * Inserts the current score into a table and saves it, with the entered name also stored as
	 * the default name for next time. Returns whether the score placed.
	 */
	private boolean addHighScore(String playerName, String characterCode, int scoreTable) {
		System.out.println(new StringBuffer().append("Save score ").append(Integer.toString(score)).toString());
		String[] highscores = storage.loadHighscore(scoreTable);
		if (highscores == null) {
			highscores = createDefaultScores(scoreTable);
		}

		int slot = -1;
		// Finds the first row the score beats: a larger stored time for tables 0 to 2, a smaller
		// stored value for the others.
		for (int i = 0; i < highscores.length; i += 3) {
			if (scoreTable < 3) {
				if (Integer.parseInt(highscores[(i + 1)]) > score) {
					slot = i;
					break;
				}
			} else if (Integer.parseInt(highscores[(i + 1)]) < score) {
				slot = i;
				break;
			}
		}
		if (slot != -1) {
			// Moves rows down from the bottom up, dropping the last row. With score 57000 on
			// default table 0, the slot is row 1, rows 1 to 8 move to 2 to 9, and the new entry
			// takes row 1.
			for (int i = highscores.length - 3; i > slot + 2; i -= 3) {
				highscores[i] = highscores[(i - 3)];
				highscores[(i + 1)] = highscores[(i - 1 - 1)];
				highscores[(i + 2)] = highscores[(i - 1)];
			}
			highscores[slot] = playerName;
			highscores[(slot + 1)] = Integer.toString(score);
			highscores[(slot + 2)] = characterCode;
		}

		// The table is saved even when the score did not place, which stores the default table the
		// first time.
		storage.saveHighscore(highscores, playerName, scoreTable);

		System.out.println("----");
		for (int i = 0; i < highscores.length; i += 3) {
			System.out.println(new StringBuffer().append(i / 3 + 1).append(" - ").append(highscores[i]).append(" - ")
					.append(highscores[(i + 1)]).append(" - ").append(highscores[(i + 2)]).toString());
		}
		System.out.println("----");
		return slot != -1;
	}

	public final void pressNameKey(int nameKeyCode) {
		textBox.pressKey(nameKeyCode);
	}

	/**
	 * Same search as addHighScore without changing anything; a run with bonusRequested never
	 * qualifies.
	 */
	private boolean isHighScore(int scoreTable) {
		if (bonusRequested) {
			return false;
		}
		System.out.println(new StringBuffer().append("Save score ").append(Integer.toString(score)).toString());
		String[] highscores = storage.loadHighscore(scoreTable);
		if (highscores == null) {
			highscores = createDefaultScores(scoreTable);
		}
		int qualifyingRow = -1;
		for (int i = 0; i < highscores.length; i += 3) {
			if (scoreTable < 3) {
				if (Integer.parseInt(highscores[(i + 1)]) > score) {
					qualifyingRow = i;
					break;
				}
			} else if (Integer.parseInt(highscores[(i + 1)]) < score) {
				qualifyingRow = i;
				break;
			}
		}
		if (qualifyingRow != -1) {
			return true;
		}
		return false;
	}

	/**
	 * Draws the panel frame, two lines of text and a dark box holding the text input, all placed
	 * relative to the panel built by buildPanel.
	 */
	private void drawNameEntry(Graphics graphics) {
		int entryTop = this.panelY + (this.panelHeight >> 2);

		drawFrame(graphics);

		drawLarge(graphics, GameCore.textAt(17), 120, entryTop - 10);
		drawLarge(graphics, GameCore.textAt(18), 120, entryTop + 15);
		graphics.setColor(0x474746);
		graphics.fillRect(120 - (this.panelWidth >> 1) + 10, entryTop + (this.panelHeight >> 2) + 12, this.panelWidth - 20,
				31);
		textBox.paint(graphics, 120 - (this.panelWidth >> 1) + 14, entryTop + (this.panelHeight >> 2) + 14);
	}

	/**
	 * Draws 12 values in a 4 by 3 grid in phone keypad order (1 to 9, *, 0, #), rows 17 px apart,
	 * with each key label 12 px left of and 3 px above its value.
	 */
	public final void drawKeypad(int[] vals, int y, Graphics graphics) {
		y += 20;
		graphics.setColor(0);

		statusPanel.drawNumber(vals[0], 74, y - 17, true, graphics);
		statusPanel.drawNumber(vals[1], 114, y - 17, true, graphics);
		statusPanel.drawNumber(vals[2], 154, y - 17, true, graphics);
		statusPanel.drawNumber(vals[3], 74, y, true, graphics);
		statusPanel.drawNumber(vals[4], 114, y, true, graphics);
		statusPanel.drawNumber(vals[5], 154, y, true, graphics);
		statusPanel.drawNumber(vals[6], 74, y + 17, true, graphics);
		statusPanel.drawNumber(vals[7], 114, y + 17, true, graphics);
		statusPanel.drawNumber(vals[8], 154, y + 17, true, graphics);
		statusPanel.drawNumber(vals[9], 74, y + 17 + 17, true, graphics);
		statusPanel.drawNumber(vals[10], 114, y + 17 + 17, true, graphics);
		statusPanel.drawNumber(vals[11], 154, y + 17 + 17, true, graphics);
		graphics.drawString("1", 74 - 12, y - 17 - 3, 20);
		graphics.drawString("2", 114 - 12, y - 17 - 3, 20);
		graphics.drawString("3", 154 - 12, y - 17 - 3, 20);
		graphics.drawString("4", 74 - 12, y - 3, 20);
		graphics.drawString("5", 114 - 12, y - 3, 20);
		graphics.drawString("6", 154 - 12, y - 3, 20);
		graphics.drawString("7", 74 - 12, y + 17 - 3, 20);
		graphics.drawString("8", 114 - 12, y + 17 - 3, 20);
		graphics.drawString("9", 154 - 12, y + 17 - 3, 20);
		graphics.drawString("*", 74 - 12, y + 17 + 17 - 3, 20);
		graphics.drawString("0", 114 - 12, y + 17 + 17 - 3, 20);
		graphics.drawString("#", 154 - 12, y + 17 + 17 - 3, 20);
	}

	/**
	 * Anchor 17 is TOP|HCENTER, so x is the text centre.
	 */
	public final void drawLarge(Graphics graphics, String text, int x, int y) {
		graphics.setFont(largeFont);
		drawStringColored(graphics, text, x, y, 17, activeColor);
	}

	public final void drawLarge(Graphics graphics, String text, int x, int y, int textAnchor) {
		graphics.setFont(largeFont);
		drawStringColored(graphics, text, x, y, textAnchor, activeColor);
	}

	private void drawLargeColored(Graphics graphics, String text, int x, int y, int color, int anchor) {
		graphics.setFont(largeFont);
		drawStringColored(graphics, text, x, y, anchor, color);
	}

	public final void drawLabel(Graphics graphics, String text, int x, int y) {
		graphics.setFont(labelFont);
		drawStringColored(graphics, text, x, y, 17, labelColor);
	}

	/**
	 * The selected menu row and other highlighted labels: the label font in activeColor.
	 */
	public final void drawLabel(Graphics graphics, String text, int x, int y, int anchor) {
		graphics.setFont(labelFont);
		drawStringColored(graphics, text, x, y, anchor, activeColor);
	}

	public final void drawValue(Graphics graphics, String text, int x, int y) {
		graphics.setFont(valueFont);
		drawStringColored(graphics, text, x, y, 17, valueColor);
	}

	public final void drawSmall(Graphics graphics, String text, int x, int y, int textAnchor) {
		graphics.setFont(smallFont);
		drawStringColored(graphics, text, x, y, textAnchor, smallColor);
	}

	private void drawCharsSmall(Graphics graphics, char[] chars, int x, int y, int textAnchor) {
		graphics.setFont(smallFont);
		drawCharsShadowed(graphics, chars, x, y, textAnchor, smallColor, 0, charShiftFlags);
	}

	public final void drawValueColored(Graphics graphics, String text, int x, int y, int anchor) {
		graphics.setFont(valueFont);
		drawStringColored(graphics, text, x, y, anchor, darkColor);
	}

	public final void drawBlue(Graphics graphics, String message, int centerX, int centerY) {
		graphics.setFont(largeFont);
		drawStringColored(graphics, message, centerX, centerY, 17, 0xFF);
	}

	/**
	 * All the text helpers end here: set the colour, then draw with the given anchor.
	 */
	private static void drawStringColored(Graphics graphics, String text, int x, int y, int textAnchor, int color) {
		graphics.setColor(color);
		graphics.drawString(text, x, y, textAnchor);
	}

	private static void drawCharsShadowed(Graphics graphics, char[] chars, int x, int y, int textAnchor, int color, int shadowColor,
			int flags) {
		graphics.setColor(shadowColor);
		if ((flags & 4) != 0) { // bit 2 shifts the text up and left
			y--;
			x--;
		}
		if ((flags & 8) != 0) { // bit 3 shifts the text down and right
			y++;
			x++;
		}
		graphics.setColor(color);
		graphics.drawChars(chars, 0, chars.length, x, y, textAnchor);
	}

	private void setLargeFont(int size) {
		this.largeFont = getFontForSize(size);
	}

	private void initDefaultFont(int size) {
		getFontForSize(size);
	}

	private void setSmallFont(int size) {
		this.smallFont = getFontForSize(size);
	}

	private void setLabelFont(int size) {
		this.labelFont = getFontForSize(size);
	}

	private void setValueFont(int size) {
		this.valueFont = getFontForSize(size);
	}

	/**
	 * Sizes 0 to 2 give a proportional bold font at small, medium and large; 4 gives bold italic
	 * small; any other value gives the default font.
	 */
	private static Font getFontForSize(int size) {
		switch (size) {
			case 0:
				return Font.getFont(64, 1, 8);
			case 1:
				return Font.getFont(64, 1, 0);
			case 2:
				return Font.getFont(64, 1, 16);
			case 4:
				return Font.getFont(64, 3, 8);
			default:
				return Font.getDefaultFont();
		}
	}

	/**
	 * The panel may be at most three quarters of the screen height and no taller than the content
	 * height minus 10. For 240 by 320 with content 300: the limit is 240, the content allows 290,
	 * so the height is 240 and the width is 240 - 15 + 2 = 227.
	 */
	public final void setPanelSize(int screenWidth, int screenHeight, int contentHeight) {
		this.innerHeight = (screenHeight >> 1) + (screenHeight >> 2);
		contentHeight -= 5 + 5;
		this.innerWidth = screenWidth - (screenWidth >> 4);

		if (contentHeight < this.innerHeight) {
			this.panelHeight = contentHeight;
		} else {
			this.panelHeight = this.innerHeight;
		}
		this.panelWidth = (this.innerWidth + 2);
	}

	/**
	 * Must follow setPanelSize, which sets the size used for the pixel buffer here. Builds the
	 * centre from a shaded gradient and cuts the border pieces from one resource image.
	 */
	public final void buildPanel(int screenWidth, int screenHeight) {
		this.panelX = ((screenWidth >> 5) - 1);
		this.panelY = (screenHeight / 3 + this.yOffset);

		int[] pixels = new int[this.panelWidth * this.panelHeight];
		for (int panelRow = 0; panelRow < this.panelHeight; panelRow++) {
			int rowStart = panelRow * this.panelWidth;
			// vertical gradient, darkest away from the middle
			int baseColor = -3615771 - ((panelRow - screenHeight * 2 / 3 / 2) * (panelRow - screenHeight * 2 / 3 / 2) >> 8)
					* 131585;

			// Each pixel is dithered by its position in a 4 by 4 cell. For a 320 screen the
			// gradient centre is row 106; row 10 lies 96 rows off, and 9216 >> 8 gives 36 steps of
			// 131585 subtracted.
			for (int panelColumn = 0; panelColumn < this.panelWidth; panelColumn++) {
				pixels[(panelColumn + rowStart)] = shadeColor(baseColor, (panelColumn & 3) + ((panelRow & 3) << 2));
			}
		}

		// Transform 2 mirrors, 1 flips vertically and 3 rotates 180 degrees, so the right, bottom
		// and bottom-corner pieces reuse the top and left art.
		Image panelArt = Image.createImage(Resources.load(65545), 0, Resources.load(65545).length);

		setFrameImages(new Image[] { //
				Image.createImage(panelArt, 0, 0, 6, 5, 0), // top left
				Image.createImage(panelArt, 6, 0, 1, 5, 0), // top
				Image.createImage(panelArt, 7, 0, 6, 5, 0), // top right
				Image.createImage(panelArt, 0, 5, 5, 1, 0), // left
				Image.createRGBImage(pixels, this.panelWidth, this.panelHeight, false), // center
				Image.createImage(panelArt, 0, 5, 5, 1, 2), // right
				Image.createImage(panelArt, 0, 0, 6, 5, 1), // bottom left
				Image.createImage(panelArt, 6, 0, 1, 5, 3), // bottom
				Image.createImage(panelArt, 7, 0, 6, 5, 1) // bottom right
		}, this.panelWidth, this.panelHeight);
	}

	/**
	 * Masking the cell index with 0x15 leaves only 0, 1, 4, 5, 16, 17, 20 or 21; just 0, 4 and 5
	 * shift the colour. Column 0, row 1 gives index 4 and adds 261636.
	 */
	private static int shadeColor(int baseColor, int ditherIndex) {
		switch (ditherIndex & 0x15) {
			case 0:
				baseColor -= 392454;
				break;
			case 4:
				baseColor += 261636;
				break;
			case 5:
				baseColor -= 196355;
				break;
			default:
				break;
		}
		// Keeps the top 5, 6 and 5 bits of red, green and blue and clears the top byte;
		// createRGBImage ignores alpha here.
		return baseColor & 0xf8fcf8;
	}

	private void setTopImages(Image topLeft, Image top, Image topRight) {
		this.cornerTopLeft = topLeft;
		this.edgeTop = top;
		this.cornerTopRight = topRight;
	}

	private void setSideImages(Image left, Image center, Image right, int width, int height) {
		this.edgeLeft = left;
		this.fillImage = center;
		this.edgeRight = right;
		computeFillBounds(width, height);
	}

	private void setBottomImages(Image bottomLeft, Image bottom, Image bottomRight) {
		this.cornerBottomLeft = bottomLeft;
		this.edgeBottom = bottom;
		this.cornerBottomRight = bottomRight;
	}

	/**
	 * Expects exactly nine images in reading order; the middle row also sets the fill bounds from
	 * the edge sizes.
	 */
	private void setFrameImages(Image[] images, int width, int height) {
		setTopImages(images[0], images[1], images[2]);
		setSideImages(images[3], images[4], images[5], width, height);
		setBottomImages(images[6], images[7], images[8]);
	}

	/**
	 * The fill area is the panel minus the edge pieces: for a 227 by 240 panel with 5 px edges it
	 * spans x 5 to 222 and y 5 to 235.
	 */
	private final void computeFillBounds(int width, int height) {
		this.fillLeft = (this.edgeLeft != null ? this.edgeLeft.getWidth() : 0);
		this.fillRight = (this.edgeRight != null ? width - this.edgeRight.getWidth() : width);
		this.fillTop = (this.edgeTop != null ? this.edgeTop.getHeight() : 0);
		this.fillBottom = (this.edgeBottom != null ? height - this.edgeBottom.getHeight() : height);
	}

	/**
	 * Draws at panelX, panelY. Edges are tiled by their own size between the corners, and the
	 * bottom row sits at fillBottom; the top and bottom edges read both corner widths.
	 */
	public final void drawFrame(Graphics graphics) {
		int startX = this.panelX;
		int startY = this.panelY;

		if ((this.frameFlags & 0x7) != 0) {
			if ((this.frameFlags & 0x1) != 0) {
				if (this.cornerTopLeft != null) {
					graphics.drawImage(this.cornerTopLeft, startX, startY, 20);
				}
			}
			if ((this.frameFlags & 0x2) != 0) {
				if (this.edgeTop != null) {
					int startOffset = this.cornerTopLeft.getWidth();
					int endOffset = this.panelWidth - this.cornerTopRight.getWidth();
					int tileWidth = this.edgeTop.getWidth();
					for (int offsetX = startOffset; offsetX < endOffset; offsetX += tileWidth) {
						graphics.drawImage(this.edgeTop, startX + offsetX, startY, 20);
					}
				}
			}

			if ((this.frameFlags & 0x4) != 0) {
				if (this.cornerTopRight != null) {
					graphics.drawImage(this.cornerTopRight,
							startX + this.panelWidth - this.cornerTopRight.getWidth(),
							startY, 20);
				}
			}
		}

		if ((this.frameFlags & 0x38) != 0) {
			if ((this.frameFlags & 0x8) != 0) {
				if (this.edgeLeft != null) {
					int tileHeight = this.edgeLeft.getHeight();
					for (int offsetY = this.fillTop; offsetY < this.fillBottom; offsetY += tileHeight) {
						graphics.drawImage(this.edgeLeft, startX, startY + offsetY, 20);
					}
				}
			}
			if ((this.frameFlags & 0x10) != 0) {
				if (this.fillImage != null) {
					int tileWidth = this.fillImage.getWidth();
					int tileHeight = this.fillImage.getHeight();

					// Each pass draws the full fill span from the centre image; since that image
					// is panel sized, the loops run once.
					for (int offsetY = this.fillTop; offsetY < this.fillBottom; offsetY += tileHeight) {
						for (int offsetX = this.fillLeft; offsetX < this.fillRight; offsetX += tileWidth) {
							graphics.drawRegion(this.fillImage, 0, 0,
									this.fillRight - this.fillLeft,
									this.fillBottom - this.fillTop,
									0, startX + offsetX, startY + offsetY, 20);
						}
					}
				}
			}
			if ((this.frameFlags & 0x20) != 0) {
				if (this.edgeRight != null) {
					int tileHeight = this.edgeRight.getHeight();
					for (int offsetY = this.fillTop; offsetY < this.fillBottom; offsetY += tileHeight) {
						graphics.drawImage(this.edgeRight,
								startX + this.fillRight, startY + offsetY, 20);
					}
				}
			}
		}
		if ((this.frameFlags & 0x1C0) != 0) {
			if ((this.frameFlags & 0x40) != 0) {
				if (this.cornerBottomLeft != null) {
					graphics.drawImage(this.cornerBottomLeft, startX, startY + this.fillBottom, 20);
				}
			}
			if ((this.frameFlags & 0x80) != 0) {
				if (this.edgeBottom != null) {
					int startOffset = this.cornerBottomLeft.getWidth();
					int endOffset = this.panelWidth - this.cornerBottomRight.getWidth();
					int tileWidth = this.edgeBottom.getWidth();
					for (int offsetX = startOffset; offsetX < endOffset; offsetX += tileWidth) {
						graphics.drawImage(this.edgeBottom,
								startX + offsetX, startY + this.fillBottom, 20);
					}
				}
			}
			if ((this.frameFlags & 0x100) != 0) {
				if (this.cornerBottomRight != null)
					graphics.drawImage(this.cornerBottomRight,
							startX + this.panelWidth - this.cornerBottomRight.getWidth(),
							startY + this.fillBottom, 20);
			}
		}
	}

	/**
	 * The player qualifies only when neither fighter has any of animationFlags bits 0x20000, 0x40000
	 * or 0x80000 set, and the player's distanceToOpponent is at least 40960.
	 */
	public static boolean isEligibleForBonus() {
		if (((getDefaultInstance().fighters[0].animationFlags & 0x20000) == 0)
				&& ((getDefaultInstance().fighters[1].animationFlags & 0x20000) == 0)
				&& ((getDefaultInstance().fighters[0].animationFlags & 0x40000) == 0)
				&& ((getDefaultInstance().fighters[1].animationFlags & 0x40000) == 0)
				&& ((getDefaultInstance().fighters[0].animationFlags & 0x80000) == 0)
				&& ((getDefaultInstance().fighters[1].animationFlags & 0x80000) == 0)
				&& (getDefaultInstance().fighters[0].distanceToOpponent >= 40960)) {
			return true;
		}
		return false;
	}

	/**
	 * Records the winner and restarts ActorSteering.tickCounter, from which updateRoundState
	 * counts the 60-tick wait; flag 0x20000000 marks a decided match.
	 */
	private static void endRound(int winner) {
		getDefaultInstance().roundWinner = winner;
		MatchState.setResult(winner);
		ActorSteering.tickCounter = 0;

		if ((MatchState.playerWins == roundLimit) || (MatchState.opponentWins == roundLimit))
			MatchState.flags |= 0x20000000;
	}

	/**
	 * Sets the same slot on both fighters to 30 ticks; updateRoundState lowers them by 1 per tick.
	 */
	public static void setCooldown(int moveIndex) {
		cooldowns[0][moveIndex] = 30;
		cooldowns[1][moveIndex] = 30;
	}

	/**
	 * Decodes a resource as an image; loadStage uses it for the four backdrops.
	 */
	private static final Image loadImage(int resourceId) {
		byte[] data = Resources.load(resourceId);
		return Image.createImage(data, 0, data.length);
	}

}
