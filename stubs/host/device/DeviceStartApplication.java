package device;

import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import androidx.work.Configuration;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.google.firebase.FirebaseApp;
import com.google.firebase.sessions.SessionLifecycleService;
import com.rennetra.application.StriveApplication;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/**
 * Device stand-in for the start of the app process, set as Robolectric's application in
 * robolectric.properties: on a phone the key store exists, and FirebaseInitProvider and
 * androidx.startup's InitializationProvider (from the merged manifest) run before
 * Application.onCreate, setting up FirebaseApp from the google-services values and WorkManager.
 * Robolectric has no key store and runs no content providers, so this does the same first, then
 * the app's own StriveApplication.onCreate. Each test gets a new application in the same class
 * loader, so the previous test's instances go first, as in a new process (the libraries' ones,
 * and the app's own singletons that hold the previous test's files). Robolectric also binds
 * no services: Firebase Sessions binds its SessionLifecycleService, so its binder is handed over.
 * A phone's connected network reaches the internet; Robolectric's default network lacks that
 * capability, so it is given it. The previous test's app requests end first, as with its
 * process. Work that a previous test's app left running on library threads would have died with
 * its process; here it may throw into Crashlytics' handler, which ends the
 * JVM when there is no default handler, so the JVM's own behaviour (print the exception) is the
 * default handler.
 */
public class DeviceStartApplication extends StriveApplication {

    /**
     * The previous test's OkHttp calls end first as well, with those its other requests start as
     * they end: OkHttp names the thread that runs a call, its callback included, after the URL.
     */
    private static void awaitOkHttpCalls() {
        long deadline = System.currentTimeMillis() + 30_000;
        while (System.currentTimeMillis() < deadline
                && Thread.getAllStackTraces().keySet().stream().anyMatch(thread -> thread.getName().startsWith("OkHttp http"))) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static final String[] APP_SINGLETONS = {"database.AppDatabase", "app.util.SecurePrefs",
            "app.storage.NoSqlStore", "app.storage.NotificationTable", "app.storage.PlanTable", "app.storage.PlansTable",
            "app.storage.UserIdCardsTable", "app.storage.WellnessHistoryTable", "app.network2.RequestExecutor"};

    @Override
    public void onCreate() {
        if (Thread.getDefaultUncaughtExceptionHandler() == null) {
            Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
                System.err.print("Exception in thread \"" + thread.getName() + "\" ");
                e.printStackTrace();
            });
        }
        AndroidKeyStoreStandIn.install();
        Intent sessions = new Intent(this, SessionLifecycleService.class);
        Shadows.shadowOf(this).setComponentNameAndServiceForBindService(new ComponentName(this, SessionLifecycleService.class),
                Robolectric.buildService(SessionLifecycleService.class, sessions).create().get().onBind(sessions));
        awaitOkHttpCalls();
        for (String singleton : APP_SINGLETONS) {
            try {
                java.lang.reflect.Field instance = Class.forName(singleton).getDeclaredField("instance");
                instance.setAccessible(true);
                Object previous = instance.get(null);
                if (previous instanceof app.network2.RequestExecutor) {
                    // The previous test's requests end as with its process: none queued is sent, and
                    // what one in flight does next (a resend) finds the executor shut.
                    java.lang.reflect.Field pool = previous.getClass().getDeclaredField("executor");
                    pool.setAccessible(true);
                    java.util.concurrent.ExecutorService executor = (java.util.concurrent.ExecutorService) pool.get(previous);
                    executor.shutdownNow();
                    executor.awaitTermination(30, java.util.concurrent.TimeUnit.SECONDS);
                }
                instance.set(null, null);
            } catch (ReflectiveOperationException | InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        awaitOkHttpCalls();
        try {
            // FileProvider keeps each authority's roots (the previous test's folders) in a static map.
            java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((java.util.Map<?, ?>) roots.get(null)).clear();
            // One per process, dropped: LocalBroadcastManager (the previous test's screens are registered
            // in it), and play-services-auth's signed-in Google account, its store (bound to the
            // previous test's context) and its in-memory copy.
            for (String[] holder : new String[][]{{"androidx.localbroadcastmanager.content.LocalBroadcastManager", "mInstance"},
                    {"com.google.android.gms.auth.api.signin.internal.Storage", "zab"},
                    {"com.google.android.gms.auth.api.signin.internal.zbn", "zbd"}}) {
                java.lang.reflect.Field instance = Class.forName(holder[0]).getDeclaredField(holder[1]);
                instance.setAccessible(true);
                instance.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        ConnectivityManager connectivity = getSystemService(ConnectivityManager.class);
        NetworkCapabilities internet = ShadowNetworkCapabilities.newInstance();
        Shadows.shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        Shadows.shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), internet);
        FirebaseApp.clearInstancesForTest();
        FirebaseApp.initializeApp(this);
        WorkManagerImpl.setDelegate(null);
        WorkManager.initialize(this, new Configuration.Builder().build());
        super.onCreate();
    }
}
