/*
 * Paints a rounded bubble with a left-pointing triangle behind the layout's children, leaving a
 * blank strip at the bottom. The constructor turns dp sizes into pixels, widens left and bottom
 * padding by those sizes so children stay inside the body, and enables onDraw, which rebuilds one
 * path from the current width and height on each draw.
 */
package cn.obribex.jsdljyrrs.severeweather.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 气泡背景的LinearLayout，左侧带一个指向时间轴节点的小三角，底部留出与下一个气泡的间隔
 */
public class MyBubbleLinearLayout extends LinearLayout {

    private Paint paint;
    private Path path;
    private RectF rectF;
    private float arrowWidth;   // 三角宽度
    private float arrowHeight;  // 三角高度
    private float arrowTop;     // 三角距顶部距离
    private float radius;       // 圆角
    private float bottomGap;    // 与下一个气泡的间隔(时间轴的线不断开)

    public MyBubbleLinearLayout(Context context) {
        this(context, null);
    }

    public MyBubbleLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        arrowWidth = 8 * density;
        arrowHeight = 12 * density;
        arrowTop = 10 * density;
        radius = 5 * density;
        bottomGap = 8 * density;

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        path = new Path();
        rectF = new RectF();

        // ViewGroup默认不调用onDraw
        setWillNotDraw(false);
        // 内容不压在三角和间隔上
        setPadding(getPaddingLeft() + (int) arrowWidth, getPaddingTop(), getPaddingRight(),
                getPaddingBottom() + (int) bottomGap);
    }

    /**
     * 设置气泡颜色
     *
     * @param color
     */
    public void setBubbleColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        path.reset();
        // At density 2 and a 100px-tall view, the body spans x 16 to the full width and y 0 to 84.
        rectF.set(arrowWidth, 0, getWidth(), getHeight() - bottomGap);
        path.addRoundRect(rectF, radius, radius, Path.Direction.CW);
        // The triangle's base lies on the body's left edge with its apex at x 0; at density 2 the
        // base runs from y 20 to 44 and the apex sits at 32.
        path.moveTo(arrowWidth, arrowTop);
        path.lineTo(0, arrowTop + arrowHeight / 2);
        path.lineTo(arrowWidth, arrowTop + arrowHeight);
        path.close();
        canvas.drawPath(path, paint);
        super.onDraw(canvas);
    }
}
