/*
 * Turns lists of amounts into custom Views: create and the two statement methods trim the data to
 * the last maxPoints periods and hand label and value arrays to SeriesChartView, while
 * createCateStatView wraps a PieChartView in a ScrollView. Both views lay out everything from the
 * paint's text size, so one sp setting scales margins, legend and labels together. Series share
 * one value scale that always includes zero, and series and slices take colours from COLORS in
 * turn.
 */
package com.veldavio.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.widget.ScrollView;

import com.veldavio.R;
import com.veldavio.activities.StatementItem;
import com.veldavio.activities.TimedItem;
import com.veldavio.data.AmountFormat;

import java.util.List;

/**
 * Builds the statistics charts as plain Views that draw on a Canvas: line and bar charts of
 * amount series over periods, and a pie of category sums. Amounts are cents; a null value is a gap.
 */
public final class ChartViewFactory {
    /**
     * Series s and slice i use index modulo 10, so an eleventh series repeats the first colour.
     */
    private static final int[] COLORS = { 0xFF1E88E5, 0xFFE53935, 0xFF43A047, 0xFFFB8C00,
            0xFF8E24AA, 0xFF00ACC1, 0xFF6D4C41, 0xFFFDD835, 0xFF546E7A, 0xFFD81B60 };

    private ChartViewFactory() {
    }

    /**
     * Line chart of several series, one per row title, over the column titles (asset history).
     * Only the last maxPoints columns are drawn.
     */
    public static View create(Context context, List<String> columnTitles, String[] rowTitles,
            List<List<Long>> sheets, int maxPoints) {
        int n = columnTitles.size();
        // Keeps only the tail: 30 columns with maxPoints 12 give from 18, so columns 18 to 29 are
        // drawn; fewer columns than maxPoints start at 0.
        int from = Math.max(0, n - maxPoints);
        String[] labels = columnTitles.subList(from, n).toArray(new String[0]);
        Long[][] values = new Long[rowTitles.length][];
        // Needs one sheet per row title, each with at least n entries, one per column title.
        for (int i = 0; i < rowTitles.length; i++) {
            values[i] = sheets.get(i).subList(from, n).toArray(new Long[0]);
        }
        return new SeriesChartView(context, false, labels, rowTitles, values);
    }

    /** Line chart of each period's income and expense. */
    public static View createStatementChart(Context context, List<StatementItem> items, int maxPoints) {
        return statementView(context, false, items, maxPoints);
    }

    /** Bar chart of each period's income and expense. */
    public static View createStatementTable(Context context, List<StatementItem> items, int maxPoints) {
        return statementView(context, true, items, maxPoints);
    }

    /** Pie of the rows' sums, with each row's name and percent beside it. */
    public static View createCateStatView(Context context, List<TimedItem> items) {
        // The legend grows with the rows, so the pie scrolls.
        ScrollView scroll = new ScrollView(context);
        scroll.addView(new PieChartView(context, items));
        return scroll;
    }

    private static View statementView(Context context, boolean bars, List<StatementItem> items,
            int maxPoints) {
        // Same tail trimming as create, over the statement items.
        int from = Math.max(0, items.size() - maxPoints);
        List<StatementItem> shown = items.subList(from, items.size());
        String[] labels = new String[shown.size()];
        // Row 0 is income and row 1 expense, matching the order of names and so of colours.
        Long[][] values = new Long[2][shown.size()];
        for (int i = 0; i < labels.length; i++) {
            StatementItem item = shown.get(i);
            labels[i] = item.subtitle;
            values[0][i] = item.incomeTotal;
            values[1][i] = item.expenseTotal;
        }
        String[] names = { context.getString(R.string.g_trans_inc), context.getString(R.string.g_trans_exp) };
        return new SeriesChartView(context, bars, labels, names, values);
    }

    private static Paint newPaint(Context context, float textSp) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Text size in sp is scaled to pixels by scaledDensity, so 11 sp at density 2 gives 22 px.
        paint.setTextSize(textSp * context.getResources().getDisplayMetrics().scaledDensity);
        paint.setColor(0xFF424242);
        return paint;
    }

    /** Series of amounts over labelled periods, drawn as lines or as grouped bars. */
    static final class SeriesChartView extends View {
        final boolean bars;
        final String[] labels;
        final String[] names;
        final Long[][] values;
        private final Paint paint;

        SeriesChartView(Context context, boolean bars, String[] labels, String[] names, Long[][] values) {
            super(context);
            this.bars = bars;
            this.labels = labels;
            this.names = names;
            this.values = values;
            this.paint = newPaint(context, 11);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float text = paint.getTextSize();
            // Margins in text units: left room for the axis amounts, top for the legend, bottom
            // for the period labels.
            float left = text * 5, top = text * 2.5f;
            float right = getWidth() - text, bottom = getHeight() - text * 2;
            // Nothing is drawn without periods or when the view is too small for the plot area.
            if (labels.length == 0 || right <= left || bottom <= top) return;

            // Legend, one coloured name per series.
            float x = left;
            for (int s = 0; s < names.length; s++) {
                paint.setColor(COLORS[s % COLORS.length]);
                canvas.drawRect(x, text * 0.5f, x + text, text * 1.5f, paint);
                canvas.drawText(names[s], x + text * 1.5f, text * 1.4f, paint);
                x += text * 2.5f + paint.measureText(names[s]);
            }

            // Starting both at 0 keeps zero in range, so all-positive data has min 0 and the zero
            // line is the bottom axis.
            long min = 0, max = 0;
            for (Long[] series : values)
                for (Long v : series)
                    if (v != null) {
                        min = Math.min(min, v);
                        max = Math.max(max, v);
                    }
            // A flat range, such as all zero or all null, becomes 0 to 100 so the scale never
            // divides by zero.
            if (max == min) max = min + 100;
            // Plot height 300 px with values from 0 to 6000 gives scale 0.05, so 3000 is drawn 150
            // px above bottom.
            float scale = (bottom - top) / (max - min);
            float zeroY = bottom - (0 - min) * scale;

            paint.setColor(0xFF9E9E9E);
            canvas.drawLine(left, top, left, bottom, paint);
            canvas.drawLine(left, zeroY, right, zeroY, paint);
            paint.setColor(0xFF424242);
            canvas.drawText(AmountFormat.formatAmount(max), text * 0.3f, top + text * 0.4f, paint);
            canvas.drawText(AmountFormat.formatAmount(min), text * 0.3f, bottom, paint);

            float slot = (right - left) / labels.length;
            // Thins labels to about six text heights each: 24 labels at text 22 on a 528 px plot
            // give ceil(24 * 132 / 528) = 6, so every sixth is drawn.
            int labelStep = (int) Math.ceil(labels.length * text * 6 / (right - left));
            for (int i = 0; i < labels.length; i += Math.max(1, labelStep)) {
                String label = labels[i] == null ? "" : labels[i];
                canvas.drawText(label, left + slot * i, bottom + text * 1.5f, paint);
            }

            for (int s = 0; s < values.length; s++) {
                paint.setColor(COLORS[s % COLORS.length]);
                paint.setStrokeWidth(text / 5);
                // Each slot holds one bar per series plus one bar width of spacing: two series in
                // a 90 px slot give 30 px bars.
                float barWidth = slot / (values.length + 1);
                float prevX = 0, prevY = 0;
                boolean hasPrev = false;
                for (int i = 0; i < labels.length; i++) {
                    Long v = values[s][i];
                    if (v == null) {
                        // A null breaks the line, so the next point starts a new segment instead
                        // of joining across the gap.
                        hasPrev = false;
                        continue;
                    }
                    float y = bottom - (v - min) * scale;
                    if (bars) {
                        // The half-bar offset centres the group: in that 90 px slot the bars span
                        // 15 to 45 and 45 to 75.
                        float bx = left + slot * i + barWidth * (s + 0.5f);
                        // Taking min and max lets negative values hang below the zero line.
                        canvas.drawRect(bx, Math.min(y, zeroY), bx + barWidth, Math.max(y, zeroY), paint);
                    } else {
                        float px = left + slot * (i + 0.5f);
                        canvas.drawCircle(px, y, text / 4, paint);
                        if (hasPrev) canvas.drawLine(prevX, prevY, px, y, paint);
                        prevX = px;
                        prevY = y;
                        hasPrev = true;
                    }
                }
            }
        }
    }

    /** Pie of the items' sums (TimedItem.time), the legend listing name and percent. */
    static final class PieChartView extends View {
        final List<TimedItem> items;
        private final Paint paint;
        private final RectF oval = new RectF();

        PieChartView(Context context, List<TimedItem> items) {
            super(context);
            this.items = items;
            this.paint = newPaint(context, 13);
        }

        @Override
        protected void onMeasure(int widthSpec, int heightSpec) {
            // A square for the pie, then one legend row per item.
            int width = MeasureSpec.getSize(widthSpec);
            float text = paint.getTextSize();
            // heightSpec is not consulted: the height is the pie square plus 1.5 text heights per
            // legend row and one more, so the ScrollView around it scrolls.
            setMeasuredDimension(width, (int) (width + text * (items.size() * 1.5f + 1)));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            long total = 0;
            for (TimedItem item : items)
                total += item.time;
            float text = paint.getTextSize();
            float size = getWidth() - text * 2;
            // Nothing is drawn when the sums add to zero or less, which also keeps total from
            // being a divisor of zero.
            if (total <= 0 || size <= 0) return;

            float left = (getWidth() - size) / 2;
            oval.set(left, text, left + size, text + size);
            // -90 degrees starts the first slice at twelve o'clock, and slices follow clockwise.
            float start = -90;
            for (int i = 0; i < items.size(); i++) {
                // Sums of 300 and 100 give sweeps of 270 and 90 degrees.
                float sweep = items.get(i).time * 360f / total;
                paint.setColor(COLORS[i % COLORS.length]);
                canvas.drawArc(oval, start, sweep, true, paint);
                start += sweep;
            }

            // The legend starts one text height below the pie's bottom edge at text + size.
            float y = text * 2 + size;
            for (int i = 0; i < items.size(); i++) {
                TimedItem item = items.get(i);
                paint.setColor(COLORS[i % COLORS.length]);
                canvas.drawRect(text, y, text * 2, y + text, paint);
                paint.setColor(0xFF424242);
                // Each legend row shows the item's name, its formatted sum and its category field.
                canvas.drawText(String.format("%s  %s  %s", item.name, AmountFormat.formatAmount(item.time),
                        item.category), text * 2.5f, y + text * 0.9f, paint);
                y += text * 1.5f;
            }
        }
    }
}
