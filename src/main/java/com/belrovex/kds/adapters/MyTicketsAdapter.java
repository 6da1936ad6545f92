/*
 * Shows the user's bus tickets as a list of expandable rows and passes purchase, cancel and print
 * taps to MyTicketsActivity. addTickets merges new tickets into the public tickets list, dropping
 * repeated booking ids and entries whose fare or seat is "N/A", then redraws the list; clear
 * empties it. onBindViewHolder fills in each row's route, departure time, seat, fare and a booked
 * or purchased icon, and each ViewHolder handles its own taps. A row with a non-empty pid counts
 * as purchased and expands to a print panel; any other row expands to the purchase and cancel
 * buttons.
 */
package com.belrovex.kds.adapters;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrovex.kds.R;
import com.belrovex.kds.activities.MyTicketsActivity;
import com.belrovex.kds.dto.tickets.MyTicket;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MyTicketsAdapter extends RecyclerView.Adapter<MyTicketsAdapter.ViewHolder> {
    /**
     * Every bind and click reads this list by adapter position; it is public, so outside changes
     * need a notify call to keep the RecyclerView in step.
     */
    public List<MyTicket> tickets = new ArrayList<>();

    private MyTicketsActivity activity;

    public MyTicketsAdapter(MyTicketsActivity activity) {
        this.activity = activity;
    }

    public void addTickets(List<MyTicket> tickets) {
        for(MyTicket ticket: tickets) {
            boolean found = false;
            for(MyTicket myTicket: this.tickets) {
                // The inner loop scans this.tickets, which grows as the outer loop adds to it, so
                // a booking id repeated inside one batch is also kept only once; the match ignores
                // case.
                if(ticket.getBookingId().equalsIgnoreCase(myTicket.getBookingId())) {
                    found = true;
                    break;
                }
            }
            // The fare must not equal "N/A" in any case, while the seat check is case-sensitive
            // and matches "N/A" anywhere in the seat text.
            if(!found && !ticket.getFare().equalsIgnoreCase("N/A") && !ticket.getSeatNo().contains("N/A")) {
                this.tickets.add(ticket);
            }
        }
        notifyDataSetChanged();
    }

    public void clear() {
        if(tickets != null && tickets.size() > 0) tickets.clear();
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public MyTicketsAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating without a parent drops the root's layout params, so they are set here to make
        // each row fill the list width and wrap its height.
        View view = View.inflate(parent.getContext(), R.layout.recycler_my_ticket, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));
        return new MyTicketsAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyTicketsAdapter.ViewHolder holder, int position) {
        // The route is expected to contain a "-": the text before it goes on the first line and
        // the text after it on the second, so "A-B" shows as A above B.
        String[] fromToSplit = tickets.get(position).getRoute().split("-");
        holder.fromTo.setText(fromToSplit[0] + "\n" + fromToSplit[1]);

        try {
            // The "T" between date and time becomes a space so the text fits the "yyyy-MM-dd
            // HH:mm:ss" pattern; the result is shown as a 12-hour time with AM/PM marker above a
            // day-month-year date.
            Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(tickets.get(position).getDeptDateTime().replace("T", " "));

            SimpleDateFormat sdf1 = new SimpleDateFormat("hh:mm a");
            SimpleDateFormat sdf2 = new SimpleDateFormat("dd-MMM-yy");
            String formattedDateTime = sdf1.format(date) + "\n" + sdf2.format(date);

            holder.timeDate.setText(formattedDateTime);
        } catch (ParseException e) {
            e.printStackTrace();
            // If parsing fails, the raw text is split at "T" and shown unformatted, time first and
            // date second.
            String[] timeAndDate = tickets.get(position).getDeptDateTime().split("T");
            holder.timeDate.setText(timeAndDate[1] + "\n" + timeAndDate[0]);
        }

        holder.seatNo.setText(tickets.get(position).getSeatNo());

        holder.fare.setText(tickets.get(position).getFare() + "/-");
        // A non-empty pid marks a purchased ticket; a null or empty pid marks a ticket that is
        // only booked.
        if(tickets.get(position).getPid() != null && !tickets.get(position).getPid().equals("")) {
            holder.ticket_booked.setVisibility(View.GONE);
            holder.ticket_purchased.setVisibility(View.VISIBLE);
        } else {
            holder.ticket_booked.setVisibility(View.VISIBLE);
            holder.ticket_purchased.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return tickets.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        Button purchase, cancel, printTicket;
        View buttons;

        TextView fromTo, timeDate, seatNo, fare;

        ImageView downArrow, ticket_booked, ticket_purchased;

        View printLayout;

        ViewHolder(View itemView) {
            super(itemView);
            // Rows are never recycled because onBindViewHolder never resets buttons or
            // printLayout; a reused holder would otherwise carry another ticket's expanded panel.
            setIsRecyclable(false);

            purchase = itemView.findViewById(R.id.purchase);
            cancel = itemView.findViewById(R.id.cancel);
            printTicket = itemView.findViewById(R.id.printTicket);
            buttons = itemView.findViewById(R.id.buttons);
            fromTo = itemView.findViewById(R.id.fromTo);
            timeDate = itemView.findViewById(R.id.timeDate);
            seatNo = itemView.findViewById(R.id.seatNo);
            fare = itemView.findViewById(R.id.fare);
            printLayout = itemView.findViewById(R.id.printLayout);

            downArrow = itemView.findViewById(R.id.downArrow);
            ticket_booked = itemView.findViewById(R.id.ticket_booked);
            ticket_purchased = itemView.findViewById(R.id.ticket_purchased);

            itemView.setOnClickListener(this);
            purchase.setOnClickListener(this);
            cancel.setOnClickListener(this);
            printTicket.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Each action hands the ticket at the row's current adapter position to the activity;
            // any exception it throws is printed and swallowed.
            if(v == purchase) {
                try {
                    activity.purchaseTicket(tickets.get(getAdapterPosition()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if(v == cancel) {
                try {
                    activity.cancelTicket(tickets.get(getAdapterPosition()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if(v == printTicket) {
                try {
                    activity.printTicket(tickets.get(getAdapterPosition()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if(v == itemView) {
                // A tap on the row re-applies the status icon and toggles one panel: the print
                // panel for purchased tickets, or the purchase and cancel buttons for booked ones.
                // The down arrow shows only while that panel is collapsed.
                if(tickets.get(getAdapterPosition()).getPid() != null && !tickets.get(getAdapterPosition()).getPid().equals("")) {
                    ticket_booked.setVisibility(View.GONE);
                    ticket_purchased.setVisibility(View.VISIBLE);
                    if (printLayout.getVisibility() == View.GONE) {
                        printLayout.setVisibility(View.VISIBLE);
                        downArrow.setVisibility(View.GONE);
                    } else {
                        printLayout.setVisibility(View.GONE);
                        downArrow.setVisibility(View.VISIBLE);
                    }
                } else {
                    ticket_booked.setVisibility(View.VISIBLE);
                    ticket_purchased.setVisibility(View.GONE);
                    if (buttons.getVisibility() == View.GONE) {
                        buttons.setVisibility(View.VISIBLE);
                        downArrow.setVisibility(View.GONE);
                    } else {
                        buttons.setVisibility(View.GONE);
                        downArrow.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }
}
