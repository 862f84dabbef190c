package com.renvavel.fzsw.bean;

/**
 * A VIP plan: its id, name and price in yuan, and whether it is the one chosen.
 */
public class VipChargeBean {
    private String commodityId;
    private String commodityName;
    private String price;
    private boolean selected;

    public String getCommodityId() {
        return commodityId;
    }

    public void setCommodityId(String commodityId) {
        this.commodityId = commodityId;
    }

    public String getCommodityName() {
        return commodityName;
    }

    public void setCommodityName(String commodityName) {
        this.commodityName = commodityName;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
