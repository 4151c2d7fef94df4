/*
 * Counts down to a wall-clock end time as HH:mm:ss text, refreshing once a second through a
 * Runnable that reposts itself on the view's queue. setEndTime clears the five-minute warning and
 * restarts the tick; attaching to a window restarts it and detaching stops it. The listener gets
 * remainFiveMinutes once per end time, and timeEnd whenever a tick finds the time past, which also
 * ends the ticking.
 */
package com.dd369.doying.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Countdown to an end time (milliseconds since 1970), shown as HH:mm:ss and updated each
 * second. The ClockListener hears when five minutes are left and when the time is up.
 */
public class CustomDigitalClock extends TextView {

    /**
     * In milliseconds, the same unit as System.currentTimeMillis.
     */
    private static final long FIVE_MINUTES = 5 * 60 * 1000;

    private long endTime;
    /**
     * Makes the five-minute callback fire once per end time; setEndTime clears it.
     */
    private boolean warned;
    private ClockListener clockListener;

    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            long left = endTime - System.currentTimeMillis();
            if (left <= 0) {
                setText("00:00:00");
                if (clockListener != null) {
                    clockListener.timeEnd();
                }
                // No repost: the countdown stops here until setEndTime or a reattach runs the
                // ticker again.
                return;
            }
            if (left <= FIVE_MINUTES && !warned) {
                warned = true;
                if (clockListener != null) {
                    clockListener.remainFiveMinutes();
                }
            }
            long s = left / 1000;
            // Hours are not capped at 24: for example, left = 90061000 ms gives s = 90061, shown
            // as 25:01:01.
            setText(String.format("%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60));
            postDelayed(this, 1000);
        }
    };

    public CustomDigitalClock(Context context) {
        super(context);
    }

    public CustomDigitalClock(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
        warned = false;
        // Removing the pending tick first keeps a single chain of reposts alive; running it now
        // updates the text at once.
        removeCallbacks(ticker);
        ticker.run();
    }

    public void setClockListener(ClockListener clockListener) {
        this.clockListener = clockListener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Zero means no end time was set, so no tick starts.
        if (endTime > 0) {
            removeCallbacks(ticker);
            ticker.run();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(ticker);
        super.onDetachedFromWindow();
    }

    public interface ClockListener {
        void timeEnd();

        void remainFiveMinutes();
    }
}
