/*
 * Serializable record of one chain entry, held entirely as strings: identity, avatar and intro,
 * certificate, legal name and ID-card fields, two status values and a refusal note. Each field has
 * a plain getter and setter with no validation.
 */
package net.melvelin.coproject.component;

import java.io.Serializable;

import net.melvelin.coproject.component.base.ModelBean;

public class UserChainBean extends ModelBean implements Serializable {

    /**
     * The fixed serialVersionUID keeps older serialized copies readable after compatible changes
     * such as adding a field. Changing this number makes those copies unreadable.
     */
    private static final long serialVersionUID = -7728435923270448467L;

    private String chainId;
    private String name;
    private String avatar;
    private String intro;
    private String certImage;
    private String certNum;
    private String legalManName;
    /**
     * idCardNum and certNum are plain strings, so leading zeros or letters survive unchanged.
     */
    private String idCardNum;
    /**
     * chainStatus and chainConfigStatus are raw strings, and this class defines no allowed values,
     * so comparisons must match exactly what the source sends.
     */
    private String chainStatus;
    private String chainConfigStatus;
    /**
     * refuseNote is independent of the status fields; nothing here clears it when chainStatus
     * changes.
     */
    private String refuseNote;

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
