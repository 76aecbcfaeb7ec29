/*
 * Request body for a control instruction, naming which instruction to run on which vehicle, as a
 * plain bean with one getter and setter per field.
 */
package com.eldatro.app.tcp.message;

//控制指令Request
public class InstructionReq {
    private int instructionID;//指令id
    private int vehicleID;//车辆id

    public int getInstructionID() {
        return instructionID;
    }

    public void setInstructionID(int instructionID) {
        this.instructionID = instructionID;
    }

    public int getVehicleID() {
        return vehicleID;
    }

    public void setVehicleID(int vehicleID) {
        this.vehicleID = vehicleID;
    }
}
