/*
 * Releases a MediaPlayer once playback completes, freeing its resources; the player cannot be used
 * afterwards, and the activity argument is ignored.
 */
package app.ui.handlers;

import android.media.MediaPlayer;

import net.raltavo.andorid.voicechanger.activities.TabbedActivity;

public class ReleasePlayerListener implements MediaPlayer.OnCompletionListener {
    public ReleasePlayerListener(TabbedActivity tabbedActivity) {
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        mp.release();
    }
}
