/*
 * Holds one boiler's readings, settings and error state as plain fields, filled and read through
 * setters and getters. The heating and hot-water limits are kept as numeric strings, with defaults
 * set in the constructor. They change only through setters that ignore "255" and any string
 * ValidateUtil.isNumbericString rejects, and are parsed with Integer.valueOf on every read. The
 * two target getters clamp the stored targets into those limits on each call, so a target set
 * before or after a limit change is always read against the current limits. Error state sits in
 * one inner Error object made by the constructor and overwritten in place by setError.
 */
package com.velnorio.model;

import com.velnorio.model.noritz.ValidateUtil;

import java.io.Serializable;

public class Boiler implements Serializable {
	
	/**
	 * Codes for workMode; setWorkMode stores any int without checking it against these.
	 */
	public static final int OFF_MODE = 2;
	public static final int SUMMER_MODE = 1;
	public static final int WINTER_MODE = 0;
	
	/**
	 * Codes for heatingTargetTempSettingOptions, which its setter also stores unchecked.
	 */
	public static final int AUTO_TEMP_SETTING = 0;
	public static final int MANUAL_TEMP_SETTING = 1;
	
	protected boolean isOnline;
	
	protected String model;
	
	/**
	 * Stored exactly as set; only getMaxHeatingTargetTemperature applies the limits.
	 */
	protected int maxHeatingTargetTemperature;
	
	protected float heatingTargetTemperature;
	protected float heatingCurrentTemperature;
	protected boolean heatingEnable;
	
	protected float heatingFlowTemperature;
	/**
	 * Stored exactly as set; only getDhwTargetTemperature applies the DHW limits.
	 */
	protected int dhwTargetTemperature;
	protected float dhwCurrentTemperature;
	
	protected boolean flameStatus;
	protected boolean heatingStatus;
	protected boolean dhwActive;
	
	protected float systemPressure;
	protected float outdoorProbeTemperature;
	protected float modulationRatio;
	protected float hotWaterFlowRate;
	
	protected int workMode;
	protected int heatingTargetTempSettingOptions;
	protected int otCmdStandNum;
	protected int dhwHours;
	protected int heatingHours;
	
	/**
	 * The setter keeps the caller's array reference and the getter hands back that same array.
	 */
	protected AlarmRecord[] alarmRecords;
	
	protected Error error;
	
	/**
	 * A non-static inner class, so each Error belongs to the Boiler that made it; its constructor
	 * is protected, so the Boiler constructor creates the one instance used.
	 */
	public class Error implements Serializable {
		public boolean status;
		public boolean locked;
		public int code;
		
		protected Error() {}
	}
	
	/**
	 * Kept as text so the setters can filter incoming strings; each getter parses them again on
	 * every call.
	 */
	private String MaxHeatingTempUpLimit;
	private String MaxHeatingTempLowLimit;
	protected String DHWMaxValue;
	protected String DHWMinValue;
	
	public Boiler() {
		error = new Error();
		
		MaxHeatingTempUpLimit = "80";
		MaxHeatingTempLowLimit = "30";
		
		DHWMaxValue = "60";
		DHWMinValue = "30";
	}
	
	public AlarmRecord[] getAlarmRecords() {
		return alarmRecords;
	}
	
	public int getDHWMaxValue() {
		return Integer.valueOf(DHWMaxValue);
	}
	
	public int getDHWMinValue() {
		return Integer.valueOf(DHWMinValue);
	}
	
	public float getDhwCurrentTemperature() {
		return dhwCurrentTemperature;
	}
	
	public int getDhwHours() {
		return dhwHours;
	}
	
	/**
	 * Clamps on read and never writes back. With the defaults 30..60, a stored 75 returns 60, 20
	 * returns 30, and 45 returns 45. Max is tested first, so if min were set to 50 and max to 40,
	 * a stored 45 returns 40 and a stored 35 returns 50.
	 */
	public int getDhwTargetTemperature() {
		if(this.dhwTargetTemperature > getDHWMaxValue()) {
			return getDHWMaxValue();
		} else if(this.dhwTargetTemperature < getDHWMinValue()) {
			return getDHWMinValue();
		} else {
			return dhwTargetTemperature;
		}
	}

	public int getErrorCode() {
		return error.code;
	}
	
	public float getHeatingCurrentTemperature() {
		return heatingCurrentTemperature;
	}

	public float getHeatingFlowTemperature() {
		return heatingFlowTemperature;
	}
	
	public int getHeatingHours() {
		return heatingHours;
	}

	public int getHeatingTargetTempSettingOptions() {
		return heatingTargetTempSettingOptions;
	}
	
	public float getHeatingTargetTemperature() {
		return heatingTargetTemperature;
	}

	public float getHotWaterFlowRate() {
		return hotWaterFlowRate;
	}
	
	/**
	 * Same clamping with the heating limits, by default 30..80. The int field starts at 0, so
	 * before any set this returns 30.
	 */
	public int getMaxHeatingTargetTemperature() {
		if(this.maxHeatingTargetTemperature > getMaxHeatingTempUpLimit()) {
			return getMaxHeatingTempUpLimit();
		} else if(this.maxHeatingTargetTemperature < getMaxHeatingTempLowLimit()) {
			return getMaxHeatingTempLowLimit();
		} else {
			return maxHeatingTargetTemperature;
		}
	}
	
	/**
	 * Floors the configured value at 30: a stored "20" reads as 30 and "35" reads as 35. The upper
	 * limit has no such floor.
	 */
	public int getMaxHeatingTempLowLimit() {
		return Integer.valueOf(MaxHeatingTempLowLimit) >= 30 ? Integer.valueOf(MaxHeatingTempLowLimit) : 30;
	}
	
	public int getMaxHeatingTempUpLimit() {
		return Integer.valueOf(MaxHeatingTempUpLimit);
	}

	public String getModel() {
		return model;
	}

	public float getModulationRatio() {
		return modulationRatio;
	}

	public int getOtCmdStandNum() {
		return otCmdStandNum;
	}

	public float getOutdoorProbeTemperature() {
		return outdoorProbeTemperature;
	}

	public float getSystemPressure() {
		return systemPressure;
	}

	public int getWorkMode() {
		return workMode;
	}
	
	public boolean isDhwActive() {
		return dhwActive;
	}
	
	public boolean isErrorLocked() {
		return error.locked;
	}
	
	public boolean isErrorStatus() {
		return error.status;
	}
	
	public boolean isFlameStatus() {
		return flameStatus;
	}
	
	public boolean isHeatingEnable() {
		return heatingEnable;
	}
	
	public boolean isHeatingStatus() {
		return heatingStatus;
	}
	
	public boolean isOnline() {
		return isOnline;
	}
	
	public void setAlarmRecords(AlarmRecord[] alarmRecords) {
		this.alarmRecords = alarmRecords;
	}
	
	/**
	 * Leaves the previous value in place when given "255" or a string
	 * ValidateUtil.isNumbericString rejects; the same filter guards the other three limit setters.
	 */
	public void setDHWMaxValue(String dHWMaxValue) {
		if(!"255".equalsIgnoreCase(dHWMaxValue) && ValidateUtil.isNumbericString(dHWMaxValue))
		DHWMaxValue = dHWMaxValue;
	}

	public void setDHWMinValue(String dHWMinValue) {
		if(!"255".equalsIgnoreCase(dHWMinValue) && ValidateUtil.isNumbericString(dHWMinValue))
		DHWMinValue = dHWMinValue;
	}

	public void setDhwActive(boolean dhwActive) {
		this.dhwActive = dhwActive;
	}

	public void setDhwCurrentTemperature(float dhwCurrentTemperature) {
		this.dhwCurrentTemperature = dhwCurrentTemperature;
	}

	public void setDhwHours(int dhwHours) {
		this.dhwHours = dhwHours;
	}

	public void setDhwTargetTemperature(int dhwTargetTemperature) {
		this.dhwTargetTemperature = dhwTargetTemperature;
	}
	
	/**
	 * Writes into the existing Error object instead of replacing it, so the three fields change
	 * together and the reference stays the same.
	 */
	public void setError(boolean status, boolean locked, int code) {
		this.error.status = status;
		this.error.locked = locked;
		this.error.code = code;
	}

	public void setFlameStatus(boolean flameStatus) {
		this.flameStatus = flameStatus;
	}

	public void setHeatingCurrentTemperature(float heatingCurrentTemperature) {
		this.heatingCurrentTemperature = heatingCurrentTemperature;
	}
	
	public void setHeatingEnable(boolean heatingEnable) {
		this.heatingEnable = heatingEnable;
	}

	public void setHeatingFlowTemperature(float heatingFlowTemperature) {
		this.heatingFlowTemperature = heatingFlowTemperature;
	}

	public void setHeatingHours(int heatingHours) {
		this.heatingHours = heatingHours;
	}

	public void setHeatingStatus(boolean heatingStatus) {
		this.heatingStatus = heatingStatus;
	}

	public void setHeatingTargetTempSettingOptions(int heatingTargetTempSettingOptions) {
		this.heatingTargetTempSettingOptions = heatingTargetTempSettingOptions;
	}
	
	public void setHeatingTargetTemperature(float heatingTargetTemperature) {
		this.heatingTargetTemperature = heatingTargetTemperature;
	}
	
	public void setHotWaterFlowRate(float hotWaterFlowRate) {
		this.hotWaterFlowRate = hotWaterFlowRate;
	}
	
	/**
	 * Writes the same field as setOnline.
	 */
	public void setIsOnline(boolean isOnline) {
		this.isOnline = isOnline;
	}
	
	public void setMaxHeatingTargetTemperature(int maxHeatingTargetTemperature) {
		this.maxHeatingTargetTemperature = maxHeatingTargetTemperature;
	}
	
	public void setMaxHeatingTempLowLimit(String maxHeatingTempLowLimit) {
		// A value that passes here is still raised to 30 when getMaxHeatingTempLowLimit reads it.
		if(!"255".equalsIgnoreCase(maxHeatingTempLowLimit) && ValidateUtil.isNumbericString(maxHeatingTempLowLimit))
			MaxHeatingTempLowLimit = maxHeatingTempLowLimit;
	}

	public void setMaxHeatingTempUpLimit(String maxHeatingTempUpLimit) {
		if(!"255".equalsIgnoreCase(maxHeatingTempUpLimit) && ValidateUtil.isNumbericString(maxHeatingTempUpLimit))
			MaxHeatingTempUpLimit = maxHeatingTempUpLimit;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public void setModulationRatio(float modulationRatio) {
		this.modulationRatio = modulationRatio;
	}

	/**
	 * Writes the same field as setIsOnline.
	 */
	public void setOnline(boolean isOnline) {
		this.isOnline = isOnline;
	}
	
	public void setOtCmdStandNum(int otCmdStandNum) {
		this.otCmdStandNum = otCmdStandNum;
	}

	public void setOutdoorProbeTemperature(float outdoorProbeTemperature) {
		this.outdoorProbeTemperature = outdoorProbeTemperature;
	}

	public void setSystemPressure(float systemPressure) {
		this.systemPressure = systemPressure;
	}
	
	public void setWorkMode(int workMode) {
		this.workMode = workMode;
	}
}
