package com.mivorio.dev230101.app331211;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * Releases its adapter whenever it leaves the window. After reattaching it shows nothing until an
 * adapter is set again.
 */
public class DetachingRecyclerView extends RecyclerView {
    public DetachingRecyclerView(Context context) {
        super(context);
    }

    public DetachingRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DetachingRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Drop the adapter and recycle the existing views once this view leaves the window.
        swapAdapter(null, true);
    }
}
