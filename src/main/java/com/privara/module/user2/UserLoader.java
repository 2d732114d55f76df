package com.privara.module.user2;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.privara.module.user.User;
import com.privara.module.user.UserCenter;

/**
 * 用户加载器
 * <p>
 * 两种方式：通过nickname或uid加载
 * index为回调标记参数。
 */
public abstract class UserLoader implements Runnable {
    private int index = -1;
    private int uid = -1;
    private String nickname = null;
    /**
     * Each load carries its own target and index through to delivery.
     */
    private Handler handler = null;

    public UserLoader() {
        // A Handler with no Looper argument binds to the constructing thread's Looper, so
        // onUserLoaded runs on that thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.obj != null) {
                    User user = (User) msg.obj;
                    // The index travels with the message, so each load reports its own index.
                    onUserLoaded(user, msg.arg1);
                }
            }
        };
    }

    /**
     * 根据uid加载用户
     *
     * @param uid   用户id
     * @param index 标记索引
     */
    public void loadByUid(int uid, int index) {
        // Negative uids and empty nicknames start nothing.
        if (uid >= 0) {
            this.uid = uid;
            this.index = index;
            this.nickname = null;
            startLoad(uid, null, index);
        }
    }

    public abstract void onUserLoaded(User user, int index);

    /**
     * 通过昵称加载用户
     *
     * @param nickname 昵称
     * @param index    标记索引
     */
    public void loadByNickname(String nickname, int index) {
        if (!TextUtils.isEmpty(nickname)) {
            this.nickname = nickname;
            this.index = index;
            startLoad(-1, nickname, index);
        }
    }

    @Override
    public void run() {
        load(uid, nickname, index);
    }

    private void startLoad(final int uid, final String nickname, final int index) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                load(uid, nickname, index);
            }
        }).start();
    }

    private void load(int uid, String nickname, int index) {
        User user;
        // A nickname, when given, takes precedence over the uid.
        if (nickname != null) {
            user = UserCenter.getInstance().getUserByAccountRemote(nickname);
        } else {
            user = UserCenter.getInstance().getRefreshedUser(uid);
        }
        // A null user gives no callback.
        if (user != null) {
            handler.obtainMessage(0, index, 0, user).sendToTarget();
        }
    }
}
