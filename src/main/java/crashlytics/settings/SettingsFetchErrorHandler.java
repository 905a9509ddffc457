package crashlytics.settings;

class SettingsFetchErrorHandler implements x5.a_2 {
 SettingsFetchErrorHandler(SettingsController controller) {
 }

 @Override
 public Object a(x5.i_2 task) {
  // Only failed tasks are logged; the result is always null.
  if (!task.q()) {
   b_2.f().e("Error fetching settings.", task.l());
  }
  return null;
 }
}
