/*
 * Pairs one InsurancePlanModel with one InsuranceProviderModel. Either reference is null until its
 * setter runs, so callers check each one before use.
 */
package com.rennetra.model;

public class InsuranceModel {

    private InsurancePlanModel insurance_plan;
    private InsuranceProviderModel insurance_provider;

    public InsurancePlanModel getInsurance_plan() {
        return insurance_plan;
    }

    public InsuranceProviderModel getInsurance_provider() {
        return insurance_provider;
    }

    public void setInsurance_plan(InsurancePlanModel insurance_plan) {
        this.insurance_plan = insurance_plan;
    }

    public void setInsurance_provider(InsuranceProviderModel insurance_provider) {
        this.insurance_provider = insurance_provider;
    }
}
