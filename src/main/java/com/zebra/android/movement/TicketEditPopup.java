/*
 * Shows a full-screen popup form for creating or editing a MovementTicket on
 * MovementPostPayActivity. showWithText and showWithTicket both go through createPopup, which
 * shows the window, and then fill the form. fillText sets only the type field, while fillTicket
 * copies every field from an existing ticket. The OK button runs submit, which validates and
 * parses the fields, then sends the edited ticket to updateTicket or a new one to addTicket and
 * dismisses. Cancel just dismisses.
 */
package com.zebra.android.movement;

import android.graphics.drawable.BitmapDrawable;
import android.support.v4.widget.PopupWindowCompat;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zebra.android.R;
import com.zebra.android.bo.MovementTicket;
import common.ScreenUtils;
import common.TextInputFilters;

class TicketEditPopup implements View.OnClickListener {
	
    public static TicketEditPopup showWithText(final MovementPostPayActivity activity, View anchorView, String text) {
    	TicketEditPopup popup = createPopup(activity, anchorView);
    	popup.fillText(text);
        return popup;
    }
    
    public static TicketEditPopup showWithTicket(final MovementPostPayActivity activity, View anchorView, MovementTicket ticket) {
    	TicketEditPopup popup = createPopup(activity, anchorView);
    	popup.fillTicket(ticket);
        return popup;
    }
    
    private final PopupWindow popup;
    private final View contentView;
    private final MovementPostPayActivity activity;
	private MovementTicket ticket;
	private EditText typeInput;
	private EditText budgeInput;
	private EditText limitInput;
	private RadioGroup payTypeGroup;
	private RadioButton onlineButton;
	private RadioButton offlineButton;
	private EditText descInput;

    /**
     * This only shows the window. bindViews runs only when fillText or fillTicket follows, so used
     * alone it leaves the buttons without listeners and the input fields null.
     */
    public static TicketEditPopup createPopup(final MovementPostPayActivity activity, View anchorView) {
        View contentView = View.inflate(activity, R.layout.item_movement_pay_edit, null);
        PopupWindow popup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popup.setFocusable(true);
        popup.setTouchable(true);
        popup.setOutsideTouchable(true);
        // Older platform versions dismiss a PopupWindow on outside touches only if it has a
        // background, so an empty one is set.
        popup.setBackgroundDrawable(new BitmapDrawable());
        
        // The window resizes for the soft keyboard, which stays hidden until a field gets focus.
        popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // The window is shown before the form is filled, and the fill methods then populate it
        // while it is visible.
        PopupWindowCompat.showAsDropDown(popup, anchorView, 0, 0, Gravity.BOTTOM);
        return new TicketEditPopup(activity, popup, contentView);
    }

    private TicketEditPopup(MovementPostPayActivity activity, PopupWindow popup, View contentView) {
        this.activity = activity;
        this.popup = popup;
        this.contentView = contentView;
    }
    
    private void fillText(String text) {
    	bindViews();
    	typeInput.setText(text);
    	// The cursor goes after the prefilled text so typing appends to it.
    	typeInput.setSelection(typeInput.length());
    }
    
    private void fillTicket(MovementTicket ticket) {
    	bindViews();
    	this.ticket = ticket;
    	typeInput.setText(ticket.getName());
    	// The budget is cast to int for display, so 12.5 appears as 12, and submit writes it back
    	// as a whole number.
    	budgeInput.setText(String.valueOf((int)ticket.getBudget()));
    	limitInput.setText(String.valueOf(ticket.getCountLimit()));
    	// A stored value of 0 checks the online button; any other value checks offline.
    	if (ticket.getOnlineOrTheLine() == 0) {
    		onlineButton.setChecked(true);
    	} else {
    		offlineButton.setChecked(true);
    	}
    	descInput.setText(ticket.getText());
    }
    
    /**
     * Both fill methods call this first. It looks up the form views and wires OK and cancel to
     * this object.
     */
    private void bindViews() {
    	typeInput = (EditText) contentView.findViewById(R.id.ticket_type);
    	budgeInput = (EditText) contentView.findViewById(R.id.ticket_budge);
    	limitInput = (EditText) contentView.findViewById(R.id.ticket_limit);
    	payTypeGroup = (RadioGroup) contentView.findViewById(R.id.ticket_paytype);
    	descInput = (EditText) contentView.findViewById(R.id.ticket_desc);
    	onlineButton = (RadioButton) contentView.findViewById(R.id.online_payment);
    	offlineButton = (RadioButton) contentView.findViewById(R.id.offline_payment);
    	View cancelView = contentView.findViewById(R.id.cancel);
    	View okView = contentView.findViewById(R.id.ok);
    	cancelView.setOnClickListener(this);
    	okView.setOnClickListener(this);
    	
    	// Type allows at most 10 characters and description at most 32, both through
    	// CommentInputFilter. Budget and limit allow 5 characters each.
    	typeInput.setFilters(new InputFilter[] {new TextInputFilters.CommentInputFilter(), new InputFilter.LengthFilter(10)});
    	budgeInput.setFilters(new InputFilter[] {new InputFilter.LengthFilter(5)});
    	limitInput.setFilters(new InputFilter[] {new InputFilter.LengthFilter(5)});
    	descInput.setFilters(new InputFilter[] {new TextInputFilters.CommentInputFilter(), new InputFilter.LengthFilter(32)});
    }
    
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Clicks on any other id are ignored.
		if (id == R.id.cancel) {
			popup.dismiss();
		} else if (id == R.id.ok) {
			submit();
		} 
	}
	
	private void submit() {
		String type = typeInput.getText().toString().trim();
		// An empty type after trimming shows a toast and leaves the popup open without saving.
		if (TextUtils.isEmpty(type)) {
			ScreenUtils.showToast(activity, R.string.movement_ticket_type_request);
			return;
		}
		String budgeStr = budgeInput.getText().toString().trim();
		int budge = 0;
		// Empty or non-digit input becomes 0. The 5-character filter caps the value at 99999, well
		// within int range. The same rule applies to the limit below.
		if (!TextUtils.isEmpty(budgeStr) && TextUtils.isDigitsOnly(budgeStr)) {
			budge = Integer.parseInt(budgeStr);
		}
		String limitStr = limitInput.getText().toString().trim();
		int limit = 0;
		if (!TextUtils.isEmpty(limitStr) && TextUtils.isDigitsOnly(limitStr)) {
			limit = Integer.parseInt(limitStr);
		}
		// The pay type is 0 only when online is checked; otherwise it is 1, even if neither button
		// is checked.
		int payType = 1;
		if (onlineButton.isChecked()) {
			payType = 0;
		}
		String desc = descInput.getText().toString().trim();
		// An edited ticket is changed in place and then passed to updateTicket, so the activity
		// receives the same object it handed in.
		if (ticket != null) {
			ticket.setName(type);
			ticket.setBudget((double) budge);
			ticket.setCountLimit(limit);
			ticket.setOnlineOrTheLine(payType);
			ticket.setText(desc);
			activity.updateTicket(ticket);
		} else {
			MovementTicket newTicket = new MovementTicket(type, budge, limit, payType, desc);
			activity.addTicket(newTicket);
		}
		// Dismissal happens only here and on cancel, so a rejected submit keeps the form on
		// screen.
		popup.dismiss();
	}
}
