/*
 * Second step of the requestSettings chain. It ignores the result of the permission step and
 * returns the task from settingsLoader.a(), whose result goes on to AutoConfigContinuation.
 */
package crashlytics.settings;

import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;

class SettingsLoadContinuation implements SuccessContinuation {
 final g8.e_2 settingsLoader;

 SettingsLoadContinuation(SettingsController controller, g8.e_2 settingsLoader) {
  this.settingsLoader = settingsLoader;
 }

 @Override
 public Task then(Object object) {
  return loadSettings((Void) object);
 }

 public Task loadSettings(Void settingsData) {
  return settingsLoader.a();
 }
}
