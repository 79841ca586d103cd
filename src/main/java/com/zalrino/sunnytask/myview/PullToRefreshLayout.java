/*
 * Moves its three children vertically by one shared offset computed from touch moves.
 * dispatchTouchEvent follows the finger at half speed, starts a pull only when the content says it
 * is at an edge, and on release either snaps to the head or foot height and calls the listener, or
 * springs back to 0. busy blocks further pulls until a finish method resets it, and onLayout
 * places head above, content at and foot below the offset.
 */
package com.zalrino.sunnytask.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Holds three children: a head view, a Pullable content view and a load-more view. Pulling the
 * content down past the head's height calls onRefresh, pulling it up past the load-more view's
 * height calls onLoadMore; the view stays open until refreshFinish / loadmoreFinish.
 */
public class PullToRefreshLayout extends FrameLayout {

    public interface OnRefreshListener {
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }

    /** The content view tells whether it is scrolled to its top or its bottom. */
    public interface Pullable {
        boolean canPullDown();

        boolean canPullUp();
    }

    private OnRefreshListener listener;
    private float lastY;
    /** How far the content is moved: above 0 shows the head, below 0 the load-more view. */
    private float offset;
    private boolean busy;

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    /** state: 0 succeeded, 1 failed. */
    public void refreshFinish(int state) {
        close();
    }

    /** state: 0 succeeded, 1 failed, 2 nothing more. */
    public void loadmoreFinish(int state) {
        close();
    }

    private void close() {
        // Clearing busy lets the next move start a pull again; the jump back to 0 happens at once,
        // without animation.
        busy = false;
        offset = 0;
        requestLayout();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Child order is fixed: index 1 must implement Pullable or this cast throws
        // ClassCastException, index 0 is the head and index 2 the foot.
        Pullable content = (Pullable) getChildAt(1);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Halved so the content moves half the finger distance, e.g. a 100 px drag moves
                // it 50 px.
                float dy = (ev.getY() - lastY) / 2;
                lastY = ev.getY();
                // lastY is still updated while busy, so the first move after finishing doesn't
                // jump by the distance travelled meanwhile.
                if (busy) {
                    break;
                }
                // Once pulled, the direction holds until the offset returns to 0; a new pull
                // starts only from 0 and only in a direction the content allows.
                if (offset > 0 || offset == 0 && dy > 0 && content.canPullDown()) {
                    // Clamped at 0, so pushing back past the start of a pull-down stops at 0
                    // instead of crossing into load-more.
                    offset = Math.max(0, offset + dy);
                } else if (offset < 0 || offset == 0 && dy < 0 && content.canPullUp()) {
                    offset = Math.min(0, offset + dy);
                }
                if (offset != 0) {
                    requestLayout();
                    // Turning the move into a cancel keeps the children from scrolling or clicking
                    // while the layout itself is being pulled.
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A cancel from the system is handled like a release.
                if (busy || offset == 0) {
                    break;
                }
                int head = getChildAt(0).getMeasuredHeight();
                int foot = getChildAt(2).getMeasuredHeight();
                // Example: with a 120 px head, a release at offset 150 snaps to 120 and refreshes,
                // while a release at 80 springs back to 0.
                if (offset >= head) {
                    offset = head;
                    busy = true;
                    // A listener must be set before a full pull, or this line throws
                    // NullPointerException.
                    listener.onRefresh(this);
                } else if (offset <= -foot) {
                    offset = -foot;
                    busy = true;
                    listener.onLoadMore(this);
                } else {
                    offset = 0;
                }
                requestLayout();
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        View head = getChildAt(0), content = getChildAt(1), foot = getChildAt(2);
        int o = (int) offset, w = right - left, h = bottom - top;
        // The head's bottom edge sits at the offset, so at 0 it is fully hidden above; the foot
        // starts at the content's bottom, e.g. offset -60 shows 60 px of it.
        head.layout(0, o - head.getMeasuredHeight(), w, o);
        // The content keeps the layout's full height and is only shifted.
        content.layout(0, o, w, o + h);
        foot.layout(0, o + h, w, o + h + foot.getMeasuredHeight());
    }
}
