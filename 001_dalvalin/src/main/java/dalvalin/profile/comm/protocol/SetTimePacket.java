/*
 * Sends the device a date and time to set its clock to. serializePacket writes three fixed bytes
 * and six date fields taken from a Calendar, then a checksum over the header value and those nine
 * bytes. The reply carries no body, and checkRespose only checks its type.
 */
package dalvalin.profile.comm.protocol;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;

import dalvalin.profile.comm.io.ProfileDataInputStream;
import dalvalin.profile.comm.utils.ProfileUtils;

public class SetTimePacket extends AbstractPacket {
    /**
     * Must be set through the Date constructor before serialization; the boolean constructor
     * leaves it null, and Calendar.setTime throws on null.
     */
    private Date timetoSet;

    public SetTimePacket(Date timeToSet) {
        this(true);
        this.timetoSet = timeToSet;
    }

    public SetTimePacket(boolean isCommand) {
        super(isCommand);
    }

    public SetTimePacket(InputStream in, boolean isCommand) throws IOException {
        super(in, isCommand);
    }

    protected void checkRespose(AbstractPacket packet) throws IOException {
        if (!(packet instanceof SetTimePacket)) {
            throw new InvalidResponseException("Wrong packet type");
        }
    }

    public byte getPacketHeader() {
        return 83;
    }

    protected void parsePacketBody(ProfileDataInputStream in) throws IOException {
    }

    protected void serializePacket(DataOutputStream out) throws IOException {
        // Mirrors the bytes written below, with the header value 83 in front because the checksum
        // covers it but it isn't written here.
        byte[] data = new byte[10];
        data[0] = 83;
        data[1] = 84;
        data[2] = 77;
        data[3] = 69;
        out.writeByte(84);
        out.writeByte(77);
        out.writeByte(69);
        // Calendar.getInstance uses the default time zone, so the fields are local time.
        Calendar cal = Calendar.getInstance();
        cal.setTime(this.timetoSet);
        // The year is sent as an offset from 2000, and writeByte keeps only its low 8 bits.
        int year = cal.get(Calendar.YEAR) - 2000;
        data[4] = (byte)year;
        out.writeByte(year);
        // Calendar months start at 0, so adding one gives 1-12.
        int month = cal.get(Calendar.MONTH) + 1;
        data[5] = (byte)month;
        out.writeByte(month);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        data[6] = (byte)day;
        out.writeByte(day);
        // HOUR_OF_DAY gives 0-23, so no AM/PM flag is needed.
        int hh24 = cal.get(Calendar.HOUR_OF_DAY);
        data[7] = (byte)hh24;
        out.writeByte(hh24);
        int mi = cal.get(Calendar.MINUTE);
        data[8] = (byte)mi;
        out.writeByte(mi);
        int ss = cal.get(Calendar.SECOND);
        data[9] = (byte)ss;
        out.writeByte(ss);
        out.write(ProfileUtils.computeChecksumByte(data));
    }
}
