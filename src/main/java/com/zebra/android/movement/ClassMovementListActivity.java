/*
 * Lists the movements of one MovementClass, with keyword search, and continues the same list with
 * city-based recommendations once the class results run out. loadData decides for each page which
 * API to call and tags each result "CLASS" or with the recommend tag. onDataLoaded uses that tag
 * to route the page to applyClassPage, which resets both lists on page 1, or to
 * applyRecommendPage, which appends. getNextPage links the two phases, and onLoadFinished triggers
 * one extra page-2 load when the first results are short. Both lists, their last page entries, the
 * class and the keyword go into the saved-state bundle and are restored in onCreate.
 */
package com.zebra.android.movement;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.account.Language;
import app.account.SessionManager;
import app.api.ActivityApi;
import app.http.RequestResult;

import com.zebra.android.R;
import com.zebra.android.bo.City;
import com.zebra.android.bo.LocationInfo;
import com.zebra.android.bo.Movement;
import com.zebra.android.bo.MovementClass;
import com.zebra.android.bo.MovementPageListEntry;
import com.zebra.android.ui.base.RefreshListActivityBase;
import common.ScreenUtils;
import com.zebra.android.util.ImageLoaderHelper;

import com.nostra13.universalimageloader.core.ImageLoader;


import task.ListDataCallback;

import session.Session;

import java.util.ArrayList;
import java.util.List;
import app.account.SessionManager2;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

public class ClassMovementListActivity extends RefreshListActivityBase implements
		AdapterView.OnItemClickListener {
	/**
	 * The extra key "constant_data" must match the key onCreate reads.
	 */
	public static void start(Activity activity,MovementClass mc) {
		Intent intent = new Intent(activity, ClassMovementListActivity.class);
		intent.putExtra("constant_data", mc);
		activity.startActivity(intent);
	}

	private EditText searchEdit;
	private ImageView clearButton;
	
	private MovementHomeAdapter adapter;
	private MovementPageListEntry classPage;
	private final List<Movement> classMovements = new ArrayList<Movement>();
	/**
	 * An empty keyword means no filter. It changes only on the keyboard search action, not while
	 * typing.
	 */
	private String keyword = "";

	private Session account;
	private MovementClass movementClass;
	/**
	 * This is the class page size, and getNextPage also uses it to decide whether the last page
	 * was full.
	 */
	private static final int PAGE_SIZE = 10;
	
	private MovementPageListEntry recommendPage;
	private final List<Movement> recommendMovements = new ArrayList<Movement>();
	/**
	 * Allows the automatic follow-up load in onLoadFinished only once per activity instance, since
	 * nothing sets it back to true.
	 */
	private boolean pending = true;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		account = SessionManager.getSession(this);
		movementClass = this.getIntent().getParcelableExtra("constant_data");
		if (savedInstanceState != null) {
			this.classPage = savedInstanceState.getParcelable("state_data");
			List<Movement> list = savedInstanceState.getParcelableArrayList("state_listdata");
			if (list != null && !list.isEmpty()) {
				this.classMovements.addAll(list);
			}
			
			this.movementClass = savedInstanceState.getParcelable("state_data1");
			this.keyword = savedInstanceState.getString("state_data2");
			
			this.recommendPage = savedInstanceState.getParcelable("state_data3");
			List<Movement> list2 = savedInstanceState.getParcelableArrayList("state_listdata1");
			if (list2 != null && !list2.isEmpty()) {
				this.recommendMovements.addAll(list2);
			}
		} else {
			this.movementClass = this.getIntent().getParcelableExtra("constant_data");
		}

		this.initViews(savedInstanceState);
		// A restored non-empty class list is shown as is; otherwise page 1 is fetched.
		if (savedInstanceState == null || classMovements.isEmpty()) {
			loadPage(1, false);
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		if (classPage != null)
			outState.putParcelable("state_data", classPage);
		if (this.movementClass != null)
			outState.putParcelable("state_data1", movementClass);
		
		if (!classMovements.isEmpty()) {
			// Both list casts hold because the lists are created as ArrayLists.
			outState.putParcelableArrayList("state_listdata", (ArrayList<? extends Parcelable>) classMovements);
		}
		
		if (this.recommendPage != null)
			outState.putParcelable("state_data3", this.recommendPage);
		if (!recommendMovements.isEmpty()) {
			outState.putParcelableArrayList("state_listdata1", (ArrayList<? extends Parcelable>) recommendMovements);
		}
		// The keyword is always saved, even when empty, so a restore brings the search box text
		// back.
		outState.putString("state_data2", this.keyword);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_class_movement_refreshlist;
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		super.initViews(savedInstanceState);

		searchEdit = (EditText) findViewById(R.id.et_search);
		clearButton = (ImageView) findViewById(R.id.iv_delete);

		// In English a space separates the "search" text from the class name; other languages join
		// them directly.
		if (Language.fromContext(this) == Language.EN) {
			searchEdit.setHint(getString(R.string.search) + " " + movementClass.getName());
		} else {
			searchEdit.setHint(getString(R.string.search) + movementClass.getName());
		}

		searchEdit.setText(keyword);
		searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only the search action reloads. Whitespace-only input clears the filter, and
				// loading page 1 makes applyClassPage replace both lists. Returning false leaves
				// the editor's default handling in place.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					if (TextUtils.isEmpty(searchEdit.getText().toString()
							.trim())) {
						keyword = "";
					} else {
						keyword = searchEdit.getText().toString().trim();
					}

					ScreenUtils.hideKeyboard(activity);
					loadPage(1, false);
				}

				return false;
			}
		});

		searchEdit.addTextChangedListener(new TextWatcher() {

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			// The clear button follows the trimmed text, so whitespace-only input also hides it.
			public void afterTextChanged(Editable s) {
				if (TextUtils.isEmpty(searchEdit.getText().toString().trim())) {
					clearButton.setVisibility(View.INVISIBLE);
				} else {
					clearButton.setVisibility(View.VISIBLE);
				}
			}
		});

		clearButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Clearing the text does not reload the list; the keyword stays until the next
				// search action.
				searchEdit.setText("");
			}
		});

		this.findViewById(R.id.bt_left).setOnClickListener(
				new View.OnClickListener() {

					public void onClick(View v) {
						ClassMovementListActivity.this.finish();
					}
				});
	}

	@Override
	protected void setupListView(ListView refreshableView) {
		this.adapter = new MovementHomeAdapter(this,
				account,classMovements,recommendMovements);
		refreshableView.setOnItemClickListener(this);
		refreshableView.setBackgroundColor(getResources().getColor(R.color.bg_grey));
		ImageLoader imageLoader = ImageLoaderHelper.getImageLoader(this);
		// Image loading is paused while the list scrolls and while it flings.
		refreshableView.setOnScrollListener(new PauseOnScrollListener(imageLoader,
				true, true));
		refreshableView.setAdapter(adapter);
	}

	@Override
	protected boolean isListEmpty() {
		// The list counts as empty only when both class and recommended movements are absent.
		return classMovements.isEmpty() && recommendMovements.isEmpty();
	}

	@Override
	protected boolean isLoadMoreEnabled() {
		return true;
	}
	
	@Override
	protected int getNextPage() {
		// A non-empty last class page with a class total that is a multiple of 10 is taken as
		// full. That sets hasNext true and asks for the next page number. For example, 20 items on
		// page 2 lead to page 3. With 13 items (13 % 10 = 3) and no recommend page yet, the last
		// branch returns 2. From there, loadData treats any page above 1 as a recommend fetch once
		// classPage reports no next page. A recommend page that reports no more ends paging with
		// -1.
		if (classPage != null && classPage.getActivities() != null && classPage.getActivities().size() > 0
				&& classMovements.size() % PAGE_SIZE == 0) {
			classPage.setHasNext(true);
			return classPage.getPageNo() + 1;
		} else if (recommendPage != null && !recommendPage.isHasNext()) {
			classPage.setHasNext(false);
			return -1;
		} else {
			return 2;
		}
	}

	@SuppressWarnings("unchecked")
	private void applyClassPage(final int pageIndex,
			MovementPageListEntry classPage) {
		this.classPage = classPage;
		// Page 1 is a fresh load or a new search. It empties both lists and drops recommendPage,
		// so recommendations restart from lastId 0.
		if (pageIndex == 1) {
			classMovements.clear();
			recommendMovements.clear();
			this.recommendPage = null;
		}
		// A page with null activities still replaces classPage but adds nothing.
		if (classPage.getActivities() != null)
			classMovements.addAll(classPage.getActivities());
		adapter.notifyDataSetChanged();
	}

	private void applyRecommendPage(final int pageIndex,
			MovementPageListEntry recommendPage) {
		this.recommendPage = recommendPage;
		// Every recommended movement is flagged hidden before it joins the shared list the adapter
		// reads.
		for (Movement m : recommendPage.getActivities()) {
			m.setHidden(true);
		}
		recommendMovements.addAll(recommendPage.getActivities());
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onDataLoaded(int pageIndex, Object temp, Object... data) {
		MovementPageListEntry page = (MovementPageListEntry) data[0];
		// data[1] is the tag string loadData passed with the page, and it selects which list
		// receives it.
		if (data[1].equals("CLASS")) {
			applyClassPage(pageIndex, page);
		} else {
			applyRecommendPage(pageIndex, page);
		}
	}

	@Override
	protected RequestResult loadData(ListDataCallback callback, int pageIndex,
			boolean fromCache,Object obj) {
		String userId = SessionManager2.getUserId(account);
		// On a fresh page-1 load, cached class results are shown first, before the network request
		// finishes.
		if (pageIndex == 1 && !fromCache) {
			// load cache
			RequestResult cache = ActivityApi.loadActivityListCached(
					this, userId, String.valueOf(movementClass.getId()));
			if (cache != null && cache.isSuccess()) {
				MovementPageListEntry data = (MovementPageListEntry) cache
						.getData();
				callback.onProgress(data, "CLASS");
			}
		}

		City city = account.getCity();

		// Without a city in the session, this default id stays, and the session location goes to
		// the class fetch instead.
		int cityId = 66;
		LocationInfo location = null;
		if (city == null) {
			location = account.getLocation();
		} else {
			cityId = city.getId();
		}

		// The offset sent with class requests is the number of class items already loaded, reset
		// to 0 on page 1. For example, 20 loaded items give next = 20 for page 3.
		int next = classMovements.size();
		if (pageIndex == 1) {
			next = 0;
		}
		// After the class page reports no next page, later pages fetch recommendations 10 at a
		// time, keyed by the previous recommend page's lastId. Page 1 (a new search) always
		// loads the class list again.
		if (pageIndex > 1 && classPage != null && !classPage.isHasNext()) {
			long lastId = 0;
			if (recommendPage != null)
				lastId = recommendPage.getLastId();
			RequestResult result = ActivityApi.fetchRecommendActivityByCity(
					this, cityId, userId, lastId, 10, false);
			if (result != null && result.isSuccess()) {
				callback.onProgress((MovementPageListEntry) result.getData(),
						"RECOMMEDND");
			}
			return result;
		} else {
			RequestResult result = ActivityApi.fetchActivityListByClass(this,
					userId, keyword, location, String.valueOf(movementClass.getId()), cityId,
					pageIndex, PAGE_SIZE, next);
			if (result != null && result.isSuccess()) {
				callback.onProgress((MovementPageListEntry) result.getData(),
						"CLASS");
			}
			return result;
		}
	}

	@Override
	protected void onLoadFinished(RequestResult result) {
		super.onLoadFinished(result);
		
		// After a successful load that leaves fewer than five items in total, page 2 is requested
		// once. For example, a first class page of 3 items gives 3 < 5, so page 2 loads: the class
		// page 2 if more are reported, otherwise recommendations.
		if (result != null && result.isSuccess()
				&& pending && classMovements.size() + recommendMovements.size() < 5) {
			loadPage(2, false);
			pending = false;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Movement m = (Movement) parent.getItemAtPosition(position);
		// Any MovementActivity instance tracked in the static current field is closed before the
		// new one launches, and any Throwable from finish() is printed rather than rethrown.
		if (MovementActivity.current != null) {
			try {
				MovementActivity.current.finish();
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}

		MovementActivity.launch(this, m);
	}
}
