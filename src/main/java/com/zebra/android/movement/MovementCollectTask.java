/*
 * Runs one status toggle of a movement off the main thread and applies the result afterwards.
 * start builds the task and executes it. doInBackground calls requestToggle, which sends the user
 * id, the movement id and whether the status is 3 to ActivityApi.hideActivity. onPostExecute hands
 * the result to onToggleResult. On success it flips the local status between 3 and 1 and notifies
 * the listener; on failure it shows the error.
 */
package com.zebra.android.movement;

import android.app.Activity;

import app.account.SessionManager;
import app.account.SessionManager2;
import app.api.ActivityApi;
import app.api.RequestHelper;
import app.http.RequestResult;
import com.zebra.android.bo.Movement;
import session.Session;
import task.BaseAsyncTask;

public class MovementCollectTask extends BaseAsyncTask {

    public interface ToggleListener {

        void onMovementUpdated(Movement movement);

    }
    
    @Override
	protected Object doInBackground(Object[] params) {
		return requestToggle((Void[]) params);
	}

	@Override
	protected void onPostExecute(Object result) {
		onToggleResult((RequestResult) result);
	}

    private final Movement movement;
    private final Activity activity;
    private final ToggleListener listener;

    private MovementCollectTask(Activity activity, Movement movement, ToggleListener listener) {
        super(activity);
        this.movement = movement;
        this.activity = activity;
        this.listener = listener;
    }

    public static MovementCollectTask start(Activity activity, Movement topic, ToggleListener listener) {
        MovementCollectTask task = new MovementCollectTask(activity, topic, listener);
        task.executeTask(new Void[0]);
        return task;
    }

	protected RequestResult requestToggle(Void... v) {
		Session session = SessionManager.getSession(activity);
		String userId = SessionManager2.getUserId(session);
		// The flag is true when the status is currently 3, so the request describes the state
		// before the toggle.
		RequestResult result = ActivityApi.hideActivity(activity, userId, movement.getId(), movement.getActivityStatus() == 3);
		return result;
	}

	protected void onToggleResult(RequestResult result) {
		// The base post-execute runs first, before the movement is changed or the listener is
		// called.
		super.onPostExecute(result);
		if (result != null && result.isSuccess()) {
			// update toggle state
			if (movement.getActivityStatus() == 3) {
				movement.setActivityStatus(1);
			} else {
				movement.setActivityStatus(3);
			}
			if (listener != null) {
				listener.onMovementUpdated(movement);
			}
		} else {
			// This branch is also taken for a null result, which is then passed as is to
			// showResultError.
			RequestHelper.showResultError(activity, result);
		}
	}
    
}
