// Stand-in for the horizontal calendar library's HorizontalCalendarListener: told when a date cell is tapped.
package devs.mulham.horizontalcalendar.utils;

import java.util.Calendar;

public interface HorizontalCalendarListener {
    void onDateSelected(Calendar date, int position);
}
