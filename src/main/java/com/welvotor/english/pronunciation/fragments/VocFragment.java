/*
 * Shows one vocabulary entry loaded by row id and lets the user mark it as a favourite, play its
 * reference audio and test their pronunciation with the platform speech recognizer. onCreate loads
 * the Vocabulary and its SpeakingTest list, and onCreateView fills the bound views from that
 * state, so it relies on onCreate having run first. A speaking attempt runs from checkSpeak
 * through the permission dialog to startRecording. Its result comes back in onActivityResult,
 * which scores it with compareString, stores stars in preferences keyed by the vocabulary id, and
 * saves the returned audio as a new SpeakingTest. The host activity must implement
 * OnFragmentInteractionListener.
 */
package com.welvotor.english.pronunciation.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.koushikdutta.ion.Ion;
import com.welvotor.dictionarylibrary.CustomSpanWordUtils;
import com.welvotor.dictionarylibrary.DictionaryDialogGlobe;
import com.welvotor.dictionarylibrary.TranslateWordListenner;
import com.welvotor.english.pronunciation.App;
import com.welvotor.english.pronunciation.R;
import com.welvotor.english.pronunciation.adapters.SpeakingTestListViewAdapter;
import com.welvotor.english.pronunciation.entities.DaoSession;
import com.welvotor.english.pronunciation.entities.SpeakingTest;
import com.welvotor.english.pronunciation.entities.SpeakingTestDao;
import com.welvotor.english.pronunciation.entities.Vocabulary;
import com.welvotor.english.pronunciation.entities.VocabularyDao;
import com.welvotor.english.pronunciation.helper.TrungstormsixHelper;
import com.welvotor.english.pronunciation.views.DatasetChangedListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link VocFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link VocFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class VocFragment extends Fragment implements TranslateWordListenner {
    /**
     * Request code passed to startActivityForResult and matched in onActivityResult to pick out
     * the recognizer's reply.
     */
    protected static final int RESULT_SPEECH = 1;
    /**
     * Bundle key under which newInstance stores the vocabulary id and onCreate reads it back.
     */
    private static final String ARG_PARAM1 = "voc";
    /**
     * Built on the first translateWord call and reused for later words.
     */
    DictionaryDialogGlobe dicDialog;
    TrungstormsixHelper helper;
    SpeakingTestListViewAdapter adapter;
    VocabularyDao vocabularyDao;
    private Vocabulary vocabulary;
    /**
     * Speaking tests of this vocabulary, loaded in onCreate; onActivityResult inserts each new
     * attempt at index 0 so the newest comes first, and ShowHideTestHistoryLabel reads its size.
     */
    private List<SpeakingTest> tests;
    private SpeakingTestDao speakingTestDao;
    private int stars = 0;
    private Long vocId;

    @BindView(R.id.title)
    TextView tvTitle;
    @BindView(R.id.tvPronun)
    TextView tvPronun;
    @BindView(R.id.btnSpeak)
    ImageView btnSpeak;
    @BindView(R.id.playAudio)
    ImageView playAudio;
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
    @BindView(R.id.lbYourTest)
    TextView lbYourTest;
    @BindView(R.id.lvSpeakingTests)
    ListView lvTest;
    MediaPlayer player;
    View rootView;
    /**
     * The five star images in display order; setStars lights a prefix of this list, so the order
     * must match the layout from left to right.
     */
    List<ImageView> imgs;
    private OnFragmentInteractionListener mListener;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param vocId id of the vocabulary to show.
     * @return A new instance of fragment VocFragment.
     */
    public static VocFragment newInstance(Long vocId) {
        // The id travels in the arguments bundle, so onCreate can reload the entry from the
        // database when the system recreates the fragment.
        VocFragment fragment = new VocFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_PARAM1, vocId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            vocId = getArguments().getLong(ARG_PARAM1);
            // Loading needs the hosting activity's Application to be App; the entry is looked up
            // by its row id.
            DaoSession session = ((App) getActivity().getApplication()).getDaoSession();
            vocabulary = session.getVocabularyDao().loadByRowId(vocId);

            speakingTestDao = session.getSpeakingTestDao();
            // The DAO is taken before the session's entity cache is cleared; tests is read from
            // the already loaded entity afterwards.
            session.clear();
            tests = vocabulary.getVoices();
        }

    }

    @Override
    public void translateWord(String word) {
        // The dictionary dialog needs an activity, so it is created lazily here rather than at
        // construction.
        if (dicDialog == null) {
            dicDialog = new DictionaryDialogGlobe(getActivity());
        }
        dicDialog.translate(word);
    }

    /**
     * onCreate replaces this value whenever the fragment has arguments.
     */
    public void setVoc(Vocabulary voc) {
        this.vocabulary = voc;
    }


    // Rough similarity percentage of s2 to s1, from shared characters and characters at matching positions.
    public float compareString(String s1, String s2) {
        if (s1.equals(s2))
            return 100;

        String t1 = s1.trim();
        String t2 = s2.trim();
        if (t1.equals(t2))
            return 100;

        // The first pass counts each character of t1 found anywhere in t2, so a repeated letter
        // counts each time; the second pass adds one for each position where both strings hold the
        // same character, so count reaches at most twice the length of t1.
        int count = 0;
        char[] chars = t1.toCharArray();
        for (char c : chars) {
            if (t2.indexOf(c) >= 0)
                count++;
        }

        int i = 0;
        for (char c : chars) {
            if (i >= t2.length())
                break;
            if (c == t2.charAt(i++))
                count++;
        }

        float percent = 0;
        // Each character of length difference is taken off the count, floored at zero. Example: t1
        // "cat", t2 "cut" gives 2 shared plus 2 positional = 4, diff 0, so 4 / 2 / 3 * 100 ≈ 66.7;
        // t1 "aa", t2 "a" gives 2 + 1 - 1 = 2, so 50.
        int diff = Math.abs(t1.length() - t2.length());
        count = Math.max(0, count - diff);


        // Halving the count and dividing by t1's length maps it to 0..100 relative to the expected
        // text, not the heard one.
        percent = count / 2f / t1.length() * 100;
        Log.v("text", t1 + " " + t2 + " Total words: " + chars.length + " Count: " + count + " Percent value: " + percent);
        return percent;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_voc, container, false);
        // Binds the annotated fields and click handlers through VocFragment_ViewBinding; the bound
        // views stay null until this runs.
        ButterKnife.bind(this, rootView);
        vocabularyDao = ((App) getActivity().getApplication()).getDaoSession().getVocabularyDao();
        tvTitle.setText(Html.fromHtml(vocabulary.getEnglish()));
        // Registers this fragment as the TranslateWordListenner for the title text.
        CustomSpanWordUtils.init(tvTitle, this);
        imgs = Arrays.asList(imgStart1, imgStart2, imgStart3, imgStart4, imgStart5);
        helper = new TrungstormsixHelper(getActivity());
        // A missing preference reads as -1 and shows no stars, while a stored 0 is raised to 1, so
        // any scored attempt shows at least one star: -1 gives 0, 0 gives 1, 4 gives 4.
        int savedStars = helper.getIntPref(vocabulary.getId() + "_stars", -1);
        if (savedStars <= 0)
            savedStars = savedStars + 1;
        setStars(savedStars);

        setFav();

        tvPronun.setText(vocabulary.getPinyin());

        // The speak button's listener is set here rather than by the binding class; it starts the
        // same flow as tapping a star.
        btnSpeak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkSpeak();
            }
        });

        // The adapter gets the DAO for its own database work, and its dataset callback
        // re-evaluates the history label.
        adapter = new SpeakingTestListViewAdapter(getContext(), tests);
        adapter.setSpeakingTestDao(speakingTestDao);
        lvTest.setAdapter(adapter);
        adapter.setOnDatasetChangedListener(new DatasetChangedListener() {
            @Override
            public void callback(String vocId) {
                ShowHideTestHistoryLabel();
            }
        });
        ShowHideTestHistoryLabel();
        return rootView;


    }

    /**
     * Shows the history label only while at least one test exists; called again whenever the list
     * changes.
     */
    public void ShowHideTestHistoryLabel() {
        if (tests.size() > 0)
            lbYourTest.setVisibility(View.VISIBLE);
        else
            lbYourTest.setVisibility(View.GONE);
    }

    public void setStars(int stars) {
        // Values above 5 are capped; images from index stars on are switched off before the first
        // stars are switched on, so 3 lights images 0 to 2 and clears 3 and 4.
        stars = Math.min(stars, 5);
        for (int i = stars; i < 5; i++) {
            imgs.get(i).setImageResource(R.drawable.ic_favorate_off);
        }
        for (int i = 0; i < stars; i++) {
            imgs.get(i).setImageResource(R.drawable.ic_favorate_on);
        }
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws unless the host implements the interface; onDetach clears the reference so
        // onButtonPressed then does nothing.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @OnClick(R.id.imgFav)
    public void favorite(ImageView imageView) {
        // Flips the flag, persists it through the DAO, then redraws the icon from the updated
        // entity.
        boolean isFavorite = vocabulary.getFavorite();
        vocabulary.setFavorite(!isFavorite);
        vocabularyDao.update(vocabulary);
        setFav();
    }

    private void setFav() {
        if (vocabulary.getFavorite()) {
            imgFav.setImageResource(R.drawable.ic_action_favorite);
        } else {
            imgFav.setImageResource(R.drawable.ic_action_favorite_outline);
        }
    }

    @OnClick({R.id.imgStart1, R.id.imgStart2, R.id.imgStart3, R.id.imgStart4, R.id.imgStart5})
    public void ClickView() {
        checkSpeak();
    }

    public void checkSpeak() {
        // The dialog appears if either permission is missing.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
        {
            new AlertDialog.Builder(getContext(), AlertDialog.THEME_HOLO_LIGHT)
                    .setTitle("Permissions request!")
                    .setIcon(R.mipmap.ic_launcher)
                    .setMessage("We need permissions to record and save your speaking voice.\nPlease accept!")
                    .setPositiveButton("Yes!", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Requests both permissions under code 1001;
                            // onRequestPermissionsResult does not look at the code and checks both
                            // grants itself.
                            requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1001);
                        }
                    })
                    .setNegativeButton("Later", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            helper.toast("We need permissions to record and save your speaking voice!");
                            // Choosing Later still starts recognition; startRecording then adds
                            // the audio extras only if one of the permissions is held.
                            startRecording();
                        }
                    })
                    .show();

        }
        else{
            startRecording();
        }
    }

    public void startRecording() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "en-UK");
        String prompt = "Try to say: " + Html.fromHtml(vocabulary.getEnglish()) + "!";
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, prompt);
        // These extras ask the recognizer to return its AMR recording, which onActivityResult
        // reads from the result's data URI; they are added when at least one of the two
        // permissions is granted.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
        {
            intent.putExtra("android.speech.extra.GET_AUDIO_FORMAT", "audio/AMR");
            intent.putExtra("android.speech.extra.GET_AUDIO", true);
        }
        try {
            // Recognition runs in another activity; if none is installed the launch throws and a
            // toast is shown instead.
            startActivityForResult(intent, RESULT_SPEECH);
        } catch (ActivityNotFoundException a) {
            helper.toast("Ops! Your device doesn't support Speech to Text");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Recognition restarts only when both permissions are now granted, whatever the request
        // code.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
        {
            startRecording();
        }
        else{
            helper.toast("We need permissions to record and save your speaking voice!");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case RESULT_SPEECH: {
                if (resultCode == Activity.RESULT_OK && null != data) {
                    ArrayList<String> text = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    // The target is the plain text of the HTML English field, trimmed; both sides
                    // are lowercased before comparing.
                    String eng = Html.fromHtml(vocabulary.getEnglish()).toString().trim();

                    float best = 0;
                    String bestText = "";
                    // best keeps the highest score and bestText takes any candidate whose score
                    // equals the running best, so on a tie the later candidate wins; a perfect 100
                    // stops the scan.
                    for (String s : text) {
                        float score = compareString(eng.toLowerCase(), s.toLowerCase());
                        best = Math.max(best, score);
                        if (best == score)
                            bestText=s;
                        if (best == 100)
                            break;
                        Log.v("text", s + " " + best);
                    }
                    // The score maps to 0..5 stars in steps of 20: 66.7 gives 3.33, rounded to 3,
                    // and 95 gives 5. The value is stored, read back and adjusted as in
                    // onCreateView, so 0 earned still shows one star.
                    int earned = Math.round(best / 20);
                    helper.setIntPref(vocabulary.getId() + "_stars", earned);
                    int shown = helper.getIntPref(vocabulary.getId() + "_stars", -1);
                    if (shown <= 0)
                        shown = shown + 1;
                    setStars(shown);

                    // Saving the audio is skipped only when both permissions are missing; break
                    // leaves the switch.
                    if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED
                            && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                    {
                        break;
                    }
                    Uri audioUri = data.getData();
                    ContentResolver contentResolver = getActivity().getContentResolver();
                    Date date = Calendar.getInstance().getTime();

                    // The name joins the vocabulary id and the current time in milliseconds, so
                    // each attempt gets its own file; if a file of that name exists, nothing is
                    // written and no test is recorded.
                    String filename = vocabulary.getId() + "_" + date.getTime() + "_rec.mp3";

                    // A missing file, a null pointer or any other failure ends the save without a
                    // test record; null pointers are dropped without logging.
                    try {
                        InputStream filestream = contentResolver.openInputStream(audioUri);
                        File target = new File(TrungstormsixHelper.getFileDir(getActivity()) + "/" + filename);
                        if (!target.exists()) {
                            FileOutputStream out = new FileOutputStream(target);

                            try {
                                // Copies the returned audio in 4096-byte chunks until read returns
                                // -1.
                                byte[] buf = new byte[4096];
                                int len;
                                while ((len = filestream.read(buf)) != -1) {
                                    out.write(buf, 0, len);
                                }

                                out.flush();
                                // The record is created only after the whole copy succeeded; it
                                // keeps the earned stars, the best candidate and all candidates
                                // joined into one string.
                                SpeakingTest test = new SpeakingTest();
                                test.setFile_name(filename);
                                test.setStars(earned);
                                test.setRead(bestText);
                                test.setText(text.toString());
                                test.setVocabulary_id(vocabulary.getId());
                                test.setCreated(date);
                                speakingTestDao.insert(test);
                                // The new test goes to the front of tests before the adapter is
                                // notified, matching the newest-first order.
                                tests.add(0, test);
                                adapter.notifyDataSetChanged();
                                ShowHideTestHistoryLabel();
                            } catch (IOException e) {
                                e.printStackTrace();
                            } finally {
                                // Both streams are closed whether or not copying failed.
                                try {
                                    out.close();
                                    filestream.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (NullPointerException e) {
                    } catch (Exception e) {
                        e.printStackTrace();

                    }

                }

            }
            break;
        }
    }

    // Play button

    @OnClick(R.id.playAudio)
    public void playAudio(ImageView imgPlay) {
        // With no local file and a link longer than four characters, the audio is streamed and
        // downloaded; otherwise the mp3 bytes held in the entity are written to the file if needed
        // and played.
        if(vocabulary == null)
            return;
        imgPlay.setImageResource(R.drawable.ic_sound_active);

        // The cache file is named from the plain English text followed by the id, in the helper's
        // file directory; setDataSource below rebuilds the same path.
        File mp3File = new File(TrungstormsixHelper.getFileDir(getContext()) + "/" + Html.fromHtml(vocabulary.getEnglish()).toString()
                + vocabulary.getId() + ".mp3");
        if (!mp3File.exists() && vocabulary.getMp3_link() != null && vocabulary.getMp3_link().length() > 4) {
            downloadMp3(vocabulary.getMp3_link(), mp3File, imgPlay);
        } else {
            try {
                if (!mp3File.exists()) {// write the mp3 kept in the database to the file
                    FileOutputStream fos = new FileOutputStream(mp3File);
                    fos.write(vocabulary.getMp3());
                    fos.close();
                }
                player = new MediaPlayer();
                player.setDataSource(TrungstormsixHelper.getFileDir(getContext()) + "/" + Html.fromHtml(vocabulary.getEnglish()).toString()
                        + vocabulary.getId() + ".mp3");
                // prepare blocks until the local file is ready; on IOException player is set to
                // null so start is skipped and the icon is reset.
                player.prepare();

                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        imgPlay.setImageResource(R.drawable.ic_sound);
                        // The player that finished (not a newer one in the field) is released, and
                        // the icon is reset to the idle state.
                        mediaPlayer.release();
                    }
                });
            } catch (IOException ex) {
                ex.printStackTrace();
                // nothing prepared to start
                player = null;
                imgPlay.setImageResource(R.drawable.ic_sound);
            }
            if (player != null)
                player.start();
        }

    }

    public void downloadMp3(String url, final File dest, final ImageView imgView) {
        // Without a connection nothing is played or downloaded.
        if (!TrungstormsixHelper.isInternetConnected(getContext())) {
            return;
        }
        try {
            // A temporary player streams the URL asynchronously, starting once prepared and
            // releasing itself on completion, separate from the player field.
            MediaPlayer mpTemp = new MediaPlayer();
            imgView.setImageResource(R.drawable.ic_sound_active);
            mpTemp.setDataSource(url.trim());
            mpTemp.prepareAsync();
            mpTemp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    mpTemp.start();
                }
            });
            mpTemp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    imgView.setImageResource(R.drawable.ic_sound);
                    mpTemp.release();
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }


        // Ion saves the same URL into dest alongside the streaming, so a later playAudio finds the
        // file and plays it locally; this runs even when setting up the stream failed.
        Ion.with(this)
                .load(url)
                .write(dest)
        ;


    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Receives the URI passed to onButtonPressed.
         */
        void onFragmentInteraction(Uri uri);
    }
}
