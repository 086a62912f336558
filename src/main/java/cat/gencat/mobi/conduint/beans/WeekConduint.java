/*
 * Describes a week by its first and last day numbers plus a position used for painting.
 * positionToPaint starts at -1, not 0, so an instance that never had it set differs from one set
 * to position 0.
 */
package cat.gencat.mobi.conduint.beans;

public class WeekConduint {

	private int initialDay;
	private int finalDay;
	private int positionToPaint = -1;
	
	public int getInitialDay() {
		return initialDay;
	}
	public void setInitialDay(int initialDay) {
		this.initialDay = initialDay;
	}
	public int getFinalDay() {
		return finalDay;
	}
	public void setFinalDay(int finalDay) {
		this.finalDay = finalDay;
	}
	public int getPositionToPaint() {
		return positionToPaint;
	}
	public void setPositionToPaint(int positionToPaint) {
		this.positionToPaint = positionToPaint;
	}
	
	
}
