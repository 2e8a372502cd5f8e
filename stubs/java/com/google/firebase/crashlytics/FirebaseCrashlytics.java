// Stand-in for Firebase Crashlytics (com.google.firebase:firebase-crashlytics): the real library is served but cannot
// start without a FirebaseApp and a Firebase project's API key, which the app does not have and may not be made.
// It keeps every exception it is given, in order, in `recorded` (readable by tests), instead of sending it.
package com.google.firebase.crashlytics;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    public final List<Throwable> recorded = new CopyOnWriteArrayList<>();

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void recordException(Throwable throwable) {
        recorded.add(throwable);
    }
}
