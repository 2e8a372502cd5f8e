package app.ui.handlers;

import java.text.DecimalFormat;

import net.raltavo.andorid.voicechanger.activities.HistoryDetailActivity;

/**
 * Writes the playback minutes and seconds into the seek hint as "mm:ss", using the DecimalFormat
 * it is given.
 */
public class PlaybackTimeUpdater implements Runnable {
    public final HistoryDetailActivity activity;
    public final DecimalFormat format;
    public final int minutes;
    public final int seconds;

    public PlaybackTimeUpdater(HistoryDetailActivity activity, DecimalFormat format, int minutes, int seconds) {
        this.activity = activity;
        this.format = format;
        this.minutes = minutes;
        this.seconds = seconds;
    }

    @Override
    public void run() {
        // Example: with a "#00" format, 1 and 5 give "01:05".
        activity.seekHint.setText(this.format.format(minutes) + ":" + this.format.format(seconds));
    }
}
