/*
 * Holds the details of one station as text: three ratings and when they were made, the fuel
 * company's id and name, its coordinates, owner, address and two identifiers. Callers fill it
 * through the setters and read it back through the getters, and no member parses, checks or links
 * the values.
 */
package com.zenlanor.fuelcy;

/**
 * Plain holder for one rated station in RatingList. Every String starts as "", so getters never
 * return null unless a setter stores null. stationId has a setter but no getter.
 */
class StationRecord
{

    /**
     * The three ratings are separate strings, kept exactly as set, with no range or format
     * enforced.
     */
    private String rating1;
    private String rating2;
    private String rating3;
    private String ratingWhen;
    private String fuelCompId;
    private String fuelCompName;
    /**
     * Coordinates stay as text; nothing here converts them to numbers, so any parsing happens in
     * the code that reads them.
     */
    private String latitude;
    private String longitude;
    private String owner;
    private String address;
    private String stationId;
    private String stationGuid;

    /**
     * The constructor and every member are package-private, so only code in this package can
     * create, fill or read a record.
     */
    StationRecord()
    {
        rating1 = "";
        rating2 = "";
        rating3 = "";
        ratingWhen = "";
        fuelCompId = "";
        fuelCompName = "";
        latitude = "";
        longitude = "";
        owner = "";
        address = "";
        stationId = "";
        stationGuid = "";
    }

    String getRating1()
    {
        return rating1;
    }

    String getRating2()
    {
        return rating2;
    }

    String getRating3()
    {
        return rating3;
    }

    String getRatingWhen()
    {
        return ratingWhen;
    }

    String getFuelCompId()
    {
        return fuelCompId;
    }

    String getFuelCompName()
    {
        return fuelCompName;
    }

    String getLatitude()
    {
        return latitude;
    }

    String getLongitude()
    {
        return longitude;
    }

    String getOwner()
    {
        return owner;
    }

    String getAddress()
    {
        return address;
    }

    String getStationGuid()
    {
        return stationGuid;
    }

    /**
     * Each setter replaces its field outright, with no trimming or validation.
     */
    void setRating1(String s)
    {
        rating1 = s;
    }

    void setRating2(String s)
    {
        rating2 = s;
    }

    void setRating3(String s)
    {
        rating3 = s;
    }

    void setRatingWhen(String s)
    {
        ratingWhen = s;
    }

    void setFuelCompId(String s)
    {
        fuelCompId = s;
    }

    void setFuelCompName(String s)
    {
        fuelCompName = s;
    }

    void setLatitude(String s)
    {
        latitude = s;
    }

    void setLongitude(String s)
    {
        longitude = s;
    }

    void setOwner(String s)
    {
        owner = s;
    }

    void setAddress(String s)
    {
        address = s;
    }

    void setStationId(String s)
    {
        stationId = s;
    }

    void setStationGuid(String s)
    {
        stationGuid = s;
    }
}
