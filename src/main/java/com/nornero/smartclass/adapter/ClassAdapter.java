/*
 * Shows a list of Classes as numbered buttons in a RecyclerView and hands the tapped item to a
 * listener. The owner supplies the list through setClasses and the callback through
 * setOnItemClickListener. onCreateViewHolder inflates a row and onBindViewHolder writes its label.
 * Each ViewHolder's click handler reads the same shared list at the holder's current adapter
 * position, so the list and the listener must both be set before any row is tapped.
 */
package com.nornero.smartclass.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.nornero.smartclass.R;
import com.nornero.smartclass.model.Classes;

import java.util.ArrayList;
import java.util.List;

public class ClassAdapter extends RecyclerView.Adapter<ClassAdapter.ViewHolder> {
    /**
     * Starts empty so getItemCount returns 0 before setClasses is called; setClasses keeps the
     * caller's list by reference and does not redraw anything itself.
     */
    private List<Classes> classes = new ArrayList<>();
    private Context context;
    private OnItemClickListener onItemClickListener;

    public void setClasses(List<Classes> classes) {
        this.classes = classes;
    }
    public void setOnItemClickListener(OnItemClickListener onItemClickListener)
    {
        this.onItemClickListener = onItemClickListener;
    }
    public ClassAdapter() {
        super();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.class_list_item,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Classes current= classes.get(position);
        holder.buttonClassName.setText((position+1)+". " +  current.getClassName());
    }

    @Override
    public int getItemCount() {

        return classes.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        private Button buttonClassName;

        public ViewHolder(View view) {
            super(view);
            buttonClassName = view.findViewById(R.id.buttonClassName);
            buttonClassName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickListener.onItemClick(classes.get(getAdapterPosition()));
                }
            });
        }
    }

    public interface OnItemClickListener
    {
        void onItemClick(Classes item);
    }
}
