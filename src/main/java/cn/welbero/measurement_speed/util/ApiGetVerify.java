/*
 * Holds a verification result: an int code and a DataBean with two int status codes, their text
 * descriptions, and String fields for an individual's identity and for a business. Unlike most
 * beans here, the fields are public, so code can read or write them directly and skip the
 * accessors, which add no logic anyway. Both classes implement Serializable, and every DataBean
 * field is an int or a String, so the whole result can go through Java serialization.
 */
package cn.welbero.measurement_speed.util;

import java.io.Serializable;

public class ApiGetVerify implements Serializable {

    /**
     * Public and also exposed through getCode and setCode. Both paths read and write the same
     * field, so a direct assignment is seen by getCode.
     */
    public int code;
    /**
     * Null until assigned. getData returns this same reference, so changes made through it show on
     * this object.
     */
    public DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean implements Serializable {

        /**
         * Declared as int rather than String, so it reads 0 when never set, and an unset status
         * can't be told apart from one explicitly set to 0.
         */
        public int id_status;
        public int business_status;
        /**
         * Text companions to id_status and business_status. Nothing here keeps each text in step
         * with its int, so setting one leaves the other unchanged.
         */
        public String id_status_info;
        public String business_status_info;
        public String real_name;
        public String id_no;
        /**
         * id_front, id_back and business_image are plain Strings; this class does not load, check
         * or encode whatever they refer to.
         */
        public String id_front;
        public String id_back;
        public String contact;
        public String address;
        public String business_number;
        public String business_name;
        public String business_agent;
        public String business_contact;
        public String business_address;
        public String business_image;

        public String getAddress() {
            return address;
        }

        public String getBusiness_address() {
            return business_address;
        }

        public String getBusiness_agent() {
            return business_agent;
        }

        public String getBusiness_contact() {
            return business_contact;
        }

        public String getBusiness_image() {
            return business_image;
        }

        public String getBusiness_name() {
            return business_name;
        }

        public String getBusiness_number() {
            return business_number;
        }

        public int getBusiness_status() {
            return business_status;
        }

        public String getBusiness_status_info() {
            return business_status_info;
        }

        public String getContact() {
            return contact;
        }

        public String getId_back() {
            return id_back;
        }

        public String getId_front() {
            return id_front;
        }

        public String getId_no() {
            return id_no;
        }

        public int getId_status() {
            return id_status;
        }

        public String getId_status_info() {
            return id_status_info;
        }

        public String getReal_name() {
            return real_name;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public void setBusiness_address(String business_address) {
            this.business_address = business_address;
        }

        public void setBusiness_agent(String business_agent) {
            this.business_agent = business_agent;
        }

        public void setBusiness_contact(String business_contact) {
            this.business_contact = business_contact;
        }

        public void setBusiness_image(String business_image) {
            this.business_image = business_image;
        }

        public void setBusiness_name(String business_name) {
            this.business_name = business_name;
        }

        public void setBusiness_number(String business_number) {
            this.business_number = business_number;
        }

        public void setBusiness_status(int business_status) {
            this.business_status = business_status;
        }

        public void setBusiness_status_info(String business_status_info) {
            this.business_status_info = business_status_info;
        }

        public void setContact(String contact) {
            this.contact = contact;
        }

        public void setId_back(String id_back) {
            this.id_back = id_back;
        }

        public void setId_front(String id_front) {
            this.id_front = id_front;
        }

        public void setId_no(String id_no) {
            this.id_no = id_no;
        }

        public void setId_status(int id_status) {
            this.id_status = id_status;
        }

        public void setId_status_info(String id_status_info) {
            this.id_status_info = id_status_info;
        }

        public void setReal_name(String real_name) {
            this.real_name = real_name;
        }
    }
}
