/*
 * Holds one set of phase measurements as doubles, together with an int of bit flags recording
 * which of them have been marked as modified. Every value starts at -1, and the validity checks
 * treat only values above zero as set, so both -1 and 0 read as unset. The modification flags are
 * read and written through BinaryUtils at the bit positions named by the constants, and they are
 * independent of the values themselves: setting a value does not set its flag. Equality compares
 * the values with a tolerance but the flags exactly, and the hash uses only the flags.
 */
package dalvalin.profile.bean;

import java.io.Serializable;

import dalvalin.common.utils.MathUtils;
import dalvalin.profile.comm.utils.BinaryUtils;

public class PhaseResults implements Serializable {

    /**
     * Bit indexes into modFlags, each used by one pair of set and is methods below; indexes 1 and
     * 2 have no named constant here.
     */
    private static final int MCON_MOD_BIT = 0;
    private static final int LATCH_MOD_BIT = 3;
    private static final int BFFR_MOD_BIT = 4;
    private static final int ACON_MOD_BIT = 5;
    private static final int END_MOD_BIT = 6;

    private double latch;
    private double ipk;
    private double iplt;
    private double buffer;
    private double acon;
    private double end;
    private double vIni;
    private double vMin;
    private double mainCon;

    //Bit flags (see the *_MOD_BIT constants) telling which values have been modified
    private int modFlags;

    /**
     * -1 marks every value as unset, so hasValue and the is*Valid checks return false until a
     * positive value is stored.
     */
    public PhaseResults() {
        latch = -1;
        ipk = -1;
        iplt = -1;
        buffer = -1;
        acon = -1;
        end = -1;
        vIni = -1;
        vMin = -1;
        mainCon = -1;
        modFlags = 0;
    }

    /**
     * All fields are primitives, so the copy shares no state with the source and later changes to
     * either leave the other untouched.
     */
    public PhaseResults(PhaseResults otherResults) {
        latch = otherResults.latch;
        ipk = otherResults.ipk;
        iplt = otherResults.iplt;
        buffer = otherResults.buffer;
        acon = otherResults.acon;
        end = otherResults.end;
        vIni = otherResults.vIni;
        vMin = otherResults.vMin;
        mainCon = otherResults.mainCon;
        modFlags = otherResults.modFlags;
    }

    public void setMConModified(boolean modified) {
        // setBit returns the updated int and the field is reassigned, because the int argument is
        // passed by value.
        modFlags = BinaryUtils.setBit(modFlags, MCON_MOD_BIT, modified);
    }

    public boolean isMConModified() {
        return BinaryUtils.isBitSet(modFlags, MCON_MOD_BIT);
    }

    public boolean isEndTimeModified() {
        return BinaryUtils.isBitSet(modFlags, END_MOD_BIT);
    }

    public void setEndTimeModified(boolean modified) {
        modFlags = BinaryUtils.setBit(modFlags, END_MOD_BIT, modified);
    }

    public boolean isAConModified() {
        return BinaryUtils.isBitSet(modFlags, ACON_MOD_BIT);
    }

    public void setAConModified(boolean modified) {
        modFlags = BinaryUtils.setBit(modFlags, ACON_MOD_BIT, modified);
    }

    public boolean isLatchModified() {
        return BinaryUtils.isBitSet(modFlags, LATCH_MOD_BIT);
    }

    public void setLatchTimeModified(boolean modified) {
        modFlags = BinaryUtils.setBit(modFlags, LATCH_MOD_BIT, modified);
    }

    public boolean isBufferTimeModified() {
        return BinaryUtils.isBitSet(modFlags, BFFR_MOD_BIT);
    }

    public void setBufferModified(boolean modified) {
        modFlags = BinaryUtils.setBit(modFlags, BFFR_MOD_BIT, modified);
    }

    /**
     * No validity check is made, so an unset side takes part as -1: acon 12.5 with buffer 4.0
     * gives 8.5, but acon 12.5 with buffer unset gives 13.5.
     */
    public double getBuffer2ACon() {
        return acon - buffer;
    }

    /**
     * Returns true if any of the phase results other than the main contact has been set
     */
    public boolean hasValue() {
        // Each value counts only when above zero, and mainCon is left out, so a result holding
        // only mainCon 5.0 returns false.
        return isLatchValid() || ipk > 0.0 || iplt > 0.0 || isBufferValid() ||
                acon > 0.0 || end > 0.0 || vIni > 0.0 || vMin > 0.0;
    }

    /**
     * Returns true if the latch time has been set
     */
    public boolean isLatchValid() {
        return latch > 0.0;
    }

    /**
     * Returns true if the buffer time has been set
     */
    public boolean isBufferValid() {
        return buffer > 0.0;
    }

    /**
     * Uses the same above-zero rule as the other validity checks, so 0 counts as unset.
     */
    public boolean isMainContactValid() {
        return mainCon > 0.0;
    }

    public double getLatch() {
        return latch;
    }

    public void setLatch(double latch) {
        this.latch = latch;
    }

    public double getIpk() {
        return ipk;
    }

    public void setIpk(double ipk) {
        this.ipk = ipk;
    }

    public double getIplt() {
        return iplt;
    }

    public void setIplt(double iplt) {
        this.iplt = iplt;
    }

    public double getBuffer() {
        return buffer;
    }

    public void setBuffer(double buffer) {
        this.buffer = buffer;
    }

    public double getAcon() {
        return acon;
    }

    public void setAcon(double acon) {
        this.acon = acon;
    }

    public double getEnd() {
        return end;
    }

    public void setEnd(double end) {
        this.end = end;
    }

    public double getvIni() {
        return vIni;
    }

    public void setVIni(double vIni) {
        this.vIni = vIni;
    }

    public double getvMin() {
        return vMin;
    }

    public void setVMin(double vMin) {
        this.vMin = vMin;
    }

    public double getMainCon() {
        return mainCon;
    }

    public void setMainCon(double mainCon) {
        this.mainCon = mainCon;
    }

    public int getModFlags() {
        return modFlags;
    }

    /**
     * Replaces all flags at once, including bits that have no named constant, which the typed
     * setters never touch.
     */
    public void setModFlags(int modFlags) {
        this.modFlags = modFlags;
    }

    /**
     * Only the flags are hashed: equals compares the values with a tolerance of 0.01, so hashing
     * them would give equal objects different hash codes.
     */
    @Override
    public int hashCode() {
        // equals requires identical modFlags, so equal objects always get equal hash codes;
        // objects that differ only in their values share a hash code.
        return 31 + modFlags;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Uses an exact class match rather than instanceof, so an instance of a subclass never
        // equals a plain PhaseResults.
        if (getClass() != obj.getClass())
            return false;
        PhaseResults other = (PhaseResults) obj;
        // Values within 0.01 of each other compare equal, for example 1.000 and 1.005.
        if (!MathUtils.equals(acon, other.acon, 0.01))
            return false;
        if (!MathUtils.equals(buffer, other.buffer, 0.01))
            return false;
        if (!MathUtils.equals(end, other.end, 0.01))
            return false;
        if (!MathUtils.equals(ipk, other.ipk, 0.01))
            return false;
        if (!MathUtils.equals(iplt, other.iplt, 0.01))
            return false;
        if (!MathUtils.equals(latch, other.latch, 0.01))
            return false;
        if (!MathUtils.equals(mainCon, other.mainCon, 0.01))
            return false;
        if (!MathUtils.equals(vIni, other.vIni, 0.01))
            return false;
        if (!MathUtils.equals(vMin, other.vMin, 0.01))
            return false;
        // Flags are compared exactly, with no tolerance, so two results with the same values but
        // different modification marks are unequal.
        if (modFlags != other.modFlags)
            return false;
        return true;
    }
}
