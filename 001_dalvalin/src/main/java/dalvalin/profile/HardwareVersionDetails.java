package dalvalin.profile;

import java.text.NumberFormat;

import dalvalin.profile.comm.utils.BinaryUtils;

/**
 * Contains the set of values that represent the physical memory and hardware version of the Dalvalin Profile. This
 * includes the Serial Number, Memory Type, and Switch state as well as the number of 4k blocks used within the HSET
 * file.
 *
 * 
 */
public class HardwareVersionDetails
{

    private int serialNumber;

    private HandsetMemoryType memoryType;

    private int storageBlockCount;

    private int voltInputRange;

    private SwitchOption aSwitch;

    private CalibrationData calibrationData;


    public HardwareVersionDetails()
    {
    }

    /**
     * C'tor for the details class.
     *
     * @param serialNumber
     * @param memoryNumber
     * @param storageBlockCount
     * @param voltInputRange
     * @param switchValue
     */
    public HardwareVersionDetails(int serialNumber, int memoryNumber, int storageBlockCount, int voltInputRange, int switchValue)
    {
        this.serialNumber = serialNumber;

        // Reverses getNumberForType: 8, 16 and 32 blocks map to the three types; any other count
        // becomes MEM_128K.
        switch (memoryNumber)
        {
            case 8:
                memoryType = HandsetMemoryType.MEM_128K;
                break;
            case 16:
                memoryType = HandsetMemoryType.MEM_256K;
                break;
            case 32:
                memoryType = HandsetMemoryType.MEM_512K;
                break;
            default:
                memoryType = HandsetMemoryType.MEM_128K;
        }

        this.storageBlockCount = storageBlockCount;
        this.voltInputRange = voltInputRange;
        // Only 0 means a latching switch; every other value is momentary.
        this.aSwitch = switchValue == 0 ? SwitchOption.LATCHING_POWER_SWITCH : SwitchOption.MOMENTARY_POWER_SWITCH;
    }

    @Override
    public boolean equals(Object o)
    {
        // Like CalibrationData, equality and hashing always throw.
        throw new UnsupportedOperationException("Equals");
    }

    @Override
    public int hashCode()
    {
        throw new UnsupportedOperationException("HashCode");
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder(20);
        sb.append(serialNumber).append(" ").append(memoryType).append(" ");
        sb.append(storageBlockCount).append(" ").append(voltInputRange).append(" ");
        sb.append(aSwitch);

        return sb.toString();
    }

    /**
     * This method returns the Formatted string that represents this collection of data for a HSETAnalysis file. The
     * string is the serial number followed by the memory type, the storage block count and the switch byte in hex, then
     * three "00" pairs: xxxxqqrrss000000 where
     *
     * xxxx = SERIAL NUMBER qq = MEMORY TYPE rr = STORAGEBlOCKS ss = SWITCH (bit 4 set for a 600 volt input range, bit 0
     * set for a momentary power switch)
     *
     * @return the HSETAnalysis value
     */
    public String getHSETAnalysisValue()
    {
        StringBuilder sb = new StringBuilder(16);
        NumberFormat nf = NumberFormat.getInstance();
        nf.setGroupingUsed(false);
        nf.setMinimumIntegerDigits(4);

        NumberFormat twoDigitFormat = NumberFormat.getInstance();
        twoDigitFormat.setGroupingUsed(false);
        twoDigitFormat.setMinimumIntegerDigits(2);


        // Serial is padded to four decimal digits, e.g. 42 gives "0042".
        sb.append(nf.format(this.serialNumber));                                      //xxxx

        int numberForType = HandsetMemoryType.getNumberForType(this.memoryType);
        // Padded to two hex digits, e.g. 8 gives "08" and 32 gives "20".
        sb.append(numberForType < 16 ? "0" + Integer.toHexString(numberForType) :
                Integer.toHexString(numberForType));                                  //qq
        // Padded to two hex digits like the memory type, e.g. 5 gives "05".
        sb.append(this.storageBlockCount < 16 ? "0" + Integer.toHexString(this.storageBlockCount) :
                Integer.toHexString(this.storageBlockCount));                         // rr

        int switchValue = 0;
        // Only exactly 600 sets bit 4; any other range leaves it clear.
        if (voltInputRange == 600)
        {
            switchValue = BinaryUtils.setBit(switchValue, 4, true);
        }
        if (aSwitch == SwitchOption.MOMENTARY_POWER_SWITCH)
        {
            switchValue = BinaryUtils.setBit(switchValue, 0, true);
        }
        // E.g. 600 volts with a momentary switch gives 0x11, written "11"; neither gives "00".
        sb.append(switchValue < 16 ? "0" + Integer.toHexString(switchValue) :
                Integer.toHexString(switchValue));                                     //ss

        // Three fixed "00" pairs end the value.
        sb.append("00");
        sb.append("00");
        sb.append("00");

        return sb.toString();
    }


    public int getSerialNumber()
    {
        return serialNumber;
    }

    public HandsetMemoryType getMemoryType()
    {
        return memoryType;
    }

    public int getStorageBlockCount()
    {
        return storageBlockCount;
    }

    public int getVoltInputRange()
    {
        return voltInputRange;
    }

    public SwitchOption getSwitch()
    {
        return aSwitch;
    }

    /**
     * Note this CALIBRATION DATA is also part of the Hardware version.
     *
     * @return the calibration data
     */
    public CalibrationData getCalibrationData()
    {
        return calibrationData;
    }

    public void setCalibrationData(CalibrationData calibrationData)
    {
        this.calibrationData = calibrationData;
    }
}
