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

// Seat types: -2 no seat, -1 hostess, 0 available, 1 selected male, 2 selected female,
// 3 booked male, 4 booked female.
public class SeatSelectionAdapter extends RecyclerView.Adapter<SeatSelectionAdapter.ViewHolder> {
    /**
     * Holds the seat layout. Each row list is one adapter item of at most five seats.
     */
    private Bus bus;
    private SeatSelectionActivity context;

    public SeatSelectionAdapter(SeatSelectionActivity context) {
        this.context = context;
    }

    /**
     * Replaces the whole layout and redraws every row.
     */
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
            // Holders are recycled, so each branch resets every view property it uses. A type not
            // listed leaves the cell as last bound. Rows longer than five seats overflow
            // holder.root.
            List<Seat> seats = bus.rows.get(position);

            for(int j = 0; j < seats.size(); j++) {
                Seat seat = seats.get(j);
                if(seat.type == -2) {
                    // Child 0 is the seat icon and child 1 the seat number.
                    holder.root[j].getChildAt(0).setVisibility(View.GONE);
                    holder.root[j].getChildAt(1).setVisibility(View.GONE);
                    holder.root[j].setBackgroundColor(Color.TRANSPARENT);
                } else if(seat.type == -1) {
                    holder.root[j].getChildAt(0).setVisibility(View.VISIBLE);
                    holder.root[j].getChildAt(1).setVisibility(View.VISIBLE);
                    ((ImageView) holder.root[j].getChildAt(0)).setImageResource(R.drawable.ic_seat_hostess);
                    holder.root[j].getChildAt(0).setBackground(null);

                    holder.root[j].getChildAt(1).setVisibility(View.GONE);
                    holder.root[j].setBackgroundColor(ContextCompat.getColor(context, R.color.colorGrey));
                } else if(seat.type == 3) {
                    // Booked seats get no ripple and a grey cell, while seats that can be picked
                    // (0, 1, 2) keep the ripple.
                    holder.root[j].getChildAt(0).setVisibility(View.VISIBLE);
                    holder.root[j].getChildAt(1).setVisibility(View.VISIBLE);
                    ((ImageView) holder.root[j].getChildAt(0)).setImageResource(R.drawable.ic_seat_male);
                    holder.root[j].getChildAt(0).setBackground(null);

                    ((TextView) holder.root[j].getChildAt(1)).setText(seat.number + "");
                    ((TextView) holder.root[j].getChildAt(1)).setTextColor(Color.WHITE);
                    holder.root[j].setBackgroundColor(ContextCompat.getColor(context, R.color.colorGrey));
                } else if(seat.type == 4) {
                    holder.root[j].getChildAt(0).setVisibility(View.VISIBLE);
                    holder.root[j].getChildAt(1).setVisibility(View.VISIBLE);
                    ((ImageView) holder.root[j].getChildAt(0)).setImageResource(R.drawable.ic_seat_female);
                    holder.root[j].getChildAt(0).setBackground(null);

                    ((TextView) holder.root[j].getChildAt(1)).setText(seat.number + "");
                    ((TextView) holder.root[j].getChildAt(1)).setTextColor(Color.WHITE);
                    holder.root[j].setBackgroundColor(ContextCompat.getColor(context, R.color.colorGrey));
                } else if(seat.type == 0) {
                    holder.root[j].getChildAt(0).setVisibility(View.VISIBLE);
                    holder.root[j].getChildAt(1).setVisibility(View.VISIBLE);
                    ((ImageView) holder.root[j].getChildAt(0)).setImageResource(R.drawable.ic_seat_general);
                    holder.root[j].getChildAt(0).setBackgroundResource(R.drawable.ripple);

                    ((TextView) holder.root[j].getChildAt(1)).setText(seat.number + "");
                    ((TextView) holder.root[j].getChildAt(1)).setTextColor(Color.BLACK);
                    holder.root[j].setBackgroundColor(Color.TRANSPARENT);
                } else if(seat.type == 1) {
                    holder.root[j].getChildAt(0).setVisibility(View.VISIBLE);
                    holder.root[j].getChildAt(1).setVisibility(View.VISIBLE);
                    ((ImageView) holder.root[j].getChildAt(0)).setImageResource(R.drawable.ic_seat_male);
                    holder.root[j].getChildAt(0).setBackgroundResource(R.drawable.ripple);

                    ((TextView) holder.root[j].getChildAt(1)).setText(seat.number + "");
                    ((TextView) holder.root[j].getChildAt(1)).setTextColor(Color.WHITE);
                    holder.root[j].setBackgroundColor(Color.TRANSPARENT);
                } else if(seat.type == 2) {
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
        // Before setSeats there is no bus, so the list stays empty.
        return (bus == null ? 0 : bus.rows.size());
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        /**
         * Indices run opposite to the ids: root[0] is seat5 and root[4] is seat1, so seat list
         * index j is shown in seat(5 - j).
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
            List<Seat> seats = bus.rows.get(getAdapterPosition());

            int index;
            // Must mirror the id-to-index order set in the constructor.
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
            // Only free or selected seats react. Booked, hostess and empty cells ignore taps.
            if(seat.type == 0 || seat.type == 1 || seat.type == 2) {
                // At most four seats, keyed by seat number. A seat already selected may still be
                // changed or released at the cap.
                if(context.selectedSeats.size() >= 4 && !context.selectedSeats.containsKey(seat.number)) {
                    Toast.makeText(context, "Maximum 4 seats allowed", Toast.LENGTH_SHORT).show();
                    return;
                }

                // End seats have one neighbour: index 0 looks at index 1, and index 4 looks at
                // index 3.
                if(index == 0) {
                    performClick(seat, seats.get(index + 1));
                } else if(index == 4) {
                    performClick(seat, seats.get(index - 1));
                } else {
                    performClick(seat, seats.get(index + 1), seats.get(index - 1));
                }
                // Only this row is redrawn.
                notifyItemChanged(getAdapterPosition());
            }
        }

        /**
         * Cycles a seat based on one neighbour. Next to a booked male seat it goes 0 → 1 → 0. Next
         * to a booked female seat it goes 0 → 2 → 0. Otherwise it goes 0 → 1 → 2 → 0.
         * selectedSeats is kept in step.
         */
        void performClick(Seat pos, Seat next) {
            switch (pos.type) {
                case 0:
                    if(next.type == 3) {
                        pos.type = 1;
                        context.selectedSeats.put(pos.number, "M");
                    } else if(next.type == 4) {
                        pos.type = 2;
                        context.selectedSeats.put(pos.number, "F");
                    } else {
                        pos.type = 1;
                        context.selectedSeats.put(pos.number, "M");
                    }
                    break;

                case 1:
                    if(next.type == 3) {
                        pos.type = 0;
                        context.selectedSeats.remove(pos.number);
                    } else if(next.type == 4) {
                        pos.type = 2;
                        context.selectedSeats.put(pos.number, "F");
                    } else {
                        pos.type = 2;
                        context.selectedSeats.put(pos.number, "F");
                    }
                    break;

                case 2:
                    pos.type = 0;
                    context.selectedSeats.remove(pos.number);
                    break;
            }
        }

        void performClick(Seat pos, Seat next, Seat prev) {
            // A neighbour that is no seat or already selected is ignored; only the other one decides
            if(next.type == -2 || next.type == 1 || next.type == 2) {
                performClick(pos, prev);
            } else if(prev.type == -2 || prev.type == 1 || prev.type == 2) {
                performClick(pos, next);
            } else if(next.type == 3 && prev.type == 3) {
                // Toggles between free and male: 0 becomes 1, 1 becomes 0.
                pos.type = 1 - pos.type;
                setValue(pos);
            } else if(next.type == 4 && prev.type == 4) {
                // Toggles between free and female: 0 becomes 2, 2 becomes 0.
                pos.type = 2 - pos.type;
                setValue(pos);
            } else if(next.type == 0 && prev.type == 3) {
                pos.type = 1 - pos.type;
                setValue(pos);
            } else if(next.type == 0 && prev.type == 4) {
                pos.type = 2 - pos.type;
                setValue(pos);
            } else if(next.type == 3 && prev.type == 0) {
                pos.type = 1 - pos.type;
                setValue(pos);
            } else if(next.type == 4 && prev.type == 0) {
                pos.type = 2 - pos.type;
                setValue(pos);
            } else if(next.type == 3 && prev.type == 4) {
                pos.type = 0;
                setValue(pos);
            } else if(next.type == 4 && prev.type == 3) {
                pos.type = 0;
                setValue(pos);
            } else if(next.type == 0 && prev.type == 0) {
                if(pos.type == 0) {
                    pos.type = 1;
                    setValue(pos);
                } else if(pos.type == 1) {
                    pos.type = 2;
                    setValue(pos);
                } else if(pos.type == 2) {
                    pos.type = 0;
                    setValue(pos);
                }
            } else {
                if (pos.type == 0) {
                    pos.type = 1;
                    setValue(pos);
                } else if (pos.type == 1) {
                    pos.type = 2;
                    setValue(pos);
                } else if (pos.type == 2) {
                    pos.type = 0;
                    setValue(pos);
                }
            }
        }

        /**
         * Writes pos.type into the activity's selection: 1 is "M", 2 is "F", and any other type
         * removes the seat.
         */
        void setValue(Seat pos) {
            switch (pos.type) {
                case 1:
                    context.selectedSeats.put(pos.number, "M");
                    break;

                case 2:
                    context.selectedSeats.put(pos.number, "F");
                    break;

                default:
                    context.selectedSeats.remove(pos.number);
                    break;
            }
        }
    }
}
