/*
 * Fixed value holder for one expense record: all six fields are strings set once in the
 * constructor and only read through getters. There are no setters and no parsing, so price and
 * date keep exactly the text the caller passed, and any of them may be null.
 */
package cn.welbero.measurement_speed.util;

/**
 * One expense record as sent to setPay. photo is the comma-joined list of uploaded image paths.
 */
public class Pay {

    private String id;
    private String name;
    private String price;
    private String remarks;
    private String date;
    private String photo;

    public Pay(String id, String name, String price, String remarks, String date, String photo) {
        this.id = id;
        this.name = name;
        this.price = price;
        this.remarks = remarks;
        this.date = date;
        this.photo = photo;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public String getRemarks() {
        return remarks;
    }

    public String getDate() {
        return date;
    }

    public String getPhoto() {
        return photo;
    }
}
