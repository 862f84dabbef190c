package com.renvavel.fzsw.bean;

/**
 * One record of the wallet: what it was for, when, the amount, and its type ("4" and "5" are
 * spending, the others earnings).
 */
public class IncomeBean {
    private String des;
    private String addtime;
    private String price;
    private String type;

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public String getAddtime() {
        return addtime;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
