/*
 * Runs one chat screen, either with a single peer or with a group (circle), where the current
 * conversation is the pair of userId and isGroup. Incoming messages reach onNewMessage through
 * XmppMessageHandler, which may call it off the main thread. Messages for this conversation are
 * posted to ChatHandler, which calls handleChatMessage on the main thread and appends them through
 * addMessage to the shared messages list that ChatAdapter renders. Outgoing text, pictures, voice,
 * location and forwards go through ChatSession, which holds the same list, executor and handler.
 * LoadChatTask loads contact or circle data into fields that the adapter reads back through
 * package getters.
 */
package com.zebra.android.xmpp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.velroro.im.xmpp.IXMPPMessage;
import cc.velroro.im.xmpp.UploadProgressListener;

import app.account.AppEvent;
import app.account.EventListener;
import app.account.EventPoster;
import app.account.SessionManager;
import app.account.SessionManager2;
import stats.StatsAgent;
import app.api.AuthApi;
import app.api.CircleApi;
import executor.BackgroundExecutor;
import app.dialog.BottomButtonDialog;
import app.http.OkHttpUtils;
import app.http.RequestResult;
import session.Session;
import common.ScreenUtils;

import com.baidu.mapapi.search.core.PoiInfo;
import com.zebra.android.R;
import com.zebra.android.bo.CircleInfo;
import com.zebra.android.bo.CircleMember;
import com.zebra.android.bo.CircleMemberPageListEntry;
import com.zebra.android.bo.ContactUser;
import com.zebra.android.bo.User;
import com.zebra.android.bo.UserInfo;
import com.zebra.android.circle.CircleActivity;
import com.zebra.android.circle.CircleMemberDiff;
import com.zebra.android.data.ContactDataHelper;
import com.zebra.android.data.user.CircleMemberDao;
import com.zebra.android.data.user.ChatStateDao;
import com.zebra.android.data.user.FriendDao;
import com.zebra.android.data.user.UnreadCountStore;
import com.zebra.android.ui.AboutActivity;
import com.zebra.android.ui.ZebraActivity;
import com.zebra.android.ui.base.ActivityBase;
import com.zebra.android.util.AppConfig;
import com.zebra.android.view.ClipboardEditText;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ExecutorService;

/**
 * 聊天界面
 * 
 */
public class ChatActivity extends ActivityBase implements View.OnClickListener,
		UploadProgressListener,VoiceRecordHelper.RecordListener,
		DescAdapter,EventListener {
	/**
	 * Request codes for startActivityForResult, matched in onActivityResult; the location, gallery
	 * and camera codes come from ChatMoreMenu instead.
	 */
	private static final int REQUEST_FORWARD = 1;
	private static final int REQUEST_OPERATE = 3;
	private static final int REQUEST_CONTACT_DETAIL = 100;

	/**
	 * Boolean extra that selects group mode in initFromIntent and onNewIntent, and in the forward
	 * result handled by onActivityResult.
	 */
	public static final String EXTRA_GROUP_CHAT = "group_chat";
	public static final String EXTRA_FAST_REPLY = "EXTRA_FAST_REPLY";//快速回复的内容
	
	//used to finish previous chat Activity
	public static final String CHAT_ACTIVITY_EXTRA  = "ChatActivity";
	
	// 要求结束聊天界面
	public static final String EXTRA_FINISH_ACTIVITY = "finishActivity";
	
	/**
	 * onNewIntent matches this extra but does nothing for it; the match only keeps such an intent
	 * out of the final branch that may switch conversations.
	 */
	public static final String EXTRA_SELECT_PIC= "selectPic";
	
	// 如果为true，重新初始化界面数据
	public static final String EXTRA_INIT_DATA = "initData";
	
	// 如果收到被踢通知时可以finish
	public static final String EXTRA_GROUP_DEL = "groupDel";
	
	// 群组成员更新
	public static final String EXTRA_GROUP_UPDATE = "groupUpdate";
	/**
	 * Set to true on the intent sent to ForwardActivity, and required to be true again on the
	 * REQUEST_FORWARD result before anything is forwarded.
	 */
	public static final String EXTRA_FORWARD = "forward";
	
	/**
	 * Result extra read after REQUEST_OPERATE; only the value VALUE_OPERATE_DELETE makes this
	 * screen finish.
	 */
	public static final String EXTRA_OPERATE_TYPE = "OPERATE_TYPE";
	public static final String VALUE_OPERATE_DELETE = "OPERATE_DELETE";

	private static final String LOG_TAG = "ChatActivity";
	/**
	 * Three worker threads shared with ChatSession, ChatAdapter and DownloadVoiceTask; onDestroy
	 * shuts the pool down, so no work can be queued on it after that.
	 */
	private final Executor executor = Executors.newFixedThreadPool(3);
	/**
	 * sInstance is set in onCreate and cleared in onDestroy; sVisibleInstance is set in onStart
	 * and cleared in onStop; volatile so readers on other threads see the latest value.
	 */
	private static volatile ChatActivity sInstance = null;
	private static volatile ChatActivity sVisibleInstance = null;
	
	private TextView titleView;
	private TextView groupNameView;
	private TextView cancelView;
	private TextView forwardView;
	private ListView messageList;
	private ImageButton groupDetailButton;
	private ImageButton contactDetailButton;
	private TextView keyboardButton;
	private RelativeLayout bottomLayout;
	private LinearLayout rightLayout;
	private TextView voiceButton;
	private Button talkButton;
	private Button sendButton;
	private Button plusButton;
	private ClipboardEditText inputEdit;
	private RelativeLayout contentLayout;
	private View voiceLayout;
	private VoiceRecordHelper voiceTouchHandler = null;
	private StrangerBarController contactHelper;
	private User user;
	private Session account;
	private ExpressionPanel expressionPanel;
	private ChatMoreMenu functionPanel;
	// 语音消息
	private AudioManager audioManager;
	/**
	 * Last input box height seen; the text watcher and MSG_INPUT_RESIZE compare against it and
	 * move the caret to the end when the box has grown or shrunk.
	 */
	private int lastInputHeight;
	private boolean fromNotification;
	private ChatAdapter adapter;
	/**
	 * Shared by reference with ChatAdapter and ChatSession, so any change here must be followed by
	 * notifyDataSetChanged or refreshList; this class changes it only from main-thread callbacks.
	 */
	private final List<XMPPMessageWapper> messages = new ArrayList<XMPPMessageWapper>();
	/**
	 * Peer user id in single chat, or circle id in group chat; incoming messages, drafts, unread
	 * counts and stored voice files are all keyed by it.
	 */
	private int contactId = 0;
	private String contactName = null;
	private String userId = null;
	private boolean isGroup = false;
	private final Handler uiHandler = new Handler();
	/**
	 * Set when a new intent carries FLAG_ACTIVITY_REORDER_TO_FRONT; finish then moves this task to
	 * the front on KitKat and later, but only when this activity is not the task root.
	 */
	private boolean shouldBringToFront = false;
	/**
	 * Mirrors whether the input box is non-empty; the btn_send click reads it to choose between
	 * sending and toggling the function panel.
	 */
	private boolean hasInputText = false;
	private ChatHandler chatHandler;
	private ChatSession messageSender;
	
	// 用于获取UI线程相关数据
	private UserInfo contactInfo;
	private CircleInfo circleInfo;
	private Map<String, CircleMember> circleMembers;

	/**
	 * Row callbacks from ChatAdapter: resend a failed message, open the long-press menu, and
	 * report selection changes while in forward mode.
	 */
	private ChatAdapter.MessageListener messageListener = new ChatAdapter.MessageListener() {
		@Override
		public void onResend(XMPPMessageWapper wapper) {
			// The message is removed before addMessage because addMessage ignores items already in
			// the list; re-adding it with fresh timestamps moves it to the end and scrolls there
			// before ChatSession resends it.
			wapper.setSendStatus(AudioFileHelper.SendStatus.SENDING);
			wapper.getXmppMessage().setCreateTime(new Date());
			wapper.getXmppMessage().setDateTime(new Date());
			messages.remove(wapper);
			addMessage(wapper, true);
			messageSender.resend(wapper);
		}

		@Override
		public void onLongClick(XMPPMessageWapper wapper) {
			// text_msg_menu_2 is the default; text_msg_menu applies when the type is empty, or
			// when the file type is MESSAGE and the type is "text" (&& binds before ||); "dynamic"
			// and voice messages get null, which means delete only.
			String[] menuItems = getResources().getStringArray(R.array.text_msg_menu_2);
			if (!"dynamic".equals(wapper.getXmppMessage().getMessageType())
					&& wapper.getXmppMessage().getFileType() != IXMPPMessage.FileType.VOICE) {
				if (TextUtils.isEmpty(wapper.getXmppMessage().getMessageType())
						|| wapper.getXmppMessage().getFileType() == IXMPPMessage.FileType.MESSAGE
						&& "text".equals(wapper.getXmppMessage().getMessageType())) {
					menuItems = getResources().getStringArray(R.array.text_msg_menu);
				}
			} else {
				// 动态和语音消息只能删除
				menuItems = null;
			}
			// showMessageMenu picks the dialog from the array length: null shows a single delete
			// button, two items give delete and forward, and anything longer gives a list of
			// delete, copy and forward.
			showMessageMenu(menuItems, wapper);
		}

		@Override
		public void onSelectionChanged(List<XMPPMessageWapper> list) {
			// Keeps the forward button's count and colour in step with the adapter's selection.
			updateForwardCount(list.size());
		}
	};
	
	public static ChatActivity getInstance() {
		return sInstance;
	}

	public static ChatActivity getVisibleInstance() {
		return sVisibleInstance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before the finish check, so the notification is dismissed even when this intent
		// only asks the screen to close.
		cancelNotification();
		
		// 如果被要求结束，不做后续处理
		if(getIntent() != null &&
				getIntent().getBooleanExtra(EXTRA_FINISH_ACTIVITY, false)) {
			finish();
			return;
		}
		
		setContentView(R.layout.activity_chat);

		// Without a logged-in user the screen closes, since nearly every later step reads
		// user.getUserId().
		account = SessionManager.getSession(this);
		user = SessionManager2.getUser(account);
		if (user == null) {
			finish();
			return;
		}
		
		Intent intent = getIntent();
		fromNotification = intent.getBooleanExtra("cloudconstant_from_notification", false);
		// Registers for AppEvent delivery to onEvent on the main thread; onDestroy unregisters.
		EventPoster.getInstance().register(this);

		// 创建默认的界面处理Handler,用于补发消息、新消息等通知
		chatHandler = new ChatHandler(this);
		
		// ChatSession and StrangerBarController must exist before initViews and loadConversation,
		// which bind the list view and call them.
		messageSender = new ChatSession(this, account, user, executor, messages, chatHandler);
		contactHelper = new StrangerBarController(this, account, messageSender, user.getUserId());
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		sInstance = this;
		// From here on onNewMessage can be called; onDestroy unregisters this activity.
		XmppMessageHandler.register(this);
		
		if(savedInstanceState != null) {
			initFromSavedState(savedInstanceState);
		}

		// Views are built before restoring or reading the intent, because loadConversation writes
		// to them and attaches the adapter to the list.
		initViews();
		if(savedInstanceState != null) {
			restoreState(savedInstanceState);
		} else {
			// 初始化界面数据
			initFromIntent(getIntent());
		}
		// 隐藏主动聊天
		int chatType = ChatStateDao.getChatType(this, user.getUserId(), userId);
		// The same ChatStateDao check repeats at the end of loadConversation and
		// toggleForwardMode, because those paths can make rightLayout visible again.
		if(chatType==10 || chatType==11){
			rightLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Clears both the system notification and the in-app one; any Throwable from the system
	 * service is caught so that onCreate, onStart and onNewIntent still continue.
	 */
	private void cancelNotification() {
		try {
			NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			nm.cancel(1001);			
		} catch(Throwable e) {
			e.printStackTrace();
		}
		
		// also cancel in-app-notification
		EventPoster.getInstance().postDismiss();
	}

	/**
	 * Has no body; all restoration happens in restoreState after initViews.
	 */
	private void initFromSavedState(Bundle savedInstanceState) {
		
	}

	/**
	 * Keys must match onSaveInstanceState. The restored list goes in as messageList, so the flag
	 * passed to ChatSession.attach (messageList == null) is false, which tells a restore apart
	 * from a fresh load.
	 */
	private void restoreState(Bundle savedInstanceState) {
		ArrayList<XMPPMessageWapper> msgs = savedInstanceState
				.getParcelableArrayList("state_data");

		contactId = savedInstanceState.getInt("state_id");
		contactName = savedInstanceState.getString("state_name");
		isGroup = savedInstanceState.getBoolean("state_state1");
		userId = savedInstanceState.getString("state_uri");
		
		messageSender.restoreState(savedInstanceState);
		
		loadConversation(msgs, null, null, 0);
	}

	/**
	 * The cast to ArrayList holds because messages is created as an ArrayList; ChatSession adds
	 * its own state to the same bundle.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelableArrayList("state_data",
				(ArrayList<XMPPMessageWapper>) messages);
		outState.putInt("state_id", contactId);
		outState.putString("state_name", contactName);
		outState.putBoolean("state_state1", isGroup);
		outState.putString("state_uri", userId);
		messageSender.saveState(outState);
	}
	
	@SuppressLint("NewApi")
	private void initViews() {
		// Adds a hide-keyboard-and-panels touch listener to every non-input view under the root
		// (see setTouchToHideKeyboard).
		setTouchToHideKeyboard(findViewById(R.id.ll_chat_main));
		findViewById(R.id.tv_smile).setOnClickListener(this);
		this.forwardView = (TextView) findViewById(R.id.tv_forward);
		this.forwardView.setText(this.getString(R.string.forward_message, 0));
		this.forwardView.setOnClickListener(this);
		this.bottomLayout = (RelativeLayout) findViewById(R.id.rl_bottom_main);
		this.rightLayout = (LinearLayout) findViewById(R.id.ll_right);
		this.titleView = (TextView) findViewById(R.id.tv_chat_title);
		this.groupNameView = (TextView) findViewById(R.id.tv_groupName);
		this.groupDetailButton = (ImageButton) findViewById(R.id.btn_group_detail);
		this.groupDetailButton.setOnClickListener(this);
		this.contactDetailButton = (ImageButton) findViewById(R.id.btn_chat_contactdetail);
		this.contactDetailButton.setOnClickListener(this);
		this.plusButton = (Button) findViewById(R.id.btn_plus);
		this.plusButton.setOnClickListener(this);
		this.contentLayout = (RelativeLayout) findViewById(R.id.rl_messagecontent);
		this.voiceLayout = findViewById(R.id.rl_yuyin);
		this.cancelView = (TextView) findViewById(R.id.tv_cancle);
		this.cancelView.setOnClickListener(this);
		this.messageList = (ListView) findViewById(R.id.listview);
		// ALWAYS_SCROLL is the default; addMessage switches between this mode and NORMAL for each
		// appended message.
		this.messageList.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
	    this.messageList.setSelector(getResources().getDrawable(R.drawable.no));
		this.sendButton = (Button) findViewById(R.id.btn_send);
		this.sendButton.setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
		this.voiceButton = (TextView) findViewById(R.id.btn_voice);
		this.voiceButton.setOnClickListener(this);
		this.keyboardButton = (TextView) findViewById(R.id.btn_keyboard);
		this.keyboardButton.setOnClickListener(this);
		this.talkButton = (Button) findViewById(R.id.btn_yuyin);
		// 语音
		this.voiceTouchHandler = new VoiceRecordHelper(this, account, this);
		this.talkButton.setOnTouchListener(this.voiceTouchHandler);
		this.inputEdit = (ClipboardEditText) findViewById(R.id.et_messagecontent);
		// Gaining focus performs a click, which runs the et_messagecontent branch of onClick and
		// hides both panels.
		this.inputEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					inputEdit.performClick();
				}
			}
		});
		// A paste only marks the view with a tag; afterTextChanged reacts to the tag once the
		// pasted text is in place.
		this.inputEdit.setOnPasteListener(new ClipboardEditText.OnPasteListener() {
			
			@Override
			public void onPaste() {
				// mark a tag
				inputEdit.setTag(new Object());
			}
		});
		this.inputEdit.setOnClickListener(this);
		this.inputEdit.addTextChangedListener(new TextWatcher() {
			private long lastChangeTime;
			
			public void afterTextChanged(Editable s) {
				// Empty text swaps the send button back to the plus button; non-empty text does
				// the reverse.
				String content = s.toString();
				if (content.length() == 0) {
					hasInputText = false;
					plusButton.setVisibility(View.VISIBLE);
					sendButton.setVisibility(View.GONE);
				} else {
					// if has tag, handle emotions
					if (inputEdit.getTag() != null) {
						// reset tag
						inputEdit.setTag(null);
						
						if (ExpressionResources.hasExpressions(content)) {
							SpannableString spannable = ExpressionResources.toSpannable(ChatActivity.this, content);
							inputEdit.setText(spannable);
							inputEdit.setSelection(content.length());
						}
					}
					
					hasInputText = true;
					plusButton.setVisibility(View.GONE);
					sendButton.setVisibility(View.VISIBLE);
				}
				
				// 让输入框长度变长时能看到整个输入内容
				if (inputEdit.getHeight() != lastInputHeight) {
					lastInputHeight = inputEdit.getHeight();
					// bottom of the view port
					inputEdit.setSelection(inputEdit.getText().toString().length());
				} else {
					// Otherwise a later height check is scheduled at most once every 200 ms, 100
					// ms out, replacing any pending check; e.g. edits at 0, 150 and 250 ms
					// schedule checks at 100 and 350 ms, and the 150 ms edit is skipped.
					long currentTime = System.currentTimeMillis();
					long delta = currentTime - lastChangeTime;
					if (delta > 200) {
						lastChangeTime = currentTime;
						if (chatHandler.hasMessages(ChatHandler.MSG_INPUT_RESIZE)) {
							chatHandler.removeMessages(ChatHandler.MSG_INPUT_RESIZE);
						}
						
						chatHandler.sendEmptyMessageDelayed(ChatHandler.MSG_INPUT_RESIZE, 100);
					}
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}
		});
		// Lets ChatSession work with the message ListView directly.
		messageSender.bindListView(this.messageList);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Inside this branch the local userId and isGroup shadow the fields, so this.userId is the
		// current conversation. The same id forwards into it; any other id retargets ChatSession,
		// resets contactId to 0 and reloads with the forwarded list.
		if (requestCode == REQUEST_FORWARD && resultCode == RESULT_OK) {
			if (data != null && data.getBooleanExtra(EXTRA_FORWARD, false)) {
				String userId = data.getStringExtra("cloudconstant_userid");
				String name = data.getStringExtra("cloudconstant_name");
				boolean isGroup = data.getBooleanExtra(EXTRA_GROUP_CHAT, false);
				ArrayList<XMPPMessageWapper> forwardMessages = data.getParcelableArrayListExtra("EXTRA_FORWARD_LIST");
				if (this.userId.equals(userId)) {
					messageSender.forwardMessages(forwardMessages);
				} else {
					// switch to new conversation
					contactId = 0;
					contactName = name;
					this.isGroup = isGroup;
					this.userId = userId;
					messageSender.setTarget(userId, name, isGroup);
					
					// The forwarded list goes in as forwardList while messageList stays null, so
					// the new conversation starts empty and ChatSession.attach receives the
					// forwards.
					loadConversation(null, forwardMessages, null, 0);
				}
			}
		} else if (requestCode == ChatMoreMenu.REQUEST_LOCATION && resultCode == Activity.RESULT_OK) {
			// 位置
			PoiInfo poi = data.getParcelableExtra("constant_data");
			// Builds "name(address)" and leaves out whichever part is null; e.g. name "Park" with
			// a null address gives "Park()". Longitude is passed before latitude, both as strings.
			String address = poi.address;
			String name = poi.name;
			StringBuilder sb = new StringBuilder();
			if (name != null) {
				sb.append(name);
			}
			sb.append("(");
			if (address != null) {
				sb.append(address);
			}
			sb.append(")");
			messageSender.sendLocation(sb.toString(), String.valueOf(poi.location.longitude), String.valueOf(poi.location.latitude), 0);
		} else if (requestCode == ChatMoreMenu.REQUEST_PICK_IMAGE && resultCode == Activity.RESULT_OK) {
			// 相册图片
			ArrayList<String> pictures = data.getStringArrayListExtra("constant_picture");
			if (pictures != null && !pictures.isEmpty()) {
				messageSender.sendPictures(pictures, false, 0);
			}
		} else if (requestCode == ChatMoreMenu.REQUEST_TAKE_PHOTO && resultCode == Activity.RESULT_OK) {
			// 拍照
			if(this.functionPanel!=null && this.functionPanel.getCameraImagePath()!=null){
				String cameraPath = functionPanel.getCameraImagePath();
				ArrayList<String> pictures = new ArrayList<String>(1);
				pictures.add(cameraPath);
				messageSender.sendPictures(pictures, false, 0);
				functionPanel.setCameraImagePath(null);
			}
		} else if (requestCode == REQUEST_OPERATE && resultCode == Activity.RESULT_OK) {
			// 删除后结束聊天界面
			String result = data == null ? null : data.getStringExtra(EXTRA_OPERATE_TYPE);
			if (result != null && VALUE_OPERATE_DELETE.equals(result)) {
				finish();
			}
		} else if (requestCode == 1002 && resultCode == Activity.RESULT_OK) {
			// The returned "xmppMessage" parcelable is appended and the list scrolls to it.
			XMPPMessageWapper notice = data.getParcelableExtra("xmppMessage");
			if (notice != null) {
				addMessage(notice, true);
			}
		} else if (requestCode == REQUEST_CONTACT_DETAIL && resultCode == Activity.RESULT_OK && data != null) {
			// Passes the profile returned from the contact detail screen to the stranger bar.
			UserInfo userInfo = data.getParcelableExtra("cloudconstant_data");
			contactHelper.updateUserInfo(userInfo);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		cancelNotification();
		if (intent != null) {
			// The reorder flag is recorded before the extras are checked, so a later finish can
			// move the task forward.
			int flags = intent.getFlags();
			if((flags & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0) {
				shouldBringToFront = true;
			}
			if (intent.getBooleanExtra(EXTRA_FINISH_ACTIVITY, false)) {
				// 如果被要求结束，就结束
				finish();
			} else if (intent.getBooleanExtra(EXTRA_INIT_DATA, false)) {
				// 初始化UI数据
				setIntent(intent);
				// setIntent makes later getIntent calls see this intent rather than the original
				// one.
				initFromIntent(intent);
			} else if (intent.getBooleanExtra(EXTRA_SELECT_PIC, false)) {
			} else if (intent.getBooleanExtra(EXTRA_GROUP_DEL, false)) {
				// 群组被删除，结束聊天界面
				finish();
			} else if (intent.getBooleanExtra(EXTRA_GROUP_UPDATE, false)) {
				if (isGroup) {
				}
			} else {
				// For groups the circle id is read from "cloudconstant_id" first, then
				// "cloudconstant_userid"; a matching id keeps the current state, and anything
				// else, including null, reloads from the intent.
				String targetUserId = null;
				if (intent.getBooleanExtra(EXTRA_GROUP_CHAT, false)) {
					// 群
					targetUserId = intent.getStringExtra("cloudconstant_id");
					if(targetUserId == null) {
						targetUserId = intent.getStringExtra("cloudconstant_userid");
					}
				} else {
					// 单聊
					targetUserId = intent.getStringExtra("cloudconstant_userid");
				}
				
				if(targetUserId != null && targetUserId.equals(this.userId)) {
					// 新消息，保留
				} else {
					// 重新初始化UI，因为可能是另外一个会话！
					initFromIntent(intent);
				}
			}
		}
	}

	/**
	 * 根据Intent初始化会话数据
	 */
	private void initFromIntent(Intent intent) {
		// Missing id extras leave userId at its previous value. The team check in AppConfig swaps
		// the contact name for a fixed string. The conversation is loaded with the fast-reply text
		// and unread count, then the saved draft.
		contactId = intent.getIntExtra("cloudconstant_contactid", 0);
		contactName = intent.getStringExtra("cloudconstant_name");
		isGroup = intent.getBooleanExtra(EXTRA_GROUP_CHAT, false);
		int unreadCount = intent.getIntExtra("UNREADMESSAGECOUNT", 0);

		if (isGroup) {
			String tempCircleId = intent.getStringExtra("cloudconstant_id");
			
			if (tempCircleId == null) {
				tempCircleId = intent.getStringExtra("cloudconstant_userid");
			}
			if(tempCircleId != null) {
				userId = tempCircleId;
			}
		} else {
			String tempContactId = intent.getStringExtra("cloudconstant_userid");
			if(tempContactId!=null){
				userId = tempContactId;
			}
			if (AppConfig.isZebraTeam(this, userId)) {
				contactName = getString(R.string.zebra_team);
			}
		}
		
		loadConversation(null, null, intent.getStringExtra(EXTRA_FAST_REPLY), unreadCount);
		loadDraft();
	}
	
	/**
	 * Sets the header for group or single chat, then refills messages from messageList (null means
	 * empty). The adapter is built once and later only retargeted when its userId differs. Cached
	 * contact or circle names are applied, and ChatSession.attach gets the new target along with
	 * the forward and fast-reply inputs.
	 */
	private void loadConversation(List<XMPPMessageWapper> messageList, List<XMPPMessageWapper> forwardList, String fastReplyContent, int unreadCount) {
		if (isGroup) {
			// 设置群组名字
			contactHelper.hideAllButtons();
			titleView.setVisibility(View.GONE);
			groupNameView.setVisibility(View.VISIBLE);
			groupNameView.setText(contactName);
			contactDetailButton.setVisibility(View.GONE);
			groupDetailButton.setVisibility(View.VISIBLE);
		} else {
			titleView.setText(contactName);
			contactHelper.setPeerInfo(contactName, userId);
			contactHelper.hideAllButtons();
			titleView.setVisibility(View.VISIBLE);
			groupNameView.setVisibility(View.GONE);
			contactDetailButton.setVisibility(View.VISIBLE);
			groupDetailButton.setVisibility(View.GONE);
			// For the team account the plus button stays visible but is disabled and restyled.
			if(AppConfig.isZebraTeam(this, userId)){
				plusButton.setBackgroundResource(R.drawable.btn_issend);
				plusButton.setEnabled(false);
				plusButton.setVisibility(View.VISIBLE);
			}else{
				plusButton.setVisibility(View.VISIBLE);
			}
		}

		// 消息列表
		this.messages.clear();
		if(messageList != null) {
			this.messages.addAll(messageList);
		}
		// A null message only triggers notifyDataSetChanged, so the cleared or refilled list is
		// redrawn.
		if (adapter != null) {
			if(!adapter.getUserId().equals(this.userId)) {
				// 重新绑定一次target信息，因为可能会话已经改变
				adapter.updateTarget(this.userId, contactId, contactName, isGroup);
			}
			// trigger change
			addMessage((XMPPMessageWapper) null, false);
		} else {
			adapter = new ChatAdapter(this, account, executor, this.messages, this.userId, contactId, contactName, isGroup, messageListener);
		}
		
		// Background loading of contact or circle data is skipped only for a single chat with the
		// team account.
		if(isGroup || !AppConfig.isZebraTeam(this,userId)){
			refreshChatTarget(this.userId,this.isGroup);
		}
		this.messageList.setAdapter(adapter);
		
		if(isGroup) {
			//群组
			CircleInfo circle = ContactDataHelper.getCircleInfo(this, account, userId);
			if(circle != null) {
				groupNameView.setText(circle.getName());
			}
		} else if(!AppConfig.isZebraTeam(this, userId)) {
			// 好友
			ContactUser friend = ContactDataHelper.getContactUser(this, account, userId);
			if(friend != null) {
				updateTitle(friend);
			}
		}
		
		// The flag messageList == null is true on a fresh load and false when restoring saved
		// messages.
		messageSender.attach(adapter, this.userId, contactId, contactName, isGroup, unreadCount, messageList == null, forwardList, fastReplyContent);
		adapter.bindInputView(inputEdit);
		
		// With fast-reply text, the input is focused and the keyboard opened in a runnable posted
		// 100 ms later on the input view.
		if(!TextUtils.isEmpty(fastReplyContent)) {
			inputEdit.postDelayed(new Runnable() {

				@Override
				public void run() {
					inputEdit.requestFocus();
					ScreenUtils.showKeyboard(ChatActivity.this);
				}
				
			}, 100);
		}
		// 隐藏主动聊天
		int chatType = ChatStateDao.getChatType(this, user.getUserId(), userId);
		if(chatType==10 || chatType==11){
			rightLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Loads the draft saved by saveDraft and turns expression codes into spans; a null or empty
	 * draft leaves the input as it is.
	 */
	private void loadDraft() {
		String draft = UnreadCountStore.getDraft(this, user.getUserId(), userId, isGroup);
		if(draft != null && !TextUtils.isEmpty(draft)) {
			if(ExpressionResources.hasExpressions(draft)) {
				SpannableString spannableString = ExpressionResources.toSpannable(this, draft);
				inputEdit.setText(spannableString);
			} else {
				inputEdit.setText(draft);
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		cancelNotification();
		
		// 如果联系人已经存在，则刷新联系人名字
		if (!isGroup) {
			// Only single chats are renamed here; a name found in the local contact store replaces
			// the title.
			String tempContactName = ContactDataHelper.getContactName(this, account, userId);
			if(!TextUtils.isEmpty(tempContactName)){
				this.contactName = tempContactName;
				titleView.setText(contactName);
			}
		}
		sVisibleInstance = this;
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		sVisibleInstance = null;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Cancels any recording in progress so it does not keep running while the screen is
		// hidden.
		if (voiceTouchHandler != null) {
			voiceTouchHandler.cancelRecording();
		}

		StatsAgent.pause(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Both volume keys always adjust the music stream with UI and sound, and are consumed so
		// the system does not handle them too.
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			if (audioManager != null) {
				audioManager.adjustSuggestedStreamVolume(
						AudioManager.ADJUST_LOWER, AudioManager.STREAM_MUSIC,
						AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
			}
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			if (audioManager != null) {
				audioManager.adjustSuggestedStreamVolume(
						AudioManager.ADJUST_RAISE, AudioManager.STREAM_MUSIC,
						AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
			}
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Returns the current conversation id, the peer id or circle id depending on isGroup.
	 */
	@Override
	public String getChatUserId() {
		return userId;
	}
	
	/**
	 * Only acts when the caller's intent has CHAT_ACTIVITY_EXTRA true; the REORDER_TO_FRONT intent
	 * with the finish extra reaches an existing instance through onNewIntent, or a new one that
	 * finishes in onCreate.
	 */
	public static void finishPreviousChat(Activity context) {
		if(context.getIntent().getBooleanExtra(CHAT_ACTIVITY_EXTRA, false)) {
			Intent finishIntent = new Intent(context, ChatActivity.class);
			finishIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			finishIntent.putExtra(ChatActivity.EXTRA_FINISH_ACTIVITY, true);
			context.startActivity(finishIntent);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Playback is stopped inside a Throwable catch so that release and unregistering below
		// still run.
		try {
			if (this.adapter != null && this.adapter.getVoicePlayer() != null) {
				this.adapter.stopVoice();
			}
		} catch(Throwable e) {
			e.printStackTrace();
		}
		
		if(this.adapter != null) {
			this.adapter.release();
		}
		if(this.voiceTouchHandler != null) {
			this.voiceTouchHandler.release();
		}
		// Clears the static reference, stops message and event delivery, then shuts down the
		// shared pool.
		sInstance = null;
		XmppMessageHandler.unregister(this);
		EventPoster.getInstance().unregister(this);
		((ExecutorService) executor).shutdown();
	}
	
	/**
	 * Recursively adds a listener that hides the keyboard and both panels. EditText, TextView (and
	 * so Button), ImageButton and ViewPager keep their own touch handling, but children of a
	 * ViewPager are still visited. Returning false lets the touch go on to normal handling.
	 */
	private void setTouchToHideKeyboard(View view) {
		if((view instanceof EditText)
				|| (view instanceof TextView)
				|| (view instanceof ImageButton)
				|| (view instanceof ViewPager)) {
			// do nothing
		} else {
			view.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					ScreenUtils.hideKeyboard(ChatActivity.this);
					if(functionPanel != null) {
						functionPanel.hide();
					}
					if(expressionPanel != null) {
						expressionPanel.hide();
					}
					return false;
				}
			});
		}
		
		if(view instanceof ViewGroup) {
			final int childCount = ((ViewGroup) view).getChildCount();
			for(int i = 0; i < childCount; i++) {
				final View childView = ((ViewGroup) view).getChildAt(i);
				setTouchToHideKeyboard(childView);
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		// 可能还在初始化，一定要进行判断null
		if(this.adapter != null) {
			// The adapter and recorder may not exist yet if the screen is still starting up.
			this.adapter.release();
		}
		if(this.voiceTouchHandler != null) {
			this.voiceTouchHandler.release();
		}
		
		// Saving the draft and clearing this conversation's unread count run off the main thread;
		// a store exception is printed and ignored.
		BackgroundExecutor.execute(new Runnable() {

			@Override
			public void run() {
				saveDraft();
				try {
					if(isGroup) {
						UnreadCountStore.clearGroupUnread(ChatActivity.this, user.getUserId(), userId);
					} else {
						UnreadCountStore.clearContactUnread(ChatActivity.this, user.getUserId(), userId);
					}
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		// When opened from a notification and the main screen is not on top, the main screen is
		// started and super.finish is called directly. This skips this class's finish, so the main
		// screen is not started twice.
		if(fromNotification) {
			if(!ScreenUtils.isActivityOnTop(this, ZebraActivity.class.getName())) {
				startActivity(new Intent(this, ZebraActivity.class));
				if(this.adapter != null) {
					this.adapter.release();
				}
				if(this.voiceTouchHandler != null) {
					this.voiceTouchHandler.release();
				}
				super.finish();
				return;
			}
		}
		
		super.onBackPressed();
	}

	@SuppressLint("NewApi")
	@Override
	public void finish() {
		// 可能还在初始化，一定要进行判断null
		if(this.adapter != null) {
			this.adapter.release();
		}
		if(this.voiceTouchHandler != null) {
			this.voiceTouchHandler.release();
		}
		// moveTaskToFront needs KitKat or later here and is skipped when this activity is the task
		// root.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !isTaskRoot()) {
			if(shouldBringToFront) {
				ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
				am.moveTaskToFront(getTaskId(), ActivityManager.MOVE_TASK_NO_USER_ACTION);
			}
		}
		
		// Any finish of a screen opened from a notification brings up the main screen if it is not
		// already on top.
		if(fromNotification) {
			if(!ScreenUtils.isActivityOnTop(this, ZebraActivity.class.getName())) {
				startActivity(new Intent(this, ZebraActivity.class));
			}
		}
		
		super.finish();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		if (id == R.id.back) {
			onBackPressed();
		} else if (id == R.id.btn_send) {
			// Whitespace-only input is neither sent nor cleared, because the trimmed text is
			// empty.
			if(hasInputText) {
				if(this.functionPanel != null) {
					this.functionPanel.hide();
				}
				String sendContent = inputEdit.getText().toString().trim();
				if (!TextUtils.isEmpty(sendContent)) {
					sendText(sendContent, "");
					inputEdit.setText("");
				}
			} else {
				// With no text the send button acts like the plus button: it creates the function
				// panel from its ViewStub on first use, otherwise toggles it.
				ScreenUtils.hideKeyboard(ChatActivity.this);
				if(this.functionPanel == null) {
					this.functionPanel = new ChatMoreMenu(this, (ViewStub) findViewById(R.id.viewstub_function), this, isGroup);
					functionPanel.show();
				} else {
					functionPanel.toggle();
				}
				
				if(this.expressionPanel != null) {
					this.expressionPanel.hide();
				}
			}
		} else if(id == R.id.btn_voice) {//语音
			// Switches to voice mode: the keyboard is hidden, the text row is swapped for the talk
			// button, and both panels are hidden.
			ScreenUtils.hideKeyboard(this);
			if(this.functionPanel != null){
				this.functionPanel.hide();
			}
			keyboardButton.setVisibility(View.VISIBLE);
			voiceButton.setVisibility(View.GONE);
			contentLayout.setVisibility(View.GONE);
			voiceLayout.setVisibility(View.VISIBLE);
			if(this.expressionPanel != null) {
				this.expressionPanel.hide();
			}
		} else if(id == R.id.btn_keyboard){//键盘
			// Switches back to text mode and focuses the input; the expression panel is hidden.
			keyboardButton.setVisibility(View.GONE);
			voiceButton.setVisibility(View.VISIBLE);
			contentLayout.setVisibility(View.VISIBLE);
			voiceLayout.setVisibility(View.GONE);
			this.inputEdit.requestFocus();
			if(this.expressionPanel != null) {
				this.expressionPanel.hide();
			}
		} else if (id == R.id.tv_smile) {
			// Leaves voice mode if it is active, hides the function panel, and creates the
			// expression panel from its ViewStub on first use.
			ScreenUtils.hideKeyboard(this);
			if(this.voiceLayout.getVisibility() == View.VISIBLE) {
				keyboardButton.setVisibility(View.GONE);
				voiceButton.setVisibility(View.VISIBLE);
				contentLayout.setVisibility(View.VISIBLE);
				voiceLayout.setVisibility(View.GONE);
			}
			if(this.functionPanel != null) {
				this.functionPanel.hide();
			}
			
			if(this.expressionPanel == null) {
				this.expressionPanel = new ExpressionPanel(this, messageSender, (ViewStub) findViewById(R.id.viewstub_expression), inputEdit);
			}
			expressionPanel.show();
		} else if (id == R.id.btn_plus) {
			// The same as the smile branch but for the function panel, which is toggled after its
			// first show.
			ScreenUtils.hideKeyboard(this);
			if(this.voiceLayout.getVisibility() == View.VISIBLE) {
				keyboardButton.setVisibility(View.GONE);
				voiceButton.setVisibility(View.VISIBLE);
				contentLayout.setVisibility(View.VISIBLE);
				voiceLayout.setVisibility(View.GONE);
			}
			if(this.functionPanel == null) {
				this.functionPanel = new ChatMoreMenu(this, (ViewStub) findViewById(R.id.viewstub_function), this, isGroup);
				functionPanel.show();
			} else {
				functionPanel.toggle();
			}
			if(this.expressionPanel != null) {
				this.expressionPanel.hide();
			}
		} else if(id == R.id.et_messagecontent) {
			if(this.functionPanel != null) {
				this.functionPanel.hide();
			}
			if(this.expressionPanel != null) {
				this.expressionPanel.hide();
			}
		} else if(id == R.id.tv_blank) {
			// Unlike the plus button, this one always shows the panel rather than toggling it.
			if(this.functionPanel == null) {
				this.functionPanel = new ChatMoreMenu(this, (ViewStub) findViewById(R.id.viewstub_function), this, isGroup);
			}
			functionPanel.show();
		} else if (id == R.id.btn_chat_contactdetail) {
			// Moves focus and the caret to the end of the input before opening the profile; the
			// team account opens AboutActivity instead.
			this.inputEdit.performClick();
			this.inputEdit.setSelection(inputEdit.getText().toString().length());
			this.inputEdit.requestFocus();
			
			if(AppConfig.isZebraTeam(this, userId)) {
				Intent intent = new Intent(this, AboutActivity.class);
				startActivity(intent);
			} else {
				// 普通联系人
				SessionManager.openUserProfile(this, userId, this.titleView.getText().toString(), true, isGroup, REQUEST_CONTACT_DETAIL);
			}
		} else if (id == R.id.btn_group_detail) {
			// 群
			if (this.userId != null && isGroup) {
				CircleActivity.launch(this, this.userId, REQUEST_OPERATE);
			}
		} else if (id == R.id.tv_cancle) {
			// cancel forward
			toggleForwardMode(false);
		} else if (id == R.id.tv_forward) {
			// Selected messages are put back into list order before forwarding; e.g. with a list
			// of A, B, C and a selection of C then A, the forward list is A, C. A single selection
			// is passed as is.
			List<XMPPMessageWapper> messages = adapter.getSelectedMessages();
			if(!messages.isEmpty()) {
				List<XMPPMessageWapper> forwardList = null;
				if(messages.size() > 1) {
					forwardList = new ArrayList<XMPPMessageWapper>(messages.size());
					// 按消息在列表中的顺序转发
					for(XMPPMessageWapper msg : this.messages) {
						if(messages.contains(msg)) {
							forwardList.add(msg);
						}
					}
				} else {
					forwardList = messages;
				}
				
				Intent intent = new Intent(this, ForwardActivity.class);
				intent.putExtra(EXTRA_FORWARD, true);
				intent.putParcelableArrayListExtra("EXTRA_FORWARD_LIST",
						(ArrayList<XMPPMessageWapper>)forwardList);
				startActivityForResult(intent, REQUEST_FORWARD);
				
				// Forward mode ends as soon as the forward screen starts; the result comes back in
				// onActivityResult.
				toggleForwardMode(false);
			}
		}
	}
	
	/**
	 * Thin wrapper that hands the text and fast-reply content to ChatSession, with 0 as the last
	 * argument.
	 */
	void sendText(String text, String fastReplyContent) {
		messageSender.sendText(text, fastReplyContent, 0);
	}
	
	/**
	 * Forward mode hides the input bar and right-side actions, shows cancel and a forward button
	 * that starts at a count of 0, and puts the adapter into selection mode.
	 */
	private void toggleForwardMode(boolean show) {
		if (show) {
			this.bottomLayout.setVisibility(View.GONE);
			this.cancelView.setVisibility(View.VISIBLE);
			this.forwardView.setText(this.getString(R.string.forward_message, 0));
			this.forwardView.setVisibility(View.VISIBLE);
			this.rightLayout.setVisibility(View.GONE);
		} else {
			this.bottomLayout.setVisibility(View.VISIBLE);
			this.cancelView.setVisibility(View.GONE);
			this.forwardView.setVisibility(View.GONE);
			this.rightLayout.setVisibility(View.VISIBLE);
		}

		adapter.setSelectionMode(show);
		// 隐藏主动聊天
		int chatType = ChatStateDao.getChatType(this, user.getUserId(), userId);
		if(chatType==10 || chatType==11){
			rightLayout.setVisibility(View.GONE);
		}
	}
	/**
	 * Runs on the main thread through ChatHandler and dispatches on msg.what; codes that are not
	 * listed, such as MSG_IDLE, are ignored.
	 */
	private void handleChatMessage(Message chatmsg) {
		switch (chatmsg.what) {
		case ChatHandler.MSG_INPUT_RESIZE:
			// The deferred check scheduled by the text watcher moves the caret to the end if the
			// input height changed in the meantime.
			if(this.inputEdit.getHeight() != lastInputHeight) {
				lastInputHeight = inputEdit.getHeight();
				inputEdit.setSelection(inputEdit.getText().toString().length());
			}
			break;
		case ChatHandler.MSG_REFRESH:
			// 刷新列表
			addMessage((XMPPMessageWapper) null, true);
			break;

		case ChatHandler.MSG_SEND_RESULT: {
			// A null body becomes "" so the prefix checks cannot throw; only a SENDED status takes
			// any action, and every other status shows a failure toast.
			XMPPMessageWapper notice = (XMPPMessageWapper) chatmsg.obj;
			String content = notice.getXmppMessage().getBody();
			if (content == null) {
				content = "";
			}
			if (notice.getSendStatus() == AudioFileHelper.SendStatus.SENDED) {
				if (content.startsWith("#Request#")) {
					// NOTE: 重新发送的消息要显示在列表末尾！
					addMessage(notice, true);
				} else if (content.startsWith("#Accept#")) {
					// NOTE: 重新发送的消息要显示在列表末尾！
					addMessage(notice, true);
					// 接受了请求，清除请求状态
					contactHelper.hideAllButtons();
					UnreadCountStore.clearVerify(this, this.user.getUserId(), userId);
					ContactSync.refreshContacts(this, this.account);
				} else if (content.startsWith("#Deny#")) {
					// NOTE: 重新发送的消息要显示在列表末尾!
					addMessage(notice, true);
					// 拒绝了请求，清除请求状态
					UnreadCountStore.clearVerify(this, this.user.getUserId(), userId);
				}
			} else {
				ScreenUtils.showToast(this, R.string.operation_fail);
			}
		}
			break;
		case ChatHandler.MSG_VERIFY: {
			// Only messages from the current peer count. A "#Request#" body shows the stranger bar
			// with the text after the prefix (e.g. "#Request#hi" gives "hi") and the local contact
			// name, or the sender name if there is none.
			XMPPMessageWapper verifyNotice = (XMPPMessageWapper) chatmsg.obj;
			String verifyContent = verifyNotice.getXmppMessage().getBody();
			if (verifyContent == null) {
				verifyContent = "";
			}
			if (verifyNotice.getXmppMessage().getFromId() != null
					&& verifyNotice.getXmppMessage().getFromId().equals(userId)) {
				if (verifyContent.startsWith("#Request#")) {
					String extra = verifyNotice.getXmppMessage().getBody().substring("#Request#".length());
					String title = null;
					final String temp = ContactDataHelper.getContactName(this, account, verifyNotice.getXmppMessage().getFromId());
					if(TextUtils.isEmpty(temp)) {
						title = verifyNotice.getXmppMessage().getSenderName();
					} else {
						title = temp;
					}
					contactHelper.noOpNotify(title, extra);
				} else if (verifyContent.startsWith("#Deny#")) {
					// Deny and Accept notices are appended without forcing a scroll.
					addMessage(verifyNotice, false);
				} else if (verifyContent.startsWith("#Accept#")) {
					addMessage(verifyNotice, false);
					// 处理成功后，清除通知
					contactHelper.hideAllButtons();
					// 接受了请求，刷新联系人
					ContactSync.refreshContacts(this, this.account);
				}
			}
		}
			break;
			
		case ChatHandler.MSG_VERIFY_ACCEPT:{
			
			// The same as MSG_VERIFY except that an Accept is not appended to the list; it only
			// hides the bar and refreshes contacts.
			XMPPMessageWapper verifyNotice = (XMPPMessageWapper) chatmsg.obj;
			String verifyContent = verifyNotice.getXmppMessage().getBody();
			if (verifyContent == null) {
				verifyContent = "";
			}
			if (verifyNotice.getXmppMessage().getFromId() != null
					&& verifyNotice.getXmppMessage().getFromId().equals(userId)) {
				if (verifyContent.startsWith("#Request#")) {
					String extra = verifyNotice.getXmppMessage().getBody().substring("#Request#".length());
					String title = null;
					String temp = ContactDataHelper.getContactName(this, account, verifyNotice.getXmppMessage().getFromId());
					if(TextUtils.isEmpty(temp)) {
						title = verifyNotice.getXmppMessage().getSenderName();
					} else {
						title = temp;
					}
					contactHelper.noOpNotify(title, extra);
				} else if (verifyContent.startsWith("#Accept#")) {
					// 处理成功后，清除通知
					contactHelper.hideAllButtons();
					// 接受了请求，刷新联系人
					ContactSync.refreshContacts(this, this.account);
				}
			}
		
			break; 
		}
			
		case ChatHandler.MSG_VERIFY_ACK: {
			// Only acknowledgements of kind VERIFY are appended.
			XMPPMessageWapper ack = (XMPPMessageWapper) chatmsg.obj;
			if (ack.getXmppMessage().getKind() == IXMPPMessage.MessageKind.VERIFY) {
				addMessage(ack, false);
			}
		}
			break;
		case ChatHandler.MSG_NEW_MESSAGE: {
			XMPPMessageWapper notice = (XMPPMessageWapper) chatmsg.obj;
			// SYSTEM messages were already checked against the current circle in onNewMessage and
			// are appended directly.
			if (notice.getXmppMessage().getKind() == IXMPPMessage.MessageKind.SYSTEM) {
				// 有可能是群组提示消息
				addMessage((XMPPMessageWapper) chatmsg.obj, false);
			} else if (notice.getXmppMessage().getKind() == IXMPPMessage.MessageKind.GROUPRECV) {
				String messageCircleId = notice.getXmppMessage().getCircleId();
				if (!TextUtils.isEmpty(userId)) {
					// from current circle
					if (userId.equals(messageCircleId)) {
						// A group voice message is appended only after DownloadVoiceTask succeeds,
						// in its onProgressUpdate; if the download fails it is not shown.
						if (notice.getXmppMessage().getFileType() == IXMPPMessage.FileType.VOICE) {
							downloadVoice(notice);
						} else {
							addMessage(notice, false);
						}
					}
				}
			} else if (notice.getXmppMessage().getFromId() != null) {
				// 属于当前联系人的消息
				if (notice.getXmppMessage().getFromId().equals(userId)) {
					// A single-chat voice message is appended first; the later addMessage from the
					// download task is skipped if the list already contains an equal message.
					addMessage(notice, false);

					// 需要自动下载语音
					if (notice.getXmppMessage().getFileType() == IXMPPMessage.FileType.VOICE) {
						downloadVoice(notice);
					}
				}
			}
		}
			break;
		default:
			break;
		}
	}

	/**
	 * 增加一条消息到列表
	 */
	void addMessage(XMPPMessageWapper notice, boolean selectionToLast) {
		if(notice != null) {
			if(!this.messages.contains(notice)) {
				if(selectionToLast) {
					this.messageList.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
				} else {
					this.messageList.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
				}
				notice = this.adapter.prepareMessage(notice);
				this.messages.add(notice);
				this.adapter.notifyDataSetChanged();
			}
		} else {
			this.adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Each update is matched against every message with the same orientation and equals(); a match
	 * takes the new zap delay and is marked zapped, and a delay of 0 removes it. E.g. an update
	 * with delay 5 keeps the row, while delay 0 drops it through refreshList.
	 */
	void updateMessages(List<XMPPMessageWapper> updateList) {
		
		if(updateList != null && !updateList.isEmpty()) {
			List<XMPPMessageWapper> removeList = new ArrayList<XMPPMessageWapper>();
			for(XMPPMessageWapper wapper : updateList) {
				final int size = messages.size();
				for(int i = 0; i < size; i++) {
					XMPPMessageWapper existWapper = messages.get(i);
					if(existWapper.getOrientation() == wapper.getOrientation()) {
						if(existWapper.equals(wapper)) {
							existWapper.setZapDelaySecond(wapper.getZapDelaySecond());
							existWapper.setZapped(true);
							if(wapper.getZapDelaySecond() == 0){
								removeList.add(existWapper);
							}
						}
					}
				}
			}
			if(!removeList.isEmpty()){
				messages.removeAll(removeList);
				adapter.refreshList();
			}else{
				adapter.notifyDataSetChanged();
			}
		} else {
			// A null or empty update list still redraws.
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 自动下载语音的后台线程
	 */
	@SuppressLint("NewApi")
	private void downloadVoice(final XMPPMessageWapper notice) {
		// The target file path comes from AudioFileHelper; if it is null, no download starts. On
		// API levels above 11 the task runs on the shared three-thread pool.
		String url = notice.getXmppMessage().getFilePath();
		String filePath = AudioFileHelper.getAudioPath(this);
		if(filePath != null) {
			if(Build.VERSION.SDK_INT > 11) {
				new DownloadVoiceTask(notice, url, filePath).executeOnExecutor(executor);
			} else {
				new DownloadVoiceTask(notice, url, filePath).execute();
			}
		}
	}
	
	/**
	 * Called after a failed download to remove the file that was created for it.
	 */
	private void deleteLocalFile(String filePath) {
		File file = new File(filePath);
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * May run off the main thread, so UI changes go through uiHandler or chatHandler. Messages
	 * that do not belong to the current conversation are dropped here.
	 */
	@Override
	public void onNewMessage(XMPPMessageWapper notice) {
		if (notice != null) {
			if (notice.getXmppMessage().getKind() == IXMPPMessage.MessageKind.SYSTEM) {
				// 系统消息只处理当前群组的
				if (this.isGroup && notice.getXmppMessage().getReceiver().equals(this.userId)) {
					notice.getXmppMessage().getCircleId();
					//删除群组事件或者自己被移出群
					if (notice.getXmppMessage().getAction().equals("deletecircledata")) {
						notice.getXmppMessage().setBody("#NotifyCircle#del");
						uiHandler.post(new Runnable() {

							@Override
							public void run() {
								groupDetailButton.setVisibility(View.GONE);
							}

						});
					} else if(notice.getXmppMessage().getAction().equals("removecircledata")) {
						notice.getXmppMessage().setBody("#NotifyCircle#beRemove");
						uiHandler.post(new Runnable() {

							@Override
							public void run() {
								groupDetailButton.setVisibility(View.GONE);
							}

						});
					}
					
					// The system notice is turned into a plain text message addressed to this
					// circle before MSG_NEW_MESSAGE is posted.
					notice.getXmppMessage().setFileType(IXMPPMessage.FileType.MESSAGE);
					notice.getXmppMessage().setMessageType("text");
					notice.getXmppMessage().setTargetId(this.userId);
					Message groupmsg = chatHandler
							.obtainMessage(ChatHandler.MSG_NEW_MESSAGE);
					groupmsg.obj = notice;
					groupmsg.sendToTarget();
				}
			} else {
				// The file path is copied to the source URL for every non-system message before
				// filtering.
				notice.getXmppMessage().setSourceUrl(notice.getXmppMessage().getFilePath());
				if (notice.getXmppMessage().getKind() == IXMPPMessage.MessageKind.VERIFY) {
					// A verify message must come from the current peer, have a body, and start
					// with one of the three prefixes; it is stored through saveVerify before
					// MSG_VERIFY is posted.
					if (notice.getXmppMessage().getFromId() == null || !notice.getXmppMessage().getFromId().equals(this.userId)
							|| TextUtils.isEmpty(notice.getXmppMessage().getBody())) {
						return;
					}
					String content = notice.getXmppMessage().getBody();
					if(content.startsWith("#Request#") || content.startsWith("#Deny#") || content.startsWith("#Accept#")) {
						// only 3 types of verification message are supported
						UnreadCountStore.saveVerify(ChatActivity.this, account, user.getUserId(), messageSender.getSessionId(), notice, contactId, contactName);
					} else {
						return;
					}
				} else if(notice.getXmppMessage().getKind() == IXMPPMessage.MessageKind.GROUPRECV) {
					// A group message must carry this circle's id. An "#NotifyCircle#Add" notice
					// whose member map includes the current user shows the group detail button
					// again.
					String messageCircleId = notice.getXmppMessage().getCircleId();
					if(messageCircleId == null || !messageCircleId.equals(this.userId)) {
						return;
					}
					
					if (notice.getXmppMessage().getBody().startsWith("#NotifyCircle#Add")) {
						AudioFileHelper.NotifyInfo info = AudioFileHelper.getNotifyInfo(ChatActivity.this, account, user.getUserId(), messageCircleId, notice.getXmppMessage().getBody());
						if(info == null || info.members == null) {
							
						} else {
							if (info.members.containsKey(user.getUserId())) {
								uiHandler.post(new Runnable() {

									@Override
									public void run() {
										groupDetailButton.setVisibility(View.VISIBLE);
									}

								});
							}
						}
					}
				} else {
					// Any other kind must come from the current peer.
					if (notice.getXmppMessage().getFromId() == null || !notice.getXmppMessage().getFromId().equals(this.userId)) {
						return; // 不是当前处理的聊天
					}
				}

				// 刷新UI
				int what = ChatHandler.MSG_NEW_MESSAGE;
 				if (notice.getXmppMessage().getKind() == IXMPPMessage.MessageKind.VERIFY) {
					what = ChatHandler.MSG_VERIFY;
				}
				Message chatmsg = chatHandler.obtainMessage(what);
				chatmsg.obj = notice;
				chatmsg.sendToTarget();
				
				if (notice.getXmppMessage().getDescCount() > 0) {
				}
			}
		}
	}

	/**
	 * Buttons map by id: bt_one always deletes, bt_two forwards in the two-item dialog but copies
	 * the body in the list dialog, and bt_three starts forward mode.
	 */
	private void showMessageMenu(String[] menuItems, final XMPPMessageWapper XMPPMessage) {
		// 长按消息显示菜单
		if(menuItems == null) {
			BottomButtonDialog dialog = new BottomButtonDialog(this);
			dialog.setButtonClickListener(new BottomButtonDialog.ButtonClickListener() {
				@Override
				public void onButtonClick(View view) {
					if(view.getId() == R.id.bt_one) {
						deleteMessage(XMPPMessage);
					}
				}
			});
			dialog.showOneButton(getString(R.string.delete_msg));
		} else if (menuItems.length == 2) {
			BottomButtonDialog dialog = new BottomButtonDialog(this);
			dialog.setButtonClickListener(new BottomButtonDialog.ButtonClickListener() {
				@Override
				public void onButtonClick(View view) {
					int id = view.getId();
					if(id == R.id.bt_one) {
						deleteMessage(XMPPMessage);
					} else if(id == R.id.bt_two) {
						toggleForwardMode(true);
					}
				}
			});
			dialog.showTwoButtons(menuItems[0], menuItems[1]);
		} else {
			final BottomButtonDialog dialog = new BottomButtonDialog(this);
			dialog.setButtonClickListener(new BottomButtonDialog.ButtonClickListener() {
				@Override
				public void onButtonClick(View view) {
					int id = view.getId();
					if(id == R.id.bt_one) {
						deleteMessage(XMPPMessage);
					} else if (id == R.id.bt_two) {
						ScreenUtils.copyText(ChatActivity.this,(XMPPMessage.getXmppMessage().getBody()));
					} else if (id == R.id.bt_three){
						toggleForwardMode(true);
					}
				}
			});
			
			dialog.showList(menuItems, null);
		}
	}
	
	private void updateForwardCount(int count) {
		// Green text when at least one message is selected, otherwise light gray; the count is
		// formatted into forward_message.
		if(count != 0) {
			forwardView.setTextColor(getResources().getColor(R.color.text_color_green));
		} else {
			forwardView.setTextColor(getResources().getColor(R.color.gray_light));
		}
		
		forwardView.setText(getString(R.string.forward_message, count));
	}
	
	private void deleteMessage(final XMPPMessageWapper XMPPMessage) {
		// The row leaves the screen at once; the database row is deleted later on a background
		// thread, using the message id, circle id and group flag.
		this.messages.remove(XMPPMessage);
		this.adapter.refreshList();
		
		// delete a line from db
		BackgroundExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				UnreadCountStore.deleteMessage(ChatActivity.this, account, user.getUserId(), userId, XMPPMessage.getMessageId(), XMPPMessage.getXmppMessage().getCircleId(), isGroup);
			}
		});
	}

	@Override
	public void onRecordStart() {
		// Stops any voice playback before recording begins so the two do not overlap; errors are
		// printed and ignored.
		try {
			// 如果已经有消息播放，先停止
			if(adapter != null) {
				if(adapter.getVoicePlayer() != null) {
					adapter.stopVoice();
				}
			}
			talkButton.setBackgroundResource(R.drawable.btn_talk_down);
		} catch(Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRecordEnd() {
		//恢复按钮状态
		talkButton.setBackgroundResource(R.drawable.btn_talk);
	}
	
	@Override
	public void onRecordFinished(String voiceFilePath, int recordTime) {
		// Passes the recorded file path and duration to ChatSession for sending.
		talkButton.setBackgroundResource(R.drawable.btn_im_red);
		messageSender.sendVoice(voiceFilePath, recordTime, 0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatsAgent.resume(this);
		
		// In group mode the function panel is hidden, and when the store reports no unread
		// messages for this circle the in-memory list is cleared.
		if(isGroup) {
			if(this.functionPanel != null) {
				this.functionPanel.hide();
			}
			if(!UnreadCountStore.hasUnread(this, this.user.getUserId(), userId)) {
				this.messages.clear();
				this.adapter.refreshList();
			}
		}
	}
	
	/**
	 * Creates the target file and downloads into it; a result above 0 means success. On success
	 * the media path is set, the message is appended on the main thread via publishProgress, then
	 * stored as group or contact voice; on failure, including an IOException, the file is deleted.
	 */
	private class DownloadVoiceTask extends AsyncTask<Void, Void, Boolean> {

		private final XMPPMessageWapper notice;
		private final String url;
		private final String filePath;

		public DownloadVoiceTask(XMPPMessageWapper notice, String url,
				String filePath) {
			this.notice = notice;
			this.url = url;
			this.filePath = filePath;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			int result = 0;
			File file = new File(this.filePath);
			try {
				file.createNewFile();
				result = OkHttpUtils.downloadFile(this.url, this.filePath);
			} catch (IOException e) {
				e.printStackTrace();
			}

			// 语音下载之后，需要保存数据记录到本地
			if(isCancelled()) {
				return false;
			} else {
				if (result > 0) {
					notice.setMediaPath(filePath);
					publishProgress();
					if (isGroup) {
						UnreadCountStore.saveGroupVoice(ChatActivity.this, user.getUserId(), this.filePath, this.notice, false);
					} else {
						UnreadCountStore.saveContactVoice(ChatActivity.this,user.getUserId(), userId, this.filePath, this.notice, false);
					}
					return true;
				} else {
					deleteLocalFile(this.filePath);
					return false;
				}
			}
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
			// 刷新单个条目UI
			addMessage(notice, true);
		}
	}

	@Override
	public void onProgress(Object target, long completedLength, long totalLength) {
		final XMPPMessageWapper notice = (XMPPMessageWapper) target;
		final ProgressBar bar = notice.getProgressBar();
		if (bar != null) {
			uiHandler.post(new Runnable() {

				@Override
				public void run() {
					// 记录当前进度
					notice.setFileProgress(completedLength);
					bar.setMax((int) totalLength);
					bar.setProgress((int) completedLength);

				}
			});
		}
	}

	private void saveDraft() {
		// Saves nothing without a conversation id or a logged-in user; otherwise stores the
		// trimmed input, which may be empty.
		if (!TextUtils.isEmpty(userId)) {
			if (SessionManager2.hasUser(this.account)) {
				UnreadCountStore.saveDraft(ChatActivity.this, user.getUserId(), userId, isGroup, inputEdit.getText().toString().trim());
			}
		}
	}
	
	private void updateTitle(ContactUser user){
		// The title uses the remark first, then the phone number, then the user name; only the
		// first two also update contactName. A relation of 0 hides the stranger bar buttons.
		if (!TextUtils.isEmpty(user.getUser().getRemark())) {
			contactName = user.getUser().getRemark();
			titleView.setText(this.contactName);
		} else if (!TextUtils.isEmpty(user.getUserPhone())) {
			contactName = user.getUserPhone();
			titleView.setText(this.contactName);
		} else {
			titleView.setText(user.getUserName());
		}
		
		if(user.getRelation() == 0) {
			contactHelper.hideAllButtons();
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		// ChatMoreMenu gets the permission result first; the default handling runs only when it
		// reports the result as not handled.
		boolean handled = false;
		if(functionPanel != null) {
			handled = functionPanel.handlePermissionResult(requestCode, permissions, grantResults);
		}
		
		if(!handled) {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
	
	/**
	 * Each getter returns null until LoadChatTask has published data, and again after
	 * refreshChatTarget resets it.
	 */
	UserInfo getContactInfo() {
		return contactInfo;
	}
	
	CircleInfo getCircleInfo() {
		return circleInfo;
	}
	
	Map<String, CircleMember> getCircleMembers() {
		return circleMembers;
	}
	
	public void refreshChatTarget(String peerId, boolean isGroupChat) {
		// The peerId argument is not read; this.userId is used. A single chat fills contactInfo
		// from the local store straight away, then LoadChatTask runs through AsyncTask.execute.
		contactInfo = null;
		circleInfo = null;
		circleMembers = null;
		if(!isGroupChat) {
			ContactUser contact = ContactDataHelper.getContactUser(this, this.account, this.userId);
			if(contact != null) {
				if(contact.getUser() instanceof UserInfo) {
					contactInfo = (UserInfo) contact.getUser();
					adapter.notifyDataSetChanged();
				}
			}
		}
		
		new LoadChatTask().execute();
	}

	@Override
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(AppEvent appEvent) {
		// A circle update for the current group renames the header only if circle data was already
		// loaded, then reloads circle data.
		if(appEvent instanceof AppEvent.CircleAddEvent) {
			AppEvent.CircleAddEvent circleAddEvent = (AppEvent.CircleAddEvent) appEvent;
			if(!this.isGroup || !circleAddEvent.getCircleId().equals(this.userId)) {
				return;
			}
			
			if(circleInfo != null) {
				circleInfo = circleAddEvent.getCircleInfo();
				groupNameView.setText(circleAddEvent.getCircleInfo().getName());
			}
			
			new LoadChatTask().execute();
		} else if (appEvent instanceof AppEvent.StringPairEvent) {
			// The first string is treated as a user id: in single chat a matching peer gets its
			// title reloaded from the store, and in a group the list is redrawn if that id is a
			// member.
			AppEvent.StringPairEvent stringPairEvent = (AppEvent.StringPairEvent) appEvent;
			
			if(!this.isGroup) {
				final String peerUserId = stringPairEvent.getFirst();
				if(peerUserId.equals(this.userId)) {
					String temp = ContactDataHelper.getContactName(this, account, this.userId);
					if(!TextUtils.isEmpty(temp)) {
						this.contactName = temp;
						titleView.setText(this.contactName);
					}
				}
			} else {
				final Map<String, CircleMember> circleMembers = getCircleMembers();
				if(circleMembers != null && circleMembers.containsKey(stringPairEvent.getFirst())) {
					CircleMember circleMember = circleMembers.get(stringPairEvent.getFirst());
					adapter.notifyDataSetChanged();
				}
			}
		}
	}
	
	/**
	 * Holds the activity weakly, so pending messages do not keep it alive; a message that arrives
	 * after the activity is collected is dropped.
	 */
	static class ChatHandler extends Handler {
		
		static final int MSG_IDLE = 6;
		
		static final int MSG_REFRESH = 11;
		static final int MSG_NEW_MESSAGE = 1;
		static final int MSG_SEND_RESULT = 1100;
		/** 对方审核（拒绝、接受、申请）*/
		static final int MSG_VERIFY = 1200;
		static final int MSG_VERIFY_ACCEPT = 1201;
		static final int MSG_VERIFY_ACK = 1300;
		
		// 输入框高度重置
		static final int MSG_INPUT_RESIZE = 1400;
		
		private final WeakReference<ChatActivity> activityRef;
		
		private ChatHandler(ChatActivity activity) {
			activityRef = new WeakReference<ChatActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			ChatActivity activity = activityRef.get();
			if(activity != null) {
				activity.handleChatMessage(msg);
			}
		}
		
	}
	
	/**
	 * Loads local data first and then remote data, publishing each result so the screen fills in
	 * quickly and is corrected once the server answers; onProgressUpdate tells results apart by
	 * type.
	 */
	private class LoadChatTask extends AsyncTask<Void, Object, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			if (isGroup) {
				// 群组
				// READ LOCAL DATA
				final String senderId = SessionManager2.getUserId(account);
				// Group path: cached circle, cached members, circle info from the server, then the
				// member list from the server.
				final CircleInfo circleInfo = ChatStateDao.getCircle(ChatActivity.this, senderId, userId);
				if(circleInfo != null) {
					publishProgress(circleInfo);
				}
				
				final List<CircleMember> friends = CircleMemberDao.getMembers(ChatActivity.this, senderId, userId);
				if(friends != null) {
					Map<String, CircleMember> circleMembers = new HashMap<String, CircleMember>();
					for(CircleMember circleMember : friends) {
						circleMembers.put(circleMember.getUserId(), circleMember);
					}
					
					publishProgress(circleMembers);
				}
				
				CircleInfo temp = app.account.CircleApi.getCircleInfo(ChatActivity.this, senderId, userId);
				if(temp != null) {
					publishProgress(temp);
				}
				
				// The member page size is 20 if no circle info was fetched, otherwise the member
				// count raised to at least 50; e.g. 30 members gives 50, and 80 gives 80.
				final int memberCount = temp==null? 20 : (temp.getMemberCount()>50? temp.getMemberCount() : 50);
				RequestResult result = CircleApi.getCircleMembers(ChatActivity.this, userId,1,memberCount);
				if(result != null && result.isSuccess()) {
					final CircleMemberPageListEntry entry = (CircleMemberPageListEntry) result.getData();
					Map<String, CircleMember> circleMembers = new HashMap<String, CircleMember>();
					final List<CircleMember> members = entry.getMembers();
					if(members != null) {
						for(CircleMember circleMember : entry.getMembers()) {
							circleMembers.put(circleMember.getUserId(), circleMember);
						}
						publishProgress(circleMembers);
						
						// The fetched members are saved locally only when circle info was fetched
						// and CircleMemberDiff reports a change.
						if(temp != null && CircleMemberDiff.hasChanged(senderId, temp, entry.getMembers())) {
							BackgroundExecutor.execute(new Runnable() {
								
								@Override
								public void run() {
									CircleMemberDao.saveMembers(ChatActivity.this, senderId, userId, members);
								}
							});
						}
					}
				} else if(temp != null && temp.getMembers() != null) {
					Map<String, CircleMember> circleMembers = new HashMap<String, CircleMember>();
					for(CircleMember circleMember : temp.getMembers()) {
						circleMembers.put(circleMember.getUserId(), circleMember);
					}
					publishProgress(circleMembers);
				}
				
				ContactSync.refreshContacts(ChatActivity.this, account, null);
			} else {
				// 单个联系人
				// READ LOCAL DATA
				ContactUser contact = ContactDataHelper.getContactUser(ChatActivity.this, account, userId);
				if(contact != null) {
					publishProgress(contact);
				}
				
				if(contact == null) {
					contact = FriendDao.getFriend(ChatActivity.this, user.getUserId(), userId);
					if(contact != null) {
						publishProgress(contact);
					}
				}
				
				RequestResult result = AuthApi.getUserInfo(ChatActivity.this, user.getUserId(), userId);
				if(result != null && result.isSuccess()) {
					UserInfo info = (UserInfo) result.getData();
					
					if(info != null) {
						publishProgress("SETUP", info);
					}
					
					// The fetched profile keeps the known relation, or relation 1 for an unknown
					// contact, and is saved to both stores before being published.
					ContactUser temp = new ContactUser(info);
					if(contact != null) {
						temp.setRelation(contact.getRelation());
					} else {
						temp.setRelation(1);// 表明是好友
					}
					FriendDao.saveFriend(ChatActivity.this, user.getUserId(), temp);
					ContactDataHelper.saveContactUser(ChatActivity.this, account, temp);
					publishProgress(temp);
				}
			}
			
			return null;
		}
		
		@Override
		protected void onProgressUpdate(Object... values) {
			// values[0] decides the action: a CircleInfo renames the group, a Map replaces
			// circleMembers, a ContactUser updates the title and contactInfo, and a UserInfo sets
			// contactInfo. Each update redraws the list.
			Object attached = values[0];
			if(isGroup) {
				if(attached instanceof CircleInfo) {
					CircleInfo circle = (CircleInfo) attached;
					circleInfo = circle;
					groupNameView.setText(circle.getName());
				} else if(attached instanceof Map) {
					circleMembers = (Map<String, CircleMember>) attached;
				}
				
				try {
					adapter.notifyDataSetChanged();
				} catch(Throwable e) {
					e.printStackTrace();
				}
			} else {
				if(attached instanceof ContactUser) {
					ContactUser contact = (ContactUser) attached;
					updateTitle(contact);
					
					if(contact.getUser() instanceof UserInfo) {
						contactInfo = (UserInfo) contact.getUser();
					}
				}else if(attached instanceof UserInfo){
					contactInfo = (UserInfo) attached;
				}
				
				try {
					adapter.notifyDataSetChanged();
				} catch(Throwable e) {
					e.printStackTrace();
				}
				
				if("HIDE".equals(attached)) {
					contactHelper.hideAllButtons();
				} else if("SETUP".equals(attached)) {
					UserInfo userInfo = (UserInfo)values[1];
					contactHelper.updateUserInfo(userInfo);
				}
			}
		}
	}
}
