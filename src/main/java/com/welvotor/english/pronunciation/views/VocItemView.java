/*
 * Renders one vocabulary row with a title, a star rating and a favourite icon, and plays the
 * word's audio on tap. setVoc must run first: it builds the star list, reads the saved rating from
 * preferences and stores the word that playAudio reads. playAudio plays a local mp3 from the app's
 * file directory, first writing the word's embedded bytes there if needed. When no local file
 * exists but a remote link does, downloadMp3 streams the link while Ion saves it to that same
 * path, and isDownloading blocks overlapping requests until the download callback or detachment
 * clears it.
 */
package com.welvotor.english.pronunciation.views;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.welvotor.english.pronunciation.R;
import com.welvotor.english.pronunciation.entities.Vocabulary;
import com.welvotor.english.pronunciation.helper.TrungstormsixHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class VocItemView extends RelativeLayout{

    Context mContext;
    Vocabulary voc = null;
    MediaPlayer player;
    /**
     * True from the moment a download starts until its callback runs or the view is detached.
     */
    boolean isDownloading = false;

    @BindView(R.id.tvVocTitle)
    TextView tvVocTitle;

    @BindView(R.id.imgPlay)
    ImageView imgPlay;

    @BindView(R.id.imgFav)
    ImageView imgFav;

    @BindView(R.id.imgStart1)
    ImageView imgStart1;

    @BindView(R.id.imgStart2)
    ImageView imgStart2;

    @BindView(R.id.imgStart3)
    ImageView imgStart3;

    @BindView(R.id.imgStart4)
    ImageView imgStart4;

    @BindView(R.id.imgStart5)
    ImageView imgStart5;

    List<ImageView> imgs;

    public VocItemView(Context context) {
        super(context);

        mContext = context;
        LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(R.layout.item_list_voc, this, true);
        ButterKnife.bind(this);
    }

    public VocItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;
        LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(R.layout.item_list_voc, this, true);
        ButterKnife.bind(this);
    }

    public void setVoc(Vocabulary voc){

        imgs = Arrays.asList(imgStart1, imgStart2, imgStart3, imgStart4, imgStart5);

        String title = voc.getEnglish() + " " + voc.getPinyin();

        tvVocTitle.setText(Html.fromHtml(title));

        // Casting mContext means this view must be created with an Activity context.
        TrungstormsixHelper helper = new TrungstormsixHelper((Activity) mContext);

        // The key is the word id plus "_stars", and -1 marks no saved rating.
        int stars = helper.getIntPref(voc.getId() +"_stars",-1) ;

        // Values up to 0 go up by one: no rating (-1) shows 0 stars, a saved 0 shows 1, and
        // positive values pass through. setStars needs the result to stay within 0 to 5.
        if (stars <=0){
            stars +=1;
        }

        setStars(stars);

        if (voc.getFavorite()){
            imgFav.setImageResource(R.drawable.ic_action_favorite);
        }else{
            imgFav.setImageResource(R.drawable.ic_action_favorite_outline);
        }

        this.voc = voc;
    }



    @OnClick(R.id.imgPlay)
    public void playAudio(View view){
        if (voc == null){
            return;
        }

        ImageView imgPlay = (ImageView) view;

        // File name is the plain-text word plus id, e.g. "apple" with id 12 gives "apple12.mp3".
        // setDataSource below must build the same path.
        File file = new File(TrungstormsixHelper.getFileDir(mContext) +"/" + Html.fromHtml(voc.getEnglish()).toString()+ voc.getId() + ".mp3");

        // A link of four characters or fewer counts as absent, so the embedded bytes are used
        // instead.
        if (!file.exists() && voc.getMp3_link() != null && voc.getMp3_link().length() > 4) {
            // A second tap during a download does nothing, not even playback.
            if (this.isDownloading){
                return;
            }

            downloadMp3(voc.getMp3_link(), file, imgPlay);
            return;
        }



        imgPlay.setImageResource(R.drawable.ic_sound_active);

        try {
            // The embedded mp3 bytes are written once; later taps find the file and skip this
            // step.
            if (!file.exists()){
                FileOutputStream fos = new FileOutputStream(file);
                fos.write(voc.getMp3());
                fos.close();
            }

            player = new MediaPlayer();

            player.setDataSource(TrungstormsixHelper.getFileDir(mContext) +"/" + Html.fromHtml(voc.getEnglish()).toString()+ voc.getId() + ".mp3");
            player.prepare();

        } catch (IOException ex) {
            ex.printStackTrace();
            // nothing prepared to start
            player = null;
            imgPlay.setImageResource(R.drawable.ic_sound);
        }

        if (player != null) {
            player.start();

            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
                @Override
                public void onCompletion(MediaPlayer mp) {
                    imgPlay.setImageResource(R.drawable.ic_sound);
                    // the player that finished, not a newer one in the field
                    mp.release();
                }
            });
        }
    }

    public void downloadMp3(String mp3_link, File file, ImageView imgV){
        // With no connection nothing happens, and the icon is not changed.
        if (!TrungstormsixHelper.isInternetConnected(mContext)){
            return;
        }
        // set only when a request goes out; the Ion callback below clears it
        this.isDownloading = true;

        try {
            // This player streams the remote link right away, independently of the file download
            // below, and releases itself when done.
            final MediaPlayer mediaPlayer= new MediaPlayer();

            imgV.setImageResource(R.drawable.ic_sound_active);


            mediaPlayer.setDataSource(mp3_link.trim());
            mediaPlayer.prepareAsync();

            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener(){

                @Override
                public void onPrepared(MediaPlayer mp) {
                    // start mediaplayer here
                    mediaPlayer.start();
                }

            });

            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
                @Override
                public void onCompletion(MediaPlayer mp) {
                    imgV.setImageResource(R.drawable.ic_sound);
                    mediaPlayer.release();
                }
            });

        } catch (IOException e) {
            e.printStackTrace();
        }



        // Runs even if the streaming setup failed. The callback clears the flag whatever the
        // outcome, so a failed download can be retried on the next tap.
        Ion.with(mContext).load(mp3_link).write(file).setCallback(new FutureCallback<File>() {

            @Override
            public void onCompleted(Exception e, File file) {
                isDownloading = false;
            }
        });
    }

    /**
     * Same 0 to 5 contract as in the speaking test row: a value of three lights the first three
     * stars and dims the last two.
     */
    public void setStars(int stars){
        for (int i = stars;i< 5;i++){
            imgs.get(i).setImageResource(R.drawable.ic_favorate_off);
        }
        for (int i =0; i < stars;i++){
            imgs.get(i).setImageResource(R.drawable.ic_favorate_on);
        }
    }

    @Override
    protected void onDetachedFromWindow() {

        // Cancels every pending request on Ion's default instance and resets the flag, so a
        // reattached row can start a new download.
        Ion.getDefault(mContext).cancelAll();
        isDownloading = false;
        super.onDetachedFromWindow();
    }
}
