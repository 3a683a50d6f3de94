/*
 * A WebView that reports a rightward swipe as a request to close, and pings a scroll listener on
 * each touch-down and each upward scroll. onTouchEvent saves the start point on ACTION_DOWN and
 * compares it with the lift point on ACTION_UP. The swipe check runs only after setGobackWidth has
 * set a positive threshold, and it calls the listener given to setGoBackListener.
 */
package com.evdavan.sdk.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

public class CustomWebView extends WebView {

    private int startX;
    private int startY;
    /**
     * Zero or below turns the swipe check off.
     */
    private int mWidth; //手势返回的距离
    private IGoBackListener mGoBackListener;
    private IScrollListener mScrollListener;

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                startX = (int) ev.getX();
                startY = (int) ev.getY();
                callbackScrollListener();
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
                // Example with a threshold of 200: down at (50,300) and up at (320,340) give dx
                // 270 > 200 and wUp 270 - 40 = 230 > 0, so finish() is called. A leftward swipe
                // never qualifies, because dx must be positive.
                int endX = (int) ev.getX();
                int endY = (int) ev.getY();
                //手势水平方向与竖直方向滑动距离之差
                int wUp = Math.abs(endX - startX) - Math.abs(endY - startY);
                //水平方向滑动距离大于某个距离并且增量大于0的情况下，视为手势返回
                if (mWidth > 0) {
                    if (endX - startX > mWidth && wUp > 0) {
                        if (mGoBackListener != null) {
                            mGoBackListener.finish();
                        }
                    }
                }
                startX = 0;
                startY = 0;
                break;
        }
        // Every event still reaches WebView's own handling, so a detected swipe does not block
        // scrolling or clicks.
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // A smaller new top offset means the page moved back toward its top.
        if (t < oldt) {
            callbackScrollListener();
        }
    }

    private void callbackScrollListener() {
        if (null != mScrollListener) {
            mScrollListener.onScroll();
        }
    }

    public void setGobackWidth(int width) {
        mWidth = width;
    }

    public void setGoBackListener(IGoBackListener goBackListener) {
        mGoBackListener = goBackListener;
    }

    public void setScrollListener(IScrollListener scrollListener) {
        this.mScrollListener = scrollListener;
    }

    public interface IGoBackListener {
        /**
         * 通过手势返回关闭界面
         */
        public void finish();
    }

    public interface IScrollListener {
        /**
         * 滚动时候的回调
         */
        public void onScroll();
    }
}
