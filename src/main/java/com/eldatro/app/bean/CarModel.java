/*
 * Pairs a String vehicleModelID with a vehicleName and a separate int id, as a serializable bean.
 */
package com.eldatro.app.bean;

import java.io.Serializable;

public class CarModel implements Serializable{
    private int id;
    private String vehicleModelID;
    private String vehicleName;


    /**
     * No-argument form leaves every field at its default, null or 0.
     */
    public CarModel() {
    }


    /**
     * Fills only vehicleModelID and vehicleName; id stays 0 until setId is called.
     */
    public CarModel(String vehicleModelID, String vehicleName) {
        super();
        this.vehicleModelID = vehicleModelID;
        this.vehicleName = vehicleName;
    }
    public int getId() {
        return id;
    }
    public void setId(int id) {
        this.id = id;
    }
    public String getVehicleModelID() {
        return vehicleModelID;
    }
    public void setVehicleModelID(String vehicleModelID) {
        this.vehicleModelID = vehicleModelID;
    }
    public String getVehicleName() {
        return vehicleName;
    }
    public void setVehicleName(String vehicleName) {
        this.vehicleName = vehicleName;
    }
}
