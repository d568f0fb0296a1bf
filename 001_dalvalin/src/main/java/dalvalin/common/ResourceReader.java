/*
 * Wraps a ResourceMap so that a null map yields fallbacks instead of exceptions. Strings fall back
 * to "???", while icons, image icons, colors and fonts fall back to null.
 */
package dalvalin.common;

import java.awt.Color;
import java.awt.Font;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.jdesktop.application.ResourceMap;

/**
 * Resource reader, a simple wrapper on resourceMap.
 *
 */
public class ResourceReader {

  private ResourceMap resourceMap;

  public ResourceReader(final ResourceMap resourceMap) {
    this.resourceMap = resourceMap;
  }

  /**
   * The args are forwarded to the map for formatting the resolved string.
   */
  public String getString(final String key, final Object... args) {
    if (this.resourceMap == null) {
      // Returns the placeholder instead of null so that callers displaying text still show
      // something.
      return "???";
    }
    return this.resourceMap.getString(key, args);

  }

  public Icon getIcon(final String key) {
    if (this.resourceMap == null) {
      return null;
    }
    return this.resourceMap.getIcon(key);
  }

  public ImageIcon getImageIcon(final String key) {
    if (this.resourceMap == null) {
      return null;
    }
    return this.resourceMap.getImageIcon(key);
  }

  public Color getColor(final String key) {
    if (this.resourceMap == null) {
      return null;
    }
    return this.resourceMap.getColor(key);
  }

  public Font getFont(final String key) {
    if (this.resourceMap == null) {
      return null;
    }
    return this.resourceMap.getFont(key);
  }

}
