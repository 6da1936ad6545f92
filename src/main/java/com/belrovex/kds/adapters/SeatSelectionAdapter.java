/*
 * Draws a bus seat map one row at a time and lets the user pick up to four seats, each marked male
 * or female, recording the picks in the activity's selectedSeats map keyed by seat number.
 * setSeats supplies the Bus whose rows feed the list, and onBindViewHolder paints each seat cell
 * from its type. A tap goes through ViewHolder.onClick, which finds the seat, checks the limit and
 * hands the seat to performClick. performClick moves the seat's type to its next state based on
 * the types of the neighbouring seats and keeps selectedSeats in step, either directly or through
 * setValue. The row is then rebound so the cell shows the change.
 */
package com.belrovex.kds.adapters;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belrovex.kds.R;
import com.belrovex.kds.activities.SeatSelectionActivity;
import com.belrovex.kds.adapters.datasets.Bus;
import com.belrovex.kds.adapters.datasets.Seat;

import java.util.List;

// Seat types: NONE (-2) no seat, HOSTESS (-1), GENERAL (0) available, MALE (1) selected male,
// FEMALE (2) selected female, BOOKED_MALE (3), BOOKED_FEMALE (4).
public class SeatSelectionAdapter extends RecyclerView.Adapter<SeatSelectionAdapter.ViewHolder> {
    /**
     * Stays null until setSeats is called; getItemCount reports zero until then, so no bind or
     * click reads it before that.
     */
    private Bus bus;
    private SeatSelectionActivity context;

    public SeatSelectionAdapter(SeatSelectionActivity context) {
        this.context = context;
    }

    public void setSeats(Bus bus) {
        this.bus = bus;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public SeatSelectionAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = View.inflate(parent.getContext(), R.layout.recycler_seat, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));
        return new SeatSelectionAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SeatSelectionAdapter.ViewHolder holder, int position) {
            // Seat j of the row is drawn in root[j], and root is filled in reverse of the layout
            // ids, so a row's first seat lands in seat5 and its fifth in seat1; a row is expected
            // to hold at most five seats.
            List<Seat> seats = bus.rows.get(position);

            for(int j = 0; j < seats.size(); j++) {
                Seat seat = seats.get(j);
                if(seat.type == Seat.NONE) {
                    // Child 0 of each cell is used as the seat image and child 1 as the number
                    // label, so the cell layout must keep that order.
                    holder.root[j].getChildAt(0).setVisibility(View.GONE);
                    holder.root[j].getChildAt(1).setVisibility(View.GONE);
                    holder.root[j].setBackgroundColor(Color.TRANSPARENT);
                } else if(seat.type == Seat.HOSTESS) {
                    holder.root[j].getChildAt(0).setVisibility(View.VISIBLE);
                    holder.root[j].getChildAt(1).setVisibility(View.VISIBLE);
                    ((ImageView) holder.root[j].getChildAt(0)).setImageResource(R.drawable.ic_seat_hostess);
                    holder.root[j].getChildAt(0).setBackground(null);

                    // The label is made visible above and hidden again here, so a hostess cell
                    // shows only the icon on a grey background.
                    holder.root[j].getChildAt(1).setVisibility(View.GONE);
                    holder.root[j].setBackgroundColor(ContextCompat.getColor(context, R.color.colorGrey));
                } else if(seat.type == Seat.BOOKED_MALE) {
                    // Booked seats get no ripple and a grey cell, while seats that can be picked
                    // (GENERAL, MALE, FEMALE) keep the ripple.
                    holder.root[j].getChildAt(0).setVisibility(View.VISIBLE);
                    holder.root[j].getChildAt(1).setVisibility(View.VISIBLE);
                    ((ImageView) holder.root[j].getChildAt(0)).setImageResource(R.drawable.ic_seat_male);
                    holder.root[j].getChildAt(0).setBackground(null);

                    ((TextView) holder.root[j].getChildAt(1)).setText(seat.number + "");
                    ((TextView) holder.root[j].getChildAt(1)).setTextColor(Color.WHITE);
                    holder.root[j].setBackgroundColor(ContextCompat.getColor(context, R.color.colorGrey));
                } else if(seat.type == Seat.BOOKED_FEMALE) {
                    holder.root[j].getChildAt(0).setVisibility(View.VISIBLE);
                    holder.root[j].getChildAt(1).setVisibility(View.VISIBLE);
                    ((ImageView) holder.root[j].getChildAt(0)).setImageResource(R.drawable.ic_seat_female);
                    holder.root[j].getChildAt(0).setBackground(null);

                    ((TextView) holder.root[j].getChildAt(1)).setText(seat.number + "");
                    ((TextView) holder.root[j].getChildAt(1)).setTextColor(Color.WHITE);
                    holder.root[j].setBackgroundColor(ContextCompat.getColor(context, R.color.colorGrey));
                } else if(seat.type == Seat.GENERAL) {
                    holder.root[j].getChildAt(0).setVisibility(View.VISIBLE);
                    holder.root[j].getChildAt(1).setVisibility(View.VISIBLE);
                    ((ImageView) holder.root[j].getChildAt(0)).setImageResource(R.drawable.ic_seat_general);
                    holder.root[j].getChildAt(0).setBackgroundResource(R.drawable.ripple);

                    ((TextView) holder.root[j].getChildAt(1)).setText(seat.number + "");
                    ((TextView) holder.root[j].getChildAt(1)).setTextColor(Color.BLACK);
                    // Seats that can be picked sit on a transparent cell, and their number is
                    // black only while unselected; selected and booked seats use white text over
                    // the icon.
                    holder.root[j].setBackgroundColor(Color.TRANSPARENT);
                } else if(seat.type == Seat.MALE) {
                    holder.root[j].getChildAt(0).setVisibility(View.VISIBLE);
                    holder.root[j].getChildAt(1).setVisibility(View.VISIBLE);
                    ((ImageView) holder.root[j].getChildAt(0)).setImageResource(R.drawable.ic_seat_male);
                    holder.root[j].getChildAt(0).setBackgroundResource(R.drawable.ripple);

                    ((TextView) holder.root[j].getChildAt(1)).setText(seat.number + "");
                    ((TextView) holder.root[j].getChildAt(1)).setTextColor(Color.WHITE);
                    holder.root[j].setBackgroundColor(Color.TRANSPARENT);
                } else if(seat.type == Seat.FEMALE) {
                    holder.root[j].getChildAt(0).setVisibility(View.VISIBLE);
                    holder.root[j].getChildAt(1).setVisibility(View.VISIBLE);
                    ((ImageView) holder.root[j].getChildAt(0)).setImageResource(R.drawable.ic_seat_female);
                    holder.root[j].getChildAt(0).setBackgroundResource(R.drawable.ripple);

                    ((TextView) holder.root[j].getChildAt(1)).setText(seat.number + "");
                    ((TextView) holder.root[j].getChildAt(1)).setTextColor(Color.WHITE);
                    holder.root[j].setBackgroundColor(Color.TRANSPARENT);
                }
            }
    }

    @Override
    public int getItemCount() {
        return (bus == null ? 0 : bus.rows.size());
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        /**
         * One cell per seat position in the row, filled in reverse of the seat ids; every cell
         * uses this holder as its click listener.
         */
        ConstraintLayout[] root = new ConstraintLayout[5];

        ViewHolder(View itemView) {
            super(itemView);

            root[4] = itemView.findViewById(R.id.seat1);
            root[3] = itemView.findViewById(R.id.seat2);
            root[2] = itemView.findViewById(R.id.seat3);
            root[1] = itemView.findViewById(R.id.seat4);
            root[0] = itemView.findViewById(R.id.seat5);

            root[0].setOnClickListener(this);
            root[1].setOnClickListener(this);
            root[2].setOnClickListener(this);
            root[3].setOnClickListener(this);
            root[4].setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The row's seat list is looked up at click time by adapter position, so the Seat
            // objects changed here are the same ones that binding reads.
            List<Seat> seats = bus.rows.get(getAdapterPosition());

            int index;
            // Maps the tapped cell back to its list index with the same reversal used for binding,
            // e.g. seat5 gives index 0 and seat1 gives index 4.
            switch (v.getId()) {
                case R.id.seat5:
                    index = 0;
                    break;

                case R.id.seat4:
                    index = 1;
                    break;

                case R.id.seat3:
                    index = 2;
                    break;

                case R.id.seat2:
                    index = 3;
                    break;

                case R.id.seat1:
                    index = 4;
                    break;

                default:
                    index = -1;
                    break;
            }

            if(index == -1) return;

            Seat seat = seats.get(index);
            // Only seats that can be picked react; taps on empty, hostess or booked cells do
            // nothing.
            if(seat.type == Seat.GENERAL || seat.type == Seat.MALE || seat.type == Seat.FEMALE) {
                // With four seats already in the map, a new seat is refused, but any of the four
                // can still be tapped to change or clear it. For example, with four picked, a tap
                // on a free seat shows the toast and changes nothing.
                if(context.selectedSeats.size() >= 4 && !context.selectedSeats.containsKey(seat.number)) {
                    Toast.makeText(context, "Maximum 4 seats allowed", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Seats at either end of the row have one neighbour, so the two-argument form is
                // used; inner seats weigh both neighbours.
                if(index == 0) {
                    performClick(seat, seats.get(index + 1));
                } else if(index == 4) {
                    performClick(seat, seats.get(index - 1));
                } else {
                    performClick(seat, seats.get(index + 1), seats.get(index - 1));
                }
                // Only this row is rebound, which is enough because the click changes only the
                // tapped seat.
                notifyItemChanged(getAdapterPosition());
            }
        }

        /**
         * Cycles a seat by one neighbour. Next to a male-booked seat it toggles between free and
         * male. Next to a female-booked seat, a free seat goes straight to female and a female
         * seat goes back to free. Next to anything else it goes free, male, female, free. The map
         * is written directly here rather than through setValue.
         */
        void performClick(Seat pos, Seat next) {
            switch (pos.type) {
                case Seat.GENERAL:
                    if(next.type == Seat.BOOKED_MALE) {
                        pos.type = Seat.MALE;
                        context.selectedSeats.put(pos.number, "M");
                    } else if(next.type == Seat.BOOKED_FEMALE) {
                        pos.type = Seat.FEMALE;
                        context.selectedSeats.put(pos.number, "F");
                    } else {
                        pos.type = Seat.MALE;
                        context.selectedSeats.put(pos.number, "M");
                    }
                    break;

                case Seat.MALE:
                    if(next.type == Seat.BOOKED_MALE) {
                        pos.type = Seat.GENERAL;
                        context.selectedSeats.remove(pos.number);
                    } else if(next.type == Seat.BOOKED_FEMALE) {
                        pos.type = Seat.FEMALE;
                        context.selectedSeats.put(pos.number, "F");
                    } else {
                        pos.type = Seat.FEMALE;
                        context.selectedSeats.put(pos.number, "F");
                    }
                    break;

                case Seat.FEMALE:
                    pos.type = Seat.GENERAL;
                    context.selectedSeats.remove(pos.number);
                    break;
            }
        }

        void performClick(Seat pos, Seat next, Seat prev) {
            // A neighbour that is no seat or already selected is ignored; only the other one decides
            if(next.type == Seat.NONE || next.type == Seat.MALE || next.type == Seat.FEMALE) {
                // When next is ignored, only prev decides, and the reverse holds on the next
                // branch; if both are ignored, prev is used because this branch is checked first.
                performClick(pos, prev);
            } else if(prev.type == Seat.NONE || prev.type == Seat.MALE || prev.type == Seat.FEMALE) {
                performClick(pos, next);
            } else if(next.type == Seat.BOOKED_MALE && prev.type == Seat.BOOKED_MALE) {
                // With the type values listed above the class, MALE minus the type swaps GENERAL
                // and MALE (1-0 is 1, 1-1 is 0), and FEMALE minus the type swaps GENERAL and
                // FEMALE (2-0 is 2, 2-2 is 0). So a seat with one male-booked neighbour and no
                // female-booked one toggles between free and male, and the female case works the
                // same way.
                pos.type = Seat.MALE - pos.type;
                setValue(pos);
            } else if(next.type == Seat.BOOKED_FEMALE && prev.type == Seat.BOOKED_FEMALE) {
                pos.type = Seat.FEMALE - pos.type;
                setValue(pos);
            } else if(next.type == Seat.GENERAL && prev.type == Seat.BOOKED_MALE) {
                pos.type = Seat.MALE - pos.type;
                setValue(pos);
            } else if(next.type == Seat.GENERAL && prev.type == Seat.BOOKED_FEMALE) {
                pos.type = Seat.FEMALE - pos.type;
                setValue(pos);
            } else if(next.type == Seat.BOOKED_MALE && prev.type == Seat.GENERAL) {
                pos.type = Seat.MALE - pos.type;
                setValue(pos);
            } else if(next.type == Seat.BOOKED_FEMALE && prev.type == Seat.GENERAL) {
                pos.type = Seat.FEMALE - pos.type;
                setValue(pos);
            } else if(next.type == Seat.BOOKED_MALE && prev.type == Seat.BOOKED_FEMALE) {
                // A seat between a male-booked and a female-booked seat is set back to free in
                // either order, so it cannot stay selected.
                pos.type = Seat.GENERAL;
                setValue(pos);
            } else if(next.type == Seat.BOOKED_FEMALE && prev.type == Seat.BOOKED_MALE) {
                pos.type = Seat.GENERAL;
                setValue(pos);
            } else if(next.type == Seat.GENERAL && prev.type == Seat.GENERAL) {
                // With both neighbours free, the seat cycles free, male, female, free.
                if(pos.type == Seat.GENERAL) {
                    pos.type = Seat.MALE;
                    setValue(pos);
                } else if(pos.type == Seat.MALE) {
                    pos.type = Seat.FEMALE;
                    setValue(pos);
                } else if(pos.type == Seat.FEMALE) {
                    pos.type = Seat.GENERAL;
                    setValue(pos);
                }
            } else {
                // Any combination not matched above, such as a hostess neighbour, uses the same
                // free, male, female cycle.
                if (pos.type == Seat.GENERAL) {
                    pos.type = Seat.MALE;
                    setValue(pos);
                } else if (pos.type == Seat.MALE) {
                    pos.type = Seat.FEMALE;
                    setValue(pos);
                } else if (pos.type == Seat.FEMALE) {
                    pos.type = Seat.GENERAL;
                    setValue(pos);
                }
            }
        }

        /**
         * Writes pos.type into the activity's selection: MALE is "M", FEMALE is "F", and any other
         * type removes the seat.
         */
        void setValue(Seat pos) {
            switch (pos.type) {
                case Seat.MALE:
                    context.selectedSeats.put(pos.number, "M");
                    break;

                case Seat.FEMALE:
                    context.selectedSeats.put(pos.number, "F");
                    break;

                default:
                    context.selectedSeats.remove(pos.number);
                    break;
            }
        }
    }
}
