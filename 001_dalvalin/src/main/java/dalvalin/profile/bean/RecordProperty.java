/*
 * Names five record attributes, each with a Record property name and a localized label.
 */
package dalvalin.profile.bean;

import dalvalin.common.ResourceReader;

public enum RecordProperty {
    SUBSTATION("substation"), BREAKER_ID("breaker"), BREAKER_TYPE("type"), DEVICE(
            "device"), CIRCUIT_ID("circuit");

    private final String str;

    private RecordProperty(String str) {
        this.str = str;
    }

    /**
     * Returns the Java field name on Record, not the column name: BREAKER_TYPE gives type while
     * the column is breaker_type.
     */
    public String getDatabaseName() {
    	return str;
    }
    
    public String toI18NString(ResourceReader resourceReader) {
        // With a reader the key is built from the constant name, e.g.
        // generic.record-property.BREAKER_ID; without one the constant name itself is returned.
        if (resourceReader == null) {
            return toString();
        } else {
            return resourceReader.getString("generic.record-property."
                    + name());
        }
    }
}
