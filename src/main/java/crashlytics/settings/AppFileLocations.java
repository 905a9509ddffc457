package crashlytics.settings;

import java.io.File;

/** This interface represents the file locations that are necessary for a DataSource. */
public interface AppFileLocations {
  /**
   * These getters take no session id; the scope comes from getFileLocations.
   */
  File getSessionDir();

  File getCrashDir();

  File getReportsDir();

  File getFatalDir();

  File getNonFatalDir();

  File getNativeDir();

  File getUserDataDir();
}
