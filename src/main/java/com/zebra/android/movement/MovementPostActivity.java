/*
 * Runs the screen where a signed-in user fills in an activity form (cover image, theme, class,
 * start, end and sign-up-end times, address, area text, tickets, introduction, circle) and then
 * submits it as a new activity or as an update. onCreate reads the launch extras to decide where
 * the single working `movement` comes from: a detail fetch, a local copy, the account draft, or a
 * blank object. initViews and bindViews then show that object in the rows. Each row opens a child
 * editor or a date picker, and onActivityResult writes the answer back into `movement` and its
 * row. The title bar validates the form and runs PostMovementTask or UpdateMovementTask in the
 * background; on success the task hands local images to UploadMovementService and calls
 * finishPosting.
 */
package com.zebra.android.movement;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import app.account.SessionManager;
import app.account.SessionManager2;
import app.api.ActivityApi;
import app.api.RequestHelper;
import app.dialog.DialogBuilder;
import app.http.RequestResult;
import app.http.ResultCallback2;

import com.baidu.mapapi.search.core.PoiInfo;
import com.github.jjobes.slidedatetimepicker.SlideDateTimeListener;
import com.github.jjobes.slidedatetimepicker.SlideDateTimePicker;
import com.zcw.togglebutton.ToggleButton;
import com.zebra.android.R;
import com.zebra.android.bo.ActivityObject;
import com.zebra.android.bo.ActivityObjectIntroduceImage;
import com.zebra.android.bo.CircleInfo;
import com.zebra.android.bo.Movement;
import com.zebra.android.bo.MovementClass;
import com.zebra.android.bo.MovementInfo;
import com.zebra.android.bo.MovementTicket;
import com.zebra.android.bo.User;
import com.zebra.android.data.DataMigration;
import com.zebra.android.service.UploadMovementService;
import com.zebra.android.ui.LocationActivity;
import com.zebra.android.ui.base.DialogActivityBase;
import com.zebra.android.ui.photo.PhotoPreviewActivity;
import com.zebra.android.ui.photo.SelectPictureActivity;
import com.zebra.android.util.DateTextFormatter;
import com.zebra.android.util.ImageLoaderHelper;
import com.zebra.android.view.ImageTextItemView;
import com.zebra.android.view.TopTitleView;

import executor.BackgroundExecutor;
import session.AccountStore;
import session.Session;
import task.BaseAsyncTask;
import common.ScreenUtils;
import app.util.StringHelper;
import alert.ConfirmDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 发布活动界面
 */
public class MovementPostActivity extends DialogActivityBase implements View.OnClickListener,TopTitleView.TopTitleClickListener
{
    /**
     * Public request code handled in onActivityResult. Like every other code it needs RESULT_OK,
     * and it reads nothing from the returned data; it reopens the shared text editor instead.
     */
    public final static int REQUEST_CODE_ONLINE=136;

    /**
     * Boolean extra. When true, readIntentState loads an existing activity, title action 1 updates
     * instead of adding (unless resending), and finishPosting returns RESULT_OK to the caller.
     */
    public final static String EXTRA_IS_MOVEMENT_POSTED="EXTRA_IS_MOVEMENT_POSTED";

    /**
     * Only read together with EXTRA_IS_MOVEMENT_POSTED. When true, the parcelled movement is taken
     * as complete, no detail fetch runs, and a clone of it becomes the update baseline.
     */
    public final static String EXTRA_IS_LOCALPOST="EXTRA_IS_LOCALPOST";

    /**
     * Only consulted by finishPosting. When true, a successful submit returns RESULT_OK to the
     * caller instead of opening the manager screen.
     */
    public final static String EXTRA_IS_MOVEMENTNEWPOST ="EXTRA_IS_MOVEMENTNEWPOST";
    
    /* 重发活动  */
    public final static String EXTRA_RESENDED ="EXTRA_RESENDED";
    
    /**
     * Sends a bare Movement holding only the id. Because EXTRA_IS_LOCALPOST is absent (false),
     * setting isTicket true makes readIntentState fetch the full detail by that id. The title
     * extra replaces the title bar text in bindViews.
     */
    public static void launchWithTitle(Fragment context,String id,boolean isTicket,String title ,int requestCode)
    {
        Intent intent = new Intent(context.getActivity(), MovementPostActivity.class);
        Movement movement = new Movement();
        movement.setId(id);
        intent.putExtra("constant_data", movement);
        intent.putExtra(EXTRA_IS_MOVEMENT_POSTED, isTicket);
        intent.putExtra("cloudconstant_title", title);
        context.startActivityForResult(intent, requestCode);
    }
    
    /**
     * Sends the whole movement. With isTicket and isLocalPost both true, the screen edits it
     * directly without a network fetch and clones it as the update baseline.
     */
    public static void launchEdit(Fragment context,Movement movement,boolean isTicket,boolean isLocalPost,int requestCode)
    {
        Intent intent = new Intent(context.getActivity(), MovementPostActivity.class);
        intent.putExtra("constant_data", movement);
        intent.putExtra(EXTRA_IS_MOVEMENT_POSTED, isTicket);
        intent.putExtra(EXTRA_IS_LOCALPOST, isLocalPost);
        context.startActivityForResult(intent, requestCode);
    }
    
    /**
     * Same extras as launchWithTitle, but starts from an Activity and with a full movement.
     * Without EXTRA_IS_LOCALPOST, a true isTicket still fetches details using the movement's id.
     */
    public static void launchFromActivity(Activity context,Movement movement,boolean isTicket,String title ,int requestCode)
    {
        Intent intent = new Intent(context, MovementPostActivity.class);
        intent.putExtra("constant_data", movement);
        intent.putExtra(EXTRA_IS_MOVEMENT_POSTED, isTicket);
        intent.putExtra("cloudconstant_title", title);
        context.startActivityForResult(intent, requestCode);
    }
    
    /**
     * Sends only the id with the resend flag. Posted stays false, so the fetched copy is submitted
     * through PostMovementTask as a new activity rather than an update.
     */
    public static void launchResend(Fragment fragment,String id,int requestCode)
    {
        Intent intent = new Intent(fragment.getActivity(), MovementPostActivity.class);
        Movement movement = new Movement();
        movement.setId(id);
        intent.putExtra("constant_data", movement);
        // 表示重发
        intent.putExtra(EXTRA_RESENDED, true);
        fragment.startActivityForResult(intent, requestCode);
    }
    /**
     * Starts with no extras. Posted and resended stay false and no movement is parcelled, so
     * readIntentState falls through to the account draft or a fresh Movement. Not started for a
     * result.
     */
    public static void launch(Activity context)
    {
        Intent intent = new Intent(context, MovementPostActivity.class);
        context.startActivity(intent);
    }

    /**
     * Form rows. Each one shows one field of `movement` and is wired to onClick in initViews;
     * bindViews and onActivityResult set their text.
     */
    private ImageTextItemView homeImageView;
    private ImageTextItemView themeView;
    private ImageTextItemView classView;
    private ImageTextItemView startTimeView;
    private ImageTextItemView endTimeView;
    private ImageTextItemView signEndView;
    private ImageTextItemView addressView;
    private ImageTextItemView payView;
    private ImageTextItemView introView;
    private ImageTextItemView addressDesView;
    private ImageTextItemView circleView;
    private Session session;
    private String userId;
    private ToggleButton showMeToggle;
    /**
     * The one working copy that every row, child editor, preview and submit task reads and writes.
     * The detail fetch callback replaces it with the fetched object, so listeners look it up
     * through the field rather than holding the old object.
     */
    private Movement movement;
    /**
     * Only used to show a circle name when the movement has none, and to pass to the preview. A
     * circle result sets it or clears it to null.
     */
    private CircleInfo circleInfo;
    /**
     * Request codes for the child screens. themeRequest is shared by the theme (type 1), area text
     * (type 2) and online value (type 3) editors; onActivityResult tells them apart by the
     * returned contant_type.
     */
    private final int themeRequest=1;
    private final int homeImgRequest=2;
    private final int addressRequest=3;
    private final int classRequest=4;
    private final int introRequest=5;
    private final int circleRequest=6;
    private final int payRequest=7;
    private TopTitleView titleBar;
    /**
     * Snapshot of the activity taken before any edits, passed to updateActivity as the comparison
     * base. It stays null for resends and for new posts, which go through PostMovementTask
     * instead.
     */
    private Movement originalMovement;
    private boolean posted=false;
    private boolean newPost=false;
    /** 是否重发活动 */
    private boolean resended=false;
    /**
     * Gathers deleted introduction photo paths across every return from the intro editor. It is
     * only ever appended to here, and the update task gets this same list.
     */
    private final List<String> deletedPhotos = new ArrayList<String>();
    /**
     * Ticket ids from the last pay screen result. Each return replaces the list; it is handed back
     * to the pay screen and sent with updates.
     */
    private final List<String> ticketIds =new ArrayList<String>();
    /** This screen, for the calls inside its listeners and tasks. */
    private final Activity thisActivity = this;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Without a user, the screen finishes and returns before any view is built, so none of the
        // view-touching methods run.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movement_post);
        session = SessionManager.getSession(this);
        User me = SessionManager2.getUser(session);
        if (me != null)
        {
            userId = me.getUserId();
        }
        else
        {
            finish();
            return;
        }
        // Must exist before readIntentState, because the detail fetch is handed this handler for
        // its callback.
        handler = new Handler();
        readIntentState();

        // initViews has to run first because bindViews writes into the views. A remote load shows
        // the intent copy now and calls bindViews again when the fetch returns.
        initViews();
        bindViews();
    }

    /**
     * Chooses the source of `movement` from the extras. Posted or resend takes the parcel and may
     * fetch details; otherwise a stored local copy, then the draft, then a new object. Every path
     * leaves `movement` set before initViews touches it. Example: launch() sets no extras, so both
     * blocks skip to loadDraft.
     */
    private void readIntentState()
    {
        posted = getIntent().getBooleanExtra(EXTRA_IS_MOVEMENT_POSTED, posted);
        boolean isLocalPost=getIntent().getBooleanExtra(EXTRA_IS_LOCALPOST, false);
        newPost=getIntent().getBooleanExtra(EXTRA_IS_MOVEMENTNEWPOST, false);
        resended=getIntent().getBooleanExtra(EXTRA_RESENDED , resended);
        
        if ( posted  || resended) 
        {
            movement = getIntent().getParcelableExtra("constant_data");
            // The id is captured before a resend clears it, because the fetch still needs the
            // original id.
            final String orginMovementId = movement.getId();
            // 重发需要设置已参加人数为0
            if (resended) 
            {
                // A null id makes the resend act like a new activity. onBackPressed offers a
                // draft, and PostMovementTask saves a new local record instead of updating one.
                movement.setId((String)null);
                if (movement.getTickets()!=null&&!movement.getTickets().isEmpty())
                {
                    for (MovementTicket movementTicket : movement.getTickets()) 
                    {
                        movementTicket.setSignUpNumber(0);
                        movementTicket.setInitSignUpNumber(0);
                    }
                }
            }
            if (!isLocalPost)
            {
                // The indicator is dismissed only for a null result or one without a cache time. A
                // result that carries a cache time leaves it showing.
                showLoading("");
                // 请求网上活动
                ActivityApi.fetchActivityDetailAsync(thisActivity, userId, orginMovementId, false, handler, new ResultCallback2()
                {
                    @Override
                    public void onResult(RequestResult result)
                    {
                        if (result == null || result.getCacheTime() == null)
                        {
                            dismissLoading();
                        }

                        // On success both movement and circleInfo are replaced by the fetched
                        // objects. The resend reset is therefore repeated here, because the
                        // earlier reset only touched the intent copy.
                        if (result != null && result.isSuccess())
                        {
                            MovementInfo movementInfo = (MovementInfo) result.getData();
                            movement = movementInfo.getMovement();
                            circleInfo = movementInfo.getCircleInfo();
                            // 重发需要设置已参加人数为0
                            if (resended) 
                            {
                                movement.setId((String)null);
                                if (movement.getTickets()!=null&&!movement.getTickets().isEmpty())
                                {
                                    for (MovementTicket movementTicket : movement.getTickets()) 
                                    {
                                        movementTicket.setSignUpNumber(0);
                                        movementTicket.setInitSignUpNumber(0);
                                    }
                                }
                            }else 
                            {
                                // 保存原始活动的副本
                                originalMovement = (Movement) movement.clone();
                            }

                            bindViews();
                        }
                        else if(!resended)
                        {
                            // A failed load of an existing activity closes the screen. A failed
                            // resend load keeps the intent copy, with its id already cleared, for
                            // editing.
                            finish();
                            ScreenUtils.showToast(thisActivity,R.string.load_movement_fail);
                        }
                    }
                });
            }
            else if(!resended)
            {
                // 保存原始活动的副本
                originalMovement = (Movement) movement.clone();
            }
        }
        
        // Covers new posts and resends. A resend already has `movement`, so both lookups below are
        // skipped for it.
        if (!posted)
        {
            if (movement == null)
            {
                // This local variable hides the field, so the loaded result is written through
                // this.movement. A parcel with an empty id skips the local lookup.
                final Movement movement = (Movement) getIntent().getParcelableExtra("constant_data");
                if (movement != null && !TextUtils.isEmpty(movement.getId()))
                {
                    String userIdt = SessionManager2.getUserId(session);
                    // A null result here, meaning no stored copy, falls through to the draft
                    // below.
                    this.movement = DataMigration.getLocalMovement(thisActivity, userIdt, movement.getId());
                }
            }

            // 读取账户的草稿箱
            if (this.movement == null)
            {
                // Restores whatever onBackPressed last saved with saveDraft for this user.
                movement = AccountStore.loadDraft(thisActivity, userId);

                // 若草稿箱没有相关记录,则重新创建这条记录
                if (movement==null)
                {
                    movement = new Movement();
                    final User me = SessionManager2.getUser(session);
                    if (me != null)
                    {
                        movement.setPublisherIconUrl(me.getUserIconUrl());// 将用户头像设置为默认背景头像
                        movement.setCityName(me.getArea()); // 将用户对外设置的发布地点设置为活动的发布地点
                    }
                }
            }
        }
    }
    
    /**
     * True when any text field is non-empty, any count, time or class id is positive, or any
     * ticket exists. The show-me flag and the circle are not counted. Example: with only a circle
     * picked it returns false, so back clears the draft and leaves without asking.
     */
    public boolean hasUnsavedContent()
    {
        return !TextUtils.isEmpty(movement.getHomeImgUrl()) || !TextUtils.isEmpty(movement.getTheme()) ||
                !TextUtils.isEmpty(movement.getIntroduction()) || !TextUtils.isEmpty(movement.getAddress())
                || !TextUtils.isEmpty(movement.getArea())|| movement.getNumberCountLimit()>0||movement.getStartTime()>0||movement.getEndTime()>0||movement.getSignEndTime()>0||movement.getClassId()>0
                ||(movement.getTickets()!=null&&!movement.getTickets().isEmpty());
    }
    
    /**
     * A movement with an id (an existing activity) leaves without touching the draft. One without
     * an id (a new post or a resend) asks to save when it has content, and otherwise clears the
     * draft and finishes.
     */
    @Override
    public void onBackPressed()
    {
        // 若活动已经发布成功了，导致重新编辑。不需要另存到草稿箱
        if (!TextUtils.isEmpty(movement.getId()))
        {
            super.onBackPressed();
        }else 
        {
            // 判断编辑内容是否为空
            if (hasUnsavedContent())
            {
               // 列出dialog对话
                final DialogBuilder builder = new DialogBuilder(thisActivity);
                builder.setMessage(getString(R.string.is_need_draft));
                // The title is cleared after show().
                builder.show();
                builder.setTitle("");
                builder.getDialog().setConfirmListener(new ConfirmDialog.ConfirmListener()
                {
                    @Override
                    public void onConfirm(ConfirmDialog dialog)
                    {
                        // Saves the whole working movement as this user's draft; launch() reloads
                        // it the next time through loadDraft.
                        AccountStore.saveDraft(thisActivity, userId, movement);
                        finish();
                    }
                });
                builder.getDialog().setNegativeListener(new ConfirmDialog.ConfirmListener()
                {
                    @Override
                    public void onConfirm(ConfirmDialog dialog)
                    {
                        // Choosing not to save discards any earlier draft as well, so the next
                        // blank launch starts empty.
                        AccountStore.clearDraft(thisActivity,userId);
                        finish();
                    }
                });
            }
            else
            {
                AccountStore.clearDraft(thisActivity, userId);
                finish();
            }
        }
    }

    private void initViews()
    {
        titleBar = (TopTitleView) findView(R.id.title_bar);
        titleBar.setTopTitleViewClickListener(this);
        titleBar.setRightButton2Text(getString(R.string.preview));
        homeImageView = (ImageTextItemView) findViewAndClick(R.id.it_home_img, this);
        themeView = (ImageTextItemView) findViewAndClick(R.id.it_theme, this);
        addressView = (ImageTextItemView) findViewAndClick(R.id.it_address, this);
        payView = (ImageTextItemView) findViewAndClick(R.id.it_pay, this);
        classView = (ImageTextItemView) findViewAndClick(R.id.it_class,this);
        endTimeView = (ImageTextItemView) findViewAndClick(R.id.it_end,this);
        introView=(ImageTextItemView) findViewAndClick(R.id.it_intro,this);
        // Long introductions are shown in at most five lines, cut with an ellipsis at the end.
        introView.getTextView().setMaxLines(5);
        introView.getTextView().setEllipsize(TextUtils.TruncateAt.END);
        signEndView=(ImageTextItemView) findViewAndClick(R.id.it_sign_end,this);
        startTimeView = (ImageTextItemView) findViewAndClick(R.id.it_start,this);
        showMeToggle=(ToggleButton) findView(R.id.tb_show_me);
        // The toggle and the movement flag both start on. A movement that the fetch callback puts
        // in later carries its own flag, which bindViews applies to the toggle.
        showMeToggle.toggleOn();
        movement.setShowMeData(true);
        addressDesView=(ImageTextItemView) findViewAndClick(R.id.it_address_des, this);
        circleView=(ImageTextItemView) findViewAndClick(R.id.it_circle, this);
        
        // Keeps movement's show-me flag equal to the toggle state after each user change.
        showMeToggle.setOnToggleChanged(new ToggleButton.OnToggleChanged()
        {

            @Override
            public void onToggle(View v, boolean on)
            {
                if (on)
                {
                    movement.setShowMeData(true);
                }else 
                {
                    movement.setShowMeData(false);
                } 
            }
        });
    }

    /**
     * Fills only the rows whose value is set (non-empty text, time above 0). A row whose value is
     * empty keeps its current text, so a second call after the fetch does not blank rows.
     */
    private void bindViews()
    {
        // A caller-supplied title replaces the default. A resend overrides it again below.
        if (getIntent().hasExtra("cloudconstant_title")) 
        {
            titleBar.setTitle(getIntent().getStringExtra("cloudconstant_title"));
        }
        if (!TextUtils.isEmpty(movement.getHomeImgUrl()))
        {
            homeImageView.setRelaceImageViewVisibility(true);
            ImageLoaderHelper.displayLoadingImage(thisActivity, homeImageView.getRelaceImageView(), movement.getHomeImgUrl(),
                    R.drawable.default_loading_small);
            // Tapping the cover thumbnail previews the URL read from movement at tap time.
            homeImageView.getRelaceImageView().setOnClickListener(new View.OnClickListener()
            {
                
                @Override
                public void onClick(View v)
                {
                    PhotoPreviewActivity.launch(thisActivity,movement.getHomeImgUrl());
                }
            });
        }
        if (!TextUtils.isEmpty(movement.getTheme()))
        {
            themeView.setText(movement.getTheme());
        }
        if (!TextUtils.isEmpty(movement.getAddress()))
        {
            addressView.setText(movement.getAddress());
        }
        if (!TextUtils.isEmpty(movement.getArea()))
        {
            addressDesView.setText(movement.getArea());
        }
        if (!TextUtils.isEmpty(movement.getActivityClassName()))
        {
            classView.setText(movement.getActivityClassName());
        }
        // 重发活动设置标题，并且时间为0
        if (resended)
        {
            titleBar.setTitle(getString(R.string.i_bt_edit_date_publish));
            movement.setStartTime(0);
            movement.setEndTime(0);
            movement.setSignEndTime(0);
        }
        // A value of 0 means unset; only positive millisecond times are formatted into the rows.
        if (movement.getStartTime()>0)
        {
            startTimeView.setText(DateTextFormatter.formatMillis(movement.getStartTime()));
        }
        if (movement.getEndTime()>0)
        {
            endTimeView.setText(DateTextFormatter.formatMillis(movement.getEndTime()));
        }
        if (movement.getSignEndTime()>0)
        {
            signEndView.setText(DateTextFormatter.formatMillis(movement.getSignEndTime()));
        }
        
        if (movement.isShowMeData())
        {
            showMeToggle.toggleOn();
        }else 
        {
            showMeToggle.toggleOff();
        }
        
        if (!TextUtils.isEmpty(movement.getIntroduction()))
        {
            introView.setText(movement.getIntroduction());
        }
        // The movement's own circle name wins; circleInfo is only the fallback when that name is
        // empty.
        if (!TextUtils.isEmpty(movement.getCircleName()))
        {
            circleView.setText(movement.getCircleName());
        }else 
        {            
            if (circleInfo!=null)
            {
                circleView.setText(circleInfo.getName());
            }
        }
    }
    
    /**
     * 校验必填项
     * 
     */
    private boolean validateMovement()
    {
        // Checks the fields in a fixed order and toasts only the first missing one: image, theme,
        // class, start, end, sign-up end, address, introduction. The introduction passes with
        // either text or at least one image.
        boolean correct = false;
        if (TextUtils.isEmpty(movement.getHomeImgUrl()))
        {
            ScreenUtils.showToast(thisActivity, R.string.home_img_empty);
        }
        else if (TextUtils.isEmpty(movement.getTheme()))
        {
            ScreenUtils.showToast(thisActivity, R.string.theme_empty);
        }
        else if (movement.getClassId()<=0)
        {
            ScreenUtils.showToast(thisActivity, R.string.class_empty);
        }
        else if (movement.getStartTime()<=0)
        {
            ScreenUtils.showToast(thisActivity, R.string.start_empty);
        }
        else if (movement.getEndTime()<=0)
        {
            ScreenUtils.showToast(thisActivity, R.string.end_empty);
        }
        else if (movement.getSignEndTime()<=0)
        {
            ScreenUtils.showToast(thisActivity, R.string.sign_end_empty);
        }
        else if (TextUtils.isEmpty(movement.getAddress()))
        {
            ScreenUtils.showToast(thisActivity, R.string.address_empty);
        }
        else if (TextUtils.isEmpty(movement.getIntroduction())&&(movement.getIntroductionImgList()==null||movement.getIntroductionImgList().isEmpty()))
        {
            ScreenUtils.showToast(thisActivity, R.string.intro_empty);
        }
        else
        {
            correct = true;
        }
        return correct;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed child screen changes nothing. This also keeps the branches below
        // from reading data they would not get.
        if (resultCode != Activity.RESULT_OK)
        {
            return;
        }

        if (requestCode == themeRequest)
        {
            // Type 1 sets the theme and type 2 sets the area text. 0, 3 or any other type is
            // ignored here.
            final int type=data.getIntExtra("contant_type", 0);
            final String value=data.getStringExtra("contant_value");
            if(type!=0)
            {
                switch (type) {
                case 1:
                    themeView.setText(value);
                    movement.setTheme(value);
                    break;
                case 2:
                    addressDesView.setText(value);
                    movement.setArea(value);
                    break;
                default:
                    break;
                }
            }
        }else if (requestCode==addressRequest) 
        {
            // The map picker returns a PoiInfo. Its name becomes the address and its location
            // supplies latitude and longitude.
            final PoiInfo poiInfo=data.getParcelableExtra("constant_data");
            movement.setAddress(poiInfo.name);
            movement.setLatitude(poiInfo.location.latitude);
            movement.setLongitude(poiInfo.location.longitude);
            addressView.setText(movement.getAddress());
            
        }else if (requestCode==homeImgRequest)
        {
            // The picture may be a local path; the submit tasks decide from it whether
            // UploadMovementService has to upload it.
            if (data!=null&&data.hasExtra("constant_picture"))
            {
                final String picture=data.getStringExtra("constant_picture");
                if (!TextUtils.isEmpty(picture))
                {
                    homeImageView.setRelaceImageViewVisibility(true);
                    ImageLoaderHelper.displayLoadingImage(thisActivity, homeImageView.getRelaceImageView(), picture,
                            R.drawable.default_loading_small);
                    
                    homeImageView.getRelaceImageView().setOnClickListener(new View.OnClickListener()
                    {
                        
                        @Override
                        public void onClick(View v)
                        {
                            // This preview is bound to the returned picture value, not read from
                            // movement at tap time.
                            PhotoPreviewActivity.launch(thisActivity,picture);
                        }
                    });
                    movement.setHomeImgUrl(picture);
                }
            }
            
        }else if (requestCode==classRequest) 
        {
            // The returned class supplies both the id and the name that is displayed and stored.
            MovementClass movementClass=data.getParcelableExtra("movement_class");
            classView.setText(movementClass.getName());
            movement.setActivityClassId(movementClass.getId());
           
            movement.setActivityClassName(movementClass.getName());
            
        }else if (requestCode==introRequest) 
        {
            final String content=data.getStringExtra("cloudconstant_CONTENT");
            
            // Deleted paths add to the running list. The image list and the text are replaced as a
            // whole, and either may become null.
            ArrayList<String> deletes = data.getStringArrayListExtra("EXTRA_DEL_PHOTO");
            if (deletes != null && !deletes.isEmpty())
            {
                deletedPhotos.addAll(deletes);
            }
            ArrayList<ActivityObjectIntroduceImage> images = data.getParcelableArrayListExtra("cloudconstant_data");
            movement.setIntroductionImgList(images);
            movement.setIntroduction(content);
            introView.setText(content);
        }else if (requestCode==REQUEST_CODE_ONLINE) 
        {
            // The online value is reopened in the shared editor as type 3 under themeRequest, and
            // the ticket total is reset to 0.
            final Intent intent=new Intent(thisActivity,MovementPostEditActivity.class);
            intent.putExtra("contant_type",3);
            intent.putExtra("contant_value", String.valueOf(movement.getOnlineOrTheLine()));
            intent.putExtra("EXTRA_IS_ONLINE", true);
            movement.setNumerCountLimit(0);
            startActivityForResult(intent, themeRequest);
            
        }else if (requestCode==circleRequest) 
        {
            // A null id means no circle: circleInfo, the row text, the id, the name and the bind
            // flag are all cleared. Otherwise the returned CircleInfo, when present, replaces
            // them, and the bind flag comes from contant_flag (false when absent).
            final String circleId=data.getStringExtra("constant_id");
            if (circleId==null) 
            {
                circleInfo=null;
                circleView.setText("");
                // 这里设置圈子，可能会将原来的圈子ID覆盖
                movement.setCircleId(null);
                movement.setCircleName(null);
                movement.setBindCircle(false);
            }else 
            {
                CircleInfo circleInfo=(CircleInfo) data.getParcelableExtra("cloudconstant_circleInfo");
                if (circleInfo!=null) 
                {
                    this.circleInfo=circleInfo;
                    circleView.setText(circleInfo.getName());
                    // 这里设置圈子，可能会将原来的圈子ID覆盖
                    movement.setCircleId(circleInfo.getId());
                    movement.setCircleName(circleInfo.getName());
                }
                movement.setBindCircle(data.getBooleanExtra("contant_flag", false));
            }
        }
        // 同步票
        else if (requestCode==payRequest) 
        {
            final List<MovementTicket> tickets = data.getParcelableArrayListExtra("constant_data");
            // A limit of 0 leaves the current count limit unchanged. An existing ticket list is
            // emptied and refilled in place rather than replaced.
            final int ticketSellLimit =data.getIntExtra("contant_type",0);
            if (ticketSellLimit!=0)
            {
                movement.setNumerCountLimit(ticketSellLimit);
            }
            if (movement.getTickets()==null)
            {
                movement.setTickets(tickets);
            }else 
            {
                movement.getTickets().clear();
                movement.getTickets().addAll(tickets);
            }

            final ArrayList<String> newTicketIds = data.getStringArrayListExtra("cloudconstant_data");
            
            // The ids are replaced as a whole, so this always holds exactly the last pay screen
            // result.
            ticketIds.clear();
            if (newTicketIds != null && !newTicketIds.isEmpty())
            {
                ticketIds.addAll(newTicketIds);
            }
            
            // 0.00 serves as the unset marker, so the result depends on order. Budgets 0 then 30
            // give min 30, max 30; budgets 30 then 0 give min 0, max 30. No tickets, or only free
            // ones, give 0 and 0.
            double minPrice = 0.00;
            double maxPrice = 0.00;
            if (movement.getTickets() != null && !movement.getTickets().isEmpty())
            {
                for (MovementTicket movementTicket : movement.getTickets())
                {
                    if ((minPrice == 0.00 || movementTicket.getBudget() < minPrice))
                    {
                        minPrice = movementTicket.getBudget();
                    }
                    
                    if (maxPrice == 0.00 || movementTicket.getBudget() > maxPrice)
                    {
                        maxPrice= movementTicket.getBudget();
                    }
                }
            }
            // The lowest and highest ticket prices become the activity's price range.
            movement.setBudget(minPrice);
            movement.setMaxBudget(maxPrice);
        }
    }

    /**
     * The picker opens at the current moment, and the bounds are handed to the builder as given,
     * including null.
     */
    private void showDateTimePicker(SlideDateTimeListener listener,Date minDate,Date maxDate)
    {
        new SlideDateTimePicker.Builder(getSupportFragmentManager()).setListener(listener).setInitialDate(new Date())
                .setIndicatorColor(getResources().getColor(R.color.main_color)).setMinDate(minDate).setMaxDate(maxDate).build().show();
    }

    
    /**
     * On API 11 and up the task runs on the shared background executor; older versions use the
     * default execute().
     */
    private void postMovement()
    {
        if (android.os.Build.VERSION.SDK_INT >= 11)
        {
            new PostMovementTask(movement).executeOnExecutor(BackgroundExecutor.getExecutor());
        }else 
        {
            new PostMovementTask(movement).execute();
        }
    }
    
    /**
     * Posted or newPost screens return RESULT_OK to their caller. Every other case, including
     * resends, opens the manager screen flagged as a new post. Both paths finish this screen.
     */
    private void finishPosting() 
    {
        if (posted||newPost) 
        {
            setResult(Activity.RESULT_OK);
            finish();
        }else 
        {
            final Intent intent=new Intent(thisActivity,MyMovementManagerActivity.class);
            intent.putExtra("isnew_post", true);
            startActivity(intent);
            finish();
        }
    }
    
    /**
     * The update gets the working movement, the pre-edit snapshot and the accumulated
     * deleted-photo list, all passed as references.
     */
    private void updateMovement()
    {
        if (android.os.Build.VERSION.SDK_INT >= 11)
        {
            new UpdateMovementTask(movement, originalMovement, deletedPhotos).executeOnExecutor(BackgroundExecutor.getExecutor());
        }else 
        {
            new UpdateMovementTask(movement, originalMovement, deletedPhotos).execute();
        }
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.it_home_img)
        {
            SelectPictureActivity.startForResult(thisActivity, homeImgRequest);
        }
        else if (v.getId() == R.id.it_theme)
        {
            // Theme and area share MovementPostEditActivity and themeRequest; contant_type 1 marks
            // the theme, and its current value is passed in when set.
            Intent intent =new Intent(thisActivity,MovementPostEditActivity.class);
            intent.putExtra("contant_type", 1);
            if (!TextUtils.isEmpty(movement.getTheme()))
            {
                intent.putExtra("contant_value", movement.getTheme());
            }
            startActivityForResult(intent, themeRequest);
        }
        else if (v.getId() == R.id.it_class)
        {
            MovementClassActivity.startNoRecommend(thisActivity,getString(R.string.select_class_title), classRequest);
        }
        else if (v.getId() == R.id.it_start)
        {
            // With an end time set, the picker is capped at it, and the start must be on an
            // earlier day than the end. Example: end on the 10th at 18:00 and start picked on the
            // 10th at 09:00 is the same day, so it is rejected; a start on the 8th is accepted.
            // Without an end time any date is taken.
            if (movement.getEndTime()>0)
            {
                showDateTimePicker(new SlideDateTimeListener()
                {
                    @Override
                    public void onDateTimeSet(Date date)
                    {
                        if (!DateTextFormatter.isSameDay(movement.getEndTime(), date.getTime())&&date.getTime()<=movement.getEndTime())
                        {
                            movement.setStartTime(date.getTime());
                            startTimeView.setText(DateTextFormatter.formatDate(date));
                        }else 
                        {
                            ScreenUtils.showToast(MovementPostActivity.this,getString(R.string.un_start_time_1));
                        }
                    }
                },null,new Date(movement.getEndTime()));
            }else 
            {
                showDateTimePicker(new SlideDateTimeListener()
                {
                    @Override
                    public void onDateTimeSet(Date date)
                    {
                        movement.setStartTime(date.getTime());
                        startTimeView.setText(DateTextFormatter.formatDate(date));
                    }
                }, null,null);
            }
            
        }
        else if (v.getId() == R.id.it_end)
        {
            // The three end-time cases below cannot overlap (start after sign-up end, sign-up end
            // after start, both unset), so at most one picker opens. None opens when start and
            // sign-up end are equal and positive.
            if (movement.getStartTime()>0)
            {
                // With a future start the end must be on a later day than the start. With a start
                // already past, the lower bound moves to now and the end must be on a later day
                // than today.
                if (movement.getStartTime()>movement.getSignEndTime()&&movement.getStartTime()>System.currentTimeMillis()) 
                {
                    showDateTimePicker(new SlideDateTimeListener()
                    {
                        @Override
                        public void onDateTimeSet(Date date)
                        {
                            if (!DateTextFormatter.isSameDay(movement.getStartTime(), date.getTime())&&date.getTime()>=movement.getStartTime())
                            {
                                movement.setEndTime(date.getTime());
                                endTimeView.setText(DateTextFormatter.formatDate(date));
                            }else 
                            {
                                ScreenUtils.showToast(MovementPostActivity.this,getString(R.string.un_end_time_2));
                            }                            
                        }
                    },new Date(movement.getStartTime()),null);
                }else if (movement.getStartTime()>movement.getSignEndTime()&&movement.getStartTime()<System.currentTimeMillis()) 
                {
                    showDateTimePicker(new SlideDateTimeListener()
                    {
                        @Override
                        public void onDateTimeSet(Date date)
                        {
                            if (!DateTextFormatter.isSameDay(System.currentTimeMillis(),date.getTime())&&date.getTime()>=System.currentTimeMillis())
                            {
                                movement.setEndTime(date.getTime());
                                endTimeView.setText(DateTextFormatter.formatDate(date));
                            }else 
                            {
                                ScreenUtils.showToast(MovementPostActivity.this,getString(R.string.un_end_time_1));
                            }                            
                        }
                    },new Date(System.currentTimeMillis()),null);
                }
            }
            if (movement.getSignEndTime()>0)
            {
                if (movement.getSignEndTime()>movement.getStartTime()&&movement.getSignEndTime()>System.currentTimeMillis()) 
                {
                    showDateTimePicker(new SlideDateTimeListener()
                    {
                        @Override
                        public void onDateTimeSet(Date date)
                        {
                            // With a future sign-up end, a pick on that same day snaps the end to
                            // the sign-up end exactly, an earlier pick is rejected, and a later
                            // pick is taken as is.
                            if (DateTextFormatter.isSameDay(movement.getSignEndTime(), date.getTime()))
                            {
                                movement.setEndTime(movement.getSignEndTime());
                                endTimeView.setText(DateTextFormatter.formatMillis(movement.getSignEndTime()));
                            }
                           else if (date.getTime()<movement.getSignEndTime())
                            {
                                ScreenUtils.showToast(MovementPostActivity.this,getString(R.string.un_end_time_3));
                            }else 
                            {
                                movement.setEndTime(date.getTime());
                                endTimeView.setText(DateTextFormatter.formatDate(date));
                            }        
                        }
                    },new Date(movement.getSignEndTime()),null);
                }else if (movement.getSignEndTime()>movement.getStartTime()&&movement.getSignEndTime()<System.currentTimeMillis()) 
                {
                    showDateTimePicker(new SlideDateTimeListener()
                    {
                        @Override
                        public void onDateTimeSet(Date date)
                        {
                            if (!DateTextFormatter.isSameDay(System.currentTimeMillis(),date.getTime())&&date.getTime()>=System.currentTimeMillis())
                            {
                                movement.setEndTime(date.getTime());
                                endTimeView.setText(DateTextFormatter.formatDate(date));
                            }else 
                            {
                                ScreenUtils.showToast(MovementPostActivity.this,getString(R.string.un_end_time_1));
                            }                            
                        }
                    },new Date(System.currentTimeMillis()),null);
                }
            }

            // With neither time set, the end only has to be on a later day than today.
            if (movement.getStartTime()<=0&&movement.getSignEndTime()<=0) 
            {
                showDateTimePicker(new SlideDateTimeListener()
                {
                    @Override
                    public void onDateTimeSet(Date date)
                    {
                        if (!DateTextFormatter.isSameDay(System.currentTimeMillis(),date.getTime())&&date.getTime()>=System.currentTimeMillis())
                        {
                            movement.setEndTime(date.getTime());
                            endTimeView.setText(DateTextFormatter.formatDate(date));
                        }else 
                        {
                            ScreenUtils.showToast(MovementPostActivity.this,getString(R.string.un_end_time_1));
                        }                            
                    }
                },new Date(System.currentTimeMillis()),null);
            }
        }
        else if (v.getId() == R.id.it_sign_end)
        {
            // The sign-up end must be on a later day than today. With an end time, a pick on the
            // end's day snaps to the end time exactly and a pick after the end is rejected.
            // Example: today the 5th, end the 12th at 20:00; picking the 12th at 10:00 stores the
            // 12th at 20:00.
            if (movement.getEndTime()>0)
            {
                showDateTimePicker(new SlideDateTimeListener()
                {
                    @Override
                    public void onDateTimeSet(Date date)
                    {
                        // 报名截止时间不得早于当前时间
                        if (!DateTextFormatter.isSameDay(System.currentTimeMillis(),date.getTime())&&date.getTime()>=System.currentTimeMillis())
                        {
                            if (DateTextFormatter.isSameDay(movement.getEndTime(), date.getTime())) 
                            {
                                movement.setSignEndTime(movement.getEndTime());
                                signEndView.setText(DateTextFormatter.formatMillis(movement.getEndTime()));
                            }
                            else if (date.getTime()>movement.getEndTime())
                            {
                                ScreenUtils.showToast(MovementPostActivity.this, getString(R.string.un_close_time_2));
                            }else 
                            {
                                movement.setSignEndTime(date.getTime());
                                signEndView.setText(DateTextFormatter.formatDate(date));
                            }
                        }else
                        {
                            ScreenUtils.showToast(MovementPostActivity.this,
                                    getString(R.string.un_close_time_1));
                        }
                    }
                },new Date(System.currentTimeMillis()),new Date(movement.getEndTime()));
            }else 
            {
                showDateTimePicker(new SlideDateTimeListener()
                {
                    @Override
                    public void onDateTimeSet(Date date)
                    {
                        // 报名截止时间不得早于当前时间
                        if (!DateTextFormatter.isSameDay(System.currentTimeMillis(),date.getTime())&&date.getTime()>=System.currentTimeMillis())
                        {
                            movement.setSignEndTime(date.getTime());
                            signEndView.setText(DateTextFormatter.formatDate(date));
                        }else
                        {
                            ScreenUtils.showToast(MovementPostActivity.this,
                                    getString(R.string.un_close_time_1));
                        }
                    }
                },new Date(System.currentTimeMillis()),null);
            } 
        }
        else if (v.getId() == R.id.it_address)
        {
            // The map opens centred on the movement's stored coordinates.
            final Intent intent =new Intent(thisActivity,LocationActivity.class);
            intent.putExtra("EXTRA_LAT", movement.getLatitude());
            intent.putExtra("EXTRA_LNG", movement.getLongitude());
            startActivityForResult(intent, addressRequest);
        }
        else if (v.getId()==R.id.it_address_des) 
        {
            // Area text uses the same editor as the theme, marked by contant_type 2 and answered
            // under themeRequest.
            Intent intent =new Intent(thisActivity,MovementPostEditActivity.class);
            intent.putExtra("contant_type", 2);
            if (!TextUtils.isEmpty(movement.getArea()))
            {
                intent.putExtra("contant_value", movement.getArea());
            }
            startActivityForResult(intent, themeRequest);
            
        }else if (v.getId() == R.id.it_pay) 
        {
            // The pay screen gets the working movement and the current ticket ids. Its answer
            // comes back under payRequest.
            MovementPostPayActivity.launch(MovementPostActivity.this, movement, ticketIds, payRequest);
        }
        else if (v.getId() == R.id.it_intro) 
        {
            Intent intent =new Intent(thisActivity,MovementPostIntroActivity.class);
            if (movement.getIntroductionImgList()!=null) 
            {
                // The cast needs the stored list to be an ArrayList at run time.
                intent.putParcelableArrayListExtra("cloudconstant_data", (ArrayList<? extends Parcelable>) movement.getIntroductionImgList());
            }
            if (!TextUtils.isEmpty(movement.getIntroduction()))
            {
                intent.putExtra("cloudconstant_CONTENT", movement.getIntroduction());
            }
            startActivityForResult(intent, introRequest);
        }else if (v.getId() == R.id.it_circle) 
        {
            MovementPostCircleActivity.launch(this, movement.getCircleId(), movement.isBindCircle(), circleRequest);
        }
    }

    /**
     * Action 0 is back, 1 is submit and 2 is preview; any other value does nothing.
     */
    @Override
    public void onTitleBarClick(TopTitleView topTitleView, View v, int action)
    {
        if (action == 0)
        {
            onBackPressed();
        }else if (action == 1)
        {
            // 已有活动正在发布时不再重复提交
            if (!DataMigration.isPosting(this, userId))
            {
                if (validateMovement())
                {
                    // Only an existing, non-resent activity is updated. A resend is also posted,
                    // so it is always added as a new activity.
                    if(posted&&!resended)
                    {
                        updateMovement();
                    }else 
                    {
                        postMovement();
                    }
                }
            }else 
            {
                ScreenUtils.showToast(thisActivity, R.string.is_posting);
            }
        }
        else if (action == 2)
        {
            
            if (validateMovement()) 
            {
                // Zeroing sign-up data for a resend preview changes the working movement itself,
                // so the change is carried into the later submission.
                if (resended)
                {
                    movement.setSignUpNumber(0);
                    movement.setSignUpUserList(null);
                }
                MovementActivity.launchPreview(thisActivity, movement, circleInfo);
            }
            
        }
    }

    /**
     * Runs updateActivity off the main thread and, when images still need uploading, marks the
     * activity as posting in local storage. Afterwards it starts the upload service and ends the
     * screen.
     */
    private class UpdateMovementTask extends BaseAsyncTask<Void, Void, RequestResult>
    {
        private final List<String> deletedPhotos;

        private final Movement movement;

        private final Movement originalMovement;

        public UpdateMovementTask(Movement movement, Movement originalMovement, List<String> deletedPhotos)

        {
            super(MovementPostActivity.this);
            this.deletedPhotos = deletedPhotos;
            this.movement = movement;
            this.originalMovement = originalMovement;
        }

        @Override
        protected RequestResult doInBackground(Void... params)
        {
            // ticketIds is read from the outer field when the request runs, not captured at
            // construction.
            RequestResult result=ActivityApi.updateActivity(thisActivity, userId,movement.getId(), deletedPhotos, originalMovement, movement,ticketIds);
            if (result != null&& result.isSuccess())
            {
                // Only a movement without an id clears the draft.
                if (TextUtils.isEmpty(movement.getId()))
                {
                    AccountStore.clearDraft(thisActivity, userId);
                }
                
                // An upload is needed when the cover or any introduction image is not a remote
                // path. The loop stops at the first local one.
                boolean needUpload=false;
                if (!StringHelper.isRemotePath(movement.getHomeImgUrl()))
                {
                    needUpload = true;
                }
                
                //判断图片是否存在
                if (!needUpload)
                {
                    if (movement.getIntroductionImgList() != null)
                    {
                        for (final ActivityObjectIntroduceImage image : movement.getIntroductionImgList())
                        {
                            if (!StringHelper.isRemotePath(image.getImgUrl()))
                            {
                                needUpload = true;
                                break;
                            }
                        }
                    }
                }
                //需要上传图片则将活动存入缓存
                if (needUpload) 
                {
                    // The local copy is stored under the activity's id with status POSTING, so
                    // other screens can see an upload is under way.
                    movement.setPostStatus(ActivityObject.PostStatus.POSTING);
                    DataMigration.updateLocalMovement(MovementPostActivity.this, SessionManager2.getUserId(session), movement.getId(), movement);
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(RequestResult result)
        {
            super.onPostExecute(result);
            if (result != null && result.isSuccess())
            {
                // Only local paths are passed on: the cover when it is not remote, and only the
                // introduction images that are not remote. The service is not started when there
                // are none.
                final Intent intent = new Intent(thisActivity, UploadMovementService.class);
                intent.putExtra("cloudconstant_data", movement);
                boolean needUpload=false;
                if (!StringHelper.isRemotePath(movement.getHomeImgUrl())) 
                {
                    needUpload = true;
                    intent.putExtra("EXTRA_HOME", movement.getHomeImgUrl());
                }
                if (movement.getIntroductionImgList() != null)
                {
                    ArrayList<ActivityObjectIntroduceImage> introduceImages=new ArrayList<ActivityObjectIntroduceImage>();
                    for (int i=0,size=movement.getIntroductionImgList().size();i<size;i++)
                    {
                        String fullPath=movement.getIntroductionImgList().get(i).getImgUrl();
                        if (!StringHelper.isRemotePath(fullPath)) 
                        {
                            introduceImages.add(movement.getIntroductionImgList().get(i));
                        }
                    }
                    
                    if (introduceImages.size()>0)
                    {
                        needUpload = true;
                        intent.putParcelableArrayListExtra("cloudconstant_listdata", introduceImages);
                    }
                }
                if (needUpload)
                {
                    try
                    {
                        startService(intent);
                    }
                    catch (Throwable e)
                    {
                        // A failed service start is only printed; the result handling below still
                        // runs.
                        e.printStackTrace();
                    }
                }

                // These codes are checked inside the success branch. -1000 shows the no-update
                // message, any other non-zero code shows the server text, and only 0 finishes the
                // screen.
                if (result.getErrorNo() == -1000)
                {
                    ScreenUtils.showToast(thisActivity, R.string.movement_wont_update);
                }
                else if (result.getErrorNo() != 0)
                {
                    ScreenUtils.showToast(thisActivity, result.getText());
                }else 
                {
                    finishPosting();
                }
            }
            else
            {
                RequestHelper.showResultError(thisActivity, result);
            }
        }
    }

    /**
     * Adds the activity through addActivity off the main thread and records it locally with status
     * POSTING. Afterwards it starts the upload service with the cover and introduction images and
     * ends the screen.
     */
    private class PostMovementTask extends BaseAsyncTask<Void, Void, RequestResult>
    {
        private final Movement movement;

        public PostMovementTask(Movement movement)
        {
            super(MovementPostActivity.this);
            this.movement = movement;
        }

        @Override
        protected RequestResult doInBackground(Void... params)
        {
            // On success the result data is the new activity id as a String.
            RequestResult result=ActivityApi.addActivity(thisActivity, userId, movement);
            if (result != null && result.isSuccess())
            {
                String id=(String) result.getData();
                
                // Must run before setId below, which would make the id non-empty. Only a movement
                // without an id that is not a resend came from the draft or a blank form.
                if (!resended && TextUtils.isEmpty(movement.getId()))
                {
                    AccountStore.clearDraft(thisActivity, userId); 
                }
                // The old id picks the local record. A stored local movement with id "x" has that
                // record replaced under "x" with the new id, while a draft or blank form (id null)
                // is saved as a new local record.
                String orginId = movement.getId();
                movement.setId(id);
                // 改变状态
                movement.setPostStatus(ActivityObject.PostStatus.POSTING);
                if (orginId != null)
                {
                    DataMigration.updateLocalMovement(MovementPostActivity.this, userId, orginId, movement);
                }
                else
                {
                    DataMigration.saveLocalMovement(MovementPostActivity.this, userId, movement);
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(RequestResult result)
        {
            super.onPostExecute(result);

            if (result != null && result.isSuccess())
            {
                try
                {
                    // Unlike the update, the cover path is always passed, and the whole
                    // introduction list is passed whenever it is non-empty, remote or not.
                    final Intent intent = new Intent(thisActivity, UploadMovementService.class);
                    intent.putExtra("cloudconstant_data", movement);
                    intent.putExtra("EXTRA_HOME", movement.getHomeImgUrl());
                    if (movement.getIntroductionImgList() != null&& !movement.getIntroductionImgList().isEmpty())
                    {
                        intent.putParcelableArrayListExtra("cloudconstant_listdata",
                                (ArrayList<? extends Parcelable>) movement.getIntroductionImgList());
                    }
                    startService(intent);
                }
                catch (Throwable e)
                {
                    e.printStackTrace();
                }

                // Runs even if the service could not be started, so the screen still closes after
                // a successful add.
                finishPosting();
            }
            else
            {
                RequestHelper.showResultError(thisActivity, result);
            }
        }
    }
}
