/*
 * Lists topics in a RecyclerView with a number, name and price, showing free topics in green and
 * priced ones in fixed grey and blue. The caller sets the list via setTopics and the callback via
 * setOnItemClickListener. Both the row and its download button report the topic at the holder's
 * current adapter position in the shared list, so the callback must be set before either is
 * tapped.
 */
package com.nornero.smartclass.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nornero.smartclass.R;
import com.nornero.smartclass.model.Topic;
import com.nornero.smartclass.util.MoneyFormat;

import java.util.ArrayList;
import java.util.List;

public class TopicAdapter extends RecyclerView.Adapter<TopicAdapter.ViewHolder> {
    /**
     * Empty until setTopics runs, which gives a count of 0; the new list is stored by reference
     * and no redraw is triggered.
     */
    private List<Topic> topics = new ArrayList<>();
    private OnItemClickListener onItemClickListener;
    public void setTopics(List<Topic> topics) {
        this.topics = topics;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener)
    {
        this.onItemClickListener = onItemClickListener;
    }

    public TopicAdapter() {
        super();
    }

    @Override
    public TopicAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.topic_list_item,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TopicAdapter.ViewHolder holder, int position) {
        Topic current =topics.get(position);
        // The addition runs left to right before the concatenation, so position 2 yields 3 and the
        // label reads "3. " followed by the name.
        holder.textViewTopicName.setText(position+1 + ". " + current.getTopicName());
        // The price string is parsed on every bind; a non-numeric value throws
        // NumberFormatException, and values like "0" or "0.00" both parse to 0.0 and count as
        // free.
        Double topicPrice = Double.parseDouble(current.getPrice());
        if(topicPrice == 0.0)
        {
            holder.textViewPrice.setText("FREE");
            holder.textViewPrice.setTextColor(Color.parseColor("#4CAF50"));
            holder.buttonDownLoad.setBackgroundColor(Color.parseColor("#4CAF50"));
        }else{
            // A price such as "1500" reaches MoneyFormat as 1500.0 and is shown with a " TZS"
            // suffix.
            holder.textViewPrice.setText(MoneyFormat.format(topicPrice)+" TZS");
            // A recycled row may still have a free topic's green, so the layout's colours return.
            holder.textViewPrice.setTextColor(Color.parseColor("#424242"));
            holder.buttonDownLoad.setBackgroundColor(Color.parseColor("#1565C0"));
        }
    }

    @Override
    public int getItemCount() {
        return topics.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        private TextView textViewTopicName;
        private TextView textViewPrice;
        private Button buttonDownLoad;

        public ViewHolder(View view) {
            super(view);
            textViewTopicName =  view.findViewById(R.id.textViewTopicName);
            textViewPrice =  view.findViewById(R.id.textViewPrice);
            buttonDownLoad = view.findViewById(R.id.buttonDownLoad);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickListener.onItemClick(topics.get(getAdapterPosition()));
                }
            });

            buttonDownLoad.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickListener.onItemClick(topics.get(getAdapterPosition()));
                }
            });
        }
    }

    public interface OnItemClickListener
    {
        void onItemClick(Topic item);
    }
}
