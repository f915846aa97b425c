/*
 * Mutable record of one listed station: text fields, boxed flags, coordinates, a colour and cost
 * figures, each stored and returned by package-private accessors with no validation or conversion.
 * Getters and setters mostly match their field names; setOpen24h and getOpen24h are the exception
 * and use the field open.
 */
package com.zenlanor.fuelcy;

/**
 * Plain holder for a station's data. Every String starts as "", each Boolean as false, rank and
 * color as 0 and the coordinates and costs as 0.0, so getters never return null unless a setter
 * stores null.
 */
public class StationInfo
{

    private String brand;
    private String address;
    private String city;
    private String region;
    private String phone;
    /**
     * fuel, fuelType, fuelGrade, fuelId, fuelName and fuelTypeId are six separate fields; setting
     * one never changes another.
     */
    private String fuel;
    private String price;
    private String date;
    private String time;
    private String stationId;
    /**
     * rank is boxed, so setRank(null) is stored, and a caller unboxing getRank() would then throw
     * NullPointerException.
     */
    private Integer rank;
    private String note;
    private String url;
    private String image;
    private String title;
    private String subtitle;
    private String rating;
    private String category;
    private String label;
    private Boolean favourite;
    private Boolean flagged;
    private String ratingDetail;
    private String website;
    private String hours;
    private String fuelType;
    private String fuelGrade;
    private String ratingText;
    private String subtitleAlt;
    private String labelText;
    private String hoursText;
    private Boolean verified;
    private Boolean premium;
    private Boolean closed;
    /**
     * Backing field for setOpen24h and getOpen24h.
     */
    private Boolean open;
    private Boolean pending;
    private Boolean archived;
    private Boolean hidden;
    /**
     * Coordinates are Doubles here, unlike the string coordinates in StationDetails, so no parsing
     * is needed on read.
     */
    private Double latitude;
    private Double longitude;
    private Double altitude;
    private String guid;
    private String ddid;
    private String fuelId;
    private String fuelName;
    private String fuelTypeId;
    private Integer color;
    /**
     * The three cost fields are independent: setting one never updates the others, so total and
     * totalPerLitre hold whatever was last passed in.
     */
    private Double surcharge;
    private Double total;
    private Double totalPerLitre;

    public StationInfo()
    {
        brand = "";
        address = "";
        city = "";
        region = "";
        phone = "";
        fuel = "";
        price = "";
        date = "";
        time = "";
        stationId = "";
        rank = Integer.valueOf(0);
        note = "";
        url = "";
        image = "";
        title = "";
        subtitle = "";
        rating = "";
        category = "";
        label = "";
        favourite = Boolean.valueOf(false);
        // Chains the flags to the one Boolean.valueOf(false) instance. Sharing it changes nothing
        // because Boolean is immutable and each setter replaces the reference instead of altering
        // the object.
        flagged = favourite;
        ratingDetail = "";
        website = "";
        hours = "";
        fuelType = "";
        fuelGrade = "";
        ratingText = "";
        subtitleAlt = "";
        labelText = "";
        hoursText = "";
        verified = favourite;
        premium = verified;
        closed = premium;
        open = closed;
        pending = open;
        archived = pending;
        hidden = archived;
        // One Double zero is shared by the three coordinates and the three cost fields, for the
        // same reason.
        Double double1 = Double.valueOf(0.0D);
        latitude = double1;
        longitude = double1;
        altitude = double1;
        guid = "";
        ddid = "";
        fuelId = "";
        fuelName = "";
        fuelTypeId = "";
        color = Integer.valueOf(0);
        surcharge = double1;
        total = double1;
        totalPerLitre = double1;
    }

    /**
     * Setters store their argument as given, null included, with no trimming or checks.
     */
    void setPhone(String s)
    {
        phone = s;
    }

    void setCity(String s)
    {
        city = s;
    }

    void setNote(String s)
    {
        note = s;
    }

    void setRating(String s)
    {
        rating = s;
    }

    void setBrand(String s)
    {
        brand = s;
    }

    void setAddress(String s)
    {
        address = s;
    }

    void setWebsite(String s)
    {
        website = s;
    }

    /**
     * Passing null leaves getFlagged returning null, not false.
     */
    void setFlagged(Boolean boolean1)
    {
        flagged = boolean1;
    }

    void setPrice(String s)
    {
        price = s;
    }

    /**
     * Any Double is kept, including NaN or a value outside -180 to 180; no range check is made.
     */
    void setLongitude(Double double1)
    {
        longitude = double1;
    }

    void setRatingDetail(String s)
    {
        ratingDetail = s;
    }

    void setDate(String s)
    {
        date = s;
    }

    void setRegion(String s)
    {
        region = s;
    }

    void setFuel(String s)
    {
        fuel = s;
    }

    /**
     * Stored as given; a null rank replaces the 0 default.
     */
    void setRank(Integer integer)
    {
        rank = integer;
    }

    void setFuelType(String s)
    {
        fuelType = s;
    }

    void setFuelGrade(String s)
    {
        fuelGrade = s;
    }

    void setRatingText(String s)
    {
        ratingText = s;
    }

    void setHours(String s)
    {
        hours = s;
    }

    void setUrl(String s)
    {
        url = s;
    }

    void setSubtitleAlt(String s)
    {
        subtitleAlt = s;
    }

    void setLabelText(String s)
    {
        labelText = s;
    }

    void setHoursText(String s)
    {
        hoursText = s;
    }

    /**
     * Latitude is taken as given with no range check, like longitude.
     */
    void setLatitude(Double double1)
    {
        latitude = double1;
    }

    void setAltitude(Double double1)
    {
        altitude = double1;
    }

    /**
     * Time and date are separate strings; neither setter touches the other.
     */
    void setTime(String s)
    {
        time = s;
    }

    String getStationId()
    {
        return stationId;
    }

    String getPhone()
    {
        return phone;
    }

    String getCity()
    {
        return city;
    }

    String getNote()
    {
        return note;
    }

    String getBrand()
    {
        return brand;
    }

    String getAddress()
    {
        return address;
    }

    String getWebsite()
    {
        return website;
    }

    /**
     * Returns the boxed flag; testing it directly in an if unboxes it.
     */
    Boolean getFlagged()
    {
        return flagged;
    }

    String getPrice()
    {
        return price;
    }

    Double getLongitude()
    {
        return longitude;
    }

    String getDate()
    {
        return date;
    }

    String getRegion()
    {
        return region;
    }

    String getFuel()
    {
        return fuel;
    }

    Integer getRank()
    {
        return rank;
    }

    String getFuelType()
    {
        return fuelType;
    }

    String getFuelGrade()
    {
        return fuelGrade;
    }

    String getRatingText()
    {
        return ratingText;
    }

    String getHours()
    {
        return hours;
    }

    String getUrl()
    {
        return url;
    }

    String getSubtitleAlt()
    {
        return subtitleAlt;
    }

    String getLabelText()
    {
        return labelText;
    }

    String getHoursText()
    {
        return hoursText;
    }

    Double getLatitude()
    {
        return latitude;
    }

    Double getAltitude()
    {
        return altitude;
    }

    String getTime()
    {
        return time;
    }

    void setStationId(String s)
    {
        stationId = s;
    }

    void setGuid(String s)
    {
        guid = s;
    }

    String getGuid()
    {
        return guid;
    }

    void setDdid(String s)
    {
        ddid = s;
    }

    /**
     * Writes the field open, which getOpen24h returns.
     */
    void setOpen24h(Boolean boolean1)
    {
        open = boolean1;
    }

    /**
     * Boxed; false until setOpen24h runs, and null if null was passed.
     */
    Boolean getOpen24h()
    {
        return open;
    }

    void setFuelId(String s)
    {
        fuelId = s;
    }

    String getFuelId()
    {
        return fuelId;
    }

    void setFuelName(String s)
    {
        fuelName = s;
    }

    String getFuelName()
    {
        return fuelName;
    }

    /**
     * Returns the text passed to setRating; ratingDetail and ratingText are separate fields with
     * their own setters.
     */
    String getRating()
    {
        return rating;
    }

    void setTitle(String s)
    {
        title = s;
    }

    String getTitle()
    {
        return title;
    }

    void setSubtitle(String s)
    {
        subtitle = s;
    }

    String getSubtitle()
    {
        return subtitle;
    }

    void setLabel(String s)
    {
        label = s;
    }

    String getLabel()
    {
        return label;
    }

    void setFuelTypeId(String s)
    {
        fuelTypeId = s;
    }

    /**
     * Stored as a boxed Integer; callers unboxing getColor() need a non-null value.
     */
    void setColor(Integer integer)
    {
        color = integer;
    }

    Integer getColor()
    {
        return color;
    }

    void setSurcharge(Double double1)
    {
        surcharge = double1;
    }

    Double getSurcharge()
    {
        return surcharge;
    }

    /**
     * Stored unchanged; nothing here recalculates totalPerLitre from it.
     */
    void setTotal(Double double1)
    {
        total = double1;
    }

    Double getTotal()
    {
        return total;
    }

    void setTotalPerLitre(Double double1)
    {
        totalPerLitre = double1;
    }

    Double getTotalPerLitre()
    {
        return totalPerLitre;
    }
}
