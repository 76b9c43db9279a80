/*
 * Holds one activity's aid and name; icafe and netbarName have setters so the netbar can be filled
 * in after loading, and ActivityAdapter shows name beside netbarName.
 */
package com.sylania.data.model.equity;

/**
 * An equity-card sale a netbar runs.
 */
public class NetbarActivityModel {
    private String aid;
    private String name;
    private String icafe;
    private String netbarName;

    public String getAid() {
        return aid;
    }

    public String getName() {
        return name;
    }

    public String getIcafe() {
        return icafe;
    }

    public void setIcafe(String icafe) {
        this.icafe = icafe;
    }

    public String getNetbarName() {
        return netbarName;
    }

    public void setNetbarName(String netbarName) {
        this.netbarName = netbarName;
    }
}
