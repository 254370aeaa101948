package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * RMS (RecordStore) persistence layer: roster saves (VFM_saves),
 * menu settings (VFM_saved_settings) and highscores (VFM_highscores_N /
 * VFM_highscores_name), each kept as a single record in its own record store.
 * <p>
 * Encoding is UTF (length-prefixed) strings: saveInts()/loadInts() convert each
 * int to a digit string before storing; saveHighscore() stores whole string arrays.
 *
 * <p>Public API:</p>
 * <ul>
 *   <li>{@link #saveInts(int[], boolean)}
 *   - encode each int and store it as a string array; settingsStore selects the store of
 *   roster vs. settings.</li>
 *   <li>{@link #deleteSave()} - remove the existing "VFM_saves" store (if any).</li>
 *   <li>{@link #hasSave()} - whether the "VFM_saves" store exists and opens.</li>
 *   <li>{@link #loadInts(boolean)} - the save/settings store decoded back into an int array.</li>
 *   <li>{@link #saveHighscore(String[], String, int)}
 *   - store the string array for a table; also store the latest entered name.</li>
 *   <li>{@link #loadHighscore(int)} - decode the saved string array for a table.</li>
 *   <li>{@link #loadHighscoreName()} - the most recently entered highscore name.</li>
 * </ul>
 */
public final class RecordStorage {

    /**
     * Encodes an int[] into strings and writes them to the save/settings store.
     *
     * @param values int values to store (each becomes its own UTF string in one record).
     * @param settingsStore true -> the "settings" store; false -> the roster save store.
     * @return whether the write completed.
     */
    public final boolean saveInts(int values[], boolean settingsStore) {
        // Ints are stored as decimal text, so loadInts() depends on every entry parsing back with
        // Integer.parseInt.
        String strings[] = new String[values.length];
        for (int i = 0; i < strings.length; i++) {
            strings[i] = Integer.toString(values[i]);
        }
        return saveStrings(strings, settingsStore);
    }

    /**
     * Deletes the roster save record store, if one exists.
     */
    public final void deleteSave() {
        if (hasSave()) {
            try {
                // The existence check avoids an exception when there is no store to delete.
                RecordStore.deleteRecordStore("VFM_saves");
            } catch (RecordStoreException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes a string[] (UTF-encoded into a single record) into the save or settings store,
     * appending as a new record when the store is empty, otherwise overwriting record 1.
     *
     * <p>Default save uses "VFM_saves"; settings use "VFM_saved_settings". A null array is a no-op.
     *
     * @param strings strings to encode and persist.
     * @param settingsStore true -> settings store; false -> default save store.
     * @return true if the record operation completed without an exception.
     */
    private boolean saveStrings(String strings[], boolean settingsStore) {
        boolean result = false;

        if (strings == null) {
            return result;
        }

        byte[] bytes = encodeStrings(strings);
        RecordStore rms = null;
        try {
            if (settingsStore) {
                rms = RecordStore.openRecordStore("VFM_saved_settings", true);
            } else {
                /* DEFAULT SAVE */
                rms = RecordStore.openRecordStore("VFM_saves", true);
            }

            // Each store holds a single record, and its id is assumed to be 1, which is the first
            // id RMS assigns in a fresh store.
            if (rms.getNumRecords() != 0) {
                rms.setRecord(1, bytes, 0, bytes.length);
            } else {
                rms.addRecord(bytes, 0, bytes.length);
            }

            result = true;
        } catch (Exception ignore) {
        } finally {
            // The store is closed even after a failure, so the open count stays balanced for the
            // next open.
            try {
                if (rms != null) {
                    rms.closeRecordStore();
                }
            } catch (Exception ignore) {
            }

        }

        return result;
    }

    /**
     * Whether the "VFM_saves" roster record store exists and opens.
     *
     * @return true if a saved roster record store can be opened.
     */
    public static boolean hasSave() {
        boolean result = false;

        RecordStore rms = null;
        try {
            rms = RecordStore.openRecordStore("VFM_saves", false);
            // Opening without create throws when the store is absent, which leaves the result
            // false.
            if (rms != null) {
                rms.closeRecordStore();
                result = true;
            }
        } catch (Exception ignore) {
        }

        return result;
    }

    /**
     * Loads (and UTF-decodes) a string[] from the save or settings store, reading record 1
     * if present.
     *
     * @param settingsStore true -> read from the settings store; false -> roster save store.
     * @return the decoded string array, or null if the store is missing/unreadable.
     */
    private String[] loadStrings(boolean settingsStore) {
        byte[] bytes = null;

        RecordStore rms = null;
        try {
            if (settingsStore) {
                rms = RecordStore.openRecordStore("VFM_saved_settings", false);
            } else {
                /* DEFAULT SAVE */
                rms = RecordStore.openRecordStore("VFM_saves", false);
            }
            // An existing but empty store leaves bytes null, which makes the result null, the same
            // as a missing store.
            if (rms.getNumRecords() != 0) {
                bytes = rms.getRecord(1);
            }

        } catch (Exception e) {
            System.out.println("no settings to load");
        } finally {
            try {
                if (rms != null) {
                    rms.closeRecordStore();
                }
            } catch (Exception ignore) {
            }

        }

        return decodeStrings(bytes);
    }

    /**
     * Loads the string[] from the save/settings store and parses each string back into an int.
     *
     * @param settingsStore true -> settings store; false -> roster save store.
     * @return int array, or null when the strings could not be loaded.
     */
    public final int[] loadInts(boolean settingsStore) {
        String[] strings = loadStrings(settingsStore);

        if (strings == null) {
            return null;
        }

        int[] ints = new int[strings.length];

        for (int i = 0; i < strings.length; i++) {
            // A non-numeric entry throws NumberFormatException to the caller. It is not caught
            // here.
            ints[i] = Integer.parseInt(strings[i]);
        }

        return ints;
    }

    /**
     * Stores the highscore string block for a highscore table
     * ("VFM_highscores_<id>"), and records the entered player name.
     *
     * @param strings highscore strings to store.
     * @param name the highscore name entered by the player.
     * @param id highscore table id.
     * @return true if the highscore strings were written successfully.
     */
    public final boolean saveHighscore(String[] strings, String name, int id) {
        boolean result = false;

        if (strings == null) {
            return result;
        }

        // A null name entry would make writeUTF throw, which is swallowed, leaving a shortened
        // name record.
        byte[] bytes = encodeStrings(strings);

        RecordStore rms = null;
        try {
            rms = RecordStore.openRecordStore("VFM_highscores_" + id, true);

            if (rms.getNumRecords() != 0) {
                rms.setRecord(1, bytes, 0, bytes.length);
            } else {
                rms.addRecord(bytes, 0, bytes.length);
            }

            result = true;

        } catch (Exception ignore) {
        } finally {
            try {
                if (rms != null) {
                    rms.closeRecordStore();
                }
            } catch (Exception ignore) {
            }

        }

        // The name is written even when the table write failed. The return value reflects only the
        // table write.
        bytes = encodeStrings(new String[]{name});

        try {
            rms = RecordStore.openRecordStore("VFM_highscores_name", true);

            if (rms.getNumRecords() != 0) {
                rms.setRecord(1, bytes, 0, bytes.length);
            } else {
                rms.addRecord(bytes, 0, bytes.length);
            }

        } catch (Exception ignore) {
        } finally {
            try {
                if (rms != null) {
                    rms.closeRecordStore();
                }
            } catch (Exception ignore) {
            }

        }

        return result;
    }

    /**
     * Loads the highscore string block ("VFM_highscores_<id>")
     * stored by {@link #saveHighscore(String[], String, int)}.
     *
     * @param id highscore table id.
     * @return the decoded string block, or null when none is stored.
     */
    public final String[] loadHighscore(int id) {
        byte[] bytes = null;

        RecordStore rms = null;
        try {

            rms = RecordStore.openRecordStore("VFM_highscores_" + id, false);

            if (rms.getNumRecords() != 0) {
                bytes = rms.getRecord(1);
            }

        } catch (Exception e) {
            // Returning from catch still runs the finally block, so the store is closed.
            return null;

        } finally {
            try {
                if (rms != null) {
                    rms.closeRecordStore();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return decodeStrings(bytes);
    }

    /**
     * Loads the most recently entered highscore player name
     * ("VFM_highscores_name", first record decoded as a single string).
     *
     * @return the stored name, or "" when the store cannot be opened.
     */
    public final String loadHighscoreName() {
        byte[] bytes = null;

        RecordStore rms = null;
        try {

            rms = RecordStore.openRecordStore("VFM_highscores_name", false);

            if (rms.getNumRecords() != 0) {
                bytes = rms.getRecord(1);
            }

        } catch (Exception e) {
            return "";

        } finally {
            try {
                if (rms != null) {
                    rms.closeRecordStore();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // When the store exists but holds no record, bytes is null and decodeStrings returns null,
        // so name[0] throws NullPointerException. An empty record would give an empty array and
        // throw an index error.
        String[] name = decodeStrings(bytes);

        return name[0];
    }

    // ------------------------------------------------------------------
    // (de)serialization
    // ------------------------------------------------------------------

    /**
     * Encodes a string[] into a single byte[] using UTF (length-prefixed) writes via
     * DataOutputStream, suitable for storing as one RecordStore record.
     *
     * @param strings strings to serialize.
     * @return the encoded bytes (the bytes written so far on IO failure).
     */
    private static byte[] encodeStrings(String[] strings) {
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        DataOutputStream dataStream = new DataOutputStream(byteStream);

        try {
            for (int i = 0; i < strings.length; i++) {
                // Each writeUTF prefixes a two-byte length, so one string is limited to 65535
                // encoded bytes.
                dataStream.writeUTF(strings[i]);
            }

        } catch (IOException ignore) {
        }

        return byteStream.toByteArray();
    }

    /**
     * Decodes UTF-encoded strings back into a string[] (inverse of encodeStrings).
     *
     * @param bytes the stored bytes to decode; null input returns null.
     * @return decoded strings, or null if bytes is null.
     */
    private static String[] decodeStrings(byte[] bytes) {
        if (bytes == null) {
            return null;
        }

        DataInputStream dataStream = new DataInputStream(new ByteArrayInputStream(bytes));
        Vector vector = new Vector();

        try {
            // available() on a byte-array stream counts the unread bytes, so reading stops exactly
            // at the end of the record. A truncated final string is dropped.
            while (dataStream.available() > 0) {
                vector.addElement(dataStream.readUTF());
            }

        } catch (IOException ignore) {
        }

        String[] strings = new String[vector.size()];
        vector.copyInto(strings);

        return strings;
    }
}
