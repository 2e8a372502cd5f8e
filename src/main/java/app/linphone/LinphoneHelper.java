/*
 * Holds one shared helper around the running Linphone core, plus static utilities for seeding
 * files from raw resources and for reading the Linphone config. The helper's constructor takes the
 * core from LinphoneManager.getCore, so getInstance works only after the manager is set and
 * startLibLinphone has created its core; otherwise the constructor throws. registerSipAccount then
 * replaces any account on that core with a single UDP SIP registration.
 */
package app.linphone;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.linphone.core.AVPFMode;
import org.linphone.core.Address;
import org.linphone.core.AuthInfo;
import org.linphone.core.Config;
import org.linphone.core.Core;
import org.linphone.core.CoreException;
import org.linphone.core.Factory;
import org.linphone.core.ProxyConfig;
import org.linphone.core.Transports;
import org.linphone.mediastream.Log;

import app.util.StringUtils;

public class LinphoneHelper {
    /**
     * Volatile so the double-checked lock in getInstance hands other threads a fully built helper.
     */
    public volatile static LinphoneHelper instance;
    public Core core = null;

    public LinphoneHelper() {
        core = LinphoneManager.getCore();
        core.enableEchoCancellation(true);
        core.enableEchoLimiter(true);
    }

    public static void copyFromRawResource(Context c, int ressourceId, String path) throws IOException {
        // The full path is used only for the existence check; the copy is written by bare file
        // name into the app's private files directory.
        File file = new File(path);
        // An existing file is never overwritten, so a resource changed after the first copy is not
        // recopied.
        if (!file.exists()) {
            // Both streams are closed on an I/O error too.
            try (FileOutputStream outputStream = c.openFileOutput(file.getName(), Context.MODE_PRIVATE);
                 InputStream inputStream = c.getResources().openRawResource(ressourceId)) {
                byte[] buff = new byte[8048];
                int read = 0;
                while ((read = inputStream.read(buff)) != -1) {
                    outputStream.write(buff, 0, read);
                }
                outputStream.flush();
            }
        }
    }

    /**
     * Returns the live core's Config when the manager is set and not destroyed; otherwise it
     * builds a separate Config object from the .linphonerc file.
     */
    public static Config getLinphoneConfig(Context context) {
        Core mLc = null;
        if (LinphoneManager.isInstanciated()) {
            mLc = LinphoneManager.getCoreIfManagerNotDestroyed();
        }

        if (mLc != null) {
            return mLc.getConfig();
        } else {
            // Both branches read the same path, because dotLinphoneRcPath is also the files
            // directory plus /.linphonerc.
            if (!LinphoneManager.isInstanciated()) {
                Log.w("LinphoneManager not instanciated yet...");
                String lRunningConfigFilePath = context.getFilesDir().getAbsolutePath() + "/.linphonerc";
                return Factory.instance().createConfig(lRunningConfigFilePath);
            } else {
                return Factory.instance().createConfig(LinphoneManager.getInstance().dotLinphoneRcPath);
            }
        }
    }

    public static LinphoneHelper getInstance() {
        if (instance == null) {
            synchronized (LinphoneHelper.class) {
                if (instance == null) {
                    instance = new LinphoneHelper();
                }
            }
        }

        return instance;
    }

    public void registerSipAccount(String username, String password, String tenant) throws CoreException {
        String identity = "sip:" + username + "@" + tenant;
        String domain = StringUtils.concat("sip:", tenant);

        Address proxy = Factory.instance().createAddress(domain);
        Address address = Factory.instance().createAddress(identity);

        AuthInfo info = Factory.instance().createAuthInfo(username, null, password, null, null, tenant);

        ProxyConfig config = core.createProxyConfig();
        config.setIdentityAddress(address);
        config.setServerAddr(proxy.asStringUriOnly());
        config.setAvpfRrInterval(0);
        config.setAvpfMode(AVPFMode.Disabled);
        config.enableQualityReporting(false);
        config.setQualityReportingCollector(null);
        config.setQualityReportingInterval(0);
        config.enableRegister(true);

        // Every existing proxy config is dropped first, so afterwards the core holds only this
        // account.
        core.clearProxyConfig();

        Transports transports = core.getTransports();
        // In Linphone's Transports, 0 turns a transport off and -1 asks for a random port, which
        // leaves UDP as the only SIP transport.
        transports.setTcpPort(0);
        transports.setDtlsPort(0);
        transports.setTlsPort(0);
        transports.setUdpPort(-1);
        core.setTransports(transports);

        // The timeout is in milliseconds; the account is added before it is made the default.
        core.setSipTransportTimeout(5000);
        core.addProxyConfig(config);
        core.addAuthInfo(info);
        core.setDefaultProxyConfig(config);
    }
}
