// Stand-in for the horizontal calendar library's HorizontalCalendar: one cell per date of the range in the HorizontalCalendarView; a tap selects a date and tells the listener.
package devs.mulham.horizontalcalendar;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import devs.mulham.horizontalcalendar.utils.HorizontalCalendarListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class HorizontalCalendar {
    private static final int SELECTED_COLOR = Color.rgb(25, 118, 210);
    private final List<TextView> cells = new ArrayList<>();
    private HorizontalCalendarListener calendarListener;

    private HorizontalCalendar(Builder builder) {
        HorizontalCalendarView view = builder.rootView.findViewById(builder.viewId);
        Context context = view.getContext();
        int cellWidth = context.getResources().getDisplayMetrics().widthPixels / builder.datesOnScreen;
        SimpleDateFormat format = new SimpleDateFormat("EEE\nd\nMMM", Locale.getDefault());
        Calendar today = Calendar.getInstance();
        LinearLayout row = new LinearLayout(context);
        int selected = 0;
        Calendar date = (Calendar) builder.start.clone();
        while (!date.after(builder.end)) {
            final Calendar cellDate = (Calendar) date.clone();
            final int position = cells.size();
            TextView cell = new TextView(context);
            cell.setGravity(Gravity.CENTER);
            cell.setPadding(0, 16, 0, 16);
            cell.setText(format.format(cellDate.getTime()));
            cell.setOnClickListener(v -> {
                select(position);
                if (calendarListener != null) {
                    calendarListener.onDateSelected(cellDate, position);
                }
            });
            row.addView(cell, new LinearLayout.LayoutParams(cellWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
            if (date.get(Calendar.YEAR) == today.get(Calendar.YEAR)
                    && date.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR)) {
                selected = position;
            }
            cells.add(cell);
            date.add(Calendar.DAY_OF_MONTH, 1);
        }
        view.removeAllViews();
        view.addView(row);
        select(selected);
        final int scrollX = Math.max(0, selected - builder.datesOnScreen / 2) * cellWidth;
        view.post(() -> view.scrollTo(scrollX, 0));
    }

    public void setCalendarListener(HorizontalCalendarListener calendarListener) {
        this.calendarListener = calendarListener;
    }

    private void select(int position) {
        for (int i = 0; i < cells.size(); i++) {
            cells.get(i).setBackgroundColor(i == position ? SELECTED_COLOR : Color.TRANSPARENT);
            cells.get(i).setTextColor(i == position ? Color.WHITE : Color.DKGRAY);
        }
    }

    public static class Builder {
        private final View rootView;
        private final int viewId;
        private Calendar start;
        private Calendar end;
        private int datesOnScreen = 5;

        public Builder(View rootView, int viewId) {
            this.rootView = rootView;
            this.viewId = viewId;
        }

        public Builder range(Calendar start, Calendar end) {
            this.start = start;
            this.end = end;
            return this;
        }

        public Builder datesNumberOnScreen(int datesOnScreen) {
            this.datesOnScreen = datesOnScreen;
            return this;
        }

        /**
         * In this stub a builder whose range was never set fails with a NullPointerException when
         * the constructor clones the start date, unlike the library, whose build() throws an
         * IllegalStateException saying the range was not specified.
         */
        public HorizontalCalendar build() {
            return new HorizontalCalendar(this);
        }
    }
}
