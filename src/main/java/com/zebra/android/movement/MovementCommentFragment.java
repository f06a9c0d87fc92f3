/*
 * Shows the comments on one movement as a paged, refreshable list. It opens a separate screen to
 * write a new comment and offers an inline panel to reply to a comment or to another user's reply.
 * The movement used is the first one present among movementInfo's movement, cloudMovement and
 * movement. The comments list is shared with the adapter and changed in place: loaded pages are
 * appended, and after a successful reply a local reply object is added and the list is redrawn,
 * with no reload. Clicks set replyTarget (and, for replies, replyReply and replyParent), sending
 * reads these fields, and resetReplyState clears them. Preview mode stops both loading and adding
 * comments.
 */
package com.zebra.android.movement;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.zebra.android.R;
import app.account.AuthActions;
import app.account.SessionManager;
import app.account.SessionManager2;
import app.api.CommentApi;
import app.api.RequestHelper;
import task.BaseAsyncTask;
import task.ListDataCallback;
import app.http.RequestResult;
import session.Session;
import com.zebra.android.bo.Movement;
import com.zebra.android.bo.MovementComment;
import com.zebra.android.bo.MovementCommentPageListEntry;
import com.zebra.android.bo.MovementCommentReply;
import com.zebra.android.bo.MovementInfo;
import com.zebra.android.ui.base.BaseRefreshListFragment;
import com.zebra.android.util.HtmlUtils;
import common.ScreenUtils;
import common.TextInputFilters;
import com.zebra.android.view.IMMListenerLinearLayout;

import java.util.ArrayList;
import java.util.List;

public class MovementCommentFragment extends BaseRefreshListFragment implements View.OnClickListener {

    /**
     * Request codes for results from other screens; both lead to a full reload from the first
     * page.
     */
    public static final int REQUEST_REPLY = 1002;
    private static final int REQUEST_ADD = 1001;
    /**
     * Number of comments requested per page.
     */
    private static final int PAGE_SIZE = 10;
    private Movement movement;
    private Movement cloudMovement;
    private MovementInfo movementInfo;

    /**
     * The last page the server returned. Its last id is the cursor for the next page, and its
     * hasNext flag drives getPrevPage.
     */
    private MovementCommentPageListEntry pageEntry;
    private MovementCommentAdapter adapter;
    private Session session;
    private boolean previewMode;
    /**
     * replyTarget is the comment the reply panel sends to. replyReply and replyParent are set only
     * when answering a reply, and name that reply and the comment that holds it.
     */
    private MovementComment replyTarget;
    private MovementCommentReply replyReply;
    private MovementComment replyParent;
    private View addButton;
    private View replyPanel;
    private EditText commentInput;
    private Button sendButton;
    /**
     * A cursor of 0 means load from the start, and appendPage clears the list when the cursor is
     * 0.
     */
    private long pageCursor;
    /**
     * This list is never replaced, only cleared and refilled, because the adapter holds the same
     * list.
     */
    private List<MovementComment> comments = new ArrayList<MovementComment>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        session = SessionManager.getSession(getActivity());

        // The arguments give the initial movement data; saved state, read next, overrides
        // cloudMovement and movementInfo.
        if (getArguments() != null) {
            movement = getArguments().getParcelable("constant_data");
            cloudMovement = getArguments().getParcelable("cloudconstant_data");
            movementInfo = getArguments().getParcelable("cloudconstant_listdata");
            previewMode = getArguments().getBoolean("EXTRA_IS_PREVIEW", false);
        }
        if (savedInstanceState != null) {
            cloudMovement = savedInstanceState.getParcelable("state_data");
            movementInfo = savedInstanceState.getParcelable("state_data1");
            pageEntry = savedInstanceState.getParcelable("state_data2");

            ArrayList<MovementComment> commentsList = savedInstanceState.getParcelableArrayList("state_listdata");
            if (commentsList != null) {
                comments.addAll(commentsList);
            }


        } else {
            // Only a fresh start loads. A restored fragment shows the saved comments and page
            // without a request.
            startLoad(1, false);

        }
        // Built after the restore so it wraps the already-filled list.
        adapter = new MovementCommentAdapter(getActivity(), session, comments, this);
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (!comments.isEmpty()) {
            // The cast works because the field is created as an ArrayList.
            outState.putParcelableArrayList("state_listdata", (ArrayList<MovementComment>) comments);

        }
        if (pageEntry != null) {
            outState.putParcelable("state_data2", pageEntry);
        }
        outState.putParcelable("state_data", cloudMovement);
        outState.putParcelable("state_data1", movementInfo);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both a new comment and a reply reload page 1 as a refresh, which resets the cursor to 0
        // so the list is rebuilt.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_ADD) {
                String content = data.getStringExtra("constant_data");

                //reload
                startLoad(1, true);

            } else if (requestCode == REQUEST_REPLY) {
                //reload
                startLoad(1, true);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);


    }

    @Override
    protected boolean startLoad(int page, boolean isRefresh) {
        // In preview mode no request is made and false is returned.
        if (previewMode) {
            return false;
        }
        return super.startLoad(page, isRefresh);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_movement_comment;
    }

    /**
     * The root view must be an IMMListenerLinearLayout. When the soft keyboard hides, the add
     * button comes back and the reply panel is hidden.
     */
    @Override
    protected void onListViewCreated(View view, ListView listView) {
        ((IMMListenerLinearLayout)view).setListener(new IMMListenerLinearLayout.SoftInputListener() {
            @Override
            public void onInputWindowShown() {

            }

            @Override
            public void onInputWindowHidden() {
                addButton.setVisibility(View.VISIBLE);
                replyPanel.setVisibility(View.GONE);
            }
        });
        addButton = view.findViewById(R.id.add);
        addButton.setOnClickListener(this);
        replyPanel = view.findViewById(R.id.ll_reply);
        replyPanel.setOnClickListener(this);
        commentInput = (EditText) view.findViewById(R.id.et_comment_content);
        // Both filters run on every edit, the comment filter first.
        commentInput.setFilters(new InputFilter[]{new TextInputFilters.CommentInputFilter(), new HtmlUtils.CharacterFilter()});
        sendButton = (Button) view.findViewById(R.id.btn_send);
        sendButton.setOnClickListener(this);

        // Any touch on the list drops the reply target and hides the keyboard, without a redraw.
        // Returning false lets the list still scroll and handle the touch.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                resetReplyState(false);
                return false;
            }
        });
        listView.setAdapter(adapter);
    }

    /**
     * Sets the target and swaps the add button for the reply panel. It then clears the input,
     * names the target user in the hint and opens the keyboard on the input.
     */
    private void showReplyInput(MovementComment comment) {
        replyTarget = comment;
        addButton.setVisibility(View.GONE);
        replyPanel.setVisibility(View.VISIBLE);
        commentInput.setText("");
        commentInput.setHint(getString(R.string.comment_reply, comment.getUserName()));
        commentInput.requestFocus();
        InputMethodManager imm = (InputMethodManager) commentInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(commentInput, 0);
    }


    /**
     * Clears all three reply fields and the input. notifyAdapter is true only after a successful
     * send, so the added reply gets drawn.
     */
    private void resetReplyState(boolean notifyAdapter) {
        replyTarget = null;
        replyReply = null;
        replyParent = null;
        commentInput.setText("");
        if (notifyAdapter) {
            adapter.notifyDataSetChanged();
        }
        ScreenUtils.hideKeyboard(getActivity());
    }

    /**
     * For example, with movementInfo null and cloudMovement set, cloudMovement is used even if
     * movement is also set.
     */
    private Movement currentMovement() {
        if (movementInfo != null) {
            return movementInfo.getMovement();
        } else if (cloudMovement != null) {
            return cloudMovement;
        } else {
            return movement;
        }
    }

    /**
     * These setters change the movement used by later loads and sends, but they do not reload.
     */
    public void setMovementInfo(MovementInfo movementInfo) {
        this.movementInfo = movementInfo;
    }

    public void setCloudMovement(Movement cloudMovement) {
        this.cloudMovement = cloudMovement;
    }


    @Override
    protected boolean hasMoreData() {
        return comments.isEmpty();
    }

    /**
     * Returns 1 when the last page reported more data, and -1 otherwise, including before any page
     * has loaded.
     */
    @Override
    protected int getPrevPage() {
        if (pageEntry != null) {
            return pageEntry.isHasNext() ? 1 : -1;
        } else {
            return -1;
        }
    }

    @Override
    protected RequestResult requestData(ListDataCallback callback, int page, boolean isRefresh) {
        // Cursor example: a refresh or first load sends 0. If that page's last id was 57, the next
        // non-refresh load sends 57 and its comments are appended.
        if (isRefresh || pageEntry == null) {
            pageCursor = 0;
        } else {
                pageCursor = pageEntry.getLastId();

        }
        Movement movement = currentMovement();
        // Needs currentMovement() to return a movement, since its activity id is read here.
        RequestResult result = CommentApi.getActivityComments(getActivity(), movement.getActivityId(), pageCursor, PAGE_SIZE);
        // Only a successful result is passed on as progress; a failed one is just returned.
        if (result != null && result.isSuccess()) {
            callback.onProgress((MovementCommentPageListEntry) result.getData());
        }
        return result;
    }

    @Override
    protected void onProgress(Object... values) {
        // Expects the first value to be the page entry that requestData hands to
        // callback.onProgress.
        appendPage((MovementCommentPageListEntry) values[0]);
    }

    private void appendPage(MovementCommentPageListEntry data) {
        if (data != null) {
            // Checked against the cursor used for the request, so a first or refreshed page
            // replaces the list while later pages extend it.
            if (pageCursor == 0) {
                comments.clear();
            }
            pageEntry = data;

            if (pageEntry.getCommentList() != null) {
                comments.addAll(pageEntry.getCommentList());
            }
            adapter.notifyDataSetChanged();

        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.add) {
            // In preview mode only a toast is shown.
            if (previewMode) {
                ScreenUtils.showToast((Context) getActivity(), R.string.is_preview_mode);
                return;
            }
            if (SessionManager2.hasUser(session)) {
                // The result comes back in onActivityResult under REQUEST_ADD.
                MovementCommentEditActivity.startForResult(this, currentMovement(), REQUEST_ADD);
            } else {
                AuthActions.promptLogin(getActivity());
            }

        } else if (id == R.id.iv_portrait) {
            // The comment comes from the keyed tag the adapter sets on the avatar view.
            MovementComment comment = (MovementComment) v.getTag(R.id.iv_portrait);
            SessionManager.openUserProfile(getActivity(), session, comment.getUserId(), comment.getUserName());

        } else if (id == R.id.icon_reply) {
            // Replying needs a logged-in user; otherwise only the login prompt shows.
            if (!SessionManager2.hasUser(session)) {
                AuthActions.promptLogin(getActivity());
                return;
            }
            MovementComment comment = (MovementComment) v.getTag(R.id.icon_reply);

            showReplyInput(comment);

        } else if (id == R.id.text) {
            if (!SessionManager2.hasUser(session)) {
                AuthActions.promptLogin(getActivity());
                return;
            }
            //reply to the reply.
            MovementCommentReply reply = (MovementCommentReply) v.getTag();
            // Own replies and replies without a positive id can't be answered, and clicking them
            // does nothing.
            if (!SessionManager2.getUserId(session).equals(reply.getUserId()) &&
                    reply.getReplyId() > 0) {
                View root = (View) v.getParent();
                // The comment is read from the tag of the reply text's parent view, so that view
                // must be tagged with the owning comment.
                MovementComment comment = (MovementComment) root.getTag();
                replyReply = reply;
                replyParent = comment;

                // This new MovementComment carries the reply's id as its comment id and the
                // reply's author name. The hint then names that user, and the send uses the reply
                // id.
                MovementComment replyComment = new MovementComment();
                replyComment.setCommentId(reply.getReplyId());
                replyComment.setUserName(reply.getUserName());
                showReplyInput(replyComment);
            }

        } else if (id == R.id.btn_send) {

            // Sends only when a target is set and the input is not empty; the text is read at
            // click time.
            if (replyTarget != null) {
                if (!TextUtils.isEmpty(commentInput.getText().toString())) {
                    new SendCommentTask(getActivity(), currentMovement(), replyTarget, commentInput.getText().toString()).execute(new Void[0]);
                }
            }

        }
    }

    /**
     * Runs addActivityComment in the background with the text and target captured when the task is
     * created, then updates the local comment data from the result.
     */
    private class SendCommentTask extends BaseAsyncTask {

        private final Movement movement;
        private final MovementComment replyTarget;
        private final String content;

        @Override
        protected Object runInBackground(Object[] params) {
            return sendComment((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onSendResult((RequestResult) result);
        }

        public SendCommentTask(Activity activity, Movement movement, MovementComment replyTarget, String content) {
            super(activity);
            this.movement = movement;
            this.replyTarget = replyTarget;
            this.content = content;
        }

        protected RequestResult sendComment(Void... voids) {
            String userId = SessionManager2.getUserId(session);
            // 0 is sent when there is no target.
            int commentId = replyTarget == null ? 0 : replyTarget.getCommentId();
            return CommentApi.addActivityComment(MovementCommentFragment.this.getActivity(), userId, movement.getActivityId(), commentId, content);
        }

        protected void onSendResult(RequestResult result) {
            // Calls BaseAsyncTask's onPostExecute, not this class's override, which would call
            // back here.
            super.onPostExecute(result);
            if (result != null && result.isSuccess()) {
                // Reply to a reply: it goes into the parent comment's reply list, which exists
                // because the answered reply was shown from it. The author name stored is the
                // user's email from the session.
                if (replyReply != null && replyParent != null) {
                    //reply a reply.
                    MovementCommentReply r = new MovementCommentReply();
                    r.setUserName(SessionManager2.getUserEmail(session));
                    r.setTargetUserName(replyReply.getUserName());
                    r.setTargetUserId(replyReply.getUserId());
                    r.setText(content);

                    replyParent.getReplies().add(r);
                } else {
                    // Uses the fragment's current replyTarget field, not the copy held by this
                    // task.
                    MovementComment target = MovementCommentFragment.this.replyTarget;
                    if (target != null) {
                        //reply a comment.
                        MovementCommentReply r = new MovementCommentReply();
                        r.setUserName(SessionManager2.getUserEmail(session));
                        r.setText(content);
                        // A comment with no replies gets a new list that holds just this reply.
                        if (target.getReplies() != null) {
                            target.getReplies().add(r);
                        } else {
                            List<MovementCommentReply> replies = new ArrayList<MovementCommentReply>();
                            replies.add(r);
                            target.setReplies(replies);
                        }
                    }
                }

                // The redraw rebuilds the reply adapters over the changed lists, then the reply
                // state is cleared.
                resetReplyState(true);
            } else {
                RequestHelper.showResultError(MovementCommentFragment.this.getActivity(), result);
            }
        }

    }
}
