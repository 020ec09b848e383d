/*
 * Fixed-size least-recently-used store of PageSnapshot objects, kept in an array ordered from
 * oldest at slot 0 to newest at the last slot. Lookup and generation both move the touched entry
 * to the end. Generation reuses slot 0, so once the array is full the oldest snapshot object is
 * relabelled rather than a new one allocated.
 */
package com.norsavik.android.reader.readerview;

/**
 * 缓存 Page
 */
public class PageSnapshotCache {

    /**
     * Empty slots stay at the front until the array fills, since each move pushes entries toward
     * the end.
     */
    private PageSnapshot[] caches;

    /**
     * @param pageCount 缓存 Page 数目
     */
    public PageSnapshotCache(int pageCount) {
        caches = new PageSnapshot[pageCount];
    }

    /**
     * 开辟缓存的同时分配优先级
     *
     * @param pageIndex PageIndex
     */
    public PageSnapshot generatePageSnapshot(int pageIndex) {
        // Example: on [A,B,C], a request for D relabels A's object as D and moves it last, giving
        // [B,C,D]. Starting empty, three calls fill the slots via the shift.
        PageSnapshot snapshot = getPageSnapshot(pageIndex);
        if (snapshot == null) {
            if (caches[0] == null) {
                caches[0] = new PageSnapshot(pageIndex);
            }
            caches[0].setIndex(pageIndex);
            snapshot = caches[0];
            adjustPriority(0);
        }
        return snapshot;
    }

    /**
     * 如果不存在 返回 null
     * 如果存在 直接排列优先级
     *
     * @param pageIndex PageIndex
     */
    public PageSnapshot getPageSnapshot(int pageIndex) {
        for (int i = 0; i < caches.length; i++) {
            PageSnapshot pageSnapshot = caches[i];
            // A hit moves to the newest position before returning, so reads count as use too.
            if (pageSnapshot != null && pageSnapshot.equals(pageIndex)) {
                adjustPriority(i);
                return pageSnapshot;
            }
        }
        return null;
    }

    private void adjustPriority(int current) {
        // Shifts later entries one slot left and puts the chosen one last, e.g. current 0 on
        // [A,B,C] gives [B,C,A].
        PageSnapshot temp = caches[current];
        //交换顺序
        for (int i = current + 1; i < caches.length; i++) {
            caches[i - 1] = caches[i];
        }
        caches[caches.length - 1] = temp;
    }

    public void destroy() {
        for (int i = 0; i < caches.length; i++) {
            PageSnapshot temp = caches[i];
            if (temp != null) {
                temp.destroy();
                caches[i] = null;
            }
        }
    }
}
