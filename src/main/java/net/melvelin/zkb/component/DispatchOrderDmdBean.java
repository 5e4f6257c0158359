/*
 * Data holder for a published order, filled from JSON. All fields can be edited through setters
 * except the last five, which have getters only and so come solely from parsing. Code fields pair
 * with display-text fields, such as room with roomText, reserveTimeType with reserveTimeText and
 * projectTimeType with projectTimeText. The bean keeps the two apart and never derives one from
 * the other.
 */
package net.melvelin.zkb.component;

import net.melvelin.coproject.component.base.ModelBean;

/**
 * [ Model ] 发布订单
 */
public class DispatchOrderDmdBean extends ModelBean {

    private String demandId;                //订单号

    private String phoneNum;                //联系电话

    private String customerName;            //联系人

    private String createTime;              //创建时间

    private String room;                    //户型

    private String roomText;                //户型文本

    /**
     * Area and both prices are strings; no numeric parsing or unit handling happens in this bean.
     */
    private String square;                  //面积

    private String locationName;            //地区

    /**
     * budget has no matching text field, unlike room, while style keeps only its text.
     */
    private String budget;                  //预算编码

    private String styleText;               //风格文本

    private String community;               //社区

    private String modeText;                //模式标签文本

    private String catText;                 //二级分类文本

    private String note;                    //随手记

    private String price;                   //预估费用

    /**
     * Setting a type code does not update its text field, so callers that change one must change
     * the other.
     */
    private String reserveTimeType;         //预约服务时间

    private String projectTimeType;         //工期时间

    private String reserveTimeText;         //预约服务时间文本

    private String projectTimeText;         //工期时间文本

    private String wechat;                  //微信号

    private String originPrice;             //原价

    /**
     * Arrays rather than lists. They are null when absent, and the getters return the stored array
     * itself.
     */
    private String[] tags;                  //标签

    private String[] roomImages;            //户型图

    /**
     * A primitive, so it is false whenever the JSON lacks the field.
     */
    private boolean imCommunicate;          //是否通过IM沟通

    private String neteaseUserId;           //业主IM账号

    public String getDemandId() {
        return demandId;
    }

    /**
     * Setters only store the value; nothing checks phone numbers, WeChat ids or codes.
     */
    public void setDemandId(String demandId) {
        this.demandId = demandId;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getRoom() {
        return room;
    }

    public void setRoom(String room) {
        this.room = room;
    }

    public String getRoomText() {
        return roomText;
    }

    public void setRoomText(String roomText) {
        this.roomText = roomText;
    }

    public String getSquare() {
        return square;
    }

    public void setSquare(String square) {
        this.square = square;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public String getBudget() {
        return budget;
    }

    public void setBudget(String budget) {
        this.budget = budget;
    }

    public String getStyleText() {
        return styleText;
    }

    public void setStyleText(String styleText) {
        this.styleText = styleText;
    }

    public String getCommunity() {
        return community;
    }

    public void setCommunity(String community) {
        this.community = community;
    }

    public String getModeText() {
        return modeText;
    }

    public void setModeText(String modeText) {
        this.modeText = modeText;
    }

    public String getCatText() {
        return catText;
    }

    public void setCatText(String catText) {
        this.catText = catText;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getReserveTimeType() {
        return reserveTimeType;
    }

    public void setReserveTimeType(String reserveTimeType) {
        this.reserveTimeType = reserveTimeType;
    }

    public String getProjectTimeType() {
        return projectTimeType;
    }

    public void setProjectTimeType(String projectTimeType) {
        this.projectTimeType = projectTimeType;
    }

    public String getReserveTimeText() {
        return reserveTimeText;
    }

    public void setReserveTimeText(String reserveTimeText) {
        this.reserveTimeText = reserveTimeText;
    }

    public String getProjectTimeText() {
        return projectTimeText;
    }

    public void setProjectTimeText(String projectTimeText) {
        this.projectTimeText = projectTimeText;
    }

    public String getWechat() {
        return wechat;
    }

    public void setWechat(String wechat) {
        this.wechat = wechat;
    }

    /**
     * No setter, so only parsing can give this bean an original price.
     */
    public String getOriginPrice() {
        return originPrice;
    }

    public String[] getTags() {
        return tags;
    }

    /**
     * Returns the stored array, not a copy, so edits by callers change this bean.
     */
    public String[] getRoomImages() {
        return roomImages;
    }

    public boolean isImCommunicate() {
        return imCommunicate;
    }

    /**
     * Getter only; the value is whatever the parsed reply held, or null.
     */
    public String getNeteaseUserId() {
        return neteaseUserId;
    }
}
