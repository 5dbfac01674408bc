package com.welvavan.gametoolsdwaf.MyView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that centres its left drawable and text as one block.
 */
public class TextViewDrawCenter extends TextView {
    public TextViewDrawCenter(Context context) {
        super(context);
    }

    public TextViewDrawCenter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextViewDrawCenter(Context context, AttributeSet attrs,
                             int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable[] drawables = getCompoundDrawables();
        if (drawables != null) {
            Drawable drawableLeft = drawables[0];
            if (drawableLeft != null) {
                float textWidth = getPaint().measureText(getText().toString());
                int drawablePadding = getCompoundDrawablePadding();
                int drawableWidth = drawableLeft.getIntrinsicWidth();
                float bodyWidth = textWidth + drawableWidth + drawablePadding;
                // Example: width 300, text 100, drawable 40, padding 10 gives a body of 150, so
                // the shift is 75. Only the left drawable and the single-line text width count.
                canvas.translate((getWidth() - bodyWidth) / 2, 0);
            }
        }
        super.onDraw(canvas);
    }
}
