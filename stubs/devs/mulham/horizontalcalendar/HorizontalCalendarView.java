// Stand-in for the horizontal calendar library's HorizontalCalendarView: a horizontal scroller that HorizontalCalendar fills with date cells.
package devs.mulham.horizontalcalendar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class HorizontalCalendarView extends HorizontalScrollView {

    public HorizontalCalendarView(Context context) {
        super(context);
    }

    public HorizontalCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
