/*
 * Serializable state of a region picker: one chosen region each for province, city and district,
 * the list on screen, a multi-select flag and a list of districts. selectedRegion puts a bean into
 * the slot that matches its region type. The three level getters create an empty CommRegionBean on
 * first access, so they never return null.
 */
package net.melvelin.zkb.component;

import java.io.Serializable;
import java.util.List;

public class CommRegionSelectedBean implements Serializable {

    private static final long serialVersionUID = -5383415852035701574L;

    /**
     * The regions listed on the picker's current screen.
     */
    private List<CommRegionBean> showingArray; // 当前页面显示区域
    private String type; // 类型

    private CommRegionBean province; // 省
    private CommRegionBean city;   // 市
    private CommRegionBean dis;    // 区

    private boolean multiple; // 是否多选
    private boolean checked;  // 是否选中
    /**
     * Districts held for multi-select mode; only stored here, never filled or cleared by this
     * class.
     */
    private List<CommRegionBean> disArray; // 多个区域地址

    public CommRegionSelectedBean() {
    }

    /**
     * Beans whose type matches none of the three levels are ignored. Choosing one level does not
     * clear the levels below it: picking a city and then a new province keeps the old city.
     */
    public void selectedRegion(CommRegionBean bean) {
        if (CommRegionBean.LEVEL_PROVINCE.equals(bean.getRegionType())) {
            province = bean;
        } else if (CommRegionBean.LEVEL_CITY.equals(bean.getRegionType())) {
            city = bean;
        } else if (CommRegionBean.LEVEL_DIS.equals(bean.getRegionType())) {
            dis = bean;
        }
    }

    public List<CommRegionBean> getShowingArray() {
        return showingArray;
    }

    public void setShowingArray(List<CommRegionBean> showingArray) {
        this.showingArray = showingArray;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public CommRegionBean getProvince() {
        // The empty bean created here is stored, so later calls return the same instance until a
        // setter or selectedRegion replaces it.
        if (province == null) {
            province = new CommRegionBean();
        }
        return province;
    }

    public void setProvince(CommRegionBean province) {
        this.province = province;
    }

    public CommRegionBean getCity() {
        if (city == null) {
            city = new CommRegionBean();
        }
        return city;
    }

    public void setCity(CommRegionBean city) {
        this.city = city;
    }

    public CommRegionBean getDis() {
        if (dis == null) {
            dis = new CommRegionBean();
        }
        return dis;
    }

    public void setDis(CommRegionBean dis) {
        this.dis = dis;
    }

    public boolean isMultiple() {
        return multiple;
    }

    public void setMultiple(boolean multiple) {
        this.multiple = multiple;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public List<CommRegionBean> getDisArray() {
        return disArray;
    }

    public void setDisArray(List<CommRegionBean> disArray) {
        this.disArray = disArray;
    }
}
