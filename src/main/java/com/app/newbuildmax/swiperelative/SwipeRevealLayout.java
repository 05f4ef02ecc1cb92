package com.app.newbuildmax.swiperelative;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Row that slides open to show a layer under it. It takes two children: the first is the
 * secondary layer (e.g. edit and remove buttons), laid out against the right edge; the second is
 * the main row, drawn on top of it. Dragging the main row to the left reveals the secondary layer;
 * when the finger lifts, the row opens if more than half of the secondary layer shows, and closes
 * otherwise. {@link #open(boolean)} and {@link #close(boolean)} set the state from code.
 * <p>
 * The main row is moved with its translationX: 0 when closed, minus the secondary layer's width
 * when open. The open/closed state changes at once; with animate the row slides there in
 * {@link #ANIMATION_DURATION} ms, otherwise it jumps.
 */
public class SwipeRevealLayout extends ViewGroup {

    private static final long ANIMATION_DURATION = 200;

    private final int touchSlop;
    private boolean opened;
    private boolean dragging;
    private float downX, downY;
    private float downTranslation;

    public SwipeRevealLayout(Context context) {
        this(context, null);
    }

    public SwipeRevealLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeRevealLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** Slides the main row aside so that the secondary layer shows. */
    public void open(boolean animate) {
        opened = true;
        moveMainTo(openTranslation(), animate);
    }

    /** Slides the main row back over the secondary layer. */
    public void close(boolean animate) {
        opened = false;
        moveMainTo(0, animate);
    }

    private View secondaryView() {
        return getChildCount() >= 2 ? getChildAt(0) : null;
    }

    private View mainView() {
        return getChildCount() > 0 ? getChildAt(getChildCount() - 1) : null;
    }

    private float openTranslation() {
        View secondary = secondaryView();
        return secondary == null ? 0 : -secondary.getWidth();
    }

    private void moveMainTo(float translation, boolean animate) {
        View main = mainView();
        if (main == null) {
            return;
        }
        main.animate().cancel();
        if (animate) {
            main.animate().translationX(translation).setDuration(ANIMATION_DURATION).start();
        } else {
            main.setTranslationX(translation);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = 0;
        int maxHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            maxWidth = Math.max(maxWidth, child.getMeasuredWidth());
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
        }
        maxWidth += getPaddingLeft() + getPaddingRight();
        maxHeight += getPaddingTop() + getPaddingBottom();
        int width = resolveSize(Math.max(maxWidth, getSuggestedMinimumWidth()), widthMeasureSpec);
        int height = resolveSize(Math.max(maxHeight, getSuggestedMinimumHeight()), heightMeasureSpec);
        setMeasuredDimension(width, height);

        // Children that match the parent get exactly this layout's inner size, so the secondary
        // layer is as tall as the main row.
        int innerWidth = width - getPaddingLeft() - getPaddingRight();
        int innerHeight = height - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            LayoutParams lp = child.getLayoutParams();
            if (lp.width == LayoutParams.MATCH_PARENT || lp.height == LayoutParams.MATCH_PARENT) {
                int w = lp.width == LayoutParams.MATCH_PARENT
                        ? MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY)
                        : MeasureSpec.makeMeasureSpec(child.getMeasuredWidth(), MeasureSpec.EXACTLY);
                int h = lp.height == LayoutParams.MATCH_PARENT
                        ? MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.EXACTLY)
                        : MeasureSpec.makeMeasureSpec(child.getMeasuredHeight(), MeasureSpec.EXACTLY);
                child.measure(w, h);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int right = r - l - getPaddingRight();
        View secondary = secondaryView();
        View main = mainView();
        if (secondary != null) {
            secondary.layout(right - secondary.getMeasuredWidth(), top,
                    right, top + secondary.getMeasuredHeight());
        }
        if (main != null) {
            main.layout(left, top, left + main.getMeasuredWidth(), top + main.getMeasuredHeight());
            // The secondary width is known only now; keep the row where its state puts it.
            if (!dragging) {
                moveMainTo(opened ? openTranslation() : 0, false);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(ev);
                // While closed the secondary layer lies hidden under the main row: keep the touch.
                return !opened;
            case MotionEvent.ACTION_MOVE:
                return checkDragStart(ev);
            default:
                dragging = false;
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // No child took the touch: follow it here, so a drag can start.
                startTouch(ev);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (checkDragStart(ev)) {
                    float translation = downTranslation + ev.getX() - downX;
                    translation = Math.max(openTranslation(), Math.min(0, translation));
                    View main = mainView();
                    if (main != null) {
                        main.setTranslationX(translation);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    settle();
                } else {
                    performClick();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    settle();
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void startTouch(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        View main = mainView();
        downTranslation = main == null ? 0 : main.getTranslationX();
        dragging = false;
    }

    /** True once the finger has moved sideways further than the touch slop (and than up/down). */
    private boolean checkDragStart(MotionEvent ev) {
        if (!dragging) {
            float dx = ev.getX() - downX;
            float dy = ev.getY() - downY;
            if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy) && secondaryView() != null) {
                dragging = true;
                View main = mainView();
                if (main != null) {
                    main.animate().cancel();
                    downTranslation = main.getTranslationX();
                }
                // Continue the drag from here, so the row does not jump by the slop.
                downX = ev.getX();
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
            }
        }
        return dragging;
    }

    /** After a drag: open when more than half of the secondary layer shows, else close. */
    private void settle() {
        dragging = false;
        View main = mainView();
        float translation = main == null ? 0 : main.getTranslationX();
        if (translation < openTranslation() / 2) {
            open(true);
        } else {
            close(true);
        }
    }
}
