/*
 * List adapter that turns NavDrawerItem objects into drawer rows, each showing the item's icon and
 * title in the drawer_list_item layout.
 */
package com.solnonia.hvat.main_activity_drawer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnonia.vtlib.R;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class NavDrawerAdapter extends ArrayAdapter<NavDrawerItem> {
    private final LayoutInflater inflater;

    public NavDrawerAdapter(@NotNull final Context context, @NotNull final List<NavDrawerItem> navDrawerItems) {
        // getView is overridden, so the layout resource given to ArrayAdapter here is not used for
        // rows.
        super(context, -1, navDrawerItems);
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    @NotNull
    public View getView(int position, @Nullable View convertView, @NotNull ViewGroup parent) {
        // A recycled row is reused as is, and only a missing one is inflated; it is not attached
        // to parent because the list does that.
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.drawer_list_item, parent, false);
        }

        ImageView imageView = (ImageView) convertView.findViewById(R.id.drawer_icon);
        TextView txtTitle = (TextView) convertView.findViewById(R.id.drawer_title);
        NavDrawerItem item = this.getItem(position);
        imageView.setImageResource(item.getIconResId());
        txtTitle.setText(item.getTitle());
        return convertView;
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, not NavDrawerItem.getId(): the third row, at position 2,
        // reports 2.
        return (long) position;
    }
}
