/*
 * Mutable record of a vehicle's descriptive text, stored and returned by package-private accessors
 * with no checks or conversion.
 */
package com.zenlanor.fuelcy;

public class VehicleInfo
{

    private String code;
    private String colour;
    private String engine;
    private String make;
    private String model;
    private String name;
    private String notes;
    private String owner;
    private String plate;
    private String tag;
    private String vin;
    /**
     * Kept as text, so it is not parsed or range-checked.
     */
    private String year;

    /**
     * All twelve fields start as "", so a record whose setters were never called still returns
     * non-null text from every getter.
     */
    public VehicleInfo()
    {
        code = "";
        name = "";
        model = "";
        make = "";
        year = "";
        engine = "";
        colour = "";
        plate = "";
        vin = "";
        owner = "";
        notes = "";
        tag = "";
    }

    String getCode()
    {
        return code;
    }

    String getEngine()
    {
        return engine;
    }

    String getMake()
    {
        return make;
    }

    String getModel()
    {
        return model;
    }

    String getName()
    {
        return name;
    }

    String getNotes()
    {
        return notes;
    }

    String getOwner()
    {
        return owner;
    }

    String getPlate()
    {
        return plate;
    }

    String getTag()
    {
        return tag;
    }

    String getVin()
    {
        return vin;
    }

    String getYear()
    {
        return year;
    }

    /**
     * Setters store their argument as given; passing null makes the matching getter return null.
     */
    void setCode(String s)
    {
        code = s;
    }

    void setColour(String s)
    {
        colour = s;
    }

    void setEngine(String s)
    {
        engine = s;
    }

    void setMake(String s)
    {
        make = s;
    }

    void setModel(String s)
    {
        model = s;
    }

    void setName(String s)
    {
        name = s;
    }

    void setNotes(String s)
    {
        notes = s;
    }

    void setOwner(String s)
    {
        owner = s;
    }

    void setPlate(String s)
    {
        plate = s;
    }

    void setTag(String s)
    {
        tag = s;
    }

    /**
     * No length or format check is made on the stored value.
     */
    void setVin(String s)
    {
        vin = s;
    }

    /**
     * Accepts any text, numeric or not.
     */
    void setYear(String s)
    {
        year = s;
    }
}
