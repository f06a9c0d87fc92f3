package com.zebra.android.movement;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.zebra.android.R;
import com.zebra.android.bo.Movement;
import com.zebra.android.bo.MovementTicket;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MovementPostPayActivityTest {

    @Test
    public void ticketsAreAddedInThePopupAndDeletedOnesAreReturned() throws Exception {
        Movement movement = new Movement();
        movement.readFromJson(new JSONObject("{\"activityId\":\"a-1\",\"numerCountLimit\":50,"
                + "\"ticketList\":[{\"id\":5,\"name\":\"Adult\",\"budget\":20}]}"));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MovementPostPayActivity.launch(host, movement, Collections.<String>emptyList(), 7);
        MovementPostPayActivity activity = Robolectric.buildActivity(MovementPostPayActivity.class,
                shadowOf(host).getNextStartedActivityForResult().intent).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.lv_tickets);
        assertEquals(1, list.getAdapter().getCount());

        activity.findViewById(R.id.tv_add_ticket).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((EditText) popup.findViewById(R.id.ticket_type)).setText("Child");
        ((EditText) popup.findViewById(R.id.ticket_budge)).setText("10");
        ((EditText) popup.findViewById(R.id.ticket_limit)).setText("30");
        popup.findViewById(R.id.ok).performClick();
        list.getAdapter().getView(0, null, list).findViewById(R.id.tv_delete).performClick();
        activity.findViewById(R.id.bt_right).performClick();

        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        ArrayList<MovementTicket> tickets = result.getParcelableArrayListExtra("constant_data");
        assertEquals(1, tickets.size());
        assertEquals("Child", tickets.get(0).getName());
        assertEquals(10, (int) tickets.get(0).getBudget());
        assertEquals(30, tickets.get(0).getCountLimit());
        assertEquals(Collections.singletonList("5"), result.getStringArrayListExtra("cloudconstant_data"));
        assertEquals(50, result.getIntExtra("contant_type", 0));
    }
}
