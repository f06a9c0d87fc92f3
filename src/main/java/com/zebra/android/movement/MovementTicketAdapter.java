/*
 * Shows an activity's tickets as list rows with price, sold-out and level text, and keeps one
 * ticket selected. A row is clickable only when MovementViewHelper judges the ticket bookable. A
 * click selects the ticket if it still has room, tells the listener and redraws so the check icon
 * and intro text move to it. selectTicket also notifies the listener, so setSelectListener must be
 * called before any selection.
 */
package com.zebra.android.movement;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zebra.android.R;
import com.zebra.android.bo.MovementTicket;
import com.zebra.android.util.MovementViewHelper;

import app.account.SessionManager2;
import session.Session;

import java.util.List;

public class MovementTicketAdapter extends BaseAdapter implements View.OnClickListener {
    private final List<MovementTicket> tickets;
    private Activity activity;
    /**
     * Compared by reference for the check icon and the click test, and by ticket id for the intro
     * text.
     */
    private MovementTicket selectedTicket;
    private Session account;
    private OnTicketSelectListener selectListener;
    public MovementTicketAdapter(Activity activity, List<MovementTicket> tickets, Session account) {
        this.tickets = tickets;
        this.activity = activity;
        this.account = account;
    }

    public MovementTicket getSelectedTicket(){
        return this.selectedTicket;
    }

    /**
     * Null is ignored. A non-null ticket becomes selected and is reported to the listener without
     * a redraw, so callers refresh the list themselves.
     */
    public void selectTicket(MovementTicket ticket){
        if(ticket != null) {
            this.selectedTicket = ticket;
            this.selectListener.onTicketSelected(this.selectedTicket);
        }
    }
    public void setSelectListener(OnTicketSelectListener selectListener) {
        this.selectListener = selectListener;
    }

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
    public View getView(int position, View view, ViewGroup parent) {
        TicketViewHolder holder;
        // Rows are recycled, and the holder is kept in the view's tag.
        if(view == null){
            view = View.inflate(activity, R.layout.item_movement_ticket_new, null);
            holder = new TicketViewHolder(view);
            view.setTag(holder);
        }else{
            holder = (TicketViewHolder) view.getTag();
        }

        MovementTicket ticket = tickets.get(position);
        // A signUpLimit of 3 selects the Hong Kong dollar string and any other value the RMB one;
        // a budget of zero or less shows the free text.
        if(ticket.getBudget() > 0){
            if(ticket.getSignUpLimit() == 3){
                holder.budgeView.setText(activity.getString(R.string.money_hkdollar_string, ticket.formatBudget()));
            }else{
                holder.budgeView.setText(activity.getString(R.string.money_rmb_string, ticket.formatBudget()));
            }

        }else{
            holder.budgeView.setText(activity.getString(R.string.free_of_charge));
        }

        holder.nameView.setText(ticket.getName());

        // Only a positive countLimit caps the ticket; e.g. a limit of 50 with 50 sign-ups leaves 0
        // and shows sold out, while a limit of 0 never does.
        if(ticket.getCountLimit() > 0){
            if (ticket.getCountLimit() - ticket.getSignUpNumber() <= 0) {
                holder.statusView.setText(activity.getString(R.string.sold_out));
            } else {
                holder.statusView.setText("");
            }
        }else{
            holder.statusView.setText("");
        }

        // The level text lists each level from the ticket's level up to Lv.4, e.g. level 3 puts
        // "Lv.3," in front. A user below the ticket level gets the can't-buy status, replacing any
        // sold-out text.
        if(ticket.getLevel() > 1){
            holder.levelView.setVisibility(View.VISIBLE);
            String levelText = "Lv.4" + activity.getString(R.string.exclusive);
            if(ticket.getLevel() == 2){
                levelText = "Lv.2,Lv.3," + levelText;
            }else if(ticket.getLevel() == 3){
                levelText = "Lv.3," + levelText;
            }

            if(SessionManager2.getUser(account).getExpLevel() < ticket.getLevel()) {
                holder.statusView.setText(activity.getString(R.string.ticket_cant_buy));
            }
            holder.levelView.setText(levelText);
        }else{
            holder.levelView.setVisibility(View.GONE);
        }

        if (getSelectedTicket().getTicketId() == ticket.getTicketId() && !TextUtils.isEmpty(ticket.getText())) {
            holder.introView.setVisibility(View.VISIBLE);
            holder.introView.setText(ticket.getText());
        } else {
            holder.introView.setVisibility(View.GONE);
        }

        // Unbookable rows get no click listener, so onClick only ever sees bookable tickets.
        boolean bookable = MovementViewHelper.isTicketBookable(account, ticket);
        holder.rowView.setOnClickListener(bookable ? this : null);
        holder.rowView.setTag(ticket);
        // Reference check, so a different instance with the same id shows no check icon.
        holder.selectIcon.setVisibility(selectedTicket == ticket ? View.VISIBLE : View.GONE);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_ticket:
                MovementTicket ticket = (MovementTicket) v.getTag();
                if(selectedTicket != ticket) {
                    // A zero countLimit means no cap; otherwise sign-ups must be below the limit,
                    // e.g. 9 of 10 can be selected but 10 of 10 cannot.
                    if(ticket.getCountLimit() == 0 || ticket.getSignUpNumber() < ticket.getCountLimit()) {
                        selectedTicket = ticket;
                        selectListener.onTicketSelected(selectedTicket);
                        notifyDataSetChanged();
                    }
                }
                break;
        }
    }


    /**
     * Holds the row's subviews so getView does not repeat the lookups.
     */
    public static class TicketViewHolder {
        private TextView statusView;
        private TextView budgeView;
        private TextView levelView;
        private TextView nameView;
        private ImageView selectIcon;
        private View rowView;
        private TextView introView;

        public TicketViewHolder(View view) {
            statusView = (TextView) view.findViewById(R.id.ticket_status);
            budgeView = (TextView) view.findViewById(R.id.ticket_budge);
            levelView = (TextView) view.findViewById(R.id.ticket_level);
            nameView = (TextView) view.findViewById(R.id.ticket_name);
            selectIcon = (ImageView) view.findViewById(R.id.iv_select);
            rowView = view.findViewById(R.id.rl_ticket);
            introView = (TextView) view.findViewById(R.id.ticket_intro);
        }
    }

    public interface OnTicketSelectListener{
        public void onTicketSelected(MovementTicket ticket);
    }
}
