/*
 * Wraps a single PlanDetailModel and returns it as is; it is null until set.
 */
package com.rennetra.model;

public class DetailPlanInfoResponse {
    private PlanDetailModel detailed_plan_info;

    public PlanDetailModel getDetailed_plan_info() {
        return detailed_plan_info;
    }
}
