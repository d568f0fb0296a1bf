/*
 * Lists the known products, each with a numeric code and the maximum current and voltage expressed
 * in machine units. Two static lookups map either a firmware software version or a product code
 * back to a constant, and they use different rules.
 */
package dalvalin.profile.bean;

public enum Product {

    /**
     * P1 and P2 carry the same code and limits; only P3 has a current limit of 32768.
     */
    P1(89, 4080, 32768),

    P2(89, 4080, 32768),

    P3(100, 32768, 32768),

    //Unknown
    UNKNOWN(0, 4080, 32768);

    private int maxCurrentMachineUnits;
    private int maxVoltageMachineUnits;
    private int code;

    Product(int code, int maxCurrentMachineUnits, int maxVoltageMachineUnits) {
        this.code = code;
        this.maxCurrentMachineUnits = maxCurrentMachineUnits;
        this.maxVoltageMachineUnits = maxVoltageMachineUnits;
    }

    public int getCode() {
        return code;
    }

    public int getMaxCurrentMachineUnits() {
        return maxCurrentMachineUnits;
    }

    public int getMaxVoltageMachineUnits() {
        return maxVoltageMachineUnits;
    }

    /**
     * Returns the product based on the firmware software version.
     */
    public static Product getProductBySoftwareVersion(int softwareVersion) {

        //410 to 440 belong to P1.
        if (softwareVersion >= 410 && softwareVersion <= 440) {
            return P1;
        }
        //500 and above belong to P2.
        if (softwareVersion >= 500) {
            return P2;
        }

        //A version of 0 is treated as P1.
        if (softwareVersion == 0) {
            return P1;
        }

        // Versions 1 to 409, 441 to 499 and negative values reach this point, so for example 450
        // returns UNKNOWN.
        return UNKNOWN;
    }

    /**
     * Only 0 gives UNKNOWN; 87, 89 and any unlisted code give P2, so this lookup never returns P1
     * even though P1's code is 89.
     */
    public static Product getProductByCode(int code) {
        switch (code) {
            case 0:
                return UNKNOWN;
            case 87:
                return P2;
            case 89:
                return P2;
            case 100:
                return P3;
            default:
                return P2;
        }
    }
}
