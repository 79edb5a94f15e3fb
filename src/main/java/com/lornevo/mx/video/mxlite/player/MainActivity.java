/*
 * Main screen of a video player. On creation it loads an interstitial ad and a banner, builds the
 * exit dialog, and scans the device for videos on a background task once storage write permission
 * is held. LoadVideosTask replaces the static videoItems and folderItems lists and sorts the
 * folders by name. It then either installs a FolderListFragment tagged "home" or, on a refresh,
 * feeds the new list to that fragment. Back first pops fragments and then shows the exit dialog,
 * whose Exit button finishes straight away or, when the interstitial is loaded, only after it
 * closes and a brief exit screen passes.
 */
package com.lornevo.mx.video.mxlite.player;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.lornevo.mx.video.mxlite.player.util.AppUtils;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.lornevo.mx.video.mxlite.player.util.ActivityListener;
import com.lornevo.mx.video.mxlite.player.util.MediaScanner;
import app.ads.AdManager;
import app.ui.folders.FolderListFragment;
import app.model.FolderItem;
import app.model.VideoItem;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.snackbar.SnackbarContentLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MainActivity extends AppCompatActivity implements ActivityListener {

    /**
     * Built once by createExitDialog at the end of onCreate; showExitDialog and both dialog
     * buttons use it without a null check, so it must be created before back can reach
     * showExitDialog.
     */
    public AlertDialog exitDialog;
    public Snackbar snackbar;
    /**
     * Created and sent its load request in onCreate; the exit dialog's Exit button shows it only
     * if isLoaded reports true.
     */
    public InterstitialAd interstitialAd;
    /**
     * Static, so it outlives any one activity instance. LoadVideosTask replaces it wholesale on
     * each scan.
     */
    public static List<FolderItem> folderItems = new ArrayList<>();
    /**
     * LoadVideosTask replaces it on each scan.
     */
    public static List<VideoItem> videoItems = new ArrayList<>();
    /**
     * Set in onCreate and read by LoadVideosTask and the permission callback, so it must be
     * assigned before any scan starts.
     */
    public static ProgressBar progressBar;
    public static Toolbar toolbar;
    /**
     * The latest main screen created. The list screens' delete tasks reload its folders through it.
     */
    public static MainActivity instance;
    /**
     * Set to true when the exit dialog's rate button opens the store listing.
     */
    public boolean returnedFromMarket;
    public CoordinatorLayout coordinatorLayout;
    /**
     * Holds the most recent native ad delivered to the exit dialog's loader.
     */
    public UnifiedNativeAd nativeAd;

    /**
     * Builds the exit dialog from dialog_exit_app. If a network is active, it also asks for a
     * native ad that, when it arrives, replaces the contents of framAdsContainer, possibly while
     * the dialog is already showing. The click listeners read the exitDialog field, which is
     * assigned below before any click can occur.
     */
    public  void createExitDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_exit_app, null);
        FrameLayout framAdsContainer = view.findViewById(R.id.framAdsContainer);
        TextView btnExit = view.findViewById(R.id.btnExit);
        TextView btnSpicalClick = view.findViewById(R.id.btnSpicalClick);
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        // Only tests that some active network exists; with none, no native ad is requested and the
        // frame keeps whatever the layout put there.
        boolean isConnected = cm.getActiveNetworkInfo()!=null;
        if(isConnected) {

            String adUnitId = MainActivity.this.getResources().getString(R.string.native_ad_unit_id);
            AppUtils.checkNotNull(MainActivity.this, "context cannot be null");

            AdLoader.Builder loaderBuilder = new AdLoader.Builder(MainActivity.this, adUnitId);

                // Inflates item_back_native_ads and registers each asset view on the
                // UnifiedNativeAdView so the SDK can track them, then lets populateNativeAd fill
                // them.
                loaderBuilder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                        nativeAd = unifiedNativeAd;
                        if (nativeAd != null) {
                            UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.item_back_native_ads, null);

                            MediaView mediaView = adView.findViewById(R.id.ad_media);
                            adView.setMediaView(mediaView);
                            adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
                            adView.setBodyView(adView.findViewById(R.id.ad_body));
                            adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
                            adView.setIconView(adView.findViewById(R.id.ad_icon));
                            adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
                            adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));
                            populateNativeAd(nativeAd, adView);
                            // Clearing first keeps a single ad view in the frame even if the
                            // loader delivers more than once.
                            framAdsContainer.removeAllViews();
                            framAdsContainer.addView(adView);
                        }
                    }
                });

                loaderBuilder.withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int i) {

                    }

                });

            AdLoader adLoader = loaderBuilder.build();
            AdRequest.Builder builder_add = new AdRequest.Builder();
            String TestDevice =MainActivity.this.getResources().getString(R.string.test_device_ID);
            builder_add.addTestDevice(TestDevice);

            adLoader.loadAd(builder_add.build());
        }
        // Opens this app's store listing through the market scheme built from the package name,
        // dismissing the dialog first.
        btnSpicalClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog.dismiss();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=" + getPackageName()));
                MainActivity.this.startActivity(intent);
                returnedFromMarket = true;
            }
        });
        btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog.dismiss();
                // With a loaded interstitial, finishing waits for onAdClosed and goes through
                // showExitScreen; otherwise the activity finishes at once. The listener is
                // attached after show() and replaces any earlier one.
                boolean isLoaded = interstitialAd.isLoaded();
                if(isLoaded){
                    interstitialAd.show();
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {

                            showExitScreen();
                        }

                    });
                }else{
                    finish();
                }


            }
        });
        builder.setView(view);
        exitDialog = builder.create();

        exitDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
    }

    /**
     * Copies headline, body and call-to-action text into the registered views. Icon, star rating
     * and advertiser are optional: each one is hidden with GONE when the ad lacks it and made
     * visible otherwise. The casts assume the layout's view types match (TextView, Button,
     * ImageView, RatingBar). Binding the ad last ties it to the view only after all assets are
     * filled.
     */
    public void populateNativeAd(UnifiedNativeAd nativeAd,UnifiedNativeAdView adView) {


        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        String body = nativeAd.getBody();
        ((TextView) adView.getBodyView()).setText(body);
        String callToAction = nativeAd.getCallToAction();
        ((Button) adView.getCallToActionView()).setText(callToAction);


        NativeAd.Image icon = nativeAd.getIcon();

        if (icon == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(icon.getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.GONE);
        } else {
            ((RatingBar) adView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.GONE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }

        adView.setNativeAd(nativeAd);
    }

    @Override
    public void onBackPressed() {

        // pop a fragment while the back stack has entries, otherwise ask before leaving
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            showExitDialog();
        }
    }

    /**
     * Order matters here: instance is set first so other screens can reach this activity, and
     * progressBar is bound before any scan because onPreExecute and onPostExecute use it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        instance = this;

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The counter restarts from zero each time a main screen is created; the all-videos menu
        // item increments it.
        AppUtils.interstitialClicks = 0;

        progressBar = findViewById(R.id.prgsLoading);
        interstitialAd = new InterstitialAd(MainActivity.this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
        AdRequest.Builder builder_add2 = new AdRequest.Builder();
        String TestDevice =MainActivity.this.getResources().getString(R.string.test_device_ID);
        builder_add2.addTestDevice(TestDevice);
        AdRequest   madRequest = builder_add2.build();
        interstitialAd.loadAd(madRequest);

        coordinatorLayout = findViewById(R.id.CoordinatorLayout);

        // Request code 12 must match the case in onRequestPermissionsResult.
        boolean writePermissionGranted = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        // Without the permission, scanning waits for onRequestPermissionsResult. With it, the scan
        // starts now with false, meaning a fresh folder fragment is installed.
        if (!writePermissionGranted) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 12);
        } else {
            loadVideos(false);
        }

        AdManager adManager = AdManager.getInstance(this);
        AdView adView = findViewById(R.id.adView);
        TextView txtAdsText = findViewById(R.id.txtAdsText);
         adManager.loadBannerAd(adView, txtAdsText);

         // Runs last, so any native ad request starts at creation and may be ready before back is
         // pressed.
         createExitDialog();


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // If permission is granted, the spinner shows and loading starts 500 ms later. If it
            // is denied, an indefinite snackbar offers OK to retry.
            case 12: {
                // An empty grantResults (interrupted request) is treated like a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    progressBar.setVisibility(View.VISIBLE);
                    // The spinner shows at once; loadVideos runs on the main thread after the post
                    // delay.
                    progressBar.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadVideos(false);
                        }
                    }, 500);
                } else {
                    View.OnClickListener actionClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // If the permission was granted meanwhile, the scan starts directly.
                            // Otherwise it requests read storage access under code 12, so the
                            // answer returns to this same case.
                            snackbar.dismiss();
                            boolean writePermissionGranted = ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
                            if (writePermissionGranted) {
                                loadVideos(false);
                            } else {
                                String[] permissionRequested = {Manifest.permission.READ_EXTERNAL_STORAGE};
                                ActivityCompat.requestPermissions(MainActivity.this, permissionRequested, 12);
                            }
                        }
                    };
                    snackbar = Snackbar.make(coordinatorLayout,
                            "Storage access permission is required to scan and play media files on device.", Snackbar.LENGTH_INDEFINITE);
                    // show an "OK" action on the snackbar that runs the listener above
                    snackbar.setAction("OK", actionClickListener);
                    // Reaches the action button through the snackbar's internal layout, whose
                    // first child is a SnackbarContentLayout; this depends on the Material
                    // library's view structure.
                    TextView actionBtn = ((SnackbarContentLayout) ((ViewGroup) snackbar.getView()).getChildAt(0)).getActionView();
                    actionBtn.setTextColor(Color.BLUE);
                    TextView tv = snackbar.getView().findViewById(R.id.snackbar_text);
                    tv.setTextColor(Color.WHITE);
                    snackbar.show();
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    /**
     * Requires setSupportActionBar to have run, which onCreate does with the toolbar.
     */
    public void setActionBarTitle(String title) {
        getSupportActionBar().setTitle(title);
    }

    /**
     * Each call starts a new LoadVideosTask. false installs a new FolderListFragment; true
     * refreshes the existing "home" fragment in place.
     */
    public void loadVideos(boolean isForRecent) {
        try {
            LoadVideosTask task = new LoadVideosTask();
            task.execute(isForRecent);

        } catch (Exception error) {
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_activity_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        // Most items build an intent and fall through to the single startActivity below. The
        // all-videos item starts its own activity and bumps the click counter, and unknown ids
        // return true without doing anything.
        switch (item.getItemId()) {
            case R.id.nav_home:
                // Starts another MainActivity instance on top of this one; that new instance
                // replaces the static instance field in its own onCreate.
                intent = new Intent(this, MainActivity.class);
                break;
            case R.id.nav_all_videos:
                AppUtils.interstitialClicks++;

                try {
                    startActivity(new Intent(this, AllVideoActivity.class));
                    return true;
                } catch (Exception e) {
                    return true;
                }

            case R.id.nav_setting:

                intent = new Intent(this, SettingsActivity.class);
                break;
            case R.id.nav_share:
                // Builds a plain-text share of a store link for this package, wrapped in a
                // chooser.
                intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.putExtra(android.content.Intent.EXTRA_TEXT, "Hey! I Just Download this awesome Video Player this player allows you to watch multiple videos of any format. Download app from : \nhttps://play.google.com/store/apps/details?id=" + getPackageName());
                intent.setType("text/*");
                intent = Intent.createChooser(intent, "Share Application");
                break;
            case R.id.nav_rate_app:
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=" + getPackageName()));
                break;
            case R.id.nav_privacy_policy:
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://policy-site.example/home"));
                break;
            default:
                return true;
        }
        startActivity(intent);
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
    }




    public  void showExitDialog(){

        exitDialog.show();

    }

    /**
     * doInBackground runs off the main thread and only replaces the static lists. All view work
     * happens in onPreExecute and onPostExecute on the main thread.
     */
    public class LoadVideosTask extends AsyncTask<Boolean, Void, Void> {

        public boolean skipFragment;

        @Override
        public Void doInBackground(Boolean... params) {
            try {
                // The single Boolean passed by loadVideos; onPostExecute reads it to pick between
                // install and refresh.
                skipFragment = params[0];
                MediaScanner scanner = new MediaScanner(MainActivity.this);
                videoItems = scanner.getVideoItems();
                folderItems = scanner.getFolderItems();
                // Sorted in place before the UI sees the list, so the fragment shows folders in
                // name order.
                Collections.sort(folderItems, new TitleComparator());

            } catch (Exception error) {
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            // The spinner is hidden whichever branch follows.
            progressBar.setVisibility(View.GONE);
            try {
                if (!skipFragment) {
                    // Allowing state loss lets the commit go through even if the activity saved
                    // its state while the scan ran. The framework fragment manager is used here,
                    // and the refresh branch looks the tag up in the same one.
                    MainActivity.this.getFragmentManager().beginTransaction()
                            .replace(R.id.flyt_show_frag, new FolderListFragment(), "home").commitAllowingStateLoss();
                } else {
                    // A refresh points the shown folder list at the new scan and stops its
                    // refresh indicator.
                    FolderListFragment home = (FolderListFragment) getFragmentManager().findFragmentByTag("home");
                    // Fragment and adapter end up sharing the same list object, so later reads
                    // from either see the new scan.
                    home.folders = home.adapter.folders = folderItems;
                    home.adapter.notifyDataSetChanged();
                    home.swipeRefresh.setRefreshing(false);
                }
            } catch (Exception error) {
            }
        }


        @Override
        public void onPreExecute() {
            // The spinner is shown only when FolderListFragment.sEnabled is false.
            if (!FolderListFragment.sEnabled) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        /**
         * String.compareTo orders by UTF-16 code units, so it is case-sensitive: "Zoo" sorts
         * before "apps" because 'Z' (90) is less than 'a' (97).
         */
        public class TitleComparator implements Comparator<FolderItem> {

            @Override
            public int compare(FolderItem folderItem, FolderItem folderItem2) {
                return folderItem.name.compareTo(folderItem2.name);
            }
        }
    }


    /**
     * Shows a full-screen, non-cancelable dialog in the app theme, then dismisses it and finishes
     * the activity 1200 ms later. The Handler uses the looper of the calling thread.
     */
    public void showExitScreen(){

        final Dialog dialog = new Dialog(MainActivity.this, R.style.AppTheme);
        dialog.setContentView(R.layout.exit_lay);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        final Handler handler = new Handler();

        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
                finish();
            }
        };

        // The delay is posted before the dialog is shown, so the 1200 ms count starts from here.
        handler.postDelayed(runnable, 1200);
        dialog.show();



    }
}
