/*
 * Shows stats as read-only rows of title and value with alternating background colors, recycling
 * rows through a holder kept in the view's tag.
 */
package com.zalvarex.ohmygif.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zalvarex.stats.Stat;
import com.zalvarex.ohmygiffree.R;
import com.zalvarex.view.binding.ViewBinder;

import java.util.ArrayList;

public class StatAdapter extends ArrayAdapter<Stat> {

    private final ArrayList<Stat> stats;
    private final int evenColor;
    private final int oddColor;

    public StatAdapter(Context context, ArrayList<Stat> stats) {
        super(context, 0, stats);
        this.stats = stats;

        // Both colors are resolved once in the constructor instead of on every bind.
        evenColor = context.getResources().getColor(R.color.list_even_element_background);
        oddColor = context.getResources().getColor(R.color.list_odd_element_background);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        StatViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.stat_row, parent, false);
            viewHolder = new StatViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (StatViewHolder) convertView.getTag();
        }

        Stat stat = stats.get(position);

        // For a null entry the texts are not set, so a recycled row keeps whatever it showed last.
        if (stat != null) {
            viewHolder.title.setText(stat.getTitle());
            // The value is turned into text with String.valueOf, so a value of 12 shows as 12.
            viewHolder.value.setText(String.valueOf(stat.getValue()));
        }

        // Set on every bind because recycled rows keep their old background: position 0 gets the
        // even color, 1 the odd one, and 2 the even one again.
        if (position % 2 == 0) {
            convertView.setBackgroundColor(evenColor);
        } else {
            convertView.setBackgroundColor(oddColor);
        }

        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    private static class StatViewHolder extends ViewBinder {
        public TextView title;
        public TextView value;

        public StatViewHolder(View rootView) {
            super(rootView);
        }

        @Override
        public void bindView(View rootView) {
            title = (TextView) rootView.findViewById(R.id.stat_title);
            value = (TextView) rootView.findViewById(R.id.stat_value);
        }
    }
}
