/*
 * Serializable pairing of a vehicle ID with its list of Abilitie entries.
 */
package com.eldatro.app.bean;

import java.io.Serializable;
import java.util.List;

public class SMSCommand implements Serializable{
	public int vehicleID;
	public List<Abilitie> smsCommandVos;
}
