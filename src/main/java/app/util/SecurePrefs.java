/*
 * Stores typed values as AESCrypt-encrypted strings inside an EncryptedSharedPreferences file,
 * through a singleton that init must create before getInstance works. The private constructor
 * fills the static prefs and editor that every getter and setter shares. Getters decrypt and
 * parse, and fall back to the caller's default on missing, empty or unparsable data. Setters
 * encrypt and commit at once. preserveSession wipes the file but keeps a few keys.
 */
package app.util;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.EncryptedSharedPreferences.PrefKeyEncryptionScheme;
import androidx.security.crypto.MasterKeys;
import androidx.security.crypto.EncryptedSharedPreferences.PrefValueEncryptionScheme;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.scottyab.aescrypt.AESCrypt;

// Values are stored as encrypted strings inside an encrypted preferences file.
public class SecurePrefs {


    /**
     * Set once by the constructor. It stays null when creating the encrypted file fails.
     */
    private static SharedPreferences securePrefs;
    private static SecurePrefs instance;
    /**
     * One editor is shared by every setter, and each setter commits synchronously right after its
     * write.
     */
    private static SharedPreferences.Editor editor;
    /**
     * Name of the preferences file passed to EncryptedSharedPreferences.create.
     */
    private static final String prefsName = "m";

    //////////////////Public Methods///////

    public void preserveSession(){
        // These five keys are read before the clear and written back after it, so they survive the
        // reset. The two flags go through getBoolean/putBoolean, the form every other caller
        // stores them in. Reading device_id here is outside any try: if construction failed,
        // securePrefs is null and this call throws.
        boolean isFirstUser = getBoolean("is_first_user",true);
        Boolean isFirstLogin = getBoolean("is_first_login",false);
        // Read raw, without AESCrypt, and written back raw below, so device_id keeps exactly the
        // stored form it had.
        String device_id = securePrefs.getString("device_id","");
        String power_by_user_list = SecurePrefs.getInstance().getString("powered_by_user_list", null);
        String finger_print_user = SecurePrefs.getInstance().getString("finger_print_user", null);
        // The first putBoolean commit applies the clear together with its write. Each later put
        // re-adds one key, and device_id goes in with the final commit.
        if(editor!=null){
            editor.clear();
            putBoolean("is_first_user", isFirstUser);
            putBoolean("is_first_login", isFirstLogin);
            putString("powered_by_user_list", power_by_user_list);
            putString("finger_print_user", finger_print_user);
            editor.putString("device_id", device_id);
            editor.commit();
        }
    }

    public boolean getBoolean(String key, Boolean defaultValue) {
        try {

            // A missing key reads as "", which ends in the default whether decryption throws or
            // yields empty text. parseBoolean gives true only for "true" in any case, so other
            // text such as "yes" returns false rather than the default.
            String text = AESCrypt.decrypt("<cipher-key>", securePrefs.getString(key, ""));

            if (!TextUtils.isEmpty(text)) {
               return Boolean.parseBoolean(text);
            } else {
                return defaultValue;
            }
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public float getFloat(String key, float defaultValue) {
        try {
            String decryptedValue = AESCrypt.decrypt("<cipher-key>", securePrefs.getString(key, ""));

            if (!TextUtils.isEmpty(decryptedValue)) {
                // Non-numeric text such as "abc" throws NumberFormatException, which the catch
                // turns into the default.
                return Float.parseFloat(decryptedValue);
            } else {
                return defaultValue;
            }
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public int getInt(String key, int defaultValue) {
        try {
            String decryptedValue =AESCrypt.decrypt("<cipher-key>", securePrefs.getString(key, ""));

            if (!TextUtils.isEmpty(decryptedValue)) {
                // Text that is not an int, such as "3.5" or "3000000000", throws, and the default
                // is returned.
                return Integer.parseInt(decryptedValue);
            } else {
                return defaultValue;
            }
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public long getLong(String key, long defaultValue) {
        try {
            String decryptedValue = AESCrypt.decrypt("<cipher-key>", securePrefs.getString(key, ""));

            if (!TextUtils.isEmpty(decryptedValue)) {
                // Non-numeric or out-of-range text throws here and falls back to the default.
                return Long.parseLong(decryptedValue);
            } else {
                return defaultValue;
            }
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public boolean getBooleanOrNull(String key, Boolean defaultValue) {
        try {

            // Works the same way as getBoolean.
            String decryptedValue = AESCrypt.decrypt("<cipher-key>", securePrefs.getString(key, ""));

            if (!TextUtils.isEmpty(decryptedValue)) {
                return Boolean.parseBoolean(decryptedValue);
            } else {
                return defaultValue;
            }
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public String getString(String key, String defaultValue) {
        try {
            // For a missing key the default itself is handed to decrypt. If that throws or gives
            // empty text, the default is returned unchanged.
            String decryptedText = AESCrypt.decrypt("<cipher-key>", securePrefs.getString(key, defaultValue));

            boolean isEmpty = TextUtils.isEmpty(decryptedText);

            if (!isEmpty) {
                return decryptedText;
            } else {
                return defaultValue;
            }
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public void putBoolean(String key, boolean value) {
        try {
            if(editor!=null){
                // Booleans are stored as encrypted "true"/"false", the form getBoolean parses
                // back.
                String encryptedValue = AESCrypt.encrypt("<cipher-key>",value? "true" : "false");
                editor.putString(key, encryptedValue);
            }
        } catch (Exception e) {
            // ignored; the editor is committed below
        }finally{
            // Runs even when encryption throws, so any edits already staged on the shared editor
            // still get written.
            if (editor != null) editor.commit();
        }
    }

    /**
     * Static, but it still needs init to have built the editor. Until then it does nothing.
     */
    public static void storeBoolean(String key, boolean value) {
        try {
            if(editor!=null){
                // Same encoding as putBoolean, so the value reads back through getBoolean.
                String encryptedValue = AESCrypt.encrypt("<cipher-key>",value? "true" : "false");
                editor.putString(key, encryptedValue);
            }
        } catch (Exception e) {
            // ignored; the editor is committed below
        }finally{
            if (editor != null) editor.commit();
        }
    }

    public  void putFloat(String key, float value) {
        try {
            if(editor!=null){

                // value+"" gives text such as "1.5", which getFloat parses back.
                String encryptedValue = AESCrypt.encrypt("<cipher-key>", value+"");
                editor.putString(key, encryptedValue);
            }
        } catch (Exception e) {
            // ignored; the editor is committed below
        } finally {
            if (editor != null) editor.commit();
        }
    }

    public void putInt(String key, int value) {
        try {
            if(editor!=null){
                // For example, 42 is stored as encrypted "42".
                String encryptedValue = AESCrypt.encrypt("<cipher-key>",value+"");
                editor.putString(key, encryptedValue);
            }
        } catch (Exception e) {
            // ignored; the editor is committed below
        }finally {
            if (editor != null) editor.commit();
        }
    }

    public void putLong(String key, long value) {
        try {
            if(editor!=null){
                // Stored in decimal text, which getLong parses back.
                String encryptedValue = AESCrypt.encrypt("<cipher-key>",value+"");
                editor.putString(key, encryptedValue);
            }
        } catch (Exception e) {
            // ignored; the editor is committed below
        }finally{
            if (editor != null) editor.commit();
        }
    }

    public void putString(String key, String value) {
        try {
            if(editor!=null){
                // Null or empty values are stored as plain "" without encryption. getString then
                // finds nothing to decrypt and returns its default.
                if (!TextUtils.isEmpty(value)) {
                    String encryptedValue = AESCrypt.encrypt("<cipher-key>",value);
                    editor.putString(key, encryptedValue);
                } else {
                    editor.putString(key, "");
                }
            }
        } catch (Exception e) {
            // ignored; the editor is committed below
        }finally {
            if (editor != null) editor.commit();
        }
    }


    ////////////////////////////////////////



    public static SecurePrefs getInstance() {

        // Throws until init has run.
        if (instance == null) {
            // Every caller depends on init having run first, usually at application start.
            throw new RuntimeException("Must run init(Application application) before an instance can be obtained");
        }

        return instance;
    }

    public static void init(Application application) {
        // Later calls keep the first instance. The application context is used, so no activity is
        // held.
        if (instance == null) {
           instance = new SecurePrefs(application.getApplicationContext());
        }
    }

    private SecurePrefs(Context context) {
        try {

            // Create the preferences
            final String masterKeyAlias = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC);

            // Key names use deterministic AES256_SIV so the same name always maps to the same
            // entry, while values use AES256_GCM.
            securePrefs = EncryptedSharedPreferences.create(
                    prefsName, // fileName
                    masterKeyAlias, // masterKeyAlias
                    context, // context
                    PrefKeyEncryptionScheme.AES256_SIV, // keyScheme
                    PrefValueEncryptionScheme.AES256_GCM // valueScheme
            );
            // Created once here and shared by every put method and by preserveSession.
            editor = securePrefs.edit();
        } catch (Exception e) {
            // Once the failure is recorded, securePrefs and editor stay null, so setters skip
            // writing and getters return their defaults through the caught exception.
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

}
