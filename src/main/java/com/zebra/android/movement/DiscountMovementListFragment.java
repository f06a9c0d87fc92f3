/*
 * Shows the signed-in user's discount activities as a paged, refreshable list and sends each
 * tapped item to a blocked notice, a status screen or sign-up. requestData picks a cursor, fetches
 * one page of PAGE_SIZE items and passes it on as progress. onProgress hands each page to
 * appendPage, which fills the shared movements list that the adapter renders. The cursor field
 * links these steps: appendPage clears the list only when the request just made used cursor 0. A
 * restored instance rebuilds the list and last page from the saved bundle and does not load again.
 */
package com.zebra.android.movement;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zebra.android.R;
import com.zebra.android.bo.DiscountMovement;
import com.zebra.android.bo.DiscountMovementPageListEntry;
import com.zebra.android.bo.Movement;
import com.zebra.android.ui.base.BaseRefreshListFragment;

import app.account.SessionManager;
import app.account.SessionManager2;
import app.api.DiscountApi;
import app.dialog.DialogBuilder;
import app.http.RequestResult;
import task.ListDataCallback;
import session.Session;

import java.util.ArrayList;
import java.util.List;

public class DiscountMovementListFragment extends BaseRefreshListFragment implements AdapterView.OnItemClickListener
{
	/**
	 * 每页动态条数
	 */
	private static final int PAGE_SIZE = 10;

	/**
	 * Backing list shared with the adapter by reference, so it is changed in place and each change
	 * is followed by notifyDataSetChanged.
	 */
	private final List<DiscountMovement> movements = new ArrayList<DiscountMovement>();

	private MovementJoinedAdapter adapter;

	private Activity activity;

	private DiscountMovementPageListEntry pageEntry;

	private Session session;

	/**
	 * Cursor sent with the latest request; 0 means a fresh first page.
	 */
	private long cursor;

    /**
     * Set only once a page request succeeds; onResume waits for it before updating the footer.
     */
    private boolean loaded = false;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.activity = getActivity();
		this.session = SessionManager.getSession(getActivity());
		// A restored fragment rebuilds its list from the bundle, and the load below is skipped.
		if (savedInstanceState != null)
		{
			pageEntry = savedInstanceState.getParcelable("state_data");
			ArrayList<DiscountMovement> list = savedInstanceState.getParcelableArrayList("state_listdata");
			if (list != null)
			{
				movements.addAll(list);
			}
		}
		this.adapter = new MovementJoinedAdapter(activity,null,movements);
		if(savedInstanceState == null){
			startLoad(1,false);
		}
	}

	/**
	 * 保存活动列表内容
	 */
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		if (!movements.isEmpty())
		{
			outState.putParcelableArrayList("state_listdata", (ArrayList)movements);
		}
		if (pageEntry != null)
		{
			outState.putParcelable("state_data", pageEntry);
		}
	}

	@Override
    protected void onListReady(ListView listView)
    {
        listView.setOnItemClickListener(this);
		listView.setAdapter(adapter);
		listView.setBackgroundColor(getResources().getColor(R.color.bg_grey));
    }

	@Override
	public void onResume(){
		super.onResume();
		// Re-shows the footer state on return, but only after at least one successful load.
		if(footerLoader != null && loaded) {
			footerLoader.showResult(hasMoreData());
		}
	}

	@Override
	protected boolean hasMoreData()
	{
		return movements.isEmpty();
	}

	@Override
	protected int getPrevPage()
	{
		return pageEntry != null && pageEntry.getHasNext() ? 1 : -1;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, final View view, int position, long id)
	{
		Movement movement = (Movement) parent.getItemAtPosition(position);

        // Blocked activities (status 0) only get a notice that cannot be dismissed; the code and
        // refund statuses below decide the rest.
        if(movement.getActivityStatus() == 0) {
            DialogBuilder dialog = new DialogBuilder(activity);
            dialog.setText(getString(R.string.is_block_movement));
            dialog.makeNotCancelable();
            dialog.show();
            dialog.setTitle("");
        }else if (movement.getCodeStatus() == 3
                || (movement.getCodeStatus() == 2 && movement.getRefundStatus() != 3)
                || movement.getRefundStatus() == 2
                || movement.getRefundStatus() == 1)//可查看活动使用状态
        {
			MovementActivity.launchWithType(activity, movement);
		}
		else //报名该优惠活动，获取报名信息
        {
            // Sign-up needs the participant id, so only DiscountMovement items take this path;
            // e.g. codeStatus 2 with refundStatus 3 fails every status test above and lands here.
            if(movement instanceof DiscountMovement){
                DiscountMovement discountMovement = (DiscountMovement) movement;
                MovementTicketOrderActivity.startSignUpForResult(activity,movement,discountMovement.getParticipantId(),0);
            }
		}
	}

	/**
	 * lastId=0则加载第一页数据
	 */
	@Override
	protected RequestResult requestData(ListDataCallback callback, int prevPage,
			boolean force)
	{
		// A forced refresh or a first load starts from cursor 0; later pages continue from the
		// last id of the stored page.
		if (force || (pageEntry == null) )
		{
			cursor = 0;
		}
		else
		{
			cursor = pageEntry.getLastId();
		}
        String userId= SessionManager2.getUserId(session);
		RequestResult result;
        result = DiscountApi.getParticipateActivityList(activity,userId,cursor,PAGE_SIZE);
		if (result != null && result.isSuccess())
		{
			DiscountMovementPageListEntry pageEntry = (DiscountMovementPageListEntry) result.getData();
			callback.onProgress(pageEntry);
		}
        return result;
	}


	@Override
	protected void onPageResult(RequestResult result)
	{
		if (result == null || !result.isSuccess())
		{
			footerLoader.showError();
		}else{
            loaded = true;
        }
	}

	@Override
	protected void onProgress(Object... values)
	{
		DiscountMovementPageListEntry pageEntry = (DiscountMovementPageListEntry) values[0];
		this.appendPage(pageEntry);
	}

	private void appendPage(DiscountMovementPageListEntry pageEntry)
	{
		if (pageEntry == null)
		{
			return;
		}
		// Cursor 0 means requestData fetched a first page, so the old items are replaced rather
		// than extended.
		if ( cursor == 0)
		{
			movements.clear();
		}
		// The stored page supplies getLastId for the next request and getHasNext for getPrevPage,
		// and is saved with the instance state.
		this.pageEntry = pageEntry;
		if (this.pageEntry.getActivityList() != null)
		{
			movements.addAll(this.pageEntry.getActivityList());
		}
		adapter.notifyDataSetChanged();
	}
}
