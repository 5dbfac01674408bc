package com.welvavan.gametoolsdwaf.MyView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.welvavan.gametoolsdwaf.R;

/**
 * Ring-shaped progress view with a centred percentage label.
 */
public class ProgressBarCircle extends View{
    private int maxProgress;//最大进度
    private int progress;//进度
    private int padding = 0;
    private int viewWidth;
    private int viewHeight;
    private int strokeWidth = 0;
    private int textSize = 0;
    private int backgroundColor = 0;
    private int progressColor = 0;
    private int textColor = 0;
    private Paint progressPaint = new Paint();
    private Paint backgroundPaint = new Paint();
    private Paint textPaint = new Paint();
    private RectF arcRect = new RectF();

    public ProgressBarCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 获取自定义属性和默认值
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.ProgressBarCircle);
        // Missing attributes stay 0.
        progressColor = typedArray.getColor(R.styleable.ProgressBarCircle_progressColor, progressColor);
        backgroundColor = typedArray.getColor(R.styleable.ProgressBarCircle_ringColor, backgroundColor);
        textColor = typedArray.getColor(R.styleable.ProgressBarCircle_labelColor, textColor);
        padding = (int)typedArray.getDimension(R.styleable.ProgressBarCircle_ringPadding, padding);
        strokeWidth = (int)typedArray.getDimension(R.styleable.ProgressBarCircle_strokeWidth, strokeWidth);
        textSize = (int)typedArray.getDimension(R.styleable.ProgressBarCircle_labelSize, textSize);
        typedArray.recycle();
    }
    /**
     * Sets both values, then redraws once.
     */
    public void setProgressAndMax(int progress, int max){
        this.progress = progress;
        this.maxProgress = max;
        invalidate();
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float angle = 0;//进度圆弧要转过的度数
        if(progress > 0 && maxProgress > 0){//如果进度大于零并且最大进度也大于零
            // The multiplication is done in long so a large progress cannot overflow int. Example:
            // 25 of 100 gives 90 degrees.
            angle = (int) ((long) progress * 360 / maxProgress);
        }

        // Start 360, sweep 360 draws the full background ring.
        canvas.drawArc(arcRect, 360, 360, false, backgroundPaint);//绘制圆环背景
        // Starting at -90 makes progress grow clockwise from the top.
        canvas.drawArc(arcRect, -90, angle, false, progressPaint);//绘制圆环进度

        int percent = 0;
        if(progress > 0 && maxProgress > 0){
            // Example: 1 of 3 gives 33, since the division truncates. Zero or negative values show
            // 0%.
            percent = (int) ((long) progress * 100 / maxProgress);
        }
        if(percent > 100){
            percent = 100;
        }
        String label = percent + "%";
        float textWidth = textPaint.measureText(label);
        // Adding a third of the text size to the baseline roughly centres the label vertically.
        canvas.drawText(label, viewWidth / 2- textWidth / 2, viewHeight / 2 + textSize / 3, textPaint);

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Size is taken from the layout params, not from w and h, so the layout must give both
        // dimensions in pixels.
        viewWidth = this.getLayoutParams().width;
        viewHeight = this.getLayoutParams().height;

        float right = viewWidth-padding - strokeWidth;
        float bottom = viewHeight-padding - strokeWidth;
        //圆环所在矩形，四边各内缩padding+strokeWidth
        arcRect = new RectF(padding+strokeWidth,//左边
                padding+strokeWidth,//上边
                right,//右边
                bottom);//下边

        // Paints are set here because this runs before the first onDraw.
        backgroundPaint.setColor(backgroundColor);
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setStrokeWidth(strokeWidth);

        progressPaint.setColor(progressColor);
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);

        textPaint.setColor(textColor);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(textSize);

        invalidate();
    }

    /**
     * 设置最大进度
     */

    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
    }
    /**
     * 设置当前的进度
     */
    public void setProgress (int progress){
        this.progress = progress;
        invalidate();//重绘
    }

}
