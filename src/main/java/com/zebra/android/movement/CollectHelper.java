/*
 * Starts a background request that marks a Movement as collected or removes that mark, then copies
 * the server's CollectionStatus into the shared Movement and passes it on to listeners.
 * toggleCollect is the entry point: it checks login and asks for confirmation before cancelling,
 * and only then runs the task through the private startCollect. After a successful reply the
 * Movement is updated first, then the CollectCallback runs, then an event is posted, so callbacks
 * that redraw from the Movement see the new state. The nested updaters and adapters are ready-made
 * callbacks that redraw an icon, a count or a whole list. The adapters also send collect clicks
 * into toggleCollect.
 */
package com.zebra.android.movement;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zebra.android.R;
import app.account.AuthActions;
import app.account.EventPoster;
import app.account.SessionManager;
import app.account.SessionManager2;
import app.api.ActivityApi;
import app.api.RequestHelper;
import task.BaseAsyncTask;
import app.dialog.DialogBuilder;
import app.http.RequestResult;
import com.zebra.android.bo.CollectionStatus;
import com.zebra.android.bo.Movement;
import alert.ConfirmDialog;
import banner.BannerAdapterBase;

public class CollectHelper extends BaseAsyncTask {
    /**
     * Action codes sent to ActivityApi.collectActivity and passed back to callbacks and posted
     * events; 1 adds the mark and 2 removes it.
     */
    public static final int ACTION_COLLECT = 1;
    public static final int ACTION_CANCEL_COLLECT = 2;

    /**
     * This object is shared with the caller, and onPostExecute writes the new collected flag and
     * count into it.
     */
    private final Movement movement;
    private final int action;
    private final Activity activity;
    private final CollectCallback callback;

    private CollectHelper(Activity activity, Movement movement, int action, CollectCallback callback) {
        super(activity);
        this.movement = movement;
        this.action = action;
        this.activity = activity;
        this.callback = callback;
    }

    /**
     * Private, so every request goes through toggleCollect and its login and confirmation checks.
     */
    private static CollectHelper startCollect(Activity activity, Movement movement, int action, CollectCallback callback) {
        CollectHelper task = new CollectHelper(activity, movement, action, callback);
        task.executeTask();
        return task;
    }

    @Override
    protected Object runInBackground(Object[] params) {
        // The variable named actionId holds the logged-in user's id, read from the session. It is
        // sent with the movement's activity id and the action code.
        String actionId = SessionManager2.getUserId(SessionManager.getSession(activity));
        return ActivityApi.collectActivity(activity, actionId, movement.getActivityId(), action);
    }

    @Override
    protected void onPostExecute(Object result) {
        // A null result, like a failed one, goes to the error branch below.
        RequestResult requestResult = (RequestResult) result;
        super.onPostExecute(requestResult);

        if (requestResult != null && requestResult.isSuccess()) {
            CollectionStatus s = (CollectionStatus) requestResult.getData();
            // The Movement must be updated before the callback runs, because the updaters below
            // read movement.isCollected() and getCollectionTimes() rather than the status
            // argument.
            movement.setCollected(s.isCollected());
            movement.setCollectionTimes(s.getCollectionTimes());

            if (callback != null) {
                callback.onCollectChanged(movement, action, s);
            }

            // The event is posted only on success, after the callback, and carries the same action
            // code.
            EventPoster.getInstance().postMovementType(movement, action);
        } else {
            RequestHelper.showResultError(activity, requestResult);
        }
    }

    /**
     * If the user is not logged in, only the login prompt is shown and no request starts. An
     * already collected movement needs the confirmation dialog accepted before cancelling. An
     * uncollected one starts collecting at once, with no dialog.
     */
    public static void toggleCollect(final Activity activity, final Movement movement, final CollectCallback callback) {
        if (SessionManager2.isLoggedIn(activity)) {
            if (movement.isCollected()) {
                DialogBuilder builder = new DialogBuilder(activity);
                builder.setText(activity.getString(R.string.confirm_cancel_collect));
                builder.show();
                // The confirm listener reads the movement back through dialog.getTag(), so the tag
                // set here decides which movement is cancelled.
                builder.setTag(movement);
                builder.setTitle("");
                builder.getDialog().setConfirmListener(new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm(ConfirmDialog dialog) {
                        // The dialog is dismissed before the request starts; the task's own result
                        // handling then reports success or error.
                        dialog.dismiss();
                        Movement movement = (Movement) dialog.getTag();
                        CollectHelper.startCollect(activity, movement, ACTION_CANCEL_COLLECT, callback);
                    }
                });
            } else {
                CollectHelper.startCollect(activity, movement, ACTION_COLLECT, callback);
            }
        } else {
            AuthActions.promptLogin(activity);
        }
    }

    /**
     * Called only after a successful request, with the Movement already updated and the status the
     * server returned.
     */
    public interface CollectCallback {

        void onCollectChanged(Movement movement, int action, CollectionStatus status);

    }

    /**
     * Redraws one ImageView with one of two drawable resources, chosen from the updated Movement.
     */
    public static class CollectIconUpdater implements CollectCallback {

        private ImageView iconView;
        private int collectedIconRes;
        private int uncollectedIconRes;

        public CollectIconUpdater(ImageView iconView, int collectedIconRes, int uncollectedIconRes) {
            this.iconView = iconView;
            this.collectedIconRes = collectedIconRes;
            this.uncollectedIconRes = uncollectedIconRes;
        }

        @Override
        public void onCollectChanged(Movement movement, int action, CollectionStatus status) {
            // Identity check against the view's tag: if the view was rebound to another Movement
            // while the request ran, it is left untouched.
            if (iconView.getTag() == movement) {
                if (movement.isCollected()) {
                    iconView.setImageResource(collectedIconRes);
                } else {
                    iconView.setImageResource(uncollectedIconRes);
                }
            }
        }

    }


    public static class CollectTextIconUpdater implements CollectCallback {

        private View itemView;

        public CollectTextIconUpdater(View itemView) {
            this.itemView = itemView;
        }

        @Override
        public void onCollectChanged(Movement movement, int action, CollectionStatus status) {
            // Uses the same identity check as above. The count text and the icon child views are
            // each optional, and a missing one is skipped.
            if (itemView.getTag() == movement) {
                TextView textView = (TextView) itemView.findViewById(R.id.tv_collect);
                if (textView != null) {
                    // Shows the count from the Movement, for example 12 becomes "12".
                    textView.setText(String.valueOf(movement.getCollectionTimes()));
                }

                ImageView iconView = (ImageView) itemView.findViewById(R.id.iv_collect);
                if (iconView != null) {
                    if (movement.isCollected()) {
                        iconView.setImageResource(R.drawable.icon_collect_down);
                    } else {
                        iconView.setImageResource(R.drawable.icon_collect_up);
                    }
                }
            }
        }

    }

    /**
     * 用于Adapter定义OnClickListener，简化CollectHelper的调用
     */
    public static abstract class CollectRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH>
            implements View.OnClickListener, CollectCallback {

        private final Activity activity;

        public CollectRecyclerAdapter(Activity activity) {
            this.activity = activity;
        }

        /**
         * Collect clicks come from two views. ll_collect carries the Movement as its plain tag.
         * tv_collect carries it as a tag keyed by R.id.tv_collect, with the plain tag as fallback.
         * Every click other than ll_collect, tv_collect included, also reaches onExtraClick.
         */
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.ll_collect) {
                Movement movement = (Movement) v.getTag();
                CollectHelper.toggleCollect(activity, movement, this);
            } else {
                if (v.getId() == R.id.tv_collect) {
                    Movement movement = (Movement) v.getTag(R.id.tv_collect);
                    if (movement != null) {
                        CollectHelper.toggleCollect(activity, movement, this);
                    } else {
                        Object tag = v.getTag();
                        // A tag that is not a Movement is ignored here and no request starts.
                        if (tag != null && tag instanceof Movement) {
                            Movement taggedMovement = (Movement) tag;
                            CollectHelper.toggleCollect(activity, taggedMovement, this);
                        }
                    }
                }
                onExtraClick(v);
            }
        }

        /**
         * Empty hook that subclasses override to handle their own clickable views.
         */
        protected void onExtraClick(View v) {

        }

        @Override
        public void onCollectChanged(Movement movement, int action, CollectionStatus status) {
            // Redraws every row; the Movement objects in the data set were already updated, so the
            // rows show the new state.
            notifyDataSetChanged();
        }

    }
    /**
     * 用于Adapter定义OnClickListener，简化CollectHelper的调用
     */
    public static abstract class CollectBaseAdapter extends BaseAdapter
            implements View.OnClickListener, CollectCallback {

        private final Activity activity;

        public CollectBaseAdapter(Activity activity) {
            this.activity = activity;
        }

        /**
         * In this adapter, ll_collect and tv_collect each look first for a tag keyed by their own
         * id and fall back to the plain tag. Only other views go to onExtraClick.
         */
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.ll_collect) {
                Movement movement = (Movement) v.getTag(R.id.ll_collect);
                if (movement != null) {
                    CollectHelper.toggleCollect(activity, movement, this);
                } else {
                    Object tag = v.getTag();
                    if (tag != null && tag instanceof Movement) {
                        Movement taggedMovement = (Movement) tag;
                        CollectHelper.toggleCollect(activity, taggedMovement, this);
                    }
                }
            } else if (v.getId() == R.id.tv_collect) {
                Movement movement = (Movement) v.getTag(R.id.tv_collect);
                if (movement != null) {
                    CollectHelper.toggleCollect(activity, movement, this);
                } else {
                    Object tag = v.getTag();
                    if (tag != null && tag instanceof Movement) {
                        Movement taggedMovement = (Movement) tag;
                        CollectHelper.toggleCollect(activity, taggedMovement, this);
                    }
                }
            } else {
                onExtraClick(v);
            }
        }

        protected void onExtraClick(View v) {

        }

        @Override
        public void onCollectChanged(Movement movement, int action, CollectionStatus status) {
            notifyDataSetChanged();
        }

    }


    /**
     * 用于Adapter定义OnClickListener，简化CollectHelper的调用
     */
    public static abstract class CollectClickAdapter extends BannerAdapterBase
            implements View.OnClickListener, CollectCallback {

        private final Activity activity;

        public CollectClickAdapter(Activity activity) {
            this.activity = activity;
        }

        /**
         * Only ll_collect is handled, with the Movement as its plain tag; every other click goes
         * to onExtraClick.
         */
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.ll_collect) {
                Movement movement = (Movement) v.getTag();
                CollectHelper.toggleCollect(activity, movement, this);
            } else {
                onExtraClick(v);
            }
        }

        protected void onExtraClick(View v) {

        }

        @Override
        public void onCollectChanged(Movement movement, int action, CollectionStatus status) {
            // Same full redraw as the other adapters, relying on the Movement already holding the
            // new state.
            notifyDataSetChanged();
        }

    }

}
