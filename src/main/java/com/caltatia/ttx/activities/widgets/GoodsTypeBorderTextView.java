/*
 * Draws a 2-pixel divider-coloured line along the right and bottom edges of a TextView, on top of
 * the normal text drawing.
 */
package com.caltatia.ttx.activities.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.caltatia.ttx.R;

public class GoodsTypeBorderTextView extends TextView {

    private Paint p;

    public GoodsTypeBorderTextView(Context context) {
        this(context, null);
    }

    public GoodsTypeBorderTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GoodsTypeBorderTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        p = new Paint();
        p.setAntiAlias(true);
        p.setColor(getContext().getResources().getColor(R.color.divider_c8d1db));
        // The stroke is centred on each line, and onDraw places the lines exactly on the right and
        // bottom edges, so about half of each stroke falls outside the view.
        p.setStrokeWidth(2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Drawing after super paints the border over any background or text already drawn.
        super.onDraw(canvas);
        canvas.drawLine(getWidth(), 0, getWidth(), getHeight(), p);
        canvas.drawLine(0, getHeight(), getWidth(), getHeight(), p);
    }
}
