// Stand-in for the fast scroll library's FastScroller: a strip beside a RecyclerView with a handle;
// dragging along the strip scrolls the list to the item at that fraction of its height.
package com.futuremind.recyclerviewfastscroll;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Only a handle is drawn. The library's scroller also shows a bubble, with a section title when
 * the adapter provides one; this stub has none.
 */
public class FastScroller extends LinearLayout {
    private static final int HANDLE_COLOR = 0xFF9E9E9E;
    private static final int HANDLE_WIDTH_DP = 8;
    private static final int HANDLE_HEIGHT_DP = 48;

    private final View handle;
    private RecyclerView recyclerView;
    private boolean dragging;

    public FastScroller(Context context) {
        this(context, null);
    }

    public FastScroller(Context context, AttributeSet attrs) {
        // The attributes go only to LinearLayout. The library also reads its own attributes for
        // the bubble and handle colours, which this stub ignores.
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        float density = getResources().getDisplayMetrics().density;
        handle = new View(context);
        handle.setBackgroundColor(HANDLE_COLOR);
        addView(handle, new LayoutParams(Math.round(HANDLE_WIDTH_DP * density), Math.round(HANDLE_HEIGHT_DP * density)));
    }

    /** The list this scroller moves; the handle follows the list when it is scrolled otherwise. */
    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView list, int dx, int dy) {
                int scrollable = list.computeVerticalScrollRange() - list.computeVerticalScrollExtent();
                if (!dragging && scrollable > 0) {
                    moveHandle((float) list.computeVerticalScrollOffset() / scrollable);
                }
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (recyclerView == null || getHeight() == 0) {
            return super.onTouchEvent(event);
        }
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            if (action == MotionEvent.ACTION_DOWN) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            dragging = true;
            float fraction = Math.max(0f, Math.min(1f, event.getY() / getHeight()));
            moveHandle(fraction);
            scrollListTo(fraction);
            return true;
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            dragging = false;
            return true;
        }
        return super.onTouchEvent(event);
    }

    private void scrollListTo(float fraction) {
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        if (adapter != null && adapter.getItemCount() > 0) {
            recyclerView.scrollToPosition(Math.round(fraction * (adapter.getItemCount() - 1)));
        }
    }

    private void moveHandle(float fraction) {
        handle.setTranslationY(fraction * (getHeight() - handle.getHeight()));
    }
}
