// Stand-in for DanmakuFlameMaster (bullet-comment library, not served by any registry here):
// stream helpers.
package master.flame.danmaku.danmaku.util;

import java.io.IOException;
import java.io.InputStream;

public final class IOUtils {
    private IOUtils() {
    }

    public static void closeQuietly(InputStream input) {
        if (input == null) {
            return;
        }
        try {
            input.close();
        } catch (IOException e) {
            // closing quietly
        }
    }
}
