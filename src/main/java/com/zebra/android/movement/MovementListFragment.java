/*
 * Lists the user's consigned activities in pages of 20 and reloads them when a launched detail
 * screen returns success. The base class is kept from loading on its own, so onCreate starts the
 * first load. requestData fetches the data, and each response goes through onProgress into
 * appendPage, which replaces the shared movements list on page 1 and appends otherwise.
 * onPageResult then corrects the hasNext flag from the page size, and getPrevPage turns that flag
 * into the next page number. The list and the last page survive recreation through the saved
 * instance state.
 */
package com.zebra.android.movement;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.zebra.android.R;
import com.zebra.android.bo.Movement;
import com.zebra.android.bo.MovementPageListEntry;
import com.zebra.android.ui.BarCodeCheckActivity;
import com.zebra.android.ui.ZebraActivity;
import com.zebra.android.ui.base.BaseRefreshListFragment;
import com.zebra.android.ui.lightui.EmptyViewConfig;

import app.account.SessionManager;
import app.account.SessionManager2;
import app.api.ConsignationApi;
import app.dialog.DialogBuilder;
import app.http.RequestResult;
import task.ListDataCallback;
import session.Session;
import common.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class MovementListFragment extends BaseRefreshListFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener
{
    private static final int FIRST_PAGE = 1;

    private MovementPageListEntry pageEntry;

    private Session session;

    /**
     * Shared by reference with the adapter; items are only added or cleared in place.
     */
    private final List<Movement> movements = new ArrayList<Movement>();
    private MovementListAdapter3 adapter;

    private Movement pendingMovement = new Movement();

    private static final int PAGE_SIZE = 20;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.session = SessionManager.getSession(this.getActivity());
        if (savedInstanceState != null) {
            pageEntry = savedInstanceState.getParcelable("state_data2post");
            ArrayList<Movement> list = savedInstanceState
                    .getParcelableArrayList("state_listdata2");
            if (list != null) {
                movements.addAll(list);
            }
        }
        this.adapter = new MovementListAdapter3(this.getActivity(), movements, MovementRecyclerAdapter.VIEW_TYPE_GRID);
        // Only the see action does anything: it sets the movement's publisher id to the current
        // user's id before opening the signed-up list.
        adapter.setOnActionListener(new MovementListAdapter3.OnMovementActionListener() {
            @Override
            public void onEditClicked(Movement movement) {

            }

            @Override
            public void onCheckClicked(Movement movement, Button btn) {
            }

            @Override
            public void onSeeClicked(Movement movement) {
                // 可查看的人合集
                movement.setPublisherUserId(SessionManager2.getUserId(MovementListFragment.this.session));
                SignedUpActivity.start(MovementListFragment.this.getActivity(),movement,true);
            }
        });
        // shouldAutoLoad is false, so this is the only initial load; a restored instance with a
        // saved page keeps its saved data.
        if (savedInstanceState == null || pageEntry == null) {
            startLoad(FIRST_PAGE, false);
        }

    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    /**
     * 保存活动列表内容
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (!movements.isEmpty()) {
            outState.putParcelableArrayList("state_listdata2",
                    (ArrayList) movements);
        }
        if (pageEntry != null) {
            outState.putParcelable("state_data2post", pageEntry);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the one onItemClick uses to open MovementActivity. A successful return
        // reloads page 1 with force set, which skips the consigned-activity request in
        // requestData.
        if(resultCode == Activity.RESULT_OK && requestCode == 1){
            startLoad(FIRST_PAGE, true);
        }
    }

    @Override
    protected boolean shouldAutoLoad() {
        return false;
    }

    @Override
    protected void onEmptyViewCreated(View emptyView) {
    }

    @Override
    protected void onFooterLoaderReady(EmptyViewConfig footerLoader) {
        footerLoader.setMessages(R.string.common_loading, R.string.no_movement_yet);
    }

    @Override
    protected void onListReady(ListView listView)
    {
        listView.setOnItemClickListener(this);
        listView.setDividerHeight(0);
        listView.setAdapter(adapter);
    }

    @Override
    protected boolean hasMoreData()
    {
        return movements.isEmpty();
    }

    @Override
    protected int getPrevPage()
    {
        // The next page is one past the current page while the entry reports more, e.g. page 2
        // with hasNext gives 3; -1 signals there is no further page.
        return pageEntry != null && pageEntry.isHasNext() ? pageEntry.getPageNo() + 1 : -1;
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.bt_find:
                ZebraActivity.startWithTabAndSource(getActivity(), "TAG_TAB_MAIN", "MOVEMENT");
                getActivity().finish();
                break;
        }
    }

    private void appendPage(MovementPageListEntry pageList) {
        // The latest page is stored first so getPrevPage and state saving see it.
        this.pageEntry = pageList;
        // Page 1 means a reload, so earlier items are dropped; e.g. the forced refresh from
        // onActivityResult replaces the list instead of duplicating it.
        if (pageList.getPageNo() == FIRST_PAGE) {    // if first page called
            movements.clear();
        }
        if (pageList.getActivities() != null) {
            movements.addAll(pageList.getActivities());
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onProgress(Object... values) {
        if (values[0] instanceof MovementPageListEntry) {
            MovementPageListEntry pageList = (MovementPageListEntry) values[0];
            this.appendPage(pageList);
        }
    }

    @Override
    protected RequestResult requestData(ListDataCallback callback, int pageNo, boolean force){
        // A detached fragment has no context for the API calls; the null it returns is skipped by
        // onPageResult.
        if ((getActivity() == null)) {
            return null;
        }
        String userId= SessionManager2.getUserId(session);
        RequestResult result = null;
        // An unforced first-page load first fetches the consigned-activity entry and delivers it
        // as its own progress step; the paged request below follows on every call.
        if(pageNo == FIRST_PAGE && !force){
            result = ConsignationApi.getConsignedActivity(getActivity(), userId);
            if (result != null && result.isSuccess()) {
                MovementPageListEntry pageList = (MovementPageListEntry) result.getData();
                callback.onProgress(pageList);
            }
        }
        // Only this paged result is returned, so it is the one onPageResult inspects and adjusts.
        result = ConsignationApi.getConsignedActivityPage(getActivity(), userId, pageNo, PAGE_SIZE);
        if (result != null && result.isSuccess()) {
            MovementPageListEntry pageList = (MovementPageListEntry) result.getData();
            callback.onProgress(pageList);
        }
        return result;
    }

    @Override
    protected void onPageResult(RequestResult result){
        if (result != null && result.isSuccess()) {
            MovementPageListEntry pageList = (MovementPageListEntry) result.getData();
            // The flag is inferred from page size. A page reporting no next page but holding 20
            // items is switched to hasNext. A page reporting a next page with, say, 7 items is
            // switched off. A null activity list leaves a true flag unchanged.
            if(!pageList.isHasNext()){ // if next sign not update
                pageList.setHasNext(pageList.getActivities() != null && pageList.getActivities().size() >= PAGE_SIZE);
            }else if(pageList.getActivities() != null && pageList.getActivities().size() < PAGE_SIZE){
                pageList.setHasNext(false);
            }
        }
    }



    @Override
    public void onItemClick(AdapterView<?> parent, final View view, int position, long id)
    {
        Movement movement = (Movement) parent.getItemAtPosition(position);
        // Blocked activities (status 0) only show a notice that cannot be dismissed; every other
        // item opens the detail screen with request code 1, so its result can trigger a reload.
        if(movement.getActivityStatus() == 0){
            DialogBuilder dialog = new DialogBuilder(getActivity());
            dialog.setText(getString(R.string.is_block_movement));
            dialog.makeNotCancelable();
            dialog.show();
            dialog.setTitle("");
        }else{
            MovementActivity.launchFromFragmentForResult(this, movement, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The length check guards against an empty result array. Only a grant at index 0 opens the
        // barcode screen with pendingMovement; otherwise a toast reports the failure.
        if(requestCode == 0x7e && grantResults != null && grantResults.length > 0){
            if(grantResults[0] == PackageManager.PERMISSION_GRANTED){
                BarCodeCheckActivity.launch(this.getActivity(), this.pendingMovement);
            }else{
                ScreenUtils.showToast(this.getContext(), R.string.fail_take_photo);
            }
        }
    }
}
