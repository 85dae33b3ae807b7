/*
 * Runs an interstitial image ad. load stores the activity, collects each ad's link in order and,
 * unless "isReader" in the "whetherOne" preferences is already set, downloads every ad image
 * through IntersitialDownImage into the DATA folder under the external files directory. A saved
 * image sets that entry, so later loads report loaded without downloading. show takes the next
 * saved image, shows it in a full-screen dialog and opens a link on a tap. Listener, activity,
 * dialog, image index and load flag are static and shared, but linkList and linkIndex are per
 * instance, so show must run on the instance that loaded.
 */
package com.baidu.game.unisdk.interstitial;

import ad.data.model.entity.AdItem;
import ad.data.model.entity.AdResponse;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.baidu.game.publish.core.R;
import com.baidu.game.unisdk.NetworkUtils;
import com.reyun.tracking.sdk.Tracking;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BDInterstitial {

    /**
     * onInterstitialAdLoaded after a download, and the 1302 failure, are called on the download
     * thread, not the UI thread; the other callbacks run on the thread that called load or show,
     * or from view click handlers.
     */
    public interface BDInterstitialListeners {


        /**
         * 广告加载成功的回调
         */
        void onInterstitialAdLoaded();

        /**
         * 广告加载失败回调
         *
         * @param errorMessage 错误信息代码:1302:图片下载失败,1301:加载失败
         * 1304:网络连接失败
         */
        void onInterstitialAdLoadFail(String errorMessage);


        /**
         * 视频播放失败回调
         *
         * @param errorMessage：错误信息代码:1303：视频播放失败
         */
        void onInterstitialAdVideoError(String errorMessage);


        /**
         * 广告被点击时触发该回调
         * 被点击:渲染、曝光是不算的
         */
        void onInterstitialAdClicked();

        /**
         * 广告展示时触发该回调
         */
        void onInterstitialAdShow();

        /**
         * 广告关闭时触发该回调
         */
        void onInterstitialAdClose();
    }

    /*
    设置监听
     */
    public static void setBdInterstitialListener(BDInterstitialListeners bdInterstitialListeners) {
        // One static listener serves every instance; each call replaces it, and with null every
        // callback is skipped.
        BDInterstitial.bdInterstitialListeners = bdInterstitialListeners;
    }

    /**
     * Looks for .jpg, .jpeg or .png files in DATA under the external files directory of the
     * activity given to load; false before any load.
     */
    public boolean isAdReady(){
        if (activity == null) {
            return false;
        }
        // getExternalFilesDir("") is the app's external files root, so this is the same DATA
        // folder that saveFile writes to.
        File file = new File(activity.getExternalFilesDir("").getAbsolutePath() + URL_FILE_PATH);
        if (file.isDirectory()) {
            File[] listFiles = file.listFiles();
            for (File outputFile : listFiles) {
                String filePath = outputFile.getAbsolutePath();
                if (filePath.endsWith(".jpg") || filePath.endsWith(".jpeg") || filePath.endsWith(".png")) {
                    // Nothing in this class clears imageSaved, so once any image has been found
                    // this returns true for the rest of the process.
                    imageSaved = true;
                }

            }
        }
            return imageSaved;
    }
    /*
    加载插屏广告
     */
    public void load(Activity activity, AdResponse adData) {
        // Assigned before the null check, so a null argument also clears the activity that
        // isAdReady reads.
        BDInterstitial.activity = activity;
        if (activity == null) {
           return;
       }
        // Sent on every call with a non-null activity, before the ad list or network is checked;
        // show sends event_6, then event_7 when the dialog is built, and event_8 on a tap.
        Tracking.setEvent("event_5");
        // With a null ad list nothing else happens and no callback fires.
        if (adData.getAdList() != null) {
                if (NetworkUtils.isNetworkAvailable(activity)) {
                    // A non-empty "isReader" means an earlier load saved images, possibly in an
                    // earlier run, since preferences persist.
                    SharedPreferences preferences = activity.getSharedPreferences("whetherOne", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    String isReader = preferences.getString("isReader", "");
                    // Rebuilt on every load in ad-list order; show reads a link by the shown
                    // image's index.
                    linkList = new ArrayList<String>();
                    for (int i = 0; i < adData.getAdList().size(); i++) {
                        linkList.add(adData.getAdList().get(i).getLink());
                    }
                    List<AdItem> adList = adData.getAdList();
                    // An empty list ends the load without any callback and leaves interstitialLoad
                    // as it was.
                    if (adList.size() > 0) {
                        if (isReader != null && isReader != "") {
                            // Saved files are not checked here; show uses whatever the DATA folder
                            // holds at that time.
                            interstitialLoad = true;
                            if (bdInterstitialListeners != null) {
                                bdInterstitialListeners.onInterstitialAdLoaded();
                            }

                        } else {
                            // Every finished image calls success, so onInterstitialAdLoaded can
                            // fire once per image. The flags are set only once an image is
                            // saved, so if every download fails the next load downloads again.
                            // The callback is set before the downloads start.
                            IntersitialDownImage.setDownCallBack(new IntersitialDownImage.DownCallBack() {
                                @Override
                                public void success(byte[] downloadBytes) {
                                    interstitialLoad = true;
                                    // commit writes synchronously, here on the download thread;
                                    // after it, any later load takes the branch above.
                                    editor.putString("isReader", "true");
                                    editor.commit();
                                    if (bdInterstitialListeners != null) {
                                        bdInterstitialListeners.onInterstitialAdLoaded();
                                    }

                                }

                                @Override
                                public void fail(String errorMessage) {
                                    if (bdInterstitialListeners != null) {
                                        // The download's own error text is dropped; listeners get
                                        // only code 1302, once per failed image.
                                        bdInterstitialListeners.onInterstitialAdLoadFail("1302");

                                    }

                                }
                            });
                            // Starts one thread per ad, so the order in which images finish and
                            // are saved is not fixed.
                            interstitialdownload(activity, adList);


                        }
                    }
                    //网络连接失败回调
                } else {
                    Toast.makeText(activity, "网络连接失败，请重试", Toast.LENGTH_SHORT).show();
                    if (bdInterstitialListeners != null) {
                        bdInterstitialListeners.onInterstitialAdLoadFail("1304");
                    }
                }

        }
    }

    /*
    展示广告
     */
    public void show(Activity activity) {
        if (activity == null) {
            return;
        }
        Tracking.setEvent("event_6");
        // Each successful load enables one show; a second show without a new load takes the else
        // branch.
        if (interstitialLoad) {
            interstitialLoad = false;
            View viewShow = LayoutInflater.from(activity).inflate(R.layout.activity_intersitital, null);
            ImageView adImageView = viewShow.findViewById(R.id.bdinterstital_image_Show);
            ImageView closeButton = viewShow.findViewById(R.id.Btn_Close_Show);
            // Only .jpg, .jpeg and .png count, as in isAdReady; saveFile itself writes .jpg names.
            List<String> listDownImagePath = new ArrayList<String>();
            File file = new File(activity.getExternalFilesDir("").getAbsolutePath() + URL_FILE_PATH);
            if (file.isDirectory()) {
                // listFiles returns entries in no guaranteed order, so which image a given
                // imageIndex picks depends on the listing.
                File[] listFiles = file.listFiles();
                for (File outputFile : listFiles) {
                    String filePath = outputFile.getAbsolutePath();
                    if (filePath.endsWith(".jpg") || filePath.endsWith(".jpeg") || filePath.endsWith(".png")) {
                        listDownImagePath.add(filePath);
                    }

                }
            }
            // Each show picks the next saved image; with 3 images imageIndex goes 1, 2, 0, 1 and so on.
            imageIndex++;
            imageIndex = imageIndex >= listDownImagePath.size() ? 0 : imageIndex;

            // The link follows the image: linkIndex is the shown image's position, 0 past the last link.
            linkIndex = imageIndex;
            //循环播放
            linkIndex = linkIndex >= linkList.size() ? 0 : linkIndex;
            // decodeFile returns null for a file it can't decode, which leaves the image view
            // empty.
            Bitmap bitmap = BitmapFactory.decodeFile(listDownImagePath.get(imageIndex));
            adImageView.setImageBitmap(bitmap);
            alertDialog = new AlertDialog.Builder(activity, R.style.dialog).create();
            Tracking.setEvent("event_7");
            // Not cancelable, so back presses and outside taps keep it open; only the close button
            // dismisses it.
            alertDialog.setCancelable(false);
            alertDialog.show();
            Window dialogWindow = alertDialog.getWindow();
            // Content is set after show because AlertDialog installs its own layout when first
            // shown, which would replace viewShow if it were set earlier.
            dialogWindow.setContentView(viewShow);
            dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            closeButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (bdInterstitialListeners != null) {
                        bdInterstitialListeners.onInterstitialAdClose();
                    }
                    // The close callback runs before the dismiss; alertDialog is static, so this
                    // dismisses the most recently built dialog.
                    alertDialog.dismiss();
                }
            });
            adImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (bdInterstitialListeners != null) {
                        bdInterstitialListeners.onInterstitialAdClicked();
                    }
                    Tracking.setEvent("event_8");
                    // Opens the link at index linkIndex; the dialog stays open.
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(linkList.get(linkIndex))));


                }
            });
            if (bdInterstitialListeners != null) {
                // Reported only after the dialog is up and both click listeners are attached.
                bdInterstitialListeners.onInterstitialAdShow();
            }

        } else {
            // Any show without a pending load reports both failure 1301 and video error 1303.
            Toast.makeText(activity, "load失败", Toast.LENGTH_SHORT).show();
            if (bdInterstitialListeners != null) {
                bdInterstitialListeners.onInterstitialAdLoadFail("1301");
                bdInterstitialListeners.onInterstitialAdVideoError("1303");
            }
        }

    }

//声明广告监听
    private static BDInterstitialListeners bdInterstitialListeners;
    /**
     * Appended to the external files path; saveFile spells out the same "/DATA".
     */
    private static final String URL_FILE_PATH = "/DATA";
    /**
     * Static, so the latest load's activity is shared by every instance until the next load.
     */
    private static Activity activity;
    private List<String> linkList;
    private int linkIndex;
    private static AlertDialog alertDialog;

    /**
     * Starts at 0, and show increments it before use, so with two or more images the first show
     * picks index 1.
     */
    private static int imageIndex;
    /**
     * True from a successful load until the next show.
     */
    private static boolean interstitialLoad;
    private static boolean imageSaved;
    /**
     * Hands each ad's image URL to IntersitialDownImage, whose threads report through the callback
     * set in load.
     */
    private static void interstitialdownload(final Activity activity, List<AdItem> listInfo) {
        if (listInfo.size() > 0) {
            for (int i = 0; i < listInfo.size(); i++)
                IntersitialDownImage.donwloadImg(activity, listInfo.get(i).getImageUrl());

        }
    }
}
