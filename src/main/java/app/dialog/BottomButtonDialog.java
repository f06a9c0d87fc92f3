/*
 * Builds and shows a bottom-anchored dialog from the dialog_bottom layout, either as up to six
 * text buttons plus a cancel button, optionally under a tip line, or as a scrolling list when
 * there are more than six entries. Every show or build method puts a fresh Dialog into the shared
 * dialog field, wires this object as the click and touch handler, and shows it. show, hide,
 * dismiss and setButtonTextColor then act on that latest dialog. A click dismisses the dialog
 * first and then reports to the item listener, with a 0-based position, the button text and the
 * stored tag, or else to the button listener.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.zebra.android.R;

/**
 * 屏幕底部弹出菜单,可创建相应按钮
 */
public class BottomButtonDialog implements View.OnClickListener, View.OnTouchListener {

	/**
	 * Used to create every Dialog and the list adapter.
	 */
	private Context context;
	/**
	 * Replaced by each build, so only the most recent dialog is reachable. It is null before the
	 * first build and after onTouch closes it, and show, hide, dismiss and setButtonTextColor need
	 * it non-null.
	 */
	private Dialog dialog;
	/**
	 * Read when a click happens, so the value set last before the click is what the item listener
	 * receives.
	 */
	private Object tag;
	private ButtonClickListener buttonListener;
	/**
	 * Takes precedence over the button listener for every button. It alone hears cancel (position
	 * -1) and list-row picks, while the button listener is reached only when this one is null.
	 */
	private ItemSelectListener itemListener;

	public void setButtonClickListener(ButtonClickListener l) {
		buttonListener = l;
	}

	public void setItemListener(ItemSelectListener l) {
		this.itemListener = l;
	}

	public interface ButtonClickListener {
		void onButtonClick(View v);
	}

	public interface ItemSelectListener {
		/**
		 * @param view 被选中的view
		 * @param pos 被选中的项索引.-1代表取消
		 */
		void onItemSelected(View view, int pos, String text, Object tag);
	}

	/**
	 * Returns false, so this handler does not consume the touch. Because the field is cleared
	 * after dismissing, a further show, hide or dismiss needs a new build first. If dismissing
	 * throws, the throwable is printed and the field stays set.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// 点击主布局时关闭对话框
		if (dialog != null) {
			try {
				dialog.dismiss();
				dialog = null;
			} catch (Throwable e) {
				ThrowableExtension.printStackTrace(e);
			}
		}
		return false;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}

	public BottomButtonDialog(Context context) {
		this.context = context;
	}

	/**
	 * Creates the dialog without showing it, so callers can adjust more views before calling show.
	 * The left text goes to bt_one and the right to bt_two, so they report positions 0 and 1; the
	 * cancel button keeps the layout's text.
	 */
	private void buildTwoButtons(String left, String right) {
		dialog = new Dialog(context, R.style.DialogStyleBottom);
		dialog.setContentView(R.layout.dialog_bottom);
		dialog.setCanceledOnTouchOutside(true);
		dialog.findViewById(R.id.ll_main).setOnTouchListener(this);

		TextView buttonTwo = (TextView) dialog.findViewById(R.id.bt_cancel);
		buttonTwo.setOnClickListener(this);

		TextView buttonOne = (TextView) dialog.findViewById(R.id.bt_one);
		buttonOne.setText(left);
		buttonOne.setOnClickListener(this);

		TextView buttonThree = (TextView) dialog.findViewById(R.id.bt_two);
		buttonThree.setText(right);
		buttonThree.setOnClickListener(this);
	}

	/**
	 * 显示两个按钮及取消按钮
	 */
	public void showTwoButtons(String left, String right) {
		buildTwoButtons(left, right);
		show();
	}

	/**
	 * 显示一个按钮及取消按钮
	 */
	public void showOneButton(String button) {
		// Same setup as buildTwoButtons, written inline. bt_two is hidden rather than given text
		// and has no click handler, so it can't report position 1.
		dialog = new Dialog(context, R.style.DialogStyleBottom);
		dialog.setContentView(R.layout.dialog_bottom);
		dialog.setCanceledOnTouchOutside(true);
		dialog.findViewById(R.id.ll_main).setOnTouchListener(this);

		TextView buttonTwo = (TextView) dialog.findViewById(R.id.bt_cancel);
		buttonTwo.setOnClickListener(this);

		TextView buttonOne = (TextView) dialog.findViewById(R.id.bt_one);
		buttonOne.setText(button);
		buttonOne.setOnClickListener(this);

		TextView buttonThree = (TextView) dialog.findViewById(R.id.bt_two);
		buttonThree.setVisibility(View.GONE);
		show();
	}

	/**
	 * Like buildTwoButtons, but it also reveals tv_tip with the given text. A null right hides
	 * bt_two and leaves it without a click handler; its split_two divider keeps the layout's
	 * visibility.
	 */
	private void buildTipDialog(String left, String right, String tip) {
		dialog = new Dialog(context, R.style.DialogStyleBottom);
		dialog.setContentView(R.layout.dialog_bottom);
		dialog.setCanceledOnTouchOutside(true);
		dialog.findViewById(R.id.ll_main).setOnTouchListener(this);
		TextView tvTip = (TextView) dialog.findViewById(R.id.tv_tip);
		tvTip.setVisibility(View.VISIBLE);
		tvTip.setText(tip);

		TextView buttonTwo = (TextView) dialog.findViewById(R.id.bt_cancel);
		buttonTwo.setOnClickListener(this);

		TextView buttonOne = (TextView) dialog.findViewById(R.id.bt_one);
		buttonOne.setText(left);
		buttonOne.setOnClickListener(this);

		TextView buttonThree = (TextView) dialog.findViewById(R.id.bt_two);
		if (right == null) {
			buttonThree.setVisibility(View.GONE);
		} else {
			buttonThree.setText(right);
			buttonThree.setOnClickListener(this);
		}
	}

	public void showTip(String left, String right, String tip) {
		buildTipDialog(left, right, tip);
		show();
	}

	/**
	 * 显示三个按钮及取消按钮
	 */
	public void showThreeButtons(String left, String right, String next) {
		// Must run first, because it creates the new dialog in which bt_three is then looked up.
		buildTwoButtons(left, right);

		TextView buttonThree = (TextView) dialog.findViewById(R.id.bt_three);
		View sp = dialog.findViewById(R.id.split_three);
		if (next == null) {
			buttonThree.setVisibility(View.GONE);
			sp.setVisibility(View.GONE);
		} else {
			buttonThree.setVisibility(View.VISIBLE);
			sp.setVisibility(View.VISIBLE);
			buttonThree.setText(next);
			buttonThree.setOnClickListener(this);
		}
		show();
	}

	public void showThreeButtonsWithTip(String left, String right, String next,
			String tip) {
		// Same third-button handling as showThreeButtons, but on a dialog that also shows the tip
		// and hides bt_two when right is null.
		buildTipDialog(left, right, tip);

		TextView buttonThree = (TextView) dialog.findViewById(R.id.bt_three);
		View sp = dialog.findViewById(R.id.split_three);
		if (next == null) {
			buttonThree.setVisibility(View.GONE);
			sp.setVisibility(View.GONE);
		} else {
			buttonThree.setVisibility(View.VISIBLE);
			sp.setVisibility(View.VISIBLE);
			buttonThree.setText(next);
			buttonThree.setOnClickListener(this);
		}
		show();
	}

	/**
	 * 显示五个按钮及取消按钮
	 */
	public void showFiveButtons(String left, String right, String next,
			String next2, String next3) {
		showFiveButtonsWithTip(left, right, next, next2, next3, null);
	}

	/**
	 * Each label fills one fixed slot. first goes to bt_one (position 0) and is always shown, and
	 * each later null label hides its button together with its divider. For example, labels A, B,
	 * null, D, null hide bt_three and bt_five, and a click on D still reports position 3, not 2.
	 * bt_six is not touched here.
	 */
	public void showFiveButtonsWithTip(String first, String second,
			String third, String forth, String five, String tips) {
		dialog = new Dialog(context, R.style.DialogStyleBottom);
		dialog.setContentView(R.layout.dialog_bottom);
		dialog.setCanceledOnTouchOutside(true);
		dialog.findViewById(R.id.ll_main).setOnTouchListener(this);

		TextView tvTip = (TextView) dialog.findViewById(R.id.tv_tip);
		// tips decides both visibility and text; a null tip hides the line and leaves its text as
		// it was.
		tvTip.setVisibility(tips == null ? View.GONE : View.VISIBLE);

		if (tips != null) {
			tvTip.setText(tips);
		}

		TextView buttonTwo = (TextView) dialog.findViewById(R.id.bt_cancel);
		buttonTwo.setOnClickListener(this);

		TextView buttonOne = (TextView) dialog.findViewById(R.id.bt_one);
		buttonOne.setText(first);
		buttonOne.setOnClickListener(this);

		TextView buttonThree = (TextView) dialog.findViewById(R.id.bt_two);
		if (second == null) {
			buttonThree.setVisibility(View.GONE);
			dialog.findViewById(R.id.split_two).setVisibility(View.GONE);
		} else {
			buttonThree.setVisibility(View.VISIBLE);
			dialog.findViewById(R.id.split_two).setVisibility(View.VISIBLE);
			buttonThree.setText(second);
			buttonThree.setOnClickListener(this);
		}

		TextView buttonFour = (TextView) dialog.findViewById(R.id.bt_three);
		if (third == null) {
			buttonFour.setVisibility(View.GONE);
			dialog.findViewById(R.id.split_three).setVisibility(View.GONE);
		} else {
			buttonFour.setVisibility(View.VISIBLE);
			dialog.findViewById(R.id.split_three).setVisibility(View.VISIBLE);
			buttonFour.setText(third);
			buttonFour.setOnClickListener(this);
		}

		TextView buttonFive = (TextView) dialog.findViewById(R.id.bt_four);
		if (forth == null) {
			buttonFive.setVisibility(View.GONE);
			dialog.findViewById(R.id.split_four).setVisibility(View.GONE);
		} else {
			buttonFive.setVisibility(View.VISIBLE);
			dialog.findViewById(R.id.split_four).setVisibility(View.VISIBLE);
			buttonFive.setText(forth);
			buttonFive.setOnClickListener(this);
		}

		TextView buttonSix = (TextView) dialog.findViewById(R.id.bt_five);
		if (five == null) {
			buttonSix.setVisibility(View.GONE);
			dialog.findViewById(R.id.split_five).setVisibility(View.GONE);
		} else {
			buttonSix.setVisibility(View.VISIBLE);
			dialog.findViewById(R.id.split_five).setVisibility(View.VISIBLE);
			buttonSix.setText(five);
			buttonSix.setOnClickListener(this);
		}

		show();
	}

	/**
	 * 根据数组显示合适的view,超过6项时以列表显示
	 */
	public void showList(String[] arr, String msg) {
		// Six matches the six button slots bt_one to bt_six, so a seven-entry array falls through
		// to the list view. Neither branch passes custom cancel text.
		if (arr.length <= 6) {
			buildList(arr, msg, null);
		} else {
			buildListView(arr, msg, null);
		}
	}

	/**
	 * Shows the dialog itself at the end, unlike the private build helpers. Array index i goes to
	 * the slot that onClick reports as position i, so the reported position can be used to index
	 * arr.
	 */
	public void buildList(String[] arr, String msg, String cancel) {
		dialog = new Dialog(context, R.style.DialogStyleBottom);
		dialog.setContentView(R.layout.dialog_bottom);
		dialog.setCanceledOnTouchOutside(true);
		dialog.findViewById(R.id.ll_main).setOnTouchListener(this);

		TextView tvTip = (TextView) dialog.findViewById(R.id.tv_tip);
		tvTip.setVisibility(msg == null ? View.GONE : View.VISIBLE);

		if (msg != null) {
			tvTip.setText(msg);
		}

		TextView buttonTwo = (TextView) dialog.findViewById(R.id.bt_cancel);
		buttonTwo.setOnClickListener(this);

		// A non-null cancel replaces the cancel button's label, but onClick still reports the
		// fixed text "Cancel" for that button, not this value.
		if (cancel != null) {
			buttonTwo.setText(cancel);
			dialog.setCanceledOnTouchOutside(true);
		}

		TextView buttonOne = (TextView) dialog.findViewById(R.id.bt_one);
		// arr must hold at least one entry; an empty array throws ArrayIndexOutOfBoundsException
		// here, before anything is shown.
		buttonOne.setText(arr[0]);
		buttonOne.setOnClickListener(this);

		TextView buttonThree = (TextView) dialog.findViewById(R.id.bt_two);
		// Slot k is shown only when the array has more than k entries. For an array of length 3,
		// bt_two and bt_three are shown, and bt_four, bt_five and bt_six are hidden along with
		// their dividers.
		if (arr.length < 2) {
			buttonThree.setVisibility(View.GONE);
			dialog.findViewById(R.id.split_two).setVisibility(View.GONE);
		} else {
			buttonThree.setVisibility(View.VISIBLE);
			dialog.findViewById(R.id.split_two).setVisibility(View.VISIBLE);
			buttonThree.setText(arr[1]);
			buttonThree.setOnClickListener(this);
		}

		TextView buttonFour = (TextView) dialog.findViewById(R.id.bt_three);
		if (arr.length < 3) {
			buttonFour.setVisibility(View.GONE);
			dialog.findViewById(R.id.split_three).setVisibility(View.GONE);
		} else {
			dialog.findViewById(R.id.split_three).setVisibility(View.VISIBLE);
			buttonFour.setVisibility(View.VISIBLE);
			buttonFour.setText(arr[2]);

			buttonFour.setOnClickListener(this);
		}

		TextView buttonFive = (TextView) dialog.findViewById(R.id.bt_four);
		if (arr.length < 4) {
			buttonFive.setVisibility(View.GONE);
			dialog.findViewById(R.id.split_four).setVisibility(View.GONE);
		} else {
			buttonFive.setVisibility(View.VISIBLE);
			dialog.findViewById(R.id.split_four).setVisibility(View.VISIBLE);
			buttonFive.setText(arr[3]);

			buttonFive.setOnClickListener(this);
		}

		TextView buttonSix = (TextView) dialog.findViewById(R.id.bt_five);
		if (arr.length < 5) {
			buttonSix.setVisibility(View.GONE);
			dialog.findViewById(R.id.split_five).setVisibility(View.GONE);
		} else {
			buttonSix.setVisibility(View.VISIBLE);
			dialog.findViewById(R.id.split_five).setVisibility(View.VISIBLE);
			buttonSix.setText(arr[4]);

			buttonSix.setOnClickListener(this);
		}

		TextView buttonSeven = (TextView) dialog.findViewById(R.id.bt_six);
		if (arr.length < 6) {
			buttonSeven.setVisibility(View.GONE);
			dialog.findViewById(R.id.split_six).setVisibility(View.GONE);
		} else {
			buttonSeven.setVisibility(View.VISIBLE);
			dialog.findViewById(R.id.split_six).setVisibility(View.VISIBLE);
			buttonSeven.setText(arr[5]);

			buttonSeven.setOnClickListener(this);
		}
		show();
	}

	/**
	 * Uses the same dialog shell but puts the entries in a ListView. Nothing indexes arr directly,
	 * so any array length works, including an empty one.
	 */
	public void buildListView(String[] arr, String msg, String cancel) {
		dialog = new Dialog(context, R.style.DialogStyleBottom);
		dialog.setContentView(R.layout.dialog_bottom);
		dialog.setCanceledOnTouchOutside(true);
		dialog.findViewById(R.id.ll_main).setOnTouchListener(this);

		TextView tvTip = (TextView) dialog.findViewById(R.id.tv_tip);
		tvTip.setVisibility(msg == null ? View.GONE : View.VISIBLE);

		if (msg != null) {
			tvTip.setText(msg);
		}

		TextView buttonTwo = (TextView) dialog.findViewById(R.id.bt_cancel);
		buttonTwo.setOnClickListener(this);

		if (cancel != null) {
			buttonTwo.setText(cancel);
			dialog.setCanceledOnTouchOutside(true);
		}

		// Only bt_one, bt_two and split_two are hidden here; bt_three onwards keep whatever
		// visibility the layout gives them.
		dialog.findViewById(R.id.bt_one).setVisibility(View.GONE);
		dialog.findViewById(R.id.bt_two).setVisibility(View.GONE);
		dialog.findViewById(R.id.split_two).setVisibility(View.GONE);

		ListView listView = (ListView) dialog.findViewById(R.id.listview);
		listView.setVisibility(View.VISIBLE);
		// Each string is drawn into the R.id.text view of one item_text_center row, in array
		// order.
		listView.setAdapter(new ArrayAdapter<String>(context,
				R.layout.item_text_center, R.id.text, arr));

		final Dialog listDialog = dialog;
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
									long id) {
				// pos is the row position in the list, so it can exceed 5, unlike the button
				// positions. buttonListener is never called for rows.
				String item = (String) parent.getItemAtPosition(pos);
				// The listener runs before dismiss, which closes this list even when the listener
				// built another dialog on this instance.
				if (itemListener != null) {
					itemListener.onItemSelected(view, pos, item, tag);
				}
				listDialog.dismiss();
			}
		});

		show();
	}

	/**
	 * 设置按钮的文字颜色
	 * 
	 * @param pos
	 *            代表button的位置
	 * @param color
	 *            文字颜色
	 */
	public void setButtonTextColor(int pos, int color) {
		// Needs a built dialog, because it looks the button up in the current one. pos 0 to 5
		// selects bt_one to bt_six (pos 2 gives bt_three), matching the positions onClick reports;
		// any other value throws IllegalArgumentException. A later build creates new views, so the
		// color must be set again after it.
		TextView button = null;
		if (pos == 0) {
			button = (TextView) dialog.findViewById(R.id.bt_one);
		} else if (pos == 1) {
			button = (TextView) dialog.findViewById(R.id.bt_two);
		} else if (pos == 2) {
			button = (TextView) dialog.findViewById(R.id.bt_three);
		} else if (pos == 3) {
			button = (TextView) dialog.findViewById(R.id.bt_four);
		} else if (pos == 4) {
			button = (TextView) dialog.findViewById(R.id.bt_five);
		} else if (pos == 5) {
			button = (TextView) dialog.findViewById(R.id.bt_six);
		} else {
			throw new IllegalArgumentException();
		}
		button.setTextColor(color);
	}

	public void show() {
		dialog.show();
	}

	public void hide() {
		dialog.hide();
	}

	public void dismiss() {
		dialog.dismiss();
	}

	@Override
	public void onClick(View v) {
		// Each branch dismisses before notifying, so a listener that builds and shows another
		// dialog from the callback is not closed by this click.
		int id = v.getId();
		if (id == R.id.bt_cancel) {
			// Cancel reports position -1 and the fixed text "Cancel" to the item listener and
			// never reaches the button listener.
			dismiss();
			if (itemListener != null) {
				itemListener.onItemSelected(v, -1, "Cancel", tag);
			}
		} else if (id == R.id.bt_one) {
			dismiss();
			if (itemListener != null) {
				// The id is tested again here. Inside the bt_one branch it resolves to 0, and the
				// same mapping gives 1 for bt_two up to 5 for bt_six.
				int pos = 0;
				int resId = v.getId();
				if (resId == R.id.bt_one) {
					pos = 0;
				} else if (resId == R.id.bt_two) {
					pos = 1;
				} else if (resId == R.id.bt_three) {
					pos = 2;
				} else if (resId == R.id.bt_four) {
					pos = 3;
				} else if (resId == R.id.bt_five) {
					pos = 4;
				} else if (resId == R.id.bt_six) {
					pos = 5;
				} else {
					pos = -1;
				}
				// The reported text is the button's current label, that is, the string given to
				// the show method for that slot.
				TextView tv = (TextView) v;
				itemListener.onItemSelected(v, pos, tv.getText().toString(),
						tag);

			} else if (buttonListener != null) {
				buttonListener.onButtonClick(v);
			}
		} else if (id == R.id.bt_two) {
			dismiss();
			if (itemListener != null) {
				int pos = 0;
				int resId = v.getId();
				if (resId == R.id.bt_one) {
					pos = 0;
				} else if (resId == R.id.bt_two) {
					pos = 1;
				} else if (resId == R.id.bt_three) {
					pos = 2;
				} else if (resId == R.id.bt_four) {
					pos = 3;
				} else if (resId == R.id.bt_five) {
					pos = 4;
				} else if (resId == R.id.bt_six) {
					pos = 5;
				} else {
					pos = -1;
				}
				TextView tv = (TextView) v;
				itemListener.onItemSelected(v, pos, tv.getText().toString(),
						tag);
			} else if (buttonListener != null) {
				buttonListener.onButtonClick(v);
			}
		} else if (id == R.id.bt_three) {
			dismiss();
			if (itemListener != null) {
				int pos = 0;
				int resId = v.getId();
				if (resId == R.id.bt_one) {
					pos = 0;
				} else if (resId == R.id.bt_two) {
					pos = 1;
				} else if (resId == R.id.bt_three) {
					pos = 2;
				} else if (resId == R.id.bt_four) {
					pos = 3;
				} else if (resId == R.id.bt_five) {
					pos = 4;
				} else if (resId == R.id.bt_six) {
					pos = 5;
				} else {
					pos = -1;
				}
				TextView tv = (TextView) v;
				itemListener.onItemSelected(v, pos, tv.getText().toString(),
						tag);
			} else if (buttonListener != null) {
				buttonListener.onButtonClick(v);
			}
		} else if (id == R.id.bt_four) {
			dismiss();
			if (itemListener != null) {
				int pos = 0;
				int resId = v.getId();
				if (resId == R.id.bt_one) {
					pos = 0;
				} else if (resId == R.id.bt_two) {
					pos = 1;
				} else if (resId == R.id.bt_three) {
					pos = 2;
				} else if (resId == R.id.bt_four) {
					pos = 3;
				} else if (resId == R.id.bt_five) {
					pos = 4;
				} else if (resId == R.id.bt_six) {
					pos = 5;
				} else {
					pos = -1;
				}
				TextView tv = (TextView) v;
				itemListener.onItemSelected(v, pos, tv.getText().toString(),
						tag);
			} else if (buttonListener != null) {
				buttonListener.onButtonClick(v);
			}
		} else if (id == R.id.bt_five) {
			dismiss();
			int pos = 0;
			if (itemListener != null) {
				int resId = v.getId();
				if (resId == R.id.bt_one) {
					pos = 0;
				} else if (resId == R.id.bt_two) {
					pos = 1;
				} else if (resId == R.id.bt_three) {
					pos = 2;
				} else if (resId == R.id.bt_four) {
					pos = 3;
				} else if (resId == R.id.bt_five) {
					pos = 4;
				} else if (resId == R.id.bt_six) {
					pos = 5;
				} else {
					pos = -1;
				}
				TextView tv = (TextView) v;
				itemListener.onItemSelected(v, pos, tv.getText().toString(),
						tag);

			} else if (buttonListener != null) {
				buttonListener.onButtonClick(v);
			}
		} else if (id == R.id.bt_six) {
			// bt_six resolves to position 5. Among the build methods, only buildList gives it text
			// and a click handler, so only its dialogs can reach this branch.
			dismiss();
			if (itemListener != null) {
				int pos = 0;
				int resId = v.getId();
				if (resId == R.id.bt_one) {
					pos = 0;
				} else if (resId == R.id.bt_two) {
					pos = 1;
				} else if (resId == R.id.bt_three) {
					pos = 2;
				} else if (resId == R.id.bt_four) {
					pos = 3;
				} else if (resId == R.id.bt_five) {
					pos = 4;
				} else if (resId == R.id.bt_six) {
					pos = 5;
				} else {
					pos = -1;
				}
				TextView tv = (TextView) v;
				itemListener.onItemSelected(v, pos, tv.getText().toString(),
						tag);

			} else if (buttonListener != null) {
				buttonListener.onButtonClick(v);
			}
		}
	}
}
