/*
 * Maps one measurement record to the Hibernate entity table record_data. The record has nine
 * Recording channels: current, voltage and ac for phases L1 to L3. Each channel is embedded as a
 * pair of data and metadata columns. The getters create an empty Recording on demand so callers
 * never get null, while equals and the lifecycle callbacks read the fields directly and skip null
 * channels. The classic Lifecycle hooks pass load, save and update on to each non-null channel.
 * Static helpers turn packed range bits into voltage and current full-scale values and scale raw
 * voltage samples.
 */
package dalvalin.profile.bean;

import java.io.Serializable;

import javax.persistence.AttributeOverride;
import javax.persistence.AttributeOverrides;
import javax.persistence.Column;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.CallbackException;
import org.hibernate.Session;
import org.hibernate.classic.Lifecycle;

@Entity
@Table(name = "record_data")
public class Recordings implements Cloneable, Lifecycle {

	/**
	 * Both constants evaluate to Short.SIZE / 8 = 16 / 8 = 2 bytes per sample.
	 */
	public static final int BYTES_PER_I_SAMPLE = Short.SIZE / 8;
	public static final int BYTES_PER_V_SAMPLE = Short.SIZE / 8;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	/**
	 * The database generates this identity key and it is never written on update; equals and clone
	 * both leave it out.
	 */
	protected @Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "id", updatable = false, nullable = false)
	Long id;
	/**
	 * All nine channels are the same embeddable type, so each one maps its data and properties
	 * attributes onto its own column pair, here current_L1 and current_L1_meta. Without these
	 * overrides the nine embeddings would map to the same column names.
	 */
	private @Embedded
	@AttributeOverrides(
	{
			@AttributeOverride(name = "data", column = @Column(name = "current_L1")),

			@AttributeOverride(name = "properties", column = @Column(name = "current_L1_meta"))
	})
	Recording currentL1;
	private @Embedded
	@AttributeOverrides(
	{
			@AttributeOverride(name = "data", column = @Column(name = "current_L2")),

			@AttributeOverride(name = "properties", column = @Column(name = "current_L2_meta"))
	})
	Recording currentL2;
	private @Embedded
	@AttributeOverrides(
	{
			@AttributeOverride(name = "data", column = @Column(name = "current_L3")),

			@AttributeOverride(name = "properties", column = @Column(name = "current_L3_meta"))
	})
	Recording currentL3;
	private @Embedded
	@AttributeOverrides(
	{
			@AttributeOverride(name = "data", column = @Column(name = "voltage_L1")),

			@AttributeOverride(name = "properties", column = @Column(name = "voltage_L1_meta"))
	})
	Recording voltageL1;
	private @Embedded
	@AttributeOverrides(
	{
			@AttributeOverride(name = "data", column = @Column(name = "voltage_L2")),

			@AttributeOverride(name = "properties", column = @Column(name = "voltage_L2_meta"))
	})
	Recording voltageL2;
	private @Embedded
	@AttributeOverrides(
	{
			@AttributeOverride(name = "data", column = @Column(name = "voltage_L3")),

			@AttributeOverride(name = "properties", column = @Column(name = "voltage_L3_meta"))
	})
	Recording voltageL3;
	private @Embedded
	@AttributeOverrides(
	{
			@AttributeOverride(name = "data", column = @Column(name = "ac_L1")),

			@AttributeOverride(name = "properties", column = @Column(name = "ac_L1_meta"))
	})
	Recording acL1;
	private @Embedded
	@AttributeOverrides(
	{
			@AttributeOverride(name = "data", column = @Column(name = "ac_L2")),

			@AttributeOverride(name = "properties", column = @Column(name = "ac_L2_meta"))
	})
	Recording acL2;
	private @Embedded
	@AttributeOverrides(
	{
			@AttributeOverride(name = "data", column = @Column(name = "ac_L3")),

			@AttributeOverride(name = "properties", column = @Column(name = "ac_L3_meta"))
	})
	Recording acL3;

	public Recordings() {

		super();
	}

	/**
	 * Takes the smallest positive start sample number among the three current channels only;
	 * voltage and ac channels are ignored, and a start of 0 or less is skipped. Example: starts of
	 * 0, 120 and 80 give 80. If no current channel has data with a positive start, the
	 * Integer.MAX_VALUE sentinel survives and 0 is returned. The has* calls fill null current
	 * fields with empty Recordings.
	 */
	public int getFirstStartSampleNumber() {

		int firstSampleNr = Integer.MAX_VALUE;
		if (this.hasCurrentL1() && this.getCurrentL1().getStartSampleNr() > 0) {
			firstSampleNr = Math.min(firstSampleNr, this.getCurrentL1().getStartSampleNr());
		}
		if (this.hasCurrentL2() && this.getCurrentL2().getStartSampleNr() > 0) {
			firstSampleNr = Math.min(firstSampleNr, this.getCurrentL2().getStartSampleNr());
		}
		if (this.hasCurrentL3() && this.getCurrentL3().getStartSampleNr() > 0) {
			firstSampleNr = Math.min(firstSampleNr, this.getCurrentL3().getStartSampleNr());
		}
		return firstSampleNr == Integer.MAX_VALUE ? 0 : firstSampleNr;
	}

	/**
	 * A phase counts as recorded when its current or voltage channel has data; ac channels do not
	 * count.
	 */
	public boolean hasL1Recordings() {

		return hasCurrentL1() || hasVoltageL1();
	}

	public boolean hasL2Recordings() {

		return hasCurrentL2() || hasVoltageL2();
	}

	public boolean hasL3Recordings() {

		return hasCurrentL3() || hasVoltageL3();
	}

	/**
	 * The has* checks go through the lazy getters, so calling one puts an empty Recording into a
	 * null field. That changes how the lifecycle callbacks see the field afterwards.
	 */
	public boolean hasCurrentL1() {

		return this.getCurrentL1().size() > 0;
	}

	public boolean hasCurrentL2() {

		return this.getCurrentL2().size() > 0;
	}

	public boolean hasCurrentL3() {

		return this.getCurrentL3().size() > 0;
	}

	public boolean hasVoltageL1() {

		return this.getVoltageL1().size() > 0;
	}

	public boolean hasVoltageL2() {

		return this.getVoltageL2().size() > 0;
	}

	public boolean hasVoltageL3() {

		return this.getVoltageL3().size() > 0;
	}

	public boolean hasACL1() {

		return this.getAcL1().size() > 0;
	}

	public boolean hasACL2() {

		return this.getAcL2().size() > 0;
	}

	public boolean hasACL3() {

		return this.getAcL3().size() > 0;
	}

	/**
	 * Switching on a null phase throws NullPointerException, and any Phase constant other than L1,
	 * L2 or L3 reaches the IllegalArgumentException. Like the field getters, this fills a null
	 * channel with an empty Recording.
	 */
	public Recording getVoltage(Phase phase) {

		switch (phase) {
			case L1:
				return getVoltageL1();
			case L2:
				return getVoltageL2();
			case L3:
				return getVoltageL3();
			default:
				throw new IllegalArgumentException();
		}
	}

	/**
	 * Same dispatch as getVoltage, over the current channels.
	 */
	public Recording getCurrent(Phase phase) {

		switch (phase) {
			case L1:
				return getCurrentL1();
			case L2:
				return getCurrentL2();
			case L3:
				return getCurrentL3();
			default:
				throw new IllegalArgumentException();
		}
	}

	public Recording getAC(Phase phase) {

		switch (phase) {
			case L1:
				return getAcL1();
			case L2:
				return getAcL2();
			case L3:
				return getAcL3();
			default:
				throw new IllegalArgumentException();
		}
	}

	/**
	 * Every call throws UnsupportedOperationException, so an instance has no text form for logging
	 * or string concatenation.
	 */
	@Override
	public String toString() {

		throw new UnsupportedOperationException();
	}

	/**
	 * All nine getters follow the same lazy pattern. A null field, as after construction or after
	 * a setter call with null, is replaced by a new empty Recording that stays in the field, so
	 * the result is never null.
	 */
	public Recording getCurrentL1() {

		if (this.currentL1 == null) {
			this.currentL1 = new Recording();
		}

		return this.currentL1;
	}

	/**
	 * Null is accepted here. The next getter call replaces it with an empty Recording, but equals
	 * and the lifecycle callbacks still see null until then.
	 */
	public void setCurrentL1(Recording value) {

		this.currentL1 = value;
	}

	public Recording getCurrentL2() {

		if (this.currentL2 == null) {
			this.currentL2 = new Recording();
		}

		return this.currentL2;
	}

	public void setCurrentL2(Recording value) {

		this.currentL2 = value;
	}

	public Recording getCurrentL3() {

		if (this.currentL3 == null) {
			this.currentL3 = new Recording();
		}

		return this.currentL3;
	}

	public void setCurrentL3(Recording value) {

		this.currentL3 = value;
	}

	public Recording getVoltageL1() {

		if (this.voltageL1 == null) {
			this.voltageL1 = new Recording();
		}

		return this.voltageL1;
	}

	public void setVoltageL1(Recording value) {

		this.voltageL1 = value;
	}

	public Recording getVoltageL2() {

		if (this.voltageL2 == null) {
			this.voltageL2 = new Recording();
		}

		return this.voltageL2;
	}

	public void setVoltageL2(Recording value) {

		this.voltageL2 = value;
	}

	public Recording getVoltageL3() {

		if (this.voltageL3 == null) {
			this.voltageL3 = new Recording();
		}
		return this.voltageL3;
	}

	public void setVoltageL3(Recording value) {

		this.voltageL3 = value;
	}

	public Recording getAcL1() {

		if (this.acL1 == null) {
			this.acL1 = new Recording();
		}

		return this.acL1;
	}

	public void setAcL1(Recording value) {

		this.acL1 = value;
	}

	public Recording getAcL2() {

		if (this.acL2 == null) {
			this.acL2 = new Recording();
		}

		return this.acL2;
	}

	public void setAcL2(Recording value) {

		this.acL2 = value;
	}

	public Recording getAcL3() {

		if (this.acL3 == null) {
			this.acL3 = new Recording();
		}

		return this.acL3;
	}

	public void setAcL3(Recording value) {

		this.acL3 = value;
	}

	/**
	 * Reads the voltage range index from bits 4 to 6 of rangeBits. Example: 0x25 gives (0x25 >> 4)
	 * & 7 = 2, so the result is 75.0. Indices 4 to 7 fall back to 300.0, the same as index 0.
	 */
	public static double VoltageRange(int rangeBits) {

		switch ((rangeBits >> 4) & 0x07) {
			case 0:
				return 300.0;
			case 1:
				return 150.0;
			case 2:
				return 75.0;
			case 3:
				return 40.0;
			default:
				return 300.0;
		}
	}

	/**
	 * Every call throws UnsupportedOperationException, so instances cannot be stored in hash-based
	 * sets or maps.
	 */
	@Override
	public int hashCode() {

		throw new UnsupportedOperationException();
	}

	/**
	 * A null field counts as an empty Recording, as in Recording.equals(null), on either side.
	 * Fields are read directly, so neither object gets an empty Recording here.
	 */
	@Override
	public boolean equals(Object obj) {

		// Compares only the nine channels, in ac, current, voltage order, and stops at the first
		// mismatch. The id is not compared, so a saved record and an unsaved copy holding the same
		// data are equal.
		if (this == obj)
			return true;
		if (!(obj instanceof Recordings))
			return false;
		Recordings other = (Recordings) obj;
		if (acL1 == null) {
			if (other.acL1 != null && !other.acL1.equals(acL1))
				return false;
		}
		else if (!acL1.equals(other.acL1))
			return false;
		if (acL2 == null) {
			if (other.acL2 != null && !other.acL2.equals(acL2))
				return false;
		}
		else if (!acL2.equals(other.acL2))
			return false;
		if (acL3 == null) {
			if (other.acL3 != null && !other.acL3.equals(acL3))
				return false;
		}
		else if (!acL3.equals(other.acL3))
			return false;
		if (currentL1 == null) {
			if (other.currentL1 != null && !other.currentL1.equals(currentL1))
				return false;
		}
		else if (!currentL1.equals(other.currentL1))
			return false;
		if (currentL2 == null) {
			if (other.currentL2 != null && !other.currentL2.equals(currentL2))
				return false;
		}
		else if (!currentL2.equals(other.currentL2))
			return false;
		if (currentL3 == null) {
			if (other.currentL3 != null && !other.currentL3.equals(currentL3))
				return false;
		}
		else if (!currentL3.equals(other.currentL3))
			return false;
		if (voltageL1 == null) {
			if (other.voltageL1 != null && !other.voltageL1.equals(voltageL1))
				return false;
		}
		else if (!voltageL1.equals(other.voltageL1))
			return false;
		if (voltageL2 == null) {
			if (other.voltageL2 != null && !other.voltageL2.equals(voltageL2))
				return false;
		}
		else if (!voltageL2.equals(other.voltageL2))
			return false;
		if (voltageL3 == null) {
			if (other.voltageL3 != null && !other.voltageL3.equals(voltageL3))
				return false;
		}
		else if (!voltageL3.equals(other.voltageL3))
			return false;
		return true;
	}

	/**
	 * Uses the same bits 4 to 6 index as VoltageRange and shifts rawValue left by 7 minus that
	 * index, then scales to 300.0 over 32768. Example: index 0 and rawValue 256 give 256 << 7 =
	 * 32768, and 32768 * 300.0 / 32768 = 300.0; at index 2, a rawValue of 1024 gives the same
	 * result. The shift is done in int before the double multiply, so the shifted value must fit
	 * in 32 bits.
	 */
	public static double ScaledVoltageP2AnalysisValue(int rangeBits, int rawValue) {

		return (rawValue << (7 - ((rangeBits >> 4) & 0x07))) * 300.0d / 32768;
	}

	/**
	 * Takes the current range index from the low three bits and lowers every index except 2 by one
	 * before the lookup. Traced: raw 0 and 1 give 20.0, raw 2 and 3 give 5.0, raw 4 gives 2.5, and
	 * raw 5 to 7 fall to the default 20.0.
	 */
	public static double CurrentRange(int rangeBits) {

		int index = rangeBits & 0x07;
		if (index != 2)
			--index;
		switch (index) {
			case 0:
				return 20.0;
			case 1:
				return 10.0;
			case 2:
				return 5.0;
			case 3:
				return 2.5;
			default:
				return 20.0;
		}
	}

	/**
	 * Copies go through the getters, so every channel in the clone is non-null even where the
	 * source field was null. Such a clone still compares equal to its source under equals.
	 */
	@Override
	public Object clone() {

		// The new instance keeps a null id.
		Recordings clone = new Recordings();
		clone.setAcL1((Recording) this.getAcL1().clone());
		clone.setAcL2((Recording) this.getAcL2().clone());
		clone.setAcL3((Recording) this.getAcL3().clone());
		clone.setCurrentL1((Recording) this.getCurrentL1().clone());
		clone.setCurrentL2((Recording) this.getCurrentL2().clone());
		clone.setCurrentL3((Recording) this.getCurrentL3().clone());
		clone.setVoltageL1((Recording) this.getVoltageL1().clone());
		clone.setVoltageL2((Recording) this.getVoltageL2().clone());
		clone.setVoltageL3((Recording) this.getVoltageL3().clone());
		return clone;
	}

	/**
	 * Returning false lets Hibernate go ahead with the delete without a veto. Unlike the other
	 * callbacks, this one passes nothing on to the channels.
	 */
	@Override
	public boolean onDelete(Session s) throws CallbackException {

		return false;
	}

	/**
	 * Reads the fields directly, so only non-null channels receive the call and no empty Recording
	 * is created here.
	 */
	@Override
	public void onLoad(Session s, Serializable id) {

		if (currentL1 != null)
			currentL1.onLoad(s, id);

		if (currentL2 != null)
			currentL2.onLoad(s, id);

		if (currentL3 != null)
			currentL3.onLoad(s, id);

		if (voltageL1 != null)
			voltageL1.onLoad(s, id);

		if (voltageL2 != null)
			voltageL2.onLoad(s, id);

		if (voltageL3 != null)
			voltageL3.onLoad(s, id);

		if (acL1 != null)
			acL1.onLoad(s, id);

		if (acL2 != null)
			acL2.onLoad(s, id);

		if (acL3 != null)
			acL3.onLoad(s, id);

	}

	/**
	 * Passes the save on to the non-null channels in current, voltage, ac order. Returning false
	 * from this method means no veto, so the save goes ahead.
	 */
	@Override
	public boolean onSave(Session s) throws CallbackException {

		if (currentL1 != null)
			currentL1.onSave(s);

		if (currentL2 != null)
			currentL2.onSave(s);

		if (currentL3 != null)
			currentL3.onSave(s);

		if (voltageL1 != null)
			voltageL1.onSave(s);

		if (voltageL2 != null)
			voltageL2.onSave(s);

		if (voltageL3 != null)
			voltageL3.onSave(s);

		if (acL1 != null)
			acL1.onSave(s);

		if (acL2 != null)
			acL2.onSave(s);

		if (acL3 != null)
			acL3.onSave(s);

		return false;
	}

	/**
	 * Same forwarding and no-veto result as onSave, for updates.
	 */
	@Override
	public boolean onUpdate(Session s) throws CallbackException {

		if (currentL1 != null)
			currentL1.onUpdate(s);

		if (currentL2 != null)
			currentL2.onUpdate(s);

		if (currentL3 != null)
			currentL3.onUpdate(s);

		if (voltageL1 != null)
			voltageL1.onUpdate(s);

		if (voltageL2 != null)
			voltageL2.onUpdate(s);

		if (voltageL3 != null)
			voltageL3.onUpdate(s);

		if (acL1 != null)
			acL1.onUpdate(s);

		if (acL2 != null)
			acL2.onUpdate(s);

		if (acL3 != null)
			acL3.onUpdate(s);

		return false;
	}

}
