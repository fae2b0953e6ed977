/*
 * Holds one thermostat's identity and state, all set together by init; before init the id and
 * model are null and online is false.
 */
package com.velnorio.model;

/**
 * A thermostat behind a gateway.
 */
public class Thermostat {
	private String deviceId;
	private boolean online;
	private String model;
	private String name;
	
	public void init(String deviceId, boolean online, String model, String name) {
		this.deviceId = deviceId;
		this.online = online;
		this.model = model;
		this.name = name;
	}
	
	public String getDeviceId() {
		return deviceId;
	}
	
	public String getModel() {
		return model;
	}
}
