/*
 * Plain serializable holder for one coupon record. Every field is a String with a matching getter
 * and setter, and no method checks or converts a value. Counts, limits, money amounts and times
 * therefore arrive as text, and each caller must parse them itself.
 */
package net.melvelin.coproject.component;

import java.io.Serializable;

import net.melvelin.coproject.component.base.ModelBean;

/**
 * Serializable through both ModelBean and its own clause. With no serialVersionUID field, Java
 * derives the version from the class structure, so adding, removing or retyping a field changes it
 * and older serialized copies no longer read back.
 */
public class CouponBean extends ModelBean implements Serializable {

    private String couponId; // 	优惠券ID
    private String name;   // 	优惠券名称
    private String cover;   // 	优惠券LOGO
    private String intro;   // 	优惠卷简介
    private String capacity;   // 	库存
    private String drawCount; // 	已领取
    /**
     * Holds either a yuan figure or a discount, per its label, but the class stores no flag
     * telling which unit applies, so parsing it alone cannot tell the two apart.
     */
    private String amount;   // 	金额(元/折)
    private String threshold;   // 	消费门槛
    private String drawLimit;   // 	每人券码领取上限
    private String consumeCount; // 	每人券码使用限制
    /**
     * expireTime and expireTimeText carry the same label but are set independently. Nothing keeps
     * them in step, so updating one leaves the other as it was.
     */
    private String expireTime; // 	券码有效期结束时间
    private String expireTimeText;   // 	券码有效期结束时间
    private String system;   // 	适用系统
    private String note;   // 	备注
    /**
     * Kept as free text rather than a boolean, so any yes/no test depends on the exact string the
     * source sends.
     */
    private String offline; // 	线下核销
    /**
     * couponModeText, limitShop and limitProduct have no label and, like the other fields, are raw
     * strings that stay null until a setter is called.
     */
    private String couponModeText;
    private String limitShop;
    private String limitProduct;

    public String getCouponId() {
        return couponId;
    }

    public void setCouponId(String couponId) {
        this.couponId = couponId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getCapacity() {
        return capacity;
    }

    public void setCapacity(String capacity) {
        this.capacity = capacity;
    }

    public String getDrawCount() {
        return drawCount;
    }

    public void setDrawCount(String drawCount) {
        this.drawCount = drawCount;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getThreshold() {
        return threshold;
    }

    public void setThreshold(String threshold) {
        this.threshold = threshold;
    }

    public String getDrawLimit() {
        return drawLimit;
    }

    public void setDrawLimit(String drawLimit) {
        this.drawLimit = drawLimit;
    }

    public String getConsumeCount() {

        return consumeCount;
    }

    public void setConsumeCount(String consumeCount) {
        this.consumeCount = consumeCount;
    }

    public String getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(String expireTime) {
        this.expireTime = expireTime;
    }

    public String getExpireTimeText() {
        return expireTimeText;
    }

    public void setExpireTimeText(String expireTimeText) {
        this.expireTimeText = expireTimeText;
    }

    public String getSystem() {
        return system;
    }

    public void setSystem(String system) {
        this.system = system;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getOffline() {
        return offline;
    }

    public void setOffline(String offline) {
        this.offline = offline;
    }

    public String getCouponModeText() {
        return couponModeText;
    }

    public void setCouponModeText(String couponModeText) {
        this.couponModeText = couponModeText;
    }

    public String getLimitShop() {
        return limitShop;
    }

    public void setLimitShop(String limitShop) {
        this.limitShop = limitShop;
    }

    public String getLimitProduct() {
        return limitProduct;
    }

    public void setLimitProduct(String limitProduct) {
        this.limitProduct = limitProduct;
    }
}
