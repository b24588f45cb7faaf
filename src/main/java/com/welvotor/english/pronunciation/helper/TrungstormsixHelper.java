/*
 * Gathers Activity-bound utilities: custom toasts, connectivity and ad checks, SharedPreferences
 * getters and setters, Play Store launching and rating dialogs, a 12-hour text-file cache,
 * sharing, and file-name parsing. Most instance methods work through tsActivity, which setActivity
 * can replace at any time. The static pref and editor fields are reassigned on every call, and all
 * of them point at one preferences file named after the package. The static accessors reach that
 * same file through App.getInstance(), so instance and static calls read and write the same keys.
 * rateUsFinish keeps its display count in that file through setIntPref and getIntPref.
 */
package com.welvotor.english.pronunciation.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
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

import com.welvotor.english.pronunciation.App;
import com.welvotor.english.pronunciation.AppConfig;
import com.welvotor.english.pronunciation.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TrungstormsixHelper {
    /**
     * Supplies the context, views, preferences and startActivity target for every instance method,
     * so it must be non-null before any of them is called.
     */
    private Activity tsActivity;
    /**
     * Shared by all instances and overwritten on each call, so each method fetches a fresh handle
     * before use rather than relying on what is stored here.
     */
    private static SharedPreferences pref;
    private static SharedPreferences.Editor editor;

    public TrungstormsixHelper(Activity activity) {
        tsActivity = activity;
    }

    public void setActivity(Activity activty){
        tsActivity = activty;
    }

    /**
     * Inflates R.layout.toast with the activity's toast_layout_root view as parent. If that view
     * is absent, findViewById gives null and the layout is inflated without a parent.
     */
    public void toast(String text){
        // Get the layout inflater
        LayoutInflater inflater = tsActivity.getLayoutInflater();

        // Call toast.xml file for toast layout
        View toastRoot = inflater.inflate(R.layout.toast, (ViewGroup)tsActivity.findViewById(R.id.toast_layout_root));

        TextView toastMessage = (TextView) toastRoot.findViewById(R.id.text);
        toastMessage.setText(text);

        Toast toast = new Toast(tsActivity.getApplicationContext());
        toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(toastRoot);
        toast.show();
    }
    /**
     * The Integer is unboxed and passed to setText(int), so it is read as a string resource id,
     * not shown as a number. A null value throws NullPointerException on unboxing.
     */
    public void toast(Integer text){
        // Get the layout inflater
        LayoutInflater inflater = tsActivity.getLayoutInflater();

        // Call toast.xml file for toast layout
        View toastRoot = inflater.inflate(R.layout.toast, (ViewGroup)tsActivity.findViewById(R.id.toast_layout_root));

        TextView toastMessage = (TextView) toastRoot.findViewById(R.id.text);
        toastMessage.setText(text);

        Toast toast = new Toast(tsActivity.getApplicationContext());
        toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(toastRoot);
        toast.show();
    }


    /**
     * Any exception, such as a missing network-state permission, is logged and reported as not
     * connected instead of being thrown.
     */
    public boolean isInternetConnected(){
        boolean isconnected;
        try
        {
            ConnectivityManager cm = (ConnectivityManager) tsActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            isconnected = activeNetwork != null && activeNetwork.isConnected();
        }
        catch (Exception e)
        {
            Log.v("error",e.toString());
            isconnected=false;
        }
        return isconnected;
    }

    /**
     * Same check for callers that have a Context but no helper instance.
     */
    public static boolean isInternetConnected(Context cont){
        boolean isconnected;
        try
        {
            ConnectivityManager cm = (ConnectivityManager) cont.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            isconnected = activeNetwork != null && activeNetwork.isConnected();
        }
        catch (Exception e)
            {
                Log.v("error",e.toString());
                isconnected=false;
            }
        return isconnected;
    }

    /**
     * Ads show only when a network is connected and AppConfig.isPro is false.
     */
    public boolean isShowAd(){
        return (isInternetConnected() && !AppConfig.isPro);
    }
    public void setLongPref(final String key, final Long value){
        // Every preference helper uses the same file, named after the package, in private mode.
        // commit writes synchronously.
        pref = tsActivity.getSharedPreferences(tsActivity.getPackageName(), Context.MODE_PRIVATE);
        editor = pref.edit();
        editor.putLong(key, value);
        editor.commit();
    }
    /**
     * A key that was never stored reads as 0.
     */
    public Long getLongPref(String key){
        pref = tsActivity.getSharedPreferences(tsActivity.getPackageName(), Context.MODE_PRIVATE);
        return pref.getLong(key, 0l);
    }
    public void setIntPref(final String key, final int value){
        pref = tsActivity.getSharedPreferences(tsActivity.getPackageName(), Context.MODE_PRIVATE);
        editor = pref.edit();
        editor.putInt(key, value);
        editor.commit();
    }
    public int getIntPref(String key){
        pref = tsActivity.getSharedPreferences(tsActivity.getPackageName(), Context.MODE_PRIVATE);
        return pref.getInt(key, 0);
    }
    public int getIntPref(String key, int defautl){
        pref = tsActivity.getSharedPreferences(tsActivity.getPackageName(), Context.MODE_PRIVATE);
        return pref.getInt(key, defautl);
    }
    public void setStringPref(final String key, final String value){
        pref = tsActivity.getSharedPreferences(tsActivity.getPackageName(), Context.MODE_PRIVATE);
        editor = pref.edit();
        editor.putString(key, value);
        editor.commit();
    }
    /**
     * A missing key reads as null; the two-argument overload lets the caller choose the fallback.
     */
    public String getStringPref(String key){
        pref = tsActivity.getSharedPreferences(tsActivity.getPackageName(), Context.MODE_PRIVATE);
        return pref.getString(key, null);
    }
    public String getStringPref(String key, String _default){
        pref = tsActivity.getSharedPreferences(tsActivity.getPackageName(), Context.MODE_PRIVATE);
        return pref.getString(key, _default);
    }
    /**
     * Uses the application object instead of tsActivity, so it works with no activity, against the
     * same preferences file as the instance methods.
     */
    public static void setPrefString(final String key,final String value){
        pref = App.getInstance().getSharedPreferences(App.getInstance().getPackageName(), Context.MODE_PRIVATE);
        editor = pref.edit();
        editor.putString(key, value);
        editor.commit();
    }
    public static String getPrefString(String key,String _default){
        pref = App.getInstance().getSharedPreferences(App.getInstance().getPackageName(), Context.MODE_PRIVATE);
        return pref.getString(key, _default);
    }
    public void setBoolPref(final String key, final boolean value){
        pref = tsActivity.getSharedPreferences(tsActivity.getPackageName(), Context.MODE_PRIVATE);
        editor = pref.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }
    public boolean getBoolPref(String key){
        pref = tsActivity.getSharedPreferences(tsActivity.getPackageName(), Context.MODE_PRIVATE);
        return pref.getBoolean(key, false);
    }
    public boolean getBoolPref(String key, boolean _default){
        pref = tsActivity.getSharedPreferences(tsActivity.getPackageName(), Context.MODE_PRIVATE);
        return pref.getBoolean(key, _default);
    }
    /**
     * Removes every key in the shared file, including those written by the static setters and the
     * rating count.
     */
    public void clearPreference(){
        pref = tsActivity.getSharedPreferences(tsActivity.getPackageName(), Context.MODE_PRIVATE);
        editor = pref.edit();
        editor.clear();
        editor.commit();
    }
    /**
     * Same lookup as getStringPref(key), with null for a missing key.
     */
    public String getprefString(String key){
        pref = tsActivity.getSharedPreferences(tsActivity.getPackageName(), Context.MODE_PRIVATE);
        return pref.getString(key,null);
    }
    /**
     * Upper-cases only the first character, so "apple" becomes "Apple". For a null or empty word
     * the exception is swallowed and "" is returned.
     */
    public static String firstUpperCase(String word){
        String firstUpperCasetext = "";
        try
            {
                StringBuilder text = new StringBuilder(word);
                text.setCharAt(0,Character.toUpperCase(text.charAt(0)));
                firstUpperCasetext = text.toString();
            }
            catch(Exception e)
            {

            }
            return firstUpperCasetext;
    }

    /**
     * Only '1' to '9' count, so "0abc" gives false. An empty string throws
     * StringIndexOutOfBoundsException, which is not caught here.
     */
    public boolean isLeadingDigit(String s)
    {
        char rst = s.charAt(0);
        return (rst >= '1' && rst <= '9');
    }

    /**
     * Launches the app if it has a launch intent. Otherwise it opens its store page through a
     * market: URI and falls back to the web URL when no activity handles market:.
     */
    public void gotoApp(String package_name) {
        if (!isAppInstalled(package_name)) {
            try {
                tsActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + package_name)));
            } catch (android.content.ActivityNotFoundException anfe) {
                tsActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + package_name)));
            }
        } else {
            PackageManager manager = tsActivity.getPackageManager();
            Intent i = manager.getLaunchIntentForPackage(package_name);
            tsActivity.startActivity(i);
        }
    }

    /**
     * The positive button opens this app's store page through rate(); the negative button only
     * dismisses the dialog.
     */
    public void rateUs(String app_name) {
        new AlertDialog.Builder(tsActivity, AlertDialog.THEME_HOLO_LIGHT)
                .setTitle(R.string.rate_5_stars_title)
                .setIcon(R.mipmap.ic_launcher)
                .setMessage(
                        R.string.rate_5_stars_content)
                .setPositiveButton(R.string.rate_5_stars_ok, new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        rate();
                    }
                })
                .setNegativeButton(R.string.rate_5_stars_cancel, new OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
    }
    /**
     * PREF_SHOWAD holds a time in milliseconds, and the popup is allowed once the current time
     * reaches it. For example, a stored value one hour ahead of now gives false for that hour.
     */
    public boolean isShowPopup(){
        boolean show=false;
        if(isInternetConnected() && !AppConfig.isPro) {
            final Long now = System.currentTimeMillis();
            Long last = getLongPref(AppConfig.PREF_SHOWAD);
            // With no stored time the value is 0, so the popup shows whenever online and not pro.
            if (now >= last) {
                show = true;
            }
        }
        return show;
    }
    /**
     * The check below reads a missing ratePopupCount as 0, but the increment reads it as 8. The
     * first call therefore shows no neutral button and stores 9, and call n stores 8+n. The
     * neutral button first appears on the 14th call, when the stored value is 21 (greater than
     * 20). Choosing rate resets the count to 8; cancelling finishes the activity.
     */
    public void rateUsFinish(String app_name) {
        AlertDialog.Builder builder =new AlertDialog.Builder(tsActivity, AlertDialog.THEME_HOLO_LIGHT)
                .setTitle(R.string.rate_5_stars_title)
                .setIcon(R.mipmap.ic_launcher)
                .setMessage(
                        R.string.rate_5_stars_content)
                .setPositiveButton(R.string.rate_5_stars_ok, new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        rate();
                        setIntPref("ratePopupCount",8);
                    }
                })
                .setNegativeButton(R.string.rate_5_stars_cancel, new OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        tsActivity.finish();
                    }
                });
        if(getIntPref("ratePopupCount",0) >20){
            builder.setNeutralButton("Don't Show Again",  new  OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    setIntPref("dontShowRate",1);
                    tsActivity.finish();
                }
            });

        }
        // The count is raised before the dialog is shown, so it counts dialogs shown, not answers
        // given.
        setIntPref("ratePopupCount", getIntPref("ratePopupCount", 8) + 1);
        builder.show();
    }

    /**
     * Opens this app's own store page, with the same market:-then-web fallback as gotoApp.
     */
    public void rate() {
        try{
            tsActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+tsActivity.getPackageName())));
        }catch(ActivityNotFoundException anfe){
            tsActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id="+tsActivity.getPackageName())));
        }
    }

    /**
     * Relies on the launch intent, so an installed package with no launchable activity also
     * reports false.
     */
    public boolean isAppInstalled(String package_name) {
        PackageManager manager = tsActivity.getPackageManager();
        Intent i = manager.getLaunchIntentForPackage(package_name);
        if (i == null) {
            //not installed;
            return false;
        }
        return true;
    }

    public String getCurrentDate() {
        // Formats the time with the default time zone and locale.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        String ss = sdf.format(date);
        return ss;
    }

    /**
     * Write failures are only logged, so the caller cannot tell whether the data was saved.
     */
    public void writeToFile(String data, String file) {
        try {
            // Private mode replaces any existing content of the file.
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(tsActivity.openFileOutput(file, Context.MODE_PRIVATE));
            outputStreamWriter.write(data);
            outputStreamWriter.close();
        }
        catch (IOException e) {
            Log.e("Exception", "File write failed: " + e.toString());
        }
    }

    /**
     * Returns "" when the file is missing, unreadable or older than 12 hours (43,200,000 ms = 12 ×
     * 3,600,000). Lines are joined with no separator, so "a\nb" comes back as "ab".
     */
    public String readFromFile(String filename) {
        String ret = "";
        Date date;
        try {
            File file=new File(tsActivity.getFilesDir()+"/"+filename);
            date=new Date(file.lastModified());

            // For a missing file this throws FileNotFoundException before the age check runs, and
            // the catch below leaves ret as "".
            InputStream inputStream = tsActivity.openFileInput(filename);
            // Only use the cached file if it is younger than 12 hours
            if(file.exists() && date.compareTo(new Date(System.currentTimeMillis()-43200000))>=0) {
                if (inputStream != null) {
                    InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                    BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                    String receiveString = "";
                    StringBuilder stringBuilder = new StringBuilder();

                    while ((receiveString = bufferedReader.readLine()) != null) {
                        stringBuilder.append(receiveString);
                    }

                    ret = stringBuilder.toString();
                }
            }else ret="";
            // The stream is closed on both branches, including when the file was too old to read.
            inputStream.close();
        } catch (FileNotFoundException e) {
            Log.e("login activity", "File not found: " + e.toString());
        } catch (IOException e) {
            Log.e("login activity", "Can not read file: " + e.toString());
        }

        return ret;
    }

    /**
     * Appends this app's store link to the shared text and always shows the system chooser.
     */
    public void share(String title,String content){
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        content=content+" https://play.google.com/store/apps/details?id="+
                tsActivity.getPackageName();

        share.putExtra(Intent.EXTRA_SUBJECT, title);

        share.putExtra(Intent.EXTRA_TEXT, content);

        tsActivity.startActivity(Intent.createChooser(share, "Share this app"));
    }
    /**
     * Prefers the app's external files folder when storage is mounted. It falls back to internal
     * storage when external storage is unmounted or getExternalFilesDir returns null, and a null
     * context gives null.
     */
    public static String getFileDir(Context context) {

        // Get the app's private files directory, external if available.
        if (context==null){
            return null;
        }
        File file =null;

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // We can read and write the media
            if (isExternalStorageWritable()){
                file =  context.getExternalFilesDir(null);
            }
        }
        if (file == null) {
            file =context.getFilesDir();
        }
        return file.toString();
    }
    /**
     * True only in the fully mounted, read-write state; a read-only mount gives false.
     */
    public static boolean isExternalStorageWritable() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return true;
        }
        return false;
    }
    /**
     * Keeps the text after the last '/' and cuts it at the last '#' unless that '#' is the first
     * character. For example, "x/y/word.mp3#t" gives "word.mp3", while "x/#t" stays "#t". A URL
     * with no '/' is used whole.
     */
    public String getFileName(String URL){
        String shortName= URL.substring(URL.lastIndexOf('/') + 1, URL.length());
        if(shortName.lastIndexOf("#")>0){
            return shortName.substring(0,shortName.lastIndexOf("#"));
        }
        return shortName;
    }
    /**
     * Static twin of getFileName for callers without an instance.
     */
    public static String getFileNameFromURL(String URL){
        String shortName= URL.substring(URL.lastIndexOf('/') + 1, URL.length());
        if(shortName.lastIndexOf("#")>0){
            return shortName.substring(0,shortName.lastIndexOf("#"));
        }
        return shortName;
    }
}
