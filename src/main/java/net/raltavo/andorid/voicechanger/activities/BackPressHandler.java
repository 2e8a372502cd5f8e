package net.raltavo.andorid.voicechanger.activities;

import android.app.Activity;

/**
 * Back on the first tutorial page leaves the screen, as Android's default for Back does.
 */
public final class BackPressHandler {

    public static void handle(Activity activity) {
        activity.finish();
    }
}
