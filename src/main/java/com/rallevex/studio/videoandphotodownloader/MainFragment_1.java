/*
 * Lets the user paste a post link, fetches that page and reads its og:video:secure_url and
 * og:image meta tags with Jsoup. It then previews the image and starts a Download task for the
 * media. show fetches the page, records fileUrl and isImage and calls download, which fetches the
 * page again and runs Download with its fourth argument false. The share and repost buttons later
 * reuse fileUrl and isImage through sharePost with that argument true, so show must have succeeded
 * first. Most buttons first display the shared interstitial ad when it is loaded and run their
 * action from its close callback. A CountDownTimer animates the progress ring for videos, and
 * onResume picks up a link left in ClipBoardService.currentURL.
 */
package com.rallevex.studio.videoandphotodownloader;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.liulishuo.magicprogresswidget.MagicProgressCircle;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.rallevex.studio.videoandphotodownloader.services.ClipBoardService;
import com.txusballesteros.bubbles.BubblesManager;

import cz.msebera.android.httpclient.Header;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class MainFragment_1 extends Fragment {

    /**
     * Request code passed when the paste button asks for storage permissions.
     */
    public static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 123;
    /**
     * Kept so startProgress and onDestroyView can cancel the running ring timer.
     */
    public CountDownTimer countDownTimer;
    public MagicProgressCircle Magicloader;
    /**
     * Static flag set just before sharePost: false for the share button, true for repost.
     */
    public static boolean isRepost = false;
    /**
     * Last parsed page; overwritten by both show and download.
     */
    Document doc = null;
    FloatingActionButton shareBtn;
    Ad_Class obj_ad_class = new Ad_Class(getActivity());
    InterstitialAd mInterstitialAd;
    Button checkBtn, pasteBtn;
    ImageView image, playBtn, ram_booster;
    CardView downloadLayout;
    EditText urlEditText;
    ConnectionDetector connectionDetector;
    ImageLoader imageLoader;
    Activity activity;
    /**
     * Media URL from the last page show parsed; sharePost downloads it again.
     */
    String fileUrl;
    ClipboardManager clipboard;
    View view;
    /**
     * True when that page had no video tag; it picks the image or video form of Download in
     * sharePost.
     */
    boolean isImage;
    public TextView repostBtn;
    ImageView insta_downloader, fb_downloader;
    private BubblesManager bubblesManager;

    public static MainFragment_1 newInstance(int sectionNumber) {
        MainFragment_1 fragment = new MainFragment_1();

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_main2, container, false);
        activity = getActivity();
        // The same ad object gates every button below; setAdListener replaces the previous
        // listener, so the action run on close is the one set by the latest click.
        mInterstitialAd = obj_ad_class.getAd();
        if (imageLoader == null) {
            imageLoader = MyApp.getInstance().getImageLoader();
        }
        connectionDetector = new ConnectionDetector(getActivity());
        shareBtn = (FloatingActionButton) view.findViewById(R.id.shareBtn);
        checkBtn = (Button) view.findViewById(R.id.checkBtn);
        pasteBtn = (Button) view.findViewById(R.id.pasteBtn);
        Magicloader = (MagicProgressCircle) view
                .findViewById(R.id.magicProgressBarE1);
        urlEditText = (EditText) view.findViewById(R.id.url);
        downloadLayout = (CardView) view.findViewById(R.id.imageLay);
        repostBtn = (TextView) view.findViewById(R.id.rePost);
        ram_booster = (ImageView) view.findViewById(R.id.ram_booster);
        insta_downloader = (ImageView) view.findViewById(R.id.insta_downloader);
        fb_downloader = (ImageView) view.findViewById(R.id.fb_downloader);
        insta_downloader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The market: scheme opens the store app; if no activity handles it,
                    // ActivityNotFoundException falls back to the web page of the same listing.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.softinstudio.batterycharger")));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + "com.softinstudio.batterycharger")));
                }
            }
        });
        fb_downloader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.rallevex.studio.videodownloaderforfacebook")));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + "com.rallevex.studio.videodownloaderforfacebook")));
                }
            }
        });
        ram_booster.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.softinstudio.rambooster")));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + "com.softinstudio.rambooster")));
                }
            }
        });
        pasteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Without storage permission the paste does not run; the permission result
                // triggers nothing further, so the user taps again after granting.
                if (Permissions.hasStoragePermissions(getActivity())) {
                    // With the ad shown, pasting runs after the ad closes. Otherwise the click
                    // counter is bumped and pasting runs at once. pasteBtnFunction also checks the
                    // same ad's isLoaded again.
                    if (ClipBoardService.isShowAd() && mInterstitialAd.isLoaded()) {

                        mInterstitialAd.show();

                        mInterstitialAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdClosed() {
                                pasteBtnFunction();
                            }

                        });
                    } else {

                        ClipBoardService.IncrementClick();
                        pasteBtnFunction();
                    }

                } else {
                    Permissions
                            .getMultiplePermissions(getActivity(),
                                    REQUEST_ID_MULTIPLE_PERMISSIONS);
                }

            }
        });
        image = (ImageView) view.findViewById(R.id.image);
        playBtn = (ImageView) view.findViewById(R.id.playBtn);

        image.setImageResource(R.drawable.loading);

        image.setImageDrawable(getResources().getDrawable(R.drawable.loading));
        // Share clears isRepost before sharePost, whether it runs at once or after the ad closes.
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                    mInterstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            isRepost = false;
                            sharePost();
                        }
                    });

                } else {

                    isRepost = false;
                    sharePost();
                }
            }

        });
        // Clears the field and restores the paste hint, after the ad if one is shown.
        checkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                    mInterstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            urlEditText.setText("");

                            urlEditText.setHint(getActivity().getResources().getString(R.string.pasteURL));
                        }
                    });
                } else {

                    urlEditText.setText("");
                    urlEditText.setHint(getActivity().getResources().getString(R.string.pasteURL));
                }
            }
        });
        repostBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only the ad-closed path also resets ClipBoardService.noOfClick to zero.
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                    mInterstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            ClipBoardService.noOfClick = 0;
                            isRepost = true;
                            sharePost();
                        }
                    });
                } else {

                    isRepost = true;
                    sharePost();
                }
            }
        });
        return view;
    }

    /**
     * Uses fileUrl and isImage from the last successful show; before that, fileUrl is null.
     */
    private void sharePost() {
        if (isImage) {

            new Download(activity, fileUrl, true, true).execute();
        } else {



            new Download(activity, fileUrl, false, true).execute();


        }
    }

    /**
     * Runs the same steps in both branches, once after an ad closes and once at once: copy the
     * first clip item's trimmed text into the field, then check connectivity and the url_regex
     * string resource before calling show.
     */
    private void pasteBtnFunction() {
        clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);

        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    // With no clip, or a first item without text, the field keeps its previous
                    // content, and that is what gets validated.
                    if (clipboard.getPrimaryClip() != null) {
                        if (clipboard.getPrimaryClip().getItemAt(0).getText() != null) {
                            urlEditText.setText(clipboard.getPrimaryClip()
                                    .getItemAt(0).getText().toString().trim());
                        }
                    }

                    if (connectionDetector.isConnectingToInternet()) {

                        if (urlEditText.getText().toString().trim().matches(getResources().getString(R.string.url_regex))) {
                            showAppMsg(getResources().getString(R.string.loading_wait));
                            show(urlEditText.getText().toString().trim());
                        } else {
                            image.setVisibility(View.GONE);
                            downloadLayout.setVisibility(View.GONE);
                            // This branch marks the field with an error, whereas the no-ad branch
                            // below shows a toast.
                            urlEditText.setError(getString(R.string.wrong_urlll));


                        }
                    } else {

                        Toast.makeText(getActivity(), R.string.no_internet,
                                Toast.LENGTH_LONG).show();
                    }
                }
            });
        } else {
            if (clipboard.getPrimaryClip() != null) {
                if (clipboard.getPrimaryClip().getItemAt(0).getText() != null) {
                    urlEditText.setText(clipboard.getPrimaryClip()
                            .getItemAt(0).getText().toString().trim());
                }
            }

            if (connectionDetector.isConnectingToInternet()) {

                if (urlEditText.getText().toString().trim().matches(getResources().getString(R.string.url_regex))) {
                    showAppMsg(getResources().getString(R.string.loading_wait));
                    show(urlEditText.getText().toString().trim());
                } else {
                    image.setVisibility(View.GONE);
                    downloadLayout.setVisibility(View.GONE);
                    showAppMsg(getResources().getString(R.string.wrong_url));
                }
            } else {

                showAppMsg(getResources().getString(R.string.check_internet));
            }
        }
    }

    /**
     * Validates the field's current text like pasteBtnFunction, without reading the clipboard
     * first.
     */
    private void checkURL() {
        if (connectionDetector.isConnectingToInternet()) {

            if (urlEditText.getText().toString().trim().matches(getResources().getString(R.string.url_regex))) {
                show(urlEditText.getText().toString().trim());
            } else {
                image.setVisibility(View.GONE);
                downloadLayout.setVisibility(View.GONE);
                urlEditText.setError(getActivity().getResources().getString(R.string.no_internet));
            }
        } else {

            Toast.makeText(getActivity(), R.string.no_internet,
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Fetches the page, decides from its meta tags whether it holds an image or a video and shows
     * a preview; the file download itself happens in download, which requests the same URL again.
     */
    void show(final String url) {


        AsyncHttpClient client = new AsyncHttpClient();
        client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] responseBody) {
                // The body is decoded with the platform default charset.
                String res = new String(responseBody);

                try {
                    doc = Jsoup.parse(res);

                    // Matching is by substring of the property value, so "og:image" also picks
                    // tags like "og:image:width"; attr then reads the content of the first matched
                    // element that has one.
                    Elements video = doc.getElementsByAttributeValueContaining(
                            "property", "og:video:secure_url");

                    Elements img = doc.getElementsByAttributeValueContaining(
                            "property", "og:image");
                    // Zero video tags means image and one means video; with two or more, neither
                    // branch runs, fileUrl and isImage keep their earlier values and no download
                    // starts, though the preview below still loads.
                    if (video.size() == 0) {

                        isImage = true;
                        fileUrl = img.attr("content");
                        download(url);
                    } else if (video.size() == 1) {
                        isImage = false;

                        fileUrl = video.attr("content");
                        download(url);
                    }


                    // The preview always uses the og:image content, even for a video post.
                    image.setVisibility(View.VISIBLE);
                    downloadLayout.setVisibility(View.VISIBLE);
                    Glide.with(getActivity())
                            .load(img.attr("content"))
                            .centerCrop()
                            .placeholder(R.drawable.loading)
                            .crossFade()
                            .into(image);

                } catch (NullPointerException e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {


                try {
                    image.setVisibility(View.GONE);
                    // A failed page fetch hides the preview card and reports a wrong URL, whatever
                    // the cause.
                    downloadLayout.setVisibility(View.GONE);

                    showAppMsg(getResources().getString(R.string.wrong_url));

                } catch (IllegalStateException ise) {
                    ise.printStackTrace();
                }
            }
        });
    }

    /**
     * Requests the page a second time and starts the media download straight from the freshly
     * parsed tags, with the same zero-or-one video rule as show.
     */
    void download(final String url) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] responseBody) {
                try {
                    String res = new String(responseBody);
                    doc = Jsoup.parse(res);
                    Elements video = doc.getElementsByAttributeValueContaining(
                            "property", "og:video:secure_url");
                    Elements img = doc.getElementsByAttributeValueContaining(
                            "property", "og:image");

                    if (video.size() == 0) {


                        // The third argument is true for an image; the fourth is false here and
                        // true in sharePost.
                        new Download(activity, img.attr("content"), true, false)
                                .execute();

                        playBtn.setVisibility(View.GONE);
                    } else if (video.size() == 1) {

                        // The ring timer starts only for videos, at the moment their download is
                        // launched.
                        startProgress();
                        new Download(activity, video.attr("content"), false, false)
                                .execute();
                        playBtn.setVisibility(View.VISIBLE);

                    }
                } catch (IllegalStateException ise) {
                    ise.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                try {

                    // A failed second fetch reports a connectivity problem but leaves the preview
                    // as show set it.
                    showAppMsg(getResources().getString(R.string.check_internet));
                } catch (IllegalStateException ise) {
                    ise.printStackTrace();
                }
            }
        });
    }

    public void startProgress() {

        // An earlier video's ring timer is stopped, so only the newest one drives the ring.
        if (countDownTimer != null) countDownTimer.cancel();
        // Runs for 30 s with a tick about every 3 s; percent starts at 0.1 and gains 0.1 per tick,
        // so after three ticks it reads about 0.4, and onFinish sets the ring to exactly 1.0.
        countDownTimer = new CountDownTimer(30000, 3000) {

            boolean isLoader = true;
            float percent = 0.1f;

            public void onTick(long millisUntilFinished) {
                if (isLoader) {
                    percent = percent + 0.1f;
                    Magicloader.setPercent(percent);

                }


            }

            public void onFinish() {

                percent = 1000f;
                isLoader = false;
                // The play button is enabled when the countdown ends, not by any signal from the
                // download.
                playBtn.setEnabled(true);

                Magicloader.setPercent(1.0f);

            }
        }.start();
    }

    private void showAppMsg(String message) {


        // Prefixing "" makes a null message show as the text "null".
        Toast.makeText(activity, "" + message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A granted result triggers nothing here; the paste action is not retried.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A link stored in ClipBoardService.currentURL is loaded once: it fills the field, goes
        // straight to show without the regex or connectivity checks, and is then reset to the
        // empty string so the next resume skips it.
        if (ClipBoardService.currentURL != null && !ClipBoardService.currentURL.equals("")) {
            urlEditText.setText(ClipBoardService.currentURL);
            show(ClipBoardService.currentURL);
            ClipBoardService.currentURL = "";
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The ring's timer stops with the view it draws on.
        if (countDownTimer != null) countDownTimer.cancel();
    }

}
