/*
 * Keeps the state of one gesture in fields across onTouch calls. ACTION_DOWN records the row, the
 * start point and whether the press hit the drag handle or the remove view; ACTION_MOVE may start
 * a drag in ON_DRAG mode; ACTION_UP acts once, trying a drop first, then a tap on the remove view,
 * then a fling. Results leave only through the list's drop and remove calls, and a drag starts
 * only while canSort holds.
 */
package com.ls.stockmarket.young.DragSortController;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;

/**
 * Reads the touches on a DragSortListView. A tap on a row's click-remove view removes the row;
 * with fling-remove on, a fast sideways swipe of a row removes it; with sorting on, a row
 * dragged by its handle is dropped on the row under the finger when it is released.
 */
public class DragSortTouchController implements View.OnTouchListener {

    /** Drag modes: the drag starts when the handle is pressed, or when the press on it moves. */
    public static final int ON_DOWN = 0;
    public static final int ON_DRAG = 1;

    /** Drag directions: a row may be dropped above or below its place, only below, or only above. */
    public static final int UP_AND_DOWN = 0;
    public static final int DOWN_ONLY = 1;
    public static final int UP_ONLY = 2;

    private final DragSortListView listView;
    private final int touchSlop;
    private final int minFlingVelocity;
    private int dragHandleId;
    private int clickRemoveId;
    private boolean sortEnabled = true;
    private boolean flingRemoveEnabled = false;
    private int dragMode = ON_DOWN;
    private int dragDirection = UP_AND_DOWN;

    private int downPosition = AdapterView.INVALID_POSITION;
    private float downX;
    private float downY;
    private boolean onHandle;
    private boolean onRemove;
    private boolean dragging;

    public DragSortTouchController(DragSortListView listView) {
        this.listView = listView;
        ViewConfiguration configuration = ViewConfiguration.get(listView.getContext());
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
    }

    public void setDragHandleId(int id) {
        dragHandleId = id;
    }

    public void setClickRemoveId(int id) {
        clickRemoveId = id;
    }

    public void setSortEnabled(boolean enabled) {
        sortEnabled = enabled;
    }

    public void setFlingRemoveEnabled(boolean enabled) {
        flingRemoveEnabled = enabled;
    }

    public void setDragMode(int mode) {
        dragMode = mode;
    }

    public void setDragDirection(int direction) {
        dragDirection = direction;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                // downPosition must be set before the two isOver calls, because isOver finds the
                // row's child view from it.
                downPosition = listView.pointToPosition(x, y);
                onHandle = isOver(dragHandleId, x, y);
                onRemove = isOver(clickRemoveId, x, y);
                // In ON_DOWN mode the drag starts on the press itself, and returning true keeps
                // the list's own touch handling from seeing the gesture.
                dragging = dragMode == ON_DOWN && canSort();
                return dragging;
            case MotionEvent.ACTION_MOVE:
                // Only the vertical distance counts here, so a sideways swipe never turns into a
                // drag and stays open for fling-remove.
                if (!dragging && dragMode == ON_DRAG && Math.abs(event.getY() - downY) > touchSlop) {
                    dragging = canSort();
                }
                return dragging;
            case MotionEvent.ACTION_UP:
                if (downPosition == AdapterView.INVALID_POSITION) {
                    return false;
                }
                float dx = event.getX() - downX;
                float dy = event.getY() - downY;
                if (dragging) {
                    dragging = false;
                    int to = listView.pointToPosition(x, y);
                    // Released over no row, over its own row, or against the allowed direction,
                    // the drag ends with no drop, but the event is still consumed.
                    if (to != AdapterView.INVALID_POSITION && to != downPosition && allowed(to)) {
                        listView.drop(downPosition, to);
                    }
                    return true;
                }
                // A tap means the finger stayed within the touch slop on both axes from the press
                // point.
                boolean tap = Math.abs(dx) <= touchSlop && Math.abs(dy) <= touchSlop;
                if (onRemove && tap) {
                    listView.remove(downPosition);
                    return true;
                }
                // Clamped to 1 ms so the speed division below never divides by zero. Example: dx
                // 300 and dy 40 in 200 ms give 300 * 1000 / 200 = 1500 px/s, and 300 > 2 * 40, so
                // the row is removed if 1500 reaches the minimum fling velocity.
                long duration = Math.max(1, event.getEventTime() - event.getDownTime());
                if (flingRemoveEnabled && Math.abs(dx) > touchSlop && Math.abs(dx) > 2 * Math.abs(dy)
                        && Math.abs(dx) * 1000 / duration >= minFlingVelocity) {
                    listView.remove(downPosition);
                    return true;
                }
                return false;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture ends the drag without any drop call.
                dragging = false;
                return false;
        }
        return dragging;
    }

    private boolean canSort() {
        return sortEnabled && onHandle && listView.canDrag();
    }

    /**
     * Any direction value other than UP_AND_DOWN or DOWN_ONLY acts as UP_ONLY. Example from row 3:
     * DOWN_ONLY allows row 5 but not row 1.
     */
    private boolean allowed(int to) {
        return dragDirection == UP_AND_DOWN || (dragDirection == DOWN_ONLY ? to > downPosition : to < downPosition);
    }

    private boolean isOver(int id, int x, int y) {
        // The child is found by the adapter position minus the first visible one, so an off-screen
        // or invalid position yields no child and the result is false. The target's rect is then
        // moved into list coordinates so it can be compared with the touch point.
        View row = listView.getChildAt(downPosition - listView.getFirstVisiblePosition());
        View target = row == null ? null : row.findViewById(id);
        if (target == null || target.getVisibility() != View.VISIBLE) {
            return false;
        }
        Rect bounds = new Rect();
        target.getDrawingRect(bounds);
        listView.offsetDescendantRectToMyCoords(target, bounds);
        return bounds.contains(x, y);
    }
}
