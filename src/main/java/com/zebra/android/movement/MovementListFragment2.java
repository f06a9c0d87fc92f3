/*
 * Lists the movements the user published, merged with movements kept locally that are still
 * posting or failed to post. requestData loads the local list and one or two server pages, and
 * each is pushed through onProgress. A List replaces publishMovements, while a page entry goes to
 * applyPage and updates postedMovements. Both paths rebuild visibleMovements, the adapter's list,
 * with local entries first and posted duplicates dropped. A local broadcast receiver, registered
 * in onCreate and unregistered in onDestroy, updates a visible movement's post status when an
 * upload ends, and the lists, page entry and loaded flag survive in the instance state bundle.
 */
package com.zebra.android.movement;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zebra.android.R;
import com.zebra.android.bo.ActivityObject;
import com.zebra.android.bo.Movement;
import com.zebra.android.bo.MovementPageListEntry;
import com.zebra.android.data.DataMigration;
import com.zebra.android.ui.BarCodeCardActivity;
import com.zebra.android.ui.BarCodeCheckActivity;
import com.zebra.android.ui.PostMovementGuideActivity;
import com.zebra.android.ui.base.BaseRefreshListFragment;

import app.account.AuthActions;
import app.account.SessionManager2;
import app.api.ActivityApi;
import app.api.RequestHelper;
import app.dialog.BottomButtonDialog;
import app.dialog.DialogBuilder;
import app.http.RequestResult;
import app.http.ResultCallback2;
import alert.ConfirmDialog;
import task.ListDataCallback;
import session.Session;
import common.ScreenUtils;

import java.util.ArrayList;
import java.util.List;
import app.account.SessionManager;

public class MovementListFragment2 extends BaseRefreshListFragment implements View.OnClickListener,AdapterView.OnItemClickListener {
  private static final int PAGE_SIZE = 20;
  private static final int REQUEST_POST_MOVEMENT = 100;
  private static final int REQUEST_REFRESH = 3;
  private static final int REQUEST_DELEGATE_PICKUP = 101;
  private static final int REQUEST_DELEGATE_REMOVE = 102;
  private static final int PAGE_FIRST = 1;

  /**
   * Bound to the thread that constructs the fragment and passed to cancelActivity along with its
   * result callback.
   */
  private final Handler handler=new Handler();

  //分页数据
  private MovementPageListEntry pageEntry;

  //已发布的
  private final List<Movement> postedMovements = new ArrayList<Movement>();
  //未发布成功的活动
  private final List<Movement> publishMovements = new ArrayList<Movement>();
  //当前显示的
  private final List<Movement> visibleMovements = new ArrayList<Movement>();

  /**
   * Starts as an empty Movement, so a permission result that arrives before any check click still
   * has a non-null movement to pass on.
   */
  private Movement selectedMovement=new Movement();

  private MovementListAdapter3 adapter;

  private BroadcastReceiver uploadReceiver;

  //账户信息
  private Session account;

  //页面状态
  private boolean loaded;

  public MovementListFragment2(){
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    account= SessionManager.getSession(getActivity());
    if(savedInstanceState!=null){
      pageEntry = savedInstanceState.getParcelable("state_data2post");
      ArrayList<? extends Movement> data=savedInstanceState.getParcelableArrayList("state_listdata2");
      if(data!=null){
        this.postedMovements.addAll(data);
      }
      data=savedInstanceState.getParcelableArrayList("state_listdata2publish");
      if(data!=null){
        this.publishMovements.addAll(data);
      }
      data=savedInstanceState.getParcelableArrayList("state_listdata2visible");
      if(data!=null){
        this.visibleMovements.addAll(data);
      }
      loaded=savedInstanceState.getBoolean("state_state2",false);
    }

    // The adapter shares visibleMovements itself, so every change to that list must be followed by
    // notifyDataSetChanged.
    adapter = new MovementListAdapter3(getActivity(), visibleMovements, 1);

    registerUploadReceiver();
    adapter.setOnActionListener(new MovementListAdapter3.OnMovementActionListener() {
      @Override
      public void onEditClicked(Movement movement) {
        // An expired movement opens the posting guide instead of the cancel confirmation.
        if(movement.isExpired()) {
          PostMovementGuideActivity.start(getActivity());
        }else{
          cancelMovement(movement);
        }
      }

      @Override
      public void onSeeClicked(Movement movement) {
        // The current user is set as publisher before opening the sign-up list.
        movement.setPublisherUserId(SessionManager2.getUserId(account));
        SignedUpActivity.start(MovementListFragment2.this.getActivity(), movement, true);
      }

      @Override
      public void onCheckClicked(Movement movement,final Button button) {
        selectedMovement=movement;
        MovementCollectTask.start(getActivity(),selectedMovement,new MovementCollectTask.ToggleListener() {
          @Override
          public void onMovementUpdated(Movement movement2) {
            // After the toggle, the button text is chosen from the updated movement, using one
            // label for activity status 3 and the other label for any other status.
            button.setText(getString(movement2.getActivityStatus()==3? R.string.i_bt_show_movement: R.string.i_bt_hide_movement));
          }
        });

      }
    });

    // Page 1 is loaded only when the fragment starts without a saved bundle, even if that bundle
    // turned out to hold no rows.
    if(savedInstanceState==null){
      startLoad(1,false);
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Pairs with the registration in onCreate so the receiver does not outlive the fragment.
    unregisterUploadReceiver();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    if(!postedMovements.isEmpty()){
      outState.putParcelableArrayList("state_listdata2",(ArrayList<? extends Parcelable>)postedMovements);
    }

    if(!publishMovements.isEmpty()){
      outState.putParcelableArrayList("state_listdata2publish",(ArrayList<? extends Parcelable>)publishMovements);
    }
    if(!visibleMovements.isEmpty()){
      outState.putParcelableArrayList("state_listdata2visible",(ArrayList<? extends Parcelable>)visibleMovements);
    }
    if(pageEntry!=null){
      outState.putParcelable("state_data2post", pageEntry);
    }
    outState.putBoolean("state_state2",loaded);
  }

  @Override
  public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (resultCode == Activity.RESULT_OK) {
      // REQUEST_REFRESH, PAGE_FIRST and REQUEST_POST_MOVEMENT all reload page 1 by force.
      // PAGE_FIRST counts here because onItemClick uses it as the request code for detail screens.
      if(requestCode==REQUEST_REFRESH){
        startLoad(PAGE_FIRST,true);
      }else if (requestCode == PAGE_FIRST || requestCode == REQUEST_POST_MOVEMENT ) {
        startLoad(PAGE_FIRST,true);
      }
    }
  }

  @Override
  protected boolean useFooterLoader() {
    return false;
  }

  @Override
  protected boolean shouldAutoLoad() {
    return false;
  }

  @Override
  protected void onEmptyViewCreated(final View view) {
    TextView txt= (TextView) view.findViewById(R.id.tip);
    txt.setText(R.string.no_movement_yet);
    Button button = ((Button) view.findViewById(R.id.bt_find));
    button.setText(R.string.post_movement);
    button.setOnClickListener(this);
  }

  @Override
  protected void onListReady(final ListView list) {
    list.setOnItemClickListener(this);
    list.setDividerHeight(0);
    list.setAdapter(adapter);
  }

  @Override
  protected boolean hasMoreData() {
    return visibleMovements.isEmpty();
  }

  @Override
  protected int getPrevPage() {
    // Paging depends only on the hasNext flag of the last applied page, which onPageResult may
    // turn on for full pages.
    return pageEntry != null && pageEntry.isHasNext()? pageEntry.getPageNo()+1: -1;
  }

  @Override
  public void onClick(View view) {
    if(view.getId()==R.id.bt_find){
      // Posting requires a logged-in user, and DataMigration.isPosting blocks a second post while
      // one is still in progress by showing a toast instead.
      if(!SessionManager2.hasUser(account)) {
        AuthActions.promptLogin(getActivity());
      }else if(!DataMigration.isPosting(getActivity(), SessionManager2.getUserId(account))){
        PostMovementGuideActivity.start(getActivity());
      }else{
        ScreenUtils.showToast((Context)getActivity(),R.string.is_posting);
      }
    }
  }


  private void cancelMovement(final Movement movement) {
    final DialogBuilder dialog = new DialogBuilder(getActivity());
    dialog.setText(getString(R.string.movement_cancel_confirm));
    dialog.show();
    dialog.setTitle("");
    dialog.getDialog().setConfirmListener(new ConfirmDialog.ConfirmListener() {
      @Override
      public void onConfirm(ConfirmDialog d1) {
        d1.dismiss();

        ActivityApi.cancelActivity(getActivity(),SessionManager2.getUserId(account),movement.getActivityId(),handler,new ResultCallback2() {
          @Override
          public void onResult(RequestResult result) {
            // Success reloads page 1 by force. Error -403 gets its own non-cancelable dialog, and
            // any other failure, including a null result, goes to the shared error display.
            if(result!=null&&result.isSuccess()){
              startLoad(PAGE_FIRST,true);
            }else{
              if(result!=null&&result.getErrorNo()==-403) {
                DialogBuilder failDialog = new DialogBuilder(getActivity());
                failDialog.setText(getString(R.string.movement_cancel_fail_dialog_text));
                failDialog.makeNotCancelable();
                failDialog.setMessage(getString(R.string.i_knew));
                failDialog.show();
              }else{
                RequestHelper.showResultError(getActivity(),result);
              }
            }
          }
        });
      }
    });
  }

  private void showMovementMenu(final Movement selected) {
    if (selected.isExpired()) {
      MovementPostActivity.launchResend(this, selected.getActivityId(), REQUEST_POST_MOVEMENT);
    } else if(selected.getPostStatus()!=null){
      MovementPostActivity.launchEdit(this, selected, postedMovements.contains(selected), true, REQUEST_POST_MOVEMENT);
    } else {
      final String[] options = new String[]{
          getString(R.string.movement_barcode), getString(R.string.add_delegated), getString(R.string.remove_delegated)
      };
      final BottomButtonDialog dialog = new BottomButtonDialog(getActivity());
      dialog.setTag(selected);
      dialog.setItemListener(new BottomButtonDialog.ItemSelectListener() {
        @Override
        public void onItemSelected(View view, int position, String itemText, Object tag) {
          Movement movement = (Movement) tag;
          if (position == 0) {// 核销码
            BarCodeCardActivity.startMovementCard(MovementListFragment2.this.getActivity(), movement);
          } else if (position == 1) {
            DelegatePickupActivity.launch(MovementListFragment2.this, movement, REQUEST_DELEGATE_PICKUP);
          } else if (position == 2) {
            DelegateRemoveActivity.launch(MovementListFragment2.this, movement, REQUEST_DELEGATE_REMOVE);
          }
        }
      });
      dialog.showList(options, null);
    }
  }

  private void registerUploadReceiver(){
    // A receiver that already exists is unregistered before being registered again, so
    // LocalBroadcastManager never holds it twice.
    if(uploadReceiver==null){
      uploadReceiver = new BroadcastReceiver(){

        @Override
        public void onReceive(final Context context, final Intent intent) {
          Movement entry = intent.getParcelableExtra("cloudconstant_data");
          boolean success = intent.getBooleanExtra("cloudconstant_type", false);
          Movement current = null;
          // The broadcast is matched to a visible row by activity id, and only the first match is
          // updated.
          for(Movement m: visibleMovements){
            if(m.getActivityId().equals(entry.getActivityId())){
              current = m;
              break;
            }
          }
          if(current!=null){
            if(success){
              // On success the row's post status is cleared and it moves from the local list to
              // the posted list, then page 1 is reloaded by force.
              current.setPostStatus(null);
              if(publishMovements.contains(current)){
                publishMovements.remove(current);
              }
              if(!postedMovements.contains(current)){
                postedMovements.add(current);
              }

              adapter.notifyDataSetChanged();
              startLoad(PAGE_FIRST,true);
            }else{
              // Marking the row FAILED makes onItemClick treat it as a failed post.
              current.setPostStatus(ActivityObject.PostStatus.FAILED);
              adapter.notifyDataSetChanged();
            }
          }
        }
      };
    }else{
      unregisterUploadReceiver();
    }
    LocalBroadcastManager.getInstance(getActivity()).registerReceiver(uploadReceiver, new IntentFilter("com.zebra.core.upload.movement"));
  }

  private void unregisterUploadReceiver(){
    LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(uploadReceiver);
  }

  private void applyPage(MovementPageListEntry entry) {
    this.pageEntry=entry;

    // Page 1 replaces postedMovements, and later pages append to it.
    if (this.pageEntry.getPageNo() == PAGE_FIRST) {
      this.postedMovements.clear();
    }

    if (this.pageEntry.getActivities() != null) {
      this.postedMovements.addAll(this.pageEntry.getActivities());
    }

    this.visibleMovements.clear();
    if(!publishMovements.isEmpty()) {
      this.visibleMovements.addAll(publishMovements);

      //未发布成功的在前, 已发布列表中的同一活动只显示一次
      List<Movement> clones=new ArrayList<Movement>(postedMovements);
      // Each local entry is first unlocked and then locked only if a posted entry has the same
      // activity id. For example, local [A, B] and posted [A', C], where A' shares A's id, give
      // visible [A locked, B, C].
      for(Movement m : publishMovements) {
        m.setLocked(false);
        Movement same = null;
        for (Movement o : clones) {
          if (o.getActivityId().equals(m.getActivityId())) {
            same = o;
            m.setLocked(true);
            break;
          }
        }
        if (same != null) {
          // Only the first posted match per id is removed from the copy, so the posted list itself
          // keeps every entry.
          clones.remove(same);
        }
      }
      this.visibleMovements.addAll(clones);
    }else{
      visibleMovements.addAll(postedMovements);
    }

    adapter.notifyDataSetChanged();
  }

  /**
   * Runs the same merge as applyPage without changing any page data. It is used after the local
   * list is replaced or a local entry is removed.
   */
  private void refreshVisibleList() {
    this.visibleMovements.clear();
    if(!publishMovements.isEmpty()) {
      this.visibleMovements.addAll(publishMovements);

      //未发布成功的在前, 已发布列表中的同一活动只显示一次
      List<Movement> clones=new ArrayList<Movement>(postedMovements);
      for(Movement m : publishMovements) {
        m.setLocked(false);
        Movement same = null;
        for (Movement o : clones) {
          if (o.getActivityId().equals(m.getActivityId())) {
            same = o;
            m.setLocked(true);
            break;
          }
        }
        if (same != null) {
          clones.remove(same);
        }
      }
      this.visibleMovements.addAll(clones);
    }else{
      visibleMovements.addAll(postedMovements);
    }

    adapter.notifyDataSetChanged();
  }

  @Override
  protected void onProgress(Object... objects) {
    Object ext=objects[0];
    // The type of the first argument decides the path: a page entry updates the posted rows, and a
    // List replaces the local rows.
    if(ext instanceof MovementPageListEntry){
      applyPage((MovementPageListEntry)ext);
    }else if(ext instanceof List){
      List<Movement> movements=(List<Movement>)ext;
      // The local list is replaced wholesale, so entries that were deleted locally disappear from
      // the view.
      publishMovements.clear();
      publishMovements.addAll(movements);
      refreshVisibleList();
    }
  }

  @Override
  protected RequestResult requestData(final ListDataCallback callback, int nextPage, final boolean force) {
    RequestResult result=null;
    final String userId = SessionManager2.getUserId(account);
    // A detached fragment returns null before any request is made.
    if(getActivity()==null) {
      return null;
    }
    int postSize = postedMovements.size();
    // Page 1 starts at offset 0 and later pages start after the posted rows already held; for
    // example 20 held gives offset 20.
    int offset = nextPage == 1 ? 0 : postSize;
    //首页或强制刷新时 加载本地待发布的活动
    if(nextPage==PAGE_FIRST||force) {
      // The local list goes to the callback before any server page, so unfinished posts are merged
      // in ahead of the server data.
      List<Movement> posting = DataMigration.loadLocal(getActivity(), userId);
      callback.onProgress(posting);
    }
    //首页且非强制刷新时 先加载一页发布列表
    if(nextPage==PAGE_FIRST&&!force){
      // On a non-forced first load, an extra page from loadReleaseActivityList is applied first.
      // The typed request below then follows, and if its page number is 1, applyPage clears the
      // rows again before adding its own.
      RequestResult r = ActivityApi.loadReleaseActivityList(getActivity(), userId, PAGE_SIZE);
      if(r!=null&&r.isSuccess()){
        callback.onProgress((MovementPageListEntry) r.getData());
      }
    }
    result = ActivityApi.loadReleaseActivityListByType(getActivity(), userId, offset, nextPage, PAGE_SIZE);
    if(result!=null&&result.isSuccess()){
      callback.onProgress((MovementPageListEntry) result.getData());
    }
    return result;
  }

  @Override
  protected void onPageResult(RequestResult result) {
    if(result!=null&&result.isSuccess()){
      MovementPageListEntry data = (MovementPageListEntry) result.getData();
      // A page the server marks as last still gets hasNext when it is full; for example 20 rows
      // give true and 12 rows give false.
      if(!data.isHasNext()){
        data.setHasNext(data.getActivities()!=null&&data.getActivities().size() >= PAGE_SIZE);
      }
    }
  }

  @Override
  public void onItemClick(final AdapterView<?> parent, View view, final int position, final long id) {
    Movement movement = (Movement) parent.getItemAtPosition(position);
    // An activity status of 0 shows a non-cancelable notice instead of navigating.
    if(movement.getActivityStatus()== 0){
      final DialogBuilder dialog = new DialogBuilder(getActivity());
      dialog.setText(getString(R.string.is_block_movement));
      dialog.makeNotCancelable();
      dialog.show();
      dialog.setTitle("");
    }else {
      ActivityObject.PostStatus postStatus=movement.getPostStatus();
      // A movement still posting opens in preview rather than as a published detail.
      if (postStatus == ActivityObject.PostStatus.POSTING) {
        MovementActivity.launchPreviewFromFragment(this, movement, null);
      } else if (postStatus == ActivityObject.PostStatus.FAILED) {
        // A failed post acts only if it is also in the posted list: it opens the detail screen and
        // deletes the local copy in the background. Otherwise the tap does nothing.
        if (postedMovements.contains(movement)) {
          MovementActivity.launchFromFragmentForResult(this, movement, PAGE_FIRST);
          new RemoveMovementTask(movement).execute();
        }
      } else {
        MovementActivity.launchFromFragmentForResult(this, movement, PAGE_FIRST);
      }
    }
  }

  /**
   * Deletes a local saved movement off the main thread, then removes it from publishMovements and
   * rebuilds the view. Both steps are skipped once the fragment is detached.
   */
  private class RemoveMovementTask extends AsyncTask<Void,Void,Void> {
    private final Movement movement;
    RemoveMovementTask(Movement movement){
      this.movement=movement;
    }

    @Override
    protected Void doInBackground(Void... params) {
      if(getActivity()!=null) {
        DataMigration.deleteLocal(getActivity(), SessionManager2.getUserId(account), movement.getActivityId());
      }
      return null;
    }

    @Override
    protected void onPostExecute(final Void result) {
      super.onPostExecute(result);
      if(getActivity()!=null){
        publishMovements.remove(movement);
        refreshVisibleList();
      }
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Request code 126 launches the barcode check for selectedMovement when the first permission
    // is granted and shows a toast when it is refused. An empty result array is ignored.
    if(requestCode==126){
      if(grantResults!=null&&grantResults.length>0){
        if(grantResults[0]== PackageManager.PERMISSION_GRANTED){
          BarCodeCheckActivity.launch(getActivity(),selectedMovement);
        }else{
          ScreenUtils.showToast(getContext(),R.string.fail_take_photo);
        }
      }
    }
  }
}
