package cn.welbero.measurement_speed.util;

/**
 * One income record as sent to setIncome. All values are strings; the editing screens pass "" for
 * the ones they do not edit.
 */
public class Income {

    private String id;
    private String price;
    private String received;
    private String remarks;
    private String field_owner_name;
    private String field_owner_mobile;
    private String date;
    private String area;

    public Income(String id, String price, String received, String remarks, String field_owner_name,
                  String field_owner_mobile, String date, String area) {
        this.id = id;
        this.price = price;
        this.received = received;
        this.remarks = remarks;
        this.field_owner_name = field_owner_name;
        this.field_owner_mobile = field_owner_mobile;
        this.date = date;
        this.area = area;
    }

    public String getId() {
        return id;
    }

    public String getPrice() {
        return price;
    }

    public String getReceived() {
        return received;
    }

    public String getRemarks() {
        return remarks;
    }

    public String getField_owner_name() {
        return field_owner_name;
    }

    public String getField_owner_mobile() {
        return field_owner_mobile;
    }

    public String getDate() {
        return date;
    }

    public String getArea() {
        return area;
    }
}
