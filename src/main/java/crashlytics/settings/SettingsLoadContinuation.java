package crashlytics.settings;

/**
 * Ignores both its Void input and the controller; it only starts settingsLoader.a().
 */
class SettingsLoadContinuation implements x5.h_2 {
 final g8.e_2 settingsLoader;

 SettingsLoadContinuation(SettingsController controller, g8.e_2 settingsLoader) {
  this.settingsLoader = settingsLoader;
 }

 @Override
 public x5.i_2 a(Object object) {
  return loadSettings((Void) object);
 }

 public x5.i_2 loadSettings(Void settingsData) {
  return settingsLoader.a();
 }
}
