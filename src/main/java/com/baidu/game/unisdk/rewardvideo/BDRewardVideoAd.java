/*
 * Downloads a reward video ad into the app's external files directory, then plays it in a
 * full-screen dialog with a countdown, a click-through and a close button, reporting each stage to
 * a listener. load copies the shared config from RewardVideoConnts, fetches the first item's video
 * into the videoSDkData folder and records the outcome in the "complete" SharedPreferences file,
 * which isAdReady and show read. show plays a cached .mp4 or one prefetched into secondVideoData,
 * and closing the dialog prefetches the next configured URL. Most state is static, so every
 * instance shares the current views, counters and countdown, and load must run before show.
 */
package com.baidu.game.unisdk.rewardvideo;

import videoad.sdk.core.model.AdConfig;
import videoad.sdk.core.util.VideoCache;
import videoad.sdk.core.util.Downloader;
import videoad.sdk.core.util.Downloader.DownloadCallback;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.core.app.ActivityCompat;

import com.baidu.game.publish.core.R;
import com.baidu.game.unisdk.NetworkUtils;
import com.reyun.tracking.sdk.Tracking;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BDRewardVideoAd {

    /**
     * Copy of RewardVideoConnts.config, set only by load while the network is up; playVideo builds
     * its URL lists from its items.
     */
    private static AdConfig config;
    /**
     * Video URLs in config order, rebuilt by each playVideo; downVideo indexes it with
     * nextVideoIndex.
     */
    private List<String> videoLists;
    private static String url;
    private String videopath;
    /**
     * Local file for the first item's video inside videoSDkData.
     */
    private String path;
    /**
     * First .mp4 that show found in videoSDkData; it plays when showIndex is 1, is the fallback
     * when no prefetched video exists, and is the source of the end frame in that case.
     */
    private static String paths;
    /**
     * Folder that holds prefetched videos; downSecondVideo plays from it.
     */
    private static String secondVideoData;
    /**
     * Stays null until load reaches the folder setup, and show reports 1202 while it is empty.
     */
    private String localFilePath;
    private BDRewardVideoListener bdRewardVideoListeners;
    private static List<String> localVideoList;
    /**
     * Rebuilt on each downSecondVideo call; the end-frame taps and playVideo read it at
     * secondVideoIndex.
     */
    private static List<String> secondVideoDataList;
    /**
     * Click URLs with the same indexes as videoLists, so clickIndex selects the URL of the playing
     * video.
     */
    private List<String> downVideoList;
    private Activity activity;
    /**
     * Last readiness answer; isAdReady keeps it when neither preference key decides.
     */
    private static boolean isOk = false;
    /**
     * The views below are replaced by each playVideo, so callbacks and the countdown act on the
     * latest dialog.
     */
    private static VideoView videoview;
    private static TextView txtTime;
    private static ImageView videoImg;
    private static ImageView txtClose;
    private RelativeLayout relativeLayout;
    /**
     * Countdown seconds left; onPrepared sets it only when it is 0 or less.
     */
    private static int duration;
    /**
     * Media length in milliseconds from the latest prepare, used as the end-frame time.
     */
    private static int durationTwo;
    private static View view;
    /**
     * Created when the class is initialised, so it posts to that thread's looper; start() uses it
     * for the countdown ticks.
     */
    private static Handler handler = new Handler();
    public static int secondVideoIndex = 0;
    public static int nextVideoIndex = 0;
    public static int showIndex = 0;
    public static int clickIndex = 0;
    private static boolean isPause = false;
    /**
     * Playback position in milliseconds saved on pause or stop.
     */
    public static int currentPosition;
    /**
     * 0 unknown, 1 downloaded, 2 failed; load mirrors it into the preference keys.
     */
    public static int complete = 0;
    /**
     * Same codes as complete, for prefetches only, and kept in memory only.
     */
    private static int completes = 0;
    /**
     * 1 once playback has finished naturally, back to 0 when the close button is tapped; taps and
     * resume branch on it.
     */
    public static int isComp = 0;
    private static AlertDialog alertDialog;
    private static boolean isVideoClick = false;
    private static ArrayList<String> strings;


    /**
     * Load failures carry "1104" (retry failed) or "1105" (no network); video errors carry "1201"
     * (nothing cached or not loaded), "1202" (folders never set), "1203" (a non-mp4 file in the
     * folder) or "1204" (player error).
     */
    public interface BDRewardVideoListener {
        void onRewardVideoBdLoaded();
        void onRewardVideoBdLoadFail(String message);
        void onRewardVideoBdVideoError(String message);
        void onRewardedVideoAdPlayStart();
        void onRewardedVideoAdPlayEnd();
        void onReward();
        void onRewardVideoBdClicked();
        void onRewardVideoBdClose();
    }

    /**
     * Keeps only the first activity given; asks for RECORD_AUDIO with request code 1 when it is
     * not granted, and does not wait for the answer.
     */
    public void initActivity(Activity activity){
        if (this.activity == null) {
            this.activity = activity;
        }
        int hasRecordPermission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO);
        if (hasRecordPermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO}, 1);
        }
    }

    public void setBdRewardVideoListener(BDRewardVideoListener bdRewardVideoListener) {
        this.bdRewardVideoListeners = bdRewardVideoListener;
    }


    /**
     * Sets up both folders, then downloads the first configured video unless it is already on
     * disk, reporting loaded or failed to the listener.
     */
    public void load(final Activity activity) {
        this.activity = activity;
        if (activity == null) {
            return;
        }
        VideoCache.getInstance().preload();


        // With an external directory of X this is X/videoSDkData, created on first use.
        localFilePath = activity.getExternalFilesDir("") + File.separator + "videoSDkData";
        File localFile = new File(localFilePath);
        if (!localFile.exists()) {
            localFile.mkdirs();
        }

        secondVideoData = activity.getExternalFilesDir("") + File.separator + "secondVideoData";
        File secondVideoFile = new File(secondVideoData);
        if (!secondVideoFile.exists()) {
            secondVideoFile.mkdirs();
        }
        Tracking.setEvent("event_9");
        // Nothing past this point runs until a config has been loaded into RewardVideoConnts.config;
        // it is copied into config only while the network is available.
        if (RewardVideoConnts.config != null) {
            boolean isConnected = NetworkUtils.isNetworkAvailable(activity);
            if (isConnected){
                config = RewardVideoConnts.config;
                // An empty item list returns without any listener callback.
                if (config.getItems().size()<=0) return;
                url = config.getItems().get(0).getVideoUrl();
                // Takes the text after the last "/", so a URL ending in "/ad1.mp4" gives
                // "ad1.mp4"; a URL with no "/" gives the whole URL.
                String name = url.substring(url.lastIndexOf("/") + 1, url.length());
                path = localFilePath + File.separator + name;
                if (path.isEmpty()) {
                    if (bdRewardVideoListeners != null) {
                        bdRewardVideoListeners.onRewardVideoBdLoadFail("1103");
                    }
                }
                // An existing file means an earlier load finished, so no download is started.
                final File finalFile = new File(path);
                if (!finalFile.exists()) {
                    // The download runs on the returned thread, which is started below.
                    Thread thread = Downloader.download(url, path, new DownloadCallback() {
                        @Override
                        public void complete(String stringPath) {
                            complete = 1;
                            isVideoClick = true;
                            // Persisting complete_ok = 1 lets isAdReady and show see the ad as
                            // ready, also in later sessions.
                            SharedPreferences preferences = activity.getSharedPreferences("complete", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putInt("complete_ok", complete);
                            editor.commit();
                            File localFile = new File(localFilePath);
                            // Collects every .mp4 now in videoSDkData.
                            strings = new ArrayList<>();
                            File[] files = localFile.listFiles();
                            for (File file : files) {
                                String path = file.getAbsolutePath();
                                if (path.endsWith(".mp4")) {
                                    strings.add(path);
                                }
                            }
                            if (bdRewardVideoListeners != null) {
                                bdRewardVideoListeners.onRewardVideoBdLoaded();
                            }
                        }
                        @Override
                        public void error(String e) {
                            isVideoClick = false;
                            complete = 2;
                            SharedPreferences preferences = activity.getSharedPreferences("complete", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = preferences.edit();
                            // complete_ok is left as it was, so an earlier success still counts as
                            // ready.
                            editor.putInt("complete_null", complete);
                            editor.commit();
                            // Removing the partial file lets the existence check below pass and
                            // the retry write a fresh copy.
                            if (finalFile.exists()) {
                                finalFile.delete();
                            }
                            // Retry once; its result is what the listener hears
                            if (!new File(path).exists()) {
                                Downloader.download(url, path, new DownloadCallback() {
                                    @Override
                                    public void complete(String stringPath) {
                                        complete = 1;
                                        isVideoClick = true;
                                        activity.getSharedPreferences("complete", Context.MODE_PRIVATE).edit().putInt("complete_ok", complete).commit();
                                        if (bdRewardVideoListeners != null) {
                                            bdRewardVideoListeners.onRewardVideoBdLoaded();
                                        }
                                    }
                                    @Override
                                    public void error(String e) {
                                        isVideoClick = false;
                                        complete =2;
                                        if (bdRewardVideoListeners != null) {
                                            bdRewardVideoListeners.onRewardVideoBdLoadFail("1104");
                                        }
                                    }
                                }).start();
                            }
                        }
                    });
                    thread.start();
                } else {
                    // A file cached earlier reports loaded at once, without writing the
                    // preferences.
                    isVideoClick = true;
                    if (bdRewardVideoListeners != null) {
                        bdRewardVideoListeners.onRewardVideoBdLoaded();
                    }
                }
            }else {
                // Shows a short no-network toast before reporting the failure.
                Toast.makeText(activity,"没有网络连接，请重试",Toast.LENGTH_SHORT).show();
                if (bdRewardVideoListeners != null) {
                    bdRewardVideoListeners.onRewardVideoBdLoadFail("1105");
                }
            }

        }
    }


    /**
     * Reads the persisted outcome: complete_ok = 1 gives true whatever complete_null holds;
     * complete_ok = 0 with complete_null = 2 gives false; with both 0 the previous answer
     * (initially false) is returned.
     */
    public boolean isAdReady(){
        if (activity == null) {
            return false;
        }
        SharedPreferences preferences = activity.getSharedPreferences("complete", Context.MODE_PRIVATE);
        int completeOk = preferences.getInt("complete_ok", 0);
        int completeNull = preferences.getInt("complete_null", 0);
        if (completeOk == 1) {
            isOk = true;
        } else if (completeNull == 2){
            isOk = false;
        }
        return isOk;
    }



    /**
     * Runs on the main handler and checks complete_ok in the preferences directly rather than
     * through isAdReady.
     */
    public void show(final Activity activity) {
        if (activity == null) {
            return;
        }
        MainHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (activity.getSharedPreferences("complete", Context.MODE_PRIVATE).getInt("complete_ok", 0) == 1) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    Tracking.setEvent("event_10");
                    if (TextUtils.isEmpty(localFilePath)){
                        if (bdRewardVideoListeners != null) {
                            bdRewardVideoListeners.onRewardVideoBdVideoError("1202");
                        }
                        return;
                    }
                    File file = new File(localFilePath);
                    localVideoList = new ArrayList<>();
                    // Every non-mp4 file in the folder reports 1203 once, yet the scan goes on.
                    if (file.isDirectory()) {
                        File[] files = file.listFiles();
                        for (File fi : files) {
                            String path = fi.getAbsolutePath();
                            if (path.endsWith(".mp4")) {
                                localVideoList.add(path);
                            } else {
                                if (bdRewardVideoListeners != null) {
                                    bdRewardVideoListeners.onRewardVideoBdVideoError("1203");
                                }
                            }
                        }
                    }
                    if (localVideoList.size() > 0) {
                        // File.listFiles guarantees no order, so "first" is whichever .mp4 the
                        // listing returns first.
                        paths = localVideoList.get(0);
                        Tracking.setEvent("event_11");
                        playVideo(paths);
                    }else {
                        if (bdRewardVideoListeners != null) {
                            bdRewardVideoListeners.onRewardVideoBdVideoError("1201");
                        }
                    }


                } else {
                    // Shows a short load-failed toast.
                    Toast.makeText(activity,"load失败，请重试",Toast.LENGTH_SHORT).show();
                    if (bdRewardVideoListeners != null) {
                        bdRewardVideoListeners.onRewardVideoBdVideoError("1201");
                    }

                }
            }
        });
    }

    /**
     * Rotates through the .mp4 files in secondVideoData. With 3 files and secondVideoIndex 2,
     * secondVideoIndex becomes 3 and wraps to 0; starting from 0, the first call plays index 1.
     * While the folder holds none yet, the cached video (paths) plays and showIndex is set to 1
     * to say so.
     */
    private void downSecondVideo (){
        File file = new File(secondVideoData);
        // Rebuilt on every call, so videos prefetched since the last show are included.
        secondVideoDataList = new ArrayList<>();
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            for (File fi : files) {
                String path = fi.getAbsolutePath();
                if (path.endsWith(".mp4")) {
                    secondVideoDataList.add(path);
                }
            }
        }
        if (secondVideoDataList.size() > 0) {
            secondVideoIndex++;
            secondVideoIndex = secondVideoIndex < secondVideoDataList.size() ? secondVideoIndex : 0;
            videoview.setVideoPath(secondVideoDataList.get(secondVideoIndex));
        } else {
            // Setting showIndex to 1 also makes playVideo and the end-frame taps use paths, since
            // the list is empty.
            showIndex = 1;
            videoview.setVideoPath(paths);
        }
    }
    /**
     * Prefetches the next configured video into secondVideoData. nextVideoIndex advances and wraps:
     * with 2 URLs, 0 becomes 1, and 1 becomes 2 and wraps to 0.
     */
    private void downVideo(){
        // Needs activity, set by an earlier load or initActivity.
        boolean isConnected = NetworkUtils.isNetworkAvailable(activity);
        if (isConnected){
            nextVideoIndex++;
            nextVideoIndex = nextVideoIndex<videoLists.size()?nextVideoIndex:0;
            // Uses the URL list built by the latest playVideo.
            final String videoUrls =videoLists.get(nextVideoIndex);
            String name = videoUrls.substring(videoUrls.lastIndexOf("/") + 1, videoUrls.length());
            // Saving into secondVideoData is what lets the next downSecondVideo play this file.
            videopath = secondVideoData + File.separator + name;
            final File file = new File(videopath);
            if (!file.exists()) {
                Thread thread = Downloader.download(videoUrls, videopath, new DownloadCallback() {
                    @Override
                    public void complete(String stringPath) {
                        isVideoClick = true;
                        completes = 1;
                        if (bdRewardVideoListeners != null) {
                            // Each successful prefetch reports loaded to the listener again.
                            bdRewardVideoListeners.onRewardVideoBdLoaded();
                        }
                    }

                    @Override
                    public void error(String e) {
                        isVideoClick = false;
                        completes = 2;
                        if (file.exists()) {
                            file.delete();
                        }
                        // Retry once; its result is what the listener hears
                        if (!new File(videopath).exists()) {
                            Downloader.download(videoUrls, videopath, new DownloadCallback() {
                                @Override
                                public void complete(String stringPath) {
                                    isVideoClick = true;
                                    completes = 1;
                                    if (bdRewardVideoListeners != null) {
                                        bdRewardVideoListeners.onRewardVideoBdLoaded();
                                    }
                                }
                                @Override
                                public void error(String e) {
                                    isVideoClick = false;
                                    completes = 2;
                                    if (bdRewardVideoListeners != null) {
                                        bdRewardVideoListeners.onRewardVideoBdLoadFail("1104");
                                    }
                                }
                            }).start();
                        }
                    }
                });
                thread.start();
            } else {
                // A file already on disk counts as prefetched, with no listener callback.
                isVideoClick = true;
                completes = 1;
            }
        }else {
            Toast.makeText(activity,"没有网络连接，请重试",Toast.LENGTH_SHORT).show();
            if (bdRewardVideoListeners != null) {
                bdRewardVideoListeners.onRewardVideoBdLoadFail("1105");
            }
        }


    }
    /**
     * Inflates a fresh layout on every call and points the static views at it before wiring any
     * listeners.
     */
    private void playVideo(String path) {
        view = LayoutInflater.from(activity).inflate(R.layout.activity_rewardvideo, null);
        videoview = (VideoView) view.findViewById(R.id.video_view);
        txtTime = (TextView) view.findViewById(R.id.txt_time);
        txtClose = (ImageView) view.findViewById(R.id.txt_close);
        videoImg = (ImageView) view.findViewById(R.id.video_img);
        relativeLayout = (RelativeLayout) view.findViewById(R.id.rl);

        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        videoLists = new ArrayList<>();
        downVideoList = new ArrayList<>();
        // Both lists share the config index, keeping video and click URL paired.
        for (int i = 0; i < config.getItems().size(); i++) {
            downVideoList.add(config.getItems().get(i).getClickUrl());
            videoLists.add(config.getItems().get(i).getVideoUrl());
        }

        // showIndex cycles 1, 2, …, size-1, 0. Only 1 plays the path passed in; every other value
        // plays a rotated second video, or the path when none has been fetched yet. With a single
        // configured item showIndex is 0 on each show.
        showIndex++;
        showIndex = showIndex >= videoLists.size() ? 0 : showIndex;
        if (showIndex == 1) {
            videoview.setVideoPath(path);
        } else {
            downSecondVideo();
        }

        // clickIndex is the config index of the playing video, found by its file name (the last part
        // of its URL). It picks which click URL the taps open.
        String playing = new File(showIndex == 1 ? path : secondVideoDataList.get(secondVideoIndex)).getName();
        clickIndex = 0;
        for (int i = 0; i < videoLists.size(); i++) {
            if (videoLists.get(i).endsWith("/" + playing)) {
                clickIndex = i;
            }
        }
        // Not cancelable, so only the close button or a player error dismisses it.
        alertDialog = new AlertDialog.Builder(activity, R.style.dialog).setCancelable(false).create();
        alertDialog.show();
        Window window = alertDialog.getWindow();
        window.setContentView(view);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The countdown's first tick comes one second after start; onPrepared fills in duration.
        videoview.start();
        start();
        initVideoClick();
        // Reported once playback is requested, before the player has prepared.
        if (bdRewardVideoListeners != null) {
            bdRewardVideoListeners.onRewardedVideoAdPlayStart();
        }
    }



    private void initVideoClick() {
        videoview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Taken on every prepare, including re-prepares after resume, so the end frame
                // uses the current video's length.
                durationTwo = mp.getDuration();
                if (isComp == 0) {
                    // Only a countdown at 0 or below is reset; for example 30500 ms becomes 30 s.
                    // A resumed video keeps its remaining seconds.
                    if (duration <= 0) {
                        duration = mp.getDuration() / 1000;
                        txtClose.setVisibility(View.GONE);
                        txtTime.setText(duration + "s");
                    }
                }
            }
        });

        videoview.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning true marks the error as handled, so VideoView shows no error dialog of
                // its own.
                videoview.stopPlayback();
                alertDialog.dismiss();
                if (bdRewardVideoListeners != null) {
                    bdRewardVideoListeners.onRewardVideoBdVideoError("1204");
                }
                return true;
            }
        });

        videoImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracking.setEvent("event_12");
                // Opens the click URL of the playing video; unlike the other tap targets it
                // reports no click to the listener.
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downVideoList.get(clickIndex))));

            }
        });

        // The reward and close-button state change only on natural completion; the close button
        // shows whether or not a listener is set.
        videoview.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (bdRewardVideoListeners != null) {
                    bdRewardVideoListeners.onRewardedVideoAdPlayEnd();
                    bdRewardVideoListeners.onReward();
                }
                txtClose.setVisibility(View.VISIBLE);
                txtTime.setVisibility(View.GONE);
                isComp = 1;
                // Zeroing duration lets the next show's onPrepared start a new countdown.
                duration = 0;
            }
        });

        txtClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bdRewardVideoListeners != null) {
                    bdRewardVideoListeners.onRewardVideoBdClose();
                }
                // Resets the completion flag for the next show, then prefetches the next
                // configured video.
                isComp = 0;
                alertDialog.dismiss();
                downVideo();
            }
        });

        txtTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After completion a tap swaps the video for a still image of its last frame.
                if (isComp == 1) {
                    videoImg.setVisibility(View.VISIBLE);
                    videoview.setVisibility(View.GONE);
                    txtTime.setVisibility(View.GONE);
                    txtClose.setVisibility(View.VISIBLE);
                    MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                    if (showIndex == 1) {
                        mediaMetadataRetriever.setDataSource(paths);
                        // durationTwo is in milliseconds and getFrameAtTime takes microseconds:
                        // 15000 ms becomes 15000000 µs, and the nearest sync frame at or before it
                        // is used.
                        Bitmap bitmap = mediaMetadataRetriever.getFrameAtTime(durationTwo * 1000, MediaMetadataRetriever.OPTION_PREVIOUS_SYNC);
                        videoImg.setImageBitmap(bitmap);
                    } else {
                        videoImg.setVisibility(View.VISIBLE);
                        videoview.setVisibility(View.GONE);
                        txtTime.setVisibility(View.GONE);
                        txtClose.setVisibility(View.VISIBLE);
                        MediaMetadataRetriever mediaMetadataRetrievers = new MediaMetadataRetriever();
                        mediaMetadataRetrievers.setDataSource(secondVideoDataList.get(secondVideoIndex));
                        Bitmap bitmaps = mediaMetadataRetrievers.getFrameAtTime(durationTwo * 1000, MediaMetadataRetriever.OPTION_PREVIOUS_SYNC);
                        videoImg.setImageBitmap(bitmaps);
                    }
                } else {
                    // Before completion, a tap opens the click URL at index clickIndex and reports a
                    // click.
                    Tracking.setEvent("event_12");
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downVideoList.get(clickIndex))));
                    if (bdRewardVideoListeners != null) {
                        bdRewardVideoListeners.onRewardVideoBdClicked();
                    }
                }
            }
        });

        // Taps anywhere on the layout behave like taps on the time label.
        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isComp == 1) {
                    videoImg.setVisibility(View.VISIBLE);
                    videoview.setVisibility(View.GONE);
                    txtTime.setVisibility(View.GONE);
                    txtClose.setVisibility(View.VISIBLE);
                    MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                    if (showIndex == 1) {
                        mediaMetadataRetriever.setDataSource(paths);
                        Bitmap bitmap = mediaMetadataRetriever.getFrameAtTime(durationTwo * 1000, MediaMetadataRetriever.OPTION_PREVIOUS_SYNC);
                        videoImg.setImageBitmap(bitmap);
                    } else {
                        videoImg.setVisibility(View.VISIBLE);
                        videoview.setVisibility(View.GONE);
                        txtTime.setVisibility(View.GONE);
                        txtClose.setVisibility(View.VISIBLE);
                        MediaMetadataRetriever mediaMetadataRetrievers = new MediaMetadataRetriever();
                        mediaMetadataRetrievers.setDataSource(secondVideoDataList.get(secondVideoIndex));
                        Bitmap bitmaps = mediaMetadataRetrievers.getFrameAtTime(durationTwo * 1000, MediaMetadataRetriever.OPTION_PREVIOUS_SYNC);
                        videoImg.setImageBitmap(bitmaps);
                    }
                } else {
                    Tracking.setEvent("event_12");
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downVideoList.get(clickIndex))));
                    if (bdRewardVideoListeners != null) {
                        bdRewardVideoListeners.onRewardVideoBdClicked();
                    }
                }
            }
        });
    }

    // Counts the remaining seconds down once per second until finished or paused.
    public void start() {
        // duration is decremented before the UI update is posted. The loop reschedules itself only
        // while time remains and playback is not paused; videoOnResume restarts it. A tick still
        // scheduled by an earlier start is dropped, so one loop counts.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                duration--;
                MainHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        if (duration > 0) {
                            txtTime.setText(duration + "s");
                            txtClose.setVisibility(View.GONE);
                        } else {
                            // Clamping to 0 keeps the label from showing negative seconds and lets
                            // onPrepared set a new countdown later.
                            duration = 0;
                            txtTime.setVisibility(View.GONE);
                        }
                    }
                });
                if (duration > 0 && !isPause)
                    handler.postDelayed(this, 1000);
            }
        };
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(runnable, 1000);
    }


    /**
     * Setting isPause stops the countdown at its next tick; the position is saved on the main
     * thread before pausing.
     */
    public void videoOnPause() {
        isPause = true;
        if (videoview != null) {
            if (videoview.isPlaying()) {
                MainHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        currentPosition = videoview.getCurrentPosition();
                        videoview.pause();
                    }
                });
            }
        }
    }

    public void videoOnResume() {
        isPause = false;
        // Clears only the in-memory code; the persisted preferences are unchanged.
        complete = 0;
        // A position of 0 means nothing was saved, so resume does nothing.
        if (currentPosition > 0) {
            MainHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    if (videoview != null) {
                        // After completion, resume keeps the close button showing and stops the
                        // player rather than replaying.
                        if (isComp == 1){
                            txtTime.setVisibility(View.GONE);
                            txtClose.setVisibility(View.VISIBLE);
                            videoview.stopPlayback();
                        }else {
                            videoview.seekTo(currentPosition);
                            videoview.start();
                            // The countdown restarts only if seconds remain.
                            if (duration > 0) {
                                start();
                            }
                        }
                    }
                }
            });
        }
    }


    /**
     * Keeps the position saved by videoOnPause (or saves it, if the video still plays) so that the
     * following videoOnResume seeks back to it and starts playback again.
     */
    public void videoOnStop() {
        // Nothing is saved when the video is not playing, so a position saved by videoOnPause
        // stays.
        if (videoview != null) {
            if (videoview.isPlaying()) {
                currentPosition = videoview.getCurrentPosition();
                videoview.stopPlayback();
            }
        }
    }
}
