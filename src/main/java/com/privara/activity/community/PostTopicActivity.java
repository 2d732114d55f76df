/*
 * Compose screen for a new topic in the forum whose id arrives in the "fid" extra, with title,
 * body and attached images. The header's right button runs onRightItemClick: login check,
 * submitting guard, keyword filter, then a non-empty title before publishTask.postTopic. Success
 * sets RESULT_OK and finishes; failure clears submitting so the user can try again. Picking images
 * goes from InputToolbar.onSelectImage to ImageSelector, and request code 1024 results are added
 * to the toolbar. Touching either edit field points the toolbar at that field.
 */
package com.privara.activity.community;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.wellezo.activity.imageselector.ImageSelector;
import com.privara.R;
import com.privara.model.forum.Forum;
import com.privara.base.activity.BaseActivity;
import com.privara.base.widget.chat.EmojiEditText;
import com.privara.base.widget.dialog.ProgressDialogFragment;
import com.privara.base.widget.input.InputToolbar;
import com.privara.module.callback.KeywordFilter;
import com.privara.module.forum.PostTopicScheduler;
import com.privara.module.user.UserCenter;
import com.privara.tools.Analytics;
import com.privara.tools.ToastUtils;

import java.util.ArrayList;

public class PostTopicActivity extends BaseActivity {
    private EmojiEditText titleEdit;
    private EmojiEditText contentEdit;

    /**
     * Created in onCreate; its callbacks close the progress dialog and either finish the screen or
     * allow another try.
     */
    private PostTopicScheduler   publishTask           = null;
    private InputToolbar      imageToolbar         = null;
    /**
     * True from the moment a post is sent until it fails; success finishes the activity instead of
     * clearing it.
     */
    private boolean           submitting           = false;
    private ProgressDialogFragment progressDialog       = null;

    /**
     * Started for result with 1024 so the caller can react to RESULT_OK after a successful post.
     */
    public static void start(Activity activity,String forumId) {
        Intent intent = new Intent(activity, PostTopicActivity.class);
        intent.putExtra("fid", forumId);
        activity.startActivityForResult(intent, 1024);
    }

    private void showPostingProgress() {
        // Created once and reused for every later post attempt.
        if(progressDialog == null) {
            progressDialog = new ProgressDialogFragment(this);
        }
        progressDialog.showProgress("帖子发布中...");
    }

    private void dismissPostingProgress() {
        if(progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onRightItemClick(int menuId) {
        if(UserCenter.getInstance().checkLoginForActivity(this)) {
            // Blocks a second post while one is in flight.
            if (submitting) {
                return;
            }
            Analytics.trackModuleClick("用户发帖");

            String title = titleEdit.getText().toString().trim();
            String content = contentEdit.getText().toString().trim();

            // Both trimmed fields must pass the filter; a rejected one shows a toast and returns
            // before the title check.
            if (KeywordFilter.getInstance().isAllowed(title) == false|| KeywordFilter.getInstance().isAllowed(content) == false) {
              ToastUtils.showShort("发帖失败");
              return;
            }
            // Only the title is required; an empty body is posted as is.
            if (!TextUtils.isEmpty(title)) {
                Forum forum = new Forum();
                forum.setId(getIntent().getStringExtra("fid"));
                showPostingProgress();
                submitting = true;
                publishTask.postTopic(forum, title, content, imageToolbar.getImages());
            } else {
                ToastUtils.showShort("请填写标题");
            }
        }
        // Reached after a failed login check, a missing title or a started post; the early returns
        // above skip it.
        super.onRightItemClick(menuId);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results under request code 1024 carry the picked file paths in the "images" extra.
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case 1024:
                    ArrayList<String> selectedImages = data.getStringArrayListExtra("images");
                    // A null or empty list shows a toast and returns without calling super.
                    if (selectedImages == null || selectedImages.size() < 1) {
                        ToastUtils.showShort("找不到图片");
                        return;
                    }
                    for (String filePath : selectedImages) {
                        imageToolbar.addImage(filePath);
                    }
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View rootView = View.inflate(this, R.layout.at_publish_post, null);
        // The window resizes for the soft keyboard so the inputs and toolbar stay visible.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(rootView);
        setHeaderTitle("发布帖子");
        setRightButtonText("发帖");
        titleEdit = (EmojiEditText) findViewById(R.id.edit_post_title);
        contentEdit = (EmojiEditText) findViewById(R.id.edit_post_content);
        titleEdit.setFocusable(true);
        titleEdit.setFocusableInTouchMode(true);
        titleEdit.requestFocus();
        titleEdit.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets the field still take focus and place the cursor after the
                // toolbar's panel is closed.
                imageToolbar.bottomPanel.setVisibility(View.GONE);
                imageToolbar.collapse();
                imageToolbar.setTargetEdit(titleEdit);
                return false;
            }
        });
        contentEdit.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                imageToolbar.bottomPanel.setVisibility(View.GONE);
                imageToolbar.collapse();
                imageToolbar.setTargetEdit(contentEdit);
                return false;
            }
        });

        publishTask = new PostTopicScheduler() {
            @Override protected void onSuccess() {
                dismissPostingProgress();
                setResult(RESULT_OK);
                ToastUtils.showShort("帖子发布成功");
                finish();
            }

            @Override protected void onFailed(int errcode, String message) {
                // The server message is appended to the failure toast.
                ToastUtils.showShort("帖子发布失败！" + message);
                dismissPostingProgress();
                submitting = false;
            }
        };

        imageToolbar = new InputToolbar(rootView) {
            @Override public void onSelectImage(boolean initiativeCamera) {
                // Each pick is capped at 3 minus the images already attached, e.g. a limit of 2
                // with one attached.
                ImageSelector.startWithLimit(PostTopicActivity.this, 3 - imageToolbar.getImageCount());
            }
        };
        // The toolbar starts out pointed at the title field, matching the focus requested above.
        imageToolbar.setup(titleEdit, true, 0);
        imageToolbar.setTargetEdit(titleEdit);
    }
}
