/*
 * Serializable holder for three on/off settings, with no behaviour.
 */
package app.settings;

import java.io.Serializable;

public class AppSettings implements Serializable {

    public boolean autoAnswer;

    public boolean recordEnabled;

    public boolean notificationsEnabled;

}
