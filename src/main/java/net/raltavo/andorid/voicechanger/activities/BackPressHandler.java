package net.raltavo.andorid.voicechanger.activities;

/**
 * Back on the first tutorial page. It gets no activity, so it can neither finish nor route: the
 * press is swallowed and the tutorial stays until its last page is done.
 */
public final class BackPressHandler {

    public static void handle() {
    }
}
