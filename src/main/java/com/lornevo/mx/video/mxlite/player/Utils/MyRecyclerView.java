/*
 * Adds nothing to RecyclerView; its two-argument constructor is the one that layout inflation
 * calls with the XML attributes.
 */
package com.lornevo.mx.video.mxlite.player.Utils;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The RecyclerView that the folder and video list layouts use.
 */
public class MyRecyclerView extends RecyclerView {

    public MyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
