/*
 * Lets the user type a place name and pick one point of interest from Baidu city search results,
 * then hands the choice back to the caller. Each non-empty text change and each pull-to-refresh
 * calls searchPoi, which starts an asynchronous city search. Results arrive in onGetPoiResult,
 * which replaces the contents of the shared poiList behind the adapter and switches the
 * empty-state view. The list is carried across recreation in the saved instance state, and tapping
 * a row finishes with RESULT_OK and the chosen PoiInfo under "constant_data".
 */
package com.zebra.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.zebra.android.R;
import com.zebra.android.ui.base.ActivityBase;
import com.zebra.android.ui.lightui.EmptyViewConfig;

import adapter.PoiResultAdapter;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SearchLocationActivity extends ActivityBase implements View.OnClickListener, AdapterView.OnItemClickListener, OnGetPoiSearchResultListener {
    private ListView listView;
    private PoiSearch poiSearch;
    private PoiResultAdapter adapter;
    /**
     * The one list the adapter reads; it is only cleared and refilled in place, never reassigned,
     * so the adapter keeps showing current data.
     */
    private List<PoiInfo> poiList = new ArrayList<>();
    private PtrClassicFrameLayout pullToRefreshLayout;
    private EmptyViewConfig stateView;
    private EditText searchEdit;
    /**
     * Set only from the "city" intent extra; when that is absent it stays null and searchPoi sends
     * an empty city.
     */
    private String city;
    private ImageView clearButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // Created before initViews because initViews binds the empty layout to it.
        stateView = new EmptyViewConfig(this, savedInstanceState);
        initViews();
        if (getIntent().hasExtra("city")) {
            city = getIntent().getStringExtra("city");
        }

        // On recreation the saved results refill poiList before initList attaches the adapter. On
        // a fresh start the empty state is shown instead.
        if (savedInstanceState != null) {
            List<com.baidu.mapapi.search.core.PoiInfo> list = savedInstanceState.getParcelableArrayList("state_listdata");
            if (list != null && !list.isEmpty()) {
                poiList.addAll(list);
            }
        } else {
            stateView.showResult(true);
        }
        initList();
        // The listener routes search results to onGetPoiResult; the instance is released in
        // onDestroy.
        poiSearch = PoiSearch.newInstance();
        poiSearch.setOnGetPoiSearchResultListener(this);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (!poiList.isEmpty()) {
            // The cast holds because the field is initialised as an ArrayList. An empty list
            // stores nothing, and restore then finds no key and keeps the list empty.
            outState.putParcelableArrayList("state_listdata", (ArrayList) poiList);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        poiSearch.destroy();
    }

    private void initViews() {
        findViewById(R.id.tv_cancle).setOnClickListener(this);
        listView = (ListView) findView(R.id.listview);
        clearButton=(ImageView) findViewById(R.id.iv_delete);
        clearButton.setOnClickListener(this);
        searchEdit = (EditText) findView(R.id.et_search);

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text runs no search and only hides the clear button, so earlier results
                // stay listed.
                if (!TextUtils.isEmpty(s.toString())) {
                    searchPoi(s.toString());
                    clearButton.setVisibility(View.VISIBLE);
                }else{
                    clearButton.setVisibility(View.INVISIBLE);
                }
            }
        });
        pullToRefreshLayout = (PtrClassicFrameLayout) findView(R.id.pulltorefresh_layout);
        stateView.bindViews(null, findView(R.id.empty_layout));
        pullToRefreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Unlike the watcher, this trims the text, so a whitespace-only query ends the
                // refresh at once. Otherwise the state view is reset and the untrimmed text is
                // searched again.
                if (!TextUtils.isEmpty(searchEdit.getText().toString().trim())) {
                    stateView.reset();
                    searchPoi(searchEdit.getText().toString());
                } else {
                    pullToRefreshLayout.refreshComplete();
                }

            }
        });

    }

    private void searchPoi(String queryStr) {
        PoiCitySearchOption option = new PoiCitySearchOption();
        // Always asks for page 1 with 20 results; with no city an empty city string is passed.
        if (!TextUtils.isEmpty(city)) {
            option.keyword(queryStr).city(city).pageNum(1).pageCapacity(20);
        } else {
            option.keyword(queryStr).city("").pageNum(1).pageCapacity(20);
        }
        poiSearch.searchInCity(option);
    }

    private void initList() {
        adapter = new PoiResultAdapter(this, poiList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onGetPoiResult(PoiResult poiResult) {
        // Stops the refresh spinner first, so it ends on every outcome.
        pullToRefreshLayout.refreshComplete();
        // A null list (no hits) still clears old rows, so showResult receives true and the empty
        // state matches the list.
        if (poiResult.getAllPoi() != null) {
            poiList.clear();
            poiList.addAll(poiResult.getAllPoi());
            adapter.notifyDataSetChanged();
            stateView.showResult(poiList.isEmpty());
        } else {
            poiList.clear();
            adapter.notifyDataSetChanged();
            stateView.showResult(poiList.isEmpty());
        }

    }

    @Override
    public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {

    }

    @Override
    public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_cancle) {
            finish();
        } else if (id == R.id.iv_delete) {
            // Setting empty text fires afterTextChanged, which hides the clear button.
            searchEdit.setText("");
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The PoiInfo is taken from the adapter through the parent view, then returned to the
        // caller in the result intent.
        PoiInfo poi = (PoiInfo) parent.getItemAtPosition(position);
        Intent intent = new Intent();
        intent.putExtra("constant_data", poi);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

}
