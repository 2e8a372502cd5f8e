/*
 * Turns an array of call history entries into list rows showing a name, a time label, a phone type
 * or country label, and a recording icon only when a recording file exists. getView inflates a
 * fresh row on each call. It picks the time label by comparing the call time with today, the start
 * of yesterday and the start of the day eight days back.
 */
package app.ui.handlers;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import app.history.HistoryEntity;
import net.raltavo.andorid.voicechanger.R;

public class CallHistoryAdapter extends ArrayAdapter<HistoryEntity> {
    public final Context context;
    /**
     * The same array given to the superclass; getView indexes it directly by position.
     */
    public final HistoryEntity[] records;

    public CallHistoryAdapter(Context context, HistoryEntity[] objects) {
        super(context, R.layout.layout_history_cell, objects);

        this.records = objects;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.layout_history_cell, parent, false);
        TextView displayNameText = rowView.findViewById(R.id.text_display_name);
        displayNameText.setText(records[position].displayName);
        TextView whenText = rowView.findViewById(R.id.text_when);
        TextView phoneTypeText = rowView.findViewById(R.id.text_phone_type);
        ImageView recordingImage = rowView.findViewById(R.id.recording_available_image);

        long date = records[position].callDate;

        Calendar callTime = Calendar.getInstance();

        // Yesterday at 00:00:00; a call after this that is not today gets the yesterday label.
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        yesterday.set(Calendar.HOUR_OF_DAY, 0);
        yesterday.set(Calendar.MINUTE, 0);
        yesterday.set(Calendar.SECOND, 0);

        // Eight days back at 00:00:00. On a Friday this is the Thursday a week earlier, so a call
        // last Wednesday shows its weekday name.
        Calendar eightDaysAgo = Calendar.getInstance();
        eightDaysAgo.add(Calendar.DATE, -7);
        eightDaysAgo.add(Calendar.DATE, -1);
        eightDaysAgo.set(Calendar.HOUR_OF_DAY, 0);
        eightDaysAgo.set(Calendar.MINUTE, 0);
        eightDaysAgo.set(Calendar.SECOND, 0);

        callTime.setTimeInMillis(date);

        SimpleDateFormat timeSdf = new SimpleDateFormat("HH:mm");
        SimpleDateFormat daySdf = new SimpleDateFormat("EEEE");
        SimpleDateFormat dateSdf = new SimpleDateFormat("dd.MM.yyyy");

        // The checks run from newest to oldest; calls at or before the eight-day mark fall through
        // to a dd.MM.yyyy date.
        if (DateUtils.isToday(date)) {
            whenText.setText(timeSdf.format(callTime.getTime()));
        } else if (callTime.after(yesterday)) {
            whenText.setText(getContext().getString(R.string.yesterday));
        } else if (callTime.after(eightDaysAgo)) {
            whenText.setText(daySdf.format(callTime.getTime()));
        } else {
            whenText.setText(dateSdf.format(callTime.getTime()));
        }

        String pt = records[position].phoneType;
        if (records[position].recordFile == null) {
            // Each row is inflated fresh, so hiding the icon here never carries over to another
            // entry.
            recordingImage.setVisibility(View.GONE);
        }
        // A non-empty phone type wins; otherwise the country code becomes a country name in the
        // default locale, or the unknown string if no name results.
        if (pt != null && pt.length() != 0) {
            phoneTypeText.setText(pt);
        } else if (records[position].country != null) {
            Locale loc = new Locale("", records[position].country);
            if (loc.getDisplayCountry().length() > 0) {
                phoneTypeText.setText(loc.getDisplayCountry());
            } else {
                phoneTypeText.setText(context.getString(R.string.unknown));
            }
        } else {
            phoneTypeText.setText(context.getString(R.string.unknown));
        }
        return rowView;
    }
}
