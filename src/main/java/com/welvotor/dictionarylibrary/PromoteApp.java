/*
 * Builds and shows a dialog promoting another app, fed by JSON fetched from a promotion server.
 * show() displays the dialog only if it already exists, then requests the promotion for this app's
 * package; a 200 reply goes to init, which stores the text and rebuilds the dialog but does not
 * show it. Building parses the first array element for package, image, title, description and a
 * group of related packages, then wires the buttons. Cancel sets a flag so that dismissing the
 * dialog also finishes the host activity.
 */
package com.welvotor.dictionarylibrary;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;
import com.rey.material.app.Dialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PromoteApp {

    /**
     * Prefix for both the promotion endpoint and the relative image path from the JSON.
     */
    public final static String BASE_HOST = "https://promote.example";
    Dialog dialog;
    String promote;
    String app1_package;
    Activity activity;
    TrungstormsixHelper helper;

    public PromoteApp(Activity a) {
        this.activity = a;
        helper = new TrungstormsixHelper(activity);

    }

    /**
     * The dialog is created once and reused; each call reparses the promotion and reattaches all
     * click and dismiss listeners.
     */
    private void _initCustomeDialog() {
        // The default package is restored before parsing, so a missing or failed parse leaves
        // install pointing at it.
        app1_package = "com.welvotor.ieltsvocabularies";
        if (dialog == null) {
            dialog = new Dialog(activity);
            dialog.applyStyle(R.style.CustomeDialog)
                    .title("Learn More")
                    .contentView(R.layout.promote)
                    .outAnimation(R.anim.rotate_out)
                    .cancelable(true);
        }
        // Promotion text of five characters or fewer is ignored and the dialog content is left
        // unchanged.
        if(promote != null && promote.length()>5) {
            try {
                JSONArray promoteToJson = new JSONArray(promote);
                // Only the first element of the array is used.
                JSONObject data = promoteToJson.getJSONObject(0);
                app1_package = data.getString("package");
                String image = data.getString("image");
                final String title = data.getString("title");
                String description = data.getString("description");
                final JSONArray app1_relatives = data.getJSONArray("groups");

                TextView appTitle = (TextView) dialog.findViewById(R.id.appTitle);
                ImageView promoteImage = (ImageView) dialog.findViewById(R.id.promoteImage);
                TextView mdetailContent = (TextView) dialog.findViewById(R.id.appDescription);
                mdetailContent.setText(Html.fromHtml(description));
                appTitle.setText(title);

                Ion.with(activity).load(BASE_HOST + image).withBitmap()
                        .placeholder(R.drawable.ic_launcher)
                        .intoImageView(promoteImage);
                dialog.findViewById(R.id.promote).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Prefer an already installed app from the related group
                        String apToDo = app1_package;
                        // The loop keeps the last installed match: with groups ["a","b"] both
                        // installed, "b" is opened. With none installed, the parsed package is
                        // opened.
                        for (int i = 0; i < app1_relatives.length(); i++) {
                            try {
                                if (helper.isAppInstalled(app1_relatives.getString(i))) {
                                    apToDo = app1_relatives.getString(i);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        helper.gotoApp(apToDo);
                    }
                });
            }catch(Exception e){

            }
        }
        dialog.findViewById(R.id.install).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the field at click time, so it opens whichever package the latest build
                // left there.
                new TrungstormsixHelper(activity).gotoApp(app1_package);
            }
        });
        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                    dialog.dismiss();
                    finish = true;

            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Only a cancel-button dismissal finishes the activity; other dismissals leave the
                // flag false.
                if(finish)
                    activity.finish();
            }
        });
    }

    boolean finish = false;
    /**
     * Dismisses without setting the flag, so the activity stays open. It requires that init has
     * already created the dialog.
     */
    public void finish(){
        dialog.dismiss();
    }
    public void init(final String p) {
        this.promote = p;

        _initCustomeDialog();

    }

    public void show(){
        // Reset on each show so an earlier cancel doesn't finish the activity on a later
        // dismissal.
        finish = false;
        if(dialog!=null)
            dialog.show();
        if(!helper.isInternetConnected()){
            return;
        }
        Ion.with(activity)
                .load(BASE_HOST + "/promote/v1?package="+activity.getPackageName())
                .asString()
                .withResponse()
                .setCallback(new FutureCallback<Response<String>>() {
                    @Override
                    public void onCompleted(Exception e, Response<String> result) {
                        // Only a 200 reply rebuilds the dialog; errors leave the previous content
                        // in place.
                        if (e == null && result != null) {
                            if (result.getHeaders().code() == 200) {
                                init(result.getResult());
                            }
                        }
                    }
                });
    }

}
