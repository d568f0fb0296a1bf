/*
 * Holds a Profile's two calibration times and its array of calibration numbers, set either by a
 * constructor or later through the setters after a file load. The string constructor parses both
 * times with the shared Profile time format, and toString writes them back in that format followed
 * by four of the numbers. The array must have at least six entries before the gain and zero
 * getters or toString are used.
 */
package dalvalin.profile;

import java.text.ParseException;
import java.util.Date;

import dalvalin.profile.comm.utils.ProfileUtils;

/**
 * Simple class which holds the calibration data for the Dalvalin Profile.
 *
 */
public final class CalibrationData
{

    //nones of these values are final as we can set them from the file load
    private Date currentCalibrationTime;

    private Date voltageCalibrationTime;

    /**
     * Note the number of Calibration Numbers is always 6 from the Profile Firmware
     */
    private int[] calibrationNumbers;


    /**
     * Leaves every field null, so the number getters throw NullPointerException and toString fails
     * until all three are set.
     */
    public CalibrationData()
    {
    }

    public CalibrationData(Date currentCalibrationTime, Date voltageCalibrationTime, int[] calibrationNumbers)
    {
        this.currentCalibrationTime = currentCalibrationTime;
        this.voltageCalibrationTime = voltageCalibrationTime;
        this.calibrationNumbers = calibrationNumbers;
    }

    public CalibrationData(String currentTime, String voltageTime, int[] calibrationNumbers) throws ParseException
    {
        this.calibrationNumbers = calibrationNumbers;
        currentCalibrationTime = ProfileUtils.PROFILE_TIME_FORMAT.parse(currentTime);
        voltageCalibrationTime = ProfileUtils.PROFILE_TIME_FORMAT.parse(voltageTime);
    }

    /**
     * Any call throws, so instances cannot be compared or used as keys in hash-based collections.
     */
    @Override
    public boolean equals(Object o)
    {
        throw new UnsupportedOperationException("Equals");
    }

    @Override
    public int hashCode()
    {
        throw new UnsupportedOperationException("Hashcode");
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder(55);
        sb.append(ProfileUtils.PROFILE_TIME_FORMAT.format(currentCalibrationTime)).append(" ");
        sb.append(ProfileUtils.PROFILE_TIME_FORMAT.format(voltageCalibrationTime)).append(" ");
        // Entries at indices 2 and 3 are not printed.
        sb.append(getGainFactorFor20ACurrentChannel()).append(" ");
        sb.append(getGainFactorFor5ACurrentChannel()).append(" ");
        sb.append(getZeroFactorBatteryVoltageInputChannnel()).append(" ");
        sb.append(getGainFactorBatteryVoltageInputChannel());
        return sb.toString();
    }

    public Date getCurrentCalibrationTime()
    {
        return currentCalibrationTime;
    }


    public Date getVoltageCalibrationTime()
    {
        return voltageCalibrationTime;
    }

    public int[] getCalibrationNumbers()
    {
        // Returns the stored array itself, so a caller's changes to it alter this object.
        return calibrationNumbers;
    }

    public int getGainFactorFor20ACurrentChannel()
    {
        return this.calibrationNumbers[0];
    }

    public int getGainFactorFor5ACurrentChannel()
    {
        return this.calibrationNumbers[1];
    }

    /**
     * The zero factor is at index 4 and the gain factor is at index 5 of the array.
     */
    public int getZeroFactorBatteryVoltageInputChannnel()
    {
        return this.calibrationNumbers[4];
    }

    public int getGainFactorBatteryVoltageInputChannel()
    {
        return this.calibrationNumbers[5];
    }

    public void setCurrentCalibrationTime(Date currentCalibrationTime)
    {
        this.currentCalibrationTime = currentCalibrationTime;
    }

    public void setVoltageCalibrationTime(Date voltageCalibrationTime)
    {
        this.voltageCalibrationTime = voltageCalibrationTime;
    }

    public void setCalibrationNumbers(int[] calibrationNumbers)
    {
        this.calibrationNumbers = calibrationNumbers;
    }

}
