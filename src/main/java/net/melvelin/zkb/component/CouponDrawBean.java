/*
 * A drawn coupon. Its drawId is the content that ShowCouponActivity encodes into a QR code.
 */
package net.melvelin.zkb.component;

import java.io.Serializable;

/**
 * A coupon drawn by the user. status "1" = 未使用.
 */
public class CouponDrawBean implements Serializable {

    private static final long serialVersionUID = 6057093170553194951L;

    private String drawId;
    private String expireTime;
    private String status;
    private String statusText;

    public String getDrawId() {
        return drawId;
    }

    public String getExpireTime() {
        return expireTime;
    }

    public String getStatusText() {
        return statusText;
    }

    public boolean isUnUsed() {
        // Putting the constant first returns false for a null status instead of throwing.
        return "1".equals(status);
    }
}
