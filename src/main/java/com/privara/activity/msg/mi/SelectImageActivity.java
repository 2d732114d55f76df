/*
 * Lets the user attach screenshots to a command chat message and upload them. start() parks the
 * message in a static field, and initView reads title, image URL and the atid/gid ids from its
 * JSON payload, shows the target image, and wires an add tile that opens ImagePickerPopup. Album
 * picks and camera captures come back through onActivityResult, where each file path becomes a
 * removable thumbnail and an entry in selectedImages. Submit uploads every selected path; on
 * success the message is marked sent, a confirmation text is delivered locally, and the screen
 * finishes with RESULT_OK for the caller's request code 2049.
 */
package com.privara.activity.msg.mi;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.wellezo.activity.debug.DebugLogger;
import com.privara.R;
import com.privara.base.activity.DataLoadActivity;
import com.privara.chat.conversation.Conversation;
import com.privara.chat.conversation.ConversationCache;
import com.privara.chat.message.ChatMessage;
import com.privara.chat.message.body.CommandBody;
import com.privara.chat.message.body.TextBody;
import com.privara.libs.utils.BitmapUtils;
import com.privara.libs.utils.CommonUtils;
import com.privara.libs.utils.ViewUtils;
import com.privara.module.activity.ActivityPicUploader;
import com.privara.module.chat.logic.ChatMessageFactory;
import com.privara.module.user.UserCenter;
import com.privara.tools.ToastUtils;
import com.privara.tools.image.ImageLoaderHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class SelectImageActivity extends DataLoadActivity {
    /**
     * Request codes for this screen's own pick and capture launches, matched in onActivityResult.
     */
    private static final int REQUEST_PICK_IMAGE = 1;
    private static final int REQUEST_CAPTURE_IMAGE = 2;
    private ActivityPicUploader submitTask = null;
    /**
     * This is static so start() can hand the message over without putting it in the Intent. It is
     * set before launch and cleared in onDestroy when the screen finishes.
     */
    private static ChatMessage sourceMessage = null;

    /**
     * The message must be stored before the launch because initView reads it during onCreate; the
     * caller receives the result under request code 2049.
     */
    public static void start(Activity context, ChatMessage message) {
        sourceMessage = message;
        context.startActivityForResult(new Intent(context,
                        SelectImageActivity.class),
                2049);
    }

    private HorizontalScrollView imageScrollView = null;
    private LinearLayout imageIconLayout = null;
    private ImagePickerPopup imagePopup = null;
    private String title = null;
    private String imgUrl = null;
    /**
     * Both stay -1 if readPayload fails before reaching them; atid is sent with the upload.
     */
    private int atid = -1;
    private int gid = -1;
    /**
     * Target file of the pending camera capture; it survives recreation through
     * onSaveInstanceState.
     */
    private File captureFile = null;

    /**
     * Used as a set of file paths, with key and value the same path; null until the first image is
     * added, which submit treats as no selection.
     */
    private Map<String, String> selectedImages = null;

    private void addImageView(final LinearLayout container, String imagePath) {
        if (selectedImages == null) {
            selectedImages = new HashMap<String, String>();
        }
        // A path already shown is ignored, so picking the same image twice yields one thumbnail.
        if (selectedImages.containsKey(imagePath)) {
            return;
        }
        final View itemView = View.inflate(this, R.layout.it_icon_view_item, null);
        itemView.setTag(imagePath);
        ImageView iconView = (ImageView) itemView.findViewById(R.id.icon_item_pic);
        TextView deleteBut = (TextView) itemView.findViewById(R.id.btn_icon_item_del);
        // The thumbnail is decoded at 75 dp square; a file that fails to decode still gets a tile
        // with the default drawable and still counts for upload.
        int iconSize = ViewUtils.dp2px(75.0F);
        Bitmap bitmap = BitmapUtils.decodeScaleImage(imagePath, iconSize, iconSize);
        selectedImages.put(imagePath, imagePath);
        if (bitmap != null) {
            iconView.setImageBitmap(bitmap);
        } else {
            iconView.setImageResource(R.drawable.ic_game_default);
        }
        deleteBut.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The path comes from this tile's tag, so the delete removes exactly the entry
                // this tile added.
                String tag = (String) itemView.getTag();
                selectedImages.remove(tag);
                container.removeView(itemView);
                int count = container.getChildCount();
                // The strip is hidden only when the container has no child views left.
                if (count <= 0) {
                    imageScrollView.setVisibility(View.GONE);
                } else {
                    imageScrollView.setVisibility(View.VISIBLE);
                }
            }
        });
        // Inserted at index 0, so each new thumbnail goes in front of earlier ones and the add
        // tile, added first in initView, stays at the end.
        container.addView(itemView, 0);
    }

    private void readPayload(ChatMessage message) {
        // Any failure here (a body that isn't a CommandBody, a missing key, a wrong type) is
        // logged and stops reading, while fields read before it keep their values; for example a
        // payload without "gid" still sets title, imgUrl and atid, and gid stays -1.
        try {
            CommandBody body = (CommandBody) message.getBody();
            JSONObject payload = body.getPayload();
            title = payload.getString("title");
            imgUrl = payload.getString("imgUrl");
            atid = payload.getInt("atid");
            gid = payload.getInt("gid");
        } catch (Exception e) {
            DebugLogger.logErrorWithThrowable(e, e.getMessage());
        }
    }

    private void pickOrCapture(boolean capture) {
        if (!capture) {
            Intent intent;
            if (Build.VERSION.SDK_INT < 19) {
                intent  = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
            } else {
                intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            }

            startActivityForResult(intent, REQUEST_PICK_IMAGE);
        } else {
            File outputDir = Environment.getExternalStorageDirectory();
            // The file name is the current time in milliseconds, and the parent directories are
            // created before the camera is asked to write there.
            captureFile = new File(outputDir + "/GameBox/files", System.currentTimeMillis() + ".jpg");
            captureFile.getParentFile().mkdirs();
            // With EXTRA_OUTPUT set the photo is written to captureFile and the result Intent
            // isn't read; onActivityResult checks the file instead.
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(captureFile));
            startActivityForResult(takePictureIntent, REQUEST_CAPTURE_IMAGE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results skip both cases and only reach the super call.
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case REQUEST_PICK_IMAGE: {
                    if (data != null) {
                        Uri uri = data.getData();
                        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
                        if (cursor != null) {
                            // A null path or the literal string "null" is treated as a missing
                            // image.
                            String path = CommonUtils.readDataColumn(cursor);
                            if (path != null && !path.equals("null")) {
                                addImageView(imageIconLayout, path);
                            } else {
                                Toast toast = Toast.makeText(this, "找不到图片", Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                // This return skips the super call at the end of the method.
                                return;
                            }
                        }
                    }
                    break;
                }
                case REQUEST_CAPTURE_IMAGE: {
                    // If the camera wrote no file, nothing is added.
                    if (captureFile != null && captureFile.exists()) {
                        String path = captureFile.getAbsolutePath();
                        addImageView(imageIconLayout, path);
                    }
                    break;
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initView() {
        showSearchText("截图");
        // The payload is read first because imgUrl is displayed below and title and atid are used
        // on submit.
        readPayload(sourceMessage);
        createUploader();
        ImageLoader loader = ImageLoader.getInstance();
        DisplayImageOptions stubImageOptions = ImageLoaderHelper.stubImageOptions(R.drawable.ic_category_default);
        ImageView showImage = (ImageView) findViewById(R.id.iv_acts_img);
        imageScrollView = (HorizontalScrollView) findViewById(R.id.my_upload_pic);
        imageIconLayout = (LinearLayout) findViewById(R.id.add_icon_layout);
        TextView submitButton = (TextView) findViewById(R.id.tv_submit_btn);
        // The first child is the add tile: its delete button is hidden, it shows the add icon, and
        // tapping it opens the picker popup.
        View itemView = View.inflate(this, R.layout.it_icon_view_item, null);
        imageIconLayout.addView(itemView);
        itemView.findViewById(R.id.btn_icon_item_del).setVisibility(View.GONE);
        ImageView iconView = (ImageView) itemView.findViewById(R.id.icon_item_pic);
        iconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        iconView.setImageResource(R.drawable.ic_add_image);

        loader.displayImage(imgUrl, showImage, stubImageOptions);
        // The decor view only serves as the anchor that gives showAtLocation its window.
        imagePopup = new ImagePickerPopup(this, getWindow().getDecorView());
        imagePopup.setItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions match ImagePickerPopup.onClick (0 album, 1 camera, 2 cancel); in the
                // first two cases the popup is hidden after the picker or camera is launched.
                switch (position) {
                    //相册
                    case 0: {
                        pickOrCapture(false);
                        imagePopup.hide();
                        break;
                    }
                    //拍照
                    case 1: {
                        pickOrCapture(true);
                        imagePopup.hide();
                        break;
                    }
                    //取消
                    case 2: {
                        imagePopup.hide();
                        break;
                    }
                }
            }
        });
        iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imagePopup.show();
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedImages != null && selectedImages.size() > 0) {
                    // Paths are copied from the map keys, so their order follows the HashMap, not
                    // the order in which the user added them.
                    List<String> images = new ArrayList<String>();
                    Set<String> keys = selectedImages.keySet();
                    for (String key : keys) {
                        images.add(key);
                    }
                    // Either uploader callback dismisses this dialog.
                    showLoadingDialog();
                    submitTask.uploadPic(UserCenter.getCurrentUid(), atid, title, images);
                } else {
                    ToastUtils.showShort("请先添加图片");
                }
            }
        });
    }

    private void createUploader() {
        // The local copy lets the callbacks still reach the message after onDestroy clears the
        // static field.
        final ChatMessage source = sourceMessage;
        submitTask = new ActivityPicUploader() {
            @Override
            protected void onUploadSuccess() {
                // On success the command message is marked sent and its stored row rewritten in its
                // conversation. A local text message is then delivered into that same
                // conversation.
                source.setStatus(ChatMessage.STATUS_SENT);
                Conversation c = ConversationCache.getInstance().getConversation(source.getToAddr(), UserCenter.getCurrentUid());
                c.updateMessage(source);
                ChatMessage message = ChatMessageFactory.createLocalMessage(source.getToAddr(), source.getFromAddr());
                TextBody textBody = new TextBody();
                textBody.setText("截图发送成功，请耐心等候发奖!");
                message.setBody(textBody);
                c.receiveMessage(message);
                dismissLoadingDialog();
                // RESULT_OK reaches the caller's onActivityResult under request code 2049.
                setResult(Activity.RESULT_OK);
                finish();
            }

            @Override
            protected void onFailed(int errorCode, String errorMessage) {
                // Failure only closes the dialog; the selected images stay, so submit can be
                // tapped again.
                dismissLoadingDialog();
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.at_select_image);
        // Restores the pending capture path when the system recreated this screen while the camera
        // app was in front; without it the returned photo would be ignored.
        if (savedInstanceState != null && savedInstanceState.getString("captureFile") != null) {
            captureFile = new File(savedInstanceState.getString("captureFile"));
        }
        // initView must come after setContentView because it looks up views in that layout.
        initView();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (captureFile != null) {
            // The key "captureFile" must match the one read back in onCreate.
            outState.putString("captureFile", captureFile.getAbsolutePath());
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the static message once this screen is finishing; a screen recreated by the
        // system still needs it.
        if (isFinishing()) {
            sourceMessage = null;
        }
        super.onDestroy();
    }
}
