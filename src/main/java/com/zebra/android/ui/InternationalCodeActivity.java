/*
 * Lets the user pick a country calling code from a searchable, letter-indexed list and returns it
 * to the caller. A background task loads all codes once into allCodes. filterCodes copies the
 * matching subset into filteredCodes, which the adapter reads by reference, so every change to the
 * visible rows goes through that method followed by notifyDataSetChanged. The search box lives in
 * a list header, so list positions are offset by that header row both when jumping to a letter and
 * when handling clicks. Both lists survive recreation through the saved-instance bundle, and a
 * reload happens only when no codes were restored.
 */
package com.zebra.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zebra.android.R;
import com.zebra.android.data.InternationalCode;
import com.zebra.android.data.AppDatabase;
import com.zebra.android.ui.base.ActivityBase;
import com.zebra.android.view.LetterBarView;
import com.zebra.android.view.TopTitleView;

import app.account.Language;

import common.ScreenUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * 选择国际编码
 */
public class InternationalCodeActivity extends ActivityBase implements TextWatcher, AdapterView.OnItemClickListener, TopTitleView.TopTitleClickListener {
    public static final String EXTRA_CODE = "EXTRA_CODE";

    /**
     * Full result of the load. Only showCodes or restored state fill it; filtering never changes
     * it.
     */
    private final List<InternationalCode> allCodes = new ArrayList<>();
    /**
     * Rows currently shown. This exact list object is handed to the adapter, so it must be changed
     * in place rather than reassigned.
     */
    private final List<InternationalCode> filteredCodes = new ArrayList<>();
    private TopTitleView titleBar;
    private ListView listView;
    private EditText searchEdit;
    private LetterBarView letterBar;
    private InternationalCodeAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_letterlist);
        // Restores the lists written by onSaveInstanceState. A key is missing when its list was
        // empty at save time, which leaves that list empty here.
        if (savedInstanceState != null) {
            ArrayList listdata = savedInstanceState.getParcelableArrayList("state_listdata");
            if (listdata != null) {
                allCodes.addAll(listdata);
            }
            ArrayList listdata1 = savedInstanceState.getParcelableArrayList("state_listdata1");
            if (listdata1 != null) {
                filteredCodes.addAll(listdata1);
            }
        }
        // The adapter must exist before initViews, because setupListView attaches it to the
        // ListView.
        adapter = new InternationalCodeAdapter(this, filteredCodes);
        initViews();
        // A restored but empty allCodes also triggers a fresh load, for example when recreation
        // happened before the first load finished.
        if (savedInstanceState == null || allCodes.isEmpty()) {
            new LoadCodesTask().execute(new Void[0]);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Empty lists are skipped, so onCreate reads null and treats that as nothing restored. The
        // casts hold because both fields are created as ArrayList instances.
        if (!allCodes.isEmpty()) {
            outState.putParcelableArrayList("state_listdata", (ArrayList) allCodes);
        }
        if (!filteredCodes.isEmpty()) {
            outState.putParcelableArrayList("state_listdata1", (ArrayList) filteredCodes);
        }
    }

    private void initViews() {
        titleBar = (TopTitleView) findView(R.id.title_bar);
        titleBar.setTopTitleViewClickListener(this);
        titleBar.setTitle(getString(R.string.choose_international_code));
        listView = (ListView) findView(R.id.listview);
        letterBar = (LetterBarView) findView(R.id.letter_bar);
        setupListView();
        setupLetterBar();
    }

    private void setupListView() {
        // The view is inflated with no parent and added as a header, so the search box scrolls
        // with the list and occupies list position 0.
        View header = LayoutInflater.from(this).inflate(R.layout.header_search, null);
        searchEdit = (EditText) header.findViewById(R.id.et_search);
        searchEdit.addTextChangedListener(this);
        listView.addHeaderView(header);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // Action id 3 is the IME search action. It re-applies the keyword that afterTextChanged
        // already filtered on, and returning false lets the default editor handling run as well.
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == 3) { // Search action
                    filterCodes(searchEdit.getText().toString());
                }
                return false;
            }
        });
    }

    private void setupLetterBar() {
        letterBar.setOnLetterSelectListener(new LetterBarView.OnLetterSelectListener() {
            @Override
            public void onLetterSelect(String letter) {
                // An empty filtered list ignores every selection. "#" jumps to position 0, the
                // search header. Any other letter scrolls to the first shown code whose initial
                // equals its first character, using the English initial when the app language is
                // English. For example, with shown initials A, A, B and one header, choosing B
                // finds index 2 and selects row 3. A letter with no match leaves the scroll
                // unchanged.
                if (filteredCodes.size() > 0) {
                    if (!letter.equals("#")) {
                        // -1 when no code starts with the selected letter
                        int position = -1;
                        int index = 0;
                        for (InternationalCode code : filteredCodes) {
                            if (Language.fromContext(InternationalCodeActivity.this) == Language.EN) {
                                if (code.getEnInitial() == letter.charAt(0)) {
                                    position = index;
                                    break;
                                }
                            } else {
                                if (code.getInitial() == letter.charAt(0)) {
                                    position = index;
                                    break;
                                }
                            }
                            index++;
                        }
                        if (position >= 0) {
                            // List positions count the search header before the codes.
                            listView.setSelection(position + listView.getHeaderViewsCount());
                        }
                    } else {
                        listView.setSelection(0);
                    }
                }
            }
        });
    }

    @Override
    public void onTitleBarClick(TopTitleView titleBar, View view, int tag) {
        // Tag 0 closes the screen without setting a result, so the caller receives
        // RESULT_CANCELED. The keyboard is hidden first.
        if (tag == 0) {
            ScreenUtils.hideSoftInput(this, searchEdit);
            finish();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Filtering runs on every edit, so the list follows the search box as the user types.
        filterCodes(editable.toString());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions include the header row, and getItemAtPosition accounts for it. The header
        // itself yields null and is ignored here.
        InternationalCode code = (InternationalCode) parent.getItemAtPosition(position);
        if (code != null) {
            Intent resultIntent = new Intent();
            // The code is returned as a plain decimal string, without the "+" shown in the list,
            // under the same key as EXTRA_CODE. -1 is Activity.RESULT_OK.
            resultIntent.putExtra("EXTRA_CODE", String.valueOf(code.getCode()));
            setResult(-1, resultIntent);
            ScreenUtils.hideSoftInput(this, searchEdit);
            finish();
        }
    }

    /**
     * An empty keyword shows every code. Otherwise the local name, the English name (in English,
     * ignoring case) or the number is matched; "86" matches any code containing 86, such as 86 or
     * 886.
     */
    private void filterCodes(String keyword) {
        filteredCodes.clear();
        if (TextUtils.isEmpty(keyword)) {
            filteredCodes.addAll(allCodes);
        } else {
            for (InternationalCode code : allCodes) {
                // Fields are tested in order and a code is added at most once, even if several
                // fields match. The local-name test is case-sensitive.
                if (code.getName().contains(keyword)) {
                    filteredCodes.add(code);
                } else if (Language.fromContext(this) == Language.EN
                        && code.getEnName().toLowerCase().contains(keyword.toLowerCase())) {
                    filteredCodes.add(code);
                } else if (String.valueOf(code.getCode()).contains(keyword)) {
                    filteredCodes.add(code);
                }
            }
        }
        // Needed because the adapter holds the same list object and only redraws after this call.
        adapter.notifyDataSetChanged();
    }

    /**
     * Adapter over the shared filtered list. It keeps no copy, so its count and items reflect
     * filteredCodes as of the last notify.
     */
    private static class InternationalCodeAdapter extends BaseAdapter {
        private final List<InternationalCode> codes;
        private final Activity context;

        public InternationalCodeAdapter(Activity context, List<InternationalCode> codes) {
            this.codes = codes;
            this.context = context;
        }

        @Override
        public int getCount() {
            return codes.size();
        }

        @Override
        public Object getItem(int position) {
            return codes.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are just positions, so they do not stay attached to a code across filtering.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CodeViewHolder holder;
            // Recycled rows keep their looked-up child views in the tag, so findViewById runs only
            // when a row is first inflated.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_international_code, null);
                holder = new CodeViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (CodeViewHolder) convertView.getTag();
            }
            bindView(holder, position);
            return convertView;
        }

        private void bindView(CodeViewHolder holder, int position) {
            InternationalCode code = codes.get(position);

            // The displayed name follows the app language: the TW name for TW, the English name
            // for EN, and the default name otherwise.
            if (Language.fromContext(this.context) == Language.TW) {
                holder.tvName.setText(code.getTwName());
            } else if (Language.fromContext(this.context) == Language.EN) {
                holder.tvName.setText(code.getEnName()); // English name
            } else {
                holder.tvName.setText(code.getName()); // Default name
            }

            holder.tvCode.setText("+" + String.valueOf(code.getCode()));

            if (Language.fromContext(this.context) == Language.EN) {
                holder.tvLetter.setText(String.valueOf(code.getEnInitial()));
            } else {
                holder.tvLetter.setText(String.valueOf(code.getInitial()));
            }

            // A letter heading shows on the first row and wherever the initial differs from the
            // previous row. With initials A, A, B, rows one and three show a heading and row two
            // hides it. Both branches must set visibility, because a recycled view may still carry
            // GONE or VISIBLE from another row.
            if (position == 0) {
                holder.tvLetter.setVisibility(View.VISIBLE);
            } else {
                InternationalCode prevCode = codes.get(position - 1);
                if (Language.fromContext(context) == Language.EN) {
                    if (prevCode.getEnInitial() == code.getEnInitial()) {
                        holder.tvLetter.setVisibility(View.GONE);
                    } else {
                        holder.tvLetter.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (prevCode.getInitial() == code.getInitial()) {
                        holder.tvLetter.setVisibility(View.GONE);
                    } else {
                        holder.tvLetter.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    private static class CodeViewHolder {
        TextView tvName;
        TextView tvLetter;
        TextView tvCode;
        RelativeLayout rlContainer;

        public CodeViewHolder(View view) {
            this.tvName = (TextView) view.findViewById(R.id.tv_name);
            this.tvLetter = (TextView) view.findViewById(R.id.tv_letter);
            this.tvCode = (TextView) view.findViewById(R.id.tv_code);
            this.rlContainer = (RelativeLayout) view.findViewById(R.id.rl_internationalCode);
        }
    }

    /**
     * Orders codes by English name with String.compareTo, which compares character codes and is
     * case-sensitive.
     */
    private static class CodeNameComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            return compareByName((InternationalCode) o1, (InternationalCode) o2);
        }

        public int compareByName(InternationalCode code1, InternationalCode code2) {
            return code1.getEnName().compareTo(code2.getEnName());
        }
    }

    /**
     * doInBackground reads the database off the UI thread, and onPostExecute publishes the result
     * on the UI thread. Each delegates to a typed helper, loadCodes and showCodes.
     */
    private class LoadCodesTask extends AsyncTask {
        protected List<InternationalCode> loadCodes(Void... params) {
            List codes = AppDatabase.getInternationalCodes(InternationalCodeActivity.this);
            // Only the English list is re-sorted, by English name. Other languages keep the order
            // returned by the database.
            if (codes != null && !codes.isEmpty() && Language.fromContext(InternationalCodeActivity.this) == Language.EN) {
                Iterator iterator = codes.iterator();
                while (iterator.hasNext()) {
                    InternationalCode code = (InternationalCode) iterator.next();
                }
                Collections.sort(codes, new InternationalCodeActivity.CodeNameComparator());
            }
            return codes;
        }

        protected void showCodes(List<InternationalCode> result) {
            super.onPostExecute(result);
            if (result != null) {
                allCodes.clear();
                allCodes.addAll(result);
                // Re-applying the current search text keeps any keyword typed during the load in
                // effect. A null result leaves both lists as they were.
                filterCodes(searchEdit.getText().toString());
            }
        }

        public LoadCodesTask() {
        }

        @Override
        protected Object doInBackground(Object[] objectArr) {
            return loadCodes((Void[]) objectArr);
        }

        @Override
        protected void onPostExecute(Object obj) {
            showCodes((List) obj);
        }
    }
}
