/*
 * Wraps a single PlanSummaryModel and returns it as is; it is null until set.
 */
package com.rennetra.model;

public class PlanSummaryResponse {
    private PlanSummaryModel summary_plan_info;

    public PlanSummaryModel getSummary_plan_info() {
        return summary_plan_info;
    }
}
