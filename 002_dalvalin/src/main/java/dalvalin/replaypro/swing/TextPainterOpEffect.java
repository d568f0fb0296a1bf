/*
 * Draws a single line of text, horizontally centred near the top, onto an image layer. The text's
 * height and width are measured on the first paint and cached; setText and setFont clear the cache
 * so the next paint measures again. With null text it draws nothing.
 */
package dalvalin.replaypro.swing;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Shape;
import java.awt.image.BufferedImage;

import org.jdesktop.jxlayer.plaf.effect.AbstractBufferedImageOpEffect;

public final class TextPainterOpEffect extends AbstractBufferedImageOpEffect {

    private Color foreground = Color.BLACK;
    private String text;
    private Font font = Font.getFont("default");

    private Integer height = null;
    private Integer width = null;

    public TextPainterOpEffect(String text) {
        this.text = text;
        font = new Font("SansSerif", Font.PLAIN, 12);
    }

    @Override
    public void apply(BufferedImage img, Shape clip) {
        if (text == null) {
            return;
        }
        Graphics g = img.getGraphics();
        g.setColor(foreground);
        g.setFont(font);

        // text metrics are cached until text or font change
        if (height == null || width == null) {
            FontMetrics metrics = g.getFontMetrics(font);
            height = metrics.getHeight();
            width = metrics.stringWidth(text);
        }
        // Centres by half widths: a 400-pixel image and 100-pixel text give x = 200 - 50 = 150.
        int posX = img.getWidth() / 2 - width / 2;
        // The baseline sits one line height plus two pixels below the top edge.
        g.drawString(text, posX, height + 2);
        // The graphics context is released here, since each paint obtains a new one from the
        // image.
        g.dispose();
    }

    public Color getForeground() {
        return foreground;
    }

    public void setForeground(Color foreground) {
        this.foreground = foreground;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
        height = null;
        width = null;
    }

    public Font getFont() {
        return font;
    }

    public void setFont(Font font) {
        this.font = font;
        height = null;
        width = null;
    }

}
