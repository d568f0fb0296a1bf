package dalvalin.replaypro.handset;

import dalvalin.profile.HardwareVersionDetails;

/**
 * Clients implementing the listener are being notified when such data is
 * available
 */

public interface HardwareDetailsAvailableListener
{
    /**
     * May be called from a task thread. Implementers that touch Swing components should expect
     * that.
     */
    void hardwareDetailsAvailable(HardwareVersionDetails details);
}
