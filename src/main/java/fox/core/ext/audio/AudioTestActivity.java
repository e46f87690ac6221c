/*
 * Manual test screen for the audio bridge. Each of its twelve buttons sends one action name with a
 * fixed JSON argument to a new recorder or player bridge object, and all calls share a callback
 * that discards every result. All record buttons use one taskId and all play buttons use another,
 * so successive clicks address the same recording or playback task. The play arguments also carry
 * the same fragment list every time.
 */
package fox.core.ext.audio;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.annotation.Nullable;

import com.obnozo.framework.callback.ICallback;

import fox.core.base.BaseActivity;
import fox.core.ext.R;
import fox.core.ext.jsapi.AudioPlayNative;
import fox.core.ext.jsapi.AudioRecordNative;

public class AudioTestActivity extends BaseActivity {
    /**
     * These fields are bound in initView and stay null until onCreate has run it.
     */
    private Button recordCreate, recordListener, recordStart,
            recordPause, recordResume, recordStop, playCreate, playListener,
            playStart, playPause, playResume, playStop;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because findViewById only finds views in the
        // current content view.
        setContentView(R.layout.activity_audio_test);
        initView();
        // Listeners are attached after initView so that every button field is already non-null.
        initListener();
    }

    private void initView() {
        recordCreate = findViewById(R.id.recordCreate);
        recordListener = findViewById(R.id.recordListener);
        recordStart = findViewById(R.id.recordStart);
        recordPause = findViewById(R.id.recordPause);
        recordResume = findViewById(R.id.recordResume);
        recordStop = findViewById(R.id.recordStop);
        playCreate = findViewById(R.id.playCreate);
        playListener = findViewById(R.id.playListener);
        playStart = findViewById(R.id.playStart);
        playPause = findViewById(R.id.playPause);
        playResume = findViewById(R.id.playResume);
        playStop = findViewById(R.id.playStop);
    }

    private void initListener() {
        recordCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click builds a new AudioRecordNative, so this activity keeps no state
                // between calls. Any link between create, start and stop rests only on the shared
                // taskId string in the argument.
                new AudioRecordNative().call("create", "{\"taskId\":\"123456\"}", mCallback);
            }
        });
        recordListener.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener action uses the same taskId as the other record buttons, so it
                // targets the task the create button made.
                new AudioRecordNative().call("onRecordListener", "{\"taskId\":\"123456\"}", mCallback);
            }
        });
        recordStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AudioRecordNative().call("start", "{\"taskId\":\"123456\"}", mCallback);
            }
        });
        recordPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AudioRecordNative().call("pause", "{\"taskId\":\"123456\"}", mCallback);
            }
        });
        recordResume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AudioRecordNative().call("resume", "{\"taskId\":\"123456\"}", mCallback);
            }
        });
        recordStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AudioRecordNative().call("stop", "{\"taskId\":\"123456\"}", mCallback);
            }
        });
        playCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The play create call passes the same taskId and fragment array that every later
                // play button sends, so all play actions target this task.
                new AudioPlayNative().call("create", "{\"taskId\":\"10291381\", \"fragments\":[\"_doc/audio/record_tmp_20200720_15_59_44.wav\", \"_doc/audio/record_tmp_20200720_16_00_11.wav\", \"_doc/audio/record_tmp_20200720_16_00_25.wav\"]}"
                        , mCallback);
            }
        });
        playListener.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends action "onProgress", whose name differs from the button's, with the same
                // argument JSON as the other play calls.
                new AudioPlayNative().call("onProgress", "{\"taskId\":\"10291381\", \"fragments\":[\"_doc/audio/record_tmp_20200720_15_59_44.wav\", \"_doc/audio/record_tmp_20200720_16_00_11.wav\", \"_doc/audio/record_tmp_20200720_16_00_25.wav\"]}"
                        , mCallback);
            }
        });
        playStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AudioPlayNative().call("start", "{\"taskId\":\"10291381\", \"fragments\":[\"_doc/audio/record_tmp_20200720_15_59_44.wav\", \"_doc/audio/record_tmp_20200720_16_00_11.wav\", \"_doc/audio/record_tmp_20200720_16_00_25.wav\"]}"
                        , mCallback);
            }
        });
        playPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AudioPlayNative().call("pause", "{\"taskId\":\"10291381\", \"fragments\":[\"_doc/audio/record_tmp_20200720_15_59_44.wav\", \"_doc/audio/record_tmp_20200720_16_00_11.wav\", \"_doc/audio/record_tmp_20200720_16_00_25.wav\"]}"
                        , mCallback);
            }
        });
        playResume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AudioPlayNative().call("resume", "{\"taskId\":\"10291381\", \"fragments\":[\"_doc/audio/record_tmp_20200720_15_59_44.wav\", \"_doc/audio/record_tmp_20200720_16_00_11.wav\", \"_doc/audio/record_tmp_20200720_16_00_25.wav\"]}"
                        , mCallback);
            }
        });
        playStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AudioPlayNative().call("stop", "{\"taskId\":\"10291381\", \"fragments\":[\"_doc/audio/record_tmp_20200720_15_59_44.wav\", \"_doc/audio/record_tmp_20200720_16_00_11.wav\", \"_doc/audio/record_tmp_20200720_16_00_25.wav\"]}"
                        , mCallback);
            }
        });
    }

    /**
     * Field initializers run during construction, so mCallback exists before onCreate attaches the
     * click listeners that pass it. run ignores every result. getCallbackId and getWebViewId
     * return null and isAHideWebView returns false, so the callback names no web view.
     */
    ICallback mCallback = new ICallback() {
        @Override
        public void run(String s, String s1, Object o) {
        }

        @Override
        public String getCallbackId() {
            return null;
        }

        @Override
        public String getWebViewId() {
            return null;
        }

        @Override
        public boolean isAHideWebView(String s) {
            return false;
        }
    };
}
