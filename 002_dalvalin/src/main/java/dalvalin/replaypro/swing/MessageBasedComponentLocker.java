/*
 * Locks a panel behind a blurred layer with a line of text painted over it. The blur and text
 * effects are installed in that order, so the text lands on the already blurred image. The setters
 * forward to the shared text effect.
 */
package dalvalin.replaypro.swing;

import java.awt.Color;
import java.awt.Font;
import java.awt.image.BufferedImageOp;
import java.awt.image.ConvolveOp;
import java.awt.image.Kernel;

import javax.swing.JComponent;

import org.jdesktop.jxlayer.plaf.effect.BufferedImageOpEffect;

public class MessageBasedComponentLocker extends BasicComponentLocker {

    private final TextPainterOpEffect textPainterEffect;

    public MessageBasedComponentLocker(JComponent panel) {
        super(panel);
        int blurValue = 6;
        int blurCount = blurValue * blurValue;
        // Every one of the 36 cells weighs 1/36, so the weights sum to one and brightness is kept.
        float weight = 1.0f / blurCount;
        float[] blurKernel = new float[blurCount];
        for (int i = 0; i < blurCount; i++) {
            blurKernel[i] = weight;
        }
        BufferedImageOpEffect blurEffect = new BufferedImageOpEffect(
                new BufferedImageOp[]{
                    new ConvolveOp(new Kernel(blurValue, blurValue, blurKernel), ConvolveOp.EDGE_NO_OP, null)
                });
        // Null text means nothing is painted until setText is called.
        textPainterEffect = new TextPainterOpEffect(null);
        super.setEffects(blurEffect, textPainterEffect);
    }

    public void setFont(Font f) {
        textPainterEffect.setFont(f);
    }

    public void setForeground(Color c) {
        textPainterEffect.setForeground(c);
    }

    public void setText(String text) {
        textPainterEffect.setText(text);
    }
}
