// Stand-in for DanmakuFlameMaster (not served by any registry): only the members this app calls.
package master.flame.danmaku.danmaku.model;

import java.util.Collection;

/** A list of danmaku. */
public interface IDanmakus {

    boolean addItem(BaseDanmaku item);

    boolean removeItem(BaseDanmaku item);

    int size();

    boolean isEmpty();

    BaseDanmaku first();

    BaseDanmaku last();

    Collection<BaseDanmaku> getCollection();
}
