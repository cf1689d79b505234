/*
 * Shows a flat list of text rows in three styles: a header, a sub-header and a child. Each Item's
 * type serves as the RecyclerView view type. onCreateViewHolder inflates the layout for that type,
 * and onBindViewHolder writes the item's text into the matching TextView. No rows expand or
 * collapse here, because the list shows data exactly as passed in.
 */
package com.garretor.railbandhuapp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garretor.railbandhuapp.R;

import java.util.List;

public class ExpandableListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * These three values are the only view types handled, and Item.type must be one of them.
     */
    public static final int HEADER = 0;
    public static final int CHILD_1 = 1;
    public static final int CHILD_2 = 2;
    private List<Item> data;

     int index = 1;

    public ExpandableListAdapter(List<Item> data) {
        this.data = data;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        final Context context = parent.getContext();
        float dp = context.getResources().getDisplayMetrics().density;

        RecyclerView.ViewHolder holder = null;
        // A type outside 0 to 2 matches no case and returns a null holder, which RecyclerView
        // rejects when it creates the row.
        switch (viewType) {
            case HEADER:
                LayoutInflater inflater = (LayoutInflater) parent.getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Passing the parent with attachToRoot false keeps the XML layout params without
                // adding the view twice, since RecyclerView attaches it itself.
                View itemHeader= inflater.inflate(R.layout.faq_list_header_main, parent, false);
                holder = new ListHeaderViewHolder(itemHeader);
                break;
            case CHILD_1:
                LayoutInflater inflater1 = (LayoutInflater) parent.getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View itemSubHeader= inflater1.inflate(R.layout.faq_list_header, parent, false);
                holder = new ListHeaderViewHolder(itemSubHeader);
                break;
            case CHILD_2:
                LayoutInflater inflater2 = (LayoutInflater) parent.getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View itemChild= inflater2.inflate(R.layout.faq_list_child, parent, false);
                holder = new ListHeaderViewHolder(itemChild);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        final Item item = data.get(position);
        // Only the TextView for the item's type is set. If the layout inflated for that type lacks
        // the matching id, that field is null and setText throws.
        switch (item.type) {
            case HEADER:
                final ListHeaderViewHolder itemController = (ListHeaderViewHolder) holder;
                itemController.refferalItem = item;
                itemController.header_title.setText(item.text);
                index=1;
                break;
            case CHILD_1:
                final ListHeaderViewHolder itemSubHeader = (ListHeaderViewHolder) holder;
                itemSubHeader.refferalItem = item;
                itemSubHeader.subHeader.setText(data.get(position).text);
                break;

            case CHILD_2:
                final ListHeaderViewHolder itemChild = (ListHeaderViewHolder) holder;
                itemChild.refferalItem = item;
                itemChild.child.setText(data.get(position).text);
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is read from the item itself, so a holder is only reused for rows of the
        // same style.
        return data.get(position).type;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * One row of the list: its style constant and the text it displays. The fields are public and
     * mutable, so a change takes effect only when the adapter is notified.
     */
    public static class Item {
        public int type;
        public String text;

        public Item(int type, String text) {
            this.type = type;
            this.text = text;
        }
    }

    /**
     * One holder class serves all three layouts. It looks up all three ids, and binding uses only
     * the field that fits the row's type.
     */
    private static class ListHeaderViewHolder extends RecyclerView.ViewHolder {

        public TextView header_title,subHeader,child;
        public Item refferalItem;

        public ListHeaderViewHolder(View view){
            super(view);
            header_title = (TextView) view.findViewById(R.id.header_title);
            subHeader = (TextView) view.findViewById(R.id.header_title1);
            child = (TextView) view.findViewById(R.id.header_title2);
        }
    }
}
