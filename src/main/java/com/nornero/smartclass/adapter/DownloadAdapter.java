/*
 * Lists downloaded items in a RecyclerView as numbered topic names and reports a tap on a row to a
 * registered listener. The caller passes the list with setDownloads and the callback with
 * setOnItemClickListener. When clicked, each ViewHolder looks up its item in that shared list by
 * its current adapter position.
 */
package com.nornero.smartclass.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.nornero.smartclass.R;
import com.nornero.smartclass.model.Download;

import java.util.List;

public class DownloadAdapter extends RecyclerView.Adapter<DownloadAdapter.ViewHolder> {
    /**
     * Has no initial value, so setDownloads must run before the RecyclerView asks for
     * getItemCount; the list is kept by reference, and setting it does not redraw.
     */
    private List<Download> downloads;
    private OnItemClickListener onItemClickListener;
    public DownloadAdapter()
    {
        super();
    }

    public void setDownloads(List<Download> downloads) {
        this.downloads = downloads;
    }
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        View view = inflater.inflate(R.layout.downloaded_list_item,viewGroup,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {
        Download current = downloads.get(position);
        // Shown numbers start at 1, so position 0 displays as "1. " followed by the topic name.
        viewHolder.textViewTopicName.setText((position+1)+". " + current.getTopicName());
    }

    @Override
    public int getItemCount() {
        return downloads.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        private TextView textViewTopicName;
        private Button buttonRead;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            textViewTopicName = itemView.findViewById(R.id.textViewTopicName);
            buttonRead = itemView.findViewById(R.id.buttonRead);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickListener.onItemClick(downloads.get(getAdapterPosition()));
                }
            });

            // The Read button reports the same item as a tap on the row, so the listener gets no
            // hint of which one was pressed.
            buttonRead.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickListener.onItemClick(downloads.get(getAdapterPosition()));
                }
            });
        }
    }

    public interface  OnItemClickListener{
        void onItemClick(Download item);
    }
}
