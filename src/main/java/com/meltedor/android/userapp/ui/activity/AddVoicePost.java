/*
 * Records a voice note of up to one minute while the user holds a button, lets the user replay it,
 * and then submits it as a quick order. The note's file path goes to checkout as the single entry
 * of the "customer_note" list. Recorder, player, timer handlers and voiceStoragePath are fields
 * shared by the touch, play and submit handlers, so a new recording replaces the player and path
 * that later taps use. Submitting needs a recorded path, a signed-in user and a complete default
 * address. If sign-in is missing, the flow goes through FirebaseUI, then an ID token, then
 * ModelController user data. That data arrives in onUserDataReady, which repeats the address and
 * cart checks.
 */
package com.meltedor.android.userapp.ui.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.room.Room;

import com.firebase.ui.auth.AuthUI;
import com.firebase.ui.auth.IdpResponse;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.meltedor.android.userapp.App;
import com.meltedor.android.userapp.R;
import com.meltedor.android.userapp.model.ModelController;
import com.meltedor.android.userapp.model.listener.IUserDataObserver;
import com.meltedor.android.userapp.ui.CartData.AppDatabase;
import com.meltedor.android.userapp.ui.activity.mapsEntrance.MapVendors;
import com.meltedor.android.userapp.utils.Network;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * Implements IUserDataObserver so that ModelController can call onUserDataReady after
 * requestUserData. The activity attaches itself when the order button is tapped and detaches once
 * it navigates on.
 */
public class AddVoicePost extends AppCompatActivity implements IUserDataObserver {

    Button add_order;
    /**
     * Non-null only between a successful start in startAudioRecording and the release in
     * stopAudioRecording. stopAudioRecording uses that null check to decide whether anything is
     * being recorded.
     */
    MediaRecorder mediaRecorder;
    /**
     * Stays null until the first play tap after a recording. startAudioRecording releases and
     * clears it, so the next play tap loads the newest file.
     */
    MediaPlayer mediaPlayer;
    /**
     * Milliseconds since startTime, refreshed on each timer tick.
     */
    long timeInMilliseconds = 0L;
    /**
     * An empty string means there is no usable recording, and the order button refuses to
     * continue. The path is set before the recorder is prepared and reset to empty if prepare or
     * start throws.
     */
    String voiceStoragePath = "";
    private long startTime = 0L;
    /**
     * Drives the recording timer, while mHandler drives the playback progress loop. Keeping them
     * apart lets each be cleared without stopping the other.
     */
    private Handler customHandler = new Handler();
    private Handler mHandler = new Handler();
    private int i = 0;
    private File mOutputFile;
    /**
     * The total shown on the timer: timeSwapBuff plus the time elapsed in the current recording.
     */
    long updatedTime = 0L;
    /**
     * Added to the elapsed time on each tick. It is only ever set to zero, here and when the
     * one-minute limit is hit.
     */
    long timeSwapBuff = 0L;

    /**
     * Set only when the 750 ms long-press runnable fires. ACTION_UP therefore stops a recording
     * only for a press that actually started one.
     */
    Boolean mBooleanIsPressed = false;

    Boolean isdowloding = false;
    /**
     * Request code for the microphone and write-storage permission prompt shown by the long-press
     * runnable.
     */
    final int MY_PERMISSIONS_Micro = 104;

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0) {
            int result = grantResults[0];
        }
    }

    /**
     * Below API 23, permissions are granted at install, so this returns true. On newer versions it
     * returns true if read access is granted, and otherwise shows the system prompt with request
     * code 1011 and returns false.
     */
    public boolean isStorageReadPermissionGranted() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1011);
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * Same pattern as the read check, for WRITE_EXTERNAL_STORAGE with request code 101.
     */
    public boolean isStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
                return false;
            }
        } else {
            return true;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.voiceview);
        // The return values are not used; these calls only raise the storage prompts when the
        // screen opens.
        isStoragePermissionGranted();
        isStorageReadPermissionGranted();
        // initiate order_text_global
        App.order_text_global = "";
        ImageView imageView = findViewById(R.id.back);
        if (imageView != null)
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        TextView mTextView = findViewById(R.id.title);
        mTextView.setText(getString(R.string.add_voice_title));
        add_order = findViewById(R.id.add_order);
        // The submit flow: require a recording, then either sign in, open the map to set an
        // address, or go to checkout. Going to checkout can first mean confirming that the
        // existing cart will be cleared.
        add_order.setOnClickListener(view -> {
            // An empty path means no recording has succeeded yet, so a long toast is shown and
            // nothing else happens.
            if (voiceStoragePath.equals("")) {
                Toast.makeText(this, "عليك تسجيل صوتي اولا", Toast.LENGTH_LONG).show();
                return;
            }
            App.order_text_global = "";
            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
            // The activity is attached before the user check so that, if sign-in is needed,
            // onUserDataReady later reaches this activity.
            ModelController.getInstance().attachToUserDataObservers(AddVoicePost.this);
            if (user == null) {
                // Sign-in continues in onActivityResult with RC_SIGN_IN.
                openAuthenticationDialog();
            } else {
                // An address counts as complete only when it is non-null and both city and
                // coordinates are non-empty. Anything less sends the user to the map.
                if(App.defaultAddress != null && !App.defaultAddress.getCity().isEmpty() &&!App.defaultAddress.getCoordinates().isEmpty())
                {
                    ModelController.getInstance().detachFromUserDataObservers(AddVoicePost.this);
                    final List[] items = {new ArrayList<>()};
                    // The cart database "CartDB" is opened on the main thread, which
                    // allowMainThreadQueries permits. Because of fallbackToDestructiveMigration,
                    // Room drops and rebuilds the tables on an unmigrated schema change instead of
                    // failing.
                    AppDatabase db = Room.databaseBuilder(getApplicationContext(),
                            AppDatabase.class, "CartDB").allowMainThreadQueries().
                            fallbackToDestructiveMigration().build();
                    // A quick order replaces the cart. If the cart already has rows, the user must
                    // confirm before deleteAll runs.
                    if(db.TransactionsDao().getAll().size() > 0)
                    {
                        final AppDatabase finalDb = db;
                        // The dismiss listener closes the database after either button, because
                        // both buttons dismiss the dialog. Cancel leaves the cart untouched and
                        // keeps the user on this screen.
                        new AlertDialog.Builder(AddVoicePost.this)
                                .setMessage(getString(R.string.quick_order_alert))
                                .setPositiveButton(R.string.alert_to_add_to_cart_sure, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Continue with delete operation
                                        dialog.dismiss();
                                        finalDb.TransactionsDao().deleteAll();
                                        items[0].clear();
                                        Intent intent = new Intent(AddVoicePost.this, CheckoutActivity.class);
                                        // This path reads shipping from the extras this activity
                                        // was launched with. getExtras() is null when there were
                                        // none. The sign-in paths read App.CurrentShopShipping
                                        // instead.
                                        intent.putExtra("shipping", getIntent().getExtras().getString("shipping"));
                                        // "voice" in customer_note_x marks customer_note as
                                        // holding a file path rather than typed text.
                                        intent.putExtra("customer_note_x", "voice");
                                        intent.putExtra("WhichActivity", "From_Voice");
                                        ArrayList<String> myArray = new ArrayList<>();
                                        myArray.add(voiceStoragePath);
                                        intent.putExtra("customer_note", myArray);
                                        startActivity(intent);
                                        // Finishing means Back from checkout does not return to
                                        // this recording screen.
                                        finish();
                                    }
                                })
                                .setNegativeButton(R.string.alert_to_add_to_cart_cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .setIcon(R.drawable.danger)
                                .setOnDismissListener(d -> finalDb.close())
                                .show();
                    }
                    else
                    {
                        // No dialog is shown on this branch, so the database is closed here before
                        // leaving.
                        db.close();
                        Intent intent = new Intent(AddVoicePost.this, CheckoutActivity.class);
                        intent.putExtra("shipping", getIntent().getExtras().getString("shipping"));
                        intent.putExtra("customer_note_x", "voice");
                        intent.putExtra("WhichActivity", "From_Voice");
                        ArrayList<String> myArray = new ArrayList<>();
                        myArray.add(voiceStoragePath);
                        intent.putExtra("customer_note", myArray);
                        startActivity(intent);
                        finish();
                    }
                }
                else
                {
                    // The activity stays open under the map, so the user can come back and tap the
                    // button again once an address is saved.
                    Intent mapIntent = new Intent(this, MapVendors.class);
                    mapIntent.putExtra("checkout", "from_check");
                    App.addressContext = "cart";
                    App.isQuickOrder = "true";
                    this.startActivity(mapIntent);
                }
            }
        });

        // The long press is detected by posting the runnable on ACTION_DOWN and removing it on
        // ACTION_UP. Only a hold that outlasts the delay runs it.
        final Handler longPressHandler = new Handler();
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Set before the permission check. If the prompt is shown instead, the later
                // ACTION_UP still calls stopAudioRecording, which then does nothing because the
                // recorder is null.
                mBooleanIsPressed = true;
                isdowloding = false;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // When the microphone is not yet granted, the prompt replaces recording for
                    // this press. onRequestPermissionsResult does not start recording, so a new
                    // hold is needed after granting.
                    if (ContextCompat.checkSelfPermission(AddVoicePost.this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                        startAudioRecording();
                    } else
                        ActivityCompat.requestPermissions(AddVoicePost.this, new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_Micro);
                } else {
                    startAudioRecording();
                }

            }

        };

        if (AddVoicePost.this.findViewById(R.id.recording) != null) {
            AddVoicePost.this.findViewById(R.id.recording).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        // Example: a release at 500 ms removes the runnable before it fires, so
                        // mBooleanIsPressed stays false and nothing is recorded. A release at 2000
                        // ms stops a recording that began at 750 ms.
                        longPressHandler.postDelayed(runnable, 750);
                        // A new click-sound player is created on every press and releases itself
                        // when the sound finishes.
                        MediaPlayer clickSound = MediaPlayer.create(getApplicationContext(),R.raw.soundis);
                        clickSound.setOnCompletionListener(MediaPlayer::release);
                        clickSound.start();
                        // Consuming ACTION_DOWN is what makes the view deliver the matching
                        // ACTION_UP to this listener.
                        return true;
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (mBooleanIsPressed) {
                            stopAudioRecording();
                        }
                        mBooleanIsPressed = false;
                        longPressHandler.removeCallbacks(runnable);
                        return true;
                    }
                    // Other actions, such as moves, are not consumed and change no state.
                    return false;
                }
            });
        }


        // Toggles between pause and resume on an existing player, or builds and starts one when
        // none exists.
        findViewById(R.id.play_sound).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        // stopAudioRecording acts only when mediaRecorder is non-null. With no
                        // recording running, this call only pauses.
                        stopAudioRecording();
                        ((ImageView) findViewById(R.id.play_sound)).setImageDrawable(ResourcesCompat.getDrawable(AddVoicePost.this.getResources(), R.drawable.playing, null));
                    } else {
                        ((ImageView) findViewById(R.id.play_sound)).setImageDrawable(ResourcesCompat.getDrawable(AddVoicePost.this.getResources(), R.drawable.pausing, null));

                        mediaPlayer.start();
                    }
                } else {
                    // The player is created on the first tap after each recording. Later taps pause
                    // or resume the same player.
                    playLastStoredAudioMusic();
                    ((ImageView) findViewById(R.id.play_sound)).setImageDrawable(ResourcesCompat.getDrawable(AddVoicePost.this.getResources(), R.drawable.pausing, null));

                }


            }
        });

    }

    /**
     * Starts a new recording into a fresh timestamped file and starts the on-screen timer. On
     * failure it leaves no recorder and an empty path.
     */
    private void startAudioRecording() {
        // Stops the playback progress loop and drops the old player, so the next play tap loads
        // this new recording instead of the previous file.
        if (mediaPlayer != null) {
            mHandler.removeCallbacksAndMessages(null);
            mediaPlayer.release();
            mediaPlayer = null;
        }
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        // The MPEG-4 container matches the .m4a name. HE-AAC at 48 kbps is used from API 16, plain
        // AAC at 64 kbps below it, and both sample at 16 kHz.
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.HE_AAC);
            mediaRecorder.setAudioEncodingBitRate(48000);
        } else {
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mediaRecorder.setAudioEncodingBitRate(64000);
        }

        mediaRecorder.setAudioSamplingRate(16000);
        // A new name per recording keeps earlier recordings from being overwritten. The parent is
        // the MelteDor folder inside the external cache directory.
        mOutputFile = getOutputFile();
        // Creates the MelteDor folder the first time. mkdirs() returns false when the folder
        // already exists, and that result is ignored.
        mOutputFile.getParentFile().mkdirs();
        mediaRecorder.setOutputFile(mOutputFile.getAbsolutePath());
        // The path is published before prepare, so the catch below must clear it to keep the order
        // button from sending a file that never recorded.
        voiceStoragePath = mOutputFile.getAbsolutePath();
        if (mediaRecorder == null) {
            mediaRecorder = new MediaRecorder();
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            mediaRecorder.setOutputFile(mOutputFile.getAbsolutePath());
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        }

        try {
            mediaRecorder.prepare();
            mediaRecorder.start();
            // uptimeMillis does not move while the device is in deep sleep, and it is the baseline
            // the timer subtracts from.
            startTime = SystemClock.uptimeMillis();
            customHandler.postDelayed(updateTimerThread, 0);
        } catch (IOException | RuntimeException e) {
            mediaRecorder.release();
            mediaRecorder = null;
            voiceStoragePath = "";
        }


    }

    /**
     * Ends a recording, resets the timer display, shows the playback row and fills in the recorded
     * duration. It does nothing when no recorder is active.
     */
    private void stopAudioRecording() {
        if (mediaRecorder != null) {
            try {
                // MediaRecorder.stop throws a RuntimeException when no valid audio was captured,
                // for example after a very short recording. The exception is swallowed and
                // voiceStoragePath is left as it is.
                mediaRecorder.stop();
            } catch (RuntimeException e) {

            }
            mediaRecorder.release();
            mediaRecorder = null;
            // The timer callback is removed before "00:00" is written, so a pending tick cannot
            // overwrite the reset value.
            customHandler.removeCallbacks(updateTimerThread);
            ((TextView) findViewById(R.id.timer)).setText("00:00");

            // Makes the playback controls visible once a recording exists.
            findViewById(R.id.recordingrel2).setVisibility(View.VISIBLE);
            Uri durationUri = Uri.parse(voiceStoragePath);
            MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
            // time stays null if the file cannot be read. The release in finally also swallows its
            // own errors, so this method always reaches the display update.
            String time = null;
            try {
                metaRetriever.setDataSource(this, durationUri);
                time = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            } catch (RuntimeException e) {

            } finally {
                try {
                    metaRetriever.release();
                } catch (Exception e) {

                }
            }
            // Duration defaults to 0 and is parsed only from an all-digit string. Example: "12345"
            // ms is shown as minute and second of a Date, which is 00:12 in a time zone whose
            // offset is whole hours.
            int duration = 0;
            if (!TextUtils.isEmpty(time) && TextUtils.isDigitsOnly(time)) {
                duration = Integer.parseInt(time);
            }
            ((TextView) findViewById(R.id.time)).setText(String.format(Locale.ENGLISH, "%1$tM:%1$tS", new Date(duration)));
            ((ImageView) findViewById(R.id.play_sound)).setImageDrawable(ResourcesCompat.getDrawable(AddVoicePost.this.getResources(), R.drawable.playing, null));


        }
    }

    /**
     * Recomputes elapsed time on every pass and stops recording at one minute. Example: 42300 ms
     * gives secs 42 and min 0, shown as "00:42". 60000 ms gives min 1, so the recording is
     * stopped.
     */
    private Runnable updateTimerThread = new Runnable() {
        public void run() {
            timeInMilliseconds = SystemClock.uptimeMillis() - startTime;
            updatedTime = timeSwapBuff + timeInMilliseconds;
            int secs = (int) (updatedTime / 1000);
            int min = secs / 60;
            // recording is limited to one minute
            if (min == 1) {
                // The one-minute stop also calls stopAudioRecording, which removes this callback
                // again; removing a callback that is not queued is harmless.
                timeSwapBuff = 0L;
                customHandler.removeCallbacks(updateTimerThread);
                stopAudioRecording();
                return;
            }
            // Seconds wrap within the minute, and both parts are zero-padded to two digits.
            secs = secs % 60;
            String mins = "" + min;
            String secss = "" + secs;
            if (min < 10)
                mins = "0" + min;
            if (secs < 10)
                secss = "0" + secs;
            ((TextView) AddVoicePost.this.findViewById(R.id.timer)).setText(mins + ":" + secss);
            // A zero delay reposts the tick as soon as the main looper is free, so the display
            // updates continuously until the callback is removed.
            customHandler.postDelayed(this, 0);
        }

    };


    private Runnable mTickExecutor = new Runnable() {
        @Override
        public void run() {
            mHandler.postDelayed(mTickExecutor, 100);
        }
    };

    /**
     * Builds externalCacheDir/MelteDor/RECORDING_<timestamp>.m4a, with the timestamp accurate to
     * milliseconds. requireNonNull throws if external storage is unavailable. Locale.US keeps the
     * digits ASCII.
     */
    private File getOutputFile() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.US);
        return new File(Objects.requireNonNull(getExternalCacheDir()).getAbsolutePath() + "/MelteDor/"
                + "RECORDING_" + dateFormat.format(new Date()) + ".m4a");
    }

    /**
     * Creates a player for voiceStoragePath, prepares it synchronously, starts it and begins a
     * once-a-second progress loop. Errors from setDataSource or prepare are only printed.
     */
    private void playLastStoredAudioMusic() {

        mediaPlayer = new MediaPlayer();

        try {
            mediaPlayer.setDataSource(voiceStoragePath);
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            mediaPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // On completion the seek bar, time label and icon are reset but the player is kept. The
        // next tap calls start, which replays a completed player from the beginning.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                ((SeekBar) AddVoicePost.this.findViewById(R.id.SeekBar)).setProgress(0);
                ((TextView) AddVoicePost.this.findViewById(R.id.time)).setText("00.00");
                ((ImageView) findViewById(R.id.play_sound)).setImageDrawable(ResourcesCompat.getDrawable(AddVoicePost.this.getResources(), R.drawable.playing, null));


            }
        });
        // The seek bar's maximum is the duration in milliseconds, so the progress loop can pass
        // getCurrentPosition directly.
        mediaPlayer.seekTo(0);
        mediaPlayer.start();
        int duration = mediaPlayer.getDuration();
        ((SeekBar) findViewById(R.id.SeekBar)).setMax(duration);
        // Called from a click on the UI thread, so the runnable runs at once. It then reposts
        // itself through mHandler every 1000 ms until startAudioRecording or onDestroy clears that
        // handler.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mediaPlayer != null) {
                    ((SeekBar) AddVoicePost.this.findViewById(R.id.SeekBar)).setProgress(mediaPlayer.getCurrentPosition());
                    int duration = mediaPlayer.getDuration();
                    int currentDuration = mediaPlayer.getCurrentPosition();
                    // Positions over one hour (3600000 ms) add an hour field; shorter ones show
                    // minute and second only.
                    if (duration > 3600000) {
                        ((TextView) AddVoicePost.this.findViewById(R.id.time)).setText(String.format(Locale.ENGLISH, "%1$tH:%1$tM:%1$tS", new Date(currentDuration)));
                    } else {
                        ((TextView) AddVoicePost.this.findViewById(R.id.time)).setText(String.format(Locale.ENGLISH, "%1$tM:%1$tS", new Date(currentDuration)));

                    }
                }

                mHandler.postDelayed(this, 1000);

            }
        });

    }

    /**
     * Handles the FirebaseUI sign-in result. A cancelled or failed sign-in leaves the button as it
     * was and does nothing further.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            IdpResponse.fromResultIntent(data);
            // The button is disabled while the token and user data are fetched. It is re-enabled
            // in onUserDataReady, when the flow redirects to the dialog or the map, or when the
            // connection or token request fails.
            if (resultCode == RESULT_OK) {
                ((Button) this.findViewById(R.id.add_order)).setEnabled(false);
                // From here the flow continues with either direct navigation or a token fetch.
                getTokenAndAuthenticate();
            }
        }
    }

    /**
     * Request code that ties the FirebaseUI result back to onActivityResult.
     */
    private static final int RC_SIGN_IN = 123;

    /**
     * Launches FirebaseUI with Google, Facebook and phone sign-in, the app logo and LoginTheme.
     * Smart Lock is disabled, so saved credentials are not offered.
     */
    private void openAuthenticationDialog() {
        List<AuthUI.IdpConfig> providers = Arrays.asList(
                new AuthUI.IdpConfig.GoogleBuilder().build(),
                new AuthUI.IdpConfig.FacebookBuilder().build(),
                new AuthUI.IdpConfig.PhoneBuilder().build());
        startActivityForResult(
                AuthUI.getInstance()
                        .createSignInIntentBuilder()
                        .setAvailableProviders(providers)
                        .setLogo(R.drawable.ic_super_be)
                        .setIsSmartLockEnabled(false)
                        .setTheme(R.style.LoginTheme)
                        .build(),
                RC_SIGN_IN);
    }

    /**
     * After sign-in, either navigates straight away when ModelController already holds a user, or
     * fetches a fresh ID token and requests user data, which ends in onUserDataReady.
     */
    private void getTokenAndAuthenticate() {
        // Without a connection, the button is re-enabled and nothing further happens on this
        // sign-in result.
        boolean connected =  Network.isConnected(AddVoicePost.this);
        if(!connected)
        {
            ((Button) this.findViewById(R.id.add_order)).setEnabled(true);
            return;
        }
        // With user data already loaded, the same address and cart checks as the click handler run
        // here. Shipping comes from App.CurrentShopShipping.
        if (ModelController.getInstance().getModel().getUser() != null) {
            if ((App.defaultAddress == null || App.defaultAddress.getCity().isEmpty() || App.defaultAddress.getCoordinates().isEmpty())) {
                Intent mapIntent = new Intent(this, MapVendors.class);
                mapIntent.putExtra("checkout", "from_check");
                App.addressContext = "cart";
                App.isQuickOrder = "true";
                this.startActivity(mapIntent);
                ((Button) this.findViewById(R.id.add_order)).setEnabled(true);
            } else {
                final AppDatabase db = Room.databaseBuilder(getApplicationContext(),
                        AppDatabase.class, "CartDB").allowMainThreadQueries().
                        fallbackToDestructiveMigration().build();
                final List[] items = {new ArrayList<>()};
                // The button is re-enabled as soon as the dialog is shown, because either choice
                // leaves the user able to act again.
                if (db.TransactionsDao().getAll().size() > 0) {
                    new AlertDialog.Builder(this)
                            .setMessage(getString(R.string.quick_order_alert))
                            .setPositiveButton(R.string.alert_to_add_to_cart_sure, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Continue with delete operation
                                    dialog.dismiss();
                                    db.TransactionsDao().deleteAll();
                                    items[0].clear();
                                    Intent intent = new Intent(AddVoicePost.this, CheckoutActivity.class);
                                    intent.putExtra("customer_note_x", "voice");
                                    intent.putExtra("shipping", App.CurrentShopShipping);
                                    intent.putExtra("WhichActivity", "From_Voice");
                                    ArrayList<String> myArray = new ArrayList<>();
                                    myArray.add(voiceStoragePath);
                                    intent.putExtra("customer_note", myArray);
                                    startActivity(intent);
                                    finish();
                                }
                            })
                            .setNegativeButton(R.string.alert_to_add_to_cart_cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setIcon(R.drawable.danger)
                            .setOnDismissListener(d -> db.close())
                            .show();
                    ((Button) this.findViewById(R.id.add_order)).setEnabled(true);

                } else {
                    db.close();
                    Intent intent = new Intent(this, CheckoutActivity.class);
                    intent.putExtra("customer_note_x", "voice");
                    intent.putExtra("shipping", App.CurrentShopShipping);
                    intent.putExtra("WhichActivity", "From_Voice");
                    ArrayList<String> myArray = new ArrayList<>();
                    myArray.add(voiceStoragePath);
                    intent.putExtra("customer_note", myArray);
                    startActivity(intent);
                    finish();
                }
                // Returning here skips the token request, since the needed user data is already
                // present.
                return;
            }
        }
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user == null) {
            return;
        }
        // true forces a fresh token. A failed task re-enables the button, and onUserDataReady is
        // not reached.
        user.getIdToken(true)
                .addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                    @Override
                    public void onComplete(@NonNull Task<GetTokenResult> task) {
                        if (task.isSuccessful()) {
                            // The token goes to ModelController.requestUserData, and the answer
                            // comes back through onUserDataReady on this observer.
                            String idToken = task.getResult().getToken();
                            authenticateUser(idToken);
                        } else {
                            add_order.setEnabled(true);
                        }
                    }
                });
    }

    /**
     * Stops the playback progress loop and releases the player so neither outlives the activity.
     */
    @Override
    protected void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    /**
     * Passes the ID token to ModelController so it can load the user's data.
     */
    private void authenticateUser(String token) {
        ModelController.getInstance().requestUserData(token);
    }

    /**
     * Detaching first means a later user-data refresh cannot trigger navigation from this screen
     * again.
     */
    @Override
    public void onUserDataReady() {
        ModelController.getInstance().detachFromUserDataObservers(AddVoicePost.this);
        ((Button) this.findViewById(R.id.add_order)).setEnabled(true);
        // The same completeness rule as the click handler: a non-null address with non-empty city
        // and coordinates goes toward checkout, and anything else goes to the map.
        if((App.defaultAddress != null && !App.defaultAddress.getCity().isEmpty() && !App.defaultAddress.getCoordinates().isEmpty()))
        {
            List[] items = {new ArrayList<>()};

            AppDatabase db = Room.databaseBuilder(getApplicationContext(),
                    AppDatabase.class, "CartDB").allowMainThreadQueries().
                    fallbackToDestructiveMigration().build();
            // If the cart has rows, deleting them needs the user's confirmation. The database is
            // closed when the dialog is dismissed by either button.
            if(db.TransactionsDao().getAll().size() > 0)
            {

                new AlertDialog.Builder(AddVoicePost.this)
                        .setMessage(getString(R.string.quick_order_alert))
                        .setPositiveButton(R.string.alert_to_add_to_cart_sure, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Continue with delete operation
                                dialog.dismiss();
                                db.TransactionsDao().deleteAll();
                                items[0].clear();
                                Intent intent = new Intent(AddVoicePost.this, CheckoutActivity.class);
                                intent.putExtra("shipping", App.CurrentShopShipping);
                                intent.putExtra("customer_note_x", "voice");
                                ArrayList<String> myArray = new ArrayList<>();
                                myArray.add(voiceStoragePath);
                                intent.putExtra("customer_note", myArray);
                                startActivity(intent);
                                finish();
                            }
                        })
                        .setNegativeButton(R.string.alert_to_add_to_cart_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setIcon(R.drawable.danger)
                        .setOnDismissListener(d -> db.close())
                        .show();
            }
            else
            {
                // With an empty cart there is nothing to confirm, so the database is closed and
                // checkout opens directly.
                db.close();
                Intent intent = new Intent(this, CheckoutActivity.class);
                intent.putExtra("shipping", App.CurrentShopShipping);
                intent.putExtra("customer_note_x", "voice");
                ArrayList<String> myArray = new ArrayList<>();
                myArray.add(voiceStoragePath);
                intent.putExtra("customer_note", myArray);
                startActivity(intent);
                finish();
            }
        }
        else
        {
            // The same global flags as the other map paths are set before the map opens, and this
            // activity stays open underneath.
            Intent mapIntent = new Intent(this, MapVendors.class);
            mapIntent.putExtra("checkout", "from_check");
            App.addressContext = "cart";
            App.isQuickOrder = "true";
            this.startActivity(mapIntent);
        }
    }
}
