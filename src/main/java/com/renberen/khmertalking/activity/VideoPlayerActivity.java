package com.renberen.khmertalking.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.renberen.khmertalking.AppContext;
import com.renberen.khmertalking.R;
import com.renberen.khmertalking.model.VideoVO;
import com.renberen.khmertalking.service.FBTVService;
import com.renberen.khmertalking.service.http.RequestListener;
import com.renberen.module.android.library.core.logger.Logger;
import com.renberen.module.android.library.core.util.DialogUtils;
import com.renberen.module.android.library.ui.activity.BaseActivity;

import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plays the videos in AppContext.videoVOList, starting at the "index" extra and moving to the next
 * one when a video ends. playVideo shows a progress dialog, sets the title, asks FBTVService for
 * the view count and starts streaming the source URI. onPrepared closes the dialog once the stream
 * is ready. index is shared between onCompletion, which advances it, and the share button, which
 * shares the link of the current video. The lifecycle methods pause and resume playback and stop
 * it when the activity is destroyed.
 */
public class VideoPlayerActivity extends BaseActivity implements View.OnClickListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {

    private TextView headerTitleTextView;
    private ImageButton headerBackButton;
    private ImageButton headerShareButton;

    private LinearLayout viewCountLayout;
    private TextView viewCountText;

    private VideoView videoView;
    private ProgressDialog progressDialog;

    private FBTVService fnTVService;

    private List<VideoVO> videoVOList;

    private int index;

    public VideoPlayerActivity() {
        super(R.layout.video_player_activity);
    }

    @Override
    protected void onInit() {
        fnTVService = new FBTVService();

        headerTitleTextView = (TextView)findViewById(R.id.headerTitleView);
        // Loads a font from the app's assets for the title; setSelected lets a long title scroll
        // as a marquee.
        Typeface myFont = Typeface.createFromAsset(getAssets(), "fonts/Hanumanb.ttf");
        headerTitleTextView.setTypeface(myFont);
        headerTitleTextView.setSelected(true);

        headerBackButton = (ImageButton)findViewById(R.id.headerBackButton);
        headerBackButton.setOnClickListener(this);

        headerShareButton = (ImageButton)findViewById(R.id.headerShareButton);
        headerShareButton.setOnClickListener(this);

        viewCountLayout = (LinearLayout)findViewById(R.id.viewCountLayout);
        viewCountText = (TextView)findViewById(R.id.viewCountText);

        videoView = (VideoView)findViewById(R.id.videoView);
    }

    @Override
    protected void onAssignValues() {
        // Relies on the static list having been filled before this screen opens; the index
        // defaults to 0.
        videoVOList = AppContext.videoVOList;
        index = getIntent().getIntExtra("index", 0);

        VideoVO videoVO = videoVOList.get(index);
        headerTitleTextView.setText(videoVO.getDescription());

        MediaController mediaController = new MediaController(this);
        // The playback controls are anchored to the video view.
        mediaController.setAnchorView(videoView);

        videoView.setOnCompletionListener(this);
        videoView.setOnPreparedListener(this);
        videoView.setMediaController(mediaController);
        playVideo(videoVO);

    }

    private void playVideo(VideoVO videoVO) {
        try {
            // The dialog stays up until onPrepared closes it.
            progressDialog = DialogUtils.showProgressDialog(this);

            headerTitleTextView.setText(videoVO.getDescription());
            // Runs for each video, so the view count shown always belongs to the current one.
            checkViewCountWithServer(videoVO.getId());

            Uri videoUri = Uri.parse(videoVO.getSource());
            videoView.setVideoURI(videoUri);
            videoView.start();
        } catch (Exception e) {
            Logger.e("VideoPlayerActivity", e.getMessage());
            Toast.makeText(this, "Error connecting", Toast.LENGTH_SHORT).show();
        }
    }

    private void checkViewCountWithServer(String videoId) {

        fnTVService.getVideoViewCount(this, videoId, new RequestListener() {
            @Override
            public void onStartRequest() {
                // Hidden at the start of each request and shown again only when a count comes
                // back.
                viewCountLayout.setVisibility(View.GONE);
            }

            @Override
            public void onResponse(JSONObject response) throws JSONException {
                if(response != null && response.has("viewCount")) {

                    int viewCount =  response.getInt("viewCount");
                    // Below 900 the exact count is shown, e.g. 899 gives "899". From 900 up it is
                    // shown in thousands with one decimal, e.g. 900 gives "0.9K" and 1234 gives
                    // "1.2K".
                    if(viewCount < 900) {
                        viewCountText.setText(String.format(Locale.getDefault(), "%d", viewCount));
                    }else {
                        viewCountText.setText(String.format(Locale.getDefault(), "%.1fK", (float)(viewCount / 1000.0)));
                    }
                    viewCountLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onErrorRequest(Throwable throwable) {

            }

            @Override
            public void onFinishRequest() {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes only when not already playing, which pairs with onPause pausing only a playing
        // video.
        if(!videoView.isPlaying()) {
            videoView.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(videoView.isPlaying()) {
            videoView.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases playback when the activity goes away.
        videoView.stopPlayback();
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.headerBackButton) {
            finish();
        }else if (view.getId() == R.id.headerShareButton) {
            // Uses the current index, so after auto-advance the shared link belongs to the video
            // now playing.
            VideoVO videoVO = videoVOList.get(index);

            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_TEXT, videoVO.getLink());
            startActivity(Intent.createChooser(share, "Share Fresh News Video!"));
        }
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // Closes the dialog opened by playVideo once the stream is ready.
        DialogUtils.closeProgressDialog(progressDialog);
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {

        // Plays the list in order; after the last item it stops and index stays on that item.
        index ++;

        if(index >= videoVOList.size()) {
            index = videoVOList.size() - 1;
            return;
        }

        VideoVO videoVO = videoVOList.get(index);
        playVideo(videoVO);
    }

}
