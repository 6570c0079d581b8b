/*
 * Shows ranking entries in a list, one row per entry with its place, name, country flag and score.
 * Rows are recycled: the holder made for a new row is stored in its tag and reused, and bindRow
 * rewrites every label and the background on each call. The row whose name matches the current
 * user, ignoring case, gets a highlight drawable, and the other rows alternate two colors by
 * position.
 */
package com.zalvarex.ohmygif.ranking;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zalvarex.view.binding.ViewBinder;
import com.zalvarex.ohmygif.AppHelper;
import com.zalvarex.ohmygiffree.R;

import java.util.List;
import java.util.Locale;

public class RankingAdapter extends ArrayAdapter<RankingEntry> {

    private final String currentUsername;
    private final int oddRowColor;
    private final int evenRowColor;

    public RankingAdapter(Context context, List<RankingEntry> entries, String currentUsername) {
        // Resource id 0 is passed because getView inflates ranking_row itself and never uses
        // ArrayAdapter's default row.
        super(context, 0, entries);
        this.currentUsername = currentUsername;
        Resources resources = context.getResources();
        evenRowColor = resources.getColor(R.color.list_even_element_background);
        oddRowColor = resources.getColor(R.color.list_odd_element_background);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        RankingRowHolder rankingRowHolder;
        // A null convertView means there is no row to reuse, so a new one is inflated.
        if (rowView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            rowView = inflater.inflate(R.layout.ranking_row, parent, false);
            rankingRowHolder = new RankingRowHolder(rowView);
            rowView.setTag(rankingRowHolder);
        } else {
            rankingRowHolder = (RankingRowHolder) rowView.getTag();
        }

        bindRow(rowView, rankingRowHolder, position);

        return rowView;
    }

    private void bindRow(View root, RankingRowHolder rowHolder, int position) {
        RankingEntry currentEntry = getItem(position);

        rowHolder.positionLabel.setText(currentEntry.position + ".");
        rowHolder.usernameLabel.setText(currentEntry.username);
        rowHolder.usernameLabel.setCompoundDrawablesWithIntrinsicBounds(flagResourceFor(currentEntry.country), 0, 0, 0);
        rowHolder.scoreLabel.setText(String.valueOf(currentEntry.score));

        // Every branch sets a background because a recycled row still carries the highlight or
        // color of the entry it showed before.
        if (currentEntry.username != null && currentEntry.username.equalsIgnoreCase(currentUsername)) {
            root.setBackgroundResource(R.drawable.double_bar_background);
        } else if (position % 2 == 0) {
            root.setBackgroundColor(evenRowColor);
        } else {
            root.setBackgroundColor(oddRowColor);
        }

    }

    private int flagResourceFor(String country) {
        // Locale.US keeps lowercasing independent of the device language. Country ES looks up the
        // drawable flag_es, and a name with no such drawable yields 0, which falls back to
        // flag_error.
        int res = getContext().getResources().getIdentifier("flag_" + country.toLowerCase(Locale.US), "drawable", AppHelper.getPackageName());
        if (res == 0) {
            res = R.drawable.flag_error;
        }
        return res;
    }


    private static final class RankingRowHolder extends ViewBinder {

        TextView positionLabel;
        TextView usernameLabel;
        TextView scoreLabel;

        public RankingRowHolder(View rootView) {
            super(rootView);
        }

        @Override
        public void bindView(View view) {
            positionLabel = (TextView) view.findViewById(R.id.label_ranking_position);
            usernameLabel = (TextView) view.findViewById(R.id.label_ranking_username);
            scoreLabel = (TextView) view.findViewById(R.id.label_ranking_score);
        }
    }

}
