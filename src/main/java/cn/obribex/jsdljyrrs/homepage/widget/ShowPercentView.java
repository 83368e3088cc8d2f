/*
 * Draws a square gauge: a label near the top, a large number with a "min" unit in the middle, and
 * an arc of short tick marks around the edge. The number comes from the percent XML attribute or
 * from setPercent, which triggers a redraw. onMeasure forces the view to be square, so the
 * centre-based drawing in onDraw lines up. The low and high colour attributes are read into
 * fields, but the ticks are drawn only in the all-line colour.
 */
package cn.obribex.jsdljyrrs.homepage.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import cn.obribex.jsdljyrrs.R;

/**
 * 百分比 公里路程
 */

public class ShowPercentView extends View {
    /**
     * Drawn as the central number, followed by the "min" unit.
     */
    private int percent;//百分比
    private int allLineColor;//一圈刻度的颜色
    private int percentLineColorLow;
    private int percentLineColorHight;
    /**
     * Text sizes are given to Paint in raw pixels.
     */
    private int textSize = 140;
    private int textSize1 = 44;

    private int allLineWidth = 3;//一圈刻度的宽度
    private int percentLineWidth = 4;

    private Paint percentPaint;
    private Paint textPaint,textPaint1,textPaint2;
    /**
     * Tick length in pixels; each tick runs inward from the edge of the view by this much.
     */
    private int lineHeight = 16;//刻度长度

    public ShowPercentView(Context context) {
        super(context);
        init(null, 0);
    }

    public ShowPercentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public ShowPercentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle){
        // Any attribute missing from XML falls back to the defaults below; the one-argument
        // constructor passes null attrs, so every default applies.
        final TypedArray a = getContext().obtainStyledAttributes(attrs,R.styleable.ShowPercentView,defStyle,0);
        // The defaults are 0, gray, green and red.
        percent = a.getInt(R.styleable.ShowPercentView_percent,0);
        allLineColor = a.getColor(R.styleable.ShowPercentView_percentAllLineColor,Color.GRAY);
        percentLineColorLow = a.getColor(R.styleable.ShowPercentView_percentColorLow,Color.GREEN);
        percentLineColorHight = a.getColor(R.styleable.ShowPercentView_percentColorUpper,Color.RED);

        // recycle hands the TypedArray back, so it must not be read after this point.
        a.recycle();

        percentPaint = new Paint();
        percentPaint.setAntiAlias(true);//抗锯齿


        textPaint = new Paint();
        textPaint.setTextSize(textSize);
        textPaint.setAntiAlias(true);//抗锯齿

        textPaint1 = new Paint();
        textPaint1.setTextSize(textSize1);
        textPaint1.setAntiAlias(true);//抗锯齿
        textPaint1.setColor(Color.WHITE);

        textPaint2 = new Paint();
        textPaint2.setTextSize(textSize1);
        textPaint2.setAntiAlias(true);//抗锯齿
        textPaint2.setColor(Color.parseColor("#DDDEDF"));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // onMeasure makes the view square, so pointX and pointY mark the centre of the square.
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        int pointX = width/2;
        int pointY = height/2;

        //绘制百分比
        float textWidth = textPaint.measureText(percent+"");

        textPaint.setColor(Color.parseColor("#FFD200"));
        float textWidth1 = textPaint1.measureText("30天平均到达");
        // The label baseline is at two thirds of the centre height, with the division done first
        // in integers; for example, pointY 300 gives 200, and pointY 301 also gives 200.
        canvas.drawText("30天平均到达",pointX-textWidth1/2,pointY/3*2,textPaint1);//绘制文本

        textPaint1.measureText("min");
        // The unit starts where the centred number ends and shares its baseline, pointY plus half
        // the text size; for example, pointY 300 with size 140 gives a baseline of 370.
        canvas.drawText("min",pointX+textWidth/2,pointY+textPaint.getTextSize()/2,textPaint2);//绘制文本
        // Shifting left by half the measured width centres the number horizontally.
        canvas.drawText(percent+"",pointX-textWidth/2,pointY+textPaint.getTextSize()/2,textPaint);//绘制文本


        //画刻度周围圆上的刻度
        percentPaint.setColor(allLineColor);
        percentPaint.setStrokeWidth(allLineWidth);
        // 94 ticks spaced 2.8 degrees apart cover 93 × 2.8 = 260.4 degrees.
        float degrees = 2.8f;
        // save and restore undo the translate and every rotation, so later drawing is unaffected.
        canvas.save();//保存
        // After this translate, (0,0) is the left edge at mid-height and (pointX,0) is the centre,
        // so each rotate below pivots around the middle of the view.
        canvas.translate(0,pointY);//移动坐标系
        // Starting 40 degrees back puts the first tick below the left side; each 2.8-degree
        // clockwise step moves the ticks over the top to about 40 degrees below the right side,
        // leaving the bottom open.
        canvas.rotate(-40,pointX,0);//旋转
        for(int i=0;i<94;i++){
            canvas.drawLine(0,0,lineHeight,0,percentPaint);
            canvas.rotate(degrees,pointX,0);
        }
        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int widthsize = MeasureSpec.getSize(widthMeasureSpec);
        int heightsize = MeasureSpec.getSize(heightMeasureSpec);

        // Uses the smaller of the two sizes for both sides, ignoring the measure mode; for
        // example, 600 by 800 becomes 600 by 600.
        if(widthsize<heightsize){
            heightsize = widthsize;
        }

        setMeasuredDimension(heightsize,heightsize);
    }


    /**
     * 设置百分比
     * @param percent
     */
    public void setPercent(int percent){
        this.percent = percent;
        // postInvalidate schedules a redraw and can be called from any thread.
        postInvalidate();
    }
}
