/*
 * Renders one lesson row and fetches its thumbnail. setCat fills the title, then either hides the
 * bar and description for id 0 or picks an image from a bundled drawable, a cached or downloaded
 * file, or a fallback icon, and finally sets a shortened description. loadImageToView keeps
 * downloaded images in an images folder under the app's file directory. It shows a loading icon
 * first, then a cached bitmap if one decodes, and otherwise starts a background download whose
 * callback fills the view.
 */
package com.welvotor.english.pronunciation.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.welvotor.english.pronunciation.R;
import com.welvotor.english.pronunciation.entities.Category;
import com.welvotor.english.pronunciation.helper.TrungstormsixHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class LessonItemView extends RelativeLayout {
    Context mContext;

    public LessonItemView(Context context) {
        super(context);

        mContext = context;
        LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(R.layout.item_list_lesson, this, true);
    }

    public LessonItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;
        LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(R.layout.item_list_lesson, this, true);
    }

    /**
     * Requires cat's English title and, for a non-zero id, its description to be non-null. Id 0
     * returns early, leaving image and description untouched.
     */
    public void setCat(Category cat){
        TextView title_view  = (TextView) findViewById(R.id.catTitle);
        String title_s = cat.getTitle_english();

        title_view.setText(Html.fromHtml(title_s));

        View liner_title = findViewById(R.id.firstBar);
        TextView desc_view  = (TextView) findViewById(R.id.catDesc);
        if (cat.getId() == 0){
            liner_title.setVisibility(View.GONE);
            desc_view.setVisibility(View.GONE);
            return;
        }else{
            liner_title.setVisibility(View.VISIBLE);
            desc_view.setVisibility(View.VISIBLE);
        }



        ImageView img_view = (ImageView) findViewById(R.id.catImg);

        if (cat.getId() == 0){
            img_view.setImageResource(R.drawable.ic_action_favorite);
        }else {

            int resourceId = 0;
            try {
                // getIdentifier returns 0 when no drawable has the thumbnail's name, which sends
                // control on to the URL branch.
                resourceId =  mContext.getResources().getIdentifier(cat.getThumbnail(), "drawable", mContext.getPackageName());
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (resourceId > 0) {
                img_view.setImageResource(resourceId);
            } else if (cat.getThumbnail_url() != null) {

                try {
                    // Passes whether this view is VISIBLE right now; the download callback later
                    // uses that captured flag, not the visibility at completion, to decide whether
                    // to touch the image.
                    loadImageToView(img_view, cat.getThumbnail_url(), (getVisibility() == View.VISIBLE));
                }catch (Exception e){}
            } else {
                img_view.setImageResource(R.drawable.ic_grammar_cat);
            }
        }

        String desc = cat.getEn();
        // Cut to 40 characters plus an ellipsis: a 50-character text shows its first 40 followed
        // by "...", while texts of 40 or fewer are shown whole.
        desc_view.setText(desc.length() > 40 ? desc.substring(0,40) + "..." : desc);
    }

    public void loadImageToView(ImageView imgView, String image_url, boolean isAdded){
        // The folder is created on first use because the download below writes directly into it.
        String imgFolder = TrungstormsixHelper.getFileDir(getContext()) + "/images/";

        File dirImg = new File(imgFolder);
        if (!dirImg.exists()){
            dirImg.mkdirs();
        }

        final String imageFilePath = imgFolder + TrungstormsixHelper.getFileNameFromURL(image_url);
        final File file = new File(imageFilePath);

        imgView.setImageDrawable(getResources().getDrawable(R.drawable.ic_loading));

        //show a cached image immediately
        Bitmap bitmap = null;
        // A cached file that decodes to null or runs out of memory is deleted, so the check below
        // falls through to a fresh download.
        if (file.exists())
            try{
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPurgeable = true;

                InputStream instream = new FileInputStream(file);
                bitmap = BitmapFactory.decodeStream(instream, null, options);
                instream.close();
                if (bitmap == null){
                    file.delete();
                }else {
                    imgView.setImageBitmap(bitmap);
                }
            }  catch (IOException e) {
                // An IOException keeps the file, so no download follows and the loading icon
                // stays.
                e.printStackTrace();
            }catch (java.lang.OutOfMemoryError e){
                file.delete();
            }


        // Downloads only when nothing was shown and no file is left; Ion writes straight to the
        // cache path.
        if (bitmap == null && !file.exists()) {

            Ion.with(getContext()).load(image_url).write(new File(imageFilePath)).setCallback(new FutureCallback<File>() {

                @Override
                public void onCompleted(Exception e, File file) {

                    try {
                        File saved_file = new File(imageFilePath);

                        // Success is judged by the file on disk, not by the exception argument; a
                        // missing file shows the no-connection icon.
                        if (isAdded) {
                            if (saved_file.exists()) {
                                Bitmap bitmap = BitmapFactory.decodeFile(imageFilePath);
                                imgView.setImageBitmap(bitmap);
                            } else {
                                imgView.setImageDrawable(getResources().getDrawable(R.drawable.ic_no_wifi));
                            }
                        }

                    } catch (Exception ex){}
                }
            });



        }

    }
}
