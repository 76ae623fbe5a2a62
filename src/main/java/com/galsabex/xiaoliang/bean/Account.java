/*
 * Holds a user's login record: account name, two passwords, role, verification state, freeze flag,
 * registration time and promoter. Identity is the id alone, with equals and hashCode both keyed on
 * it, and isDataFull decides whether enough fields are filled in, relaxing the password rule for
 * the USER role.
 */
package com.galsabex.xiaoliang.bean;

import com.galsabex.xiaoliang.enums.RoleType;
import com.galsabex.xiaoliang.enums.VerifyStatus;

import java.io.Serializable;

public class Account implements Serializable{
 private static final long serialVersionUID = -835199421924108738L;

    /**
     * Null until setId is called, since neither constructor assigns it; until then the account
     * compares equal only to itself.
     */
    public String id;
    public String account;
    public String password;
    public String payPassword;
    public RoleType roleType;
    /**
     * New accounts start as UN_VERIFY; the full constructor overwrites this with whatever it is
     * passed, including null.
     */
    public VerifyStatus verifyStatus = VerifyStatus.UN_VERIFY;
    public boolean freeze = false;// 是否冻结
    /**
     * Stamped with the clock in milliseconds when the object is created, by either constructor;
     * setRegisterDate replaces it.
     */
    public long registerDate = System.currentTimeMillis();// 注册日期
    public String promotionPersonnel;// 推广人员
    /**
     *  Constructor
     * */
    public Account() {
    }

    public Account(String account, String password, String payPassword, RoleType roleType, VerifyStatus verifyStatus, boolean freeze, String promotionPersonnel) {
        this.account = account;
        this.password = password;
        this.payPassword = payPassword;
        this.roleType = roleType;
        this.verifyStatus = verifyStatus;
        this.freeze = freeze;
        this.promotionPersonnel = promotionPersonnel;
    }

    /**
     *  Set and Get
     * */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public RoleType getRoleType() {
        return roleType;
    }

    public void setRoleType(RoleType roleType) {
        this.roleType = roleType;
    }

    public boolean isFreeze() {
        return freeze;
    }

    public void setFreeze(boolean freeze) {
        this.freeze = freeze;
    }

    public VerifyStatus getVerifyStatus() {
        return verifyStatus;
    }

    public void setVerifyStatus(VerifyStatus verifyStatus) {
        this.verifyStatus = verifyStatus;
    }

    public String getPayPassword() {
        return payPassword;
    }

    public void setPayPassword(String payPassword) {
        this.payPassword = payPassword;
    }

    public String getPromotionPersonnel() {
        return promotionPersonnel;
    }

    public void setPromotionPersonnel(String promotionPersonnel) {
        this.promotionPersonnel = promotionPersonnel;
    }

    public long getRegisterDate() {
        return registerDate;
    }

    public void setRegisterDate(long registerDate) {
        this.registerDate = registerDate;
    }

    /**
     *  重写equals函数
     * */
    @Override
    public boolean equals(Object obj) {
        if (obj != null && obj instanceof Account) {
            Account account = (Account) obj;
            // Compares ids only. An account whose id is still null equals only itself.
            return account == this || account.getId() != null && account.getId().equals(this.id);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Matches equals: equal ids give equal hashes, and every id-less account hashes to 0.
        // Changing id while the object sits in a hash-based collection leaves it filed under the
        // old hash.
        return id == null ? 0 : id.hashCode();
    }

    /**
     *  判断用户的信息是否完整
     * */
    public boolean isDataFull() {
        // True only when account is non-blank after trimming and roleType is set; a password is
        // required for every role except USER. Example: account "abc", role USER, password null
        // gives true; the same values with any other role give false.
        return !(this.account == null || this.account.trim().equals("") ||
                this.roleType == null ||
                (this.roleType != RoleType.USER && (this.password == null || this.password.trim().equals(""))));
    }
}
