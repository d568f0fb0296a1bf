/*
 * Contract for a busy indicator that ends with a warning or a success.
 */
package dalvalin.replaypro;

public interface UserInterface {
	
	public void showBusy();
	
	public void stopBusyWithWarning(String key, Object[] args);

	public void stopBusyWithSuccess(String text, String tooltipText);	

}
