/*
 * Event-bus message with the calibration done and due dates, either of which may be null, and a
 * record count; updateCalibrationInfo consumes it.
 */
package dalvalin.replaypro.p3reader.busevents;

import java.util.Date;

public class DatabaseReadEvent {

	private int recordCount;
	private Date calibrationDue;
	private Date calibrationDone;

	/**
	 * Takes done before due, the reverse of the field order.
	 */
	public DatabaseReadEvent(Date calibrationDone, Date calibrationDue, int recordCount) {
		this.calibrationDone = calibrationDone;
		this.calibrationDue = calibrationDue;
		this.recordCount = recordCount;
	}
	public int getRecordCount() {
		return this.recordCount;
	}
	public Date getCalibrationDone() {
		return this.calibrationDone;
	}
	
	public Date getCalibrationDue() {
		return this.calibrationDue;
	}
}
