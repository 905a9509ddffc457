package crashlytics.settings;

import java.util.concurrent.Executor;

/**
 * Second step of the settings chain. It applies the loaded settings and always passes true for
 * isNewInstall.
 */
class AutoConfigContinuation implements x5.h_2 {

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
 public x5.i_2 a(Object object) {
  return configureWithSettings((h8.b_2) object);
 }

 public x5.i_2 configureWithSettings(h8.b_2 settings) {
  try {
   controller.applySettings(settings, appIdentifier, settingsLoader, executor, true);
   return null;
  } catch (Exception e) {
   b_2.f().e("Error performing auto configuration.", e);
   // The failure is logged and then rethrown, not swallowed.
   throw e;
  }
 }
}
