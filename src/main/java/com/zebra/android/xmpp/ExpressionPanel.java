package com.zebra.android.xmpp;

import android.text.Editable;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.zebra.android.R;

/**
 * The expressions under ChatActivity's edit box, in three sets (ExpressionAdapter's types 0, 3
 * and 2). Tapping an expression of the first two puts its code into the edit box, where it shows
 * as its picture; tapping a large one (type 2) sends it at once. The delete key removes the last
 * character, or the whole code before the cursor.
 */
class ExpressionPanel implements View.OnClickListener, AdapterView.OnItemClickListener {

	private final ChatActivity activity;
	private final ChatSession session;
	private final EditText inputEdit;
	private final View rootView;
	private final GridView gridView;
	private final TextView[] tabs;
	private int type = 0;

	/** A ViewStub can be inflated only once, so each stub backs a single panel. */
	ExpressionPanel(ChatActivity activity, ChatSession session, ViewStub viewStub, EditText inputEdit) {
		this.activity = activity;
		this.session = session;
		this.inputEdit = inputEdit;
		this.rootView = viewStub.inflate();
		this.gridView = (GridView) rootView.findViewById(R.id.gv_expression);
		this.gridView.setOnItemClickListener(this);
		this.tabs = new TextView[] {
				(TextView) rootView.findViewById(R.id.tv_expression_normal),
				(TextView) rootView.findViewById(R.id.tv_expression_extra),
				(TextView) rootView.findViewById(R.id.tv_expression_hot) };
		for (TextView tab : tabs) {
			tab.setOnClickListener(this);
		}
		rootView.findViewById(R.id.tv_expression_delete).setOnClickListener(this);
		showType(0);
	}

	void show() {
		rootView.setVisibility(View.VISIBLE);
	}

	void hide() {
		rootView.setVisibility(View.GONE);
	}

	boolean isShowing() {
		return rootView.getVisibility() == View.VISIBLE;
	}

	private void showType(int type) {
		this.type = type;
		gridView.setNumColumns(type == 2 ? 4 : 7);
		gridView.setAdapter(new ExpressionAdapter(activity, type, 0));
		int selectedTab = type == 0 ? 0 : type == 3 ? 1 : 2;
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setSelected(i == selectedTab);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.tv_expression_normal) {
			showType(0);
		} else if (id == R.id.tv_expression_extra) {
			showType(3);
		} else if (id == R.id.tv_expression_hot) {
			showType(2);
		} else if (id == R.id.tv_expression_delete) {
			deleteBack();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String code = ExpressionResources.getCode(type, (int) id);
		if (code == null) {
			return;
		}
		if (type == 2) {
			session.sendExpression(code);
			return;
		}
		Editable text = inputEdit.getText();
		int start = Math.max(inputEdit.getSelectionStart(), 0);
		text.insert(start, code);
		inputEdit.setText(ExpressionResources.toSpannable(activity, text));
		inputEdit.setSelection(start + code.length());
	}

	private void deleteBack() {
		Editable text = inputEdit.getText();
		int end = inputEdit.getSelectionStart();
		if (end <= 0) {
			return;
		}
		int start = end - 1;
		if (text.charAt(start) == ']') {
			int open = text.toString().lastIndexOf('[', start);
			if (open >= 0 && ExpressionResources.hasExpressions(text.subSequence(open, end))) {
				start = open;
			}
		}
		text.delete(start, end);
	}
}
