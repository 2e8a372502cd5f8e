/*
 * Shows a text view with the text captured at construction; the rates load task argument is not
 * stored.
 */
package app.ui.handlers;

import android.view.View;
import android.widget.TextView;

import net.raltavo.andorid.voicechanger.activities.TabbedActivity;

public class ShowTextRunnable implements Runnable {
    public final TextView view;
    public final String text;


    public ShowTextRunnable(TabbedActivity.RatesLoadTask ratesLoadTask, TextView textView, String text) {
        this.view = textView;
        this.text = text;
    }

    @Override
    public void run() {
        view.setVisibility(View.VISIBLE);
        view.setText(text);
    }
}
