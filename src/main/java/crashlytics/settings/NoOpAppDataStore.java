/*
 * Satisfies AppDataStore with fixed answers: every session counts as existing, none as crashed and
 * every key as collectable, while each write method discards its arguments. getFileLocations
 * returns the same NoOpFileLocations for any session id.
 */
package crashlytics.settings;

public final class NoOpAppDataStore implements AppDataStore {

 /**
  * Created once when the class loads and shared by all instances.
  */
 private static final AppFileLocations fileLocations = new NoOpFileLocations();

 @Override
 public AppFileLocations getFileLocations(String sessionId) {
  return fileLocations;
 }

 @Override
 public boolean hasSession(String sesssionID) {
  return true;
 }

 @Override
 public boolean hasCrashedBefore(String sesssionID) {
  return false;
 }

 @Override
 public void writeAppSession(String sID, int fileBaseName, String appIdentifier, int prefsID,
  long totalRam, long timeInMillis, boolean day, int month, String pkgName, String versionCode) {

 }

 @Override
 public void writeAppInfo(String sID, String appIdentifier, String contentSpec, String pkgName,
  String appVersionName, int displayItem, String iconResourceID) {

 }

 @Override
 public void writeEvent(String sessionID, String eventName, long timeInMillis) {

 }

 @Override
 public void writeUserData(String sessionID, String userID, String userName, boolean isEventCreation) {

 }

 @Override
 public boolean shouldCollect(String key) {
  return true;
 }
}
