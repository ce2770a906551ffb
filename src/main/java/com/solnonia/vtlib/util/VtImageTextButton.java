/*
 * Compound clickable vertical view that inflates an image and a text label into itself and fills
 * them from the src and text styled attributes.
 */
package com.solnonia.vtlib.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnonia.vtlib.R;

public final class VtImageTextButton extends LinearLayout {

    public VtImageTextButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.vt_image_text_button, this, true);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.VtImageTextButton);

        ImageView imageButton = findViewById(R.id.imageButton);
        // Without a src attribute the image falls back to ic_delete.
        imageButton.setImageResource(typedArray.getResourceId(R.styleable.VtImageTextButton_src, R.drawable.ic_delete));

        TextView label = findViewById(R.id.label);
        // A missing text attribute gives null, which shows an empty label.
        label.setText(typedArray.getText(R.styleable.VtImageTextButton_text));

        // Recycle only after the last read; the array must not be used afterwards.
        typedArray.recycle();

        setClickable(true);
        setOrientation(VERTICAL);
    }

    public VtImageTextButton(Context context) {
        this(context, null);
    }
}
