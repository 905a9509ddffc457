/*
 * Serializable plan entry: a type id, type name and order number, all strings, plus a list of
 * BenefitsCardProviderModel providers.
 */
package com.rennetra.model;

import java.io.Serializable;
import java.util.ArrayList;

public class BenefitsCardPlanModel implements Serializable {

    private String plan_type_id;
    private String plan_type;
    /**
     * Kept as a String; compared as text, "10" would order before "9", so it needs converting
     * before use as a number.
     */
    private String plan_type_order_number;
    private ArrayList<BenefitsCardProviderModel> providers;

    public String getPlanTypeId() {
        return plan_type_id;
    }

    public void setPlanTypeId(String plan_type_id) {
        this.plan_type_id = plan_type_id;
    }

    public String getPlanType() {
        return plan_type;
    }

    public void setPlanType(String plan_type) {
        this.plan_type = plan_type;
    }

    public String getPlanTypeOrderNumber() {
        return plan_type_order_number;
    }

    public void setPlanTypeOrderNumber(String plan_type_order_number) {
        this.plan_type_order_number = plan_type_order_number;
    }

    /**
     * Creates and stores an empty list on the first call when none was set, so it never returns
     * null and later calls return that same list.
     */
    public ArrayList<BenefitsCardProviderModel> getProviders() {
        if (providers == null) {
            providers = new ArrayList<>();
        }
        return providers;
    }

    public void setProviders(ArrayList<BenefitsCardProviderModel> providers) {
        this.providers = providers;
    }
}
