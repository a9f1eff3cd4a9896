/*
 * Holds one spare part row for the test list: part number, description, quantity, request number
 * and a selection flag.
 */
package com.obnedor.apparcrm;

public class TestModel1 {

        /**
         * Serialized, Consumable, ItemCode and InwardQty are not set by the constructor and stay
         * null unless assigned directly.
         */
        public String PartNo, PartDesc, Qty, ReqNo, Serialized, Consumable, ItemCode, InwardQty;
        /**
         * Written by the row's check box in TestSpareAdapter and read by TestSpare when Consume is
         * pressed.
         */
        public boolean checked;

        TestModel1(String partno, String partdesc, String qty, String reqno, boolean ischecked) {
            this.PartNo = partno;
            this.PartDesc = partdesc;
            this.Qty = qty;
            this.ReqNo = reqno;
            this.checked = ischecked;
        }


    public String getPartNo() {
        return PartNo;
    }

    public void setPartNo(String pn) {
        this.PartNo = pn;
    }

    public String getPartDesc() {
        return PartDesc;
    }

    public void setPartDesc(String pd) {
        this.PartDesc = pd;
    }

    public String getQty() {
        return Qty;
    }

    public void setQty(String qty) {
        this.Qty = qty;
    }

    public String getReqNo() {
        return ReqNo;
    }

    public void setReqNo(String req) {
        this.ReqNo = req;
    }

    public boolean isSelected() {
        return checked;
    }

    public void setSelected(boolean selected) {
        this.checked = selected;
    }
}
