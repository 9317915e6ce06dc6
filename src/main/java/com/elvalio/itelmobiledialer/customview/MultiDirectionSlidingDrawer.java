/*
 * Lays out two child views, a handle and a content view, found by the ids read from the layout
 * attributes once inflation ends. A single expanded flag drives everything: open() and close()
 * flip it, show or hide the content and request a new layout, and onLayout reads the flag to put
 * the handle at the bottom edge or at the top. The handle's click listener calls open() or close()
 * according to that flag. close() then tells both registered listeners, in a fixed order.
 * onMeasure takes the sizes straight from the parent's specs, so the drawer must be given
 * match_parent or a fixed size.
 */
package com.elvalio.itelmobiledialer.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.elvalio.mobiledialer.playStar.Platinum.dia.R;

/**
 * A drawer like android.widget.SlidingDrawer that opens from the bottom edge up: a handle view and a
 * content view, both children named by the handle and content attributes. A tap on the handle opens
 * or closes the content. The drawer itself is to be sized match_parent or to a fixed size.
 */
public class MultiDirectionSlidingDrawer extends ViewGroup {

    /** Told when the drawer closes. */
    public interface OnDrawerCloseListener {
        void onDrawerClosed();
    }

    /**
     * Resource ids of the two children; 0 when the attribute is missing, in which case
     * onFinishInflate finds no view.
     */
    private final int handleId;
    private final int contentId;
    private View handle;
    private View content;
    /**
     * Package-visible so the handle's click listener can read it; only open() and close() write
     * it.
     */
    boolean expanded;
    private OnDrawerCloseListener closeListener;
    private DtmfPadCloseCallback dialtoneCloseListener;

    public MultiDirectionSlidingDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MultiDirectionSlidingDrawer);
        handleId = a.getResourceId(R.styleable.MultiDirectionSlidingDrawer_handle, 0);
        contentId = a.getResourceId(R.styleable.MultiDirectionSlidingDrawer_content, 0);
        a.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children exist only once inflation has finished, so the lookups cannot move into the
        // constructor.
        handle = findViewById(handleId);
        content = findViewById(contentId);
        // The drawer starts closed: content hidden while expanded keeps its default false.
        content.setVisibility(GONE);
        handle.setOnClickListener(new DrawerHandleClickListener(this));
    }

    public void setOnDrawerCloseListener(OnDrawerCloseListener listener) {
        closeListener = listener;
    }

    public void setOnDialtoneCloseListener(DtmfPadCloseCallback listener) {
        dialtoneCloseListener = listener;
    }

    void open() {
        expanded = true;
        content.setVisibility(VISIBLE);
        requestLayout();
    }

    /**
     * Hides the content and re-lays out, then calls the close listener and the pad callback, each
     * only if set.
     */
    void close() {
        expanded = false;
        content.setVisibility(GONE);
        // Without this request, onLayout would not run again and the handle would stay at the top.
        requestLayout();
        if (closeListener != null) {
            closeListener.onDrawerClosed();
        }
        if (dialtoneCloseListener != null) {
            dialtoneCloseListener.onPadClosed();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // The handle is measured with the parent's own specs; its height then decides how much is
        // left for the content.
        measureChild(handle, widthMeasureSpec, heightMeasureSpec);
        // The content takes the height the handle leaves.
        content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(Math.max(height - handle.getMeasuredHeight(), 0), MeasureSpec.EXACTLY));
        // Spec sizes are used as they stand, so with wrap_content the drawer would still claim the
        // whole available size.
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        int handleWidth = handle.getMeasuredWidth();
        int handleHeight = handle.getMeasuredHeight();
        // Closed, the handle sits at the bottom; open, it sits at the top with the content below.
        int left = (width - handleWidth) / 2;
        // Example with height 800 and a handle 100 high: closed, top is 700 and the content lies
        // below the view, where it is hidden anyway; open, the handle takes 0 to 100 and the
        // content 100 to 800.
        int top = expanded ? 0 : height - handleHeight;
        content.layout(0, top + handleHeight, width, top + handleHeight + content.getMeasuredHeight());
        handle.layout(left, top, left + handleWidth, top + handleHeight);
    }
}
