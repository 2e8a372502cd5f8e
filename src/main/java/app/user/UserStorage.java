/*
 * Static holder shared by the whole process: the server and SIP values, the stored user and
 * settings, and a few formatting helpers; it is never instantiated. User and settings use Java
 * serialization, one file each under the given files directory, through the private read and write
 * helpers. Those helpers print and swallow errors, so a load gives null or defaults and a save
 * simply returns. sipUsername, sipPassword and controller start null here.
 */
package app.user;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.DecimalFormat;

import app.base.BaseCallStateListener;
import app.base.BaseRegistrationListener;
import app.settings.AppSettings;
import app.sip.SipStarter;

import net.raltavo.andorid.voicechanger.api.models.User;

/**
 * The stored user and settings (serialized files in the files dir), the server and SIP settings.
 */
public class UserStorage {

    /**
     * Read once when the class loads; a system property set later has no effect unless this field
     * is reassigned.
     */
    public static String serverUrl = System.getProperty("voicechanger.server", "http://localhost:8080");

    public static String sipDomain = System.getProperty("voicechanger.sip", "localhost");

    public static String sipUsername;

    public static String sipPassword;

    public static BaseRegistrationListener controller;

    /** Null when no user is saved. */
    public static User loadUser(File filesDir) {
        // A file holding another type fails this cast with ClassCastException, which read does not
        // catch.
        return (User) read(new File(filesDir, "user"));
    }

    public static User getUser(File filesDir) {
        return loadUser(filesDir);
    }

    public static void saveUser(User user, File filesDir) {
        write(user, new File(filesDir, "user"));
    }

    /** A new AppSettings when none are saved. */
    public static AppSettings loadSettings(File filesDir) {
        AppSettings settings = (AppSettings) read(new File(filesDir, "settings"));
        // A missing and an unreadable file both give defaults, so callers never get null.
        return settings != null ? settings : new AppSettings();
    }

    public static void saveSettings(AppSettings settings, File filesDir) {
        write(settings, new File(filesDir, "settings"));
    }

    /** True unless the status is a subscribed one (2, 6 or 7, as User.isSubscribed). */
    public static boolean isSubscriptionRequired(int status) {
        // Any other value, including 0 and negatives, counts as needing a subscription.
        return status != 2 && status != 6 && status != 7;
    }

    /** "mm:ss", e.g. 125 gives "02:05". */
    public static String formatDuration(int seconds) {
        DecimalFormat f = new DecimalFormat("00");
        // Integer division gives the minutes and % the rest; minutes above 99 print in full, e.g.
        // 6000 gives "100:00".
        return f.format(seconds / 60) + ":" + f.format(seconds % 60);
    }

    public static String formatSeconds(int seconds) {
        return formatDuration(seconds);
    }

    /** "/var/rec/a-1.wav" gives "a-1". */
    public static String getRecordingName(String recordFile) {
        String name = new File(recordFile).getName();
        int dot = name.lastIndexOf('.');
        // dot > 0 leaves a name such as ".wav" whole, and a name with no dot comes back unchanged.
        return dot > 0 ? name.substring(0, dot) : name;
    }

    public static String getServerUrl() {
        return serverUrl;
    }

    public static String getBaseUrl() {
        return serverUrl;
    }

    public static void addListener(BaseRegistrationListener registrationListener, BaseCallStateListener callStateListener) {
        // Each call builds and starts a new SipStarter.
        new SipStarter(registrationListener, callStateListener).start();
    }

    private static Object read(File file) {
        // A missing file gives null without printing; only failed reads are printed.
        if (!file.exists()) {
            return null;
        }
        // try-with-resources closes the stream on both paths; any exception, including a stored
        // class no longer found, yields null.
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return in.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static void write(Serializable object, File file) {
        // The file is overwritten, not appended, so each save replaces the one before.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(object);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
