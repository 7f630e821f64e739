/*
 * Shows subject names in a RecyclerView using the subject_item_list row layout and passes the
 * tapped Subject to a listener. setSubjects replaces the shared list by reference without
 * redrawing, and setOnItemClickListener registers the callback. A row click looks up its subject
 * in that list at the holder's current adapter position, so the callback must be set before any
 * row is tapped.
 */
package com.nornero.smartclass.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.nornero.smartclass.R;
import com.nornero.smartclass.model.Subject;

import java.util.ArrayList;
import java.util.List;

public class SubjectCategoryAdapter extends RecyclerView.Adapter<SubjectCategoryAdapter.ViewHolder> {
    /**
     * Begins empty so the RecyclerView sees zero items until setSubjects supplies a list; the
     * field has package access, so classes in this package can read it directly.
     */
    List<Subject> subjects = new ArrayList<>();
    private OnItemClickListener onItemClickListener;
    public SubjectCategoryAdapter()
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
        View view = inflater.inflate(R.layout.subject_item_list,viewGroup,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        Subject current = subjects.get(i);
        // Only the name is bound; the rest of the row keeps whatever its layout defines.
        viewHolder.textViewSubjectName.setText(current.getSubjectName());
    }

    @Override
    public int getItemCount() {
        return subjects.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        private TextView textViewSubjectName ;
        private LinearLayout linearLayoutParent;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            textViewSubjectName = itemView.findViewById(R.id.textViewSubjectName);
            linearLayoutParent = itemView.findViewById(R.id.linearLayoutParent);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickListener.onItemClick(subjects.get(getAdapterPosition()));
                }
            });
        }
    }

    public interface OnItemClickListener{
        void onItemClick(Subject item);
    }
}
