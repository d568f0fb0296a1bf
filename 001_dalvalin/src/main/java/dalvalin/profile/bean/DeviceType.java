package dalvalin.profile.bean;

/**
 * Hibernate user type storing a Device in one VARCHAR column in its "code-serial" form (see
 * Device.valueOf), as Record does for device, device_l2 and device_l3. NULL maps to null.
 */
public class DeviceType extends StringFormUserType {

    @Override
    public Class<?> returnedClass() {
        return Device.class;
    }

    @Override
    protected String toStringForm(Object value) {
        // The value is never null here; the base class writes NULL for null.
        return value.toString();
    }

    @Override
    protected Object fromStringForm(String value) {
        // A blank column value also gives null, not only a NULL one.
        return Device.valueOf(value);
    }

    /**
     * A copy keeps the product itself: the code of the string form does not tell every product
     * apart.
     */
    @Override
    public Object deepCopy(Object value) {
        if (value == null) {
            return null;
        }
        Device device = (Device) value;
        return new Device(device.getProduct(), device.getSerial());
    }
}
