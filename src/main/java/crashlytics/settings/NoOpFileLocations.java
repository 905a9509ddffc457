package crashlytics.settings;

import java.io.File;

/**
 * The file locations of NoOpAppDataStore, which keeps no files: there is no directory of any kind.
 */
final class NoOpFileLocations implements AppFileLocations {
 @Override
 public File getSessionDir() {
  return null;
 }

 @Override
 public File getCrashDir() {
  return null;
 }

 @Override
 public File getReportsDir() {
  return null;
 }

 @Override
 public File getFatalDir() {
  return null;
 }

 @Override
 public File getNonFatalDir() {
  return null;
 }

 @Override
 public File getNativeDir() {
  return null;
 }

 @Override
 public File getUserDataDir() {
  return null;
 }
}
