/*
 * Shows the user's invite code, the experience earned from invites and a capped list of invited
 * users, with a share button and a field for binding someone else's code. Pages come from
 * LevelRankApi.getInvitedPage in loadData; a successful result is passed on through the list
 * callback, and onDataLoaded hands the page to onInvitePageLoaded. That method stores the page,
 * refreshes the header and merges the entries into the adapter's list. The share link and title
 * are cached in the session per user id and fetched again on every fresh start. Submitting a code
 * opens a confirm dialog, then BindInviteCodeTask; on success the field hides and the page reloads
 * as a refresh.
 */
package com.zebra.android.user;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemClick;

import com.zebra.android.R;
import com.zebra.android.bo.InvitedList;
import com.zebra.android.bo.InvitedPageListEntry;
import com.zebra.android.bo.User;
import com.zebra.android.share.SharePlatformActivity;
import com.zebra.android.ui.DialogActivity;
import com.zebra.android.ui.base.ListActivityBase;
import com.zebra.android.util.AppConfig;
import com.zebra.android.util.DateTextFormatter;
import com.zebra.android.util.ImageLoaderHelper;

import app.account.SessionManager;
import app.account.SessionManager2;
import app.account.Language;
import app.api.LevelRankApi;
import app.dialog.DialogBuilder;
import app.http.RequestResult;
import app.http.ResultCallback2;

import alert.ConfirmDialog;

import task.BaseAsyncTask;
import task.ListDataCallback;

import session.Session;

import common.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class InviteFriendActivity extends ListActivityBase {

    /**
     * Prefixes of the session keys that cache the share link and title; the user id is appended,
     * so user 42 uses share_url42, and fetchShareInfo writes the same literal prefixes.
     */
    private static final String SHARE_URL_KEY = "share_url";
    private static final String SHARE_TITLE_KEY = "share_title";
    private static final int MAX_INVITED_ITEMS = 10;

    @BindView(R.id.iv_portrait)
    ImageView iv_portrait;
    @BindView(R.id.tv_exp)
    TextView tv_exp;
    @BindView(R.id.tv_invite_code)
    TextView tv_invite_code;
    @BindView(R.id.rl_invite_text)
    View rl_invite_text;
    @BindView(R.id.tv_friend_number)
    TextView tv_friend_number;
    @BindView(R.id.et_invite_code)
    EditText et_invite_code;

	/**
	 * Backing list for the adapter, which holds this same object; it is created as an ArrayList,
	 * so the cast in onSaveInstanceState holds.
	 */
	private final List<InvitedList> invitedList = new ArrayList<>();
	/**
	 * Created with the activity and passed to getInvitedUrl along with the result callback.
	 */
	private final Handler handler = new Handler();
	private Activity activity;
	private User currentUser;

	private Session account;
	/**
	 * Last page received: its next start drives paging, and its exp, invite code and bound flag
	 * fill the header.
	 */
	private InvitedPageListEntry invitePageEntry;
	private InvitedListAdapter listAdapter;
    private String shareUrl;
	private String shareTitle;
	/**
	 * Written by loadData and read by onInvitePageLoaded; volatile so the value written there is
	 * visible to whichever thread runs the merge.
	 */
	private volatile boolean refreshLoad;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		account = SessionManager.getSession(this);
		currentUser = SessionManager2.getUser(account);
		activity = this;

        // On restore the page, list and share values come from the bundle; on a fresh start cached
        // share values are read first and a fresh fetch is started.
        if (savedInstanceState != null) {
            invitePageEntry = savedInstanceState.getParcelable("state_data");
            ArrayList<InvitedList> listData = savedInstanceState.getParcelableArrayList("state_listdata");
            if (listData != null) {
                invitedList.addAll(listData);
            }
            shareUrl = savedInstanceState.getString("state_data1");
            shareTitle = savedInstanceState.getString("state_data2");
        }else {
            shareUrl = account.getString(SHARE_URL_KEY + currentUser.getUserId());
            shareTitle = account.getString(SHARE_TITLE_KEY + currentUser.getUserId());
            fetchShareInfo();
        }

        // Binding must run before initViews, which uses the bound views.
        ButterKnife.bind(this);

        initViews(savedInstanceState);

        // A fresh start requests the first page; a restore rebinds the saved page without a
        // request, and the list was already refilled from the bundle.
        if (savedInstanceState == null) {
            loadData(1, false);
        } else if (invitePageEntry != null) {
            bindInviteInfo();
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (invitePageEntry != null) {
            outState.putParcelable("state_data", invitePageEntry);
        }
        // Only non-null and non-empty values are written, matching the null checks on restore.
        if (!invitedList.isEmpty()) {
            outState.putParcelableArrayList("state_listdata", (ArrayList<? extends Parcelable>) invitedList);
        }
        if (shareUrl != null) {
            outState.putString("state_data1", shareUrl);
        }
        if (shareTitle != null) {
            outState.putString("state_data2", shareTitle);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_invite_friend_new;
    }

    @Override
    protected boolean isListEmpty() {
        return invitedList.isEmpty();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);

        // The invitee count line stays hidden until bindInviteInfo receives a page that lists
        // invitees.
        rl_invite_text.setVisibility(View.GONE);

        et_invite_code.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Next, Done or a hardware Enter key-down all submit the typed code, and only
                // these events are reported as handled.
                if (actionId == EditorInfo.IME_ACTION_NEXT
                        || actionId == EditorInfo.IME_ACTION_DONE || (event != null
                        && KeyEvent.KEYCODE_ENTER == event.getKeyCode()
                        && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    handled = true;
                    showBindCodeDialog(et_invite_code.getText().toString());
                }
                return handled;
            }
        });

        ImageLoaderHelper.displayAvatar(this, iv_portrait, currentUser.getUserIconUrl());
    }

    @Override
    protected void setupListView(ListView listView) {
        listAdapter = new InvitedListAdapter(this, invitedList);

        listView.setAdapter(listAdapter);
    }

    @OnItemClick(R.id.listview)
    void onItemClick(AdapterView<?> parent, int position) {
        InvitedList entry = (InvitedList) parent
                .getItemAtPosition(position);

        // Opens the tapped invitee's profile by id and name.
        SessionManager.openUserProfile(this, account, entry.getUserId(),
                entry.getUserName());
    }

    private void bindInviteInfo() {
        // Shown only when the page lists invitees; exp is divided by 200 in integer arithmetic, so
        // exp 1000 and exp 1150 both give 5.
        if (!(invitePageEntry.getInvitedList().isEmpty())) {
            rl_invite_text.setVisibility(View.VISIBLE);
            Spanned spanned = Html.fromHtml(getString(R.string.invite_friend_count, invitePageEntry.getExp() / 200));
            tv_friend_number.setText(spanned);
        }

        String text = getString(R.string.invite_exp, invitePageEntry.getExp());
        Spannable sp = new SpannableString(text);
        // English colors and enlarges the text up to and including its first space, so "12 b" gets
        // indices 0 to 2; other languages mark between the first and last space, so "a 12 b" gets
        // "12".
        if (Language.fromContext(this) == Language.EN) {
            sp.setSpan(
                    new ForegroundColorSpan(getResources().getColor(
                            R.color.price_color_orange)), 0, text
                            .indexOf(" ") + 1, 0);
            sp.setSpan(new RelativeSizeSpan(1.5f), 0, text
                    .indexOf(" ") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            sp.setSpan(
                    new ForegroundColorSpan(getResources().getColor(
                            R.color.price_color_orange)),
                    text.indexOf(" ") + 1, text.lastIndexOf(" "), 0);
            sp.setSpan(new RelativeSizeSpan(1.5f), text.indexOf(" ") + 1,
                    text.lastIndexOf(" "),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        tv_exp.setText(sp);
        tv_invite_code.setText(invitePageEntry.getInviteCode());
        // The code field is shown only while the page reports no bound code; it is hidden again
        // only after a successful bind.
        if (!invitePageEntry.isInviteCodeBound()) {
            et_invite_code.setVisibility(View.VISIBLE);
        }
    }

    @OnClick(R.id.btn_invite)
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_invite:
                // Sharing needs a non-repeated click, a non-empty link and title, and a loaded
                // page, because the shared text embeds that page's invite code.
                if (!AppConfig.isFastDoubleClick() && !TextUtils.isEmpty(shareUrl)
                        && !TextUtils.isEmpty(shareTitle)
                        && invitePageEntry != null) {
                    String content = getString(R.string.me_invited_content,
                            invitePageEntry.getInviteCode());
                    SharePlatformActivity.shareWithUriAndFlags(this, shareTitle,
                            content, shareUrl, null, null, false, true);
                }
                break;
        }

    }

    @Override
    protected int getNextPage() {
        // Returns 2 when the last page reports more, else -1; the offset itself comes from
        // getNextStart in loadData, not from this number.
        return invitePageEntry != null && invitePageEntry.hasMore() ? 2 : -1;
    }

    /**
     * A null page is ignored. A refresh replaces held entries; otherwise new entries are appended,
     * then the tail is trimmed to the cap: 8
     * held plus 5 loaded is 13, so the last 3 are removed.
     */
    private void onInvitePageLoaded(int requestType,
                                    InvitedPageListEntry entry) {
        if (entry == null) {
            return;
        }
        // Stored before bindInviteInfo, which reads the field rather than the argument.
        invitePageEntry = entry;

        bindInviteInfo();

        if (entry.getInvitedList() != null) {
            // refreshLoad reflects the most recent loadData call, so a refresh replaces the list
            // instead of extending it.
            if (refreshLoad) {
                invitedList.clear();
            }
            invitedList.addAll(entry.getInvitedList());
            while (invitedList.size() > MAX_INVITED_ITEMS) {
                invitedList.remove(invitedList.size() - 1);
            }
            listAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDataLoaded(int requestType, Object... data) {
        onInvitePageLoaded(requestType, (InvitedPageListEntry) data[0]);
    }

    @Override
    protected RequestResult loadData(ListDataCallback callback, int requestType, boolean isRefresh) {
        // Paging starts at 0 (also on refresh) and then continues from the last page's next
        // start, 10 per request. Only a successful result is published.
        refreshLoad = isRefresh;
        RequestResult result = LevelRankApi.getInvitedPage(
                this,
                SessionManager2.getUserId(account),
                !isRefresh && invitePageEntry != null ? invitePageEntry.getNextStart() : 0, 10);
        if (result != null && result.isSuccess()) {
            callback.onProgress(result.getData());
        }

        return result;
    }

    @Override
    protected void onLoadFinished(RequestResult result) {
        if (result == null) {
            return;
        }
        if (!result.isSuccess()) {
        }
    }

    private void showBindCodeDialog(final String code) {
        DialogBuilder dialogBuilder = new DialogBuilder(this);
        dialogBuilder.setText(getString(R.string.me_invited_dialog_text, code));
        dialogBuilder.show();
        dialogBuilder.setTitle("");
        dialogBuilder.getDialog().setConfirmListener(new ConfirmDialog.ConfirmListener() {
            public void onConfirm(ConfirmDialog dialog) {
                dialog.dismiss();
                // The code is sent exactly as typed, since the dialog passes its captured string.
                new BindInviteCodeTask(code).execute();
            }
        });
    }

    private class BindInviteCodeTask extends BaseAsyncTask<Void, Void, RequestResult> {

        /**
         * Code captured when the task is built, so later edits to the field do not change what is
         * sent.
         */
        private String inviteCode;

        public BindInviteCodeTask(String code) {
            super(InviteFriendActivity.this.activity);
            inviteCode = code;
        }

        @Override
        protected RequestResult runInBackground(Void... params) {
            // Sends the code together with the current user's id.
            return LevelRankApi.setInviteNumber(
                    InviteFriendActivity.this.activity,
                    currentUser.getUserId(), inviteCode);
        }

        protected void onPostExecute(RequestResult result) {
            onBindResult(result);
        }

        protected void onBindResult(RequestResult result) {
            // Lets BaseAsyncTask finish its own post-execute handling before the result is
            // inspected.
            super.onPostExecute(result);
            // On success a confirmation opens, the field hides, and a refresh reload replaces the
            // list and header with the new bound state; a failed result shows its text, and a null
            // result shows nothing.
            if (result != null && result.isSuccess()) {
                DialogActivity.showInviteSuccess(InviteFriendActivity.this.activity);
                et_invite_code.setVisibility(View.GONE);
                loadData(1, true);
            } else {
                if (result != null) {
                    ScreenUtils.showToast(InviteFriendActivity.this.activity, result.getText());
                }
            }
        }
    }

    /**
     * Adapter over the activity's invitee list, showing each invitee's name and date.
     */
    private static class InvitedListAdapter extends BaseAdapter {

        private final List<InvitedList> invitedItems;
        private Activity context;

        public InvitedListAdapter(Activity context, List<InvitedList> invitedList) {
            // Keeps the caller's list object rather than a copy, so notifyDataSetChanged after the
            // activity edits it shows the change.
            this.invitedItems = invitedList;
            this.context = context;
        }

        @Override
        public int getCount() {
            return this.invitedItems.size();
        }

        @Override
        public Object getItem(int position) {
            return this.invitedItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Position doubles as the id, so ids change whenever entries shift.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            InvitedListAdapter.ViewHolder holder;
            // Inflates a row only when none is recycled and caches its two text views in a tag
            // holder; reused rows read the holder back.
            if (convertView == null) {
                convertView = View.inflate(context,
                        R.layout.item_invite_log, null);
                holder = new InvitedListAdapter.ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (InvitedListAdapter.ViewHolder) convertView.getTag();
            }
            InvitedList invitedList = this.invitedItems.get(position);
            holder.nameView.setText(invitedList.getUserName());
            holder.dateView.setText(DateTextFormatter
                    .formatFullDateSlash(invitedList.getTime()));

            return convertView;
        }

        static class ViewHolder {
            private TextView nameView;
            private TextView dateView;

            public ViewHolder(View view) {
                nameView = (TextView) view.findViewById(R.id.tv_name);
                dateView = (TextView) view.findViewById(R.id.tv_date);
            }
        }
    }

    /**
     * Asks the server for the share link and title for this user, delivering the result through
     * the activity's handler.
     */
    public void fetchShareInfo() {
        String userId = SessionManager2.getUserId(this.account);
        LevelRankApi.getInvitedUrl(this, this.handler, new ResultCallback2() {
            public void onResult(RequestResult result) {
                if ((result != null) && result.isSuccess()) {
                    // The data list must hold the link at index 0 and the title at index 1.
                    List arrayList = (ArrayList) result.getData();
                    shareUrl = ((String) arrayList.get(0));
                    shareTitle = ((String) arrayList.get(1));
                    // The fields take the new values even when empty, but only non-empty values
                    // replace the cached ones, under the keys onCreate reads on a fresh start.
                    if (!TextUtils.isEmpty(shareUrl)) {
                        account.putString("share_url" + currentUser.getUserId(), shareUrl);
                    }
                    if (!TextUtils.isEmpty(shareTitle)) {
                        account.putString("share_title" + currentUser.getUserId(), shareTitle);
                    }
                }
            }
        }, userId);
    }
}
