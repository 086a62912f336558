/*
 * Serializable drive-detection state: a conduint-mode flag, false by default, and an array of
 * DriveDetectionItem sized by Constants.DRIVE_DETECTION_NUMBER_ITEMS_ARRAY (15), whose slots start
 * null.
 */
package cat.gencat.mobi.conduint.beans;

import java.io.Serializable;

public class DriveDetection implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean modeConduint = false;

	/**
	 * The setter replaces the whole array reference, so a replacement is not held to the 15-slot
	 * length.
	 */
	private DriveDetectionItem[] driveArray = new DriveDetectionItem[Constants.DRIVE_DETECTION_NUMBER_ITEMS_ARRAY];

	public DriveDetectionItem[] getDriveArray() {
		return driveArray;
	}

	public void setDriveArray(DriveDetectionItem[] driveArray) {
		this.driveArray = driveArray;
	}

	public boolean isModeConduint() {
		return modeConduint;
	}

	public void setModeConduint(boolean modeConduint) {
		this.modeConduint = modeConduint;
	}
}
