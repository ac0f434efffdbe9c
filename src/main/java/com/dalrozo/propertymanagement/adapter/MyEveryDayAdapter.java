package com.dalrozo.propertymanagement.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.dalrozo.propertymanagement.network.result.maintenance.PlanDate;
import com.dalrozo.propertymanagement.util.calendar.OnRecycleViewItemClickListener;

import java.util.Calendar;
import java.util.List;

/**
 * One month of the maintenance plan calendar for a 7-column grid, weeks starting on Sunday. The
 * month shown is today's month (year_c, month_c) moved by jumpYear years and jumpMonth months. The
 * cells fill whole weeks, so the days of the neighbouring months before day 1 and after the last
 * day are shown greyed. Days with plans get a dot (red: overdue, green: still to do, blue: done);
 * the selected day is filled, today is ringed.
 */
public class MyEveryDayAdapter extends RecyclerView.Adapter<MyEveryDayAdapter.DayHolder> {
    private static final int PRIMARY = Color.parseColor("#1E88E5");
    private final Context context;
    private final float density;
    private final OnRecycleViewItemClickListener listener;
    private final int showYear, showMonth, firstIndex, daysInMonth, todayIndex;
    /** Per cell "day.month", e.g. "15.3"; the neighbouring months' days carry their own month. */
    private final String[] dayNumber;
    private List<PlanDate> planDates;

    public MyEveryDayAdapter(Context context, Resources res, int jumpMonth, int jumpYear, int year_c, int month_c,
                             int day_c, OnRecycleViewItemClickListener listener) {
        this.context = context;
        this.density = res.getDisplayMetrics().density;
        this.listener = listener;
        Calendar c = Calendar.getInstance();
        // clear zeroes the time fields, so only the date set below counts. month_c is 1-based,
        // while Calendar's month is 0-based.
        c.clear();
        c.set(year_c, month_c - 1, 1);
        c.add(Calendar.YEAR, jumpYear);
        // Calendar carries over: month_c 12 with jumpMonth 1 gives January of the next year, and
        // negative jumps go back the same way.
        c.add(Calendar.MONTH, jumpMonth);
        showYear = c.get(Calendar.YEAR);
        showMonth = c.get(Calendar.MONTH) + 1;
        // Number of blank cells before day 1, from 0 to 6: a month starting on a Wednesday gives 4
        // - 1 = 3.
        firstIndex = c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        daysInMonth = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        // -1 matches no position, so there is no ring when another month is shown. Example:
        // firstIndex 3 and day_c 15 give position 17.
        todayIndex = showYear == year_c && showMonth == month_c ? firstIndex + day_c - 1 : -1;

        // Rounded up to whole weeks: firstIndex 3 and 31 days give (3 + 31 + 6) / 7 * 7 = 35
        // cells.
        dayNumber = new String[(firstIndex + daysInMonth + 6) / 7 * 7];
        // The loop starts on the Sunday before day 1, so the leading cells hold the previous
        // month's last days.
        c.add(Calendar.DAY_OF_MONTH, -firstIndex);
        for (int i = 0; i < dayNumber.length; i++) {
            dayNumber[i] = c.get(Calendar.DAY_OF_MONTH) + "." + (c.get(Calendar.MONTH) + 1);
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    /** The month's plans, one entry per day starting with day 1. */
    public void setPlanDates(List<PlanDate> planDates) {
        this.planDates = planDates;
        notifyDataSetChanged();
    }

    /** Position of day 1, plus 7 (one week row), as the click check expects. */
    public int getStartPositon() {
        return firstIndex + 7;
    }

    /** Position of the month's last day, plus 7. */
    public int getEndPosition() {
        return firstIndex + daysInMonth - 1 + 7;
    }

    /** The cell's date as "day.month", e.g. "15.3". */
    public String getDateByClickItem(int position) {
        return dayNumber[position];
    }

    public String getShowYear() {
        return String.valueOf(showYear);
    }

    public String getShowMonth() {
        return String.valueOf(showMonth);
    }

    @Override
    public int getItemCount() {
        return dayNumber.length;
    }

    @Override
    public DayHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        DayCell cell = new DayCell(context);
        cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (44 * density)));
        return new DayHolder(cell);
    }

    @Override
    public void onBindViewHolder(final DayHolder holder, int position) {
        DayCell cell = (DayCell) holder.itemView;
        // The day of the shown month for this cell; 0 or less, or more than daysInMonth, falls in
        // a neighbouring month.
        int day = position - firstIndex + 1;
        cell.day = dayNumber[position].split("\\.")[0];
        cell.inMonth = day >= 1 && day <= daysInMonth;
        cell.today = position == todayIndex;
        // Plans exist only for the shown month's days; a shorter list leaves the later days
        // without a dot.
        cell.plan = cell.inMonth && planDates != null && day <= planDates.size() ? planDates.get(day - 1) : null;
        cell.invalidate();
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The holder is reused, so the position is read at click time; NO_POSITION means
                // the cell is no longer in the data and is ignored.
                if (listener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    listener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    static class DayHolder extends RecyclerView.ViewHolder {
        DayHolder(View itemView) {
            super(itemView);
        }
    }

    /** Draws one day: the number, a ring for today, a filled circle when selected, a plan dot. */
    private class DayCell extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        String day;
        boolean inMonth, today;
        PlanDate plan;

        DayCell(Context context) {
            super(context);
            paint.setTextAlign(Paint.Align.CENTER);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The text and circle sit 3dp above the centre to leave room for the plan dot below;
            // the circle's radius is 15dp.
            float cx = getWidth() / 2f, cy = getHeight() / 2f - 3 * density, r = 15 * density;
            boolean selected = plan != null && plan.selected;
            int textColor = !inMonth ? Color.parseColor("#CCCCCC") : today ? PRIMARY : Color.parseColor("#333333");
            if (selected || today) {
                // Today's ring is stroked and the selected circle is filled; when both apply,
                // selection wins.
                paint.setStyle(selected ? Paint.Style.FILL : Paint.Style.STROKE);
                paint.setStrokeWidth(density);
                paint.setColor(PRIMARY);
                canvas.drawCircle(cx, cy, r, paint);
                textColor = selected ? Color.WHITE : textColor;
            }
            // Reset to FILL, since the ring above may have left STROKE and the text and dot must
            // be filled.
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(textColor);
            paint.setTextSize(14 * density);
            // ascent is negative, so subtracting half of descent + ascent centres the glyphs on
            // cy.
            canvas.drawText(day, cx, cy - (paint.descent() + paint.ascent()) / 2, paint);
            if (plan != null && (plan.PlanCount > 0 || plan.FinishCount > 0 || plan.OverdueCount > 0)) {
                // Overdue wins over everything else; otherwise the dot is green while fewer are
                // finished than planned, and blue once all are done.
                paint.setColor(Color.parseColor(plan.OverdueCount > 0 ? "#FF7B88"
                        : plan.PlanCount > plan.FinishCount ? "#72E6C8" : "#7DC0FF"));
                canvas.drawCircle(cx, cy + r + 3 * density, 2.5f * density, paint);
            }
        }
    }
}
