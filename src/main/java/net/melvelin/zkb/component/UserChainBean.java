/*
 * Serializable model, derived from ModelBean, that carries one account's profile and review data.
 * It holds display fields, qualification certificate details, the legal representative's name and
 * ID card number, review and configuration status, and a refusal note. There is no logic beyond
 * getters and setters, so every field stays null until it is set.
 */
package net.melvelin.zkb.component;

import java.io.Serializable;

import net.melvelin.zkb.component.model.base.ModelBean;

/**
 * [ Model ] 用户号信息
 */
public class UserChainBean extends ModelBean implements Serializable {

    /**
     * A fixed serialVersionUID keeps previously serialized instances readable after compatible
     * field changes; changing it makes those instances fail to deserialize.
     */
    private static final long serialVersionUID = -7728435923270448467L;

    private String chainId;             //ID

    private String name;                //昵称

    private String avatar;              //头像地址

    private String intro;               //号介绍

    private String certImage;           //资质证书图片

    private String certNum;             //资质证明号码

    private String legalManName;        //法人姓名

    /**
     * Held as a plain String; this class does no format check on it.
     */
    private String idCardNum;           //身份证号

    /**
     * Review status is kept as a raw string, with no checking or mapping of values in this class.
     */
    private String chainStatus;         //审核状态

    private String chainConfigStatus;   //号配置状态

    /**
     * Only a setter fills this; nothing here ties it to the review status value.
     */
    private String refuseNote;          //拒绝原因

    public String getChainId() {
        return chainId;
    }

    public void setChainId(String chainId) {
        this.chainId = chainId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getCertImage() {
        return certImage;
    }

    public void setCertImage(String certImage) {
        this.certImage = certImage;
    }

    public String getCertNum() {
        return certNum;
    }

    public void setCertNum(String certNum) {
        this.certNum = certNum;
    }

    public String getLegalManName() {
        return legalManName;
    }

    public void setLegalManName(String legalManName) {
        this.legalManName = legalManName;
    }

    public String getIdCardNum() {
        return idCardNum;
    }

    public void setIdCardNum(String idCardNum) {
        this.idCardNum = idCardNum;
    }

    public String getChainStatus() {
        return chainStatus;
    }

    public void setChainStatus(String chainStatus) {
        this.chainStatus = chainStatus;
    }

    public String getChainConfigStatus() {
        return chainConfigStatus;
    }

    public void setChainConfigStatus(String chainConfigStatus) {
        this.chainConfigStatus = chainConfigStatus;
    }

    public String getRefuseNote() {
        return refuseNote;
    }

    public void setRefuseNote(String refuseNote) {
        this.refuseNote = refuseNote;
    }

}
