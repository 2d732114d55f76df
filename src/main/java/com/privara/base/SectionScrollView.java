/*
 * Turns a ScrollView into a pager over the children of its single content ViewGroup, one section
 * per child. Each layout records every section's top. Each scroll change reports the section
 * holding the scroll position to the listener. Lifting a finger after a vertical drag of more than
 * 8 pixels animates to the previous or next section, counted from the currentSection that
 * scrolling last set.
 */
package com.privara.base;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

public class SectionScrollView extends ScrollView {
    private PageChangeListener pageChangeListener;

    private float touchStartY;
    /**
     * Top edge of each section in content coordinates, indexed like the children; null until a
     * layout finds at least one child.
     */
    private int[] sectionTops;
    /**
     * Written only in onScrollChanged, and only while a listener is set; without one it stays 0,
     * so swipes step from section 0.
     */
    private int currentSection = 0;

    public SectionScrollView(Context context) {
        super(context);
    }

    public SectionScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SectionScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public boolean scrollToSection(int sectionIndex) {
        ViewGroup contentView = (ViewGroup) getChildAt(0);
        // Clamps the index into range: with three sections 5 becomes 2 and -1 becomes 0, so at
        // least one section has to exist.
        if (sectionIndex >= contentView.getChildCount()) {
            sectionIndex = contentView.getChildCount() - 1;
        }

        if (sectionIndex < 0) {
            sectionIndex = 0;
        }

        boolean isLast = sectionIndex == contentView.getChildCount() - 1;
        View section = contentView.getChildAt(sectionIndex);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Start and distance are fixed up front so each frame sets an absolute position; from
            // 300 toward a top at 1200, progress 0.5 scrolls to 750.
            final int scrollY = getScrollY();
            final int distance;
            if (isLast) {
                // The last section aims at its bottom; ScrollView clamps scrollTo to its range, so
                // this lands at the end of the content.
                distance = section.getBottom() - scrollY;
            } else {
                distance = section.getTop() - scrollY;
            }

            ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
            valueAnimator.setDuration(isLast ? 1000 : 500);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float progress = (float) animation.getAnimatedValue();
                    SectionScrollView.this.scrollTo(0, (int) (distance * progress) + scrollY);
                }
            });
            valueAnimator.start();
        } else {
            if (isLast) {
                scrollTo(0, section.getBottom());
            } else {
                scrollTo(0, section.getTop());
            }
        }

        return true;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The first child has to be a ViewGroup or this cast throws; with no sections the old
        // array is kept.
        ViewGroup contentView = (ViewGroup) getChildAt(0);
        if (contentView.getChildCount() > 0) {
            sectionTops = new int[contentView.getChildCount()];
            for (int i = 0; i < contentView.getChildCount(); i++) {
                View section = contentView.getChildAt(i);
                sectionTops[i] = section.getTop();
            }
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        if (sectionTops != null && pageChangeListener != null) {
            int y = getScrollY();
            // Section i spans tops[i] up to tops[i+1], and the last is open-ended: with tops 0,
            // 800 and 1600, a scroll of 900 picks 1.
            for (int i = 0; i < sectionTops.length; i++) {
                if (i < sectionTops.length - 1) {
                    if (y >= sectionTops[i] && y < sectionTops[i + 1] && currentSection != i) {
                        currentSection = i;
                        pageChangeListener.onPageSelected(currentSection);
                    }
                } else {
                    if (y >= sectionTops[i] && currentSection != i) {
                        currentSection = i;
                        pageChangeListener.onPageSelected(currentSection);
                    }
                }
            }
        }

        super.onScrollChanged(l, t, oldl, oldt);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchStartY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                float dis = ev.getY() - touchStartY;
                // Positive travel means the finger moved down, which steps back a section;
                // scrollToSection handles out-of-range indexes.
                if (Math.abs(dis) > 8) {
                    if (dis > 0) {
                        scrollToSection(currentSection - 1);
                    } else if (dis < 0) {
                        scrollToSection(currentSection + 1);
                    }
                }
                break;
        }

        return isEnabled() && super.onTouchEvent(ev);
    }

    public void setOnPageChangeListener(PageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    public interface PageChangeListener {
        void onPageSelected(int section);
    }
}
