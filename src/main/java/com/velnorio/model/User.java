/*
 * Holds a user's profile strings and the user's list of gateways. Gateways are looked up by list
 * index or by device id. The list starts empty, but setGateways can replace it with any list, null
 * included, so both lookups check it for null. getLocation joins the three place fields into one
 * display string whose order and separators depend on the language code.
 */
package com.velnorio.model;

import java.util.ArrayList;
import java.util.List;

public class User {
	private List<Gateway> gateways;
	
	private String id;
	private String username;
	
	private String email;
	private String phone;
	
	private String country;
	private String province;
	private String city;
	
	private String localPortraitName;
	private String localPortraitMD5;
	
	private String serverPortraitName;
	private String serverPortraitMD5;
	
	public User() {
		gateways = new ArrayList<Gateway>();
	}
	
	public String getCity() {
		return city;
	}
	
	public String getCountry() {
		return country;
	}
	
	public String getEmail() {
		return email;
	}
	
	/**
	 * An index past the end, or a null list, gets a fresh Gateway that is not added to the list,
	 * never null. With two gateways, position 2 fails 2 <= 1 and returns new Gateway().
	 */
	public Gateway getGateway(int position) {
		if(gateways != null && position <= gateways.size() - 1)
			return gateways.get(position);
		else
			return new Gateway();
	}
	
	/**
	 * Unlike the index overload, this returns null when no gateway's device id matches, or the list
	 * is null.
	 */
	public Gateway getGateway(String deviceId) {
		// Scans in list order and returns the first gateway whose getDeviceId() equals the
		// argument.
		for(int i = 0; gateways != null && i < gateways.size(); i++) {
			if(gateways.get(i).getDeviceId().equals(deviceId))
				return gateways.get(i);
		}
		return null;
	}
	
	/**
	 * Returns the stored list itself, so changes made by the caller show up in this user.
	 */
	public List<Gateway> getGateways() {
		return gateways;
	}
	
	public String getId() {
		return id;
	}
	
	public String getLocalPortraitMD5() {
		return localPortraitMD5;
	}
	
	public String getLocalPortraitName() {
		return localPortraitName;
	}
	
	/**
	 * Returns "" unless all three parts are set, and to something other than the literal string "null".
	 * For "zh" the parts run country-first with no separator, as in "ABC"; otherwise they run
	 * city-first with spaces, as in "C B A".
	 */
	public String getLocation(String lang) {
		// lang is only read once all three parts pass the check, so an unset location returns ""
		// before lang is used.
		String location = "";
		
		if(country != null && province != null && city != null
				&& !country.equals("null") && !province.equals("null") && !city.equals("null")) {
			if(lang.equals("zh"))
				location += country + province + city;
			else
				location += city + " " + province + " " + country;
		}
		
		return location;
	}
	
	public String getPhone() {
		return phone;
	}
	
	public String getProvince() {
		return province;
	}
	
	public String getServerPortraitMD5() {
		return serverPortraitMD5;
	}
	
	public String getServerPortraitName() {
		return serverPortraitName;
	}
	
	public String getUsername() {
		return username;
	}
	
	public void setCity(String city) {
		this.city = city;
	}
	
	public void setCountry(String country) {
		this.country = country;
	}
	
	public void setEmail(String email) {
		this.email = email;
	}

	/**
	 * Replaces the list outright; null is accepted, and both getGateway overloads guard against
	 * it.
	 */
	public void setGateways(List<Gateway> gateways) {
		this.gateways = gateways;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setLocalPortraitMD5(String localPortraitMD5) {
		this.localPortraitMD5 = localPortraitMD5;
	}

	public void setLocalPortraitName(String localPortraitName) {
		this.localPortraitName = localPortraitName;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public void setServerPortraitMD5(String serverPortraitMD5) {
		this.serverPortraitMD5 = serverPortraitMD5;
	}
	
	public void setServerPortraitName(String serverPortraitName) {
		this.serverPortraitName = serverPortraitName;
	}

	public void setUsername(String username) {
		this.username = username;
	}
}
