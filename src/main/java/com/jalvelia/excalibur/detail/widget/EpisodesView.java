/*
 * Grid of episode titles with one highlighted as selected. Callers fill adapter.episodes directly.
 * A tap looks up the episode at the tapped position, stores its index field as the selection,
 * which redraws the grid, then passes the episode and position to the optional listener. Selection
 * is matched on Episode.index rather than grid position, so the two need not coincide.
 */
package com.jalvelia.excalibur.detail.widget;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvelia.excalibur.R;
import com.jalvelia.excalibur.data.Episode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EpisodesView extends RelativeLayout {
    private static final Logger logger = LoggerFactory
            .getLogger(EpisodesView.class);

    /**
     * Public so callers can assign episodes; that assignment alone does not redraw the grid, so
     * notifyDataSetChanged is needed after it.
     */
    public EpisodeAdapter adapter;
    public GridView gridView;
    private OnEpisodeClickListener listener;

    public EpisodesView(Context context) {
        super(context, null, 0);

        final Context ctx = getContext();
        LayoutInflater.from(ctx).inflate(R.layout.episodes_view, this);
        setGravity(Gravity.CENTER_HORIZONTAL);

        gridView = (GridView) findViewById(R.id.grid);
        adapter = new EpisodeAdapter(ctx);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                            @Override
                                            public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                                                final Episode episode = adapter.getEpisode(position);
                                                // Example: if episodes are numbered from 1, tapping
                                                // the first cell (position 0) selects index 1, and
                                                // the listener receives both values.
                                                adapter.setSelectedIndex(episode.index);
                                                // The highlight moves even when no listener is set.
                                                if (listener != null) {
                                                    listener.onEpisodeClick(episode, position);
                                                }
                                            }
                                        }
        );
    }

    public void setOnEpisodeClickListener(OnEpisodeClickListener listener) {
        this.listener = listener;
    }

    public interface OnEpisodeClickListener {
        void onEpisodeClick(Episode episode, int position);
    }

    public static final class EpisodeAdapter extends BaseAdapter {
        public Episode[] episodes;
        /**
         * Starts at 0, so an episode whose index is 0 is highlighted before any tap.
         */
        private int selectedIndex;
        private Resources resources;

        public EpisodeAdapter(Context context) {
            resources = context.getResources();
        }

        @Override
        public final int getCount() {
            // A null array gives an empty grid.
            return episodes != null ? episodes.length : 0;
        }

        @Override
        public final Object getItem(int position) {
            return getEpisode(position);
        }

        public final Episode getEpisode(int index) {
            // Only a null array yields null; an index outside the array throws
            // ArrayIndexOutOfBoundsException.
            return episodes != null ? episodes[index] : null;
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // Recycled rows keep their ViewHolder in the tag, so the title view is looked up only
            // when a row is first inflated.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.episode_item, null);
                holder = new ViewHolder();
                holder.titleView = (TextView) convertView
                        .findViewById(R.id.episode_title);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Episode episode = getEpisode(position);
            holder.titleView.setText(episode.getEpisodeIndexTitle());
            // Both branches set background and text color, so a recycled row never keeps the
            // colors of a previously selected episode.
            if (selectedIndex == episode.index) {
                holder.titleView.setBackgroundColor(resources
                        .getColor(R.color.slidingtab_selected));
                holder.titleView
                        .setTextColor(resources.getColor(android.R.color.white));
            } else {
                holder.titleView.setBackgroundColor(resources
                        .getColor(android.R.color.white));
                holder.titleView.setTextColor(resources
                        .getColor(R.color.episode_title_selector));
            }

            return convertView;
        }

        public final void setSelectedIndex(int i) {
            selectedIndex = i;
            // Redrawing all rows clears the old highlight and paints the new one.
            notifyDataSetChanged();
        }
    }

    private static final class ViewHolder {
        TextView titleView;
    }
}
