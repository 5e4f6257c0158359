package net.melvelin.zkb.component;

import net.melvelin.coproject.component.base.ModelBean;

/**
 * A beans (喵豆) charge option: amount of beans, price and original price in yuan, local check state.
 */
public class ChargeItemBean extends ModelBean {

    private String itemId;
    private String amount;
    private String price;
    private String originPrice;
    private boolean checked;

    public String getItemId() {
        return itemId;
    }

    public String getAmount() {
        return amount;
    }

    public String getPrice() {
        return price;
    }

    public String getOriginPrice() {
        return originPrice;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
