/*
 * Adapts the package-visible items list to a ListView. Row i shows element i, so whoever fills
 * items decides the ranking order. getView inflates layout_alone_item only when no recycled row is
 * passed in, then writes rank, nick, count and date into its four text views.
 */
package com.zenmevik.touchreverse;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Shows the world ranking, one row per AloneItem, in the order of items.
 */
public class AloneAdapter extends BaseAdapter {

    /**
     * Filled from outside the class and shown exactly as it stands; the adapter never sorts or
     * copies it.
     */
    ArrayList<AloneItem> items = new ArrayList<>();

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so a row's id shifts when an item is inserted before it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A recycled convertView still holds the previous row's texts until the four setText
            // calls below overwrite all of them.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_alone_item, parent, false);
        }

        // Rank and count are ints and go through String.valueOf, since setText(int) would read
        // them as resource ids.
        AloneItem item = items.get(position);
        ((TextView) convertView.findViewById(R.id.aloneItemRankTextView)).setText(String.valueOf(item.getRank()));
        ((TextView) convertView.findViewById(R.id.aloneItemNickTextView)).setText(item.getNick());
        ((TextView) convertView.findViewById(R.id.aloneItemCountTextView)).setText(String.valueOf(item.getCount()));
        ((TextView) convertView.findViewById(R.id.aloneItemDateTextView)).setText(item.getDate());
        return convertView;
    }
}
