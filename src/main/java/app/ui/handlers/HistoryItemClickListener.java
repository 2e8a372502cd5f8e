/*
 * Opens the detail screen for a tapped history row, passing the entry as the history extra.
 */
package app.ui.handlers;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import app.history.HistoryEntity;
import net.raltavo.andorid.voicechanger.activities.HistoryDetailActivity;
import net.raltavo.andorid.voicechanger.activities.TabbedActivity;

public class HistoryItemClickListener implements AdapterView.OnItemClickListener {
    public final TabbedActivity.HistoryLoadTask handler;

    public HistoryItemClickListener(TabbedActivity.HistoryLoadTask handler) {
        this.handler = handler;
    }

    public void onItemClick(AdapterView<?> parent, final View view,
                            final int position, long id) {

        // The list position indexes historyEntries directly, so the list must be built from that
        // same array in the same order.
        final HistoryEntity item = handler.activity.historyEntries[position];

        Intent intent = new Intent(handler.context, HistoryDetailActivity.class);
        // putExtra accepts the entity only as a Serializable or Parcelable value.
        intent.putExtra("history", item);
        handler.activity.startActivity(intent);
    }
}
