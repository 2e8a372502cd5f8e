package app.ui.handlers;

import java.text.DecimalFormat;

import net.raltavo.andorid.voicechanger.activities.HistoryDetailActivity;

/**
 * Writes two values into the seek hint as "a:b", using the DecimalFormat it is given.
 */
public class CallDurationUpdater implements Runnable {
    public final HistoryDetailActivity activity;
    public final DecimalFormat f;
    public final int hours;
    public final int minutes;

    public CallDurationUpdater(HistoryDetailActivity start, DecimalFormat f, int hours, int minutes) {
        this.activity = start;
        this.f = f;
        this.hours = hours;
        this.minutes = minutes;
    }

    @Override
    public void run() {
        // Example: with a "#00" format, 1 and 5 give "01:05".
        activity.seekHint.setText(this.f.format(hours) + ":" + this.f.format(minutes));
    }
}
