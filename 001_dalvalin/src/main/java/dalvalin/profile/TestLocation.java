/*
 * Holds four nullable strings that locate a device under test, with value equality over all four
 * fields so instances can be compared or used as hash keys.
 */
package dalvalin.profile;

/**
 * Wrapper class storing the location information of the device under test.
 */
public class TestLocation {
	private String substation;
	private String breaker;
	private String breakerType;
	private String circuitId;
	
	/**
	 * Leaves every field null; the setters fill them in afterwards.
	 */
	public TestLocation() {
	}
	
	public TestLocation(String substation, String breaker, String breakerType,
			String circuitId) {
		this.substation = substation;
		this.breaker = breaker;
		this.breakerType = breakerType;
		this.circuitId = circuitId;
	}

	@Override
	public String toString() {
		// Null fields print as the word null.
		return "TestLocation [substation=" + substation + ", breaker="
				+ breaker + ", breakerType=" + breakerType + ", circuitId="
				+ circuitId + "]";
	}

	/**
	 * Folds breaker, breakerType, circuitId and substation in that order with the multiplier 31; a
	 * null field adds 0, so two all-null locations both hash to 923521.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((breaker == null) ? 0 : breaker.hashCode());
		result = prime * result
				+ ((breakerType == null) ? 0 : breakerType.hashCode());
		result = prime * result
				+ ((circuitId == null) ? 0 : circuitId.hashCode());
		result = prime * result
				+ ((substation == null) ? 0 : substation.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Exact class comparison, so a subclass instance never equals a plain TestLocation even
		// with identical fields.
		if (getClass() != obj.getClass())
			return false;
		TestLocation other = (TestLocation) obj;
		// Each field is compared null-safely: two nulls match, but null against a value does not.
		if (breaker == null) {
			if (other.breaker != null)
				return false;
		} else if (!breaker.equals(other.breaker))
			return false;
		if (breakerType == null) {
			if (other.breakerType != null)
				return false;
		} else if (!breakerType.equals(other.breakerType))
			return false;
		if (circuitId == null) {
			if (other.circuitId != null)
				return false;
		} else if (!circuitId.equals(other.circuitId))
			return false;
		if (substation == null) {
			if (other.substation != null)
				return false;
		} else if (!substation.equals(other.substation))
			return false;
		return true;
	}

	/**
	 * @return the substation
	 */
	public String getSubstation() {
		return substation;
	}
	/**
	 * @param substation the substation to set
	 */
	public void setSubstation(String substation) {
		// Setters change fields that hashCode reads, so changing a location stored in a hash set
		// or used as a map key leaves it in the wrong bucket.
		this.substation = substation;
	}
	/**
	 * @return the breaker
	 */
	public String getBreaker() {
		return breaker;
	}
	/**
	 * @param breaker the breaker to set
	 */
	public void setBreaker(String breaker) {
		this.breaker = breaker;
	}
	/**
	 * @return the breakerType
	 */
	public String getBreakerType() {
		return breakerType;
	}
	/**
	 * @param breakerType the breakerType to set
	 */
	public void setBreakerType(String breakerType) {
		this.breakerType = breakerType;
	}
	/**
	 * @return the circuitId
	 */
	public String getCircuitId() {
		return circuitId;
	}
	/**
	 * @param circuitId the circuitId to set
	 */
	public void setCircuitId(String circuitId) {
		this.circuitId = circuitId;
	}
	
	
}
