/*
 * Renders orders in a RecyclerView with the ordered topic's name, its price in TZS and a status
 * badge whose colours and button label depend on whether the order is pending. Data comes in
 * through setOrders and the click callback through setOnItemClickListener. Only the per-row button
 * reports a click, passing the order found at the holder's current adapter position in the shared
 * list, so the listener must be set before the button can be pressed.
 */
package com.nornero.smartclass.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.nornero.smartclass.R;
import com.nornero.smartclass.model.Order;
import com.nornero.smartclass.util.MoneyFormat;

import java.util.ArrayList;
import java.util.List;

public class OrderAdapter extends RecyclerView.Adapter<OrderAdapter.ViewHolder> {
    private List<Order> orders;
    private OnItemClickListener onItemClickListener;
    public OrderAdapter()
    {
        super();
        // Starting with an empty list lets getItemCount return 0 before setOrders supplies data.
        orders = new ArrayList<>();
    }

    public void setOrders(List<Order> orders) {
        this.orders = orders;
    }
    public void setOnItemClickListener(OnItemClickListener onItemClickListener)
    {
        this.onItemClickListener=onItemClickListener;
    }
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        View view = inflater.inflate(R.layout.order_list_item,viewGroup,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        Order current = orders.get(i);
        viewHolder.textViewTopicName.setText(current.getTopic().getTopicName());
        // The topic price is held as a string and parsed with Double.valueOf, so a non-numeric
        // value throws NumberFormatException here; "2500" becomes 2500.0 before formatting and
        // then gets the " TZS" suffix.
        String price = MoneyFormat.format(Double.valueOf(current.getTopic().getPrice())) + " TZS";
        viewHolder.textViewPrice.setText(price);
        viewHolder.textViewStatus.setText(current.getStatus());

        // Only the exact lowercase string "pending" takes the first branch; any other status, such
        // as "paid" or "Pending", gets the green style and a Download label. Both branches set the
        // background, colour and text, so a recycled row never keeps the previous order's look.
        if(current.getStatus().equals("pending"))
        {
            viewHolder.textViewStatus.setBackgroundResource(R.drawable.pending_order_background);
            viewHolder.textViewStatus.setTextColor(Color.parseColor("#F70202"));
            viewHolder.buttonDownLoad.setText("Pay Now");
        }else{
            viewHolder.textViewStatus.setBackgroundResource(R.drawable.payed_order_background);
            viewHolder.textViewStatus.setTextColor(Color.parseColor("#4CAF50"));
            viewHolder.buttonDownLoad.setText("Download");
        }
    }

    @Override
    public int getItemCount() {
        return orders.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        private TextView textViewTopicName;
        private TextView textViewPrice;
        private Button buttonDownLoad;
        private TextView textViewStatus;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            textViewTopicName = itemView.findViewById(R.id.textViewTopicName);
            textViewPrice = itemView.findViewById(R.id.textViewPrice);
            buttonDownLoad = itemView.findViewById(R.id.buttonDownLoad);
            textViewStatus = itemView.findViewById(R.id.textViewStatus);
            buttonDownLoad.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickListener.onItemClick(orders.get(getAdapterPosition()));
                }
            });
        }
    }
    public interface OnItemClickListener
    {
        void onItemClick(Order item);
    }
}
