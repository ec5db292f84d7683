/*
 * A RecyclerView whose top fading edge strength is always zero, so when fading edges are enabled
 * only the bottom edge fades.
 */
package com.dalretra.seniorenzocken.sticker;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class BottomFadingRecyclerView extends RecyclerView {
    public BottomFadingRecyclerView(Context context) {
        super(context);
    }

    public BottomFadingRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomFadingRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Zero strength draws no fade at the top, whatever the scroll position.
     */
    @Override
    protected float getTopFadingEdgeStrength() {
        return 0;
    }
}
