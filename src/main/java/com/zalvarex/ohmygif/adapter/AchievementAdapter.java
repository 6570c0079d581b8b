/*
 * Binds each achievement to a recycled row whose view holder is kept in the view's tag. What the
 * row shows depends on which levels exist. With a current level, it shows that level and, when the
 * next level has nonzero progress, a progress area for it. With neither level, it shows
 * placeholder error text. With only a next level, it shows that level and its progress or point
 * reward, and for two specific level ids it adds a click that opens a store page. Rows report
 * themselves disabled, so the only click handling is the listener getView may attach.
 */
package com.zalvarex.ohmygif.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralledor.ohmygif.App;
import com.zalvarex.stats.Achievement;
import com.zalvarex.stats.AchievementLevel;
import com.zalvarex.ohmygiffree.R;
import com.zalvarex.view.binding.ViewBinder;

import java.util.ArrayList;
import java.util.Locale;

public class AchievementAdapter extends ArrayAdapter<Achievement> {

    /**
     * The same list given to the superclass; getView reads positions from it directly.
     */
    private final ArrayList<Achievement> achievements;

    public AchievementAdapter(Context context, ArrayList<Achievement> achievements) {
        super(context, 0, achievements);
        this.achievements = achievements;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AchievementViewHolder viewHolder;
        // A new row is inflated only when there is nothing to recycle; otherwise the holder
        // created with the recycled row is read back from its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.achievement_row, parent, false);
            viewHolder = new AchievementViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (AchievementViewHolder) convertView.getTag();
        }

        Achievement achievement = achievements.get(position);

        if (achievement != null) {
            AchievementLevel currentLevel = achievement.getCurrentLevel();
            AchievementLevel nextLevel = achievement.getNextLevel();
            // Cleared on every bind because a recycled row may still carry the store-page listener
            // from an earlier achievement.
            convertView.setOnClickListener(null);
            if (currentLevel != null) {

                viewHolder.title.setText(currentLevel.getTitle());

                viewHolder.description.setText(currentLevel.getDescription());
                viewHolder.icon.setImageResource(currentLevel.getIconResId());

                // Progress is compared to exactly 0.0f, so any positive value, however small,
                // shows the next-award area.
                if (nextLevel == null || nextLevel.getProgress() == 0.0f) {
                    viewHolder.nextAwardView.setVisibility(View.GONE);
                } else {
                    viewHolder.nextAwardView.setVisibility(View.VISIBLE);
                    viewHolder.nextNextText.setVisibility(View.VISIBLE);

                    String text = nextLevel.getNextAwardText();
                    if (nextLevel.getPoints() > 0) {
                        // With 50 points this appends " (+50", then the lowercased R.string.p
                        // text, then ")".
                        text = text + " (+" + nextLevel.getPoints() + App.getAppContext().getString(R.string.p).toLowerCase(Locale.US) + ")";
                    }

                    viewHolder.nextAwardDescription.setText(text);
                    // The cast truncates, so a progress of 42.7 fills the bar to 42.
                    viewHolder.progressBar.setProgress((int) nextLevel.getProgress());
                }
            } else if (nextLevel == null) {
                viewHolder.icon.setImageResource(R.drawable.icon_achievement_empty);
                viewHolder.title.setText("Error");
                viewHolder.description.setText("Error");
                viewHolder.nextAwardDescription.setText("Error");

            } else {
                // Ids 1901 and 2101 each get their own disabled icon and a click that starts an
                // ACTION_VIEW intent for a store details page; any other id gets the empty icon
                // and no click.
                if (nextLevel.getId() == 1901) {
                    viewHolder.icon.setImageResource(R.drawable.icon_achievement_memedroid_disabled);
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse("market://details?id=com.example.memedroid&referrer=utm_source%3Dohmygif%26utm_medium%3Dawards%26utm_campaign%3Dinternal"));
                            getContext().startActivity(intent);
                        }
                    });
                } else if (nextLevel.getId() == 2101) {
                    viewHolder.icon.setImageResource(R.drawable.icon_achievement_demotivapp_disabled);
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse("market://details?id=com.example.demotivapp&referrer=utm_source%3Dohmygif%26utm_medium%3Dawards%26utm_campaign%3Dinternal"));
                            getContext().startActivity(intent);
                        }
                    });
                } else {
                    viewHolder.icon.setImageResource(R.drawable.icon_achievement_empty);
                }
                viewHolder.title.setText(nextLevel.getTitle());
                viewHolder.description.setText(nextLevel.getDescription());

                // A level that is not achieved and has 0 progress shows its point reward in the
                // description instead. For example, 20 points append two spaces, "(+20 ", the
                // lowercased ranking-points text and ")".
                if (!nextLevel.isAchieved() && nextLevel.getProgress() == 0.0f) {
                    if (nextLevel.getPoints() > 0) {
                        viewHolder.description.setText(viewHolder.description.getText() + "  (+" + nextLevel.getPoints() + " " + App.getAppContext().getString(R.string.ranking_points).toLowerCase(Locale.US) + ")");
                    }
                    viewHolder.nextAwardView.setVisibility(View.GONE);
                } else {
                    viewHolder.nextAwardView.setVisibility(View.VISIBLE);
                    // Hidden here, while the current-level branch shows it.
                    viewHolder.nextNextText.setVisibility(View.GONE);

                    // Progress is shown as a truncated percentage, so 37.9 becomes "37%", followed
                    // by the same points suffix as above.
                    String text = String.valueOf((int) nextLevel.getProgress()) + "%";
                    if (nextLevel.getPoints() > 0) {
                        text = text + " (+" + nextLevel.getPoints() + App.getAppContext().getString(R.string.p).toLowerCase(Locale.US) + ")";
                    }

                    viewHolder.nextAwardDescription.setText(text);
                    viewHolder.progressBar.setProgress((int) nextLevel.getProgress());
                }
            }
        }

        return convertView;
    }


    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    private static class AchievementViewHolder extends ViewBinder {

        public TextView title;
        public TextView description;
        public TextView nextAwardDescription;
        public TextView nextNextText;
        public ProgressBar progressBar;
        public ImageView icon;
        public View nextAwardView;

        public AchievementViewHolder(View rootView) {
            super(rootView);
        }

        @Override
        public void bindView(View rootView) {
            title = (TextView) rootView.findViewById(R.id.award_title);
            description = (TextView) rootView.findViewById(R.id.award_description);
            nextAwardDescription = (TextView) rootView.findViewById(R.id.next_award_description);
            nextNextText = (TextView) rootView.findViewById(R.id.next_next_text);
            nextAwardView = rootView.findViewById(R.id.next_award_view_group);
            icon = (ImageView) rootView.findViewById(R.id.award_icon_progress);
            progressBar = (ProgressBar) rootView.findViewById(R.id.award_list_progress_bar);
        }
    }
}
