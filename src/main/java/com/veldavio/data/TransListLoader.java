/*
 * Adapts an ObservableObject to a paged list. Rows are fetched 20 at a time through queryRange and
 * cached by position. resume registers for change callbacks, which are funnelled onto the main
 * thread. reload then compares the source's size and version with the stored ones and, on any
 * difference, drops the cache and tells the observer either the new size or that the content
 * changed.
 */
package com.veldavio.data;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Loads the records of an ObservableObject page by page for a list view. While resumed it listens
 * to the object and tells its observer, on the UI thread, when the list changed.
 */
public class TransListLoader implements OnDataChangedListener {
    /**
     * Pages start at multiples of this size.
     */
    private static final int PAGE_SIZE = 20;

    private final ObservableObject source;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Position to record, filled lazily by loadPage. It is emptied whole whenever reload sees a
     * change.
     */
    private final HashMap<Integer, TransRecord> records = new HashMap<Integer, TransRecord>();
    private TransListObserver observer;
    private int count;
    /**
     * The source version last seen. A different value means the cached rows are stale.
     */
    private long version;
    private boolean resumed;

    public TransListLoader(ObservableObject source) {
        this.source = source;
        // The size and version are taken now, but no rows are loaded until getRecord is called.
        this.count = source.getSize();
        this.version = source.getVersion();
    }

    public void setObserver(TransListObserver observer) {
        this.observer = observer;
    }

    public int getCount() {
        return count;
    }

    /**
     * Returns null only for a position outside the list.
     */
    public TransRecord getRecord(int position) {
        if (position < 0 || position >= count) {
            return null;
        }
        TransRecord record = records.get(position);
        if (record == null) {
            // Example: position 45 loads the page starting at 40, covering positions 40 to 59.
            loadPage(position - position % PAGE_SIZE);
            // This can still be null if the source returned fewer records than the page covers.
            record = records.get(position);
        }
        return record;
    }

    private void loadPage(int from) {
        ArrayList page = source.queryRange(from, from + PAGE_SIZE);
        for (int i = 0; i < page.size(); i++) {
            records.put(from + i, (TransRecord) page.get(i));
        }
    }

    /**
     * Loads the records of the visible rows, end exclusive, that are not loaded yet.
     */
    public void setVisibleRange(int first, int end) {
        // The range is clipped to 0 and to count, so any first and end values can be passed.
        for (int i = Math.max(first, 0); i < end && i < count; i++) {
            getRecord(i);
        }
    }

    public void pause() {
        resumed = false;
        // Unregistering means changes made while paused are not heard; resume reloads to catch up.
        source.removeListener(this);
    }

    public void resume() {
        resumed = true;
        source.addListener(this);
        // Changes made while paused were not heard.
        reload();
    }

    @Override
    public void onDataChanged() {
        // The source may call back on any thread. reload touches the cache and the observer, so it
        // always runs on the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            reload();
        } else {
            handler.post(new Runnable() {
                public void run() {
                    reload();
                }
            });
        }
    }

    private void reload() {
        // Also drops reloads that were posted before pause and run after it.
        if (!resumed) {
            return;
        }
        int oldCount = count;
        count = source.getSize();
        long newVersion = source.getVersion();
        if (newVersion == version && count == oldCount) {
            return;
        }
        version = newVersion;
        // The whole cache is dropped, so rows are queried again on the next getRecord.
        records.clear();
        if (observer != null) {
            // A change in size is reported as the new size; otherwise onContentChanged is called
            // with 0.
            if (count != oldCount) {
                observer.onSizeChanged(count);
            } else {
                observer.onContentChanged(0);
            }
        }
    }
}
