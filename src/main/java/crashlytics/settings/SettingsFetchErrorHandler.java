/*
 * Logs the exception of a failed task and returns null in every case, so the chain continues after
 * a failure.
 */
package crashlytics.settings;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.internal.Logger;

class SettingsFetchErrorHandler implements Continuation {
 SettingsFetchErrorHandler(SettingsController controller) {
 }

 @Override
 public Object then(Task task) {
  if (!task.isSuccessful()) {
   Logger.getLogger().e("Error fetching settings.", task.getException());
  }
  return null;
 }
}
