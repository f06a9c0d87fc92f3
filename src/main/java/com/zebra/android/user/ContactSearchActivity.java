package com.zebra.android.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.zebra.android.R;
import com.zebra.android.bo.Contact;
import com.zebra.android.ui.base.ActivityBase;
import com.zebra.android.ui.lightui.EmptyViewConfig;

import app.account.ContactRepository;
import app.account.SessionManager;
import app.account.SessionManager2;

import common.ScreenUtils;

import executor.BackgroundExecutor;

import session.Session;

import utils.PinyinUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Searches the phone's contacts as the user types: by name, its pinyin, the number or the
 * registered user's name. The contacts come with the intent (constant_data, from the contact list)
 * or are read through ContactRepository. Rows are the contact list's, with its invite and follow
 * button; a registered contact opens the chat.
 */
public class ContactSearchActivity extends ActivityBase implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * Opens the search, the field holding keyword (or empty for null).
     */
    public static void start(Activity activity, String keyword) {
        Intent intent = new Intent(activity, ContactSearchActivity.class);
        intent.putExtra("constant_name", keyword);
        activity.startActivity(intent);
    }

    private Session session;
    private EditText searchEdit;
    private View clearButton;
    private EmptyViewConfig emptyViewConfig;
    private final List<Contact> allContacts = new ArrayList<Contact>();
    private final List<Contact> results = new ArrayList<Contact>();
    private ContactFriendActivity.ContactAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        session = SessionManager.getSession(this);

        findViewById(R.id.tv_cancle).setOnClickListener(this);
        clearButton = findViewById(R.id.iv_delete);
        clearButton.setOnClickListener(this);
        searchEdit = (EditText) findViewById(R.id.et_search);
        searchEdit.setHint(R.string.contact_search_hint);
        ListView listView = (ListView) findViewById(R.id.listview);
        adapter = new ContactFriendActivity.ContactAdapter(this, session, results, false);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        findViewById(R.id.pulltorefresh_layout).setEnabled(false);
        emptyViewConfig = new EmptyViewConfig(this, savedInstanceState);
        emptyViewConfig.bindViews(null, findViewById(R.id.empty_layout));
        emptyViewConfig.setMessages(R.string.common_loading, R.string.contact_search_empty);

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                clearButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
                filter(s.toString());
            }
        });

        List<Contact> given = getIntent().getParcelableArrayListExtra("constant_data");
        if (given != null) {
            allContacts.addAll(given);
            showKeyword();
        } else {
            emptyViewConfig.showLoading();
            BackgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    final List<Contact> loaded = ContactRepository.loadContacts(ContactSearchActivity.this,
                            session, SessionManager2.getUser(session), false);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!isFinishing()) {
                                allContacts.addAll(loaded);
                                showKeyword();
                            }
                        }
                    });
                }
            });
        }
    }

    private void showKeyword() {
        String keyword = getIntent().getStringExtra("constant_name");
        if (!TextUtils.isEmpty(keyword) && searchEdit.getText().length() == 0) {
            searchEdit.setText(keyword);
        } else {
            filter(searchEdit.getText().toString());
        }
    }

    /**
     * Shows the contacts that match the keyword; an empty keyword shows none.
     */
    private void filter(String keyword) {
        results.clear();
        String key = keyword.trim().toLowerCase(Locale.getDefault());
        if (key.length() > 0) {
            for (Contact contact : allContacts) {
                if (matches(contact, key)) {
                    results.add(contact);
                }
            }
        }
        adapter.notifyDataSetChanged();
        if (key.length() == 0) {
            emptyViewConfig.reset();
        } else {
            emptyViewConfig.showResult(results.isEmpty());
        }
    }

    private static boolean matches(Contact contact, String key) {
        String name = contact.getName() == null ? "" : contact.getName();
        return name.toLowerCase(Locale.getDefault()).contains(key)
                || PinyinUtils.toPinyin(name).contains(key)
                || (contact.getNumber() != null && contact.getNumber().contains(key))
                || (contact.getRegion() != null
                        && contact.getRegion().toLowerCase(Locale.getDefault()).contains(key));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_cancle) {
            ScreenUtils.hideSoftInput(this, searchEdit);
            finish();
        } else if (id == R.id.iv_delete) {
            searchEdit.setText("");
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Contact contact = (Contact) parent.getItemAtPosition(position);
        if (contact != null && contact.getAvatarUrl() != null) {
            SessionManager.openChat(this, contact.getAvatarUrl(), contact.getRegion());
        }
    }
}
