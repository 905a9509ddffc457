/*
 * Shows UserProfileInfoModel.Plans entries in a RecyclerView with one row layout, using the list
 * passed to the constructor as its data. bindPlanRow shows either the plan's image loaded with
 * Glide or, when there is no image URL, the provider name, together with the plan name and id.
 * Tapping a row reads that plan's fields again at click time and passes them to the optional
 * OnPlanClickListener.
 */
package app.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils2;
import com.bumptech.glide.Glide;
import com.recode.woodruff.R;
import com.rennetra.model.UserProfileInfoModel;

import java.util.List;

public class PlanListAdapter extends RecyclerView.Adapter {
	private OnPlanClickListener listener;
	private LayoutInflater inflater;
	private List plans;
	private Context context;

	/**
	 * Stores the given list itself, so the list's size and contents at bind time drive the rows.
	 */
	public PlanListAdapter(Context context, List plans) {
		inflater = LayoutInflater.from(context);
		this.plans = plans;
		this.context = context;
	}

	@Override
	public int getItemCount() {
		return plans.size();
	}

	/**
	 * Loads the HTTPS-upgraded URL with no placeholder, so the view stays empty until the image
	 * arrives.
	 */
	private void loadImage(String filePath, ImageView imageView) {
		Glide
				.with(context)
				.load(AppUtils2.upgradeToHttps(filePath))
				.into(imageView);
	}

	/**
	 * The plan at position must be a UserProfileInfoModel.Plans, or the cast throws.
	 */
	public void bindPlanRow(PlanViewHolder vh, int position) {
		final String planId = ((UserProfileInfoModel.Plans)plans.get(position)).getPlan_id();
		final String planCarrierName = ((UserProfileInfoModel.Plans)plans.get(position)).getProvider_name();
		final String planName = ((UserProfileInfoModel.Plans)plans.get(position)).getPlan_name();
		final String imageUrls = ((UserProfileInfoModel.Plans)plans.get(position)).getImage_urls();

		// An image URL takes precedence: the logo is shown and the carrier name hidden; without
		// one, the carrier name text is shown and the logo hidden.
		if(imageUrls != null && !TextUtils.isEmpty(imageUrls)) {
			loadImage(imageUrls, vh.brokerLogo);
			vh.carrierName.setVisibility(View.GONE);
			vh.brokerLogo.setVisibility(View.VISIBLE);
		} else {
			vh.carrierName.setText(planCarrierName);
			vh.carrierName.setVisibility(View.VISIBLE);
			vh.brokerLogo.setVisibility(View.GONE);
		}
		// The plan name goes to planDetails and the plan id to carrierId.
		vh.planDetails.setText(planName);
		vh.carrierId.setText(planId);
	}

	@Override
	public PlanViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = inflater.inflate(R.layout.recyclerview_row, parent, false);
		return new PlanViewHolder(v);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindPlanRow((PlanViewHolder) holder, position);
	}
	
	public void setOnPlanClickListener (OnPlanClickListener listener) {
		this.listener = listener;
	}

	/**
	 * Plan Clicked Event Interface
	 */
	public interface OnPlanClickListener {
		/**
		 * Argument order matters: onClick passes the plan name before the carrier name, and passes
		 * image_urls as greenCardImageUrl.
		 */
		void onPlanClick(View v, String planId, String planName, String planCarrierName, String planType, String greenCardImageUrl, String planDocumentDisplayName, String planDocumentUrl);
	}

	public class PlanViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		TextView carrierName, planDetails, carrierId;
		ImageView brokerLogo;

		PlanViewHolder(View v) {
			super(v);
			carrierName = v.findViewById(R.id.carrierDetails);
			planDetails = v.findViewById(R.id.planDetails);
			carrierId = v.findViewById(R.id.carrierDetailId);
			TextView planType = v.findViewById(R.id.plan_type);
			brokerLogo = v.findViewById(R.id.broker_logo_top);
			// The logo starts hidden; bindPlanRow then decides per row whether to show it.
			brokerLogo.setVisibility(View.GONE);
			// The whole row view is clickable, not a single child.
			v.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			// Each field is read from the plans list at getAdapterPosition when the click happens,
			// so the values match the list's current entry.
			final String planId = ((UserProfileInfoModel.Plans)plans.get(getAdapterPosition())).getPlan_id();
			final String planCarrierName = ((UserProfileInfoModel.Plans)plans.get(getAdapterPosition())).getProvider_name();
			final String planName = ((UserProfileInfoModel.Plans)plans.get(getAdapterPosition())).getPlan_name();
			final String planType = ((UserProfileInfoModel.Plans)plans.get(getAdapterPosition())).getPlan_type();
			final String planImageUrls = ((UserProfileInfoModel.Plans)plans.get(getAdapterPosition())).getImage_urls();
			final String planDocumentDisplayName = ((UserProfileInfoModel.Plans)plans.get(getAdapterPosition())).getPlan_document_display_name();
			final String planDocumentUrl = ((UserProfileInfoModel.Plans)plans.get(getAdapterPosition())).getPlan_document_url();
			// Without a registered listener, a tap does nothing.
			if(listener != null) {
				listener.onPlanClick(v, planId, planName, planCarrierName, planType, planImageUrls, planDocumentDisplayName, planDocumentUrl);
			}
		}
	}
}
