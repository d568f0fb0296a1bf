// Stand-in for the class of the same name in the Windows look-and-feel library (net.java.plaf.windows), which no registry serves.
package net.java.plaf.windows.xp;

import javax.swing.plaf.basic.BasicTabbedPaneUI;

/**
 * Tab painting of the Windows XP look; here the basic look's tabs.
 */
public class XPTabbedPaneUI extends BasicTabbedPaneUI {
}
