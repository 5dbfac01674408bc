package com.welvavan.gametoolsdwaf.MyView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.welvavan.gametoolsdwaf.R;

/**
 * Progress bar that draws its percentage as centred text, green while running and yellow once
 * stopped.
 */
public class ProgressBarRect extends ProgressBar {
    private Paint paint = null;
    private boolean stopped = false;
    private int max;
    private int progress;
    /**
     * Max and progress are mirrored so onDraw can compute the label.
     */
    @Override
    public void setMax(int max) {
        this.max = max;
        super.setMax(max);
    }

    @Override
    public void setProgress(int progress) {
        this.progress = progress;
        super.setProgress(progress);
    }
    public ProgressBarRect(Context context) {
        this(context, null);
    }
    public ProgressBarRect(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint(context, attrs);
    }
    public ProgressBarRect(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint(context, attrs);
    }
    private void initPaint(Context context, AttributeSet attrs){
        paint = new Paint();
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ProgressBarRect);
        int text_size = a.getInt(R.styleable.ProgressBarRect_textSize, 15);
        int text_color = a.getColor(R.styleable.ProgressBarRect_textColor, Color.BLACK);
        a.recycle();

        // Density is truncated to an int. Example: at 2.75 the multiplier is 2, so size 15 becomes
        // 30.
        int density = (int) context.getResources().getDisplayMetrics().density;
        text_size = text_size*density;

        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(text_color);
        paint.setTextSize(text_size);
    }
    @Override
    protected void onDraw(Canvas canvas) {
        // The drawable is chosen on every draw, so setStop takes effect at the next redraw.
        int style_res = stopped ? R.drawable.style_prog_yellow : R.drawable.style_prog_green;
        super.setProgressDrawable(super.getResources().getDrawable(style_res));
        super.onDraw(canvas);
        // Avoids dividing by zero; any progress of 1 or more then shows as 100%.
        if(max == 0){
            max = 1;
        }
        // Example: 37 of 200 gives 18.5, shown as 18%.
        float rate = (progress*1.0f/max)*100;
        int percent = (int)rate;
        if(percent > 100){
            percent =  100;
        }
        String text = percent + "%";

        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        // Subtracting the bounds centre places the middle of the text at the middle of the view.
        int x = getWidth() / 2 - bounds.centerX();
        int y = getHeight() / 2 - bounds.centerY();

        canvas.drawText(text, x, y, paint);
    }
    public void setStop(boolean stop) {
        this.stopped = stop;
    }
    public void setTextSize(int size){
        paint.setTextSize(size);
    }
}
