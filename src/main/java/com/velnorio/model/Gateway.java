/*
 * Models one gateway: init fills its identity and status fields in one call, while the boiler and
 * the thermostat list start empty and are filled by other code through getBoiler, getThermostats
 * and setBoiler. Thermostats are looked up by position or by device id.
 */
package com.velnorio.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A gateway of the user, with the thermostats and the boiler behind it.
 */
public class Gateway {
	private String deviceId;
	private String host;
	private String port;
	private String name;
	private boolean online;
	private String imageMd5;
	private String imageName;
	private String localImageName;
	private String projectCode;
	private String versionCode;
	
	private Boiler boiler = new Boiler();
	/**
	 * getThermostats returns this list itself, so changes made through it change the gateway.
	 */
	private List<Thermostat> thermostats = new ArrayList<Thermostat>();
	
	public void init(String deviceId, String host, String port, String name, boolean online, String imageMd5,
			String imageName, String localImageName, String projectCode, String versionCode) {
		this.deviceId = deviceId;
		this.host = host;
		this.port = port;
		this.name = name;
		this.online = online;
		this.imageMd5 = imageMd5;
		this.imageName = imageName;
		this.localImageName = localImageName;
		this.projectCode = projectCode;
		this.versionCode = versionCode;
	}
	
	public Boiler getBoiler() {
		return boiler;
	}
	
	public String getDeviceId() {
		return deviceId;
	}
	
	public String getProjectCode() {
		return projectCode;
	}
	
	/**
	 * Like User.getGateway(int): a position past the end yields a fresh Thermostat.
	 */
	public Thermostat getThermostat(int position) {
		// With 2 thermostats, positions 0 and 1 return them and 2 returns a new Thermostat that is
		// not added; a negative position passes this test and get throws
		// IndexOutOfBoundsException.
		if(position <= thermostats.size() - 1)
			return thermostats.get(position);
		else
			return new Thermostat();
	}
	
	/**
	 * null when no thermostat has this device id.
	 */
	public Thermostat getThermostat(String deviceId) {
		for(Thermostat thermostat : thermostats) {
			// Every listed thermostat needs a device id, since equals is called on it.
			if(thermostat.getDeviceId().equals(deviceId))
				return thermostat;
		}
		return null;
	}
	
	public List<Thermostat> getThermostats() {
		return thermostats;
	}
	
	public boolean isOnline() {
		return online;
	}
	
	public void setBoiler(Boiler boiler) {
		this.boiler = boiler;
	}
}
