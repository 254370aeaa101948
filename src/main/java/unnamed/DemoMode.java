package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Demo-build screen driven by the ms-demoMode and ms-demoURL properties:
 * shows demo.png (or a message when it is missing) and, for demo type 2 with
 * a URL, an option menu whose first option opens the demo URL.
 *
 * <p>Public API:</p>
 * <ul>
 *   <li>{@link #enterMode(int)} - enter this screen in the given screen screenMode.</li>
 *   <li>{@link #isDemoMode()} - whether this is a demo build.</li>
 *   <li>{@link #getDemoItem(int)} - this screen's menu item for the given slot.</li>
 *   <li>{@link #onCommand(int, String)} - handle a menu/soft-key action.</li>
 *   <li>{@link #update()} - per-frame update: handle the input.</li>
 *   <li>{@link #render(Graphics)} - draw the screen.</li>
 * </ul>
 */
public final class DemoMode {

    /**
     * Requested screen screenMode; 1 reads the demo type, 3 and 4 show the demo screen.
     */
    private static int screenMode;
    /**
     * 0 = showing the demo message picture, 1 = showing the option menu screen.
     */
    private static int demoPhase;
    /**
     * Demo website URL read from the ms-demoURL property.
     */
    private static String demoUrl;
    /**
     * demo.png image shown on the demo screen.
     */
    private static Picture demoImage;
    /**
     * Cached option menu shown after the image for demo type 2.
     */
    private static OptionMenu demoMenu;
    /**
     * ms-demoMode property value: 0 = no demo, otherwise the demo type.
     */
    private static int demoType;

    /**
     * Enters the demo screen in the requested mode: reads the ms-demoMode property
     * (screenMode 1), or prepares the URL option menu and the demo.png image
     * (screenMode 3/4; the image is loaded from `demo.png` if not loaded yet).
     * Shows a message instead when the image cannot be loaded.
     *
     * @param mode demo screenMode: 1 = read properties, 3 or 4 = show the demo screen.
     */
    public static void enterMode(int mode) {
        screenMode = mode;

        switch (screenMode) {
            case 1:
                String value;
                // A non-numeric property throws NumberFormatException here, and nothing in this
                // method catches it.
                if ((value = GameCore.appProperty("ms-demoMode")) != null) {
                    demoType = Integer.valueOf(value);
                }
                break;
            case 3:
            case 4:
                if (demoUrl == null) {
                    demoUrl = GameCore.appProperty("ms-demoURL");
                }

                // The option menu is rebuilt on every entry. The URL and image, by contrast, are
                // cached until clearDemo(true).
                if (demoType == 2 && demoUrl != null) {
                    String options[] = {GameCore.texts[117], GameCore.texts[118]};
                    demoMenu = new OptionMenu(GameCore.texts[137], options, 0);
                }

                if (demoImage == null) {
                    byte[] bytes;
                    demoImage = ((bytes = Resources.readBytes("demo.png")) != null ? new Picture(bytes) : null);
                }

                if (demoImage == null) {
                    String text;
                    if (demoUrl != null) {
                        text = GameCore.formatText(135, new String[]{demoUrl});
                    } else {
                        text = GameCore.texts[136];
                    }

                    // Without an image, a message is shown instead; demoPhase and the timer are
                    // not set.
                    GameCore.currentMenu = null;
                    GameCore.showMenu(GameCore.newMenu(GameCore.texts[17], text, null, null));
                    return;
                }

                demoPhase = 0;
                GameCore.setState(30);
                break;
        }
    }

    /**
     * Releases the demo resources (image, URL and option menu) or leaves them cached.
     *
     * @param release true to drop the cached resources (full exit), false to keep them.
     */
    public static void clearDemo(boolean release) {
        if (release) {
            demoImage = null;
            demoUrl = null;
            demoMenu = null;
        }
    }

    /**
     * Whether the demo build is running (demoType != 0).
     *
     * @return true for the demo build.
     */
    public static boolean isDemoMode() {
        if (demoType != 0) {
            return true;
        }
        return false;
    }

    /**
     * Returns the option menu used by this screen for the given menu slot.
     *
     * @param which menu slot: 1 = the demo option menu.
     * @return the option menu object for this screen, or null.
     */
    public static Object getDemoItem(int which) {
        switch (which) {
            case 1:
                if (demoUrl == null) {
                    demoUrl = GameCore.appProperty("ms-demoURL");
                }

                if (demoMenu == null) {
                    // Both checks guard against a text table too short for the menu labels, in
                    // which case null is returned. Index 137 is not checked.
                    if (117 < GameCore.texts.length && 118 < GameCore.texts.length) {
                        String options[] = {GameCore.texts[117], GameCore.texts[118]};
                        demoMenu = new OptionMenu(GameCore.texts[137], options, 0);
                    }
                }

                return demoMenu;
        }

        return null;
    }

    /**
     * Handles a demo-screen menu/soft-key action.
     *
     * @param action command id (1 = demo option menu).
     * @param arg the menu item string the action applies to.
     */
    public static void onCommand(int action, String arg) {
        switch (action) {
            case 1:
                // The literal is also accepted alongside the localized label.
                if (arg.equals(GameCore.texts[117]) || arg.equals("GET IT")) {
                    try {
                        // The app quits even if opening the URL fails.
                        GameCanvas.dispatchUrlCommand(0, demoUrl);
                    } catch (Exception ignore) {
                    }

                    GameCore.releaseRun();
                } else if (arg.equals(GameCore.texts[118])) {
                    clearDemo(true);
                    GameCore.showMenu(GameCore.mainMenu);
                }
                break;
        }
    }

    /**
     * Per-frame update: handle the input.
     */
    public static void update() {
        switch (demoPhase) {
            case 0:
                if (GameCore.keyPressedBit(64) == true) {
                    if (demoType == 2 && demoMenu != null) {
                        GameCore.showMenu(demoMenu);
                        demoPhase = 1;
                        return;
                    }

                    clearDemo(true);
                    GameCore.showMenu(GameCore.mainMenu);
                }
                break;
            case 1:
                // Pressing this key backs out of the menu to the picture phase. The active menu
                // screen itself is not changed here.
                if ((GameCore.keysPressed & 0x80) != 0) {
                    demoPhase = 0;
                    return;
                }

                GameCore.instance.handleInput();
                break;
        }
    }

    /**
     * Draws the screen.
     *
     * @param g graphics context.
     */
    public static void render(Graphics g) {
        switch (demoPhase) {
            case 0:
                GameCore.fillScreen(g, 0);

                if (demoImage != null) {
                    // Centres the image on a fixed 240x320 screen.
                    demoImage.draw(g, (240 - demoImage.width) >> 1, (320 - demoImage.height) >> 1);
                }
                GameCore.drawSoftKeys(g, 2);

                break;
            case 1:
                GameCore.drawMenu(g);
                break;
        }
    }
}
