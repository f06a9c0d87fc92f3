package com.zebra.android.circle;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cc.velroro.im.xmpp.IXMPPMessage;

import com.zebra.android.R;
import com.zebra.android.data.user.CircleNoticeStore;
import com.zebra.android.ui.base.ActivityBase;
import com.zebra.android.util.DateTextFormatter;
import com.zebra.android.util.ImageLoaderHelper;
import com.zebra.android.view.TopTitleView;
import com.zebra.android.xmpp.XMPPMessageWapper;

import app.account.SessionManager;
import app.account.SessionManager2;

import session.Session;

import java.util.ArrayList;
import java.util.List;

/**
 * The circle notices that the signed-in user received (CircleNoticeStore: requests to join a
 * circle, invitations and their answers), newest first. A notice about a circle opens its page; the
 * title bar's right button clears them all.
 */
public class CircleNotificationActivity extends ActivityBase implements TopTitleView.TopTitleClickListener,
        AdapterView.OnItemClickListener {

    private static final String NOTICE_MARK = "#Circle";

    private Session session;
    private final List<XMPPMessageWapper> notices = new ArrayList<XMPPMessageWapper>();
    private NoticeAdapter adapter;
    private View emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        session = SessionManager.getSession(this);
        if (!SessionManager2.hasUser(session)) {
            finish();
            return;
        }
        setContentView(R.layout.activity_list);
        TopTitleView titleBar = (TopTitleView) findViewById(R.id.title_bar);
        titleBar.setTopTitleViewClickListener(this);
        titleBar.setTitle(R.string.circle_notice_title);
        titleBar.setRightButtonText(R.string.delete_all);
        ListView listView = (ListView) findViewById(R.id.listview);
        adapter = new NoticeAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        emptyView = findViewById(R.id.empty_layout);
        ((TextView) emptyView.findViewById(R.id.empty_text)).setText(R.string.circle_notice_empty);
        emptyView.findViewById(R.id.empty_progress).setVisibility(View.GONE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        showNotices();
    }

    private void showNotices() {
        notices.clear();
        notices.addAll(CircleNoticeStore.load(this, SessionManager2.getUserId(session)));
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(notices.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onTitleBarClick(TopTitleView titleBar, View view, int index) {
        if (index == 0) {
            finish();
        } else if (index == 1) {
            CircleNoticeStore.clear(this, SessionManager2.getUserId(session));
            showNotices();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        XMPPMessageWapper notice = (XMPPMessageWapper) parent.getItemAtPosition(position);
        String circleId = notice.getXmppMessage().getCircleId();
        if (!TextUtils.isEmpty(circleId)) {
            CircleActivity.launch(this, circleId);
        }
    }

    /**
     * The notice's text without its "#Circle" mark (and the "#" that may close it).
     */
    static String noticeText(IXMPPMessage message) {
        String body = message.getBody() == null ? "" : message.getBody();
        if (body.startsWith(NOTICE_MARK)) {
            body = body.substring(NOTICE_MARK.length());
            if (body.startsWith("#")) {
                body = body.substring(1);
            }
        }
        return body;
    }

    private class NoticeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return notices.size();
        }

        @Override
        public Object getItem(int position) {
            return notices.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(CircleNotificationActivity.this, R.layout.item_circle_notice, null);
            }
            IXMPPMessage message = notices.get(position).getXmppMessage();
            ImageLoaderHelper.displayAvatar(CircleNotificationActivity.this,
                    (ImageView) convertView.findViewById(R.id.iv_portrait), message.getSenderIconUrl());
            ((TextView) convertView.findViewById(R.id.tv_name)).setText(message.getSenderName());
            ((TextView) convertView.findViewById(R.id.tv_content)).setText(noticeText(message));
            TextView date = (TextView) convertView.findViewById(R.id.tv_date);
            if (message.getDateTime() != null) {
                date.setText(DateTextFormatter.formatSmartDateTime(CircleNotificationActivity.this,
                        message.getDateTime()));
            } else {
                date.setText("");
            }
            return convertView;
        }
    }
}
