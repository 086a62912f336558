/*
 * Serializable user settings: Bluetooth and drive-detection switches, auto-reply on or off with
 * its message, whether auto-reply applies in the same country and while roaming, and acceptance of
 * the legal advice. A fresh instance has every flag false and a null message;
 * ConfigurationBO.getPreferences fills defaults from Constants when nothing is stored.
 */
package cat.gencat.mobi.conduint.beans;

import java.io.Serializable;

public class PreferencesConduint implements Serializable{

	/**
	 * Generated Serial Version Id.
	 */
	private static final long serialVersionUID = 1L;
	
	private boolean bluetooth;
	private boolean driveDetection;
	private boolean autoReply;
	private boolean autoReplyInSameCountry;
	private boolean autoReplyRoaming;
	/**
	 * ConfigurationBO sets no default for this flag, so it stays false until set.
	 */
	private boolean acceptLegalAdvice;
	private String autoReplyMessage;
	
	public boolean isBluetooth() {
		return bluetooth;
	}
	public void setBluetooth(boolean bluetooth) {
		this.bluetooth = bluetooth;
	}
	public boolean isAutoReply() {
		return autoReply;
	}
	public void setAutoReply(boolean autoreply) {
		this.autoReply = autoreply;
	}
	public String getAutoReplyMessage() {
		return autoReplyMessage;
	}
	public void setAutoReplyMessage(String autoreplyMessage) {
		this.autoReplyMessage = autoreplyMessage;
	}
	public boolean isAcceptLegalAdvice() {
		return acceptLegalAdvice;
	}
	public void setAcceptLegalAdvice(boolean acceptLegalAdvice) {
		this.acceptLegalAdvice = acceptLegalAdvice;
	}
	public boolean isAutoReplyInSameCountry() {
		return autoReplyInSameCountry;
	}
	public void setAutoReplyInSameCountry(boolean autoReplyInSameCountry) {
		this.autoReplyInSameCountry = autoReplyInSameCountry;
	}
	public boolean isAutoReplyRoaming() {
		return autoReplyRoaming;
	}
	public void setAutoReplyRoaming(boolean autoReplyRoaming) {
		this.autoReplyRoaming = autoReplyRoaming;
	}
	public boolean isDriveDetection() {
		return driveDetection;
	}
	public void setDriveDetection(boolean driveDetection) {
		this.driveDetection = driveDetection;
	}
	

}
