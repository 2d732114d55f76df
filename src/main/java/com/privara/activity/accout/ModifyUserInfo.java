/*
 * An Android screen for editing the signed-in user's profile: avatar, nickname, signature,
 * birthday, sex and location, plus links to change the phone number and password. onCreate loads
 * the views, wires click listeners, builds four scheduler callbacks, fills the fields from
 * UserCenter's current User, then asks for fresh user info and the task list. Edits come back
 * through dialogs and onActivityResult into the text fields. The title's right button sends
 * changed fields through saveProfile; on success the values are copied into the User and the task
 * list is requested again, and that answer closes the screen. The original* fields hold the last
 * loaded or saved text; saveProfile and handleBack compare the trimmed field text against them to
 * decide whether anything changed.
 */
package com.privara.activity.accout;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.privara.R;
import com.privara.activity.accout.location.activity.LocationActivity;
import com.privara.base.activity.BaseActivity;
import com.privara.base.widget.dialog.YesNoDialog;
import com.privara.libs.utils.DeviceUtils;
import com.privara.libs.utils.SystemUtils;
import com.privara.libs.utils.ViewUtils;
import com.privara.libs.view.RoundImage;
import com.privara.module.account.AvatarUploadScheduler;
import com.privara.module.account.InputValidator;
import com.privara.module.account.TaskListScheduler;
import com.privara.module.account.UserInfoScheduler;
import com.privara.module.account.UserProfileUpdateScheduler;
import com.privara.module.user.User;
import com.privara.module.user.UserCenter;
import com.privara.tools.Analytics;
import com.privara.tools.AvatarPicker;
import com.privara.tools.PrefsManager;
import com.privara.tools.ToastUtils;
import com.privara.tools.image.ImageLoaderHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * All view clicks, including the man and woman icons inside the sex dialog, go to onClick, which
 * picks the action by view id.
 */
public class ModifyUserInfo extends BaseActivity implements View.OnClickListener
{
    private RoundImage              avatarView;//头像
    /**
     * File path handed to the avatar upload. It is set from the crop result's uri path or from the
     * cache file avatar.png, and it is set to null when writing that file fails.
     */
    private String                  avatarPath;//头像路径
    /**
     * The cropped image. It is put into avatarView only in onAvatarUploaded, so a failed upload
     * leaves the old avatar on screen.
     */
    private Bitmap                  avatarBitmap;

    private ProgressDialog          progressDialog;
    /**
     * The sex choice dialog. The man and woman branches in onClick dismiss it, so those branches
     * rely on showDialog having run first.
     */
    private AlertDialog             optionsDialog;

    private TextView                nickText;//昵称
    private TextView                signText;//个性签名
    private EditText                birthdayEdit;//生日
    private EditText                sexEdit;//性别
    private EditText				phoneEdit;//电话
    private RelativeLayout phoneLayout;//电话
    private RelativeLayout headLayout;
    private TextView				rewardIconText;
    private TextView				rewardNickText;
    private TextView				rewardSignText;
    private TextView				rewardSexText;
    private TextView				rewardBirthText;
    private TextView				rewardLocationText;
    private TextView                birthdayFrontText;
    private TextView                sexFrontText;
    private TextView				phoneFrontText;
    private TextView				passwordFrontText;
    private EditText                locationEdit;
    private TextView                locationClickText;


    /**
     * Trimmed field text read by saveProfile or handleBack. After a successful save it becomes the
     * original* baseline and is written into the User.
     */
    private String                  newNick;
    private String                  newSignature;
    private String                  newBirthday;
    private String                  newSex;
    private String                  newLocation;

    /**
     * Baseline for change detection. fillUserInfo sets it from a loaded User, and the save's
     * onSuccess sets it again, so a later back press sees no change.
     */
    private String                  originalNick;
    private String                  originalSignature;
    private String                  originalBirthday;
    private String                  originalSex;
    private String                  originalLocation;
    /**
     * Set only from the loaded mobile number in fillUserInfo and written back to the User on save
     * success. It is not passed to updateProfile.
     */
    private String                  newPhone;


    /**
     * Read from account prefs in initViews. The password branch of onClick passes it on only when
     * it is a valid phone number.
     */
    private  String account;

    /**
     * Request codes 1, 2 and 3 are used by the gallery, camera and crop steps in onActivityResult,
     * so this code and the nick and signature codes must stay different from them.
     */
    private static final int 		LOCATION_REQUEST = 123;

    private final int               REQUEST_NICK = 4;
    private final int               REQUEST_SIGNATURE = 5;



    private User                    currentUser = null;

    /**
     * Date picker seed. birthMonth is zero-based, as DatePicker expects; fillUserInfo and
     * setBirthday keep it that way.
     */
    private int                     birthYear;
    private int                     birthMonth;
    private int                     birthDay;

    private ImageLoader                     imageLoader;// 能使用单例模式返回的ImageLoader
    private DisplayImageOptions                     avatarOptions;

    /**
     * All four callbacks are built in onCreate before any request is made, and their handlers call
     * each other's schedulers.
     */
    private UserProfileUpdateScheduler saveProfileCallback = null;
    private UserInfoScheduler       userInfoCallback = null;
    private AvatarUploadScheduler   avatarUploadCallback = null;
    private TaskListScheduler       rewardListCallback;

    /**
     * Set to true by a successful save. The next task-list answer, whether success or failure,
     * then finishes the activity and resets the flag first.
     */
    private boolean                 profileSaved = false;
    
    /**
     * Location sent with a save. It holds the values loaded by fillUserInfo until the
     * LOCATION_REQUEST result replaces them from prefs.
     */
    private String province;
	private String city;
	private String district;
    
    /** 初始化保存资料的回调 */
    private void initSaveProfileCallback()
    {
        saveProfileCallback = new UserProfileUpdateScheduler()
        {
            @Override
            protected void onFailed(int code, String msg)
            {
                // On failure only the message is shown. The original* fields stay as they were, so
                // the form still counts as changed and handleBack will still ask for confirmation.
                ToastUtils.showShort(msg);
            }

            // The saved values are written back into the same User fields fillUserInfo reads them
            // from: nick in nickName, signature in summary, birthday in hobby, sex code in sex,
            // province/city/district in province/city/signature, phone in mobile. Both sides
            // must stay in step.
            @Override
            protected void onSuccess()
            {
                if (currentUser != null)
                {
                    currentUser.setNickName(newNick);
                    currentUser.setSummary(newSignature);
                    currentUser.setHobby(newBirthday);
                    // "男" is stored as 1 and "女" as 2, matching the 1/2 codes fillUserInfo reads.
                    // Any other text keeps the stored code.
                    String sexText = sexEdit.getText().toString().trim();
                    currentUser.setSex("男".equals(sexText) ? 1 : ("女".equals(sexText) ? 2 : currentUser.getSex()));
                    currentUser.setProvince(province);
                    currentUser.setCity(city);
                    currentUser.setSignature(district);
                    currentUser.setMobile(newPhone);
                }

                // Moving the baseline to the saved values means the fields match it now, so
                // handleBack will close without asking.
                originalNick = newNick;
                originalBirthday = newBirthday;
                originalLocation = newLocation;
                originalSex = newSex;
                originalSignature = newSignature;
                // 更新用户数据
                UserCenter.getInstance().updateUser(currentUser);

                ToastUtils.showShort("保存成功");

                // The screen does not close here. The flag makes the task-list callback call
                // finish once it answers, after the reward badges have been refreshed.
                profileSaved = true;
                rewardListCallback.requestTaskList(currentUser.getUserId());
                // Tells the calling activity that the profile changed.
                setResult(RESULT_OK);
            }
        };
    }

    /** 初始化获取用户信息的回调 */
    private void initUserInfoCallback()
    {
        userInfoCallback = new UserInfoScheduler()
        {
            // Rewrites every field and the baseline from the fetched user, so any unsaved text in
            // the fields is replaced.
            protected void handleUser(User user, boolean fromCache)
            {
                fillUserInfo(user);

                setResult(RESULT_OK);
            }

            @Override
			protected void onFailed(int code, String msg) {
				ToastUtils.showShort(msg);
			}

			@Override
			protected void onSuccess(Object result, boolean fromCache) {
				// The result is cast straight to User, so this scheduler's success result must be
				// a User.
				this.handleUser((User)result, fromCache);
			}
        };
    }

    /**
     * Shows a progress dialog, then starts the upload. onAvatarUploaded or onFailed dismisses the
     * dialog, or the catch here does if starting the upload throws.
     */
    private void uploadAvatar()
    {
        try
        {
            progressDialog = ProgressDialog.show(this, "正在上传", "正在将您的头像上传到后台，请稍候...");
            avatarUploadCallback.uploadAvatar(currentUser.getUserId(), avatarPath);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            ViewUtils.dismissProgressDialog(progressDialog);
            ToastUtils.showShort("头像上传失败，请稍后再试");
        }
    }

    /** 设置生日 */
    private void setBirthday(int year, int monthOfYear, int dayOfMonth)
    {
        // Formats the date as yyyy-MM-dd and stores the zero-based month for the picker. Example:
        // (2001, 8, 5) has birthMonth 8, below 9, so it gives "09"; day 5 gives "05"; the result
        // is "2001-09-05". (2001, 9, 12) gives "2001-10-12".
        birthYear = year;
        birthMonth = monthOfYear;
        birthDay = dayOfMonth;

        String month = "";
        String day = "";

        // birthMonth below 9 means a shown month of 1 to 9, which needs a leading zero.
        if (birthMonth < 9)
        {
            month = "0" + (birthMonth + 1);
        }
        else
        {
            month = "" + (birthMonth + 1);
        }

        if (birthDay <= 9)
        {
            day = "0" + birthDay;
        }
        else
        {
            day = "" + birthDay;
        }

        birthdayEdit.setText(String.format("%d-%s-%s", birthYear, month, day));
    }


    /** 展示性别选择的对话框 */
    private void showDialog(View showView)
    {
        // A new dialog is built on each call and replaces the optionsDialog reference.
        optionsDialog = new AlertDialog.Builder(ModifyUserInfo.this).create();
        optionsDialog.setView(showView);
        optionsDialog.show();
    }

    /**
     * The parameters hide the fields of the same names. onRightItemClick passes those same views.
     */
    private void saveProfile(TextView nickText, TextView signText, EditText birthdayEdit, EditText sexEdit, EditText locationEdit)
    {

        newNick = nickText.getText().toString().trim();
        // The result is whatever is left after the allowed characters are removed. A non-empty
        // result blocks the save; an empty nick returns null and passes. Example: "ab@c#" leaves
        // "@#", and the toast shows it.
        String ivalidChar = findIllegalChars(newNick);
        if(!TextUtils.isEmpty(ivalidChar)){
            ToastUtils.showShort("昵称中不能含非法字符'" + ivalidChar + "'");
        } else {
            newSignature = signText.getText().toString().trim();
            newBirthday = birthdayEdit.getText().toString().trim();
            newSex = sexEdit.getText().toString().trim();
            newLocation = locationEdit.getText().toString().trim();

            // Only the five text fields are compared; phone and avatar are not. When nothing
            // changed, the screen closes with no request sent.
            if (newNick.equals(originalNick) && newSignature.equals(originalSignature) && newBirthday.equals(originalBirthday) && newSex.equals(originalSex) && newLocation.equals(originalLocation)) //如果与当前值一样,则不去保存
            {
                finish();
            }
            else
            {
                // province, city and district are the loaded ones or those of a location pick, not
                // the ones parsed from the location text.
                saveProfileCallback.updateProfile(currentUser.getUserId(), newNick, newSignature, newBirthday, newSex, "", province, city, district);
            }
        }
    }


    /**
     * Puts the user's values into the fields, stores the location in account prefs, sets the send
     * location and the baseline, and seeds the date picker.
     */
    private void fillUserInfo(User user)
    {
        String sex = "";
        // Only sex codes 1 and 2 map to a sex. Any other value shows an empty field.
        if (user.getSex() == 1)
        {
            sex = "男";
        }
        else if (user.getSex() == 2)
        {
            sex = "女";
        }

        String hobby = user.getHobby();
        birthdayEdit.setText(hobby);
        nickText.setText(user.getNickName());
        signText.setText(user.getSummary());
        sexEdit.setText(sex);
        phoneEdit.setText(user.getMobile());
        if(!TextUtils.isEmpty(user.getProvince())){
            // The location is shown as province-city-signature. When province is empty the
            // location field keeps its current text and prefs are not touched.
            newLocation = user.getProvince() + "-" + user.getCity() + "-" + user.getSignature();
            locationEdit.setText(newLocation);
            // Writes the loaded location under the same keys the LOCATION_REQUEST branch reads
            // back.
            SharedPreferences instance = PrefsManager.getAccountPrefs();
            instance.edit()
                .putString("province", user.getProvince())
                .putString("city", user.getCity())
                .putString("district", user.getSignature())
                .apply();
        }
        // A save sends the loaded location until a location pick replaces it.
        province = user.getProvince();
        city = user.getCity();
        district = user.getSignature();

        newPhone = user.getMobile();

        originalNick = user.getNickName();
        originalSignature = user.getSummary();
        originalSex = sex;
        originalBirthday = hobby;
        // The baseline is read back from the field rather than from newLocation, so it also
        // matches when province is empty and the field kept older text.
        originalLocation = locationEdit.getText().toString().trim();
        // Expects yyyy-MM-dd: the year is chars 0-3, the month chars 5-6, the day from char 8 to
        // the end. Example: "1995-07-23" gives 1995, birthMonth 6 and day 23. Anything of 8 chars
        // or fewer uses 1990-01-01. Integer.parseInt throws NumberFormatException on non-digit
        // pieces, and nothing here catches it.
        if(!TextUtils.isEmpty(hobby) && hobby.length() > 8){
            String year = hobby.substring(0, 4);
            String month = hobby.substring(5, 7);
            String day = hobby.substring(8, hobby.length());

            birthYear = Integer.parseInt(year);
            birthMonth = Integer.parseInt(month) - 1;
            birthDay = Integer.parseInt(day);
        } else {
            birthYear = 1990;
            birthMonth = 0;
            birthDay = 1;
        }



        String name = user.getAvatar();
        // Loads the avatar URL through the shared ImageLoader with stub options built on the
        // default avatar drawable.
        imageLoader.displayImage(name, avatarView, avatarOptions);
    }

    /**
     * 奖励游币
     */
    private int showRewardCoins(User user)
    {
        int coins = 0;
        switch (user.getRemark())
        {
            case "upload-avatar":
                if (user.isBlocked())
                {
                    rewardIconText.setVisibility(View.GONE);
                }
                else
                {
                    rewardIconText.setVisibility(View.VISIBLE);
                    rewardIconText.setText(String.format("+%d", user.getLevel()));
                    coins += user.getLevel();
                }
                break;
            case "nickname":
                if (user.isBlocked())
                {
                    rewardNickText.setVisibility(View.GONE);
                }
                else
                {
                    rewardNickText.setVisibility(View.VISIBLE);
                    rewardNickText.setText(String.format("+%d", user.getLevel()));
                    coins += user.getLevel();
                }
                break;
            case "summary":
                if (user.isBlocked())
                {
                    rewardSignText.setVisibility(View.GONE);
                }
                else
                {
                    rewardSignText.setVisibility(View.VISIBLE);
                    rewardSignText.setText(String.format("+%d", user.getLevel()));
                    coins += user.getLevel();
                }
                break;
            case "sex":
                if (user.isBlocked())
                {
                    rewardSexText.setVisibility(View.GONE);
                }
                else
                {
                    rewardSexText.setVisibility(View.VISIBLE);
                    rewardSexText.setText(String.format("+%d", user.getLevel()));
                    coins += user.getLevel();
                }
                break;
            case "birthday":
                if (user.isBlocked())
                {
                    rewardBirthText.setVisibility(View.GONE);
                }
                else
                {
                    rewardBirthText.setVisibility(View.VISIBLE);
                    rewardBirthText.setText(String.format("+%d", user.getLevel()));
                    coins += user.getLevel();
                }
                break;
            case "location":
                if (user.isBlocked())
                {
                    rewardLocationText.setVisibility(View.GONE);
                }
                else
                {
                    rewardLocationText.setVisibility(View.VISIBLE);
                    rewardLocationText.setText(String.format("+%d", user.getLevel()));
                    coins += user.getLevel();
                }
                break;
        }
        return coins;
    }

    /**
     * The reward sum from the previous task-list answer. It starts at 0, so the first answer never
     * shows a gain toast.
     */
    private int rewardCoins = 0;



    /**
     * Find all the invalid characters in the supplied string
     */
    private static String findIllegalChars(String input)
    {
        if (TextUtils.isEmpty(input))
        {
            return null;
        }
        // Removes letters, digits, underscore, hyphen, em dash, |, ?, ., ,, :, ; the full-width
        // punctuation listed, and the CJK range 一-龥. A space is not in the set, so "张三 abc"
        // returns " ".
        return input.replaceAll("[a-zA-Z_0-9-\u2014|?.,:;；：？、。，!！一-龥]", "");
    }

    /**
     * 输入选项的点击事件
     */
    private void setListeners()
    {
        // The sex dialog's man and woman icons are not wired here. onClick adds this listener to
        // them each time the dialog opens.
        birthdayFrontText.setOnClickListener(this);
        phoneFrontText.setOnClickListener(this);
        passwordFrontText.setOnClickListener(this);
        sexFrontText.setOnClickListener(this);
        locationClickText.setOnClickListener(this);
        headLayout.setOnClickListener(this);
        nickText.setOnClickListener(this);
        signText.setOnClickListener(this);

    }

    /** 加载xml中的控件 */
    private void initViews()
    {
        birthdayFrontText = (TextView) findViewById(R.id.birthday_front_text);
        phoneFrontText = (TextView) findViewById(R.id.phone_front_text);
        passwordFrontText =  (TextView) findViewById(R.id.login_password_front_text);
        phoneLayout = (RelativeLayout) findViewById(R.id.phone_layout);
        sexFrontText = (TextView) findViewById(R.id.sex_front_text);
        avatarView = (RoundImage) findViewById(R.id.user_info_icon);
        birthdayEdit = (EditText) findViewById(R.id.birthday);
        nickText = (TextView) findViewById(R.id.nick);
        signText = (TextView) findViewById(R.id.sign);
        sexEdit = (EditText) findViewById(R.id.sex);
        phoneEdit = (EditText) findViewById(R.id.phone);
        rewardIconText = (TextView) findViewById(R.id.reward_user_icon);
        rewardNickText = (TextView) findViewById(R.id.reward_user_nick);
        rewardSignText = (TextView) findViewById(R.id.reward_user_sign);
        rewardSexText = (TextView) findViewById(R.id.reward_user_sex);
        rewardBirthText = (TextView) findViewById(R.id.reward_user_birth);
        rewardLocationText = (TextView) findViewById(R.id.reward_user_location);

        locationEdit = (EditText) findViewById(R.id.location);
        locationClickText = (TextView) findViewById(R.id.location_click_text);
        headLayout = (RelativeLayout) findViewById(R.id.head_portraint_layout);

        avatarView.setFrame(3, -1);

        SharedPreferences prefs = PrefsManager.getAccountPrefs();
        // An empty string when prefs hold no account, which the password branch then treats as not
        // a phone number.
        account = prefs.getString("account", "");
        initTitle();
    }

    private void initTitle()
    {
        setTitle(R.string.modify_data);
        setRightButtonText("保存");
        // The phone row is always made visible on this screen.
        this.phoneLayout.setVisibility(View.VISIBLE);
    }

    /** 完成对成员变量的初始化 */
    private void initRewardListCallback()
    {
        // Sums the open rewards of all tasks and compares the sum with the previous answer to
        // report coins earned. It also closes the screen after a save.
        rewardListCallback = new TaskListScheduler()
        {
            @Override
            protected void onFailed(int code, String msg)
            {
                // Even when the task list fails, a pending save still closes the screen.
                if (profileSaved)
                {
                    profileSaved = false;
                    finish();
                }
            }

            @Override
            protected void onSuccess(List<User> taskList, boolean fromCache, boolean isOver)
            {
                int totalCoins = 0;

                for (int i = 0; i < taskList.size(); i++)
                {
                    User user = taskList.get(i);
                    totalCoins += showRewardCoins(user);
                }

                // A lower total than last time is reported as coins gained. Example: 30 before and
                // 20 now shows "获取了10游币"; 20 before and 30 now shows nothing.
                if (totalCoins < rewardCoins)
                {
                    ToastUtils.showLong("获取了" + (rewardCoins - totalCoins) + "游币");
                }

                rewardCoins = totalCoins;

                if (profileSaved)
                {
                    profileSaved = false;
                    finish();
                }
            }
        };
    }

    /** 初始化头像上传的回调 */
    private void initAvatarUploadCallback()
    {
        // Shows the new avatar on success, then refreshes rewards and user info. The user-info
        // refresh runs fillUserInfo, which reloads the avatar from its URL and rewrites every
        // field.
        avatarUploadCallback = new AvatarUploadScheduler()
        {
            @Override
            protected void onAvatarUploaded()
            {
                avatarView.setImageBitmap(avatarBitmap);
                ViewUtils.dismissProgressDialog(progressDialog);
                rewardListCallback.requestTaskList(currentUser.getUserId());

                userInfoCallback.requestUserInfo(currentUser.getUserId());

                setResult(RESULT_OK);
            }

            @Override
            protected void onFailed(int code, String msg)
            {
                ViewUtils.dismissProgressDialog(progressDialog);
                ToastUtils.showShort("头像上传失败，请稍后再试");
            }
        };
    }


    @Override
    public void onRightItemClick(int viewId)
    {
        // The right title button is the save button, so it runs saveProfile after the base
        // handling.
        super.onRightItemClick(viewId);
        saveProfile(nickText, signText, birthdayEdit, sexEdit, locationEdit);
    }

    /** 对Activity回传来值进行对应处理 */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only RESULT_OK results are handled, so cancelled picks change nothing. super is called
        // in every case.
        if (resultCode == RESULT_OK)
        {
            switch (requestCode)
            {
                case 1:// 当选择图片时
                    // The picked image is sent to crop with request code 3, which leads back to
                    // the case 3 branch.
                    SystemUtils.startCropPhoto(this, data.getData(), 3);

                    break;
                case 2:// 当拍照时
                    // The camera writes its photo to AvatarPicker.avatarUri, and that file is what
                    // gets cropped.
                    SystemUtils.startCropPhoto(this, AvatarPicker.avatarUri, 3);

                    break;
                case 3:// 当设置头像时
                    // The crop result comes either as a file uri or as a bitmap under the "data"
                    // extra. A bitmap is written to the cache as avatar.png so that the upload has
                    // a path; Bitmap.compress ignores the quality value for PNG.
                    Uri uri = data.getData();
                    if (uri != null)
                    {
                        avatarPath = uri.getPath();
                        avatarBitmap = BitmapFactory.decodeFile(uri.getPath());
                    }
                    else
                    {
                        Bundle bundle = data.getExtras();
                        if (bundle != null)
                        {
                            avatarBitmap = (Bitmap) bundle.get("data");
                            avatarPath = DeviceUtils.getCacheDataPath() + "/avatar.png";
                            File file = new File(avatarPath);
                            try
                            {
                                if (!file.exists())
                                {
                                    file.createNewFile();
                                }

                                FileOutputStream stream = new FileOutputStream(file);
                                avatarBitmap.compress(Bitmap.CompressFormat.PNG, 0, stream);
                                stream.flush();
                                stream.close();
                            }
                            catch (Exception e)
                            {
                                avatarPath = null;
                                e.printStackTrace();
                                ToastUtils.showShort("头像上传失败，请稍后再试");
                                // Leaves the switch, so no upload starts after a failed write.
                                break;
                            }
                        }
                    }

                    // Uses the path set above, or the earlier avatarPath when the result had
                    // neither a uri nor extras.
                    uploadAvatar();

                    break;
                case LOCATION_REQUEST:// 选择位置后
                    // Reads the location from account prefs under the keys fillUserInfo writes.
                    // Missing keys default to empty, which shows as "--".
                    SharedPreferences instance = PrefsManager.getAccountPrefs();
                    province = instance.getString("province", "");
                    city = instance.getString("city", "");
                    district = instance.getString("district", "");
                    locationEdit.setText(String.format("%s-%s-%s", province, city, district));

                    break;
                case REQUEST_NICK:
                    // The result extras use the same keys that onClick uses when it starts the
                    // edit screens.
                    String nick = data.getStringExtra("nickName");
                    nickText.setText(nick);
                    break;
                case REQUEST_SIGNATURE:
                    String signature = data.getStringExtra("signature");
                    signText.setText(signature);
                    break;

            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private final DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener()
    {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
        {
            setBirthday(year, monthOfYear, dayOfMonth);
        }
    };


    @Override
    public void onClick(View v)
    {
        // The man and woman cases only work after the sex dialog has been shown, because they
        // dismiss optionsDialog.
        switch (v.getId())
        {
            case R.id.head_portraint_layout:// 当点击头像时
                AvatarPicker.showAvatarDialog(this, AvatarPicker.avatarUri);

                break;
            case R.id.nick:
                Intent nickIntent = new Intent(this, UserInfoNotifyName.class);
                nickIntent.putExtra("nickName", nickText.getText().toString());
                startActivityForResult(nickIntent, REQUEST_NICK);
                break;
            case R.id.sign:
                Intent signIntent = new Intent(this, UserInfoNotifySignature.class);
                signIntent.putExtra("signature", signText.getText().toString());
                startActivityForResult(signIntent, REQUEST_SIGNATURE);
                break;
            case R.id.sex_front_text:// 当性别控件点击时

                // The view is inflated and shown first, and then its icons are wired so that their
                // clicks come back into this method.
                View sexView = View.inflate(this, R.layout.dg_register_sex, null);
                showDialog(sexView);

                ImageView man = (ImageView) sexView.findViewById(R.id.man);
                ImageView woman = (ImageView) sexView.findViewById(R.id.woman);
                man.setOnClickListener(this);
                woman.setOnClickListener(this);

                break;
            case R.id.birthday_front_text:// 当点击生日
                // Seeded from the loaded or last picked birthday, or 1990-01-01 when none could be
                // parsed.
                DatePickerDialog datePickerDialog = new DatePickerDialog(this, dateSetListener, birthYear, birthMonth, birthDay);
                datePickerDialog.setTitle("生日");
                datePickerDialog.show();

                break;

            case R.id.location_click_text:// 当位置信息点击时
                Intent locationInent = new Intent(this, LocationActivity.class);
                startActivityForResult(locationInent, LOCATION_REQUEST);
                overridePendingTransition(R.anim.fade_in, 0);

                break;
            case R.id.woman:// 当点击女性时
                optionsDialog.dismiss();
                sexEdit.setText("女");
                break;
            case R.id.man:// 当点击男性时
                optionsDialog.dismiss();
                sexEdit.setText("男");
                break;

            case R.id.login_password_front_text:// 当修改密码时
                // Fills in the account only when it is a valid phone number; otherwise the reset
                // screen starts blank.
                if (InputValidator.isValidPhone(account))
                {
                	RegisterPhone.startResetPassword(this, account);
                }
                else
                {
                	RegisterPhone.startResetPassword(this, "");
                }
                break;
            case R.id.phone_front_text:// 更绑手机
                RegisterPhone.startModifyPhone(this);
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // 去除标题栏
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The content view is set after requestWindowFeature because Android rejects window
        // feature requests once content has been set.
        setContentView(R.layout.aa_user_info);

        imageLoader = ImageLoader.getInstance();
        avatarOptions = ImageLoaderHelper.stubImageOptions(R.drawable.ic_touxiang_default);

        initViews();
        // 设置点击事件
        setListeners();

        // The callbacks are built before fillUserInfo and the requests below, because the handlers
        // use one another's schedulers.
        initAvatarUploadCallback();
        initSaveProfileCallback();
        initUserInfoCallback();
        initRewardListCallback();

        // Without a current user the fields stay empty and no request is sent.
        currentUser = UserCenter.getInstance().getCurrentUser();

        if (currentUser != null)
        {
            // Fills the fields from the cached user at once. handleUser later overwrites them with
            // the fetched data.
            fillUserInfo(currentUser);

            userInfoCallback.requestUserInfo(currentUser.getUserId());
            rewardListCallback.requestTaskList(currentUser.getUserId());
        }

        Analytics.trackModuleClick("修改资料");
    }

    @Override
    protected void onResume()
    {
        super.onResume();

    }

    @Override
    public void handleBack()
    {
        // Uses the same five-field comparison as saveProfile. An unchanged form closes at once;
        // otherwise a confirm dialog offers to throw away the edits.
        newNick = nickText.getText().toString().trim();
        newSignature = signText.getText().toString().trim();
        newBirthday = birthdayEdit.getText().toString().trim();
        newSex = sexEdit.getText().toString().trim();
        newLocation = locationEdit.getText().toString().trim();

        if (newNick.equals(originalNick) && newSignature.equals(originalSignature) && newBirthday.equals(originalBirthday) && newSex.equals(originalSex) && newLocation.equals(originalLocation))
        {
            finish();
        }
        else
        {
            YesNoDialog yesNo = new YesNoDialog(this, "确定要取消修改吗？")
            {
                @Override
                public void onYesClick()
                {
                    dismiss();
                    // Closes the activity itself rather than the dialog, and nothing is saved.
                    ModifyUserInfo.this.finish();
                }

                @Override
                public void onNoClick()
                {
                    dismiss();
                }
            };
            yesNo.showDialog();
        }
    }
}
