package app.util;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Environment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.rennetra.application.StriveApplication;

import java.io.File;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

//Base Utility class, which contains the common functions used across the project.
public abstract class AppUtils {

	//Typefaces shared across the application
	public static Typeface regularTypeface;
	public static Typeface boldTypeface;

	static {
		new HashMap<String, View>();
		new HashMap<String, Boolean>();
	}
	
	/**
	 * Convenience Method for Getting Resources String
	 * @param resourceId
	 * @return String
	 */
	public static String getStringResource(int resourceId )
	{
		return StriveApplication.getInstance().getResources().getString( resourceId );
	}

	/**
	 * Common used to show toast messages globally across the project.
	 * @param context
	 * @param messageToBeDisplayed
	 */
	public static void showToast(Context context, String messageToBeDisplayed) {
		Toast.makeText(context, messageToBeDisplayed, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Method that checks whether a string is a valid phone number
	 * @param mobileNumber
	 * @return boolean
	 */
	public static boolean isValidPhoneNumber(String mobileNumber){
		boolean isValid = false;
		// Accepts "(555) 123-4567" or "555-123-4567" and nothing else. A null argument makes
		// matcher throw.
		String regex = "^(\\([0-9]{3}\\) |[0-9]{3}-)[0-9]{3}-[0-9]{4}$";
		
		
	    Pattern pattern = Pattern.compile(regex);
	    Matcher matcher = pattern.matcher(mobileNumber);
	    if (matcher.matches()) {
	        isValid = true;
	    }
		
		return isValid;
	}
	
	/**
	 * Convenience method that checks the provided string consists only of letters and dots.
	 * @param inputString
	 * @return boolean
	 */
	public static boolean isAlphabetic(String inputString){
		boolean isAlphabeticChars = false;
		// Needs at least one character, so "" returns false. Digits and spaces fail.
		String regex = "[a-zA-Z.]+";
		
	    Pattern pattern = Pattern.compile(regex);
	    Matcher matcher = pattern.matcher(inputString);
	    if (matcher.matches()) {
	        isAlphabeticChars = true;
	    }
		
		return isAlphabeticChars;
	}
	

	/**
	 * Used to hide the key board globally in the application.
	 * Used mainly in EditText components to hide the soft key board, when DONE is clicked on the screen.
	 * @param aView
	 */
	public static void hideKeyboard(View aView) {
		// A null view returns without touching the input method service.
		if(aView == null){
			return;
		}
		InputMethodManager imm = (InputMethodManager)StriveApplication.getInstance().getSystemService(
			      Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(aView.getWindowToken(), 0);
	}

	/*
	  Function that gives the user folder
	 */
	public static String getUserDirectory(){
		// Throws if SecurePrefs.init has not run. With no USER_ID stored, the path ends in
		// "northwind/".
		return getBaseDirectory() + "/" + SecurePrefs.getInstance().getString( "USER_ID", "");
	}

	/*
    Function that gives the base dir
	 */
	public static String getBaseDirectory(){
		// Root of external storage plus "/northwind".
		return Environment.getExternalStorageDirectory() + "/northwind";
	}


	/*
    Function that gives the idcards folder
   */
	public static String getIdCardsDirectory(){
		return getUserDirectory() + "/" + "Id_cards" ;
	}

	/*
    Function that gives the medical folder
   */
	public static String getMedicalDirectory(){
		return getIdCardsDirectory() + "/" + "Medical" ;
	}

	/*
    Function that gives the dental folder
   */
	public static String getDentalDirectory(){
		return getIdCardsDirectory() + "/" + "dental" ;
	}

	/*
    Function that gives the dentalTwo folder
   */
	public static String getDentalTwoDirectory(){
		return getIdCardsDirectory() + "/" + "dentalTwo" ;
	}

	/*
    Function that gives the vision folder
   */
	public static String getVisionDirectory(){
		return getIdCardsDirectory() + "/" + "vision" ;
	}

	/*
    Function that gives the visionTwo folder
   */
	public static String getVisionTwoDirectory(){
		return getIdCardsDirectory() + "/" + "visionTwo" ;
	}

	/*
	  Function that creates the app directories
	 */
	public static void createAppDirectories(){

		try {

			File mydir;

			// Each mkdir makes one level only, so parents are created before children. A failed
			// mkdir returns false and is not checked.
			mydir = new File(getBaseDirectory());
			if (!mydir.exists()) {
				mydir.setWritable(true);
				mydir.mkdir();
			}


			mydir = new File(getUserDirectory());
			if (!mydir.exists()) {
				mydir.setWritable(true);
				mydir.mkdir();
			}

			mydir = new File(getIdCardsDirectory());
			if (!mydir.exists()) {
				mydir.setWritable(true);
				mydir.mkdir();
			}

			mydir = new File(getMedicalDirectory());
			if (!mydir.exists()) {
				mydir.setWritable(true);
				mydir.mkdir();
			}

			// Only these six folders are created here. The dentalTwo and visionTwo paths are not
			// made.
			mydir = new File(getDentalDirectory());
			if (!mydir.exists()) {
				mydir.setWritable(true);
				mydir.mkdir();
			}

			mydir = new File(getVisionDirectory());
			if (!mydir.exists()) {
				mydir.setWritable(true);
				mydir.mkdir();
			}

		}
		catch (Exception ex){
			FirebaseCrashlytics.getInstance().recordException(ex);
		}
	}

}
