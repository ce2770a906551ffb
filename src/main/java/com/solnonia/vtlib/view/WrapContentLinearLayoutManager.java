/*
 * Lays out RecyclerView children as LinearLayoutManager does, but if a layout pass throws
 * IndexOutOfBoundsException it logs the error under "TAG" and returns, leaving that pass
 * unfinished instead of crashing.
 */
package com.solnonia.vtlib.view;

import android.content.Context;
import android.util.Log;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public final class WrapContentLinearLayoutManager extends LinearLayoutManager {
    public WrapContentLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Log.e("TAG", "meet a IOOBE in RecyclerView");
        }

    }
}
