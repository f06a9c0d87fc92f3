/*
 * Paged list of the movements related to one user, whose id comes from the intent; without that id
 * the activity closes at once. loadData reports page entries through the loader, onDataLoaded
 * hands each entry to appendPage, and getNextPage derives the next page number from the stored
 * entry. The list and the last page entry survive recreation through the saved state bundle.
 * Returning with RESULT_OK from a movement opened for a result forces a reload of page 1.
 */
package com.zebra.android.movement;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import app.dialog.DialogBuilder;
import app.http.RequestResult;

import com.zebra.android.R;
import com.zebra.android.bo.Movement;
import com.zebra.android.bo.MovementPageListEntry;
import com.zebra.android.circle.CircleCreateActivity;
import task.ListDataCallback;
import com.zebra.android.ui.base.RefreshListActivityBase;
import com.zebra.android.view.TopTitleView;

import java.util.ArrayList;
import java.util.List;
import session.Session;
import app.account.SessionManager;
import app.api.ActivityApi;

public class UserMovementActivity extends RefreshListActivityBase
        implements AdapterView.OnItemClickListener, TopTitleView.TopTitleClickListener {

    private static final int PAGE_SIZE = 20;
    /**
     * Code used when a movement is opened for a result; onActivityResult compares against this
     * field, not its own parameter of the same name.
     */
    private final int requestCode = 12;
    private final List<Movement> movements = new ArrayList<Movement>();
    private Session session;
    private MovementPageListEntry pageEntry;
    private MovementListAdapter adapter;
    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        userId = getIntent().getStringExtra("cloudconstant_userid");

        session = SessionManager.getSession(this);

        if (userId == null) {
            finish();
        } else {
            if (savedInstanceState != null) {
                // Restores the last page entry and the shown list, so a recreate does not refetch.
                pageEntry = savedInstanceState.getParcelable("state_data");

                ArrayList<Movement> act = savedInstanceState.getParcelableArrayList("state_listdata");
                if (act != null) {
                    movements.addAll(act);
                }

            }

            initViews(savedInstanceState);
            // A fresh start, or a restore with no saved page, fetches page 1. Otherwise the saved
            // list is shown.
            if (savedInstanceState == null || pageEntry == null) {
                loadPage(1, false);
            }

        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // An empty list is not saved, so a restore then starts with an empty list.
        if (!movements.isEmpty()) {
            outState.putParcelableArrayList("state_listdata", (ArrayList<Movement>) movements);
        }

        if (pageEntry != null) {
            // Without a saved page entry, onCreate fetches page 1 again after a restore.
            outState.putParcelable("state_data", pageEntry);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == this.requestCode) {
                // force is true, so the locally stored list is skipped and only the fetched page
                // is used.
                loadPage(1, true);
            }
        }
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);


        TopTitleView bar = (TopTitleView) findViewById(R.id.title_bar);
        bar.setTitle(R.string.his_movement);
        bar.setTopTitleViewClickListener(this);
    }

    @Override
    protected void setupListView(ListView listView) {
        adapter = new MovementListAdapter(this, movements);
        listView.setOnItemClickListener(this);
        listView.setAdapter(adapter);
    }

    // item view on click
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Movement act = (Movement) parent.getItemAtPosition(position);
        // status 0: blocked; 4 and 2 are opened for a result
        if (act.getActivityStatus() == 0){
            DialogBuilder builder = new DialogBuilder(this);
            builder.setText(getString(R.string.is_block_movement));
            builder.show();
            builder.setTitle("");


        }else {
            if(act.getActivityStatus() == 4
                    ||act.getActivityStatus() == 2){
                MovementActivity.launchForResult(this,act,requestCode);
            }else{
                MovementActivity.launch(this,act);
            }
        }

    }


    @Override
    public void onTitleBarClick(TopTitleView bar, View view, int id) {
        // id 0 closes this screen; id 1 opens circle creation.
        if(id==0){
            this.finish();
        }else if(id==1){
            Intent intent=new Intent(this,CircleCreateActivity.class);
            startActivity(intent);
        }
    }
    // ==========================================
    //
    // 异步加载数据
    //
    // ==========================================
    @Override
    protected boolean isListEmpty() {
        return movements.isEmpty();
    }

    @Override
    protected int getNextPage() {

        // Example: a stored entry with page 3 and hasNext true gives 4. hasNext false, or no entry
        // yet, gives -1 for no further page.
        return pageEntry != null ? (pageEntry.isHasNext() ? pageEntry.getPageNo() + 1 : -1) : -1;

    }

    private void appendPage(MovementPageListEntry newEntry) {
        pageEntry = newEntry;
        // Page 1 replaces the list, so a reload does not duplicate rows and a fetched first page
        // overwrites the locally stored one reported just before it. Later pages append.
        if (newEntry.getPageNo() == 1) {
            movements.clear();
        }

        if (pageEntry.getActivities() != null) {
            movements.addAll(pageEntry.getActivities());
        }
        // The adapter wraps the same movements list, so notifying it is enough to show the change.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDataLoaded(int reqCode, Object unused, Object... args) {
        MovementPageListEntry entry = (MovementPageListEntry) args[0];
        appendPage(entry);
    }

    @Override
    protected RequestResult loadData(ListDataCallback loader, int page, boolean force, Object unused) {

        // On an unforced first page the locally stored list is reported first, so rows can appear
        // before the network answers; the fetched page is reported afterwards.
        if (page == 1 && !force) {
            RequestResult localResp = ActivityApi.loadRelatedActivityList(this, userId);
            if (localResp != null && localResp.isSuccess()) {
                loader.onProgress((MovementPageListEntry) localResp.getData());
            }
        }

        RequestResult createdResp = ActivityApi.fetchRelatedActivityList(this, userId, page, PAGE_SIZE);
        if (createdResp != null && createdResp.isSuccess()) {
            loader.onProgress((MovementPageListEntry) createdResp.getData());
        }
        // The fetch result is returned even when it is null or failed, and onLoadFinished receives
        // it.
        return createdResp;
    }

    @Override
    protected void onLoadFinished(RequestResult resp) {
        if (resp != null && resp.isSuccess()) {
            MovementPageListEntry pageEntry = (MovementPageListEntry) resp.getData();
            // When the server reports no further page, hasNext is recomputed from the page size:
            // 20 or more items set it to true, so one more page is tried; 19 items leave it false.
            if (!pageEntry.isHasNext()) {
                pageEntry.setHasNext(pageEntry.getActivities() != null
                        && pageEntry.getActivities().size() >= PAGE_SIZE);
            }
        }
    }

}
