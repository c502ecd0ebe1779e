/*
 * Mutable holder for one bank card, with seventeen String fields. The caller fills them through
 * setters, or CardApi.queryCardInfo fills them from a server reply, and CardApi.createToken reads
 * them to build a token request. As a Parcelable it can pass between Android components.
 * writeToParcel and the Parcel constructor must handle the same fields in the same order. Every
 * field starts null except bankId, which starts as "0000".
 */
package com.pingplusplus.nocard.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 银行卡的信息
 */

public class Card implements Parcelable {
    /**
     * 卡列表ID
     */
    private String id;

    /**
     * 银行Id
     */
    private String bankId = "0000";

    /**
     * 银行卡后4位
     */
    private String last4;

    /**
     * 储蓄卡（debit）还是信用卡（credit）
     */
    private String funding;

    /**
     * 银行名称
     */
    private String bank;

    /**
     * 银行Logo Url
     */
    private String logoUrl;

    /**
     * 名称
     */
    private String displayName;

    /**
     * 银行卡号
     */
    private String cardNumber;

    /**
     * 预留手机号
     */
    private String phoneNumber;

    /**
     * 持卡人姓名
     */
    private String name;

    /**
     * 证件类型
     */
    private String credType;

    /**
     * 证件号码
     */
    private String credNumber;

    /**
     * 卡的品牌
     */
    private String brand;

    /**
     * Customer Id
     */
    private String customerId;

    /**
     * 安全码
     */
    private String cvc;

    /**
     * 年份
     */
    private String expYear;

    /**
     * 月份
     */
    private String expMonth;

    /**
     * Leaves every field null except bankId; CardConfig.currentCard is built this way, so its
     * getId() returns null until setId is called.
     */
    public Card() {
    }

    public String getLast4() {
        return last4;
    }

    public void setLast4(String last4) {
        this.last4 = last4;
    }

    public String getFunding() {
        return funding;
    }

    public void setFunding(String funding) {
        this.funding = funding;
    }

    public String getBank() {
        return bank;
    }

    public void setBank(String bank) {
        this.bank = bank;
    }

    /**
     * There is no getter, so the logo URL leaves the object only through toString and the parcel.
     */
    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    /**
     * createToken matches this value exactly against CardConfig.bankFreeBrands: "Visa" matches,
     * which drops the holder and bank fields and forces expiry and cvc to be sent, while null or
     * "visa" does not match.
     */
    public String getDisplayName() {
        return this.displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    /**
     * createToken sends not this value itself but the result of DalreLiaEncrypt.getCipherText on
     * it.
     */
    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getCredNumber() {
        return credNumber;
    }

    public void setCredNumber(String credNumber) {
        this.credNumber = credNumber;
    }

    /**
     * createToken sends CardConfig.currentCard's id as the card when it is given no Card.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBankId() {
        return bankId;
    }

    /**
     * queryCardInfo calls this only when the reply has bank_id, so a card whose reply lacks it
     * keeps "0000", and createToken sends that as bank_id.
     */
    public void setBankId(String bankId) {
        this.bankId = bankId;
    }

    public String getCvc() {
        return cvc;
    }

    /**
     * createToken sends cvc, expYear and expMonth only when funding is "credit" or the display
     * name is a bank-free brand.
     */
    public void setCvc(String cvc) {
        this.cvc = cvc;
    }

    public String getExpYear() {
        return expYear;
    }

    public void setExpYear(String expYear) {
        this.expYear = expYear;
    }

    public String getExpMonth() {
        return expMonth;
    }

    public void setExpMonth(String expMonth) {
        this.expMonth = expMonth;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    @Override
    public String toString() {
        // Lists all seventeen fields; a null field prints as null.
        return "Card{" +
                "id='" + id + '\'' +
                ", bankId=" + bankId +
                ", lats4='" + last4 + '\'' +
                ", funding='" + funding + '\'' +
                ", bank='" + bank + '\'' +
                ", logoUrl='" + logoUrl + '\'' +
                ", displayName='" + displayName + '\'' +
                ", cardNumber='" + cardNumber + '\'' +
                ", phoneNumber='" + phoneNumber + '\'' +
                ", name='" + name + '\'' +
                ", credType='" + credType + '\'' +
                ", credNumber='" + credNumber + '\'' +
                ", brand='" + brand + '\'' +
                ", customerId='" + customerId + '\'' +
                ", cvc='" + cvc + '\'' +
                ", expYear='" + expYear + '\'' +
                ", expMonth='" + expMonth + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        // Zero tells Android the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must stay identical to the read order in the Parcel constructor;
        // writeString accepts null, so unset fields travel as null.
        dest.writeString(this.id);
        dest.writeString(this.bankId);
        dest.writeString(this.last4);
        dest.writeString(this.funding);
        dest.writeString(this.bank);
        dest.writeString(this.logoUrl);
        dest.writeString(this.displayName);
        dest.writeString(this.cardNumber);
        dest.writeString(this.phoneNumber);
        dest.writeString(this.name);
        dest.writeString(this.credType);
        dest.writeString(this.credNumber);
        dest.writeString(this.brand);
        dest.writeString(this.customerId);
        dest.writeString(this.cvc);
        dest.writeString(this.expYear);
        dest.writeString(this.expMonth);
    }

    /**
     * Reads in the exact order writeToParcel wrote. A field added or moved in only one of the two
     * shifts every later value into the wrong field. The bankId default is overwritten by whatever
     * was written, null included.
     */
    protected Card(Parcel in) {
        this.id = in.readString();
        this.bankId = in.readString();
        this.last4 = in.readString();
        this.funding = in.readString();
        this.bank = in.readString();
        this.logoUrl = in.readString();
        this.displayName = in.readString();
        this.cardNumber = in.readString();
        this.phoneNumber = in.readString();
        this.name = in.readString();
        this.credType = in.readString();
        this.credNumber = in.readString();
        this.brand = in.readString();
        this.customerId = in.readString();
        this.cvc = in.readString();
        this.expYear = in.readString();
        this.expMonth = in.readString();
    }

    /**
     * Android looks up this public static field named CREATOR to rebuild a Card from a Parcel.
     */
    public static final Creator CREATOR = new CardInfoCreator();
}
