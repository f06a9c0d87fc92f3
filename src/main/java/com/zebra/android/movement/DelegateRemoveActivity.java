package com.zebra.android.movement;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.zebra.android.R;
import com.zebra.android.bo.Movement;
import com.zebra.android.bo.MovementSignUpUser;

import java.util.List;

import app.account.SessionManager;
import app.account.SessionManager2;
import app.api.ConsignationApi;
import app.http.RequestResult;

/**
 * The other half of DelegatePickupActivity: lists the movement's current ticket checkers
 * (ConsignationApi.getConsignerList), and the ticked ones go to deleteConsigners.
 */
public class DelegateRemoveActivity extends DelegatePickupActivity {

    public static void launch(Fragment fragment, Movement movement, int requestCode) {
        Intent intent = new Intent(fragment.getActivity(), DelegateRemoveActivity.class);
        intent.putExtra("constant_data", movement);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getTitleRes() {
        return R.string.remove_delegated;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected RequestResult loadUsers(List<MovementSignUpUser> out) {
        String userId = SessionManager2.getUserId(SessionManager.getSession(this));
        RequestResult result = ConsignationApi.getConsignerList(this, userId, movement.getActivityId());
        if (result != null && result.isSuccess() && result.getData() instanceof List) {
            out.addAll((List<MovementSignUpUser>) result.getData());
        }
        return result;
    }

    @Override
    protected RequestResult submit(String userId, List<MovementSignUpUser> picked) {
        return ConsignationApi.deleteConsigners(this, userId, movement.getActivityId(), picked);
    }
}
