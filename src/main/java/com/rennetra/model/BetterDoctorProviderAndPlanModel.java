/*
 * Holds a message, a status code, a list of DataModel entries and a Meta block. Each DataModel has
 * a name, an int resId, a uid and a list of Plan entries, and each Plan has a name, a uid and a
 * category list. Meta carries four counters (total, skip, limit, count) and two type strings.
 * DataModel entries order by name without regard to case through compareTo.
 */
package com.rennetra.model;

import java.util.List;

public class BetterDoctorProviderAndPlanModel {

    private String message;
    private int status_code;

    private List<DataModel> data;
    private Meta meta;

    public List<DataModel> getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public Meta getMeta() {
        return meta;
    }

    public int getStatus_code() {
        return status_code;
    }

    public void setData(List<DataModel> data) {
        this.data = data;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMeta(Meta meta) {
        this.meta = meta;
    }

    public void setStatus_code(int status_code) {
        this.status_code = status_code;
    }

    /**
     * Meta is a non-static inner class, so each instance needs an enclosing
     * BetterDoctorProviderAndPlanModel; creating one directly takes outer.new Meta().
     */
    public class Meta {
        private int total;
        private int skip;
        private int limit;
        private int count;
        private String item_type;
        private String data_type;

        public int getCount() {
            return count;
        }

        public String getData_type() {
            return data_type;
        }

        public String getItem_type() {
            return item_type;
        }

        public int getLimit() {
            return limit;
        }

        public int getSkip() {
            return skip;
        }

        public int getTotal() {
            return total;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public void setData_type(String data_type) {
            this.data_type = data_type;
        }

        public void setItem_type(String item_type) {
            this.item_type = item_type;
        }

        public void setLimit(int limit) {
            this.limit = limit;
        }

        public void setSkip(int skip) {
            this.skip = skip;
        }

        public void setTotal(int total) {
            this.total = total;
        }
    }

    /**
     * Implements the raw Comparable, so compareTo takes Object and the compiler does not check the
     * argument type.
     */
    public class DataModel implements Comparable{

        private String name;
        /**
         * resId is an int that reads 0 until set and plays no part in compareTo.
         */
        private int resId;
        private String uid;
        private List<Plan> plans;

        /**
         * Compares names with compareToIgnoreCase, so "alpha" and "Alpha" compare equal (0) and
         * "beta" orders after "Alpha". Passing anything other than a DataModel throws
         * ClassCastException, and a null name on either side throws NullPointerException.
         */
        @Override
        public int compareTo(Object another) {
            return this.name.compareToIgnoreCase(((DataModel) another).getName());
        }

        public String getName() {
            return name;
        }

        public List<Plan> getPlans() {
            return plans;
        }

        public int getResId() {
            return resId;
        }

        public String getUid() {
            return uid;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setPlans(List<Plan> plans) {
            this.plans = plans;
        }

        public void setResId(int resId) {
            this.resId = resId;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        /**
         * Plan is nested inside DataModel and non-static, so each Plan is bound to an enclosing
         * DataModel instance.
         */
        public class Plan {
            private String name;
            private String uid;
            /**
             * category holds a list of strings and is null until set.
             */
            private List<String> category;

            public List<String> getCategory() {
                return category;
            }

            public String getName() {
                return name;
            }

            public String getUid() {
                return uid;
            }

            public void setCategory(List<String> category) {
                this.category = category;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setUid(String uid) {
                this.uid = uid;
            }
        }

    }
}
