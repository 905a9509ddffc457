package crashlytics.settings;

/**
 * This class represents the functions that are necessary for a class to act as an app data source.
 */
public interface AppDataStore {

  boolean hasSession(String sessionId);

  boolean hasCrashedBefore(String sessionId);

  /**
   * Implementations may drop these writes; NoOpAppDataStore keeps none of them.
   */
  void writeAppSession(String sessionId, int generator, String appIdentifier, int startedAtSeconds,
      long totalRam, long timestamp, boolean crashed, int platform, String manufacturer, String model);

  void writeAppInfo(String sessionId, String identifier, String versionCode,
      String platformVersion, String buildVersion, int deliveryMechanism, String buildId);

  void writeEvent(String sessionId, String eventName, long timestamp);

  void writeUserData(String sessionId, String identifier, String userName, boolean permitted);

  AppFileLocations getFileLocations(String sessionId);

  /**
   * NoOpAppDataStore answers true for every key.
   */
  boolean shouldCollect(String key);
}
