package net.raltavo.andorid.voicechanger.call;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;

import app.history.HistoryDao_Impl;
import app.history.HistoryDetailEntity;
import app.history.HistoryEntity;
import app.linphone.LinphoneHelper;
import app.linphone.LinphoneManager;
import app.user.UserStorage;

import java.util.Arrays;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import net.raltavo.andorid.voicechanger.api.models.User;
import net.raltavo.andorid.voicechanger.db.AppDatabase;
import net.raltavo.easylinphone.service.LinphoneService;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.linphone.core.CoreException;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.AppServer;

/** The app server stand-in, a stored user, the SIP service and the history database, fresh per test. */
@RunWith(RobolectricTestRunner.class)
public abstract class CallTestBase {
    static final String PHONE = "77001112233";
    static final String PWD = "secret";

    AppServer server;
    Application app;

    @Before
    public void startServer() {
        app = RuntimeEnvironment.getApplication();
        server = AppServer.start(0);
        UserStorage.serverUrl = server.url();
        AppDatabase.instance = null;
        LinphoneHelper.instance = null;
    }

    @After
    public void stopAll() {
        server.stop();
        if (LinphoneManager.instance != null) {
            LinphoneManager.instance.timer.cancel();
            LinphoneManager.instance = null;
        }
        LinphoneService.callStateListener = null;
        if (AppDatabase.instance != null) {
            AppDatabase.instance.close();
        }
    }

    /** A user known to the server and saved on the device. */
    User saveUser(String operator, int status, int balance) {
        User u = new User();
        u.setPhone(PHONE);
        u.setSipLogin(PHONE);
        u.setSipPassword(PWD);
        u.setOperator(operator);
        u.setSubscriptionStatus(status);
        u.setBalance(balance);
        u.setFreeSeconds(60);
        server.putUser(u);
        UserStorage.saveUser(u, app.getFilesDir());
        return u;
    }

    /** Starts the SIP service with the saved user's account, as the main screen registers it. */
    static void startSip() throws CoreException {
        Robolectric.buildService(LinphoneService.class).create();
        LinphoneHelper.getInstance().registerSipAccount(PHONE, PWD, UserStorage.sipDomain);
    }

    /** Runs the main looper (SIP iterate, UI posts) until the condition holds. */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    /** The first row's columns joined by '|', or null. */
    String row(String sql) {
        try (Cursor c = AppDatabase.getInstance(app).getOpenHelper().getReadableDatabase().query(sql)) {
            if (!c.moveToFirst()) {
                return null;
            }
            StringBuilder b = new StringBuilder(c.getString(0));
            for (int i = 1; i < c.getColumnCount(); i++) {
                b.append('|').append(c.getString(i));
            }
            return b.toString();
        }
    }

    /** Inserts a history row and its details through the DAOs, off the main thread as Room wants. */
    void insert(HistoryEntity h, HistoryDetailEntity... details) throws Exception {
        AppDatabase db = AppDatabase.getInstance(app);
        Executors.newSingleThreadExecutor().submit(() -> {
            h.id = ((HistoryDao_Impl) db.historyDao()).__insertionAdapterOfHistoryEntity.insertAndReturnId(h);
            for (HistoryDetailEntity d : details) {
                d.historyId = h.id;
            }
            db.historyDetailDao().insert(Arrays.asList(details));
            return null;
        }).get();
    }
}
