package com.zebra.android.movement;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zebra.android.R;
import com.zebra.android.bo.Movement;
import com.zebra.android.bo.MovementTicket;
import com.zebra.android.ui.base.ActivityBase;
import com.zebra.android.view.TopTitleView;

import java.util.ArrayList;
import java.util.List;

/**
 * The tickets of the movement being posted: add one and edit one through TicketEditPopup, delete
 * one, and set how many tickets may be sold in all. Save returns the tickets ("constant_data"),
 * the limit ("contant_type", 0 for none given) and the ids of the posted tickets deleted so far
 * ("cloudconstant_data": those given to launch, then the ones deleted here).
 */
public class MovementPostPayActivity extends ActivityBase implements TopTitleView.TopTitleClickListener,
        AdapterView.OnItemClickListener, View.OnClickListener {

    public static final String EXTRA_TICKETS = "constant_data";
    public static final String EXTRA_SELL_LIMIT = "contant_type";
    public static final String EXTRA_DELETED_IDS = "cloudconstant_data";

    private static final String EXTRA_MOVEMENT = "cloudconstant_movement";

    /**
     * @param ticketIds the ids of the posted tickets already deleted while editing this movement
     */
    public static void launch(Activity activity, Movement movement, List<String> ticketIds, int requestCode) {
        Intent intent = new Intent(activity, MovementPostPayActivity.class);
        intent.putExtra(EXTRA_MOVEMENT, movement);
        intent.putStringArrayListExtra(EXTRA_DELETED_IDS, new ArrayList<String>(ticketIds));
        activity.startActivityForResult(intent, requestCode);
    }

    private final ArrayList<MovementTicket> tickets = new ArrayList<MovementTicket>();
    private ArrayList<String> deletedIds;
    private TicketAdapter adapter;
    private EditText sellLimitInput;
    private View addButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movement_post_pay);
        ((TopTitleView) findView(R.id.title_bar)).setTopTitleViewClickListener(this);
        sellLimitInput = (EditText) findView(R.id.et_sell_limit);
        addButton = findViewAndClick(R.id.tv_add_ticket, this);
        if (savedInstanceState != null) {
            ArrayList<MovementTicket> saved = savedInstanceState.getParcelableArrayList(EXTRA_TICKETS);
            tickets.addAll(saved);
            deletedIds = savedInstanceState.getStringArrayList(EXTRA_DELETED_IDS);
        } else {
            Movement movement = getIntent().getParcelableExtra(EXTRA_MOVEMENT);
            if (movement != null) {
                if (movement.getTickets() != null) {
                    tickets.addAll(movement.getTickets());
                }
                if (movement.getNumberCountLimit() > 0) {
                    sellLimitInput.setText(String.valueOf(movement.getNumberCountLimit()));
                }
            }
            deletedIds = getIntent().getStringArrayListExtra(EXTRA_DELETED_IDS);
        }
        if (deletedIds == null) {
            deletedIds = new ArrayList<String>();
        }
        ListView list = (ListView) findView(R.id.lv_tickets);
        adapter = new TicketAdapter();
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList(EXTRA_TICKETS, tickets);
        outState.putStringArrayList(EXTRA_DELETED_IDS, deletedIds);
    }

    /**
     * A new ticket from TicketEditPopup.
     */
    public void addTicket(MovementTicket ticket) {
        tickets.add(ticket);
        adapter.notifyDataSetChanged();
    }

    /**
     * A ticket of the list that TicketEditPopup changed in place; marked so that an update sends it.
     */
    public void updateTicket(MovementTicket ticket) {
        ticket.setChanged(true);
        adapter.notifyDataSetChanged();
    }

    /**
     * Drops the ticket; a posted one (with an id) is recorded for deletion on the server.
     */
    void deleteTicket(MovementTicket ticket) {
        tickets.remove(ticket);
        if (ticket.getId() > 0) {
            deletedIds.add(String.valueOf(ticket.getId()));
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_add_ticket) {
            TicketEditPopup.showWithText(this, addButton, "");
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        TicketEditPopup.showWithTicket(this, view, tickets.get(position));
    }

    @Override
    public void onTitleBarClick(TopTitleView titleBar, View view, int index) {
        if (index == 0) {
            finish();
        } else if (index == 1) {
            String limitText = sellLimitInput.getText().toString().trim();
            int limit = 0;
            if (!TextUtils.isEmpty(limitText) && TextUtils.isDigitsOnly(limitText)) {
                limit = Integer.parseInt(limitText);
            }
            Intent data = new Intent();
            data.putParcelableArrayListExtra(EXTRA_TICKETS, tickets);
            data.putExtra(EXTRA_SELL_LIMIT, limit);
            data.putStringArrayListExtra(EXTRA_DELETED_IDS, deletedIds);
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }

    private class TicketAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return tickets.size();
        }

        @Override
        public Object getItem(int position) {
            return tickets.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView != null ? convertView
                    : View.inflate(MovementPostPayActivity.this, R.layout.item_movement_post_ticket, null);
            final MovementTicket ticket = tickets.get(position);
            ((TextView) view.findViewById(R.id.tv_ticket_name)).setText(ticket.getName());
            ((TextView) view.findViewById(R.id.tv_fee)).setText(ticket.getBudget() > 0
                    ? ticket.formatBudget() : getString(R.string.free_of_charge));
            ((TextView) view.findViewById(R.id.tv_number)).setText(ticket.getCountLimit() > 0
                    ? getString(R.string.post_ticket_count, ticket.getCountLimit())
                    : getString(R.string.post_ticket_unlimited));
            ((TextView) view.findViewById(R.id.tv_pay_way)).setText(ticket.getOnlineOrTheLine() == 0
                    ? R.string.ticket_edit_online : R.string.ticket_edit_offline);
            view.findViewById(R.id.tv_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteTicket(ticket);
                }
            });
            return view;
        }
    }
}
