/*
 * Names the two chart markers, primary and secondary, with identity checks.
 */
package dalvalin.replaypro.graph;

public enum Cursor {
	
	PRIMARY, SECONDARY;
	
	public boolean isPrimary() {
		return this == PRIMARY;
	}
	
	public boolean isSecondary() {
		return this == SECONDARY;
	}

}
