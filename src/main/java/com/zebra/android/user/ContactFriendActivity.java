/*
 * Lists the user's contacts with registered users first, and gives each row a button that follows
 * a registered user or sends an invite to an unregistered one. loadData takes the cached contacts
 * from ContactRepository, gives each a pinyin remark of its name, syncs, sorts them with
 * ContactComparator and hands them to callback.onProgress. onDataLoaded copies them into contacts,
 * the list shared with ContactAdapter, and fills in the count footer. Throughout, a non-null
 * getAvatarUrl marks a registered contact and serves as that user's id, getRegion serves as the
 * user name, and getType as the follow relation.
 */
package com.zebra.android.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.zebra.android.R;
import com.zebra.android.bo.Contact;
import com.zebra.android.bo.ContactUser;
import com.zebra.android.bo.User;
import com.zebra.android.bo.UserInfo;
import com.zebra.android.concern.ConcernTask;
import com.zebra.android.ui.base.RefreshListActivityBase;
import com.zebra.android.view.TopTitleView;

import app.account.AppEvent;
import app.account.ContactRepository;
import app.account.EventListener;
import app.account.EventPoster;
import app.account.SessionManager;
import app.account.SessionManager2;
import app.http.RequestResult;

import task.ListDataCallback;

import session.Session;

import utils.PinyinUtils;
import common.ScreenUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 通讯录好友列表
 */
public class ContactFriendActivity extends RefreshListActivityBase implements AdapterView.OnItemClickListener,
        TopTitleView.TopTitleClickListener, EventListener {

    /**
     * Stays null until setupListView assigns it, which is why onEvent checks it before notifying.
     */
    private ContactAdapter adapter = null;
    private Session session;
    private View footerView;
    /**
     * Shared with ContactAdapter and passed to ContactSearchActivity; it is only ever changed in
     * place, so the adapter keeps seeing the same list.
     */
    private final List<Contact> contacts = new ArrayList<Contact>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        session = SessionManager.getSession(this);
        // Paired with the unregister call in onDestroy, so this activity stops receiving events
        // once it is destroyed.
        EventPoster.getInstance().register(this);
        if (savedInstanceState != null) {
            List<Contact> data = savedInstanceState.getParcelableArrayList("state_listdata");
            if (data != null && !data.isEmpty()) {
                contacts.addAll(data);
            }
        }
        initViews(savedInstanceState);
        // Restored contacts skip the first load; without them page 1 is requested.
        if (savedInstanceState == null || contacts.isEmpty()) {
            loadPage(1, false);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (!contacts.isEmpty()) {
            outState.putParcelableArrayList("state_listdata", (ArrayList<Contact>) contacts);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventPoster.getInstance().unregister(this);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        TopTitleView titleBar = (TopTitleView) findViewById(R.id.title_bar);
        titleBar.setTopTitleViewClickListener(this);
        titleBar.setButtonText(0, R.string.phonecontactlist);
        titleBar.setRightButtonDrawable(R.drawable.btn_search_green);
    }

    @Override
    protected void setupListView(ListView listView) {
        adapter = new ContactAdapter(this, session, contacts);
        listView.setOnItemClickListener(this);
        listView.setAdapter(adapter);
        footerView = View.inflate(this, R.layout.item_circle_bottom, null);
        // Added as not selectable, so taps on the footer do not reach onItemClick; it stays hidden
        // until the first load fills in the count.
        listView.addFooterView(footerView, null, false);
        footerView.setVisibility(View.GONE);
    }

    private void updateFooter() {
        TextView contactText = (TextView) footerView.findViewById(R.id.tip);
        // The count covers the whole list, registered and unregistered together.
        contactText.setText(getString(R.string.contact_count, contacts.size()));
        footerView.setVisibility(View.VISIBLE);
    }

    @Override
    protected boolean isLoadMoreEnabled() {
        return false;
    }

    @Override
    protected boolean isListEmpty() {
        return contacts.isEmpty();
    }

    @Override
    protected boolean isRefreshEnabled() {
        // Pull-to-refresh and paging are both off, so the list loads only when the screen is
        // created without restored rows.
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Contact contact = (Contact) parent.getItemAtPosition(position);
        // Only registered contacts open a chat, with the getAvatarUrl value as the user id and
        // getRegion as the name; a tap on an unregistered row does nothing.
        if (contact.getAvatarUrl() != null) {
            SessionManager.openChat(ContactFriendActivity.this, contact.getAvatarUrl(),
                    contact.getRegion());
        }
    }

    @Override
    public void onTitleBarClick(TopTitleView view, View buttonView, int index) {
        switch (index) {
            case 0:
                finish();
                break;
            case 1: {
                // 右边按钮点击事件
                Intent intent = new Intent(ContactFriendActivity.this, ContactSearchActivity.class);
                // Passes the list as currently sorted, with remarks already set; the cast holds
                // because the field is an ArrayList.
                intent.putExtra("constant_data", (ArrayList<Contact>) contacts);
                startActivity(intent);
                break;
            }
            default:
                break;
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AppEvent event) {
        // Only a FlagEvent triggers a redraw; other events are ignored. ThreadMode.MAIN delivers
        // the event on the UI thread, where the adapter has to be notified.
        if (event instanceof AppEvent.FlagEvent) {
            final ContactAdapter currentAdapter = adapter;
            if (currentAdapter != null) {
                try {
                    currentAdapter.notifyDataSetChanged();
                } catch (Throwable e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }
    }

    @Override
    protected void onDataLoaded(int listSize, Object pageInfo, Object... callbackData) {
        // Replaces the list in place, then refreshes the rows and the footer count.
        List<Contact> loadedContacts = (List<Contact>) callbackData[0];
        contacts.clear();
        if (loadedContacts != null) {
            contacts.addAll(loadedContacts);
        }
        adapter.notifyDataSetChanged();
        updateFooter();
    }

    @Override
    protected RequestResult loadData(ListDataCallback callback, int currentPage, boolean loadMore,
            Object pageInfo) {

        User user = SessionManager2.getUser(session);
        // If the repository returns null, no onProgress call is made and null is returned, so no
        // rows are delivered.
        List<Contact> cacheContacts = ContactRepository.loadContacts(this, session, user, false);
        RequestResult result = null;

        if (cacheContacts != null) {
            for (Contact contact : cacheContacts) {
                // Each name's pinyin is stored as the remark before sorting, because
                // ContactComparator orders unregistered contacts by the remark first.
                contact.setRemark(PinyinUtils.toPinyin(contact.getName()));
            }
            // The returned result comes from this sync, while the rows handed on are the cached
            // list loaded above.
            result = ContactRepository.syncContacts(this, session, null);
            // Sorting must happen before onProgress, because bindView places section titles by
            // comparing each row with the one before it.
            Collections.sort(cacheContacts, new ContactComparator());
            callback.onProgress(cacheContacts);
        }

        return result;
    }

    @Override
    protected void onLoadFinished(RequestResult result) {
    }

    /**
     * 在联系人列表中按用户名查找联系人
     * 
     * @param addedContactUsers 联系人列表
     * @param phone 待查找的用户名
     * @return 联系人对象，未找到时为null
     */
    private static ContactUser findContactUser(List<ContactUser> addedContactUsers, String phone) {
        if (addedContactUsers == null || addedContactUsers.isEmpty()) {
            return null;
        }
        for (ContactUser contact : addedContactUsers) {
            // Compares getUserName with equals and returns the first match, so a later duplicate
            // name is never returned.
            if (contact.getUserName().equals(phone)) {
                return contact;
            }
        }
        return null;
    }

    /**
     * Puts registered contacts before unregistered ones, orders registered ones by relation type,
     * and orders unregistered ones by pinyin remark, then name, then getEmail.
     */
    static class ContactComparator implements Comparator<Contact> {

        @Override
        public int compare(Contact a, Contact b) {
            return compareContacts(a, b);
        }

        public int compareContacts(Contact cA, Contact cB) {
            if (cA.getAvatarUrl() != null && cB.getAvatarUrl() == null) {
                return -1;
            } else if (cA.getAvatarUrl() == null && cB.getAvatarUrl() != null) {
                return 1;
            } else if (cA.getAvatarUrl() != null && cB.getAvatarUrl() != null) {
                // 同为注册联系人则应该关注关系排序
                int typeA = cA.getType() == 3 ? Integer.MAX_VALUE : cA.getType();
                int typeB = cB.getType() == 3 ? Integer.MAX_VALUE : cB.getType();
                // Uses comparisons rather than subtraction, so the MAX_VALUE mapping cannot
                // overflow the result.
                return typeA < typeB ? -1 : (typeA == typeB ? 0 : 1);
            } else {
                // 同为非注册、非注册无分别
                int result = cA.getRemark().compareTo(cB.getRemark());
                // Name, and after it getEmail, decide only when the remarks tie; two contacts with
                // equal remark and name are ordered by getEmail.
                if (result != 0) {
                    return result;
                }
                result = cA.getName().compareTo(cB.getName());
                if (result != 0) {
                    return result;
                }
                return cA.getEmail().compareTo(cB.getEmail());
            }
        }
    }

    static class ContactAdapter extends BaseAdapter {

        private final Activity activity;
        private final Session session;
        private final List<Contact> contacts;
        /**
         * When false, no row ever shows a section title; the three-argument constructor sets it to
         * true.
         */
        private final boolean showTitles;

        public ContactAdapter(Activity activity, Session session, List<Contact> contacts) {
            this(activity, session, contacts, true);
        }

        public ContactAdapter(Activity activity, Session session, List<Contact> contacts,
                boolean showTitles) {
            this.activity = activity;
            this.session = session;
            this.contacts = contacts;
            this.showTitles = showTitles;
        }

        @Override
        public int getCount() {
            return contacts.size();
        }

        @Override
        public Object getItem(int position) {
            return contacts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ContactViewHolder holder;
            // The holder created on first inflation is kept in the tag, so recycled rows skip the
            // id lookups.
            if (convertView == null) {
                convertView = View.inflate(activity, R.layout.contact_photo_item, null);
                holder = new ContactViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ContactViewHolder) convertView.getTag();
            }
            bindView(holder, position);
            return convertView;
        }

        private void bindView(ContactViewHolder holder, int position) {

            Contact contact = contacts.get(position);
            // The number line shows getEmail; getNumber is used only when sending an invite.
            holder.numberText.setText(contact.getEmail());

            final View button = holder.buttonLayout;
            // Unregistered rows show the name, or the no_name string when it is empty. Registered
            // rows show the name followed by the region in parentheses: name A with region B gives
            // "A  (B)".
            if (contact.getAvatarUrl() == null) {
                holder.nameText
                        .setText(TextUtils.isEmpty(contact.getName()) ? activity
                                .getString(R.string.no_name) : contact.getName());
            } else {
                StringBuffer sb = new StringBuffer();
                if (!TextUtils.isEmpty(contact.getName())) {
                    sb.append(contact.getName());
                }
                if (!TextUtils.isEmpty(contact.getRegion())) {
                    sb.append("  (");
                    sb.append(contact.getRegion());
                    sb.append(")");
                }
                holder.nameText.setText(sb);
            }

            holder.statusIcon.setVisibility(View.VISIBLE);
            // Registered rows of type 1 or 2 get an icon and label; any other type shows the
            // follow prompt with the icon hidden.
            if (contact.getAvatarUrl() == null) {
                holder.statusText
                        .setText(activity.getString(R.string.invite_text));
                holder.statusIcon.setImageResource(R.drawable.icon_contact_invite);
            } else if (contact.getType() == 1) {
                holder.statusText
                        .setText(R.string.concerned);
                holder.statusIcon.setImageResource(R.drawable.icon_concerned);
            } else if (contact.getType() == 2) {
                holder.statusText
                        .setText(R.string.concerned_each);
                holder.statusIcon.setImageResource(R.drawable.icon_concern_each);
            } else {
                holder.statusText
                        .setText(R.string.button_concern);
                holder.statusIcon.setImageResource(0);
                holder.statusIcon.setVisibility(View.GONE);
            }

            // Selected only for registered contacts of type 1 or 2, the same rows that got an icon
            // above.
            button.setSelected((contact.getAvatarUrl() != null && contact.getType() == 1)
                    || (contact.getAvatarUrl() != null && contact.getType() == 2));

            button.setTag(contact);
            button.setOnClickListener(inviteClickListener);
            // The signed-in user's own row hides the button with INVISIBLE, which keeps its space
            // so the row layout does not shift.
            button.setVisibility((contact.getAvatarUrl() != null && contact.getAvatarUrl()
                    .equals(SessionManager2.getUserId(session))) ? View.INVISIBLE : View.VISIBLE);

            // The first row shows the registered or unregistered title. Later rows show the
            // unregistered title only where an unregistered row follows a registered one. Example:
            // registered, registered, unregistered, unregistered puts titles on rows 0 and 2.
            if (showTitles) {
                if (position == 0) {
                    if (contact.getAvatarUrl() != null) {
                        holder.titleText.setText(R.string.title_registered);
                    } else {
                        holder.titleText.setText(R.string.title_unregistered);
                    }
                    holder.titleText.setVisibility(View.VISIBLE);
                } else {
                    Contact lastContact = contacts.get(position - 1);
                    if (contact.getAvatarUrl() == null && lastContact.getAvatarUrl() != null) {
                        holder.titleText.setText(R.string.title_unregistered);
                        holder.titleText.setVisibility(View.VISIBLE);
                    } else {
                        holder.titleText.setVisibility(View.GONE);
                    }
                }
            } else {
                holder.titleText.setVisibility(View.GONE);
            }
        }

        public class ContactViewHolder {
            TextView nameText;
            TextView numberText;
            TextView statusText;
            ImageView statusIcon;
            TextView titleText;
            View buttonLayout;

            /**
             * Looks up the row's child views once per inflated row.
             */
            public ContactViewHolder(View convertView) {
                nameText = (TextView) convertView.findViewById(R.id.name);
                numberText = (TextView) convertView.findViewById(R.id.number);
                titleText = (TextView) convertView.findViewById(R.id.title);
                statusText = (TextView) convertView.findViewById(R.id.tv_status);
                statusIcon = (ImageView) convertView.findViewById(R.id.iv_status);
                buttonLayout = convertView.findViewById(R.id.ll_button);
            }
        }

        private final View.OnClickListener inviteClickListener = new View.OnClickListener() {

            @Override
            public void onClick(final View view) {
                final Contact contact = (Contact) view.getTag();
                // Unregistered contacts get an invite sent to getNumber with the invite text.
                // Registered ones toggle follow through ConcernTask, using a UserInfo built from
                // the same fields the adapter reads elsewhere.
                if (contact.getAvatarUrl() == null) {
                    ScreenUtils.sendInvite(activity, contact.getNumber(),
                            activity.getString(R.string.invite_user_text));
                } else {
                    UserInfo uu = new UserInfo();
                    uu.setUserName(contact.getRegion());
                    uu.setUserId(contact.getAvatarUrl());
                    uu.setStatus(contact.getType());
                    ConcernTask.toggleConcern(activity, uu, new ConcernTask.ConcernCallback() {
                        @Override
                        public void onStatusChanged(int relation) {
                            // Updates the clicked view's children in place instead of rebinding
                            // the whole list.
                            TextView statusText = (TextView) view.findViewById(R.id.tv_status);
                            ImageView statusIcon = (ImageView) view.findViewById(R.id.iv_status);
                            if (relation == 1) {
                                statusText.setText(R.string.concerned);
                                statusIcon.setImageResource(R.drawable.icon_concerned);
                            } else if (relation == 2) {
                                statusText.setText(R.string.concerned_each);
                                statusIcon.setImageResource(R.drawable.icon_concern_each);
                            } else {
                                statusText.setText(R.string.button_concern);
                                statusIcon.setImageResource(0);
                                statusIcon.setVisibility(View.GONE);
                            }
                            // Relations 0 and 3 count as not followed: the label and button are
                            // unselected and the icon is hidden; 1 and 2 show the icon.
                            statusText.setSelected(!(relation == 0 || relation == 3));
                            statusIcon.setVisibility(relation == 0 || relation == 3 ? View.GONE : View.VISIBLE);
                            view.setSelected(!(relation == 0 || relation == 3));
                            // Storing the new relation on the contact makes the next bindView and
                            // the next sort match what was just shown.
                            contact.setType(relation);
                        }
                    });
                }
            }
        };
    }
}
