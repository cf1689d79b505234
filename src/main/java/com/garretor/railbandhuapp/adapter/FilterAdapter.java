/*
 * Shows a list of strings, each row with a checkbox, and remembers which positions are ticked. A
 * tap toggles that position in checkedValues and refreshes the list, and each bind sets the
 * checkbox from the stored state. Callers read the selection through getCheckedValues.
 */
package com.garretor.railbandhuapp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.garretor.railbandhuapp.R;

import java.util.ArrayList;

public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.ViewHolder>
{
    private Context context;
    private ArrayList<String> filterItems;
    /**
     * Holds only checked positions, since unchecking deletes the key. Example: ticking rows 0 and
     * 2 gives {0:true, 2:true}, and unticking 0 leaves {2:true}, so size() is always the number
     * ticked. Keys are indexes, not values, so if filterItems is reordered or changed, the ticks
     * stay on the old indexes.
     */
    private SparseBooleanArray checkedValues;

    public FilterAdapter(Context context, ArrayList<String> filterItems)
    {
        this.context = context;
        this.filterItems = filterItems;
        checkedValues = new SparseBooleanArray();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View listLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.filter_box_item, parent, false);

        FilterAdapter.ViewHolder viewHolder = new FilterAdapter.ViewHolder(listLayoutView);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final FilterAdapter.ViewHolder holder, int pos)
    {
        holder.txtYear.setText(filterItems.get(pos));
        final int position = pos;

        // Both branches are needed because holders are recycled. Without the explicit false, a
        // reused checkbox would keep the tick of the row it showed before.
        if (checkedValues.get(pos))
        {
            holder.checkBox.setChecked(true);
        } else
        {
            holder.checkBox.setChecked(false);
        }

        holder.checkBox.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (checkedValues.get(position))
                {
                    checkedValues.delete(position);
                } else
                {
                    checkedValues.put(position, true);
                }

                // Rebinds every row, which re-applies the stored state to all visible checkboxes
                // after the click has toggled this one.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount()
    {
        return filterItems.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder
    {
        private TextView txtYear;
        private CheckBox checkBox;

        public ViewHolder(View itemView)
        {
            super(itemView);

            txtYear = (TextView) itemView.findViewById(R.id.txtYear);
            checkBox = (CheckBox) itemView.findViewById(R.id.checkSelect);
        }
    }

    /**
     * Returns the live array rather than a copy, so later taps change what the caller holds.
     */
    public SparseBooleanArray getCheckedValues()
    {
        return checkedValues;
    }
}
