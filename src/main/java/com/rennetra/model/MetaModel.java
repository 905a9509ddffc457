/*
 * Holds a count, a total and a data type. Both ints read 0 until set, so an unset total cannot be
 * told apart from a real zero.
 */
package com.rennetra.model;

public class MetaModel {

    private int count;
    private String data_type;
    private int total;

    public int getCount() {
        return count;
    }

    public String getData_type() {
        return data_type;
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

    public void setTotal(int total) {
        this.total = total;
    }
}
