/*
 * Holds app-wide flags and the last dataset string in the Application object, where any activity
 * can reach them through getApplication(). Values live only in memory and start as false and "" in
 * the constructor, so they reset whenever the process restarts.
 */
package com.zenlanor.fuelcy;

import android.app.Application;

public class Global extends Application {

    private Boolean introDone, dataLoaded, mapReady;
    private String lastDataset;
    // Purchase state: nothing in the app sets it, so it stays unpaid.
    private boolean paid;
    private Boolean loading = false;

    public Global() {
        dataLoaded = false;
        mapReady = false;
        introDone = false;
        lastDataset = "";
    }

    public Boolean getIntroDone() {
        return introDone;
    }

    public Boolean getDataLoaded() {
        return dataLoaded;
    }

    public Boolean getMapReady() {
        return mapReady;
    }

    public String getLastDataset() {
        return lastDataset;
    }

    public void setIntroDone(Boolean introDone) {
        this.introDone = introDone;
    }

    public void setDataLoaded(Boolean dataLoaded) {
        this.dataLoaded = dataLoaded;
    }

    public void setMapReady(Boolean mapReady) {
        this.mapReady = mapReady;
    }

    public void setLastDataset(String lastDataset) {
        this.lastDataset = lastDataset;
    }

    public boolean isPaid() {
        return paid;
    }

    public void setLoading(Boolean loading) {
        this.loading = loading;
    }
}
