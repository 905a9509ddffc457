// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, jitpack only, not served): a
// bar chart view. It draws the bars of its data inside a window of visible x values, with the
// axis labels its formatters give, marks the highlighted bar, and selects a bar when it is tapped.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

public class BarChart extends View {
    private static final float LABEL_SPACE = 40f;

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private final YAxis axisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    /**
     * Never drawn by this stub's onDraw, and neither are the right axis, the y-axis labels or grid
     * lines, all of which the library renders.
     */
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Description description = new Description();
    private BarData data;
    private Highlight highlight;
    private OnChartValueSelectedListener listener;
    private boolean drawValueAboveBar = true;
    /**
     * Stored but never read, as are scaleEnabled and autoScaleMinMax: this stub has no pinch or
     * drag handling, unlike the library, whose touch listener zooms and scrolls the chart.
     */
    private boolean pinchZoom;
    private boolean scaleEnabled = true;
    private boolean drawBarShadow;
    private boolean drawGridBackground;
    private boolean autoScaleMinMax;
    private float visibleRangeMax = Float.MAX_VALUE;
    private float visibleRangeMin;
    private float viewLeftX;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.listener = listener;
    }

    public void setDrawValueAboveBar(boolean enabled) {
        drawValueAboveBar = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    public void setDrawBarShadow(boolean enabled) {
        drawBarShadow = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public void setAutoScaleMinMaxEnabled(boolean enabled) {
        autoScaleMinMax = enabled;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setDescription(Description description) {
        this.description = description;
    }

    public Description getDescription() {
        return description;
    }

    public void setData(BarData data) {
        this.data = data;
        this.highlight = null;
        notifyDataSetChanged();
    }

    public BarData getBarData() {
        return data;
    }

    public void setVisibleXRangeMaximum(float range) {
        visibleRangeMax = range;
    }

    public void setVisibleXRangeMinimum(float range) {
        visibleRangeMin = range;
    }

    /** Recomputes the bounds of the data and axes and redraws. */
    public void notifyDataSetChanged() {
        if (data != null) {
            data.calcMinMax();
            xAxis.calculate(data.getXMin() - 0.5f, data.getXMax() + 0.5f);
            float yMin = Math.min(0f, data.getYMin());
            axisLeft.calculate(yMin, data.getYMax());
            axisRight.calculate(yMin, data.getYMax());
        }
        moveViewToX(viewLeftX);
    }

    /** Scrolls so that the visible window starts at x, kept inside the x axis range. */
    public void moveViewToX(float x) {
        float range = visibleRange();
        viewLeftX = Math.max(xAxis.mAxisMinimum, Math.min(x, xAxis.mAxisMaximum - range));
        invalidate();
    }

    /** Selects the bar of h (null clears), telling the listener when callListener is set. */
    public void highlightValue(Highlight h, boolean callListener) {
        BarEntry entry = null;
        if (h != null && data != null) {
            BarDataSet set = data.getDataSetByIndex(h.getDataSetIndex());
            entry = set == null ? null : set.getEntryForXValue(h.getX());
        }
        highlight = entry == null ? null : h;
        if (callListener && listener != null) {
            if (highlight == null) {
                listener.onNothingSelected();
            } else {
                listener.onValueSelected(entry, highlight);
            }
        }
        invalidate();
    }

    public Highlight getHighlight() {
        return highlight;
    }

    private float visibleRange() {
        float full = xAxis.mAxisMaximum - xAxis.mAxisMinimum;
        float range = Math.min(full, Math.max(visibleRangeMin, Math.min(visibleRangeMax, full)));
        return range <= 0f ? 1f : range;
    }

    private float toPixelX(float x) {
        return getPaddingLeft() + (x - viewLeftX) / visibleRange() * plotWidth();
    }

    private float plotWidth() {
        return Math.max(1f, getWidth() - getPaddingLeft() - getPaddingRight());
    }

    private float toPixelY(float y) {
        float top = getPaddingTop() + LABEL_SPACE;
        float bottom = getHeight() - getPaddingBottom() - LABEL_SPACE;
        float span = axisLeft.mAxisMaximum - axisLeft.mAxisMinimum;
        return bottom - (y - axisLeft.mAxisMinimum) / (span <= 0f ? 1f : span) * (bottom - top);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setTextSize(28f);
        if (data == null || data.getEntryCount() == 0) {
            paint.setColor(Color.rgb(247, 189, 51));
            canvas.drawText("No chart data available.", getPaddingLeft(), getHeight() / 2f, paint);
            return;
        }
        float baseline = toPixelY(Math.max(0f, axisLeft.mAxisMinimum));
        if (drawGridBackground) {
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(getPaddingLeft(), toPixelY(axisLeft.mAxisMaximum), getWidth() - getPaddingRight(), baseline, paint);
        }
        float half = data.getBarWidth() / 2f;
        for (int setIndex = 0; setIndex < data.getDataSets().size(); setIndex++) {
            BarDataSet set = data.getDataSets().get(setIndex);
            for (BarEntry entry : set.getEntries()) {
                if (entry.getX() + half < viewLeftX || entry.getX() - half > viewLeftX + visibleRange()) {
                    continue;
                }
                float left = toPixelX(entry.getX() - half);
                float right = toPixelX(entry.getX() + half);
                if (drawBarShadow) {
                    paint.setColor(Color.rgb(215, 215, 215));
                    canvas.drawRect(left, toPixelY(axisLeft.mAxisMaximum), right, baseline, paint);
                }
                float top = toPixelY(entry.getY());
                paint.setColor(set.getColor());
                canvas.drawRect(left, Math.min(top, baseline), right, Math.max(top, baseline), paint);
                if (highlight != null && highlight.getDataSetIndex() == setIndex && highlight.getX() == entry.getX()) {
                    paint.setColor(Color.argb(set.getHighLightAlpha(), 0, 0, 0));
                    canvas.drawRect(left, Math.min(top, baseline), right, Math.max(top, baseline), paint);
                }
                if (set.isDrawValuesEnabled()) {
                    paint.setColor(set.getValueTextColor());
                    String value = set.getValueFormatter().getFormattedValue(entry.getY());
                    canvas.drawText(value, left, drawValueAboveBar ? top - 8f : top + 32f, paint);
                }
                if (xAxis.isEnabled() && xAxis.isDrawLabelsEnabled()) {
                    paint.setColor(xAxis.getTextColor());
                    String label = xAxis.getValueFormatter().getFormattedValue(entry.getX());
                    float y = xAxis.getPosition() == XAxis.XAxisPosition.TOP ? getPaddingTop() + 28f : getHeight() - getPaddingBottom() - 8f;
                    canvas.drawText(label, left, y, paint);
                }
            }
        }
        paint.setColor(xAxis.getAxisLineColor());
        canvas.drawLine(getPaddingLeft(), baseline, getWidth() - getPaddingRight(), baseline, paint);
        if (description.isEnabled() && description.getText() != null) {
            paint.setColor(description.getTextColor());
            canvas.drawText(description.getText(), getPaddingLeft(), getPaddingTop() + 28f, paint);
        }
    }

    /** A tap on a bar selects it and tells the listener. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (data == null || !data.isHighlightEnabled()) {
            return super.onTouchEvent(event);
        }
        // Only a finished tap selects a bar. Unlike the library, tapping the bar that is already
        // highlighted selects it again rather than clearing the selection.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            float x = viewLeftX + (event.getX() - getPaddingLeft()) / plotWidth() * visibleRange();
            float half = data.getBarWidth() / 2f;
            for (int setIndex = 0; setIndex < data.getDataSets().size(); setIndex++) {
                for (BarEntry entry : data.getDataSets().get(setIndex).getEntries()) {
                    if (Math.abs(entry.getX() - x) <= half) {
                        highlightValue(new Highlight(entry.getX(), setIndex, -1), true);
                        return true;
                    }
                }
            }
            highlightValue(null, true);
        }
        return true;
    }
}
