/*
 * Sets up the process-wide Linphone core: it lays out file paths under the app's files directory,
 * seeds them from raw resources, creates and configures the core, and drives it with a timer. The
 * static accessors read the static instance and destroyed fields. getInstance and getCore throw
 * when no manager is set, while getCoreIfManagerNotDestroyed returns null. configureCore depends
 * on the static instance already pointing at a manager. Every CoreListener callback here is an
 * empty stub.
 */
package app.linphone;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import net.raltavo.andorid.voicechanger.R;

import org.linphone.core.AuthInfo;
import org.linphone.core.AuthMethod;
import org.linphone.core.Call;
import org.linphone.core.CallLog;
import org.linphone.core.CallStats;
import org.linphone.core.ChatMessage;
import org.linphone.core.ChatRoom;
import org.linphone.core.ConfiguringState;
import org.linphone.core.Content;
import org.linphone.core.Core;
import org.linphone.core.CoreException;
import org.linphone.core.CoreListener;
import org.linphone.core.EcCalibratorStatus;
import org.linphone.core.Event;
import org.linphone.core.Factory;
import org.linphone.core.Friend;
import org.linphone.core.FriendList;
import org.linphone.core.GlobalState;
import org.linphone.core.InfoMessage;
import org.linphone.core.PresenceModel;
import org.linphone.core.ProxyConfig;
import org.linphone.core.PublishState;
import org.linphone.core.RegistrationState;
import org.linphone.core.SubscriptionState;
import org.linphone.core.VersionUpdateCheckResult;
import org.linphone.mediastream.Log;

import app.util.StringUtils;

public class LinphoneManager implements CoreListener {
    /**
     * The constructor does not assign this, so getInstance keeps throwing until something sets it.
     */
    public static LinphoneManager instance;
    public Context context;
    /**
     * Static, and reset to false by each constructor; when it is true, getInstance throws its
     * "already destroyed" message and getCoreIfManagerNotDestroyed returns null.
     */
    public static boolean destroyed = false;
    public Core core;
    /**
     * Set only once startLibLinphone reaches scheduling; it stays null if startup fails earlier.
     */
    public Timer timer;
    public String lpConfigXsdPath = null;
    public String linphoneRcPath = null;
    public String dotLinphoneRcPath = null;
    public String ringPath = null;
    public String ringbackPath = null;
    public String playFilePath = null;
    public String chatDbPath = null;

    public LinphoneManager(final Context c) {
        context = c;
        // Native debug logging is on only when the lowercased manufacturer contains "huaw".
        Factory.instance().setDebugMode(Build.MANUFACTURER.toLowerCase().contains("huaw"), "sample-linphone");

        destroyed = false;
        // Every path below sits directly in the files directory, where copyFromRawResource writes.
        String basePath = context.getFilesDir().getAbsolutePath();
        lpConfigXsdPath = StringUtils.concat(basePath, "/lpconfig.xsd");
        linphoneRcPath = StringUtils.concat(basePath, "/linphonerc");
        dotLinphoneRcPath = StringUtils.concat(basePath, "/.linphonerc");
        ringPath = StringUtils.concat(basePath, "/oldphone_mono.wav");
        ringbackPath = StringUtils.concat(basePath, "/ringback.wav");
        playFilePath = StringUtils.concat(basePath, "/toy_mono.wav");
        chatDbPath = StringUtils.concat(basePath, "/linphone-history.db");
    }

    /**
     * Never returns null: it returns the instance or throws, with a separate message when
     * destroyed is set.
     */
    public static final synchronized LinphoneManager getInstance() {
        if (instance != null) return instance;

        if (destroyed) {
            throw new RuntimeException(
                    "Linphone Manager was already destroyed. "
                            + "Better use getCoreIfManagerNotDestroyed and check returned value");
        }

        throw new RuntimeException("Linphone Manager should be created before accessed");
    }

    /**
     * Throws via getInstance when no manager is set, and returns null until startLibLinphone has
     * created the core.
     */
    public static final synchronized Core getCore() {
        return getInstance().core;
    }

    /**
     * Logs and returns null instead of throwing; it can still return null if the core is not
     * created yet.
     */
    public static synchronized Core getCoreIfManagerNotDestroyed() {
        if (destroyed || instance == null) {
            Log.e("Trying to get linphone core while LinphoneManager already destroyed or not created");
            return null;
        }

        return getCore();
    }

    /**
     * Unsynchronized, and it ignores the destroyed flag.
     */
    public static final boolean isInstanciated() {
        return instance != null;
    }

    /**
     * Each copy is skipped when its target exists, so this is cheap on repeated starts; the
     * factory rc is passed by bare name and still lands in the files directory.
     */
    public final void copyRawResources() throws IOException {
        LinphoneHelper.copyFromRawResource(context, R.raw.oldphone_mono, ringPath);
        LinphoneHelper.copyFromRawResource(context, R.raw.ringback, ringbackPath);
        LinphoneHelper.copyFromRawResource(context, R.raw.toy_mono, playFilePath);

        LinphoneHelper.copyFromRawResource(context, R.raw.linphonerc_default, dotLinphoneRcPath);
        LinphoneHelper.copyFromRawResource(context, R.raw.linphonerc_factory, (new File(linphoneRcPath)).getName());
        LinphoneHelper.copyFromRawResource(context, R.raw.lpconfig, lpConfigXsdPath);
    }

    /**
     * Runs after startLibLinphone has created the core; every setter here assumes core is
     * non-null.
     */
    public final synchronized void configureCore() throws CoreException {
        setUserAgent();
        core.setRemoteRingbackTone(ringbackPath);
        core.setRing(ringPath);
        core.setPlayFile(playFilePath);
        core.setChatDatabasePath(chatDbPath);

        // The processor count is only logged and is not passed to the core.
        int availableCores = Runtime.getRuntime().availableProcessors();
        Log.w("LinphoneManager", "MediaStreamer : " + availableCores + " cores detected and configured");

        // This goes through the static getCore rather than the field, so it throws
        // RuntimeException when instance is unset. That is not a CoreException, so it escapes the
        // inner catch in startLibLinphone and reaches the outer one.
        getCore().migrateToMultiTransport();

        core.setNetworkReachable(true);
        core.enableEchoCancellation(true);
        core.enableAdaptiveRateControl(true);

        // Writes to whichever Config LinphoneHelper resolves: this core's own when the static
        // instance is live, else one read separately from .linphonerc.
        LinphoneHelper.getLinphoneConfig(context).setInt("audio", "codec_bitrate_limit", 36);
        core.setPreferredVideoSizeByName("720p");
        core.setUploadBandwidth(1536);
        core.setDownloadBandwidth(1536);
    }

    public final void setUserAgent() {
        try {
            // versionName can be null; the numeric versionCode is then used as the version text.
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            if (versionName == null) {
                versionName = String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
            }

            core.setUserAgent("FunnyCaller", versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Order: copy resources, create the core from the rc files, attach the listener, configure,
     * then start the timer. Any exception before the timer line is logged and thrown on to the caller
     * as a RuntimeException, and the timer is never started. A failed configureCore is logged and
     * startup continues.
     */
    public final synchronized void startLibLinphone(final Context context) {
        try {
            copyRawResources();

            // The parameter context shadows the field. The core reads .linphonerc as its config
            // and linphonerc as its factory config, both copied just before.
            core = Factory.instance().createCore(dotLinphoneRcPath, linphoneRcPath, context);

            // Registers the passed context as the listener, not this manager. A context that is
            // not a CoreListener throws ClassCastException, which the outer catch wraps.
            core.addListener((CoreListener) context);
            try {
                configureCore();
            } catch (CoreException e) {
                Log.e(e);
            }

            // Drives the core's iterate loop on the main thread every 20 ms
            TimerTask lTask = new TimerTask() {
                public void run() {
                    // A new Handler is made on each tick; posting moves the work from the timer
                    // thread to the main thread, so iterate never runs on the timer thread.
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // core is read when the runnable runs on the main thread, not when it
                            // is posted.
                            if (core != null) {
                                core.iterate();
                            }
                        }
                    });
                }
            };
            timer = new Timer("Linphone Scheduler");
            // Zero delay and a 20 ms period; Timer.schedule is fixed-delay, so a late tick pushes
            // later ones back instead of bunching them.
            timer.schedule(lTask, 0, 20);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("LinphoneManager", "startLibLinphone: cannot start linphone");
            throw new RuntimeException("cannot start linphone", e);
        }
    }

    /**
     * Each callback from here down is empty, so this manager ignores every core event even if it
     * is registered as a listener.
     */
    @Override
    public void onGlobalStateChanged(Core core, GlobalState state, String message) {

    }

    @Override
    public void onCallStateChanged(Core core, Call call, Call.State state, String message) {

    }

    @Override
    public void onCallStatsUpdated(Core core, Call call, CallStats stats) {

    }

    @Override
    public void onCallEncryptionChanged(Core core, Call call, boolean on, String authenticationToken) {

    }

    @Override
    public void onTransferStateChanged(Core core, Call transfered, Call.State newCallState) {

    }

    @Override
    public void onInfoReceived(Core core, Call call, InfoMessage message) {

    }

    @Override
    public void onSubscriptionStateChanged(Core core, Event event, SubscriptionState state) {

    }

    @Override
    public void onNotifyReceived(Core core, Event event, String notifiedEvent, Content body) {

    }

    @Override
    public void onSubscribeReceived(Core core, Event event, String subscribeEvent, Content body) {

    }

    @Override
    public void onPublishStateChanged(Core core, Event event, PublishState state) {

    }

    @Override
    public void onConfiguringStatus(Core core, ConfiguringState status, String message) {

    }

    @Override
    public void onNetworkReachable(Core core, boolean reachable) {

    }

    @Override
    public void onMessageReceived(Core core, ChatRoom room, ChatMessage message) {

    }

    @Override
    public void onMessageReceivedUnableDecrypt(Core core, ChatRoom room, ChatMessage message) {

    }

    @Override
    public void onIsComposingReceived(Core core, ChatRoom room) {

    }

    @Override
    public void onCallCreated(Core core, Call call) {

    }

    @Override
    public void onVersionUpdateCheckResultReceived(Core core, VersionUpdateCheckResult result, String version, String url) {

    }

    @Override
    public void onChatRoomStateChanged(Core core, ChatRoom room, ChatRoom.State state) {

    }

    @Override
    public void onQrcodeFound(Core core, String result) {

    }

    @Override
    public void onCallLogUpdated(Core core, CallLog log) {

    }

    @Override
    public void onFriendListCreated(Core core, FriendList list) {

    }

    @Override
    public void onFriendListRemoved(Core core, FriendList list) {

    }

    @Override
    public void onReferReceived(Core core, String referTo) {

    }

    @Override
    public void onEcCalibrationAudioInit(Core core) {

    }

    @Override
    public void onEcCalibrationAudioUninit(Core core) {

    }

    @Override
    public void onEcCalibrationResult(Core core, EcCalibratorStatus status, int delayMs) {

    }

    /**
     * Empty, so nothing here supplies credentials when the core asks for them.
     */
    @Override
    public void onAuthenticationRequested(Core core, AuthInfo authInfo, AuthMethod method) {

    }

    @Override
    public void onNotifyPresenceReceived(Core core, Friend linphoneFriend) {

    }

    @Override
    public void onNotifyPresenceReceivedForUriOrTel(Core core, Friend linphoneFriend, String uriOrTel, PresenceModel presenceModel) {

    }

    @Override
    public void onNewSubscriptionRequested(Core core, Friend linphoneFriend, String url) {

    }

    /**
     * Registration results from registerSipAccount or refreshRegisters are not seen here.
     */
    @Override
    public void onRegistrationStateChanged(Core core, ProxyConfig cfg, RegistrationState state, String message) {

    }

    @Override
    public void onDtmfReceived(Core core, Call call, int dtmf) {

    }

    @Override
    public void onLogCollectionUploadStateChanged(Core core, Core.LogCollectionUploadState state, String info) {

    }

    @Override
    public void onLogCollectionUploadProgressIndication(Core core, int offset, int total) {

    }

    @Override
    public void onBuddyInfoUpdated(Core core, Friend linphoneFriend) {

    }
}
