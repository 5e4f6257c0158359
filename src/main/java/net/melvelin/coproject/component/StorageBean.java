/*
 * Serializable wrapper pairing a stored string with an expiry value and the creation time, which
 * the constructor takes from DateUtils.getTimeStamp(). The class never compares the two, so
 * deciding whether the value has expired is left to whoever reads Expire and Timestamp.
 */
package net.melvelin.coproject.component;

import java.io.Serializable;

import net.melvelin.zkb.utils.DateUtils;

public class StorageBean implements Serializable {

    private static final long serialVersionUID = -1673077885528179475L;

    private String Value;
    private long Expire;
    private long Timestamp;

    public StorageBean(String value, long expire) {
        this.Value = value;
        this.Expire = expire;
        this.Timestamp = DateUtils.getTimeStamp();
    }


    public String getValue() {
        return Value;
    }

    public void setValue(String value) {
        Value = value;
    }

    public long getExpire() {
        return Expire;
    }

    public void setExpire(long expire) {
        Expire = expire;
    }

    public long getTimestamp() {
        return Timestamp;
    }

    public void setTimestamp(long timestamp) {
        Timestamp = timestamp;
    }
}
