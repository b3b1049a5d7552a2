/*
 * Stores the waveform bytes handed to updateVisualizer and redraws them as a polyline. Each pair
 * of neighbouring samples becomes one segment, spread evenly over the full width and scaled about
 * the vertical middle.
 */
package org.talbevan.android.sidamp.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws the Visualizer's waveform bytes as one line across the view, 0 on its middle, as the
 * oscilloscope reads them.
 */
public class VisualizationView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private byte[] bytes;
    private float[] points;

    public VisualizationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(2f);
        paint.setColor(0xFF0088FF);
    }

    public void updateVisualizer(byte[] bytes) {
        this.bytes = bytes;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bytes == null || bytes.length < 2) {
            return;
        }
        // Four floats per segment: 1024 bytes give 1023 segments and 4092 floats, and the array is
        // reallocated only when that count changes.
        if (points == null || points.length != (bytes.length - 1) * 4) {
            points = new float[(bytes.length - 1) * 4];
        }
        float stepX = getWidth() / (float) (bytes.length - 1);
        float scaleY = getHeight() / 256f;
        float middle = getHeight() / 2f;
        for (int i = 0; i < bytes.length - 1; i++) {
            points[i * 4] = i * stepX;
            // A signed byte from -128 to 127, times height/256, stays inside the view, and
            // positive values go up because y grows downward.
            points[i * 4 + 1] = middle - bytes[i] * scaleY;
            points[i * 4 + 2] = (i + 1) * stepX;
            points[i * 4 + 3] = middle - bytes[i + 1] * scaleY;
        }
        canvas.drawLines(points, paint);
    }
}
