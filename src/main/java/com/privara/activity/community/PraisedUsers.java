/*
 * Lists the users who liked the thread named by the "tid" extra, sorted by initial letter, with a
 * letter side bar for jumping to a section. initViews wires the list, side bar and adapters, and
 * starts userLoader only when tid is present. The loader's onSuccess tags each user with a section
 * letter, sorts the list, and gives it both to ContactAdapter, which backs the list, and to
 * PlayerListAdapter, which is handed to a new SearchBarHolder. Tapping a row opens that user's
 * profile when the user id is positive.
 */
package com.privara.activity.community;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.privara.R;
import com.privara.activity.community.adapter.ContactAdapter;
import com.privara.activity.community.adapter.PlayerListAdapter;
import com.privara.activity.contacts.UserInfo;
import com.privara.base.activity.DataLoadActivity;
import com.privara.module.forum.LikeListScheduler;
import com.privara.module.search.SearchBarHolder;
import com.privara.module.user.User;
import com.privara.tools.ToastUtils;
import com.privara.tools.sortlist.handle.CharacterParser;
import com.privara.tools.sortlist.handle.PinyinComparator;
import com.privara.tools.sortlist.handle.SideBar;

import java.util.Collections;
import java.util.List;

public class PraisedUsers extends DataLoadActivity {
    private ListView listView;
    private ContactAdapter userAdapter;
    private List<User> users;

    private CharacterParser characterParser;
    private PinyinComparator pinyinComparator;

    private PlayerListAdapter contactAdapter;
    private LikeListScheduler userLoader          = null;

    public static void start(Activity activity, String threadId) {
        Intent intent = new Intent(activity, PraisedUsers.class);
        intent.putExtra("tid", threadId);
        activity.startActivity(intent);
    }

    private void createUserLoader() {
        userLoader = new LikeListScheduler() {
            // Failure shows a toast and hides the spinner, leaving the list empty.
            @Override protected void onFailed(int statusCode, String message) {
                ToastUtils.showShort("数据加载失败");
                hideLoading();
            }

            @Override protected void onSuccess(List<User> list, boolean refresh, boolean fromCache) {
                hideLoading();
                // An empty result changes nothing on screen.
                if (list.size() > 0) {
                    for (int i = 0; i < list.size(); i++) {
                        User record = list.get(i);
                        // The section letter is kept through setBirthday: pinyin "zhang" gives
                        // "Z", a first character outside A to Z gives "#", and empty pinyin gives
                        // "Y".
                        String pingyin = characterParser.toPinyin(record.getNickName());
                        if (!TextUtils.isEmpty(pingyin)) {
                            String sortString = pingyin.substring(0, 1).toUpperCase();
                            if (sortString.matches("[A-Z]")) {
                                record.setBirthday(sortString.toUpperCase());
                            } else {
                                record.setBirthday("#");
                            }
                        } else {
                            record.setBirthday("Y");
                        }
                    }
                    users = list;
                    // The list is sorted before both adapters get the same list.
                    Collections.sort(users, pinyinComparator);
                    userAdapter.setData(users);
                    contactAdapter.setPlayers(users);
                    // A new SearchBarHolder is built on every successful load.
                    new SearchBarHolder(PraisedUsers.this, contactAdapter);
                }
            }
        };
    }

    private void initViews() {
        setHeaderTitle("赞过的人");
        String tid = getIntent().getStringExtra("tid");
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();
        SideBar sideBar = (SideBar) findViewById(R.id.sidrbar);
        listView = (ListView) findViewById(R.id.country_lvcountry);

        sideBar.setTextView((TextView) findViewById(R.id.dialog));

        userAdapter = new ContactAdapter(this);
        contactAdapter = new PlayerListAdapter(this);
        listView.setAdapter(userAdapter);
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String letter) {
                // A letter with no section returns -1, and the list does not move.
                int index = userAdapter.getPositionForSection(letter.charAt(0));
                if (index != -1) {
                    listView.setSelection(index);
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                User record = userAdapter.getItem(position);
                // A null record or a user id of zero or less opens nothing.
                if (null != record && record.getUserId()>0) {
                    UserInfo.start(PraisedUsers.this, record.getUserId());
                }
            }
        });
        // Without a tid nothing loads and no spinner is shown.
        if (!TextUtils.isEmpty(tid)) {
            createUserLoader();
            showLoading();
            userLoader.loadLikes(tid, 10000);
        }
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires requestWindowFeature to be called before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.at_praised_users);
        initViews();
    }
}
