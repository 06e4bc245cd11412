/*
 * Shows one drawable resource full screen and lets the user either apply it as a wallpaper or save
 * it to the gallery, with interstitial ads between actions unless ads are removed. Glide loads the
 * image asynchronously into the shared bitmap field, and both actions do nothing until that load
 * has finished. Setting a wallpaper writes the bitmap as a JPEG to app storage, shares it through
 * a FileProvider URI and opens a chooser whose result returns with request code 12. Saving first
 * checks storage permissions, requesting them with code 10. It writes on a background thread, then
 * scans the file and notifies the user on the UI thread.
 */
package com.albelio.hd.phone11.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.albelio.hd.phone11.R;
import com.albelio.hd.phone11.util.GallerySaver;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class FullScreenImageActivity extends Activity implements View.OnClickListener, EasyPermissions.PermissionCallbacks {

    /**
     * The save needs both permissions; the same array is checked in onClick and again in
     * onPermissionsGranted.
     */
    public static String[] storagePermissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * Stays null until Glide delivers the decoded image; both actions silently skip while it is
     * null.
     */
    public Bitmap bitmap = null;
    /**
     * Comes from the launching intent. The segment after its first dot sets the wallpaper file's
     * extension, and the whole name is passed to GallerySaver when saving.
     */
    public String imageName;
    /**
     * Created lazily and reused; the listener attached at creation reloads it after each close.
     */
    public InterstitialAd interstitialAd;

    /**
     * Shows the ad only when one is already loaded. If the ad was never created, this call only
     * creates it. The next call starts the load, and a call after loading finishes shows the ad.
     */
    public void showInterstitialAd() {
        if(!MainActivity.adRemoved){
            if (interstitialAd != null) {
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                } else {
                    loadInterstitialAd();
                }
            } else {
                createInterstitialAd();
            }
        }
    }

    /**
     * Builds the ad with the unit id from resources but does not load it; callers must call
     * loadInterstitialAd afterwards.
     */
    public final void createInterstitialAd() {
        interstitialAd = new InterstitialAd(FullScreenImageActivity.this);
        interstitialAd.setAdUnitId(getString(R.string.admob_interstitial));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // Requests a fresh ad right after one closes, so the next showInterstitialAd call
                // can show it.
                loadInterstitialAd();
            }
        });
    }

    /**
     * Any exception from the load, including one thrown because the ad was never created, is
     * printed and otherwise ignored.
     */
    public final void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        try {
            interstitialAd.loadAd(adRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 12 belongs to the chooser for setting the wallpaper. The success toast needs
        // RESULT_OK, but the ad is offered either way.
        if(requestCode == 12){
            if(resultCode == RESULT_OK){
                Toast.makeText(FullScreenImageActivity.this, "Wallpaper applied successfully", Toast.LENGTH_LONG).show();
            }
            showInterstitialAd();
        }
    }

    @Override
    public void onBackPressed() {
        // Back always reports RESULT_OK, the same as the back button in onClick.
        setResult(RESULT_OK);
        finish();
        // Called after finish() so the custom animation applies to this exit.
        overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen_view);

        // -1 is the value used when the extra is absent.
        int resourceId = getIntent().getIntExtra("resource_id", -1);
        imageName = getIntent().getStringExtra("image_name");

        final ImageView imageView = findViewById(R.id.iv_fullSize);

        // Starts loading an ad up front so one may be ready by the time of the first action.
        if(!MainActivity.adRemoved){
            createInterstitialAd();
            loadInterstitialAd();
        }

        // The callback stores the decoded bitmap for both actions and displays it.
        Glide.with(FullScreenImageActivity.this).asBitmap().load(resourceId).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                bitmap = resource;
                imageView.setImageBitmap(bitmap);
            }

            // The placeholder is ignored, so the bitmap field keeps the last loaded image.
            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }
        });

        findViewById(R.id.ll_set_wallpaper).setOnClickListener(this);
        findViewById(R.id.ll_save).setOnClickListener(this);

        findViewById(R.id.back_button).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button:
                setResult(RESULT_OK);
                finish();
                overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
                break;
            case R.id.ll_set_wallpaper:
                // Taps are ignored until the image has loaded.
                if(bitmap != null){
                    File file = null;
                    try {
                        // App-private storage needs no storage permission; the file reaches other
                        // apps only through the FileProvider URI below.
                        File parentDir = new File(getFilesDir(), "Wallpapers");
                        if (!parentDir.exists()) {
                            parentDir.mkdirs();
                        }
                        // One fixed name is reused each time, so the previous file is overwritten;
                        // for example, the image name "sky.png" gives "dummy.png". A name without
                        // a dot, or a null name, throws here and lands in the catch below.
                        file = new File(parentDir, "dummy." + imageName.split("\\.")[1]);
                        FileOutputStream fileOutPutStream = new FileOutputStream(file);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutPutStream);
                        fileOutPutStream.flush();
                        fileOutPutStream.close();
                    } catch (Exception e) {
                        // Any failure while writing ends the activity, and file is reset so the
                        // sharing step below is skipped.
                        Toast.makeText(FullScreenImageActivity.this, "Something went wrong!", Toast.LENGTH_LONG).show();
                        finish();
                        e.printStackTrace();
                        file = null;
                    }
                    if(file != null){
                        // Turns the private file into a content URI that other apps can open once
                        // read access is granted below.
                        final Uri uri = FileProvider.getUriForFile(FullScreenImageActivity.this, getPackageName() + ".fileprovider", file);
                        try {
                            // ACTION_ATTACH_DATA lets the user pick an app to use the image.
                            // Request code 12 routes the outcome back to onActivityResult.
                            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            intent.setDataAndType(uri, "image/*");
                            intent.putExtra("mimeType", "image/*");
                            // Without this flag, the chosen app could not read the content URI.
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            startActivityForResult(Intent.createChooser(intent, "Set as:"),12);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            case R.id.ll_save:
                // Without both permissions the save is deferred: the request uses code 10, and
                // onPermissionsGranted then repeats the save.
                if (!EasyPermissions.hasPermissions(FullScreenImageActivity.this, storagePermissions)) {
                    EasyPermissions.requestPermissions(FullScreenImageActivity.this, getString(R.string.rationale_storage), 10, storagePermissions);
                    return;
                }
                // Writes the bitmap off the UI thread; the scan, the toast and the ad are posted
                // back to the UI thread.
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap != null && imageName != null && !imageName.isEmpty()) {
                            final String imagePath = GallerySaver.saveBitmap(FullScreenImageActivity.this, bitmap, getString(R.string.app_name), imageName, true);
                            // An empty path counts as failure here, and the user gets no message.
                            if (imagePath.isEmpty()) {
                                return;
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Passes the saved file to GallerySaver.scanFile before
                                    // confirming the save to the user.
                                    GallerySaver.scanFile(FullScreenImageActivity.this, new File(imagePath));
                                    Toast.makeText(FullScreenImageActivity.this, "Wallpaper saved", Toast.LENGTH_LONG).show();
                                    showInterstitialAd();
                                }
                            });
                        }
                    }
                });
                thread.start();
                break;
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // Re-checks the full set because this callback can also run when only some of the
        // requested permissions were granted.
        if (requestCode == 10 && EasyPermissions.hasPermissions(this, storagePermissions)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The same save steps as the ll_save tap, repeated here so the save resumes
                    // after the permission prompt.
                    if (bitmap == null || imageName == null || imageName.isEmpty()) {
                        return;
                    }
                    final String imagePath = GallerySaver.saveBitmap(FullScreenImageActivity.this, bitmap, getString(R.string.app_name), imageName, true);
                    if (imagePath.isEmpty()) {
                        return;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            GallerySaver.scanFile(FullScreenImageActivity.this, new File(imagePath));
                            Toast.makeText(FullScreenImageActivity.this, "Wallpaper saved", Toast.LENGTH_LONG).show();
                            showInterstitialAd();
                        }
                    });
                }
            }).start();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // Permanently denied permissions can only be granted from system settings, so the settings
        // dialog is shown instead of a toast.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).build().show();
        } else {
            Toast.makeText(this, "Required permission is not granted.!", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result so EasyPermissions can call onPermissionsGranted or
        // onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
}
