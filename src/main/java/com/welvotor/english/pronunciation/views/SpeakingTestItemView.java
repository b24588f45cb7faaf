/*
 * Renders one saved speaking test and plays or deletes its recording. setVoc must run first: it
 * builds the five-star list that setStars indexes and stores the test that the click handlers
 * read. Recordings sit directly in the app's file directory under the test's file name. Taps on
 * play and delete arrive through the click wiring that ButterKnife.bind sets up in each
 * constructor.
 */
package com.welvotor.english.pronunciation.views;

import android.content.Context;
import android.media.MediaPlayer;
import android.text.Html;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.welvotor.english.pronunciation.R;
import com.welvotor.english.pronunciation.entities.SpeakingTest;
import com.welvotor.english.pronunciation.helper.TrungstormsixHelper;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class SpeakingTestItemView extends RelativeLayout{

    Context mContext;
    SpeakingTest speakingTest = null;
    /**
     * Holds the most recently created player; each tap replaces it.
     */
    MediaPlayer player;
    /**
     * Must be set before the delete icon is tapped, since Delete calls it directly.
     */
    SpeakingTestDeleteListener listener;

    @BindView(R.id.tvVocTitle)
    TextView tvVocTitle;

    @BindView(R.id.imgPlay)
    ImageView imgPlay;

    @BindView(R.id.imgDelete)
    ImageView imgDelete;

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

    public SpeakingTestItemView(Context context) {
        super(context);

        mContext = context;
        LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(R.layout.item_list_speaking_test, this, true);
        ButterKnife.bind(this);
    }

    public SpeakingTestItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;
        LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(R.layout.item_list_speaking_test, this, true);
        ButterKnife.bind(this);
    }

    public void setVoc(SpeakingTest speakingTest){

        imgs = Arrays.asList(imgStart1, imgStart2, imgStart3, imgStart4, imgStart5);

        // Read text, an HTML line break, then the creation time in 12-hour form with AM/PM, all
        // parsed by Html.fromHtml.
        String title = speakingTest.getRead() + "<br>" + DateFormat.format("yyyy-MM-dd hh:mm:ss a", speakingTest.getCreated());

        tvVocTitle.setText(Html.fromHtml(title));

        setStars(speakingTest.getStars());

        this.speakingTest = speakingTest;
    }

    public void setListener(SpeakingTestDeleteListener listener){
        this.listener = listener;
    }

    @OnClick(R.id.imgDelete)
    public void Delete(View view){

        // setVoc must have run first. A missing file is simply skipped, and the listener is still
        // told "ok".
        File file = new File(TrungstormsixHelper.getFileDir(mContext) +"/" + speakingTest.getFile_name());

        if (file.exists()){
            file.delete();
        }

        listener.callback("ok");
    }

    @OnClick(R.id.imgPlay)
    public void playAudio(View view){
        if (speakingTest == null){
            return;
        }

        // Declared final so the completion listener can reset this same icon.
        final ImageView imgPlay = (ImageView) view;

        imgPlay.setImageResource(R.drawable.ic_sound_active);

        File file = new File(TrungstormsixHelper.getFileDir(mContext) +"/" + speakingTest.getFile_name());

        if (file.exists()){
            Log.v("test_audio",file.toString());
        }

        try {

            // A new player is created on every tap and released in its own completion listener.
            player = new MediaPlayer();


            player.setDataSource(TrungstormsixHelper.getFileDir(mContext) +"/" + speakingTest.getFile_name());
            // setDataSource and the synchronous prepare throw IOException for a missing file,
            // which lands in the catch and resets the icon.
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

    /**
     * Valid for 0 to 5. The first loop dims indexes stars to 4 and the second lights 0 to stars-1,
     * so 3 lights three stars and dims two; values outside that range make imgs.get throw.
     */
    public void setStars(int stars){
        for (int i = stars;i< 5;i++){
            imgs.get(i).setImageResource(R.drawable.ic_favorate_off);
        }
        for (int i =0; i < stars;i++){
            imgs.get(i).setImageResource(R.drawable.ic_favorate_on);
        }
    }
}
