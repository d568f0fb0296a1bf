package dalvalin.profile.bean;

import java.io.Serializable;

import dalvalin.common.Formats;

/**
 * A recording device: its product and serial number. The string form is "code-serial", for
 * example "100-1234" for a P3 with serial 1234; valueOf reads it back.
 */
public class Device implements Comparable<Device>, Serializable {

    /**
     * Starts as UNKNOWN, so equals, hashCode and toString of a device from the no-argument
     * constructor can call getCode.
     */
    private Product product = Product.UNKNOWN;
    private int serial;

    public Device() {
    }

    public Device(Product product, int serial) {
        this.product = product;
        this.serial = serial;
    }

    /**
     * Parses the "code-serial" form written by toString. A null or blank string gives null, as an
     * absent L2/L3 device is stored that way. The product comes from Product.getProductByCode, so
     * code 89 reads back as P2.
     */
    public static Device valueOf(String str) {
        if (str == null || str.trim().length() == 0) {
            return null;
        }
        String s = str.trim();
        // The first '-' splits, so "100--5" reads serial -5. Without a '-', substring throws
        // StringIndexOutOfBoundsException; non-numeric parts throw NumberFormatException.
        int separator = s.indexOf('-');
        int code = Integer.parseInt(s.substring(0, separator).trim());
        int serial = Integer.parseInt(s.substring(separator + 1).trim());
        return new Device(Product.getProductByCode(code), serial);
    }

    public Product getProduct() {
        return product;
    }

    public void setProduct(Product product) {
        this.product = product;
    }

    public int getSerial() {
        return serial;
    }

    public void setSerial(int serial) {
        this.serial = serial;
    }

    /**
     * The serial zero-padded to four digits, for example 7 gives "0007".
     */
    public String getFormattedSerial() {
        return Formats.DEVICE_SERIAL_FORMAT.format(serial);
    }

    /**
     * Devices are the same when their product code and serial match. The code is compared rather
     * than the product, because P1 and P2 share code 89 and the stored form keeps only the code.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof Device))
            return false;
        Device other = (Device) obj;
        return product.getCode() == other.product.getCode() && serial == other.serial;
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, the code and the serial, so equal devices hash alike.
        return 31 * product.getCode() + serial;
    }

    /**
     * Orders by product code, then serial.
     */
    @Override
    public int compareTo(Device other) {
        // Agrees with equals, which also compares only the code and the serial.
        int result = Integer.compare(product.getCode(), other.product.getCode());
        if (result != 0) {
            return result;
        }
        return Integer.compare(serial, other.serial);
    }

    @Override
    public String toString() {
        // Writes the code, not the product, so a P1 and a P2 with the same serial give the same
        // string.
        return product.getCode() + "-" + serial;
    }
}
