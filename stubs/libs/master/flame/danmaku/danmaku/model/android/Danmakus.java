// Stand-in for DanmakuFlameMaster (bullet-comment library, not served by any registry here):
// a thread-safe list of danmaku.
package master.flame.danmaku.danmaku.model.android;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.IDanmakus;

public class Danmakus implements IDanmakus {
    private final List<BaseDanmaku> mItems = new ArrayList<BaseDanmaku>();

    @Override
    public synchronized int size() {
        return mItems.size();
    }

    @Override
    public synchronized BaseDanmaku last() {
        return mItems.isEmpty() ? null : mItems.get(mItems.size() - 1);
    }

    @Override
    public synchronized Collection<BaseDanmaku> getCollection() {
        return new ArrayList<BaseDanmaku>(mItems);
    }

    /**
     * Appends each item in arrival order, so getCollection lists them as they were added, unlike
     * the library's Danmakus, which keeps its items sorted by time.
     */
    public synchronized void addItem(BaseDanmaku item) {
        mItems.add(item);
    }

    public synchronized void clear() {
        mItems.clear();
    }
}
