/*
 * Displays subjects by name in a RecyclerView and forwards a tap on any row to a listener along
 * with the tapped Subject. setSubjects swaps in the list by reference without redrawing, and
 * setOnItemClickListener registers the callback. When clicked, each ViewHolder resolves its item
 * from that list by its current adapter position, so the callback must be registered before a row
 * is tapped.
 */
package com.nornero.smartclass.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.nornero.smartclass.R;
import com.nornero.smartclass.model.Subject;

import java.util.ArrayList;
import java.util.List;

public class SubjectAdapter extends RecyclerView.Adapter<SubjectAdapter.ViewHolder> {
    /**
     * An empty starting list keeps getItemCount at 0 until setSubjects is called.
     */
    private List<Subject> subjects = new ArrayList<>();
    private OnItemClickListener onItemClickListener;
    public SubjectAdapter()
    {
        super();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setSubjects(List<Subject> subjects) {
        this.subjects = subjects;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        View view = inflater.inflate(R.layout.subject_list_item,viewGroup,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        Subject current = subjects.get(i);
        viewHolder.textViewSubjectName.setText(current.getSubjectName());
        // The topic-total text is cleared on every bind, so the field stays blank and a recycled
        // row shows no leftover value.
        viewHolder.textViewTopicTotal.setText("");
    }

    @Override
    public int getItemCount() {
        return subjects.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        private TextView textViewSubjectName ;
        private TextView textViewTopicTotal;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            textViewSubjectName = itemView.findViewById(R.id.textViewSubjectName);
            textViewTopicTotal = itemView.findViewById(R.id.textViewTotalTopic);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition is read at click time rather than captured at bind time,
                    // so the reported subject follows the row's current place in the list after
                    // rows shift.
                    onItemClickListener.onItemClick(subjects.get(getAdapterPosition()));
                }
            });
        }


    }

    public interface OnItemClickListener{
        void onItemClick(Subject item);
    }
}
