package com.zenlanor.fuelcy;

/**
 * Holds station display text and show flags. Strings default to "", flags to false and rowCount to
 * 0, so nothing is displayed until a flag is set. emailAddress has a setter but no getter.
 */
class StationDetails
{

    private String brandName;
    private String cityLabel;
    private String cityName;
    private String countryName;
    private String countyName;
    private String dateLabel;
    private String displayName;
    private String emailAddress;
    private String faxNumber;
    private String footerText;
    private String fuelName;
    private String iconName;
    private String latLabel;
    private String lonLabel;
    private String altLabel;
    private String mapUrl;
    private String nameLabel;
    private String openHours;
    private String phoneNumber;
    private String postalCode;
    private Integer rowCount;
    private String priceLabel;
    private String ratingLabel;
    private String regionLabel;
    private String regionName;
    private Boolean showAddress;
    private Boolean showDate;
    private Boolean showFuel;
    private Boolean showHours;
    private Boolean showLabel;
    private Boolean showPhone;
    private Boolean showPrice;
    private Boolean showRating;
    private Boolean showUrl;
    private String shortName;
    private String stationName;
    private String streetName;
    private String zipCode;

    /**
     * Every show flag starts false, so each section stays hidden unless its setter enables it.
     */
    StationDetails()
    {
        showAddress = Boolean.valueOf(false);
        showPhone = Boolean.valueOf(false);
        displayName = "";
        ratingLabel = "";
        priceLabel = "";
        dateLabel = "";
        latLabel = "";
        lonLabel = "";
        altLabel = "";
        nameLabel = "";
        cityLabel = "";
        regionLabel = "";
        showRating = Boolean.valueOf(false);
        showPrice = Boolean.valueOf(false);
        showDate = Boolean.valueOf(false);
        showFuel = Boolean.valueOf(false);
        showHours = Boolean.valueOf(false);
        showLabel = Boolean.valueOf(false);
        showUrl = Boolean.valueOf(false);
        stationName = "";
        streetName = "";
        cityName = "";
        countyName = "";
        countryName = "";
        zipCode = "";
        mapUrl = "";
        brandName = "";
        shortName = "";
        // rowCount starts at 0, so callers see 0 rather than null until it is set.
        rowCount = Integer.valueOf(0);
        iconName = "";
        fuelName = "";
        openHours = "";
        phoneNumber = "";
        faxNumber = "";
        emailAddress = "";
        postalCode = "";
        regionName = "";
        footerText = "";
    }

    String getAltLabel()
    {
        return altLabel;
    }

    String getBrandName()
    {
        return brandName;
    }

    String getCityLabel()
    {
        return cityLabel;
    }

    String getCityName()
    {
        return cityName;
    }

    String getCountryName()
    {
        return countryName;
    }

    String getCountyName()
    {
        return countyName;
    }

    String getDateLabel()
    {
        return dateLabel;
    }

    String getDisplayName()
    {
        return displayName;
    }

    String getFaxNumber()
    {
        return faxNumber;
    }

    String getFooterText()
    {
        return footerText;
    }

    String getFuelName()
    {
        return fuelName;
    }

    String getIconName()
    {
        return iconName;
    }

    String getLatLabel()
    {
        return latLabel;
    }

    String getLonLabel()
    {
        return lonLabel;
    }

    String getMapUrl()
    {
        return mapUrl;
    }

    String getNameLabel()
    {
        return nameLabel;
    }

    String getOpenHours()
    {
        return openHours;
    }

    String getPhoneNumber()
    {
        return phoneNumber;
    }

    String getPostalCode()
    {
        return postalCode;
    }

    Integer getRowCount()
    {
        return rowCount;
    }

    String getPriceLabel()
    {
        return priceLabel;
    }

    String getRatingLabel()
    {
        return ratingLabel;
    }

    String getRegionLabel()
    {
        return regionLabel;
    }

    String getRegionName()
    {
        return regionName;
    }

    Boolean getShowAddress()
    {
        return showAddress;
    }

    Boolean getShowDate()
    {
        return showDate;
    }

    Boolean getShowFuel()
    {
        return showFuel;
    }

    Boolean getShowHours()
    {
        return showHours;
    }

    Boolean getShowLabel()
    {
        return showLabel;
    }

    Boolean getShowPhone()
    {
        return showPhone;
    }

    Boolean getShowPrice()
    {
        return showPrice;
    }

    Boolean getShowRating()
    {
        return showRating;
    }

    Boolean getShowUrl()
    {
        return showUrl;
    }

    String getShortName()
    {
        return shortName;
    }

    String getStationName()
    {
        return stationName;
    }

    String getStreetName()
    {
        return streetName;
    }

    String getZipCode()
    {
        return zipCode;
    }

    void setAltLabel(String s)
    {
        altLabel = s;
    }

    void setBrandName(String s)
    {
        brandName = s;
    }

    void setCityLabel(String s)
    {
        cityLabel = s;
    }

    void setCityName(String s)
    {
        cityName = s;
    }

    void setCountryName(String s)
    {
        countryName = s;
    }

    void setCountyName(String s)
    {
        countyName = s;
    }

    void setDateLabel(String s)
    {
        dateLabel = s;
    }

    void setDisplayName(String s)
    {
        displayName = s;
    }

    void setEmailAddress(String s)
    {
        emailAddress = s;
    }

    void setFaxNumber(String s)
    {
        faxNumber = s;
    }

    void setFooterText(String s)
    {
        footerText = s;
    }

    void setFuelName(String s)
    {
        fuelName = s;
    }

    void setIconName(String s)
    {
        iconName = s;
    }

    void setLatLabel(String s)
    {
        latLabel = s;
    }

    void setLonLabel(String s)
    {
        lonLabel = s;
    }

    void setMapUrl(String s)
    {
        mapUrl = s;
    }

    void setNameLabel(String s)
    {
        nameLabel = s;
    }

    void setOpenHours(String s)
    {
        openHours = s;
    }

    void setPhoneNumber(String s)
    {
        phoneNumber = s;
    }

    void setPostalCode(String s)
    {
        postalCode = s;
    }

    void setRowCount(Integer integer)
    {
        rowCount = integer;
    }

    void setPriceLabel(String s)
    {
        priceLabel = s;
    }

    void setRatingLabel(String s)
    {
        ratingLabel = s;
    }

    void setRegionLabel(String s)
    {
        regionLabel = s;
    }

    void setRegionName(String s)
    {
        regionName = s;
    }

    void setShowAddress(Boolean boolean1)
    {
        showAddress = boolean1;
    }

    void setShowDate(Boolean boolean1)
    {
        showDate = boolean1;
    }

    void setShowFuel(Boolean boolean1)
    {
        showFuel = boolean1;
    }

    void setShowHours(Boolean boolean1)
    {
        showHours = boolean1;
    }

    void setShowLabel(Boolean boolean1)
    {
        showLabel = boolean1;
    }

    void setShowPhone(Boolean boolean1)
    {
        showPhone = boolean1;
    }

    void setShowPrice(Boolean boolean1)
    {
        showPrice = boolean1;
    }

    void setShowRating(Boolean boolean1)
    {
        showRating = boolean1;
    }

    void setShowUrl(Boolean boolean1)
    {
        showUrl = boolean1;
    }

    void setShortName(String s)
    {
        shortName = s;
    }

    void setStationName(String s)
    {
        stationName = s;
    }

    void setStreetName(String s)
    {
        streetName = s;
    }

    void setZipCode(String s)
    {
        zipCode = s;
    }
}
