/*
 * Runs the game on a MIDP canvas: a thread loops over tick and a synchronous repaint, and the
 * static state number picks what each frame updates and draws, from brand screens and menus to
 * character select and the fight or idle demo run by FightGame. Menus are OptionMenu objects
 * linked by target for back and subMenu for forward; buildMenus makes them from the texts array
 * and activate acts on the chosen label, so texts must be loaded first. Key callbacks set action
 * bits that tick consumes under the canvas lock. Starting a fight swaps in the in-game texts.
 */
package unnamed;

import common.Main;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCore extends GameCanvas implements Runnable, CommandListener {
    /**
     * Set after the key-wait screen hands loopingTrack to dispatchCommand; tick then retries
     * dispatch(2) every frame until it returns non-zero, which clears this flag.
     */
    private boolean awaitingPlayback;
    /**
     * Checked at the top of every loop pass. resumeGame clears it and, in most states, sends the
     * player through the key-wait screen before play continues.
     */
    public static boolean suspended;
    /**
     * Loop condition of run. Once releaseRun clears it, the current frame finishes, then run calls
     * dispatch(1), destroyApp and notifyDestroyed in that order.
     */
    public static boolean running;
    /**
     * While set, run skips both tick and the repaint but still sleeps, so no input is read and no
     * frame is drawn until it clears.
     */
    public static boolean paused;
    /**
     * Set while the canvas is hidden; no music starts then.
     */
    public static boolean hidden;
    /**
     * -1 means no track. Any other value is passed to dispatchCommand(3, ...) when a key leaves
     * the key-wait screen outside the game.
     */
    public static int loopingTrack = -1;
    /**
     * Toggled from the options menu, whose label shows texts[43] while it is on and texts[44]
     * while it is off.
     */
    public static boolean vibrationEnabled = true;
    
    /**
     * Chosen on the sound question and toggled in the options menu; buildOptions reads it to label
     * the entry texts[41] or texts[42].
     */
    public static boolean musicEnabled = false;
    /**
     * The first pick from the language menu continues to the sound question; later picks return
     * straight to the main menu.
     */
    private boolean firstLanguagePick = true;
    /**
     * Created in initGame by FightGame.getInstance. Panels, text drawing and the fight all go
     * through it, so nothing that uses it may run before state 0 has been ticked.
     */
    private static FightGame engine;
    public static Display display;
    public static Main midlet;
    public static GameCore instance;
    /**
     * Incremented once at the end of every tick and used as the blink clock: the state-2 prompt
     * shows while bit 4 is set, four ticks on and four off, and the upsell entry hides for five of
     * every ten ticks.
     */
    public static int frameCounter;
    
    /**
     * Start of the current brand in milliseconds, truncated to int. showBrand subtracts it from
     * the same truncated clock, so the three-second test still measures correctly when the cast
     * wraps.
     */
    private int brandStartTime;
    
    /**
     * An array of UI / HUD sprites (soft key icons, scroll arrows).
     */
    public static Picture[] hudSprites;
    /**
     * The board picture split into four columns and two rows by buildMenus; the profile page draws
     * cells[characterToCell[c]] as the portrait of character c.
     */
    public static Picture[] cells;
    
    /**
     * Cursor frame drawn over the board cell under selectCursor; its width and height also size
     * each dim overlay rectangle.
     */
    private static Picture selector;
    /**
     * Character grid of four columns by two rows. Its width and height set the cell size for
     * cursor positions and the panel height used in state 101.
     */
    private static Picture board;
     /** Background for menu */
    private static Picture background;
    /**
     * One ARGB value per selector pixel, drawn with drawRGB over the cells that cannot be chosen.
     * It is allocated only in demo mode.
     */
    private static int[] dimOverlay;
    /**
     * Built from raw image bytes in initGame. drawMenu draws it and a mirrored copy beside the
     * controls menu, and drawSoftKeys draws it twice during training.
     */
    private static Image arrowImage;
    /**
     * The number both tick and paint switch on. Cases handled here: 0 initialisation, 2 blinking
     * prompt over the background, 3 loading frame, 4 key wait, 5 brand screens, 10 menus, 20
     * BannerText, 30 DemoMode screen, 40 return from a fight, 100 fight, 101 character select.
     * Outside the static initialiser only setState writes it.
     */
    public static int state;
    /**
     * State to go back to when a key leaves the key-wait state 4; resumeGame stores the
     * interrupted state here.
     */
    public static int returnState;
    /**
     * True while the pause menu, or a menu reached from it, is open over a fight in state 100. It
     * routes input to handleInput and painting to drawMenu, makes the character pages use
     * inGameMenuCharacter, and skips the menu background picture.
     */
    private static boolean inGame;
    /**
     * Set by keyPressed on a brand screen; the next tick loads the following brand at once instead
     * of waiting out its three seconds, then clears it.
     */
    private boolean skipBrand = false;
    
    /**
     * Set when the first-play tutorial page opens. The next showMenu(gameMenu) then selects its
     * last entry and makes mainMenu its back target, and clears the flag.
     */
    private static boolean resetGameMenu;
    /**
     * True while an idle-started fight runs. Any held key then returns to the menus, soft keys are
     * not drawn, and key 128 cannot open the pause menu.
     */
    private static boolean attractMode;
    /**
     * Set only when the main menu's texts[9] entry starts the fight in demo mode, and cleared
     * whenever an attract fight ends.
     */
    public static boolean pauseEnabled;
    private static long idleTimeout;
    /**
     * Base name of the current language file. loadTextsFor is given '/' + name + '.dat' and
     * loadInGameTexts builds '/' + name + '_ingame.dat'; the default matches the 'lang.dat' used
     * without ms-multiLang.
     */
    private String languageName = "lang";
    /**
     * Time of the last player activity. Key presses, touchIdle, the end of the brand screens and
     * leaving the demo reset it; updateAttractDemo compares it with idleTimeout.
     */
    private long lastActivityTime = System.currentTimeMillis();
    /**
     * Handshake with paint: repaintNow sets it and waits, paint clears it after drawing, so the
     * loop thread does not start the next tick before the frame has been painted.
     */
    private static boolean repaintPending;
    /**
     * Board cell under the cursor, 0 to 7: 0 to 3 the top row and 4 to 7 the bottom row, left to
     * right. cursorToCharacter turns it into a character index.
     */
    private static int selectCursor;
    /**
     * Tells which text set is loaded. The two sets number their strings differently, so the
     * key-wait and return screens read texts[1] or texts[19] from the in-game set and texts[128]
     * or texts[129] from the menu set.
     */
    private boolean inGameTexts = false;
    /**
     * Indexed by the first value of a move row: entries 0 and 1 are -1 and add no hint line,
     * values 2 to 15 select texts 151 to 164.
     */
    private static int[] moveHintTexts;
    private static String cheatMessage;
    /**
     * Number of the next brand image to load. brand0 is always tried; brand1 and brand2 only when
     * the DevCredit property is '1'.
     */
    public static int brandIndex;
    private static Picture brandPicture;
    /**
     * Counts ticks since the current brand appeared, restarting from 1 for a new picture; drawFade
     * uses it as the base width removed from each white bar.
     */
    private int fadeProgress;
    /**
     * Width removed from each bar in the current frame. drawFade adds the step to it and
     * afterwards resets it to fadeProgress, so the bars narrow by one pixel per tick.
     */
    private int fadeOffset;
    /**
     * -1 while a fade runs. Once the bars are gone drawFade sets it and draws nothing more;
     * showBrand resets it to -1 for each new brand.
     */
    private long fadeEndTime = -1L;
    /**
     * Picture the fade counters belong to; a different picture resets them in drawFade.
     */
    private Picture fadePicture = null;
    /**
     * Makes drawBrand fill the screen once before the first fade frame of a sequence.
     */
    private boolean clearBrandBackground = true;
    private static OptionMenu languageMenu;
    /**
     * Resource names read from multi.dat, index-aligned with the language menu entries; dropped
     * once a language has been chosen.
     */
    private String[] languageFiles;
    /**
     * From the ms-skPos property: '1' exchanges the left and right soft-key icon slots.
     */
    public static boolean softKeysSwapped;
    /**
     * Copy of GlyphFont.lineHeight[1], refreshed by every showMenu. Menu rows are lineHeight + 1
     * pixels apart.
     */
    private static int lineHeight;
    /**
     * Menu that handleInput, drawMenu and activate work on. showMenu sets it, and activating
     * confirmMenu assigns its target directly without any layout.
     */
    public static OptionMenu currentMenu;
     /**main menu*/
    public static OptionMenu mainMenu;
    public static OptionMenu settingsMenu;
    public static OptionMenu optionsMenu;
    public static OptionMenu gameMenu;
    public static OptionMenu exitMenu;
    public static OptionMenu quitMenu;
    public static OptionMenu soundMenu;
    public static OptionMenu scoresModeMenu;
    public static OptionMenu scoresLevelMenu;
    public static OptionMenu gameSettingsMenu;
    public static OptionMenu pauseMenu;
    public static OptionMenu upsellMenu;
    public static OptionMenu helpMenu;
    public static OptionMenu profileMenu;
    public static OptionMenu scoresMenu;
    public static OptionMenu movesMenu;
    public static OptionMenu moveListMenu;
    /**
     * Text page shown when a move-list page is activated; showMenu gives it the current menu as
     * back target each time it opens.
     */
    public static OptionMenu noticeMenu;
    /**
     * Page shown before a new game when saved data exists; activating it hands control to
     * character select with its target as currentMenu.
     */
    public static OptionMenu confirmMenu;
    /**
     * Left and right cycle its scheme through cycleControlScheme and activating it sets
     * engine.inputMode. controlsViewMenu shows the same keypad but only answers the back key.
     */
    public static SelectMenu controlsMenu;
    public static SelectMenu controlsViewMenu;
    /**
     * Number of list rows on screen, 3 or 4 at most, set by showMenu and used by updateScroll.
     */
    private static int visibleRows;
    private static int listHeight;
    /**
     * firstVisible and lastVisible bound the entries drawMenu draws, the second one exclusive;
     * updateScroll keeps the selection inside this range.
     */
    private static int firstVisible;
    private static int lastVisible;
    /**
     * Move rows for the open move-list page, one per entry. drawMenu passes the whole row to
     * drawMoveCommand and uses its first value to index moveHintTexts.
     */
    private static int[][] moveData;
    /**
     * When the flashlight was last set during an attract fight; updateAttractDemo repeats the call
     * every two seconds.
     */
    public long lastFlashTime = System.currentTimeMillis();
    /**
     * Character index for each board cell. characterToCell is its inverse: cell 3 selects
     * character 7 and characterToCell[7] is 3.
     */
    public static int[] cursorToCharacter;
    public static int[] characterToCell;
    private static int loadStep;
    /**
     * All UI strings, addressed by fixed indexes. It is null after clearMenus and while the pause
     * menu is left, and textAt only guards indexes past the end.
     */
    public static String[] texts;
    /**
     * Bits of the actions currently held: keyPressed sets them and keyReleased clears them. This
     * is the value stored in the history ring.
     */
    private static int keyState;
    /**
     * Bits pressed since the last check. keyReleased leaves them, so a tap shorter than a frame is
     * still seen; keyPressedBit, keyPressedAny and clearKeys consume them.
     */
    public static int keysPressed;
    /**
     * Ring of ten held-key snapshots. keyPressed and keyReleased write at historyWrite;
     * pollKeyHistory reads the slot after historyRead on each call.
     */
    private static int[] keyHistory;
    private static int historyRead;
    private static int historyWrite;
    /**
     * Time of the last poll or reset. A key change more than 55 ms after it starts a new history
     * slot; quicker changes overwrite the current slot.
     */
    private static long lastKeyTime;

    static {
        new Random();
        dimOverlay = null;
        // -1 matches no case in tick or paint, so nothing is updated or drawn until run sets state
        // 0.
        state = -1;
        inGame = false;
        resetGameMenu = false;
        attractMode = false;
        pauseEnabled = false;
        // Milliseconds without a key press on the main menu or splash before updateAttractDemo
        // starts the attract demo.
        idleTimeout = 8000;
        selectCursor = 0;
        moveHintTexts = new int[]{-1, -1, 151, 152, 153, 154, 155, 156, 157, 158, 159, 160, 161, 162, 163, 164};
        cheatMessage = new String("Cheat Activated");
        cursorToCharacter = new int[]{0, 2, 1, 7, 6, 3, 4, 5};
        characterToCell = new int[]{0, 2, 1, 5, 6, 7, 4, 3};
        keyHistory = new int[10];
        historyRead = 0;
        historyWrite = 0;
        lastKeyTime = System.currentTimeMillis();
    }

    /**
     * Sets the static references and makes this canvas current before starting the loop thread,
     * which needs instance at once for repaintNow and for the key locks.
     */
    public GameCore(Main midlet) {
        GameCore.midlet = midlet;
        instance = this;
        GameCore.display = Display.getDisplay(midlet);
        GameCore.display.setCurrent(this);
        Thread thread = new Thread(this);
        thread.start();
    }

    /**
     * Each pass handles a pending suspension, then runs one tick and one painted frame unless
     * paused, then sleeps. Outside the fight a pass is paced to about 30 ms: a 12 ms frame sleeps
     * 18 ms, and a frame of 29 ms or more sleeps only 1 ms.
     */
    public final void run() {
        running = true;
        setState(0);
        while (running) {
            long frameTime = System.currentTimeMillis();
            if (suspended) {
                resumeGame();
            }
            // Check pause flag
            if (!paused) {
                tick();
                repaintNow();
            }
            frameTime = System.currentTimeMillis() - frameTime;
            // During the fight the engine sets the sleep: spareMillis, capped at 55 ms. The
            // same amount is added to nextFrameTime so the engine's schedule advances with the
            // sleep.
            if (state == 100) {
                try {
                    if (FightGame.spareMillis > 55) {
                        FightGame.spareMillis = 55;
                    }
                    Thread.sleep(FightGame.spareMillis);
                    FightGame.nextFrameTime += FightGame.spareMillis;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // continue skips the 30 ms pacing below, so during the fight the sleep comes only
                // from spareMillis.
                continue;
            }
            if (frameTime < 29) {
                try {
                    Thread.sleep(30 - frameTime);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    Thread.sleep(1L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        // After the loop ends: dispatch(1) first, then the MIDlet is destroyed and reports itself
        // destroyed.
        dispatch(1);
        midlet.destroyApp(true);
        midlet.notifyDestroyed();
    }

    /**
     * Assigns the state and runs its entry work: 100 resumes the engine and 101 sizes the
     * character-select panel; every other value only assigns. Callers that restore a state, such
     * as showLoadingFrame, repeat that entry work.
     */
    public static void setState(int newState) {
        state = newState;
        switch (state) {
            case 5: {
                return;
            }
            case 10: {
                return;
            }
            case 40: {
                return;
            }
            case 100: {
                engine.onResume();
                break;
            }
            case 101: {
                // Panel tall enough for the board, four and a half rows and 5 px: a 100 px board
                // with 12 px rows gives 100 + 48 + 6 + 5 = 159.
                engine.setPanelSize(240, 320, (board.height + (lineHeight << 2)) + (lineHeight >> 1) + 5);
                engine.yOffset = -((lineHeight + 1 << 1) + (lineHeight >> 1));
                engine.yOffset = 10;
                engine.buildPanel(240, 320);
                return;
            }
        }
    }

    /**
     * While awaitingPlayback is set, dispatch(2) is retried every tick until it returns non-zero.
     */
    private void tick() {
        if (awaitingPlayback) {
            awaitingPlayback = dispatch(2) == 0;
        }
        switch (state) {
            case 0: {
                // initGame leaves state 0 by showing the language menu or the sound question, and
                // showMenu sets state 10.
                initGame();
                break;
            }
            case 2: {
                updateSplash();
                break;
            }
            // Any key leaves the wait screen for returnState. Outside the game, a loopingTrack is
            // handed to dispatchCommand and its completion polled from then on.
            case 4: {
                if (keyPressedAny()) {
                    resetKeys();
                    setState(returnState);
                    if (loopingTrack != -1 && !inGame) {
                        dispatchCommand(3, loopingTrack);
                        awaitingPlayback = true;
                        break;
                    }
                    if (inGame) {
                        MidiPlayer.playIntro();
                    }
                }
                break;
            }
            case 5: {
                // A key pressed on a brand screen forces the next brand now; otherwise showBrand
                // counts fade ticks or advances after three seconds.
                if (skipBrand) {
                    showBrand(true);
                    skipBrand = false;
                    break;
                }
                showBrand(false);
                break;
            }
            case 10: {
                handleInput();
                break;
            }
            case 30: {
                DemoMode.update();
                break;
            }
            case 40: {
                // Read before buildMenus replaces pauseMenu, after which this comparison could
                // no longer match.
                int n = currentMenu == pauseMenu ? 4 : 3;
                System.out.println("Free Memory: " + freeMemoryText() + " / " + totalMemoryText());
                engine.release();
                System.out.println("Free Memory: " + freeMemoryText() + " / " + totalMemoryText());
                setState(10);
                // startGame replaced texts with the in-game set, so the menu texts are reloaded
                // and the menus rebuilt before the main menu is shown.
                loadTextsFor("/" + languageName + ".dat");
                buildMenus();
                showMenu(mainMenu);
                reloadBackground();
                clearKeys();
                if (DemoMode.isDemoMode()) {
                    DemoMode.enterMode(n);
                }
                break;
            }
            case 100: {
                // Key 128 during a fight opens pauseMenu over it. inGame then routes input to
                // handleInput and painting to drawMenu until the menu is left.
                if (!attractMode && !inGame && keyPressedBit(128)) {
                    pauseMenu.selected = 0;
                    loadTextsFor("/" + languageName + ".dat");
                    buildMenus();
                    showMenu(pauseMenu);
                    inGame = true;
                    dispatch(1);
                }
                if (inGame) {
                    handleInput();
                } else {
                    // Without the in-game menu open, the engine advances one fight step per tick.
                    engine.updateFrame();
                }
                if (attractMode) {
                    updateAttractDemo();
                }
                break;
            }
            case 101: {
                handleCharacterSelect();
                break;
            }
        }
        ++frameCounter;
    }

    /**
     * Draws the screen for the current state; a state without a case draws nothing. The final
     * write to repaintPending releases the wait in repaintNow.
     */
    public final void paint(Graphics g) {
        switch (state) {
            case 2: {
                drawSplash(g);
                break;
            }
            case 3: {
                fillScreen(g, 0);
                // texts can still be null on the first loading frame, so '...' is drawn instead.
                // The text is centred at x 120 on the 240 px wide screen.
                engine.drawLarge(g, texts == null ? "..." : texts[127], 120, 280);
                break;
            }
            case 4: {
                fillScreen(g, 0);
                // The shift binds after the subtraction, so y is (320 - h) / 2: a 20 px font gives
                // 150.
                GlyphFont.drawText(0, g, inGameTexts ? texts[1] : texts[128], 120, 320 - GlyphFont.lineHeight[0] >> 1, 17);
                break;
            }
            case 5: {
                drawBrand(g);
                break;
            }
            case 10: {
                drawMenu(g);
                break;
            }
            case 20: {
                fillScreen(g, 0);
                BannerText.drawText(g, 2, 320 - GlyphFont.lineHeight[1] >> 1);
                break;
            }
            case 30: {
                DemoMode.render(g);
                break;
            }
            case 40: {
                fillScreen(g, 0);
                GlyphFont.drawText(0, g, inGameTexts ? texts[19] : texts[129], 120, 320 - GlyphFont.lineHeight[0] >> 1, 17);
                break;
            }
            case 100: {
                if (inGame) {
                    drawMenu(g);
                    break;
                }
                engine.paint(g);
                if (!attractMode) {
                    // Engine phase 4 gets flags 3, which draws hudSprites[1] and hudSprites[0];
                    // every other phase gets flag 4 and only hudSprites[2].
                    if (engine.phase != 4) {
                        drawSoftKeys(g, 4);
                        break;
                    }
                    drawSoftKeys(g, 3);
                }
                break;
            }
            case 101: {
                drawCharacterSelect(g);
                break;
            }
        }
        repaintPending = false;
    }

    /**
     * Order matters here. engine must exist before showLoadingFrame, whose state 3 paint draws
     * through engine.drawLarge. Resources.setStage(1) comes before the readBytes calls.
     */
    private void initGame() {
        System.out.println("Application Initializing...");
        setFlashlight(true);
        engine = FightGame.getInstance(this);
        showLoadingFrame();
        long stepStart = System.currentTimeMillis();
        Resources.setStage(1);
        System.out.println("Loading done. " + (int) (System.currentTimeMillis() - stepStart) + "ms");
        stepStart = System.currentTimeMillis();
        engine.initScene();
        // Full-screen panel until showMenu or setState(101) resizes it.
        engine.setPanelSize(240, 320, 320);
        engine.buildPanel(240, 320);
        hudSprites = new Picture(Resources.load(65544)).split(5);
        background = new Picture(Resources.load(65542));
        board = new Picture(Resources.load(65540));
        selector = new Picture(Resources.load(65541));
        System.out.println("Images received. " + (int) (System.currentTimeMillis() - stepStart) + "ms");
        byte[] imageData = Resources.load(65548);
        arrowImage = Image.createImage(imageData, 0, imageData.length);
        // Only the value '1' swaps the slots; a missing property leaves softKeysSwapped false.
        String skPos = appProperty("ms-skPos");
        if (skPos != null) {
            softKeysSwapped = skPos.equals("1");
        }
        // enterMode(1) runs before the demo check below, so that check sees the mode it sets.
        DemoMode.enterMode(1);
        // The overlay is allocated only in demo mode, and drawCharacterSelect draws it only in demo
        // mode.
        if (DemoMode.isDemoMode()) {
            dimOverlay = new int[selector.width * selector.height];
            for (int i = 0; i < dimOverlay.length; ++i) {
                dimOverlay[i] = -858993460;
            }
        }
        loadStep++;
        // Last step: loadLanguage loads the texts, builds the menus and shows the sound question,
        // unless a language must be chosen first.
        loadLanguage();
    }

    /**
     * Drops the references to the menus built from the menu texts and to the texts themselves, so
     * they can be collected before a fight. pauseMenu, upsellMenu, scoresLevelMenu, movesMenu,
     * moveListMenu, noticeMenu and confirmMenu keep their references; tick writes
     * pauseMenu.selected before buildMenus recreates it.
     */
    public static void clearMenus() {
        mainMenu = null;
        currentMenu = null;
        gameSettingsMenu = null;
        profileMenu = null;
        controlsMenu = null;
        exitMenu = null;
        quitMenu = null;
        helpMenu = null;
        languageMenu = null;
        settingsMenu = null;
        gameMenu = null;
        scoresModeMenu = null;
        optionsMenu = null;
        controlsViewMenu = null;
        scoresMenu = null;
        soundMenu = null;
        texts = null;
    }

    /**
     * Drops the menus and the menu background before the fight, and replaces texts with the
     * in-game set. Leaving the fight therefore needs loadTextsFor and buildMenus again.
     * showLoadingFrame runs first, while the menu texts still exist for its loading frame.
     */
    private void startGame(int mode) {
        showLoadingFrame();
        clearBackground();
        clearMenus();
        loadInGameTexts();
        dispatch(1);
        System.gc();
        System.out.println("Free Memory: " + freeMemoryText() + " / " + totalMemoryText());
        Resources.setStage(1);
        // setState(100) already calls engine.onResume, before initGame and startMode set up the
        // fight.
        setState(100);
        FightGame.getDefaultInstance().initGame();
        // Callers pass 0 for the idle demo, 5 to continue saved data, and 1 to 4 for the game-menu
        // entries texts[20] to texts[23].
        FightGame.getDefaultInstance().startMode(mode);
        System.out.println("Game world ready for action");
    }

    /**
     * Starts the brand screens from brand0: clears pending keys, enters state 5 and loads the
     * first picture at once.
     */
    private void startBrandSequence() {
        brandIndex = 0;
        clearKeys();
        setState(5);
        clearBrandBackground = true;
        showBrand(true);
    }

    private static void clearBrand() {
        brandPicture = null;
    }

    private static void clearBackground() {
        background = null;
    }

    private static void reloadBackground() {
        background = new Picture(Resources.load(65542));
    }

    /**
     * Called every tick of state 5, or with force to advance now. Unforced, key 64 ends the
     * sequence and a brand younger than 3000 ms only counts a fade tick; otherwise the next brand
     * file is loaded.
     */
    private void showBrand(boolean force) {
        boolean brandsDone = false;
        if (!force && keyPressedBit(64)) {
            brandsDone = true;
        } else if ((int) System.currentTimeMillis() - brandStartTime <= 3000 && !force) {
            ++fadeProgress;
        } else {
            try {
                brandPicture = null;
                byte[] data = null;
                // Without DevCredit '1' only brandIndex 0 passes, so one brand shows and the next
                // attempt, 3000 ms later, ends the sequence; with it brands 0, 1 and 2 show. A
                // null read also leaves brandPicture null.
                if (brandIndex < 3 && (appProperty("DevCredit") != null && appProperty("DevCredit").equals("1") || brandIndex < 1)) {
                    data = Resources.readBytes("brand" + brandIndex + ".png");
                }
                if (data != null) {
                    brandPicture = new Picture(data);
                }
                if (brandPicture == null) {
                    brandsDone = true;
                }
                ++brandIndex;
                fadeEndTime = -1;
                brandStartTime = (int) System.currentTimeMillis();
            } catch (Exception e) {
                brandsDone = true;
                e.printStackTrace();
            }
        }
        if (!brandsDone) {
            return;
        }
        // openMainMenu moves to state 2 within this tick, so this tick's repaint does not reach
        // the state-5 paint that reads brandPicture.
        clearBrand();
        openMainMenu();
        lastActivityTime = System.currentTimeMillis();
    }

    // Reveals the picture by shrinking white columns drawn over it.
    private void drawFade(Graphics g, Picture revealPicture, int x, int y, int dir, int width, int step) {
        if (fadeEndTime != -1L) {
            return;
        }
        if (revealPicture != fadePicture) {
            fadeOffset = 0;
            fadeProgress = 1;
            fadePicture = revealPicture;
        }
        short pictureWidth = revealPicture.width;
        // The bars below are drawn in the fill colour, which fillScreen leaves set on g. Anchor 20
        // for drawImage is Graphics.TOP | Graphics.LEFT.
        fillScreen(g, 16777215);
        // With step 3 the first frame after a reset removes 3 px, leaving 17 px bars of 20, and
        // fadeOffset then drops back to fadeProgress. showBrand adds 1 to fadeProgress each tick,
        // so the next frames remove 4, then 5 px, and the bars are gone after about eighteen
        // ticks.
        fadeOffset += step;
        g.drawImage(revealPicture.image, x, y, 20);
        // Draws pictureWidth / width + 1 columns: a 100 px picture with width 20 gets six columns
        // covering 120 px. dir 0 keeps each bar at the right edge of its column, any other dir at
        // the left.
        for (int n = pictureWidth / width; n >= 0; --n) {
            if (dir == 0) {
                g.fillRect(x + (n + 1) * width - (width - fadeOffset), y, width - fadeOffset, revealPicture.height);
            } else {
                g.fillRect(x + n * width, y, width - fadeOffset, revealPicture.height);
            }
            if (fadeOffset > width) {
                fadeEndTime = System.currentTimeMillis() + 3000L;
            }
        }
        fadeOffset = fadeProgress;
    }

    /**
     * Centres the brand at (120, 160). The white fill here happens once per sequence; drawFade
     * refills the screen on each frame it draws.
     */
    private void drawBrand(Graphics g) {
        if (clearBrandBackground) {
            fillScreen(g, 16777215);
            clearBrandBackground = false;
        }
        drawFade(g, brandPicture, 120 - (brandPicture.width >> 1), 160 - (brandPicture.height >> 1), 0, 20, 3);
    }

    /**
     * Fills the whole 240 by 320 screen and leaves rgb as g's current colour for later fills.
     */
    public static void fillScreen(Graphics g, int rgb) {
        g.setColor(rgb);
        g.fillRect(0, 0, 240, 320);
    }

    /**
     * Preselects entry 1 of soundMenu, the texts[118] label of the yes/no pair.
     */
    private static void showSoundQuestion() {
        showMenu(soundMenu);
        currentMenu.selected = 1;
    }

    /**
     * Moves to state 2, the blinking prompt over the background, after dispatchCommand(3, 0) and
     * dropping keys pressed during the brands.
     */
    private static void openMainMenu() {
        dispatchCommand(3, 0);
        clearKeys();
        setState(2);
    }

    /**
     * In state 2 any key shows mainMenu. updateAttractDemo still runs here, so an idle prompt also
     * starts the demo fight.
     */
    private void updateSplash() {
        if (keyPressedAny()) {
            showMenu(mainMenu);
        }
        updateAttractDemo();
    }

    private static void drawSplash(Graphics g) {
        background.draw(g, 0, 0);
        int fontLineHeight = GlyphFont.lineHeight[0];
        if (DemoMode.isDemoMode()) {
            // In demo mode texts[16] is shown in upper case two rows above the bottom edge.
            engine.drawLabel(g, texts[16].toUpperCase(), 120, 320 - (fontLineHeight << 1), 17);
        }
        if ((frameCounter & 4) != 0) {
            engine.drawLabel(g, texts[128], 120, 160 - (fontLineHeight >> 1), 17);
        }
    }

    /**
     * Three cases by ms-multiLang: absent loads lang.dat; '1' reads multi.dat and shows a language
     * menu; any other value names the file to load. The first and last cases go straight to the
     * sound question.
     */
    private void loadLanguage() {
        String langProp = appProperty("ms-multiLang");
        if (langProp == null) {
            initLanguage("lang.dat");
            showSoundQuestion();
            return;
        }
        if (langProp.equals("1")) {
            DataInputStream input;
            String[] languageNames;
            try {
                byte[] data = Resources.readBytes("multi.dat");
                input = new DataInputStream(new ByteArrayInputStream(data));
                // multi.dat holds a count, then that many strings that are read and skipped, then
                // that many resource names. The six display names are fixed by position, so menu
                // entry i pairs with languageFiles[i].
                int count = input.readInt();
                languageNames = new String[count];
                languageFiles = new String[count];
                
                for (int i = 0; i < count; ++i) {
                    input.readUTF();
                }
                languageNames[0] = "English";
                languageNames[1] = "Français";
                languageNames[2] = "Italiano";
                languageNames[3] = "Deutsch";
                languageNames[4] = "Español";
                languageNames[5] = "Português";
                for (int i = 0; i < count; ++i) {
                    languageFiles[i] = input.readUTF();
                }
                languageMenu = new OptionMenu(new String[1], languageNames, 0);
                showMenu(languageMenu);
            } catch (Exception e) {}
            return;
        }
        // The base name is everything before the first '.', so 'xx.dat' gives 'xx', from which
        // '/xx_ingame.dat' is later built.
        languageName = langProp.substring(0, langProp.indexOf('.'));
        initLanguage(langProp);
        showSoundQuestion();
    }

    private void clearLanguageFiles() {
        languageFiles = null;
    }

    /**
     * Shows the loading frame, then loads '/' + langFile and builds the menus from it; buildMenus
     * needs texts to be set.
     */
    private void initLanguage(String langFile) {
        System.out.println("init lang " + langFile);
        showLoadingFrame();
        loadTextsFor("/" + langFile);
        buildMenus();
    }

    /**
     * flags bits: 1 draws hudSprites[1] in the right slot, else 4 draws hudSprites[2] there; 2
     * draws hudSprites[0] in the left slot, else 8 draws hudSprites[6]; 0x10 draws hudSprites[4] 2
     * px higher in the left slot. softKeysSwapped exchanges the two slots.
     */
    public static void drawSoftKeys(Graphics g, int flags) {
        // Both slots use hudSprites[0]'s size: the right slot is 1 px from the edge and y puts the
        // sprite on the bottom edge.
        int right = 240 - hudSprites[0].width - 1;
        int y = 320 - hudSprites[0].height;
        if ((flags & 1) != 0) {
            hudSprites[1].draw(g, softKeysSwapped ? 1 : right, y);
        } else if ((flags & 4) != 0) {
            hudSprites[2].draw(g, softKeysSwapped ? 1 : right, y);
        }
        if ((flags & 2) != 0) {
            hudSprites[0].draw(g, softKeysSwapped ? right : 1, y);
        } else if ((flags & 8) != 0) {
            hudSprites[6].draw(g, softKeysSwapped ? right : 1, y);
        }
        // During a fight in mode 4 with training state 0 and no menu open, the arrow is drawn
        // twice in the left slot, the second copy shifted by an eighth of hudSprites[2]'s image
        // width.
        if (state == 100 && FightGame.getMode() == 4 && !inGame && FightGame.getTrainingState() == 0) {
            g.drawImage(arrowImage, softKeysSwapped ? right : 1, y, 20);
            int spriteWidth = hudSprites[2].image.getWidth() >> 3;
            g.drawImage(arrowImage, softKeysSwapped ? right + spriteWidth : 1 + spriteWidth, y, 20);
        }
        if ((flags & 0x10) != 0) {
            hudSprites[4].draw(g, softKeysSwapped ? right : 1, y - 2);
        }
    }

    /**
     * texts[131] goes at the bottom left and texts[132] at the bottom right, both at y 319.
     */
    private static void drawHelp(Graphics g) {
        engine.drawLabel(g, texts[131], 5, 319, 36);
        engine.drawLabel(g, texts[132], 237, 319, 40);
    }

    /**
     * texts[133] appears only when ms-demoMode is '2'; texts[134] appears every time.
     */
    private static void drawDemoHelp(Graphics g) {
        if (appProperty("ms-demoMode") != null && appProperty("ms-demoMode").equals("2")) {
            engine.drawLabel(g, texts[133], 5, 319, 36);
        }
        engine.drawLabel(g, texts[134], 237, 319, 40);
    }

    /**
     * Paints one state-3 frame synchronously and restores the previous state. Restoring goes
     * through setState, so from state 100 the engine's onResume runs again and from 101 the panel
     * is rebuilt.
     */
    private static void showLoadingFrame() {
        int savedState = state;
        setState(3);
        repaintNow();
        setState(savedState);
    }

    /**
     * Rebuilds every menu from the current texts. Entries are plain labels whose identity is their
     * text, which activate compares later; in demo mode texts[8] and texts[9] are also rewritten
     * here.
     */
    private void buildMenus() {
        cells = board.splitGrid(board.width >> 2, board.height >> 1);
        String[] yesNoLabels = new String[]{texts[117], texts[118]};
        String propVal;
        int upsell = 0;
        // ms-upSell must be numeric, since Integer.valueOf throws otherwise. 0 means none; 1
        // builds a page with the URL or texts[141]; 2 needs ms-upSellURL and is turned off without
        // it.
        if ((propVal = appProperty("ms-upSell")) != null) {
            upsell = Integer.valueOf(propVal);
        }
        if (upsell != 0) {
            propVal = appProperty("ms-upSellURL");
            if (upsell == 2 && propVal == null) {
                upsell = 0;
            } else if (upsell == 1) {
                // formatText puts the URL in place of the first %U in texts[140].
                String upsellText = propVal != null ? formatText(140, new String[]{propVal}) : texts[141];
                // mainMenu is rebuilt further down, and set as the subMenu again there.
                upsellMenu = newMenu(texts[139], upsellText, null, mainMenu);
            }
        }
        Vector mainVector = new Vector();
        Vector gameVector = new Vector();
        Vector settingsVector = new Vector();
        int entryIndex = 3;
        if (DemoMode.isDemoMode()) {
            // Overwriting the shared texts entries keeps activate's comparisons with texts[8] and
            // texts[9] matching the new labels.
            texts[8] = texts[16];
            texts[9] = texts[18];
        }
        // Main entries texts[8] to texts[13], six labels before any insertions.
        int i = 8;
        int len = 13;
        while (i <= len) {
            mainVector.addElement(texts[i]);
            ++i;
        }
        if (DemoMode.isDemoMode() && appProperty("ms-demoMode") != null && appProperty("ms-demoMode").equals("2")) {
            mainVector.insertElementAt(texts[138], 0);
        }
        // With saved data the game menu gets texts[19] in front of texts[20] to texts[23]; entry
        // positions then equal the mode numbers later passed to startGame.
        if (engine.hasSavedData()) {
            i = 19;
            len = 23;
            while (i <= len) {
                gameVector.addElement(texts[i]);
                ++i;
            }
        } else {
            i = 20;
            len = 23;
            
            while (i <= len) {
                gameVector.addElement(texts[i]);
                ++i;
            }
        }
        i = 27;
        len = 28;
        while (i <= len) {
            settingsVector.addElement(texts[i]);
            ++i;
        }
        // A demo item goes to the top and moves the upsell position from 3 to 4. Without demo
        // entries the upsell label lands at index 3, right after texts[10].
        if (DemoMode.isDemoMode() && (propVal = (String) DemoMode.getDemoItem(0)) != null) {
            mainVector.insertElementAt(propVal, 0);
            ++entryIndex;
        }
        if (upsell != 0) {
            mainVector.insertElementAt(texts[139], entryIndex);
        }
        entryIndex = 0;
        String[] menuEntries = new String[mainVector.size()];
        while (entryIndex < menuEntries.length) {
            menuEntries[entryIndex] = (String) mainVector.elementAt(entryIndex);
            ++entryIndex;
        }
        if (DemoMode.isDemoMode()) {
            mainMenu = new OptionMenu(texts[16], menuEntries, 0);
        } else {
            mainMenu = new OptionMenu(texts[7], menuEntries, 0);
        }
        if (upsell == 1) {
            upsellMenu.subMenu = mainMenu;
        }
        entryIndex = 0;
        menuEntries = new String[gameVector.size()];
        while (entryIndex < menuEntries.length) {
            menuEntries[entryIndex] = (String) gameVector.elementAt(entryIndex);
            ++entryIndex;
        }
        entryIndex = 0;
        String[] settingsEntries = new String[settingsVector.size()];
        while (entryIndex < settingsEntries.length) {
            settingsEntries[entryIndex] = (String) settingsVector.elementAt(entryIndex);
            ++entryIndex;
        }
        
        // activate maps these to resume, help, options and the quit question.
        String[] pauseEntries = new String[]{texts[19], texts[11], texts[14], texts[7]};
        String[] helpEntries = new String[]{texts[59], texts[60], texts[61], texts[62], texts[63]};
        String[] categoryEntries = new String[]{texts[142], texts[143], texts[144], texts[145], texts[146], texts[147], texts[148], texts[149]};
        // A single entry, which buildOptions and syncControlsMenus relabel with texts[48],
        // texts[49] or texts[50].
        String[] schemeEntries = new String[]{"Type C"};
        // The last argument is the menu type: type 0 menus such as pauseMenu, soundMenu and
        // mainMenu get no automatic back target in showMenu, type 1 lists do, and type 2 is a
        // scrolling text page.
        pauseMenu = new OptionMenu(texts[15], pauseEntries, 0);
        gameMenu = new OptionMenu(texts[8], menuEntries, 1);
        settingsMenu = new OptionMenu(texts[10], settingsEntries, 1);
        exitMenu = new OptionMenu(texts[114], yesNoLabels, 1);
        quitMenu = new OptionMenu(texts[115], yesNoLabels, 1);
        soundMenu = new OptionMenu(texts[116], yesNoLabels, 0);
        helpMenu = new OptionMenu(texts[11], helpEntries, 1);
        controlsMenu = new SelectMenu(texts[61], schemeEntries, 1);
        controlsViewMenu = new SelectMenu(texts[61], schemeEntries, 1);
        movesMenu = new OptionMenu(texts[150], categoryEntries, 1);
        noticeMenu = newMenu(texts[5], texts[6], null, null);
        confirmMenu = newMenu(texts[26], texts[25], null, null);
        String[] scoreModeEntries = new String[]{texts[20], texts[21]};
        scoresModeMenu = new OptionMenu(texts[9], scoreModeEntries, 1);
        // buildOptions writes controlsMenu and controlsViewMenu, so both must exist before it
        // runs.
        buildOptions();
        buildSettings();
    }

    /**
     * The high-score table is mode * 3 + level, with level the row chosen in scoresLevelMenu, the
     * current menu: mode 1 and level 2 read table 5. Each of the ten records takes three fields,
     * the middle one a time passed through FightGame.formatTime; Integer.parseInt throws on a
     * non-numeric time.
     */
    private static void buildStats(int gameMode) {
        String[] scoreFields = engine.getHighScores(gameMode * 3 + currentMenu.selected);
        int i = 0;
        String[] formattedScores = new String[10];
        while (i < formattedScores.length) {
            formattedScores[i] = new String(new StringBuffer().append(i + 1).append(". ").append(scoreFields[(i * 3)]).append(" ").append(new String(FightGame.formatTime(Integer.parseInt(scoreFields[(i * 3 + 1)])))).append(" ").append(scoreFields[(i * 3 + 2)]).toString());
            ++i;
        }
        // Two heading lines: texts[9], then the mode label texts[20 + mode] with the level label
        // texts[34 + level], the same labels the two menus offered.
        scoresMenu = new OptionMenu(new String[]{texts[9], new StringBuffer().append(texts[20 + gameMode]).append(" ").append(texts[34 + currentMenu.selected]).toString()}, formattedScores, 2);
    }

    /**
     * Rebuilds optionsMenu so its labels show the current music, vibration and duck settings, then
     * points both controls menus at the table for engine.inputMode. An inputMode outside 0 to 2
     * leaves them unchanged.
     */
    private static void buildOptions() {
        String duckModeLabel;
        // duckMode 1 and 2 use texts[46] and texts[47]; 0 and any other value use texts[35].
        switch (engine.duckMode) {
            case 0: {
                duckModeLabel = texts[35];
                break;
            }
            case 1: {
                duckModeLabel = texts[46];
                break;
            }
            case 2: {
                duckModeLabel = texts[47];
                break;
            }
            default: {
                duckModeLabel = texts[35];
            }
        }
        // The labels show the current state: texts[41]/[42] for musicEnabled and texts[43]/[44] for
        // vibration. activate flips them by matching these same strings.
        String[] optionEntries = new String[]{texts[musicEnabled ? 41 : 42], texts[vibrationEnabled ? 43 : 44], new StringBuffer().append(texts[45]).append(": ").append(duckModeLabel).toString(), texts[61]};
        optionsMenu = new OptionMenu(texts[14], optionEntries, 1);
        if (engine.inputMode == 1) {
            controlsMenu.selection = ActionPlanner.slotTableB;
            controlsMenu.setLabel(texts[49]);
            controlsViewMenu.selection = ActionPlanner.slotTableB;
            controlsViewMenu.setLabel(texts[49]);
        } else if (engine.inputMode == 0) {
            controlsViewMenu.selection = ActionPlanner.slotTableA;
            controlsViewMenu.setLabel(texts[48]);
            controlsMenu.selection = ActionPlanner.slotTableA;
            controlsMenu.setLabel(texts[48]);
        } else if (engine.inputMode == 2) {
            controlsMenu.selection = ActionPlanner.slotTableC;
            controlsMenu.setLabel(texts[50]);
            controlsViewMenu.selection = ActionPlanner.slotTableC;
            controlsViewMenu.setLabel(texts[50]);
        }
    }

    /**
     * Same mapping as the end of buildOptions, run before a controls menu is shown so it reflects
     * an inputMode changed since the last build.
     */
    private static void syncControlsMenus() {
        if (engine.inputMode == 1) {
            controlsMenu.selection = ActionPlanner.slotTableB;
            controlsViewMenu.selection = ActionPlanner.slotTableB;
            controlsMenu.setLabel(texts[49]);
            controlsViewMenu.setLabel(texts[49]);
        } else if (engine.inputMode == 0) {
            controlsMenu.selection = ActionPlanner.slotTableA;
            controlsViewMenu.selection = ActionPlanner.slotTableA;
            controlsMenu.setLabel(texts[48]);
            controlsViewMenu.setLabel(texts[48]);
        } else if (engine.inputMode == 2) {
            controlsMenu.selection = ActionPlanner.slotTableC;
            controlsViewMenu.selection = ActionPlanner.slotTableC;
            controlsMenu.setLabel(texts[50]);
            controlsViewMenu.setLabel(texts[50]);
        }
    }

    /**
     * Five topics texts[64] to texts[68], each followed by that character's value; the values sit
     * in blocks of eight starting at 69, 77, 85, 93 and 101, so character 3 reads 72, 80, 88, 96
     * and 104.
     */
    private static void buildProfileMenu() {
        int selectedChar = inGame ? engine.inGameMenuCharacter : engine.characterIndex;
        String[] topicText = new String[]{new StringBuffer().append(texts[64]).append(": ").append(texts[(69 + selectedChar)]).toString(), new StringBuffer().append(texts[65]).append(": ").append(texts[(77 + selectedChar)]).toString(), new StringBuffer().append(texts[66]).append(": ").append(texts[(85 + selectedChar)]).toString(), new StringBuffer().append(texts[67]).append(": ").append(texts[(93 + selectedChar)]).toString(), new StringBuffer().append(texts[68]).append(": ").append(texts[(101 + selectedChar)]).toString()};
        profileMenu = new OptionMenu(FightGame.getCharacterName(selectedChar), topicText, 2);
    }

    /**
     * moveCategory indexes both actionTables and the move set, so for each character both must have
     * the same number of rows: drawMenu reads moveData[i] for every listed entry. Characters
     * outside 0 to 7 fall back to set A for the data.
     */
    private static void buildMoveListMenu(int heading, int moveCategory) {
        int selectedChar = inGame ? engine.inGameMenuCharacter : engine.characterIndex;
        // Each entry's label is a texts index stored in actionTables.
        String[] items = new String[FightGame.actionTables[selectedChar][moveCategory].length];
        int i = 0;
        while (i < items.length) {
            items[i] = texts[FightGame.actionTables[selectedChar][moveCategory][i]];
            ++i;
        }
        switch (selectedChar) {
            case 0: {
                moveData = FightGame.akiraCommands[moveCategory];
                break;
            }
            case 1: {
                moveData = FightGame.kageCommands[moveCategory];
                break;
            }
            case 2: {
                moveData = FightGame.jeffryCommands[moveCategory];
                break;
            }
            case 3: {
                moveData = FightGame.wolfCommands[moveCategory];
                break;
            }
            case 4: {
                moveData = FightGame.jackyCommands[moveCategory];
                break;
            }
            case 5: {
                moveData = FightGame.sarahCommands[moveCategory];
                break;
            }
            case 6: {
                moveData = FightGame.lauCommands[moveCategory];
                break;
            }
            case 7: {
                moveData = FightGame.paiCommands[moveCategory];
                break;
            }
            default: {
                moveData = FightGame.akiraCommands[moveCategory];
            }
        }
        // Type 2 page; when shown from movesMenu it gets movesMenu as back target, which is what
        // isMoveListPage checks.
        moveListMenu = new OptionMenu(new String[]{FightGame.getCharacterName(selectedChar), texts[heading]}, items, 2);
    }

    /**
     * Builds four 'label: value' entries: rounds from getRoundsToWin, the time limit (texts[31]
     * for -1, else the number and texts[32]), lastDifficulty as texts[34] to texts[36], and
     * continues (texts[31] for -1 and unknown values, texts[38] for 0, digits for 1, 3 and 5).
     * activate repeats each mapping after cycling a value.
     */
    private static void buildSettings() {
        String timingStr;
        switch (engine.getContinues()) {
            case -1: {
                timingStr = texts[31];
                break;
            }
            case 0: {
                timingStr = texts[38];
                break;
            }
            case 1: {
                timingStr = "1";
                break;
            }
            case 3: {
                timingStr = "3";
                break;
            }
            case 5: {
                timingStr = "5";
                break;
            }
            default: {
                timingStr = texts[31];
            }
        }
        String diffStr = Integer.toString(FightGame.getRoundsToWin());
        String limitStr;
        switch (FightGame.getTimeLimit()) {
            case -1: {
                limitStr = texts[31];
                break;
            }
            default: {
                limitStr = new StringBuffer().append(Integer.toString(FightGame.getTimeLimit())).append(" ").append(texts[32]).toString();
            }
        }
        String roundStr;
        switch (engine.lastDifficulty) {
            case 0: {
                roundStr = texts[34];
                break;
            }
            case 1: {
                roundStr = texts[35];
                break;
            }
            case 2: {
                roundStr = texts[36];
                break;
            }
            default: {
                roundStr = texts[35];
            }
        }
        String[] strArray = new String[]{new StringBuffer().append(texts[29]).append(": ").append(diffStr).toString(), new StringBuffer().append(texts[30]).append(": ").append(limitStr).toString(), new StringBuffer().append(texts[33]).append(": ").append(roundStr).toString(), new StringBuffer().append(texts[37]).append(": ").append(timingStr).toString()};
        gameSettingsMenu = new OptionMenu(texts[27], strArray, 1);
    }

    /**
     * Makes menu current, lays out its panel and scroll range, and enters state 10 for every menu
     * but pauseMenu. A null menu is ignored.
     */
    public static void showMenu(OptionMenu menu) {
        if (menu == null) {
            return;
        }
        if (menu == gameMenu && resetGameMenu) {
            menu.selected = gameMenu.size() - 1;
            menu.target = mainMenu;
            resetGameMenu = false;
        }
        // Type 1 and 2 menus without a target get the menu shown before as back target; noticeMenu
        // is retargeted every time since any move-list page can open it.
        if (menu.type != 0 && menu.target == null || menu == noticeMenu) {
            menu.target = currentMenu;
        }
        currentMenu = menu;
        lineHeight = GlyphFont.lineHeight[1];
        // Multi-line page headings leave room for 3 rows, other menus for 4. listHeight is rows
        // times the pitch less 1: 4 rows of 12 px give 4 * 13 - 1 = 51.
        if (menu.type == 2) {
            if (menu.lines.length > 1) {
                visibleRows = Math.min(currentMenu.size(), 3);
            } else {
                visibleRows = Math.min(currentMenu.size(), 4);
            }
            listHeight = visibleRows * (GlyphFont.lineHeight[1] + 1) - 1;
        } else {
            visibleRows = Math.min(currentMenu.size(), 4);
            listHeight = visibleRows * (lineHeight + 1) - 1;
        }
        // Extra panel height: 10 for text pages, three and a half rows for a SelectMenu, two rows
        // plus 1 for scores, 25 for move-list pages.
        int extra = 0;
        if (currentMenu.type == 2) {
            extra = 10;
        }
        if (currentMenu instanceof SelectMenu) {
            extra = lineHeight * 3 + (lineHeight >> 1);
        } else if (currentMenu == scoresMenu) {
            extra = lineHeight * 2 + 1;
        }
        if (isMoveListPage()) {
            extra = 25;
        }
        if (currentMenu.lines == null) {
            engine.setPanelSize(240, 320, (listHeight << 1) + extra);
            engine.yOffset = -6 - visibleRows * (lineHeight + 1) / 2;
        } else if (isMoveListPage()) {
            engine.setPanelSize(240, 320, 6 * (lineHeight + 1) + extra + 5);
            engine.yOffset = -((lineHeight + 1 << 1) + (lineHeight >> 1));
        } else {
            // For example 4 rows of 12 px and no extra give (4 + 3) * 13 + 5 = 96 px.
            engine.setPanelSize(240, 320, (visibleRows + 3) * (lineHeight + 1) + extra + 5);
            engine.yOffset = -((lineHeight + 1 << 1) + (lineHeight >> 1));
        }
        // Every menu but the language menu sits 10 px down; the language menu keeps the offset
        // computed above.
        if (currentMenu != languageMenu) {
            engine.yOffset = 10;
        }
        engine.buildPanel(240, 320);
        // updateScroll needs the visibleRows set above.
        updateScroll();
        // pauseMenu stays in state 100 and is drawn over the paused fight.
        if (menu != pauseMenu) {
            setState(10);
        }
    }

    /**
     * Draws the board, cursor, heading and the chosen character's name over the panel.
     */
    private static void drawCharacterSelect(Graphics g) {
        int headingY = engine.panelY + (lineHeight >> 1);
        int firstColumnX = 120 - (board.image.getWidth() >> 1) + 1;
        // The increment and decrement net to one pixel: the cursor row starts two rows plus 1 px
        // below the heading.
        int cursorY = headingY + (lineHeight << 1) + 1 + 1;
        cursorY--;
        // Columns 2 and 3 shift the cursor 1 px left.
        if (selectCursor % 4 > 1) {
            --firstColumnX;
        }
        int columnWidth = board.image.getWidth() >> 2;
        int rowHeight = board.image.getHeight() >> 1;
        // For example, a 200 px board gives 50 px cells, and cursor 6 draws at firstColumnX - 1 +
        // 100 on the lower row.
        int cursorX = firstColumnX + selectCursor % 4 * columnWidth;
        if (selectCursor > 3) {
            cursorY += rowHeight;
        }
        // Bottom edge of the board; the character name is drawn 4 px below it.
        int boardBottom = board.height + headingY + (lineHeight << 1) + 1;
        // Outside the in-game menu the screen is cleared and the background drawn first.
        if (!inGame) {
            fillScreen(g, 0);
            background.draw(g, 0, 0);
        }
        engine.drawFrame(g);
        board.draw(g, 120 - (board.image.getWidth() >> 1), boardBottom - board.height);
        selector.draw(g, cursorX, cursorY);
        // The overlays cover the three cells right of the cursor and four cells one row down. With
        // the cursor on cell 0 that is every other cell. handleCharacterSelect does not move the
        // cursor in demo mode.
        if (DemoMode.isDemoMode()) {
            int i = 1;
            while (i < 4) {
                // processAlpha true blends the overlay over each cell using its alpha.
                g.drawRGB(dimOverlay, 0, selector.width, cursorX + columnWidth * i, cursorY, selector.width, selector.height, true);
                ++i;
            }
            i = 0;
            while (i < 4) {
                g.drawRGB(dimOverlay, 0, selector.width, cursorX + columnWidth * i, cursorY + rowHeight, selector.width, selector.height, true);
                ++i;
            }
        }
        if (currentMenu.lines != null) {
            engine.drawLarge(g, texts[24], 120, headingY);
        }
        engine.drawLarge(g, FightGame.getCharacterName(inGame ? engine.inGameMenuCharacter : engine.characterIndex), 120, boardBottom + 4, 17);
        int flags = 0;
        // Back icon when the menu has a target or is pauseMenu; flag 2 is added in every case.
        if (currentMenu.target != null || currentMenu == pauseMenu) {
            flags = 1;
        }
        drawSoftKeys(g, flags | 2);
    }

    /**
     * Recognised by shape: a type 2 page whose back target is movesMenu, as buildMoveListMenu's
     * pages are once shown.
     */
    private static boolean isMoveListPage() {
        if (currentMenu.type == 2 && currentMenu.target == movesMenu) {
            return true;
        }
        return false;
    }

    /**
     * Draws the current menu: panel, optional portrait, heading lines, the entries from
     * firstVisible to lastVisible, scroll arrows, the cheat notice and either soft keys or a demo
     * help line.
     */
    public static void drawMenu(Graphics g) {
        // The solid fill shows wherever the background picture is skipped: in-game and on the
        // sound and language menus.
        fillScreen(g, 13182);
        if (!inGame && currentMenu != soundMenu && currentMenu != languageMenu) {
            background.draw(g, 0, 0);
        }
        engine.drawFrame(g);
        if (currentMenu == profileMenu) {
            int selectedChar = inGame ? engine.inGameMenuCharacter : engine.characterIndex;
            // The portrait cell comes from characterToCell, the inverse of the select-screen
            // mapping.
            cells[characterToCell[selectedChar]].draw(g, 11, engine.panelY + 4);
        }
        int headingY = 0;
        int i;
        // headingY stays 0 without a heading, and every following y position is relative to it.
        if (currentMenu.lines[0] != null) {
            i = 0;
            while (i < currentMenu.lines.length) {
                headingY = engine.panelY + (lineHeight >> 1);
                engine.drawLarge(g, currentMenu.lines[i], 120, headingY + (lineHeight + 1) * i);
                i++;
            }
        }
        // First entry row: two rows below the heading, less 2 px. Scores and move-list pages add a
        // row and the level menu half a row; a SelectMenu moves up one row and down 10 px; the
        // language menu restarts from panelY.
        int rowY = headingY + (lineHeight << 1) - 2;
        if (currentMenu == controlsMenu) {
            engine.drawKeypad(controlsMenu.selection, rowY + 15, g);
        }
        if (currentMenu == controlsViewMenu) {
            engine.drawKeypad(controlsViewMenu.selection, rowY + 15, g);
        }
        if (currentMenu != scoresMenu && !isMoveListPage()) {
            if (currentMenu == scoresLevelMenu) {
                rowY += 1 + (lineHeight >> 1);
            }
        } else {
            rowY += lineHeight + 1;
        }
        if (currentMenu instanceof SelectMenu) {
            rowY -= lineHeight;
            rowY += 10;
        }
        if (currentMenu == languageMenu) {
            rowY = engine.panelY + (lineHeight + 1 + (lineHeight >> 1));
        }
        if (currentMenu == controlsMenu) {
            // Anchor 3 is Graphics.HCENTER | Graphics.VCENTER. The second copy uses transform 2,
            // Sprite.TRANS_MIRROR, so the arrow at x 50 mirrors the one at x 190.
            g.drawImage(arrowImage, 190, rowY - 4 + (g.getFont().getHeight() >> 1), 3);
            g.drawRegion(arrowImage, 0, 0, arrowImage.getWidth(), arrowImage.getHeight(), 2, 50, -4 + rowY + (g.getFont().getHeight() >> 1), 3);
        }
        
        i = firstVisible;
        while (i < lastVisible) {
            boolean draw = true;
            // The upsell entry, texts[139], blinks: it is hidden while frameCounter % 10 is below
            // 5, and its row space is still used.
            if (texts != null && currentMenu.items[i].equals(texts[139]) && frameCounter % 10 < 5) {
                draw = false;
            }
            if (draw) {
                // Only non-page menus draw the selection differently, with anchor 17; in demo mode
                // entries for which isSelectable is true use the value style.
                if (currentMenu.type != 2 && i == currentMenu.selected) {
                    if (DemoMode.isDemoMode() && isSelectable(currentMenu, i)) {
                        engine.drawValueColored(g, currentMenu.items[i], 120, rowY, 17);
                    } else {
                        engine.drawLabel(g, currentMenu.items[i], 120, rowY, 17);
                    }
                } else if (DemoMode.isDemoMode() && isSelectable(currentMenu, i)) {
                    engine.drawValue(g, currentMenu.items[i], 120, rowY);
                } else if (isMoveListPage()) {
                    // Counter 'n/total' at the panel's top right: x is panelWidth - 5, so a 230 px
                    // panel puts it at 225.
                    engine.drawLabel(g, new StringBuffer().append(i + 1).append("/").append(moveData.length).toString(), 240 - (245 - engine.panelWidth), headingY + 2, 24);
                    engine.drawLabel(g, currentMenu.items[i], 120, rowY, 17);
                    // A move entry uses three rows: name, command row and optional hint; the
                    // loop's own increment moves past the third.
                    int gridY = rowY + (lineHeight + 1);
                    engine.drawMoveCommand(g, 120, gridY, moveData[i]);
                    rowY = gridY + (lineHeight + 1);
                    if (moveHintTexts[moveData[i][0]] != -1) {
                        engine.drawLabel(g, texts[moveHintTexts[moveData[i][0]]], 120, rowY);
                    }
                } else {
                    engine.drawLabel(g, currentMenu.items[i], 120, rowY);
                }
            }
            rowY += lineHeight + 1;
            ++i;
        }
        
        // Text pages stop scrolling when three lines remain below the selection, so their last
        // reachable selection is size - 4; move-list pages scroll through every entry.
        int count = currentMenu.size();
        if (currentMenu.type == 2) {
            count -= 3;
        }
        if (isMoveListPage()) {
            count = currentMenu.size();
        }
        // Up arrow when the selection can move back on a page or on a list longer than four
        // entries; its height depends on the number of heading lines.
        if (currentMenu.selected > 0 && currentMenu.type == 2 || currentMenu.items.length > 4 && currentMenu.selected > 0) {
            if (currentMenu.lines.length > 1) {
                hudSprites[3].draw(g, 240 - hudSprites[3].width >> 1, headingY + 2 * lineHeight - hudSprites[3].height + (lineHeight + 1));
            } else if (currentMenu.lines[0] != null) {
                hudSprites[3].draw(g, 240 - hudSprites[3].width >> 1, headingY + 2 * lineHeight + 1 - hudSprites[3].height);
            } else {
                hudSprites[3].draw(g, 240 - hudSprites[3].width >> 1, engine.panelY + lineHeight);
            }
        }
        if (currentMenu.selected < count - 1 && currentMenu.type == 2 || currentMenu.selected < count - 1 && currentMenu.items.length > 4) {
            // Moves whose first value is 0 or 1 have no hint row, so the down arrow rises one row.
            if (isMoveListPage() && moveData[currentMenu.selected][0] < 2) {
                hudSprites[2].draw(g, 240 - hudSprites[2].width >> 1, rowY - 4 - lineHeight - 1);
            } else {
                hudSprites[2].draw(g, 240 - hudSprites[2].width >> 1, rowY - 4);
            }
        }
        int flags = 0;
        // Back icon unless the page is the first-play tutorial headed texts[23]; pauseMenu shows
        // it despite having no target.
        if (currentMenu.target != null && !currentMenu.lines[0].equals(texts[23]) || currentMenu == pauseMenu) {
            flags = 1;
        }
        // Forward icon for menus with a subMenu, confirmMenu and every non-page menu except
        // controlsViewMenu, and on the tutorial page.
        if ((currentMenu.subMenu != null || currentMenu == confirmMenu || currentMenu.type != 2) && currentMenu != controlsViewMenu || currentMenu.lines[0].equals(texts[23])) {
            flags |= 2;
        }
        if (isMoveListPage()) {
            flags |= 0x10;
        }
        // The cheat notice shows for one second after FightGame.getLastCheatTime.
        if (System.currentTimeMillis() - FightGame.getLastCheatTime() < 1000L) {
            g.setColor(0xFFFFFF);
            // Anchor 36 is Graphics.BOTTOM | Graphics.LEFT, so the message ends at y 30, centred
            // by its measured width.
            g.drawString(cheatMessage, 120 - (g.getFont().stringWidth(cheatMessage) >> 1), 30, 36);
        }
        // Demo text pages headed texts[16] or texts[17] draw their help lines in place of the soft
        // keys.
        if (DemoMode.isDemoMode() && texts != null && currentMenu != mainMenu && currentMenu != gameMenu && currentMenu.lines[0].equals(texts[16])) {
            drawHelp(g);
            return;
        }
        if (DemoMode.isDemoMode() && texts != null && currentMenu.lines[0].equals(texts[17])) {
            drawDemoHelp(g);
            return;
        }
        drawSoftKeys(g, flags);
    }

    /**
     * Handles one menu key per tick. Bit 1 moves the selection back and bit 2 forward, bits 16 and
     * 64 confirm, bit 128 goes back, and bits 4 and 8 only matter on controlsMenu.
     */
    public final void handleInput() {
        boolean selectionMoved = false;
        int i;
        if (currentMenu == controlsViewMenu) {
            // controlsViewMenu answers only the back key; after showMenu the checks below find the
            // pending keys already consumed.
            if (!keyPressedBit(128) || currentMenu.target == null) {
                return;
            }
            currentMenu.selected = 0;
            showMenu(currentMenu.target);
        }
        if (currentMenu == controlsMenu) {
            if (keyPressedBit(4)) {
                dispatchCommand(4, 0);
                cycleControlScheme(-1);
            } else if (keyPressedBit(8)) {
                dispatchCommand(4, 0);
                cycleControlScheme(1);
            }
        }
        if (keyPressedBit(1)) {
            dispatchCommand(4, 0);
            // Lists wrap to their last entry; text pages stop at 0 and leave selectionMoved false.
            if (--currentMenu.selected < 0) {
                if (currentMenu.type == 2) {
                    currentMenu.selected = 0;
                } else {
                    currentMenu.selected = currentMenu.size() - 1;
                    selectionMoved = true;
                }
            } else {
                selectionMoved = true;
            }
        } else if (keyPressedBit(2)) {
            dispatchCommand(4, 0);
            i = currentMenu.size();
            if (isMoveListPage()) {
                if (++currentMenu.selected >= i) {
                    currentMenu.selected = i - 1;
                } else {
                    selectionMoved = true;
                }
            } else if (currentMenu.type == 2) {
                i -= 3;
                if (++currentMenu.selected >= i) {
                    currentMenu.selected = i - 1;
                } else {
                    selectionMoved = true;
                }
            } else {
                // Lists wrap: on a 6-entry list, entry 5 moves to 0.
                if (++currentMenu.selected >= i) {
                    currentMenu.selected = 0;
                }
                selectionMoved = true;
            }
        } else if (keyPressedBit(16)) {
            if (currentMenu.subMenu != null) {
                dispatchCommand(4, 1);
                currentMenu.subMenu.selected = 0;
                showMenu(currentMenu.subMenu);
            } else {
                i = 0;
                // Bit 16 does nothing on a move-list page, while bit 64 activates it and opens
                // noticeMenu.
                if (!isMoveListPage()) {
                    activate(currentMenu, currentMenu.selected);
                }
            }
        } else if (keyPressedBit(64)) {
            if (currentMenu.subMenu != null) {
                dispatchCommand(4, 1);
                currentMenu.subMenu.selected = 0;
                showMenu(currentMenu.subMenu);
            } else {
                activate(currentMenu, currentMenu.selected);
            }
        } else if (keyPressedBit(128)) {
            // Back works everywhere except the tutorial page. Leaving settings saves them first.
            // Leaving profileMenu or movesMenu returns to character select instead.
            if (currentMenu.target != null && !currentMenu.lines[0].equals(texts[23])) {
                currentMenu.selected = 0;
                if (currentMenu == settingsMenu) {
                    engine.saveSettings();
                } else {
                    if (currentMenu == profileMenu || currentMenu == movesMenu) {
                        setState(101);
                        return;
                    }
                    if (currentMenu != mainMenu && currentMenu != gameMenu && currentMenu.lines[0].equals(texts[16])) {
                        releaseRun();
                    }
                }
                showMenu(currentMenu.target);
            } else if (currentMenu == pauseMenu) {
                // Leaving the pause menu drops the menu texts before loading the in-game set, then
                // resumes the fight.
                texts = null;
                System.gc();
                loadInGameTexts();
                setState(100);
                inGame = false;
                dispatch(2);
                engine.onResume();
            } else if (currentMenu != languageMenu && currentMenu.lines[0].equals(texts[17])) {
                showMenu(mainMenu);
            }
        }
        // The idle timer runs only in plain menus; the sound, language and pause menus do not
        // start the demo.
        if (state == 10 && currentMenu != soundMenu && currentMenu != languageMenu && currentMenu != pauseMenu) {
            updateAttractDemo();
        }
        if (selectionMoved) {
            updateScroll();
        }
    }

    /**
     * Sets every action bit in keyState. updateAttractDemo treats a non-zero keyState as a key
     * press and leaves the attract demo.
     */
    public static void leaveAttractDemo() {
        keyState = 255;
    }

    // Starts the attract demo after a period without input and leaves it again on a key press.
    private void updateAttractDemo() {
        // Leaving: menu texts and menus come back, the main menu shows, the fight is released and
        // state 10 returns with the menu background.
        if (keyState != 0 && attractMode) {
            lastActivityTime = System.currentTimeMillis();
            attractMode = false;
            pauseEnabled = false;
            loadTextsFor("/" + languageName + ".dat");
            buildMenus();
            keyState = 0;
            showMenu(mainMenu);
            System.out.println("Free Memory: " + freeMemoryText() + " / " + totalMemoryText());
            engine.release();
            System.out.println("Free Memory: " + freeMemoryText() + " / " + totalMemoryText());
            setState(10);
            dispatch(1);
            dispatchCommand(3, 0);
            reloadBackground();
            clearKeys();
        } else if (System.currentTimeMillis() - lastActivityTime > idleTimeout && !attractMode && (currentMenu == mainMenu || state == 2)) {
            attractMode = true;
            startGame(0);
        }
        if (attractMode && System.currentTimeMillis() - lastFlashTime > 2000L) {
            setFlashlight(true);
            lastFlashTime = System.currentTimeMillis();
        }
    }

    /**
     * Up and down both switch rows with (c + 4) % 8, so cells 2 and 6 swap; right and left wrap
     * across rows, 7 to 0 and 0 to 7. Demo mode blocks every cursor move.
     */
    private void handleCharacterSelect() {
        if (keyPressedBit(1) && !DemoMode.isDemoMode()) {
            selectCursor = (selectCursor + 4) % 8;
            dispatchCommand(4, 0);
        } else if (keyPressedBit(2) && !DemoMode.isDemoMode()) {
            selectCursor = (selectCursor + 4) % 8;
            dispatchCommand(4, 0);
        } else if (keyPressedBit(8) && !DemoMode.isDemoMode()) {
            selectCursor++;
            if (selectCursor > 7) {
                selectCursor = 0;
            }
            dispatchCommand(4, 0);
        } else if (keyPressedBit(4) && !DemoMode.isDemoMode()) {
            selectCursor--;
            if (selectCursor < 0) {
                selectCursor = 7;
            }
            dispatchCommand(4, 0);
        } else if (!keyPressedBit(16) && !keyPressedBit(64)) {
            if (keyPressedBit(128)) {
                // Back returns to helpMenu when character select was reached from help, a profile
                // or the move categories, otherwise to gameMenu.
                if (currentMenu.target != null) {
                    if (currentMenu != helpMenu && currentMenu != profileMenu && currentMenu != movesMenu) {
                        setState(10);
                        showMenu(gameMenu);
                    } else {
                        setState(10);
                        showMenu(helpMenu);
                    }
                } else if (currentMenu == pauseMenu) {
                    setState(100);
                    inGame = false;
                    dispatch(2);
                    engine.onResume();
                }
            }
        } else {
            dispatchCommand(4, 1);
            activate(currentMenu, currentMenu.selected);
        }
        // The cursor choice goes to characterIndex in the main flow, and to inGameMenuCharacter
        // while the in-game menu is open.
        if (!inGame) {
            engine.characterIndex = cursorToCharacter[selectCursor];
            return;
        }
        engine.inGameMenuCharacter = cursorToCharacter[selectCursor];
    }

    /**
     * Move-list pages show only the selected entry, text pages the selection and up to three lines
     * after it, and lists centre the selection and clamp at the end. With 10 entries and 4 rows,
     * selection 5 shows 3 to 6 and selection 9 shows 6 to 9.
     */
    private static void updateScroll() {
        if (isMoveListPage()) {
            firstVisible = currentMenu.selected;
            lastVisible = Math.min(currentMenu.selected + 1, currentMenu.size());
            return;
        }
        if (currentMenu.type == 2) {
            firstVisible = currentMenu.selected;
            lastVisible = Math.min(firstVisible + 4, currentMenu.size());
            return;
        }
        firstVisible = Math.max(0, currentMenu.selected - (visibleRows >> 1));
        lastVisible = firstVisible + visibleRows;
        if (lastVisible >= currentMenu.size()) {
            lastVisible = currentMenu.size();
            firstVisible = Math.max(0, lastVisible - visibleRows);
        }
    }

    /**
     * Acts on entry index of menu. In state 10, or with the in-game menu open, it branches on the
     * menu and the chosen label; in state 101 it turns the character-select confirmation into a
     * game start or a character page.
     */
    private void activate(OptionMenu menu, int index) {
        // Each handled choice clicks through dispatchCommand(4, 1) except on soundMenu; the final
        // else clears it for menus without a branch here.
        boolean playClick = currentMenu != soundMenu;
        if (state == 10 || state == 100 && inGame) {
            if (DemoMode.isDemoMode() && isSelectable(menu, index)) {
                return;
            }
            String item;
            // confirmMenu's entries are wrapped text lines, so no label is compared for it.
            if (menu == confirmMenu) {
                item = null;
            } else {
                item = menu.items[index];
            }
            if (menu == mainMenu) {
                // Labels are compared by value with texts entries, so two entries with equal text
                // take the same branch.
                if (item.equals(texts[8])) {
                    // First play shows the tutorial page with gameMenu as subMenu; resetGameMenu
                    // then opens gameMenu on its last entry with mainMenu as back target.
                    if (!engine.playedBefore && !DemoMode.isDemoMode()) {
                        showMenu(newMenu(texts[23], textAt(2), null, gameMenu));
                        resetGameMenu = true;
                        engine.playedBefore = true;
                    } else if (DemoMode.isDemoMode()) {
                        showMenu(newMenu(texts[16], textAt(130), mainMenu, null));
                    } else {
                        showMenu(gameMenu);
                    }
                } else if (item.equals(texts[9])) {
                    if (!DemoMode.isDemoMode()) {
                        showMenu(scoresModeMenu);
                    } else {
                        // Backdating the activity time by twice idleTimeout (16 s) makes this
                        // updateAttractDemo call start the demo fight at once.
                        lastActivityTime = System.currentTimeMillis() - (idleTimeout << 1);
                        pauseEnabled = true;
                        updateAttractDemo();
                    }
                } else if (item.equals(texts[10])) {
                    showMenu(settingsMenu);
                } else if (item.equals(texts[11])) {
                    showMenu(helpMenu);
                } else if (item.equals(texts[12])) {
                    // formatText fills the first %U with texts[1] and the second with the version,
                    // or '?' without MIDlet-Version.
                    String version;
                    if ((version = appProperty("MIDlet-Version")) == null) {
                        version = "?";
                    }
                    if (appProperty("DevCredit") != null && appProperty("DevCredit").equals("1")) {
                        showMenu(newMenu(texts[109], formatText(110, new String[]{texts[1], version}), menu, null));
                    } else {
                        showMenu(newMenu(texts[109], formatText(111, new String[]{texts[1], version}), menu, null));
                    }
                } else if (item.equals(texts[13])) {
                    showMenu(exitMenu);
                    currentMenu.selected = 1;
                } else if (item.equals(texts[138])) {
                    showMenu((OptionMenu) DemoMode.getDemoItem(1));
                } else if (item.equals(texts[139])) {
                    if (upsellMenu == null) {
                        String url;
                        if ((url = appProperty("ms-upSellURL")) != null) {
                            try {
                                // A failed request is ignored and releaseRun ends the loop either
                                // way.
                                dispatchUrlCommand(0, url);
                            } catch (Exception e) {}
                            releaseRun();
                            return;
                        }
                    } else {
                        showMenu(upsellMenu);
                    }
                }
                if (DemoMode.isDemoMode() && item.equals((String) DemoMode.getDemoItem(0))) {
                    DemoMode.onCommand(0, null);
                }
            } else if (menu == gameMenu) {
                // texts[19] exists only with saved data and starts mode 5 directly; texts[20] and
                // texts[21] first ask through confirmMenu.
                if (item.equals(texts[19])) {
                    if (engine.hasSavedData()) {
                        startGame(5);
                    }
                } else if (engine.hasSavedData() && (item.equals(texts[20]) || item.equals(texts[21]))) {
                    showMenu(confirmMenu);
                } else {
                    // Other entries go to character select; the mode is read from
                    // gameMenu.selected once the choice is confirmed there.
                    setState(101);
                }
            } else if (menu == settingsMenu) {
                if (item.equals(texts[27])) {
                    showMenu(gameSettingsMenu);
                } else if (item.equals(texts[28])) {
                    showMenu(optionsMenu);
                }
            } else if (menu == helpMenu) {
                if (item.equals(texts[59])) {
                    showMenu(newMenu(texts[59], formatText(3, new String[]{texts[1], null}), menu, null));
                } else if (item.equals(texts[60])) {
                    showMenu(newMenu(texts[60], formatText(4, new String[]{texts[1], null}), menu, null));
                } else if (item.equals(texts[61])) {
                    syncControlsMenus();
                    showMenu(controlsViewMenu);
                } else if (item.equals(texts[63])) {
                    // helpEntries put texts[62] at index 3 and texts[63] at index 4; after
                    // character select the state-101 branch opens movesMenu or the profile by that
                    // index.
                    setState(101);
                } else if (item.equals(texts[62])) {
                    setState(101);
                }
            } else if (menu == pauseMenu) {
                if (item.equals(texts[14])) {
                    showMenu(optionsMenu);
                } else if (item.equals(texts[7])) {
                    showMenu(quitMenu);
                    currentMenu.selected = 1;
                } else if (item.equals(texts[19])) {
                    // Resume runs the same steps as the back key on pauseMenu, in a different
                    // order.
                    setState(100);
                    inGame = false;
                    dispatch(2);
                    texts = null;
                    System.gc();
                    loadInGameTexts();
                    engine.onResume();
                } else if (item.equals(texts[11])) {
                    showMenu(helpMenu);
                }
            } else if (menu == gameSettingsMenu) {
                // Entries are matched by prefix because their labels carry the current value after
                // ': '.
                if (item.startsWith(texts[37])) {
                    engine.cycleContinues();
                    String timingStr;
                    switch (engine.getContinues()) {
                        case -1: {
                            timingStr = texts[31];
                            break;
                        }
                        case 0: {
                            timingStr = texts[38];
                            break;
                        }
                        case 1: {
                            timingStr = "1";
                            break;
                        }
                        case 3: {
                            timingStr = "3";
                            break;
                        }
                        case 5: {
                            timingStr = "5";
                            break;
                        }
                        default: {
                            timingStr = texts[31];
                        }
                    }
                    menu.setLabel(texts[37] + ": " + timingStr);
                } else if (item.startsWith(texts[29])) {
                    FightGame.cycleRoundsToWin();
                    menu.setLabel(texts[29] + ": " + FightGame.getRoundsToWin());
                } else if (item.startsWith(texts[30])) {
                    FightGame.cycleTimeLimit();
                    // -1 is labelled texts[31]; any other value shows the number followed by
                    // texts[32].
                    if (FightGame.getTimeLimit() == -1) {
                        menu.setLabel(texts[30] + ": " + texts[31]);
                    } else {
                        menu.setLabel(texts[30] + ": " + FightGame.getTimeLimit() + " " + texts[32]);
                    }
                } else if (item.startsWith(texts[33])) {
                    engine.cycleDifficulty();
                    String roundStr;
                    switch (engine.lastDifficulty) {
                        case 0: {
                            roundStr = texts[34];
                            break;
                        }
                        case 1: {
                            roundStr = texts[35];
                            break;
                        }
                        case 2: {
                            roundStr = texts[36];
                            break;
                        }
                        default: {
                            roundStr = texts[35];
                        }
                    }
                    menu.setLabel(texts[33] + ": " + roundStr);
                }
            } else if (menu == optionsMenu) {
                // texts[39] and texts[40] only swap labels here, with a click on the second.
                if (item.equals(texts[39])) {
                    menu.setLabel(texts[40]);
                } else if (item.equals(texts[40])) {
                    menu.setLabel(texts[39]);
                    dispatchCommand(4, 1);
                }
                // The label shows the current setting, so texts[41] means music is on and choosing
                // it turns music off.
                if (item.equals(texts[41])) {
                    musicEnabled = false;
                    menu.setLabel(texts[42]);
                    dispatch(1);
                } else if (item.equals(texts[42])) {
                    musicEnabled = true;
                    menu.setLabel(texts[41]);
                    // Outside a fight music restarts through dispatch(2), inside through
                    // MidiPlayer.playIntro.
                    if (!inGame) {
                        dispatch(2);
                    }
                    if (inGame) {
                        MidiPlayer.playIntro();
                    }
                } else if (item.equals(texts[43])) {
                    vibrationEnabled = false;
                    menu.setLabel(texts[44]);
                } else if (item.equals(texts[44])) {
                    vibrationEnabled = true;
                    menu.setLabel(texts[43]);
                    // Turning vibration on vibrates once for 250 ms.
                    vibrate(250);
                } else if (item.equals(texts[61])) {
                    syncControlsMenus();
                    showMenu(controlsMenu);
                } else if (item.indexOf(texts[45]) != -1) {
                    menu.setLabel(engine.toggleDuckMode());
                }
            } else if (menu == exitMenu) {
                if (item.equals(texts[117])) {
                    // texts[117] saves the settings and ends the loop; texts[118] returns to the
                    // pause or main menu.
                    engine.saveSettings();
                    releaseRun();
                } else if (item.equals(texts[118])) {
                    if (inGame) {
                        showMenu(pauseMenu);
                    } else {
                        showMenu(mainMenu);
                    }
                }
            } else if (menu == quitMenu) {
                if (item.equals(texts[117])) {
                    // Quitting the fight goes through state 40, which releases the engine and
                    // rebuilds the menus on the next tick.
                    setState(40);
                    inGame = false;
                    dispatchCommand(3, 0);
                } else if (item.equals(texts[118])) {
                    showMenu(pauseMenu);
                }
            } else if (isMoveListPage()) {
                showMenu(noticeMenu);
            } else if (menu == confirmMenu) {
                // Assigns currentMenu without showMenu, so character select later activates with
                // the target, gameMenu, as menu.
                currentMenu = currentMenu.target;
                setState(101);
            } else if (menu == soundMenu) {
                if (item.equals(texts[117])) {
                    musicEnabled = true;
                } else if (item.equals(texts[118])) {
                    musicEnabled = false;
                }
                // buildOptions refreshes the music label before the brand screens start.
                buildOptions();
                dispatch(0);
                startBrandSequence();
            } else if (menu == languageMenu) {
                // Base name before the first '.' of the chosen file; the file list is dropped
                // after loading.
                languageName = languageFiles[languageMenu.selected].substring(0, languageFiles[languageMenu.selected].indexOf("."));
                initLanguage(languageFiles[languageMenu.selected]);
                clearLanguageFiles();
                if (firstLanguagePick) {
                    showSoundQuestion();
                    firstLanguagePick = false;
                } else {
                    showMenu(mainMenu);
                }
            } else if (menu == scoresModeMenu) {
                // Level menu headed by texts[9] and the chosen mode, offering texts[34] to
                // texts[36].
                scoresLevelMenu = new OptionMenu(new String[]{texts[9], scoresModeMenu.items[index]}, new String[]{texts[34], texts[35], texts[36]}, 1);
                showMenu(scoresLevelMenu);
            } else if (menu == scoresLevelMenu) {
                // scoresModeMenu.selected still holds the mode; buildStats reads the level from
                // currentMenu.
                buildStats(scoresModeMenu.selected);
                showMenu(scoresMenu);
            } else if (menu == controlsMenu) {
                if (controlsMenu.selection == ActionPlanner.slotTableA) {
                    // Confirmation page built from texts[51], the scheme label and texts[52]; back
                    // returns to controlsMenu and confirm goes to optionsMenu.
                    showMenu(newMenu(texts[61], texts[51] + " " + texts[48] + " " + texts[52], menu, optionsMenu));
                    engine.inputMode = 0;
                } else if (controlsMenu.selection == ActionPlanner.slotTableC) {
                    showMenu(newMenu(texts[61], texts[51] + " " + texts[50] + " " + texts[52], menu, optionsMenu));
                    engine.inputMode = 2;
                } else if (controlsMenu.selection == ActionPlanner.slotTableB) {
                    showMenu(newMenu(texts[61], texts[51] + " " + texts[49] + " " + texts[52], menu, optionsMenu));
                    engine.inputMode = 1;
                }
            } else if (menu == movesMenu) {
                // Entry texts[142 + k] opens category k of the move list.
                if (item.equals(texts[142])) {
                    buildMoveListMenu(142, 0);
                } else if (item.equals(texts[143])) {
                    buildMoveListMenu(143, 1);
                } else if (item.equals(texts[144])) {
                    buildMoveListMenu(144, 2);
                } else if (item.equals(texts[145])) {
                    buildMoveListMenu(145, 3);
                } else if (item.equals(texts[146])) {
                    buildMoveListMenu(146, 4);
                } else if (item.equals(texts[147])) {
                    buildMoveListMenu(147, 5);
                } else if (item.equals(texts[148])) {
                    buildMoveListMenu(148, 6);
                } else if (item.equals(texts[149])) {
                    buildMoveListMenu(149, 7);
                }
                // If no label matched, the previous moveListMenu is shown.
                showMenu(moveListMenu);
            } else {
                playClick = false;
            }
            if (playClick) {
                dispatchCommand(4, 1);
            }
            if (DemoMode.isDemoMode()) {
                // In demo mode the DemoMode menu and, with ms-demoMode '2', pages headed texts[17]
                // report to DemoMode.onCommand; other pages headed texts[16] go on to the game
                // menu.
                if (menu == (OptionMenu) DemoMode.getDemoItem(1)) {
                    DemoMode.onCommand(1, item);
                    return;
                }
                if (appProperty("ms-demoMode") != null && appProperty("ms-demoMode").equals("2") && texts != null && menu.lines[0] != null
                        && menu.lines[0].equals(texts[17])) {
                    DemoMode.onCommand(1, texts[117]);
                    return;
                }
                if (menu != gameMenu && menu != mainMenu && menu.lines[0] != null && menu.lines[0].equals(texts[16])) {
                    showMenu(gameMenu);
                }
            }
            return;
        }
        // Confirmation from character select: with saved data gameMenu.selected is already the
        // mode, otherwise the mode is one more because texts[19] is absent.
        if (state == 101) {
            if (menu == gameMenu) {
                if (engine.hasSavedData()) {
                    startGame(menu.selected);
                    return;
                }
                startGame(menu.selected + 1);
                return;
            }
            if ((menu == helpMenu && index == 3 || menu == movesMenu) && state == 101) {
                showMenu(movesMenu);
                return;
            }
            // The helpMenu test reads menu.selected, which equals index since
            // handleCharacterSelect passes the current selection.
            if ((menu == helpMenu && menu.selected == 4 || menu == profileMenu) && state == 101) {
                buildProfileMenu();
                showMenu(profileMenu);
            }
        }
    }

    /**
     * Builds a type 2 text page from text wrapped to 180 px in font 1; target is where back goes
     * and subMenu where confirm goes.
     */
    public static OptionMenu newMenu(String title, String text, OptionMenu target, OptionMenu subMenu) {
        OptionMenu menu = new OptionMenu(title, wrapText(text, 180, 1), 2);
        menu.target = target;
        menu.subMenu = subMenu;
        return menu;
    }

    /**
     * +1 cycles A, B, C, A; any other dir cycles C, B, A, C. The label follows the table: A
     * texts[48], B texts[49], C texts[50].
     */
    private static void cycleControlScheme(int dir) {
        if (dir == 1) {
            if (controlsMenu.selection == ActionPlanner.slotTableA) {
                controlsMenu.selection = ActionPlanner.slotTableB;
                controlsMenu.setLabel(texts[49]);
            } else if (controlsMenu.selection == ActionPlanner.slotTableB) {
                controlsMenu.selection = ActionPlanner.slotTableC;
                controlsMenu.setLabel(texts[50]);
            } else if (controlsMenu.selection == ActionPlanner.slotTableC) {
                controlsMenu.selection = ActionPlanner.slotTableA;
                controlsMenu.setLabel(texts[48]);
            }
        } else if (controlsMenu.selection == ActionPlanner.slotTableC) {
            controlsMenu.selection = ActionPlanner.slotTableB;
            controlsMenu.setLabel(texts[49]);
        } else if (controlsMenu.selection == ActionPlanner.slotTableA) {
            controlsMenu.selection = ActionPlanner.slotTableC;
            controlsMenu.setLabel(texts[50]);
        } else if (controlsMenu.selection == ActionPlanner.slotTableB) {
            controlsMenu.selection = ActionPlanner.slotTableA;
            controlsMenu.setLabel(texts[48]);
        }
    }

    public final void commandAction(Command c, Displayable d) {
    }

    /**
     * Resets the idle timer, which postpones the attract demo.
     */
    public final void touchIdle() {
        lastActivityTime = System.currentTimeMillis();
    }

    /**
     * Reads a count followed by that many UTF strings, and swallows every exception. A missing
     * resource fails before texts is replaced and leaves it as it was; an error after the count
     * leaves the new array with nulls from that point on.
     */
    private static void loadTexts(String textPath) {
        DataInputStream dis;
        int count;
        System.out.println("Initialize Texts... " + textPath);
        try {
            dis = new DataInputStream(instance.getClass().getResourceAsStream(textPath));
            count = dis.readInt();
            texts = new String[count];
            int i = 0;
            while (i < count) {
                texts[i] = dis.readUTF();
                ++i;
            }
            dis.close();
            return;
        } catch (Exception e) {
            return;
        }
    }

    private void loadTextsFor(String filePath) {
        inGameTexts = false;
        loadTexts(filePath);
    }

    public final void loadInGameTexts() {
        inGameTexts = true;
        loadTexts("/" + languageName + "_ingame.dat");
    }

    /**
     * Guards only the upper bound: an index past the end returns 'No text: ' and the index instead
     * of throwing.
     */
    public static String textAt(int n) {
        if (n < texts.length) {
            return texts[n];
        }
        return "No text: " + n;
    }

    /**
     * Each parameter replaces the first remaining %U in turn: '%U v%U' with {'Game', '1.2'} gives
     * 'Game v1.2'. Markers beyond the parameter count stay, and the single-parameter branch does
     * the same as the loop.
     */
    public static String formatText(int index, String[] params) {
        int paramIndex;
        String formatted = null;
        formatted = new String(textAt(index));
        if (params.length == 1) {
            formatted = replaceFirst(formatted, "%U", params[0]);
        } else {
            paramIndex = 0;
            while (paramIndex < params.length) {
                formatted = replaceFirst(formatted, "%U", params[paramIndex]);
                ++paramIndex;
            }
        }
        return formatted;
    }

    /**
     * Returns original itself when oldStr does not occur in it.
     */
    private static String replaceFirst(String original, String oldStr, String newStr) {
        String replaced = null;
        int matchIndex;
        if ((matchIndex = original.indexOf(oldStr)) != -1) {
            replaced = new StringBuffer().append(original.substring(0, matchIndex)).append(newStr).append(original.substring(matchIndex + oldStr.length())).toString();
        } else {
            replaced = original;
        }
        return replaced;
    }

    /**
     * Greedy line wrap. Each outer pass builds one line from lineStart, extending it break by
     * break through lineBreakAt while the trimmed text fits maxWidth in the given font; a newline
     * ends the line and is skipped.
     */
    private static String[] wrapText(String text, int maxWidth, int font) {
        Vector lines = new Vector();
        int lineStart = 0;
        String lineText = null;
        int textLength = text.length();
        int segmentEnd;
        do {
            segmentEnd = lineStart;
            int newlinePos = text.indexOf('\n', segmentEnd);
            do {
                int segmentStart = segmentEnd;
                String fittedText = lineText;
                segmentEnd = lineBreakAt(text, segmentEnd);
                if (newlinePos > -1 && newlinePos < segmentEnd) {
                    segmentEnd = newlinePos;
                }
                lineText = text.substring(lineStart, segmentEnd).trim();
                if (GlyphFont.measureWidth(font, lineText) <= maxWidth) {
                    if (segmentEnd == newlinePos) {
                        ++segmentEnd;
                        break;
                    }
                    continue;
                }
                // A first segment too wide on its own is cut to the longest prefix that fits,
                // trying one character shorter each time.
                if (segmentStart == lineStart) {
                    int cutLength = lineText.length() - 1;
                    while (cutLength > 0) {
                        String currentLine = lineText.substring(0, cutLength);
                        if (GlyphFont.measureWidth(font, currentLine) <= maxWidth) {
                            segmentEnd = segmentStart + cutLength;
                            lineText = currentLine;
                            break;
                        }
                        --cutLength;
                    }
                    break;
                }
                // Otherwise the last break that fitted wins: with 60 px words and 10 px spaces,
                // 'aaa bbb ccc' measures 200 px, so the line keeps 'aaa bbb' at 130 px and 'ccc'
                // starts the next line.
                segmentEnd = segmentStart;
                lineText = fittedText;
                break;
            } while (segmentEnd < textLength);
            lines.addElement(lineText);
            lineStart = segmentEnd;
        } while (segmentEnd < textLength);
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    /**
     * Returns the next break after pos: just past the next space, or the end of the string, or
     * earlier, before a wide character. A wide character at pos breaks right after itself, so such
     * text can wrap between any two characters.
     */
    private static int lineBreakAt(String str, int pos) {
        int lineEnd = str.charAt(pos);
        
        if (isWideChar(lineEnd)) {
            return pos + 1;
        } else {
            lineEnd = 0;
            // indexOf returns 0 only for a space at index 0 with pos 0, which is skipped.
            while ((lineEnd = str.indexOf(32, pos)) == 0) {
                pos++;
            }
            
            if (lineEnd == -1) {
                lineEnd = str.length();
            } else lineEnd++;
            
            for (int i = pos + 1; i < lineEnd; i++) {
                if (isWideChar(str.charAt(i))) {
                    return i;
                }
            }
            
            return lineEnd;
        }
    }

    /**
     * Characters in these three ranges count as breakable on their own in lineBreakAt.
     */
    private static boolean isWideChar(int c) {
        if ((c >= 11904 && c < 44032 || c >= 63744 && c < 64256 || c >= 65280 && c < 65504)) {
            return true;
        }
        return false;
    }

    /**
     * Application property from the MIDlet, trimmed; null when it is absent.
     */
    public static String appProperty(String key) {
        String propertyValue = null;
        if ((propertyValue = midlet.getAppProperty(key)) != null) {
            propertyValue = propertyValue.trim();
        }
        return propertyValue;
    }

    /**
     * Collects garbage first, then reports kilobytes by shifting 10 bits: 1536000 bytes print as
     * '1500 K'.
     */
    private static String freeMemoryText() {
        System.gc();

        return new StringBuffer().append(Runtime.getRuntime().freeMemory() >> 10).append(" K").toString();
    }

    private static String totalMemoryText() {
        return new StringBuffer().append(Runtime.getRuntime().totalMemory() >> 10).append(" K").toString();
    }

    /**
     * Clears the history ring and the held bits and restarts the 55 ms window; keysPressed is left
     * as it is.
     */
    public static void resetKeys() {
        int i = 0;
        for (; i < keyHistory.length; ++i) {
            keyHistory[i] = 0;
        }
        lastKeyTime = System.currentTimeMillis();
        historyRead = 0;
        historyWrite = 0;
        keyState = 0;
    }

    /**
     * Returns the next unread snapshot, or the live keyState once the reader has caught up: with
     * historyRead 1 and historyWrite 3 it returns slot 2. Each call also restarts the 55 ms window
     * used by keyPressed.
     */
    public static int pollKeyHistory() {
        lastKeyTime = System.currentTimeMillis();
        if (historyRead != historyWrite) {
            historyRead = historyRead == keyHistory.length - 1 ? 0 : historyRead + 1;
            return keyHistory[historyRead];
        }
        return keyState;
    }

    /**
     * Any matching bit clears every pending press, not just bits keyBits. Each tick therefore acts
     * on at most one key, and the order of the keyPressedBit checks in a handler decides which key
     * wins. The check and the clear hold the canvas's lock, as keyPressed does, so a press that
     * arrives in between waits for the next check.
     */
    public static boolean keyPressedBit(int keyBits) {
        synchronized (instance) {
            if ((keysPressed & keyBits) != 0) {
                keysPressed = 0;
                return true;
            }
            return false;
        }
    }

    /**
     * Like keyPressedBit for any bit, and it also clears all pending presses.
     */
    private static boolean keyPressedAny() {
        synchronized (instance) {
            if (keysPressed != 0) {
                keysPressed = 0;
                return true;
            }
            return false;
        }
    }

    /**
     * Drops pending presses without taking the lock; held bits and history stay.
     */
    private static void clearKeys() {
        keysPressed = 0;
    }

    /**
     * Runs on the event thread, synchronized with keyReleased. In state 0 keys are dropped. Inside
     * the in-game menu the raw code also goes to the engine. In phase 4 the raw code goes to
     * pressNameKey instead of the action bits. On the brand screen any key only sets skipBrand.
     */
    public synchronized final void keyPressed(int n) {
        if (state == 0) {
            return;
        }
        if (inGame && currentMenu == pauseMenu) {
            engine.recordKey(n);
        }
        try {
            if (engine.phase == 4 && state != 4) {
                engine.pressNameKey(n);
                return;
            }
            if (state == 5) {
                skipBrand = true;
                return;
            }
            // The raw code becomes action bits through mapKeyToAction. Exceptions are swallowed,
            // including those from a press that arrives before engine exists.
            n = mapKeyToAction(n);
            keyState |= n;
            keysPressed |= n;
            // A change more than 55 ms after the last poll moves to a new slot, wrapping after
            // ten; quicker changes overwrite the current slot.
            if (System.currentTimeMillis() - lastKeyTime > 55L) {
                ++historyWrite;
                if (historyWrite == keyHistory.length) {
                    historyWrite = 0;
                }
            }
            keyHistory[historyWrite] = keyState;
            lastActivityTime = System.currentTimeMillis();
            return;
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Clears the released bits from keyState only and records the new snapshot; keysPressed keeps
     * the press for the next check.
     */
    public synchronized final void keyReleased(int n) {
        try {
            n = mapKeyToAction(n);
            keyState &= ~n;
            if (System.currentTimeMillis() - lastKeyTime > 55L) {
                ++historyWrite;
                if (historyWrite == keyHistory.length) {
                    historyWrite = 0;
                }
            }
            keyHistory[historyWrite] = keyState;
            return;
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Requests a repaint, forces it with serviceRepaints, then yields until paint has cleared
     * repaintPending, so the caller continues only after paint has run.
     */
    private static void repaintNow() {
        repaintPending = true;
        instance.repaint();
        instance.serviceRepaints();
        while (repaintPending) {
            Thread.yield();
        }
    }

    /**
     * Runs on the loop thread after a suspension. State 11 is left alone and state 4 only loses
     * pending keys; otherwise dispatch(1) runs and, when texts are loaded or a fight is on, the
     * state is kept in returnState behind the key-wait screen. A fight in 100 returns to 100 after
     * a key, and setState resumes the engine.
     */
    private static void resumeGame() {
        suspended = false;
        if (state == 11) {
            return;
        }
        clearKeys();
        if (state != 4) {
            dispatch(1);
            if (texts != null || state == 100) {
                returnState = state;
                setState(4);
            }
        }
    }

    /**
     * True for every game settings entry and for entries 1 and 2 of the game menu. Demo mode draws
     * those with drawValueColored and ignores their activation.
     */
    private static boolean isSelectable(OptionMenu menu, int index) {
        if (menu == gameSettingsMenu || menu == gameMenu && (index == 1 || index == 2)) {
            return true;
        }
        return false;
    }

    /**
     * Ends run's loop after the current frame; the shutdown steps follow in run.
     */
    public static void releaseRun() {
        running = false;
    }
}
