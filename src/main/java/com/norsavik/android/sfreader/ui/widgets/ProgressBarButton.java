/*
 * Draws a rounded button that fills from left to right as a progress value from 0 to 100 grows,
 * with an optional border and a caption that changes with progress. Colors, sizes, texts and the
 * starting progress come from the ProgressBarButton styleable. The four Paints are built once from
 * those values. Each setter updates both its field and its paint, then invalidates. Every draw
 * stacks four layers in this order: background, progress fill, border, then centered text, so
 * later layers cover earlier ones.
 */
package com.norsavik.android.sfreader.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.norsavik.android.sfreader.R;

public class ProgressBarButton extends View{
       private final static int DEFAULT_PROGCOLOR = Color.parseColor("#0399E5");
        private final static int DEFAULT_BGCOLOR = Color.parseColor("#0E8DD4");
        private final static int DEFAULT_BORDERCOLOR= Color.parseColor("#0E8DD4");

        private Paint backgroundPaint; // 背景画笔
        private int backgroundColor; // 背景颜色
        private Paint textPaint; // 文本画笔
        private int textColor; // 文本颜色
        private Paint progressPaint; // 进度画笔
        private int progressColor; // 进度颜色
        private Paint borderPaint;
        private int borderColor;
        private String initialText; //初始文字
        private String progressText; //进行中文字
        private String finishText; //结束文字
        private float textSize;  // 文字大小
        private float cornerRadius ;
        private float borderWidth ;

        private final int MIN = 0;  // 最小值
        private final int MAX = 100; // 最大值
        /**
         * Held as a float but always set from whole numbers; setProgress keeps it within MIN..MAX,
         * while the starting value read from XML is not clamped.
         */
        private float mProgress = 0;// 当前进度



    public ProgressBarButton(Context context) {
            this(context, null);
        }

    public ProgressBarButton(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

    public ProgressBarButton(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            init(context, attrs, defStyleAttr);
        }

        private void init(Context context, AttributeSet attrs, int defStyleAttr) {
            // 自定义属性
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ProgressBarButton, defStyleAttr, 0);
            try {
                // Attributes are read by their position in the styleable array, so these indices
                // must match the order of the attributes declared for that styleable.
                backgroundColor = a.getColor(0, DEFAULT_BGCOLOR);
                progressColor = a.getColor(6, DEFAULT_PROGCOLOR);
                textColor = a.getColor(9, Color.WHITE);
                borderColor = a.getColor(1, DEFAULT_BORDERCOLOR);
                // The corner radius default is 24 raw pixels, while the text size and border width
                // defaults are converted from sp and dp.
                cornerRadius = a.getDimension(3,24);
                textSize = a.getDimension(10, sp2px(14f));
                borderWidth = a.getDimension(2,  dp2px(0));
                mProgress = a.getInt(5, 0);
                // getString returns null when the attribute is absent, and onDrawText draws
                // nothing for a null caption.
                initialText = a.getString(8);
                progressText = a.getString(7);
                finishText = a.getString(4);
            } finally {
                a.recycle();
            }

            // The paints copy the fields loaded above, so they must be built after the attributes
            // are read.
            backgroundPaint();
            progressPaint();
            textPaint();
            borderPaint();

        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int desiredWidth = MeasureSpec.getSize(widthMeasureSpec);
            int desiredHeight = MeasureSpec.getSize(heightMeasureSpec);
            int widthMode = MeasureSpec.getMode(widthMeasureSpec);
            int heightMode = MeasureSpec.getMode(heightMeasureSpec);

            //测量宽度
            if (widthMode == MeasureSpec.AT_MOST || widthMode == MeasureSpec.UNSPECIFIED) {
                // wrap_content or an unlimited spec yields 150 dp by 48 dp, while an exact spec
                // keeps the size it was given.
                desiredWidth = dp2px(150);  //默认150dp
            }

            //测量高度
            if (heightMode == MeasureSpec.AT_MOST || heightMode == MeasureSpec.UNSPECIFIED) {
                desiredHeight = dp2px(48);  //默认48dp
            }

            setMeasuredDimension(desiredWidth, desiredHeight);
        }

        // 背景画笔
        public void backgroundPaint() {
            backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            backgroundPaint.setColor(backgroundColor);
            backgroundPaint.setStyle( Paint.Style.FILL_AND_STROKE);
        }

        public void borderPaint() {
            borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            borderPaint.setColor(borderColor);
            borderPaint.setStrokeWidth(borderWidth);
            borderPaint.setStyle( Paint.Style.STROKE);
        }

        // 进度部分
        public void progressPaint() {
            progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            progressPaint.setColor(progressColor);
            progressPaint.setStyle( Paint.Style.FILL_AND_STROKE);
        }

        public void textPaint() {
            textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            textPaint.setColor(textColor);
            textPaint.setTextSize(textSize);
            textPaint.setStyle( Paint.Style.FILL_AND_STROKE);
        }

    @Override
        public void setBackgroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
            this.backgroundPaint.setColor(backgroundColor);
            invalidate();
        }

        public void setProgressColor(int progressColor) {
            this.progressColor = progressColor;
            this.progressPaint.setColor(progressColor);
            invalidate();
        }

        public void setText(String initialText) {
            this.initialText = initialText;
            invalidate();
        }

        public void setProgressText(String progressText) {
            this.progressText = progressText;
            invalidate();
        }

        /**
         * Sets the caption and the progress in one call; setProgress does the clamping and the
         * invalidate.
         */
        public void setProgressText(String progressText, int progress) {
            this.progressText = progressText;
            setProgress(progress);
        }

        public void setFinishText(String finishText) {
            this.finishText = finishText;
            invalidate();
        }


        public void setTextColor(int textColor) {
            this.textColor = textColor;
            this.textPaint.setColor(textColor);
            invalidate();
        }

        /**
         * The size is in pixels and goes straight into the text paint.
         */
        public void setTextSize(int textSize) {
            this.textSize = textSize;
            this.textPaint.setTextSize(textSize);
            invalidate();
        }


        public void setBorderColor(int borderColor) {
            this.borderColor = borderColor;
            this.borderPaint.setColor(borderColor);
            invalidate();
        }

        public void setBorderWidth(float borderWidth) {
            this.borderWidth = borderWidth;
            this.borderPaint.setStrokeWidth(borderWidth);
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
                drawDeterminateProgress(canvas);
        }

        private void drawDeterminateProgress(Canvas canvas) {
         //初始化操作
            onDrawInit(canvas);
            //绘制进度进度
            if (mProgress > 0 && mProgress <= MAX) {
                // At progress 0 no fill is drawn, and only the background shows under the border
                // and text.
                onDrawProgress(canvas);
            }
            //绘制边框
            onDrawBorder(canvas);
            //绘制文本
             onDrawText(canvas);
        }

    public void onDrawInit(Canvas canvas) {
        // The background covers the whole canvas, using the same corner radius on both axes as the
        // fill and the border.
        canvas.drawRoundRect(new RectF(0, 0, canvas.getWidth(), canvas.getHeight()), cornerRadius, cornerRadius,
                backgroundPaint);
    }
    /**
     * 绘制进度条函数
     *
     * @param canvas 画布
     */
    public void onDrawProgress(Canvas canvas) {
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        float radiusSize = cornerRadius;
        // Maps 0..100 onto the full width: with a width of 300 and a progress of 50, progressX is
        // 150.
        float progressX = (width / (float) MAX) * mProgress;
        Path path = new Path();
        // Three shapes are possible: a sliver inside the left rounded corner, a rectangle with
        // rounded left corners, or a shape that also curves into the right corners. The arcs
        // assume the corner radius is no more than half the height and half the width.
        if (progressX <= radiusSize) {
            // Example with radius 24 and progressX 12: acos(0.5) is 60°, and y = 24 − 24·sin 60° ≈
            // 3.22. The fill starts at (12, 3.22) on the top-left arc, sweeps to (0, 24), runs
            // down, and sweeps the bottom-left arc to (12, height − 3.22) before closing along x =
            // 12.
            double angle = Math.acos(1 - progressX / radiusSize);
            double x = progressX;
            double y = radiusSize - Math.sin(angle) * radiusSize;
            path.moveTo((float) x, (float) y);
            path.arcTo(new RectF(0, 0, radiusSize * 2, radiusSize * 2), (float) (180 + Math.toDegrees(angle)), (float) -Math
                    .toDegrees(angle));
            path.lineTo(0, height - radiusSize);
            path.arcTo(new RectF(0, height - radiusSize * 2, radiusSize * 2, height), 180, (float) -Math.toDegrees(angle));
            path.close();
        } else if (progressX <= width - radiusSize) {
            // From (progressX, 0) the path runs left, around both left corners, and back along the
            // bottom to (progressX, height).
            path.moveTo(progressX, 0);
            path.lineTo(radiusSize, 0);
            path.arcTo(new RectF(0, 0, radiusSize * 2, radiusSize * 2), 270, -90);
            path.lineTo(0, height - radiusSize);
            path.arcTo(new RectF(0, height - radiusSize * 2, radiusSize * 2, height), 180, -90);
            path.lineTo(progressX, height);
            path.close();
        } else {
            // Example with width 300, radius 24 and progressX 288: asin(0.5) is 30°, so the
            // top-right arc sweeps from 270° to 300°, ending near (288, 3.22), and the
            // bottom-right arc covers 60° to 90°. At progressX equal to the width the angle is
            // 90°, and the fill is the whole rounded rectangle.
            double angle = Math.asin(1 - (width - progressX) / radiusSize);
            path.moveTo(progressX, 0);
            path.arcTo(new RectF(width - radiusSize * 2, 0, width, radiusSize * 2), 270, (float) Math.toDegrees(angle));
            path.lineTo(progressX, height - radiusSize);
            path.arcTo(new RectF(width - radiusSize * 2, height - radiusSize * 2, width, height), (float) (90 - Math
                    .toDegrees(angle)), (float) Math.toDegrees(angle));
            path.lineTo(radiusSize, height);
            path.arcTo(new RectF(0, height - radiusSize * 2, radiusSize * 2, height), 90, 90);
            path.lineTo(0, radiusSize);
            path.arcTo(new RectF(0, 0, radiusSize * 2, radiusSize * 2), 180, 90);
            path.close();
        }
        canvas.drawPath(path, progressPaint);
    }

        /**
         * 绘制外边框函数
         *
         * @param canvas 画布
         */
        public void onDrawBorder(Canvas canvas) {
            // A width of 0 or less skips the border. The stroke is centered on a rectangle inset
            // by borderWidth, so with a width of 4 it covers the band from 2 to 6 pixels in from
            // each edge.
            if (borderWidth <= 0) {
                return;
            }
         //  缩一个borderWidth
            canvas.drawRoundRect(new RectF(borderWidth, borderWidth, canvas.getWidth() - borderWidth,
                    canvas.getHeight() - borderWidth), cornerRadius, cornerRadius, borderPaint);
        }

        /**
         * 绘制文本函数
         *
         * @param canvas 画布
         */
        public void onDrawText(Canvas canvas) {
            String text = initialText;
            // Caption choice: progress 0 shows initialText, 1 to 99 shows progressText, and 100
            // shows finishText. The inner else pairs with the inner if.
            if(mProgress > 0 && mProgress <= MAX)
                if(mProgress == MAX)
                    text = finishText;
                else
                    text = progressText;
            if (text == null) {
                return;
            }
            Rect bounds = new Rect();
            textPaint.getTextBounds(text, 0, text.length(), bounds);

            // The caption is centered horizontally by its measured width.
            int x = (canvas.getWidth() - bounds.width()) / 2;
            // ascent is negative, so the baseline moves below the middle by half the text height:
            // with ascent −40, descent 10 and height 144, the baseline is 72 + 15 = 87.
            int y = canvas.getHeight()/2 - (int) ((textPaint.descent() + textPaint.ascent()) / 2);
            canvas.drawText(text, x, y, textPaint);
        }

        /**
         * 设置进度
         *
         * @param progress 进度值
         */
        public void setProgress(int progress) {
        this.mProgress = progress;

        // Example: 150 becomes 100, and −5 becomes 0.
        if (mProgress > MAX) {
            mProgress = MAX;
        }

        if (mProgress < MIN) {
            mProgress = MIN;
        }

        invalidate();
    }

        /**
         * dp转px函数
         */
        public int dp2px(final int dp) {
            // The converted value is truncated toward zero by the cast.
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
        }

        /**
         * sp转px函数
         */
        public int sp2px(float spVal) {
            final float scale = getResources().getDisplayMetrics().scaledDensity;
            // Adding 0.5 before the cast rounds to the nearest pixel: 14 sp at a scaledDensity of
            // 2.75 gives 38.5 + 0.5, which becomes 39 px.
            return (int) (spVal * scale + 0.5f);
        }


}
