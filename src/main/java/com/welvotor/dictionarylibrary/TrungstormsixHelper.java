/*
 * Wraps an Activity to give one place for small app chores: reading and writing typed values in a
 * single private SharedPreferences file, opening other apps or their store pages, checking
 * connectivity, showing toasts built from a custom layout, and a few static string and
 * storage-path helpers. Every instance method reads tsActivity at call time, so it must be set (by
 * the constructor or setActivity) before any of them run. The static pref and editor fields are
 * shared by all instances and are reassigned on each preference call rather than cached.
 */
package com.welvotor.dictionarylibrary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

public class TrungstormsixHelper {

  	/**
  	 * Shared across every instance; each preference method overwrites it with a freshly opened
  	 * handle before use.
  	 */
  	private static SharedPreferences pref;

	/**
	 * Holds the editor from the most recent write or clear.
	 */
	private static SharedPreferences.Editor editor;

    /**
     * The activity
     */
    private Activity tsActivity;

    /**
     * The main constructor
     *
     */
    public TrungstormsixHelper (Activity a) {
    	// Every non-static method dereferences this activity, so passing null makes them throw.
    	tsActivity = a;
    }

    /**
	 * Convert first character of string to upper case
	 *
	 * @param words String which you want to capitalize
     * @return The first UpperCase String, if error happen return ""
	 */
	public static String firstUpperCase(String words)
	{
        // Stays empty if anything below throws, so "" is the result for both null and empty input.
        String result = "";
		try
		{
            StringBuilder builder = new StringBuilder(words);
            // For "" this throws and is swallowed; for "word" the result is "Word", and the rest
            // of the string is left untouched.
            char ch = builder.charAt(0);
		    char newChar= Character.toUpperCase(ch);
		    builder.setCharAt(0, newChar);
            result = builder.toString();
		}
		catch (Exception e)
		{

		}
		return result;
	}

    /**
     * The method that return file directory
     *
     * @param context the context of application (can get by call {@link android.content.Context#getApplicationContext()})
     * @return the directory of application file, null if called with null
     */
    public static String getFileDir(Context context)
    {
        if(context == null)
            return null;

        // External storage is used only when mounted; otherwise the app's internal files directory
        // is returned.
        String state = Environment.getExternalStorageState();
        File filePath;
        // isExternalStorageWritable checks the same mounted state again, so this test reduces to
        // the first half.
        if(Environment.MEDIA_MOUNTED.equals(state) && isExternalStorageWritable()){
            filePath = context.getExternalFilesDir(null);
        }
        else{
            filePath = context.getFilesDir();
        }
        return filePath.toString();
    }

    public static String getFileNameFromUrl(String pathUrl)
    {
        // Returned unchanged when the URL cannot be parsed, so callers get "" rather than an
        // exception.
        String fileName = "";
        try {
            URL myUrl = new URL(pathUrl);
            String path = myUrl.getPath();
            fileName = path.substring(path.lastIndexOf('/') + 1);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return fileName;
    }

    public static String getFileNameFromUrl(URL url)
    {
        String path = url.getPath();
        // Same slicing as the String overload, but without the parse step; a URL whose path ends
        // in "/" yields "".
        String fileName = path.substring(path.lastIndexOf('/') + 1);
        return fileName;
    }

    /**
     * Check whether external storage can write or not
     *
     * @return true if external can write, false if it can't
     */
    public static boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts as writable; a read-only mount returns false.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

	/***** Shared Pref ********/

	public void clearPreference() {
		// Every preference method reopens the file named after the package in private mode, so all
		// keys share one file.
		pref = tsActivity.getSharedPreferences(tsActivity.getPackageName(), Context.MODE_PRIVATE);
		// commit writes synchronously, so the file is empty once this method returns; its boolean
		// result is ignored.
		editor = pref.edit();
		editor.clear();
		editor.commit(); // commit changes
	}


	public boolean getBoolPref(String key) {

		pref = tsActivity.getSharedPreferences(tsActivity.getPackageName(), Context.MODE_PRIVATE);

		// Missing keys read as false.
		boolean b = pref.getBoolean(key, false);

		return b;
	}

	public boolean getBoolPref(String key, boolean dvl) {

		pref = tsActivity.getSharedPreferences(tsActivity.getPackageName(), Context.MODE_PRIVATE);

		boolean b = pref.getBoolean(key, dvl);

		return b;
	}

	public float getFloatPref(String key) {

		pref = tsActivity.getSharedPreferences(tsActivity.getPackageName(), Context.MODE_PRIVATE);

		// Missing keys read as 0.
		float b = pref.getFloat(key, 0f);

		return b;
	}

	public float getFloatPref(String key, float dvl) {

		pref = tsActivity.getSharedPreferences(tsActivity.getPackageName(), Context.MODE_PRIVATE);

		float b = pref.getFloat(key, dvl);

		return b;
	}


	public int getIntPref(String key) {

		pref = tsActivity.getSharedPreferences(tsActivity.getPackageName(), Context.MODE_PRIVATE);

		// Missing keys read as 0; setProVersion stores its flag as an int, so read it back through
		// this getter.
		int b = pref.getInt(key, 0);

		return b;
	}

    public int getIntPref(String key, int dvl) {

        pref = tsActivity.getSharedPreferences(tsActivity.getPackageName(), Context.MODE_PRIVATE);

        int b = pref.getInt(key, dvl);

        return b;
    }

	public Long getLongPref(String key) {

		pref = tsActivity.getSharedPreferences(tsActivity.getPackageName(), Context.MODE_PRIVATE);

		// The primitive result is boxed, so this never returns null.
		Long b = pref.getLong(key, 0);

		return b;
	}

	public String getStringPref(String key, String defaultValue) {

		pref = tsActivity.getSharedPreferences(tsActivity.getPackageName(), Context.MODE_PRIVATE);

		String strReturnedString = pref.getString(key, defaultValue);

		return strReturnedString;
	}

	/**
	 * Reads the package-named file like the other preference methods; str when the key is
	 * missing.
	 */
	public String getprefString(String key, String str) {

		pref = tsActivity.getSharedPreferences(tsActivity.getPackageName(), Context.MODE_PRIVATE);

		String strReturnedString = pref.getString(key, str);

		return strReturnedString;
	}

	public String getprefString(String key) {

		pref = tsActivity.getSharedPreferences(tsActivity.getPackageName(), Context.MODE_PRIVATE);

		// Missing keys read as null, unlike getStringPref, which takes an explicit default.
		String strReturnedString = pref.getString(key, null);

		return strReturnedString;
	}

	public void gotoApp(String pName) {
		Intent LaunchIntent = null;

		// Install is judged by the presence of a launch intent, so an app with no launcher
		// activity is sent to its store page instead.
		if (!isAppInstalled(pName)) {
			try {
				tsActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pName)));
			} catch (android.content.ActivityNotFoundException anfe) {
				// Reached when nothing handles the market: scheme; this second startActivity is
				// not guarded and can still throw.
				tsActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + pName)));
			}
			return;
		}

		LaunchIntent = tsActivity.getPackageManager().getLaunchIntentForPackage(pName);
		tsActivity.startActivity(LaunchIntent);
	}

	/**
	 * True only if the package manager returns a launch intent for the package.
	 */
	public boolean isAppInstalled(String packageName) {
		Intent mIntent = tsActivity.getPackageManager().getLaunchIntentForPackage(packageName);
		if (mIntent != null) {
			return true;
		} else {
			return false;
		}
	}

	/// Kiem tra ket noi Internet
	public boolean isInternetConnected() {

		boolean ret = false;
		try {
			// Any failure here, such as a missing service, is logged and reported as not
			// connected.
			ConnectivityManager conMgr = (ConnectivityManager) tsActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = conMgr.getActiveNetworkInfo();
			// A null active network means no connection at all.
			ret = ((info != null) && info.isConnected()) ? true : false;

		} catch (Exception  e) {
			Log.v("error", e.toString());
			ret = false;
		}
		return ret;
	}

	public boolean isWifi() {
		boolean ret = false;
		try {
			ConnectivityManager cm = (ConnectivityManager) tsActivity.getSystemService(Context.CONNECTIVITY_SERVICE);

			NetworkInfo mWifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo mMobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			// If no Wi-Fi network info is returned, the call throws, the exception is caught, and
			// the result is false.
			if (mWifi.isConnected())
				ret = true;
		} catch (Exception e) {
			ret = false;
		}

		return ret;
	}

	public void otherApps() {
		try {
			// Tries the store app's URI first and falls back to the web page when no activity
			// handles it.
			tsActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://developer?id=Example+Studio")));
		} catch (android.content.ActivityNotFoundException anfe) {
			tsActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/developer?id=Example+Studio")));
		}

	}

	public void rateUs(String appId) {
		try {
			// Opens the store listing for appId; the http form below is the fallback.
			tsActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appId)));
			;
		} catch (android.content.ActivityNotFoundException anfe) {
			tsActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appId)));
		}

	}

	/****************************** SHARED Pref ************************************/
	public void setActivity(Activity a) {
		// Later calls on this helper use the new activity for preferences, intents and toasts.
		tsActivity = a;
	}

	public void setBoolPref(String key, boolean boolValue) {
		pref = tsActivity.getSharedPreferences(tsActivity.getPackageName(), Context.MODE_PRIVATE);
		editor = pref.edit();

		editor.putBoolean(key, boolValue); // Storing boolean - true/false
		editor.commit(); // commit changes
	}

	public void setFloatPref(String key, float boolValue) {
		pref = tsActivity.getSharedPreferences(tsActivity.getPackageName(), Context.MODE_PRIVATE);
		editor = pref.edit();

		editor.putFloat(key, boolValue); // Storing float
		editor.commit(); // commit changes
	}


	public void setIntPref(String key, int strValue) {
		pref = tsActivity.getSharedPreferences(tsActivity.getPackageName(), Context.MODE_PRIVATE);
		editor = pref.edit();

		editor.putInt(key, strValue); // Storing integer
		editor.commit(); // commit changes
	}


	public void setLongPref(String key, Long strValue) {
		pref = tsActivity.getSharedPreferences(tsActivity.getPackageName(), Context.MODE_PRIVATE);
		editor = pref.edit();

		// strValue is unboxed for putLong, so it must be non-null.
		editor.putLong(key, strValue); // Storing Long
		editor.commit(); // commit changes
	}

	public void setPrefString(String key, String strValue) {
		pref = tsActivity.getSharedPreferences(tsActivity.getPackageName(), Context.MODE_PRIVATE);
		editor = pref.edit();

		editor.putString(key, strValue); // Storing string
		editor.commit(); // commit changes
	}

	public void setProVersion(boolean isPro)
	{
		// Stored as 1 or 0 under "IS_PREMIUM"; getIntPref on that key returns 0 until this has
		// been called.
		setIntPref("IS_PREMIUM", isPro?1:0);
	}

	public void setStringPref(String key, String strValue) {
		pref = tsActivity.getSharedPreferences(tsActivity.getPackageName(), Context.MODE_PRIVATE);
		editor = pref.edit();

		// Writes exactly as setPrefString does; both land in the same file under the same key.
		editor.putString(key, strValue); // Storing string
		editor.commit(); // commit changes
	}

	/*****************************************/
	public void shortToast(String message) {
		LayoutInflater inflater = tsActivity.getLayoutInflater();
		// The root is looked up in the current activity's view tree; if that id is absent, the
		// root is null and the layout is inflated without a parent.
		View layout = inflater.inflate(R.layout.toast,
				(ViewGroup) tsActivity.findViewById(R.id.toast_layout_root));

		TextView text = (TextView) layout.findViewById(R.id.text);
		text.setText(message);

		Toast toast = new Toast(tsActivity.getApplicationContext());
		// Anchored to the bottom with a 250-pixel vertical offset, unlike the centred long toasts
		// below.
		toast.setGravity(Gravity.BOTTOM, 0, 250);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(layout);
		toast.show();
	}

	public void toast(Integer messageId) {
		LayoutInflater inflater = tsActivity.getLayoutInflater();
		View layout = inflater.inflate(R.layout.toast,
				(ViewGroup) tsActivity.findViewById(R.id.toast_layout_root));

		TextView text = (TextView) layout.findViewById(R.id.text);
		// messageId is unboxed and passed to setText as a string resource id, so it must be
		// non-null and a valid resource.
		text.setText(messageId);

		Toast toast = new Toast(tsActivity.getApplicationContext());
		toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(layout);
		toast.show();
	}

	public void toast(String message) {
		LayoutInflater inflater = tsActivity.getLayoutInflater();
		View layout = inflater.inflate(R.layout.toast,
				(ViewGroup) tsActivity.findViewById(R.id.toast_layout_root));

		TextView text = (TextView) layout.findViewById(R.id.text);
		text.setText(message);

		Toast toast = new Toast(tsActivity.getApplicationContext());
		toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(layout);
		toast.show();
	}
}
