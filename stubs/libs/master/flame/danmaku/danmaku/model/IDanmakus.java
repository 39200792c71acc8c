// Stand-in for DanmakuFlameMaster (bullet-comment library, not served by any registry here):
// a collection of danmaku.
package master.flame.danmaku.danmaku.model;

import java.util.Collection;

public interface IDanmakus {
    int size();

    /** The last added, or null. */
    BaseDanmaku last();

    /** A copy of the items, in the order added. */
    Collection<BaseDanmaku> getCollection();
}
