package dalvalin.replaypro.swing;

import java.awt.Cursor;

import javax.swing.JComponent;

import org.jdesktop.jxlayer.JXLayer;
import org.jdesktop.jxlayer.plaf.effect.LayerEffect;
import org.jdesktop.jxlayer.plaf.ext.LockableUI;

/**
 * Used to disable user interace in complex containers that may be made of many
 * nested components.
 *
 */
public class BasicComponentLocker {

    /**
     * The layer, not the component, must be placed in the container for locking to take effect.
     */
    private final JXLayer<JComponent> layer;
    private final LockableUI lockableUI;

    /**
     * Constructs a new instance with the effects provided.
     *
     * @param component the component to lock (and disable)
     * @param effects zero or more layer effects
     */
    public BasicComponentLocker(JComponent component, LayerEffect... effects) {
        // The given effects are applied only while locked; with no effects the locked view looks
        // unchanged.
        lockableUI = new LockableUI(effects);
        // Keeps the ordinary cursor over the component while it is locked.
        lockableUI.setLockedCursor(Cursor.getDefaultCursor());
        layer = new JXLayer(component, lockableUI);
    }

    /**
     * Replaces the constructor's effects, for subclasses that build effects after super().
     */
    protected void setEffects(LayerEffect... effects) {
        lockableUI.setLockedEffects(effects);
    }

    /**
     * Locks or Unlocks the specified parent container, depending on
     * <code>isLocked</code>.
     *
     * @param isLocked true to lock, false to unlock
     */
    public void setLocked(boolean isLocked) {
        lockableUI.setLocked(isLocked);
    }

    /**
     * Returns the JXLayer that wraps the component; add this to the container.
     */
    public JComponent getLockableUI() {
        return layer;
    }
}
