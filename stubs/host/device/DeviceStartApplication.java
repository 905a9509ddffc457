package device;

import android.content.ComponentName;
import android.content.Intent;

import androidx.work.Configuration;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.google.firebase.FirebaseApp;
import com.google.firebase.sessions.SessionLifecycleService;
import com.rennetra.application.StriveApplication;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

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
 */
public class DeviceStartApplication extends StriveApplication {

    private static final String[] APP_SINGLETONS = {"database.AppDatabase", "app.util.SecurePrefs",
            "app.storage.NoSqlStore", "app.storage.NotificationTable", "app.storage.PlanTable", "app.storage.PlansTable",
            "app.storage.UserIdCardsTable", "app.storage.WellnessHistoryTable", "app.network2.RequestExecutor"};

    @Override
    public void onCreate() {
        AndroidKeyStoreStandIn.install();
        Intent sessions = new Intent(this, SessionLifecycleService.class);
        Shadows.shadowOf(this).setComponentNameAndServiceForBindService(new ComponentName(this, SessionLifecycleService.class),
                Robolectric.buildService(SessionLifecycleService.class, sessions).create().get().onBind(sessions));
        for (String singleton : APP_SINGLETONS) {
            try {
                java.lang.reflect.Field instance = Class.forName(singleton).getDeclaredField("instance");
                instance.setAccessible(true);
                instance.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        FirebaseApp.clearInstancesForTest();
        FirebaseApp.initializeApp(this);
        WorkManagerImpl.setDelegate(null);
        WorkManager.initialize(this, new Configuration.Builder().build());
        super.onCreate();
    }
}
