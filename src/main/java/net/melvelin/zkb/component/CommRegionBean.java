/*
 * Region node in a province–city–district tree; regionType carries one of the LEVEL_ codes. The
 * class is Serializable so nodes can be passed whole, and checked holds local selection state.
 */
package net.melvelin.zkb.component;

import java.io.Serializable;

/**
 * A region node. regionType is the level: province, city or district.
 */
public class CommRegionBean implements Serializable {

    private static final long serialVersionUID = 4005203948685398640L;

    public static final String LEVEL_PROVINCE = "1"; // 省
    public static final String LEVEL_CITY = "2";     // 市
    public static final String LEVEL_DIS = "3";      // 区

    private String regionId;
    private String regionName;
    private String regionType;
    private boolean checked;

    public CommRegionBean() {
    }

    /**
     * Sets only the name and id, in that argument order. regionType stays null and checked stays
     * false.
     */
    public CommRegionBean(String regionName, String regionId) {
        this.regionName = regionName;
        this.regionId = regionId;
    }

    public String getRegionId() {
        return regionId;
    }

    public String getRegionName() {
        return regionName;
    }

    public String getRegionType() {
        return regionType;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
