/*
 * Serializable listing of a vehicle offered for a trip: the driver, vehicle type and size, start
 * and destination places, asking price, phone, loading date and free-text description. isDataFull
 * tells whether the required fields are present; the rest of the class is plain storage.
 */
package com.galsabex.xiaoliang.bean;

import java.io.Serializable;

public class CarSource implements Serializable {
    private static final long serialVersionUID = 6707315984978351637L;

    public String id;
    /**
     * isDataFull only checks this for null; the driver's own completeness is not checked here.
     */
    public Driver driver;
    public String carType;// 车类型
    public String carSize;// 车大小
    public String startPointProvince;
    public String startPointCity;
    public String destinationProvince;
    public String destinationCity;
    /**
     * Kept as text, so nothing here parses or range-checks the price.
     */
    public String hopePrice;// 期望价格
    public String tel;// 联系方式
    /**
     * Stored as free text; no date format is enforced.
     */
    public String canLoadingDate;// 能装货日期
    public String reputation;
    /**
     * Set to the creation time in milliseconds; setReleaseTime overrides it.
     */
    public long releaseTime = System.currentTimeMillis();
    public String descriptionStr;

    /**
     * Set and Get
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Driver getDriver() {
        return driver;
    }

    public void setDriver(Driver driver) {
        this.driver = driver;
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

    public String getStartPointProvince() {
        return startPointProvince;
    }

    public void setStartPointProvince(String startPointProvince) {
        this.startPointProvince = startPointProvince;
    }

    public String getStartPointCity() {
        return startPointCity;
    }

    public void setStartPointCity(String startPointCity) {
        this.startPointCity = startPointCity;
    }

    public String getDestinationProvince() {
        return destinationProvince;
    }

    public void setDestinationProvince(String destinationProvince) {
        this.destinationProvince = destinationProvince;
    }

    public String getDestinationCity() {
        return destinationCity;
    }

    public void setDestinationCity(String destinationCity) {
        this.destinationCity = destinationCity;
    }

    public String getHopePrice() {
        return hopePrice;
    }

    public void setHopePrice(String hopePrice) {
        this.hopePrice = hopePrice;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getCanLoadingDate() {
        return canLoadingDate;
    }

    public void setCanLoadingDate(String canLoadingDate) {
        this.canLoadingDate = canLoadingDate;
    }

    public long getReleaseTime() {
        return releaseTime;
    }

    public void setReleaseTime(long releaseTime) {
        this.releaseTime = releaseTime;
    }

    public String getDescriptionStr() {
        return descriptionStr;
    }

    public void setDescriptionStr(String descriptionStr) {
        this.descriptionStr = descriptionStr;
    }

    /**
     * 判断车源的信息是否完整
     */
    public boolean isDataFull() {
        // True only when driver is non-null and carType, carSize, startPointProvince,
        // destinationProvince, destinationCity, hopePrice, tel and canLoadingDate are each
        // non-null and non-blank after trimming. startPointCity, descriptionStr, reputation and id
        // are not checked, so a listing with no start city still passes. Example: carSize "  "
        // makes the result false.
        return !(this.driver == null ||
                this.carType == null || this.carType.trim().equals("") ||
                this.carSize == null || this.carSize.trim().equals("") ||
                this.startPointProvince == null || this.startPointProvince.trim().equals("") ||
                this.destinationProvince == null || this.destinationProvince.trim().equals("") ||
                this.destinationCity == null || this.destinationCity.trim().equals("") ||
                this.hopePrice == null || this.hopePrice.trim().equals("") ||
                this.tel == null || this.tel.trim().equals("") ||
                this.canLoadingDate == null || this.canLoadingDate.trim().equals(""));
    }

}
