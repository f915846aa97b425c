/*
 * Mutable record of one station's details, filled through setters and read through getters with no
 * checks or conversions, so coordinates, price and rating figures stay as the strings given. It
 * holds labels with boxed show-flags, address and contact text, rating statistics and primitive
 * feature flags. Several setters and getters are named differently from each other and from their
 * field, so pairs are best matched by the field they touch.
 */
package com.zenlanor.fuelcy;

class StationDetails
{

    /**
     * The String and boxed fields below get a value in the constructor; the primitive boolean and
     * int fields further down do not.
     */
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
    private String guid;
    private String nameLabel;
    private String openHours;
    private String phoneNumber;
    private String postalCode;
    /**
     * Integer rather than int, so it holds null if setRowCount(null) is called; unboxing such a
     * value throws NullPointerException.
     */
    private Integer rowCount;
    private String priceLabel;
    private String ratingLabel;
    private String regionLabel;
    private String regionName;
    /**
     * The nine show-flags are boxed Booleans, false after construction.
     */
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
     * Written by setStationId and read by getId.
     */
    private String stationId;
    private String districtId;
    /**
     * Latitude and longitude are text; code that needs numbers parses them itself.
     */
    private String latitude;
    private String longitude;
    private String owner;
    private String brandId;
    private String price;
    private String priceDate;
    /**
     * Read back through getChartKey.
     */
    private String jid;
    private String accuracy;
    private String phone1;
    private String phone2;
    /**
     * Written by setRating and read by getRatingCount.
     */
    private String ratingCount;
    /**
     * The three means are written by setMo1 to setMo3 and read by getRating1 to getRating3.
     */
    private String mean1;
    private String mean2;
    private String mean3;
    private String stdDev1;
    private String stdDev2;
    private String stdDev3;
    /**
     * Written by setSvi and read by getPhotoId.
     */
    private String photoId;
    private String logoIndex;
    /**
     * The constructor leaves these primitive flags alone, so each starts false by Java default.
     */
    private boolean open24h;
    private boolean pl;
    private boolean dhl;
    private boolean carWash;
    private boolean acs;
    private boolean ss;
    private boolean ab;
    private boolean ilc;
    private boolean favorite;
    /**
     * Starts at 0 by Java default until setPriceColor is called.
     */
    private int priceColor;

    /**
     * Every String field starts as "" and every Boolean as false, so their getters never return
     * null unless a setter stores null; rowCount starts at 0.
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
        guid = "";
        brandName = "";
        shortName = "";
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
        stationId = "";
        districtId = "";
        latitude = "";
        longitude = "";
        owner = "";
        brandId = "";
        price = "";
        priceDate = "";
        jid = "";
        accuracy = "";
        phone1 = "";
        phone2 = "";
        ratingCount = "";
        mean1 = "";
        mean2 = "";
        mean3 = "";
        stdDev1 = "";
        stdDev2 = "";
        stdDev3 = "";
        photoId = "";
        logoIndex = "";
    }

    /**
     * Getters hand back the stored references; since String and Boolean are immutable, callers
     * cannot change the record through them.
     */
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

    String getGuid()
    {
        return guid;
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

    /**
     * Returns the boxed value, 0 unless changed; callers that unbox it need a non-null stored
     * value.
     */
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

    /**
     * Returns the stored Boolean object; a caller writing if (getShowAddress()) unboxes it, which
     * needs the setter never to have stored null.
     */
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

    /**
     * Setters store their argument as is, with no trimming, validation or null handling.
     */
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

    void setGuid(String s)
    {
        guid = s;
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

    /**
     * A null here is stored and later returned by getRowCount.
     */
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

    /**
     * Stores the reference as given; nothing here turns null into false.
     */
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

    void setStationId(String s)
    {
        stationId = s;
    }

    /**
     * This is the only getter for stationId; the class has no getStationId.
     */
    String getId()
    {
        return stationId;
    }

    void setDistrictId(String s)
    {
        districtId = s;
    }

    void setLatitude(String s)
    {
        latitude = s;
    }

    /**
     * Returns the text last passed to setLatitude, unparsed.
     */
    String getLatitude()
    {
        return latitude;
    }

    void setLongitude(String s)
    {
        longitude = s;
    }

    String getLongitude()
    {
        return longitude;
    }

    void setOwner(String s)
    {
        owner = s;
    }

    String getOwner()
    {
        return owner;
    }

    void setBrandId(String s)
    {
        brandId = s;
    }

    String getBrandId()
    {
        return brandId;
    }

    /**
     * Price stays text; formatting or parsing happens wherever it is read.
     */
    void setPrice(String s)
    {
        price = s;
    }

    String getPrice()
    {
        return price;
    }

    void setPriceDate(String s)
    {
        priceDate = s;
    }

    /**
     * Returns priceDate, which setPriceDate writes.
     */
    String getPriceUpdate()
    {
        return priceDate;
    }

    void setJid(String s)
    {
        jid = s;
    }

    /**
     * Returns jid, which setJid writes.
     */
    String getChartKey()
    {
        return jid;
    }

    void setAccuracy(String s)
    {
        accuracy = s;
    }

    String getAccuracy()
    {
        return accuracy;
    }

    void setPhone1(String s)
    {
        phone1 = s;
    }

    /**
     * phone1 and phone2 are separate from phoneNumber; each has its own setter and getter.
     */
    String getPhone1()
    {
        return phone1;
    }

    void setPhone2(String s)
    {
        phone2 = s;
    }

    String getPhone2()
    {
        return phone2;
    }

    /**
     * Despite its name, this stores ratingCount, which getRatingCount reads; it does not touch the
     * three rating means.
     */
    void setRating(String s)
    {
        ratingCount = s;
    }

    /**
     * The count is text, exactly as given to setRating.
     */
    String getRatingCount()
    {
        return ratingCount;
    }

    /**
     * Stores mean1, which getRating1 returns.
     */
    void setMo1(String s)
    {
        mean1 = s;
    }

    /**
     * Returns mean1, stored by setMo1; the second and third ratings pair setMo2 with getRating2
     * and setMo3 with getRating3 the same way.
     */
    String getRating1()
    {
        return mean1;
    }

    void setMo2(String s)
    {
        mean2 = s;
    }

    String getRating2()
    {
        return mean2;
    }

    void setMo3(String s)
    {
        mean3 = s;
    }

    String getRating3()
    {
        return mean3;
    }

    /**
     * setStdDev1 to setStdDev3 match their getters by name, unlike the means.
     */
    void setStdDev1(String s)
    {
        stdDev1 = s;
    }

    String getStdDev1()
    {
        return stdDev1;
    }

    void setStdDev2(String s)
    {
        stdDev2 = s;
    }

    String getStdDev2()
    {
        return stdDev2;
    }

    void setStdDev3(String s)
    {
        stdDev3 = s;
    }

    String getStdDev3()
    {
        return stdDev3;
    }

    /**
     * Stores photoId, which getPhotoId returns.
     */
    void setSvi(String s)
    {
        photoId = s;
    }

    String getPhotoId()
    {
        return photoId;
    }

    /**
     * The index is kept as text; callers parse it if they need a number.
     */
    void setLogoIndex(String s)
    {
        logoIndex = s;
    }

    String getLogoIndex()
    {
        return logoIndex;
    }

    /**
     * Stores open24h, which is24h returns.
     */
    void setOpen24h(boolean flag)
    {
        open24h = flag;
    }

    boolean is24h()
    {
        return open24h;
    }

    /**
     * Like the other feature flags, this stays false until its setter passes true.
     */
    void setPl(boolean flag)
    {
        pl = flag;
    }

    boolean hasPl()
    {
        return pl;
    }

    void setDhl(boolean flag)
    {
        dhl = flag;
    }

    boolean hasDhl()
    {
        return dhl;
    }

    void setCarWash(boolean flag)
    {
        carWash = flag;
    }

    boolean hasCarWash()
    {
        return carWash;
    }

    void setAcs(boolean flag)
    {
        acs = flag;
    }

    boolean hasAcs()
    {
        return acs;
    }

    void setSs(boolean flag)
    {
        ss = flag;
    }

    boolean hasSs()
    {
        return ss;
    }

    void setAb(boolean flag)
    {
        ab = flag;
    }

    boolean hasAb()
    {
        return ab;
    }

    void setIlc(boolean flag)
    {
        ilc = flag;
    }

    boolean hasIlc()
    {
        return ilc;
    }

    /**
     * Favorite is a primitive flag, so it can never be null, unlike the boxed show-flags.
     */
    void setFavorite(boolean flag)
    {
        favorite = flag;
    }

    boolean isFavorite()
    {
        return favorite;
    }

    /**
     * Any int is accepted and is returned by getPriceColor unchanged.
     */
    void setPriceColor(int color)
    {
        priceColor = color;
    }

    int getPriceColor()
    {
        return priceColor;
    }
}
