package com.renvavel.fzsw.bean;

/**
 * One amount (yuan) of the withdraw grid, its kind and whether it is the chosen one.
 */
public class WithDrawBean {
    private String money;
    private String type;
    private boolean selected;

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
