/*
 * Builds a month calendar entirely in code: a bar with previous and next buttons around a title, a
 * weekday header row, and a grid of 42 day cells, all coloured through DayStyle. onCreate creates
 * the views once. The prev and next buttons move the shared month field, and showMonth then
 * refills every cell. Each cell keeps its Date as its tag, so a click only needs to format that
 * tag and return it.
 */
package com.dd369.doying.calendar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * A month calendar to pick a day, coloured by DayStyle. The chosen day goes back to the caller
 * as extra "time" ("yyyy-MM-dd") with result code 1.
 */
public class DateWidget extends Activity implements View.OnClickListener {
    /**
     * The grid starts each week on Monday, and showMonth's back-step also uses this value, so the
     * header and the day cells stay in the same column order.
     */
    private static final int FIRST_DAY = Calendar.MONDAY;

    // The first day of the month shown
    private final Calendar month = Calendar.getInstance();
    private TextView title;
    /**
     * Six weeks of seven days are enough for any month. The worst case is a Sunday 1st: 6 leading
     * cells plus 31 days is 37, which is within 42.
     */
    private final TextView[] cells = new TextView[42];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The date is pinned to the 1st because showMonth steps back from this date to fill the
        // first row. Adding whole months keeps it on the 1st.
        month.set(Calendar.DAY_OF_MONTH, 1);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // This colour shows through the 1 px cell margins as grid lines.
        root.setBackgroundColor(DayStyle.iColorFrameHeader);

        LinearLayout bar = row(root);
        Button prev = new Button(this);
        prev.setText("<");
        title = new TextView(this);
        title.setGravity(Gravity.CENTER);
        title.setTextColor(DayStyle.iColorText);
        Button next = new Button(this);
        next.setText(">");
        bar.addView(prev);
        // A width of 0 with weight 1 gives the title all the space left between the two buttons.
        bar.addView(title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        bar.addView(next);
        prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                month.add(Calendar.MONTH, -1);
                showMonth();
            }
        });
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                month.add(Calendar.MONTH, 1);
                showMonth();
            }
        });

        LinearLayout header = row(root);
        for (int i = 0; i < 7; i++) {
            // Saturday and Sunday columns get the holiday colours in the header, just as isHoliday
            // colours them in the grid.
            int weekDay = DayStyle.getWeekDay(i, FIRST_DAY);
            boolean holiday = isHoliday(weekDay);
            TextView tv = cell(header);
            tv.setText(DayStyle.getWeekDayName(weekDay));
            tv.setBackgroundColor(DayStyle.getColorFrameHeader(holiday));
            tv.setTextColor(DayStyle.getColorTextHeader(holiday, weekDay));
        }
        for (int r = 0; r < 6; r++) {
            LinearLayout line = row(root);
            for (int c = 0; c < 7; c++) {
                TextView tv = cell(line);
                tv.setOnClickListener(this);
                // Cells are stored row by row, so row r, column c is index r*7+c. showMonth fills
                // them in this order, one day per cell.
                cells[r * 7 + c] = tv;
            }
        }
        setContentView(root);
        showMonth();
    }

    private LinearLayout row(LinearLayout root) {
        LinearLayout row = new LinearLayout(this);
        // The row height is 48 dp converted to pixels. For example, a density of 2.0 gives 96 px.
        root.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                (int) (48 * getResources().getDisplayMetrics().density)));
        return row;
    }

    private TextView cell(LinearLayout row) {
        TextView tv = new TextView(this);
        tv.setGravity(Gravity.CENTER);
        // Every cell has width 0 and weight 1, so each row splits into seven equal columns.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
        lp.setMargins(1, 1, 1, 1);
        row.addView(tv, lp);
        return tv;
    }

    private static boolean isHoliday(int weekDay) {
        return weekDay == Calendar.SATURDAY || weekDay == Calendar.SUNDAY;
    }

    private void showMonth() {
        title.setText(new SimpleDateFormat("yyyy年MM月").format(month.getTime()));
        // The date is cloned so that walking the grid leaves month on the 1st. The back-step is
        // (weekday - Monday + 7) % 7. A Wednesday 1st (4) gives (4-2+7)%7 = 2, so the grid opens
        // on the Monday before. A Monday 1st gives 0, and a Sunday 1st (1) gives 6.
        Calendar day = (Calendar) month.clone();
        // Back to the first column's weekday before the 1st
        day.add(Calendar.DAY_OF_MONTH, -((day.get(Calendar.DAY_OF_WEEK) - FIRST_DAY + 7) % 7));
        Calendar today = Calendar.getInstance();
        for (TextView cell : cells) {
            // Days from the previous or next month are left blank and disabled, but they still
            // take background colours.
            boolean inMonth = day.get(Calendar.MONTH) == month.get(Calendar.MONTH);
            int weekDay = day.get(Calendar.DAY_OF_WEEK);
            // Today is matched by year and day of year, so the time of day plays no part.
            boolean isToday = day.get(Calendar.YEAR) == today.get(Calendar.YEAR)
                    && day.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR);
            cell.setText(inMonth ? String.valueOf(day.get(Calendar.DAY_OF_MONTH)) : "");
            cell.setEnabled(inMonth);
            cell.setTag(day.getTime());
            cell.setBackgroundColor(DayStyle.getColorBkg(isHoliday(weekDay), isToday));
            cell.setTextColor(DayStyle.getColorText(isHoliday(weekDay), isToday, weekDay));
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    @Override
    public void onClick(View v) {
        // Only cells inside the shown month are enabled, so only they reach this point, each
        // carrying the Date that showMonth stored in its tag.
        String time = new SimpleDateFormat("yyyy-MM-dd").format((Date) v.getTag());
        setResult(1, new Intent().putExtra("time", time));
        finish();
    }
}
