/*
 * Lets the user write a comment on a movement, or a reply to an existing comment, and posts it to
 * the server. A fragment starts it with the movement and an optional comment in the intent. The
 * title bar's right button validates the trimmed text and runs CommentSubmitTask in the
 * background. On success the task finishes the activity with the posted text as the result; on
 * failure it shows the error and leaves the editor open.
 */
package com.zebra.android.movement;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.zebra.android.R;
import com.zebra.android.bo.Movement;
import com.zebra.android.bo.MovementComment;
import com.zebra.android.ui.base.DialogActivityBase;
import com.zebra.android.util.AppConfig;
import com.zebra.android.util.HtmlUtils;
import com.zebra.android.view.TopTitleView;

import java.lang.ref.WeakReference;

import app.account.SessionManager;
import app.account.SessionManager2;
import app.api.CommentApi;
import app.api.RequestHelper;
import common.ScreenUtils;
import common.TextInputFilters;
import app.http.RequestResult;
import task.BaseAsyncTask;
import session.Session;

/**
 * 编写评论
 */
public class MovementCommentEditActivity extends DialogActivityBase implements TopTitleView.TopTitleClickListener {

    /**
     * Starts a new top-level comment by passing no comment to reply to.
     */
    public static void startForResult(Fragment fragment, Movement movement, int requestCode ) {
        startWithComment(fragment, movement, null, requestCode);
    }

    public static void startWithComment(Fragment fragment, Movement movement, MovementComment movementComment, int requestCode) {
        Intent intent = new Intent(fragment.getActivity(), MovementCommentEditActivity.class);
        intent.putExtra("constant_data", movement);
        // movementComment may be null; it becomes the comment field and switches the submit task
        // to reply mode.
        intent.putExtra("contant_value", movementComment);
        fragment.startActivityForResult(intent,requestCode);
    }


    private EditText commentInput;
    private Session session;
    private Movement movement;
    private MovementComment comment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        session = SessionManager.getSession(this);
        setContentView(R.layout.activity_movement_comment_edit);
        movement = getIntent().getParcelableExtra("constant_data");
        comment = getIntent().getParcelableExtra("contant_value");
        initViews();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    private void initViews() {
        TopTitleView titleView = (TopTitleView) findView(R.id.title_bar);
        titleView.setTopTitleViewClickListener(this);
        commentInput = (EditText) findView(R.id.et_text);
        // Typed text passes through both filters, in order, before it reaches the edit text.
        commentInput.setFilters(new InputFilter[]{new TextInputFilters.CommentInputFilter(), new HtmlUtils.CharacterFilter()});
    }

    /**
     * Rejects text that is empty after trimming, so a comment of only spaces shows the
     * comment_empty toast and is never sent.
     */
    private boolean validateInput() {
        boolean valid = true;
        String commentTrim = commentInput.getText().toString().trim();
        if (TextUtils.isEmpty(commentTrim)) {
            ScreenUtils.showToast((Context) context, R.string.comment_empty);
            valid = false;
        }
        return valid;
    }

    @Override
    public void onTitleBarClick(TopTitleView titleBar, View triggerView, int buttonType) {
        switch (buttonType) {
            case 0:
                finish();
                break;
            case 1:
                if (validateInput()) {
                    // The same trimmed text that validateInput checked is what gets sent and later
                    // returned.
                    String comment = commentInput.getText().toString().trim();
                    new CommentSubmitTask(this, movement, this.comment,comment).execute();
                }
                break;
        }
    }

    /**
     * The result carries the posted text under "constant_data", the same key the launching intent
     * uses for the movement.
     */
    private void finishWithResult(String value) {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("constant_data", value);
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    @Override
    public void finish() {
        ScreenUtils.hideKeyboard(this);
        super.finish();
    }

    /**
     * Static and holding only a weak activity reference, so a running request does not keep the
     * activity alive. If the activity has been destroyed, the request is skipped and the result
     * ignored.
     */
    static class CommentSubmitTask extends BaseAsyncTask<Void, Void, RequestResult> {
        private final String content;
        private final WeakReference<MovementCommentEditActivity> activityRef;
        private final Movement movement;
        private final MovementComment comment;

        public CommentSubmitTask(MovementCommentEditActivity activity, Movement movement, MovementComment comment, String content) {
            super(activity);
            activityRef = new WeakReference<MovementCommentEditActivity>(activity);
            this.movement = movement;
            this.comment = comment;
            this.content = content;
        }

        @Override
        protected RequestResult runInBackground(Void... params) {
            return submitComment(params);
        }

        protected RequestResult submitComment(Void... params) {
            MovementCommentEditActivity activity = activityRef.get();
            if (activity == null) return null;
            String userId = SessionManager2.getUserId(activity.session);
            // messageType is 0 for a new comment. When replying it is the id of the comment being
            // answered, for example 42, and it is passed to addActivityComment as the fourth
            // argument.
            int messageType = 0;
            if (comment != null) {
                messageType = comment.getCommentId();
            }
            return CommentApi.addActivityComment(activity, userId, movement.getMovementId(), messageType, content);
        }

        @Override
        protected void onPostExecute(RequestResult requestResult) {
            handleResult(requestResult);
        }

        protected void handleResult(RequestResult requestResult) {
            // The base post-execute step runs first, before the activity reference is checked.
            super.onPostExecute(requestResult);
            MovementCommentEditActivity activity = activityRef.get();
            if (activity == null) return;
            // A null or failed result goes to showResultError, and the editor stays open for
            // another try.
            if (requestResult != null && requestResult.isSuccess()) {
                activity.finishWithResult(content);
            } else {
                RequestHelper.showResultError(activity, requestResult);
            }

        }
    }

}
