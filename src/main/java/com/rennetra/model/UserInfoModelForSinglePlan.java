/*
 * Extends UserInfoModel with one PlanDetailModel and one PlanSummaryModel in place of lists; its
 * getters share names with the multi-plan variant but each returns a single object.
 */
package com.rennetra.model;

public class UserInfoModelForSinglePlan extends UserInfoModel {
	
	private PlanDetailModel detailed_plan_info;
	private PlanSummaryModel summary_plan_info;
	
	public PlanDetailModel getDetailed_plan_info() {
		return detailed_plan_info;
	}
	
	public PlanSummaryModel getSummary_plan_info() {
		return summary_plan_info;
	}
	
	public void setDetailed_plan_info(PlanDetailModel detailed_plan_info) {
		this.detailed_plan_info = detailed_plan_info;
	}
	
	public void setSummary_plan_info(PlanSummaryModel summary_plan_info) {
		this.summary_plan_info = summary_plan_info;
	}
}
