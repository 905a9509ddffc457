/*
 * ArrayAdapter that renders each NetworkInfoModel item as a title and value row, reusing views
 * through a SummaryRowHolder stored as the view tag. A summary string set with setSummary is shown
 * only beneath the last row. Every row gets the same card background colour, and the text colour
 * changes only when a boolean resource is true.
 */
package app.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.recode.woodruff.R;
import com.rennetra.model.NetworkInfoModel;

import java.util.ArrayList;

public class PlanSummaryAdapter extends ArrayAdapter {
	public Context context;
	public LayoutInflater inflater;
	/**
	 * Text shown under the last row; setting it affects rows bound afterwards.
	 */
	public String summary;

	public PlanSummaryAdapter(Context context, int resource, ArrayList items) {
		super(context, resource, items);
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SummaryRowHolder holder;
		// A new view is inflated and its holder attached as the tag only when no view is being
		// recycled; a recycled view reuses the holder from its tag.
		if(convertView == null) {
			convertView = inflater.inflate(R.layout.row_plan_summary, parent, false);

			holder = new SummaryRowHolder();
			holder.keyText = convertView.findViewById(R.id.benefit_key);
			holder.valueText = convertView.findViewById(R.id.benefit_value);
			holder.summaryText = convertView.findViewById(R.id.summary_text);
			convertView.setTag(holder);
		} else {
			holder = (SummaryRowHolder) convertView.getTag();
		}

		// Only the final position shows the summary view: with 5 items, position 4. Visibility is
		// set in both branches because a recycled last-row view may reappear at another position.
		if(position == getCount() - 1) {
			holder.summaryText.setVisibility(View.VISIBLE);
			if (!TextUtils.isEmpty(summary))
				holder.summaryText.setText(summary);
		} else {
			holder.summaryText.setVisibility(View.GONE);
		}
		
		// Change row background & text color
		if(position % 2 == 0) {
			convertView.setBackgroundColor(context.getResources().getColor(R.color.plan_info_card_color));
			// Key and value text colours change only when this boolean resource is true; otherwise
			// the layout's own colours remain.
			if(getContext().getResources().getBoolean(R.bool.plan_info_for_colonial)) {
				holder.valueText.setTextColor(getContext().getResources().getColor(R.color.plan_info_card_text_color));
				holder.keyText.setTextColor(getContext().getResources().getColor(R.color.plan_info_card_text_color));
			}
		} else {
			convertView.setBackgroundColor(context.getResources().getColor(R.color.plan_info_card_color));
			if(getContext().getResources().getBoolean(R.bool.plan_info_for_colonial)) {
				holder.valueText.setTextColor(getContext().getResources().getColor(R.color.plan_info_card_text_color));
				holder.keyText.setTextColor(getContext().getResources().getColor(R.color.plan_info_card_text_color));
			}
		}

		// Items must be NetworkInfoModel instances, or this cast throws ClassCastException.
		final NetworkInfoModel item = (NetworkInfoModel) getItem(position);
		holder.keyText.setText(item.getTitle());
		holder.valueText.setText(item.getValue());
		return convertView;
	}

	/**
	 * Caches the three row views so findViewById runs once per inflated view.
	 */
	private class SummaryRowHolder {
		TextView keyText;
		TextView valueText;
		TextView summaryText;
	}
};
