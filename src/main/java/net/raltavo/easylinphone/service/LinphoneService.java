package net.raltavo.easylinphone.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.base.BaseController;
import app.base.BaseModel;
import app.linphone.LinphoneManager;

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
import org.linphone.core.CoreListener;
import org.linphone.core.EcCalibratorStatus;
import org.linphone.core.Event;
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

/**
 * Starts the SIP core with itself as its listener and hands call and registration events on to
 * settings and config (set by SipStarter). The other CoreListener callbacks do nothing.
 */
public class LinphoneService extends Service implements CoreListener {
    public static BaseModel settings;
    public static BaseController config;

    /** True once the manager exists and its core has been created. */
    public static boolean isReady() {
        return LinphoneManager.isInstanciated() && LinphoneManager.getCore() != null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LinphoneManager.instance = new LinphoneManager(this);
        LinphoneManager.instance.startLibLinphone(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onGlobalStateChanged(Core core, GlobalState state, String message) {

    }

    /** Hands the call state on to the listener SipStarter set, if any. */
    @Override
    public void onCallStateChanged(Core core, Call call, Call.State state, String message) {
        if (settings != null) {
            settings.onCallStateChanged(core, call, state, message);
        }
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

    /** Hands the registration state on to the listener SipStarter set, if any. */
    @Override
    public void onRegistrationStateChanged(Core core, ProxyConfig cfg, RegistrationState state, String message) {
        if (config != null) {
            config.onRegistrationStateChanged(core, cfg, state, message);
        }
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
