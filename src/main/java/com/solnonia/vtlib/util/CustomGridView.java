package com.solnonia.vtlib.util;

import android.content.Context;
import android.widget.GridView;

public final class CustomGridView extends GridView
{

    public CustomGridView(Context context)
    {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Measure with the largest AT_MOST height so the grid expands to show all of its items.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(536870911, MeasureSpec.AT_MOST));
    }
}
