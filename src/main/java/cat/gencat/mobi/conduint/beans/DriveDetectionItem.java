package cat.gencat.mobi.conduint.beans;

import java.io.Serializable;

/**
 * One activity recognition sample: the DetectedActivity type and its confidence (0 to 100).
 */
public class DriveDetectionItem implements Serializable{

	/**
	 * Generated Serial Version Id.
	 */
	private static final long serialVersionUID = 1L;
	
	private int type;
	private int confidence;
	
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public int getConfidence() {
		return confidence;
	}
	public void setConfidence(int confidence) {
		this.confidence = confidence;
	}

}
