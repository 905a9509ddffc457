/*
 * Gathers this app's package metadata, starts the settings load and acts on the loaded settings by
 * creating, reloading or updating the app with the Crashlytics service. initPackageInfo fills the
 * version and name fields that createAppRequest and createSettings read, so it must succeed before
 * either runs. requestSettings chains three steps on one executor: waiting for data-collection
 * permission, SettingsLoadContinuation, then AutoConfigContinuation, which calls back into
 * applySettings.
 */
package crashlytics.settings;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.concurrent.Executor;

import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.internal.Logger;
import com.google.firebase.crashlytics.internal.common.CommonUtils;
import com.google.firebase.crashlytics.internal.common.CrashlyticsCore;
import com.google.firebase.crashlytics.internal.common.DataCollectionArbiter;
import com.google.firebase.crashlytics.internal.common.DeliveryMechanism;
import com.google.firebase.crashlytics.internal.common.IdManager;
import com.google.firebase.crashlytics.internal.network.HttpRequestFactory;

/** Controller for managing app settings. */
public class SettingsController {

 private final Context context;
 private final FirebaseApp appDataSource;
 /**
  * A single HttpRequestFactory, shared by the create and update providers and by createSettings.
  */
 private final HttpRequestFactory cachedSettings;
 private String packageName;
 private PackageManager packageManager;
 private PackageInfo packageInfo;
 private String installationId;
 private String versionCode;
 private String versionName;
 private String appName;
 private IdManager idManager;
 private DataCollectionArbiter settingsFetcher;
 private String targetSdkVersion;


 public SettingsController(FirebaseApp dataSource, Context context, IdManager idManager,
  DataCollectionArbiter settingsFetcher) {
  cachedSettings = new HttpRequestFactory();
  this.appDataSource = dataSource;
  this.context = context;
  this.idManager = idManager;
  this.settingsFetcher = settingsFetcher;
 }

 private h8.a_2 createAppRequest(String orgId, String appIdentifier) {

  // The instance id is derived from the mapping file id, the app identifier, and the versionName
  // and versionCode fields that initPackageInfo sets.
  final String hash = CommonUtils.createInstanceIdFrom(
   CommonUtils.getMappingFileId(getContext()),
   appIdentifier,
   versionName,
   versionCode);

  final String installerPackageName = getIdManager().getInstallerPackageName();
  // The installer package name selects the DeliveryMechanism whose id goes into the request.
  final int displayVersionId = DeliveryMechanism.determineFrom(installerPackageName).getId();
  return new h8.a_2(
   orgId,
   appIdentifier,
   installerPackageName,
   versionName,
   versionCode,
   hash,
   appName,
   displayVersionId,
   targetSdkVersion,
   "0");
 }

 private IdManager getIdManager() {
  return idManager;
 }

 private static String getSdkVersion() {
  return CrashlyticsCore.getVersion();
 }

 /**
  * The branch depends on settings.a. "new" first creates the app and reloads only if that
  * succeeds, and "configured" reloads at once. Any other value triggers an update only when
  * settings.f is true. settings.f is never checked in the first two cases, so "configured" with f
  * set to true reloads without an update.
  */
 final void applySettings(
  h8.b_2 settings, String appIdentifier, g8.e_2 settingsLoader,
  Executor executor, boolean isNewInstall) {

  if ("new".equals(settings.a)) {
   if (createAppOnServer(settings, appIdentifier, isNewInstall)) {
    settingsLoader.o(g8.c_2.SKIP_CACHE_LOOKUP, executor);
   } else {
    Logger.getLogger().e("Failed to create app with Crashlytics service.", null);
   }
  } else if ("configured".equals(settings.a)) {
   settingsLoader.o(g8.c_2.SKIP_CACHE_LOOKUP, executor);
  } else if (settings.f) {
   Logger.getLogger().d("Server says an update is required - forcing a full App update.");
   updateExistingApp(settings, appIdentifier, isNewInstall);
  }
 }

 private boolean createAppOnServer(h8.b_2 settings, String appIdentifier,
  boolean isNewInstall) {

  h8.a_2 appRequestData =
   createAppRequest(settings.e, appIdentifier);

  i8.b_2 createAppProvider =
   new i8.b_2(getApiEndpoint(), settings.b, cachedSettings, getSdkVersion());
  return createAppProvider.i(appRequestData, isNewInstall);
 }

 private boolean updateExistingApp(h8.b_2 settings, String appIdentifier,
  boolean isNewInstall) {
  h8.a_2 appRequestData =
   createAppRequest(settings.e, appIdentifier);
  i8.e_2 updateAppProvider =
   new i8.e_2(getApiEndpoint(), settings.b, cachedSettings, getSdkVersion());
  return updateAppProvider.i(appRequestData, isNewInstall);
 }

 /**
  * Each step runs only if the previous one succeeded, since every link uses onSuccessTask.
  */
 public void requestSettings(Executor executor, g8.e_2 settingsLoader) {
  String appIdentifier = appDataSource.getOptions().getApplicationId();
  SettingsLoadContinuation continuation = new SettingsLoadContinuation(this, settingsLoader);
  settingsFetcher.waitForDataCollectionPermission()
   .onSuccessTask(executor, continuation)
   .onSuccessTask(executor, new AutoConfigContinuation(this, appIdentifier, settingsLoader, executor));
 }

 public Context getContext() {
  return context;
 }

 String getApiEndpoint() {
  return u7.j_2.u(context, "com.crashlytics.ApiEndpoint");
 }

 /**
  * Returns false when the package is not found, leaving the fields after the failing call unset. A
  * null versionName becomes "0.0".
  */
 public boolean initPackageInfo() {
  try {
   installationId = idManager.getInstallIds().getCrashlyticsInstallId();
   packageManager = context.getPackageManager();
   packageName = context.getPackageName();
   packageInfo = packageManager.getPackageInfo(packageName, 0);
   // The integer version code is stored as text; 42 becomes "42".
   versionCode = Integer.toString(packageInfo.versionCode);
   versionName = packageInfo.versionName == null ? "0.0" : packageInfo.versionName;
   appName = packageManager.getApplicationLabel(context.getApplicationInfo()).toString();
   targetSdkVersion = Integer.toString(context.getApplicationInfo().targetSdkVersion);
   return true;
  } catch (PackageManager.NameNotFoundException e) {
   Logger.getLogger().e("Failed init", e);
  }
  return false;
 }

 /**
  * A SettingsFetchErrorHandler is attached to the task from settings.p(executor), so a failure of
  * that task is logged. The settings object is returned without waiting for the task to finish.
  */
 public g8.e_2 createSettings(Context context,
  FirebaseApp app, Executor executor) {
  String appIdentifier = app.getOptions().getApplicationId();
  g8.e_2 settings =
   g8.e_2.l(context,
    appIdentifier,
    getIdManager(),
    cachedSettings,
    versionCode, versionName,
    getApiEndpoint(),
    settingsFetcher);
  settings.p(executor)
   .continueWith(executor, new SettingsFetchErrorHandler(this));
  return settings;
 }
}
