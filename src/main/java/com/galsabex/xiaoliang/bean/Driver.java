/*
 * Serializable profile of a carrier tied to an Account, covering both an individual driver
 * (licence and vehicle photos, name, car type and size) and a company (name, licences, logo,
 * address, contact person). Equality and hash use the id only, as in Account. isDataFull reads the
 * linked account's role to choose which fields are required and, as a side effect, writes
 * contactMobile and listenType, so the profile's state after that call depends on the account
 * attached at the time.
 */
package com.galsabex.xiaoliang.bean;

import com.galsabex.xiaoliang.enums.OrderType;
import com.galsabex.xiaoliang.enums.RoleType;

import java.io.Serializable;

public class Driver implements Serializable {
    private static final long serialVersionUID = 4730039422040505729L;

    public String id;
    /**
     * Besides setListenType, isDataFull overwrites this: BULKLOAD for a COMPANY account, WHOLE for
     * a PERSONAL one, and it is left unchanged for any other role.
     */
    public OrderType listenType; // 听单类型
    public String carId; //车牌号
    /**
     * Drives isDataFull: without it the profile is never complete, and its role selects the
     * company or the personal field set.
     */
    public Account account;// 账户信息
    public String driverName;// 司机姓名
    /**
     * No initializer, unlike Account.registerDate, so it stays 0 until setRegisterDate is called.
     */
    public long registerDate;// 注册日期
    public String headImg; // 头像
    /**
     * isDataFull replaces this with the linked account's account string whenever an account is
     * attached, discarding any value set earlier.
     */
    public String contactMobile; // 联系手机
    public String contactTel; // 联系电话
    public String backupContactTel; // 备用手机号
    /**
     * Defaults to 0.0 and is not consulted by isDataFull.
     */
    public double reputation;// 信誉度
    public String driverLicenseImg;// 驾驶证图片
    public String drivingLicenseImg;// 行驶证图片
    public String carHeadImg;// 车头图片
    public String carBodyImg;// 车身图片
    public String carTailImg;// 车尾图片
    public String carType;// 车类型
    public String carSize;// 车size
    /**
     * Required by isDataFull only when the linked account's role is COMPANY.
     */
    public String companyName;
    public String contactPerson;// 联系人
    public String logoImg;// logo图片
    public String registeredAddress;// 注册地址
    public String companyLicenseImg;// 企业营业执照图片
    public String roadTransportPermitImg;// 道路运输许可证图片
    public String taxRegistrationCertificateImg;// 税务登记证图片

    /**
     *  Set and Get
     * */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Account getAccount() {
        return account;
    }

    public void setAccount(Account account) {
        this.account = account;
    }

    public String getCarHeadImg() {
        return carHeadImg;
    }

    public void setCarHeadImg(String carHeadImg) {
        this.carHeadImg = carHeadImg;
    }

    public String getCarBodyImg() {
        return carBodyImg;
    }

    public void setCarBodyImg(String carBodyImg) {
        this.carBodyImg = carBodyImg;
    }

    public String getCarTailImg() {
        return carTailImg;
    }

    public void setCarTailImg(String carTailImg) {
        this.carTailImg = carTailImg;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getContactTel() {
        return contactTel;
    }

    public void setContactTel(String contactTel) {
        this.contactTel = contactTel;
    }

    public OrderType getListenType() {
        return listenType;
    }

    public void setListenType(OrderType listenType) {
        this.listenType = listenType;
    }

    public String getDriverName() {
        return driverName;
    }

    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }

    public long getRegisterDate() {
        return registerDate;
    }

    public void setRegisterDate(long registerDate) {
        this.registerDate = registerDate;
    }

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public String getContactMobile() {
        return contactMobile;
    }

    public void setContactMobile(String contactMobile) {
        this.contactMobile = contactMobile;
    }

    public double getReputation() {
        return reputation;
    }

    public void setReputation(double reputation) {
        this.reputation = reputation;
    }

    public String getDriverLicenseImg() {
        return driverLicenseImg;
    }

    public void setDriverLicenseImg(String driverLicenseImg) {
        this.driverLicenseImg = driverLicenseImg;
    }

    public String getDrivingLicenseImg() {
        return drivingLicenseImg;
    }

    public void setDrivingLicenseImg(String drivingLicenseImg) {
        this.drivingLicenseImg = drivingLicenseImg;
    }

    public String getCarType() {
        return carType;
    }

    public void setCarType(String carType) {
        this.carType = carType;
    }

    public String getCarSize() {
        return carSize;
    }

    public void setCarSize(String carSize) {
        this.carSize = carSize;
    }

    public String getBackupContactTel() {
        return backupContactTel;
    }

    public void setBackupContactTel(String backupContactTel) {
        this.backupContactTel = backupContactTel;
    }

    public String getCarId() {
        return carId;
    }

    public void setCarId(String carId) {
        this.carId = carId;
    }

    public String getCompanyLicenseImg() {
        return companyLicenseImg;
    }

    public void setCompanyLicenseImg(String companyLicenseImg) {
        this.companyLicenseImg = companyLicenseImg;
    }

    public String getRoadTransportPermitImg() {
        return roadTransportPermitImg;
    }

    public void setRoadTransportPermitImg(String roadTransportPermitImg) {
        this.roadTransportPermitImg = roadTransportPermitImg;
    }

    public String getTaxRegistrationCertificateImg() {
        return taxRegistrationCertificateImg;
    }

    public void setTaxRegistrationCertificateImg(String taxRegistrationCertificateImg) {
        this.taxRegistrationCertificateImg = taxRegistrationCertificateImg;
    }

    public String getLogoImg() {
        return logoImg;
    }

    public void setLogoImg(String logoImg) {
        this.logoImg = logoImg;
    }

    public String getContactPerson() {
        return contactPerson;
    }

    public void setContactPerson(String contactPerson) {
        this.contactPerson = contactPerson;
    }

    public String getRegisteredAddress() {
        return registeredAddress;
    }

    public void setRegisteredAddress(String registeredAddress) {
        this.registeredAddress = registeredAddress;
    }

    /**
     *  重写equals函数
     * */
    @Override
    public boolean equals(Object obj) {
        if (obj != null && obj instanceof Driver) {
            Driver driver = (Driver) obj;
            // Compares ids only. A driver whose id is still null equals only itself.
            return driver == this || driver.getId() != null && driver.getId().equals(this.id);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Matches equals: the same id gives the same hash, and every id-less driver hashes to 0.
        return id == null ? 0 : id.hashCode();
    }

    /**
     *  判断用户的信息是否完整
     * */
    public boolean isDataFull() {
        // Stays false when no account is attached or its role is neither COMPANY nor PERSONAL, for
        // example USER or null.
        boolean result = false;
        if (this.account != null) {
            // Runs before the role check, so contactMobile is overwritten even when the method
            // then returns false.
            this.contactMobile = this.account.getAccount();
            // The role is compared by identity against the enum constants, so a null role matches
            // neither branch.
            if (this.account.getRoleType() == RoleType.COMPANY) {
                this.listenType = OrderType.BULKLOAD;
                // Company branch: companyName, companyLicenseImg, roadTransportPermitImg,
                // taxRegistrationCertificateImg, contactPerson, logoImg and registeredAddress must
                // all be non-blank after trimming. Example: everything filled but logoImg "" gives
                // false, though listenType has already been set to BULKLOAD.
                result = !(this.companyName == null || this.companyName.trim().equals("") ||
                        this.companyLicenseImg == null || this.companyLicenseImg.trim().equals("") ||
                        this.roadTransportPermitImg == null || this.roadTransportPermitImg.trim().equals("") ||
                        this.taxRegistrationCertificateImg == null || this.taxRegistrationCertificateImg.trim().equals("") ||
                        this.contactPerson == null || this.contactPerson.trim().equals("") ||
                        this.logoImg == null || this.logoImg.trim().equals("") ||
                        this.registeredAddress == null || this.registeredAddress.trim().equals(""));
            } else if (this.account.getRoleType() == RoleType.PERSONAL) {
                this.listenType = OrderType.WHOLE;
                // Personal branch: driverLicenseImg, drivingLicenseImg, headImg, carType, carSize
                // and driverName must be non-blank; carId, contactTel, backupContactTel and the
                // vehicle body photos are not required.
                result = !(this.driverLicenseImg == null || this.driverLicenseImg.trim().equals("") ||
                        this.drivingLicenseImg == null || this.drivingLicenseImg.trim().equals("") ||
                        this.headImg == null || this.headImg.trim().equals("") ||
                        this.carType == null || this.carType.trim().equals("") ||
                        this.carSize == null || this.carSize.trim().equals("") ||
                        this.driverName == null || this.driverName.trim().equals(""));
            }
        }
        return result;
    }

}
