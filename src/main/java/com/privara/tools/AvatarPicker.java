/*
 * Shows a two-button dialog for choosing an avatar, either from the gallery or by taking a photo,
 * and starts the chosen activity for a result. The caller tells the results apart in
 * onActivityResult by REQUEST_PICK_IMAGE or REQUEST_CAPTURE_IMAGE. The camera writes to the
 * captureUri the caller passes in, which need not be avatarUri.
 */
package com.privara.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.util.List;

public class AvatarPicker {

    public static final int REQUEST_PICK_IMAGE = 1;
    public static final int REQUEST_CAPTURE_IMAGE = 2;
    public static final int REQUEST_CODE_OTHER = 3;
    /**
     * Computed once at class load from the external storage root; avatarFile and avatarUri are
     * derived from it and stay fixed for the process.
     */
    public static final String AVATAR_PATH = Environment.getExternalStorageDirectory() + "/avatar.jpg";
    private static final File avatarFile = new File(AVATAR_PATH);
    public static final Uri avatarUri = Uri.fromFile(avatarFile);

    /**
     * Both buttons first ask queryIntentActivities for a handler; if none is found, the dialog
     * just closes and no result or message follows.
     */
    public static void showAvatarDialog(final Activity activity, final Uri captureUri) {
        new AlertDialog.Builder(activity)
                .setTitle("设置头像")
                .setNegativeButton("从相册选择", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        PackageManager pm = activity.getPackageManager();
                        Intent intent = new Intent(Intent.ACTION_PICK, null);
                        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                        // MATCH_DEFAULT_ONLY keeps only activities that accept CATEGORY_DEFAULT,
                        // the ones an implicit startActivity can reach.
                        List<ResolveInfo> ris = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                        if (ris != null && ris.size() > 0) {
                            activity.startActivityForResult(intent, REQUEST_PICK_IMAGE);
                        }
                    }
                })
                .setPositiveButton("使用相机拍照", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        PackageManager pm = activity.getPackageManager();
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // EXTRA_OUTPUT tells the camera to write the full image to captureUri, so
                        // the caller should read the photo from that uri rather than from the
                        // result intent.
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
                        List<ResolveInfo> ais = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                        if (ais != null && ais.size() > 0) {
                            activity.startActivityForResult(intent, REQUEST_CAPTURE_IMAGE);
                        }
                    }
                }).show();
    }

}
