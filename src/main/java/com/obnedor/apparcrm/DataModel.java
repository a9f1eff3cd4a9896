/*
 * A plain holder for one part line: part number, description, quantity, serialized flag, request
 * number, item code, consumable flag and inward quantity, all as strings. It also has a checked
 * flag for selection. The getters and setters read and write the public fields directly.
 */
package com.obnedor.apparcrm;

public class DataModel{

		public String PartNo,PartDesc,Qty,Serialized,ReqNo,ItemCode,Consumable,InwardQty;
		public boolean checked;
		        
		/**
		 * The parameter order differs from the field order: serialized comes before Qty, and
		 * ItemCode comes before ReqNo. Callers must pass arguments in this order.
		 */
		DataModel(String PartNo,String PartDesc,String serialized,String Qty,String ItemCode,String ReqNo,String Consumable,String InwardQty,boolean checked){
		    this.PartNo=PartNo;
		    this.PartDesc=PartDesc;
		    this.Serialized=serialized;
		    this.Qty=Qty;
		    this.ItemCode=ItemCode;
		    this.ReqNo=ReqNo;
		    this.Consumable=Consumable;
		    this.InwardQty=InwardQty;
		    this.checked=checked;
		}

		public String getPartNo() {
		    return PartNo;
		}

		public void setPartNo(String partNo) {
		    this.PartNo = partNo;
		}

		public String getPartDesc() {
		    return PartDesc;
		}

		public void setPartDesc(String partDesc) {
		    this.PartDesc = partDesc;
		}

		public String getQty() {
		    return Qty;
		}

		public void setQty(String Qty) {
		    this.Qty = Qty;
		}
		
		public String getSerialized() {
		    return Serialized;
		}

		public void setSerialized(String Serialized) {
		    this.Serialized = Serialized;
		}
		
		public String getReqNo() {
		    return ReqNo;
		}

		public void setReqNo(String ReqNo) {
		    this.ReqNo = ReqNo;
		}
		
		public String getItemCodeo() {
		    return ItemCode;
		}

		public void setItemCode(String ItemCode) {
		    this.ItemCode= ItemCode;
		}
		
		public String getConsumable() {
		    return Consumable;
		}

		public void setConsumable(String Consumable) {
		    this.Consumable = Consumable;
		}
		
		public String getInwardQty() {
		    return InwardQty;
		}

		public void setInwardQty(String InwardQty) {
		    this.InwardQty= InwardQty;
		}
		
		    /**
		     * Reads the checked flag, which is set by the constructor and setSelected.
		     */
		    public boolean isSelected() {
		        return checked;
		    }
		
		    public void setSelected(boolean checked) {
		        this.checked = checked;
		    }
		
		
	
}
