/*
 * Names the two power switch kinds; toString gives the short label, Momentary or Latching, for
 * display.
 */
package dalvalin.profile;

public enum SwitchOption {
	MOMENTARY_POWER_SWITCH("Momentary"),
	LATCHING_POWER_SWITCH("Latching");
	
	private String displayName;
	
	private SwitchOption(String displayName){
		this.displayName = displayName;
	}

	@Override
	public String toString() {
		return displayName;
	}
	
	
}
