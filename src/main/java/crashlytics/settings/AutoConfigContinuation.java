/*
 * Runs as the last step of the task chain that SettingsController.requestSettings builds. It casts
 * the previous step's result to h8.b_2 and passes it to applySettings with isNewInstall set to
 * true. Any exception is logged and rethrown, which fails the chain.
 */
package crashlytics.settings;

import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.internal.Logger;

import java.util.concurrent.Executor;

class AutoConfigContinuation implements SuccessContinuation {

 final g8.e_2 settingsLoader;
 final String appIdentifier;
 final Executor executor;
 final SettingsController controller;

 AutoConfigContinuation(
  SettingsController controller, String appIdentifier, g8.e_2 settingsLoader,
  Executor executor) {
  this.controller = controller;
  this.appIdentifier = appIdentifier;
  this.settingsLoader = settingsLoader;
  this.executor = executor;
 }

 @Override
 public Task then(Object object) {
  return configureWithSettings((h8.b_2) object);
 }

 public Task configureWithSettings(h8.b_2 settings) {
  try {
   controller.applySettings(settings, appIdentifier, settingsLoader, executor, true);
   return null;
  } catch (Exception e) {
   Logger.getLogger().e("Error performing auto configuration.", e);
   throw e;
  }
 }
}
