/*
 * Buffers samples in a list and notifies a single listener both when a sample is added and when
 * report empties the list, so the listener sees every change in size.
 */
package app.cloud.game.sdk.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Samples waiting to be reported; its listener is told of each one added and of each report.
 */
public class ReportQueue<T> {

    public interface ReportListener {
        void onReport();
    }

    public final List<T> items = new ArrayList<>();

    public ReportListener listener;

    public int size() {
        return items.size();
    }

    public void add(T item) {
        items.add(item);
        if (listener != null) {
            listener.onReport();
        }
    }

    /** Starts the queue again after its samples were sent. */
    public void report() {
        // The list is cleared before the listener runs, so the listener sees a size of 0.
        items.clear();
        if (listener != null) {
            listener.onReport();
        }
    }

    @Override
    public String toString() {
        return items.toString();
    }
}
