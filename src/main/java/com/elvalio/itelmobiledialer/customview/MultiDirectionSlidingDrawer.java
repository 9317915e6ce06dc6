package com.elvalio.itelmobiledialer.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.elvalio.mobiledialer.playStar.Platinum.dia.R;

/**
 * A drawer like android.widget.SlidingDrawer that opens in any of four directions: a handle view
 * and a content view, both children named by the handle and content attributes. A tap on the
 * handle opens or closes the content; the direction attribute tells from which edge it opens
 * (topToBottom, bottomToTop, leftToRight, rightToLeft). The drawer itself is to be sized
 * match_parent or to a fixed size.
 */
public class MultiDirectionSlidingDrawer extends ViewGroup {

    public static final int DIRECTION_TOP_TO_BOTTOM = 0;
    public static final int DIRECTION_BOTTOM_TO_TOP = 1;
    public static final int DIRECTION_LEFT_TO_RIGHT = 2;
    public static final int DIRECTION_RIGHT_TO_LEFT = 3;

    /** Told when the drawer closes. */
    public interface OnDrawerCloseListener {
        void onDrawerClosed();
    }

    private final int handleId;
    private final int contentId;
    private final int direction;
    private View handle;
    private View content;
    boolean expanded;
    private OnDrawerCloseListener closeListener;
    private DtmfPadCloseCallback dialtoneCloseListener;

    public MultiDirectionSlidingDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MultiDirectionSlidingDrawer);
        handleId = a.getResourceId(R.styleable.MultiDirectionSlidingDrawer_handle, 0);
        contentId = a.getResourceId(R.styleable.MultiDirectionSlidingDrawer_content, 0);
        direction = a.getInt(R.styleable.MultiDirectionSlidingDrawer_direction, DIRECTION_BOTTOM_TO_TOP);
        a.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        handle = findViewById(handleId);
        content = findViewById(contentId);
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

    void close() {
        expanded = false;
        content.setVisibility(GONE);
        requestLayout();
        if (closeListener != null) {
            closeListener.onDrawerClosed();
        }
        if (dialtoneCloseListener != null) {
            dialtoneCloseListener.onPadClosed();
        }
    }

    private boolean vertical() {
        return direction == DIRECTION_TOP_TO_BOTTOM || direction == DIRECTION_BOTTOM_TO_TOP;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        measureChild(handle, widthMeasureSpec, heightMeasureSpec);
        // The content takes what the handle leaves along the direction of opening.
        if (vertical()) {
            content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(Math.max(height - handle.getMeasuredHeight(), 0), MeasureSpec.EXACTLY));
        } else {
            content.measure(MeasureSpec.makeMeasureSpec(Math.max(width - handle.getMeasuredWidth(), 0), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        int handleWidth = handle.getMeasuredWidth();
        int handleHeight = handle.getMeasuredHeight();
        int left;
        int top;
        // Closed, the handle sits at the edge the drawer opens from; open, it sits at the far
        // edge with the content between.
        switch (direction) {
            case DIRECTION_TOP_TO_BOTTOM:
                left = (width - handleWidth) / 2;
                top = expanded ? height - handleHeight : 0;
                content.layout(0, top - content.getMeasuredHeight(), width, top);
                break;
            case DIRECTION_BOTTOM_TO_TOP:
                left = (width - handleWidth) / 2;
                top = expanded ? 0 : height - handleHeight;
                content.layout(0, top + handleHeight, width, top + handleHeight + content.getMeasuredHeight());
                break;
            case DIRECTION_LEFT_TO_RIGHT:
                top = (height - handleHeight) / 2;
                left = expanded ? width - handleWidth : 0;
                content.layout(left - content.getMeasuredWidth(), 0, left, height);
                break;
            default:
                top = (height - handleHeight) / 2;
                left = expanded ? 0 : width - handleWidth;
                content.layout(left + handleWidth, 0, left + handleWidth + content.getMeasuredWidth(), height);
                break;
        }
        handle.layout(left, top, left + handleWidth, top + handleHeight);
    }
}
