package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * Reads whole files from the JAR. An id (group << 16 | index) is the file /r/<hex id>; a name is
 * read from the JAR root. A missing file gives null.
 */
public final class Resources {
    private static Hashtable cache = new Hashtable();

    public static byte[] load(int id) {
        // CLDC's Hashtable needs object keys, hence the Integer.
        Integer key = new Integer(id);
        byte[] data = (byte[]) cache.get(key);
        // Only reads that succeed are cached, so a missing id goes back to the JAR on every call.
        if (data == null && (data = readBytes("r/" + Integer.toHexString(id))) != null) {
            cache.put(key, data);
        }
        return data;
    }

    public static byte[] readBytes(String name) {
        InputStream in = Resources.class.getResourceAsStream("/" + name);
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            // The loop ends at end of stream (-1), and also on a read of 0.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }

    public static void setStage(int stage) {
    }

    public static void clearCache() {
        cache.clear();
    }
}
