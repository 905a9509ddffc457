/*
 * Holds a response made of a DataModel, a success flag, a message, a status code and a list of
 * ErrorModel entries. DataModel holds generic and brand name lists, dosage, display, form,
 * manufacturer, quantity and two URL strings, a prices list and a PriceDetail, and PriceDetail
 * holds five lists of strings. All three nested types are non-static inner classes, so each needs
 * an enclosing instance of its outer class.
 */
package com.rennetra.model;

import java.util.List;

public class ComparisonPriceApiModel {

    /**
     * data, success and errors have package-private access, so other classes in com.rennetra.model
     * can read and set them directly, bypassing the getters and setters.
     */
    DataModel data;
    /**
     * success is a primitive boolean, so it reads false until set and isSuccess cannot signal a
     * missing value.
     */
    boolean success;

    private String message;
    private int status_code;
    /**
     * errors is null until setErrors is called; getErrors returns the stored list itself.
     */
    List<ErrorModel> errors;

    public DataModel getData() {
        return data;
    }

    public List<ErrorModel> getErrors() {
        return errors;
    }

    public String getMessage() {
        return message;
    }

    public int getStatus_code() {
        return status_code;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setData(DataModel data) {
        this.data = data;
    }

    public void setErrors(List<ErrorModel> errors) {
        this.errors = errors;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setStatus_code(int status_code) {
        this.status_code = status_code;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    /**
     * Non-static inner class: constructing one in code needs an enclosing ComparisonPriceApiModel,
     * as in outer.new DataModel().
     */
    public class DataModel {

        private List<String> generic;
        private List<String> brand;
        private String dosage;
        private String display;
        private String form;
        private String manufacturer;
        /**
         * prices is a list of strings, so any numeric use needs parsing by the caller; this class
         * does no conversion.
         */
        private List<String> prices;
        private PriceDetail price_detail;
        private String mobile_url;
        /**
         * quantity is kept as a String, not a number.
         */
        private String quantity;
        private String url;

        public List<String> getBrand() {
            return brand;
        }

        public String getDisplay() {
            return display;
        }

        public String getDosage() {
            return dosage;
        }

        public String getForm() {
            return form;
        }

        public List<String> getGeneric() {
            return generic;
        }

        public String getManufacturer() {
            return manufacturer;
        }

        public String getMobile_url() {
            return mobile_url;
        }

        public PriceDetail getPrice_detail() {
            return price_detail;
        }

        public List<String> getPrices() {
            return prices;
        }

        public String getQuantity() {
            return quantity;
        }

        public String getUrl() {
            return url;
        }

        public void setBrand(List<String> brand) {
            this.brand = brand;
        }

        public void setDisplay(String display) {
            this.display = display;
        }

        public void setDosage(String dosage) {
            this.dosage = dosage;
        }

        public void setForm(String form) {
            this.form = form;
        }

        public void setGeneric(List<String> generic) {
            this.generic = generic;
        }

        public void setManufacturer(String manufacturer) {
            this.manufacturer = manufacturer;
        }

        public void setMobile_url(String mobile_url) {
            this.mobile_url = mobile_url;
        }

        public void setPrice_detail(PriceDetail price_detail) {
            this.price_detail = price_detail;
        }

        public void setPrices(List<String> prices) {
            this.prices = prices;
        }

        public void setQuantity(String quantity) {
            this.quantity = quantity;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        /**
         * PriceDetail holds five independent lists; nothing here checks that they have the same
         * length, so reading them by a shared index needs each size checked first.
         */
        public class PriceDetail {
            private List<String> pharmacy;
            private List<String> price;
            private List<String> savings;
            private List<String> type;
            private List<String> url;

            public List<String> getPharmacy() {
                return pharmacy;
            }

            public List<String> getPrice() {
                return price;
            }

            public List<String> getSavings() {
                return savings;
            }

            public List<String> getType() {
                return type;
            }

            public List<String> getUrl() {
                return url;
            }

            public void setPharmacy(List<String> pharmacy) {
                this.pharmacy = pharmacy;
            }

            public void setPrice(List<String> price) {
                this.price = price;
            }

            public void setSavings(List<String> savings) {
                this.savings = savings;
            }

            public void setType(List<String> type) {
                this.type = type;
            }

            public void setUrl(List<String> url) {
                this.url = url;
            }
        }
    }

    /**
     * ErrorModel is another non-static inner class holding one error message string in a
     * package-private field.
     */
    public class ErrorModel {
        /**
         * Null until setErrorMessage is called.
         */
        String errorMessage;


        public String getErrorMessage() {
            return errorMessage;
        }

        public void setErrorMessage(String errorMessage) {
            this.errorMessage = errorMessage;
        }
    }

}
