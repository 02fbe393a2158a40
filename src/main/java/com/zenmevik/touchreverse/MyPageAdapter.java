/*
 * Holds play records for a ListView. Callers append with addItem, and row i shows element i.
 * getView inflates layout_my_page_item only when no recycled row is passed in, then fills nick,
 * date and count.
 */
package com.zenmevik.touchreverse;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Shows the local play records in the order they were added.
 */
public class MyPageAdapter extends BaseAdapter {

    /**
     * Private, so addItem is the only way to add rows; nothing here removes or reorders them.
     */
    private ArrayList<MyPageItem> items = new ArrayList<>();

    public void addItem(MyPageItem item) {
        items.add(item);
    }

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
        // The position doubles as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A recycled row keeps its old texts until the three setText calls overwrite them.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_my_page_item, parent, false);
        }

        // count is an int and goes through String.valueOf, since setText(int) would read it as a
        // resource id.
        MyPageItem item = items.get(position);
        ((TextView) convertView.findViewById(R.id.myPageItemNickTextView)).setText(item.getNick());
        ((TextView) convertView.findViewById(R.id.myPageItemDateTextView)).setText(item.getDate());
        ((TextView) convertView.findViewById(R.id.myPageItemCountTextView)).setText(String.valueOf(item.getCount()));
        return convertView;
    }
}
