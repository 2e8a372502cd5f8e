// Stand-in for the Linphone SIP engine (not served): the listener of a Core. It declares the callbacks the app
// overrides; they default to doing nothing, so a listener overrides only those it needs.
// This stand-in calls onRegistrationStateChanged and onCallStateChanged.
package org.linphone.core;

/**
 * In the Linphone library, CoreListener declares these callbacks as abstract, and empty bodies
 * come from the CoreListenerStub class. In this stub, every callback has an empty default body, so
 * an implementation that leaves some callbacks out still compiles here.
 */
public interface CoreListener {
    default void onGlobalStateChanged(Core core, GlobalState state, String message) {
    }

    default void onCallStateChanged(Core core, Call call, Call.State state, String message) {
    }

    default void onCallStatsUpdated(Core core, Call call, CallStats stats) {
    }

    default void onCallEncryptionChanged(Core core, Call call, boolean on, String authenticationToken) {
    }

    default void onTransferStateChanged(Core core, Call transfered, Call.State newCallState) {
    }

    default void onInfoReceived(Core core, Call call, InfoMessage message) {
    }

    default void onSubscriptionStateChanged(Core core, Event event, SubscriptionState state) {
    }

    default void onNotifyReceived(Core core, Event event, String notifiedEvent, Content body) {
    }

    default void onSubscribeReceived(Core core, Event event, String subscribeEvent, Content body) {
    }

    default void onPublishStateChanged(Core core, Event event, PublishState state) {
    }

    default void onConfiguringStatus(Core core, ConfiguringState status, String message) {
    }

    default void onNetworkReachable(Core core, boolean reachable) {
    }

    default void onMessageReceived(Core core, ChatRoom room, ChatMessage message) {
    }

    default void onMessageReceivedUnableDecrypt(Core core, ChatRoom room, ChatMessage message) {
    }

    default void onIsComposingReceived(Core core, ChatRoom room) {
    }

    default void onCallCreated(Core core, Call call) {
    }

    default void onVersionUpdateCheckResultReceived(Core core, VersionUpdateCheckResult result, String version, String url) {
    }

    default void onChatRoomStateChanged(Core core, ChatRoom room, ChatRoom.State state) {
    }

    default void onQrcodeFound(Core core, String result) {
    }

    default void onCallLogUpdated(Core core, CallLog log) {
    }

    default void onFriendListCreated(Core core, FriendList list) {
    }

    default void onFriendListRemoved(Core core, FriendList list) {
    }

    default void onReferReceived(Core core, String referTo) {
    }

    default void onEcCalibrationAudioInit(Core core) {
    }

    default void onEcCalibrationAudioUninit(Core core) {
    }

    default void onEcCalibrationResult(Core core, EcCalibratorStatus status, int delayMs) {
    }

    default void onAuthenticationRequested(Core core, AuthInfo authInfo, AuthMethod method) {
    }

    default void onNotifyPresenceReceived(Core core, Friend linphoneFriend) {
    }

    default void onNotifyPresenceReceivedForUriOrTel(Core core, Friend linphoneFriend, String uriOrTel, PresenceModel presenceModel) {
    }

    default void onNewSubscriptionRequested(Core core, Friend linphoneFriend, String url) {
    }

    default void onRegistrationStateChanged(Core core, ProxyConfig cfg, RegistrationState state, String message) {
    }

    default void onDtmfReceived(Core core, Call call, int dtmf) {
    }

    default void onLogCollectionUploadStateChanged(Core core, Core.LogCollectionUploadState state, String info) {
    }

    default void onLogCollectionUploadProgressIndication(Core core, int offset, int total) {
    }

    default void onBuddyInfoUpdated(Core core, Friend linphoneFriend) {
    }
}
