package com.ls.stockmarket.young.DragSortController;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView whose rows can be dragged to a new place or removed. The touches are read by its
 * DragSortTouchController, which reports drops and removals through the listeners set here.
 */
public class DragSortListView extends ListView {

    /** Told that the row at from was dropped at to. */
    public interface DropListener {
        void drop(int from, int to);
    }

    /** Told that the row at which was removed. */
    public interface RemoveListener {
        void remove(int which);
    }

    private DragSortTouchController floatViewManager;
    private boolean dragEnabled = true;
    private DropListener dropListener;
    private RemoveListener removeListener;

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFloatViewManager(DragSortTouchController manager) {
        floatViewManager = manager;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    /**
     * Rows are dragged only while dragging is enabled and a float view manager carries them.
     */
    boolean canDrag() {
        return dragEnabled && floatViewManager != null;
    }

    public void setDropListener(DropListener listener) {
        dropListener = listener;
    }

    public void setRemoveListener(RemoveListener listener) {
        removeListener = listener;
    }

    void drop(int from, int to) {
        if (dropListener != null) {
            dropListener.drop(from, to);
        }
    }

    void remove(int which) {
        if (removeListener != null) {
            removeListener.remove(which);
        }
    }
}
