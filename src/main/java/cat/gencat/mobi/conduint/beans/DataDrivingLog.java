/*
 * Serializable record of one driving log entry: date, registered data, duration, device model and
 * system version, plus a drive-detection flag. Fields are plain get/set pairs with no validation.
 */
package cat.gencat.mobi.conduint.beans;

import java.io.Serializable;

public class DataDrivingLog implements Serializable{

	/**
	 * Generated Serial
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * All values are kept as preformatted strings, so no parsing or unit handling happens in this
	 * class.
	 */
	private String date;
	private String registerData;
	private String duration;
	private String mobileModel;
	private String versionSystem;
	private boolean driveDetection = false; // If is drive or is Bluetooth

	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public String getRegisterData() {
		return registerData;
	}
	public void setRegisterData(String registerData) {
		this.registerData = registerData;
	}
	public String getDuration() {
		return duration;
	}
	public void setDuration(String duration) {
		this.duration = duration;
	}
	public String getMobileModel() {
		return mobileModel;
	}
	public void setMobileModel(String mobileModel) {
		this.mobileModel = mobileModel;
	}

	public boolean isDriveDetection() {
		return driveDetection;
	}

	public void setDriveDetection(boolean driveDetection) {
		this.driveDetection = driveDetection;
	}

	public String getVersionSystem() {
		return versionSystem;
	}

	public void setVersionSystem(String versionSystem) {
		this.versionSystem = versionSystem;
	}
}
