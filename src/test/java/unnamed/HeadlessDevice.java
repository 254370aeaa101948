package unnamed;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * Runs the game's classes inside MicroEmulator with no display. The emulator is set up once per
 * test JVM exactly as its Headless launcher does (default device, no UI, RMS in memory), so lcdui
 * images and fonts, RMS and media work; each start() gives the caller new, empty record stores.
 */
public final class HeadlessDevice {
    private static Common emulator;

    public static synchronized void start() {
        if (emulator == null) {
            Headless.main(new String[0]);
            emulator = (Common) MIDletBridge.getMicroEmulator();
        }
        // Every call installs a new in-memory store manager, so records written after an earlier
        // start() are gone.
        MemoryRecordStoreManager stores = new MemoryRecordStoreManager();
        stores.init(emulator);
        emulator.setRecordStoreManager(stores);
    }
}
