/*
 * Feeds a list view with one row per stage from a StageList, showing each stage's name and image
 * and opening the stage detail screen on tap. Each row stores its stage id in the view tag. The
 * click handler reads that id back and sends it with this adapter's filter id as intent extras,
 * under the same keys StageFragment uses for its arguments.
 */
package com.bridania.master.lineup.stage;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridania.master.ActivityRouter;
import com.bridania.master.R;
import com.bridania.master.adapter.ItemListAdapter;
import com.bridania.master.model.Stage;
import com.bridania.master.util.ImageLoader;

/**
 * Adapter to handle the time and list of stages
 */
public final class StageAdapter extends ItemListAdapter {

    @Override
    public final Object getItem(int position) {
        return getStage(position);
    }

    /**
     * Used both to inflate rows and to start the detail activity from a row click.
     */
    protected Context context;
    private StageList stages;
    /**
     * Set to -3 by the constructor that takes no filter id, which is the same value StageFragment
     * treats as "no filter" when loading events.
     */
    private Long filterId;

    public StageAdapter(Context context, StageList stages) {
        this.context = context;
        this.stages = stages;
        filterId = -3L;
    }

    public StageAdapter(Context context, StageList stages, long filterId) {
        this.context = context;
        this.stages = stages;
        this.filterId = filterId;
    }

    @Override
    public final int getCount() {
        // A missing StageList or a missing inner stage list both give zero rows, so the list view
        // never asks for a position in that case.
        return !hasStages() ? 0 : stages.stages.size();
    }

    private Stage getStage(int position) {
        return !hasStages() ? null : stages.stages.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return getStage(position).getId();
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        Stage stage = getStage(position);

        // A recycled row is reused as it is, and every field below is set again so that it shows
        // nothing left over from the stage it showed before.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(this.context);
            convertView = inflater.inflate(R.layout.times_and_stages_list_item, null);
        }

        TextView stageText = (TextView) convertView.findViewById(R.id.times_and_stages_stage_name);
        stageText.setText(stage.name);

        ImageView img = (ImageView) convertView.findViewById(R.id.stage_list_item_image);
        ImageLoader imageLoader = new ImageLoader();
        // The venue icon is set before displayImage, so a recycled row starts from the placeholder
        // rather than from the previous stage's picture.
        img.setImageResource(R.drawable.icon_venue);
        imageLoader.displayImage(stage.listViewImageUrl, img);

        // The tag carries the stage id to the click handler, so the handler does not depend on the
        // position this row was built for.
        convertView.setTag(stage.getId());
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent detailIntent = new Intent(StageAdapter.this.context, ActivityRouter.getStageDetailActivity(v.getContext()));
                detailIntent.putExtra("StageId", (Long) v.getTag());
                // Passing the filter along keeps the detail screen's event list filtered in the
                // same way as this list.
                detailIntent.putExtra("lineup_filter_id", filterId);

                StageAdapter.this.context.startActivity(detailIntent);
            }
        });

        return convertView;
    }

    private boolean hasStages() {
        return stages != null && stages.stages != null;
    }
}
