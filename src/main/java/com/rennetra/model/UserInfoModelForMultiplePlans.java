/*
 * Extends UserInfoModel with a list of PlanDetailModel and a list of PlanSummaryModel entries,
 * keeping every base field and accessor.
 */
package com.rennetra.model;

import java.util.List;

public class UserInfoModelForMultiplePlans extends UserInfoModel {

	/**
	 * The inherited toString does not print this list or summary_plan_info.
	 */
	private List<PlanDetailModel> detailed_plan_info;
	private List<PlanSummaryModel> summary_plan_info;

	public List<PlanDetailModel> getDetailed_plan_info() {
		return detailed_plan_info;
	}


	public List<PlanSummaryModel> getSummary_plan_info() {
		return summary_plan_info;
	}



	public void setDetailed_plan_info(List<PlanDetailModel> detailed_plan_info) {
		this.detailed_plan_info = detailed_plan_info;
	}


	public void setSummary_plan_info(List<PlanSummaryModel> summary_plan_info) {
		this.summary_plan_info = summary_plan_info;
	}

}
