/*
 * Checks a 12-digit ticket number for one Movement against the server and shows the verdict.
 * TicketNumberFilter limits the input, which is shown as three groups of four digits. Reaching 12
 * digits or pressing Done calls checkNumber, which starts a TicketCheckTask; the task calls
 * ConsignationApi.checkNumberCode and passes the outcome to resultCallback. resultCallback turns
 * the status code into a message for showResult, which shows a success banner briefly or a failure
 * banner that stays until the number is shortened. The title bar's right button swaps this screen
 * for the barcode check screen.
 */
package com.zebra.android.movement;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import app.account.SessionManager;
import app.account.SessionManager2;
import app.api.ConsignationApi;
import app.api.ConsignationApi.NumberCheckResult;
import app.http.RequestResult;
import session.Session;
import task.BaseAsyncTask;
import common.ScreenUtils;

import com.xw.repo.xedittext.XEditText;
import com.zebra.android.R;
import com.zebra.android.bo.Movement;
import com.zebra.android.ui.BarCodeCheckActivity;
import com.zebra.android.ui.base.ActivityBase;
import com.zebra.android.view.TopTitleView;

public class TicketNumberCheckActivity extends ActivityBase implements View.OnClickListener,
        TopTitleView.TopTitleClickListener {
    /**
     * Number of digits needed for a check, not counting separators.
     */
    private final static int TICKET_NUMBER_LENGTH = 12;

    private XEditText numberInput;
    private TopTitleView titleBar;
    /**
     * Set when a failure banner appears, and cleared when the input drops below 12 digits, which
     * also hides that banner.
     */
    private boolean failureShown = false;
    private Movement movement;
    private ViewStub resultStub;
    private View resultPanel;
    private BeepPlayer asyncTask;
    /**
     * When the screen is started from the scan screen, the right title button gets empty text.
     */
    private boolean fromScan;
    private View successView, inputView;

    /**
     * @param b 是否从扫码页面进入
     */
    public static void start(Activity activity, Movement movement, boolean b) {
        Intent intent = new Intent(activity, TicketNumberCheckActivity.class);
        intent.putExtra("constant_data", movement);
        intent.putExtra("FROMSCAN", b);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket_number);
        movement = getIntent().getParcelableExtra("constant_data");
        fromScan = getIntent().getBooleanExtra("FROMSCAN", false);
        initViews();
    }

    private void initViews() {
        titleBar = (TopTitleView) findView(R.id.title_bar);
        titleBar.setTopTitleViewClickListener(this);
        if (fromScan) {
            titleBar.setRightButtonText("");
        } else {
            titleBar.setRightButtonText(R.string.ticket_checkbarcode);
        }
        numberInput = (XEditText) findView(R.id.et_text);
        // Groups the digits 4-4-4 with separators, so a full number reads like 1234 5678 9012.
        // This puts the separators at indexes 4 and 9, the only positions where TicketNumberFilter
        // accepts a space.
        numberInput.setPattern(new int[] {
                4, 4, 4
        });
        numberInput.setFilters(new InputFilter[] {
            new TicketNumberFilter()
        });
        numberInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    checkNumber();
                }
                // Returning false leaves the editor's own Done handling in place after the check
                // starts.
                return false;
            }
        });
        numberInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable textView) {
                // Counts digits only, so separators never help reach the threshold. For example,
                // "1234 5678 901" is 11 digits and does not trigger a check.
                String trim = numberInput.getNonSeparatorText();
                if (!TextUtils.isEmpty(trim) && trim.length() >= TICKET_NUMBER_LENGTH) {
                    checkNumber();
                } else {
                    // Shortening the input after a failure hides the failure banner; a success
                    // banner is left to its own timer.
                    if (failureShown) {
                        successView.setVisibility(View.GONE);
                        failureShown = false;
                    }
                }
            }
        });
        resultStub = (ViewStub) findViewById(R.id.vs_result);
        successView = findViewById(R.id.success_view);
        inputView = findViewById(R.id.rl_input);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (asyncTask != null) {
            // Frees the player if one was set.
            asyncTask.release();
        }

    }

    @Override
    public void onTitleBarClick(TopTitleView titleView, View v, int buttonIndex) {
        if (buttonIndex == 0) {
            finish();
        } else if (buttonIndex == 1) {
            // Opens the barcode check for the same movement and closes this screen in its place.
            BarCodeCheckActivity.launch(this, movement);
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While a result panel is visible, Back returns to an empty input instead of leaving the
        // screen.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && resultPanel != null && resultPanel.getVisibility() == View.VISIBLE) {
            resetInput();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void checkNumber() {
        // Spaces from the pattern are stripped so only digits are sent. A code of another length
        // than 12 digits, as Done with fewer digits gives, is refused here.
        String number = numberInput.getText().toString().trim().replace(" ", "");
        if (TextUtils.isEmpty(number)) {
            ScreenUtils.showToast(this, R.string.ticket_number_request);
        } else if (number.length() != TICKET_NUMBER_LENGTH) {
            ScreenUtils.showToast(this, R.string.ticket_number_length);
        } else {
            // The keyboard is hidden before the task starts, and resetInput shows it again.
            ScreenUtils.hideSoftInput(this, numberInput);
            // A missing movement sends a null id instead of stopping here. The final true is
            // passed on as the task's showProgessDialog flag.
            new TicketCheckTask(this, movement == null ? null : movement.getId(), number,
                    resultCallback, true).executeTask(new Void[0]);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.close) {
            finish();
        } else if (id == R.id.ok) {
            resetInput();
        }
    }

    private void resetInput() {
        // Clearing the text runs the watcher with no digits, which also hides a failure banner
        // still on screen.
        numberInput.setText("");
        // Restores the barcode button text, even on a screen that was started from the scan
        // screen.
        titleBar.setRightButtonText(R.string.ticket_checkbarcode);
        if (resultPanel != null) {
            resultPanel.setVisibility(View.GONE);
        }
        inputView.setVisibility(View.VISIBLE);
        numberInput.setSelected(true);
        ScreenUtils.showKeyboard(this, numberInput);
    }

    private void showResult(final String name, boolean success) {
        TextView tvSuccess = (TextView) successView.findViewById(R.id.tv_success);
        tvSuccess.setText(name);
        ImageView ivSuccess = (ImageView) successView.findViewById(R.id.iv_success);
        ivSuccess.setVisibility(View.VISIBLE);
        if (success) {
            ivSuccess.setImageDrawable(getResources().getDrawable(R.drawable.icon_number_success));
            tvSuccess.setTextColor(getResources().getColor(R.color.text_color_green));
        } else {
            ivSuccess.setImageDrawable(getResources().getDrawable(R.drawable.icon_number_fail));
            tvSuccess.setTextColor(getResources().getColor(R.color.text_color_red));
            // Marks a failure so the text watcher hides the banner once the number is shortened.
            failureShown = true;
        }
        successView.setVisibility(View.VISIBLE);
        if (resultPanel != null) {
            resultPanel.setVisibility(View.GONE);
        }
        if (success) {
            // Only a success banner hides itself, 1500 ms later. A failure banner stays until the
            // input falls below 12 digits.
            successView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    successView.setVisibility(View.GONE);
                }
            }, 1500);
        }

    }

    private class TicketNumberFilter implements InputFilter {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
                int dend) {
            // Accepts only single-character insertions that are a digit, or a space landing at
            // index 4 or 9. Returning null keeps the input, and returning an empty string drops
            // it. Pasted text longer than one character is dropped whole, and deletions pass
            // because their replacement is empty anyway.
            if (source.length() == 1
                    && (TextUtils.isDigitsOnly(source) || (source.toString().contains(" ") && (dstart == 4 || dstart == 9)))) {
                return null;
            }
            return "";
        }
    }

    private final ResultCallback resultCallback = new ResultCallback() {
        @Override
        public void onResult(String number, NumberCheckResult r) {
            // Status 1 shows the sign-up number in green and clears the input for the next ticket.
            // Status 3 puts the sign-up number in a duplicate message, and 2 and 6 have their own
            // messages. Statuses 4 and 5, and any other status, share the wrong-number message.
            if (r.getCodeStatus() == 1) {
                String msg = getString(R.string.ticket_check_success_number, r.getSignUpNumber());
                showResult(msg, true);
                numberInput.setText("");
            } else if (r.getCodeStatus() == 2) {
                String msg = getString(R.string.ticket_number_invalid);
                showResult(msg, false);
            } else if (r.getCodeStatus() == 3) {
                String msg = getString(R.string.ticket_check_duplicate_number, r.getSignUpNumber());
                showResult(msg, false);
            } else if (r.getCodeStatus() == 4) {
                String msg = getString(R.string.ticket_number_wrong);
                showResult(msg, false);
            } else if (r.getCodeStatus() == 5) {
                String msg = getString(R.string.ticket_number_wrong);
                showResult(msg, false);
            } else if (r.getCodeStatus() == 6) {
                String msg = getString(R.string.ticket_check_notallow_info);
                showResult(msg, false);
            } else { // 其他错误
                String msg = getString(R.string.ticket_number_wrong);
                showResult(msg, false);
            }
        }

        @Override
        public void onError(String str) {
            // Both branches show the same wrong-number banner. Before this call, handleResult has
            // already shown a toast with the server text or a generic failure.
            if (str != null) {// 验证失败
                String msg = getString(R.string.ticket_number_wrong);
                showResult(msg, false);
            } else { // 其他错误
                String msg = getString(R.string.ticket_number_wrong);
                showResult(msg, false);
            }
        }
    };

    /**
     * Lets TicketCheckTask report back through a plain interface instead of through this activity.
     */
    public interface ResultCallback {
        /**
         * @param number 票号
         */
        void onResult(String number, NumberCheckResult v);

        void onError(String s);
    }

    /**
     * The task is public and static, so any screen can run it with its own ResultCallback, and it
     * reaches the activity only through its own field.
     */
    public static class TicketCheckTask extends BaseAsyncTask {
        private final Activity activity;
        private final String ticketNumber;
        private final ResultCallback callback;
        private final String movementId;

        public TicketCheckTask(Activity activity, String movementId, String ticketNumber,
                ResultCallback callback, boolean showProgessDialog) {
            super(activity, null, showProgessDialog);
            this.activity = activity;
            this.ticketNumber = ticketNumber;
            this.movementId = movementId;
            this.callback = callback;
        }

        protected RequestResult queryCheck(Void... params) {
            // Reads the session when the task runs, not when it is built. It sends the logged-in
            // user's id together with the movement id and the ticket number.
            Session loginUser = SessionManager.getSession(activity);
            String userId = SessionManager2.getUserId(loginUser);
            RequestResult requestResult = ConsignationApi.checkNumberCode(
                    activity, userId, movementId, ticketNumber);
            if (requestResult != null && requestResult.isSuccess()) {
            }
            return requestResult;
        }

        protected void handleResult(RequestResult t) {
            // Calls the base onPostExecute directly, because this class's own override only
            // forwards here and the base step would otherwise be skipped.
            super.onPostExecute(t);
            // On success, the data is cast to NumberCheckResult and passed to onResult. A failure
            // with server text toasts that text and passes it to onError. Anything else, including
            // a null result, toasts the generic failure and calls onError(null).
            if (t != null && t.isSuccess()) {
                NumberCheckResult r = (NumberCheckResult) t.getData();
                callback.onResult(ticketNumber, r);
            } else if (t != null && !TextUtils.isEmpty(t.getText())) {
                ScreenUtils.showToast(activity, t.getText());
                callback.onError(t.getText());
            } else {
                ScreenUtils.showToast(activity, R.string.ticket_check_failed);
                callback.onError(null);
            }
        }

        @Override
        protected Object runInBackground(Object[] params) {
            // Connects the base class's untyped hooks to the typed methods: runInBackground calls
            // queryCheck, and onPostExecute calls handleResult.
            return queryCheck((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object r) {
            handleResult((RequestResult) r);
        }

    }

}
