package net.melvelin.coproject.component;

import net.melvelin.coproject.component.base.ModelBean;

/**
 * One selectable item (product type or area range): its id, its label and the local check state.
 */
public class ItemSelectBean extends ModelBean {

    private String type;
    private String typeText;
    private boolean checked;

    public String getType() {
        return type;
    }

    public String getTypeText() {
        return typeText;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
