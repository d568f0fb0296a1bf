/*
 * Prints one page that stacks a logo, a centred header line, a chart and a table supplied by
 * another Printable, top to bottom. The chart is drawn from the panel's chart into an image at
 * twice the printed size on the first print call. That image is kept and reused on later calls.
 * The table printable gets a copy of the graphics and a made-up PageFormat covering the space left
 * below the chart, and its NO_SUCH_PAGE answer is passed back.
 */
package dalvalin.replaypro.graph.print;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.io.IOException;

import javax.imageio.ImageIO;

import dalvalin.common.Context;
import dalvalin.common.utils.ApplicationFont;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;

public class RecordChartPrintable implements Printable {

    private final Context mContext;
    private final ChartPanel mChartPanel;
    private final Printable mTablePrintable;
    private BufferedImage mCamlinLogo;
    /**
     * Built lazily on the first print call and reused afterwards, so later calls keep the size
     * chosen from the first page format.
     */
    private BufferedImage mChartImage;

    private static final double PrintedChartWidth2WeightRatio = 0.75;
    private static final Font HEADER_FONT = ApplicationFont.DIALOG_BOLD_12;
    /**
     * Static, so it is shared by all instances and filled from whichever Graphics first asks for
     * it.
     */
    private static FontMetrics headerFontMetrics;

    public RecordChartPrintable(ChartPanel chartPanel, Printable tablePrintable, Context context)  {
        mChartPanel = chartPanel;
        mTablePrintable = tablePrintable;
        mContext = context;

        try {
            // The logo's resource path comes from the resource reader; on an IOException the logo
            // stays null and the error is only printed.
            mCamlinLogo = ImageIO.read(getClass().getResource(mContext.getResReader().getString("graph.print.company-logo")));
        } catch(IOException ex) {
            System.err.println(ex);
        }
    }

    @Override
    public int print(Graphics g, PageFormat pf, int pageIndex) throws PrinterException {
        // Everything fits on one page, so any index other than 0 ends the print job.
        if (pageIndex != 0) {
            return NO_SUCH_PAGE;
        }

        Graphics2D g2d = (Graphics2D)g;

        int ix = (int)pf.getImageableX();
        int iy = (int)pf.getImageableY();
        int iw = (int)pf.getImageableWidth();
        int ih = (int)pf.getImageableHeight();

        // 1 ***** logo
        int logoX = ix;
        int logoY = iy;
        // The logo is always scaled to 120 by 24 at the top-left of the imageable area.
        g2d.drawImage(mCamlinLogo, logoX, logoY, 120, 24, null);

        // 1 ***** page header
        String pageHeaderText = mContext.getResReader().getString("graph.print.pageheader");


        int headerLength = GetHeaderFontMetrics(g2d).stringWidth(pageHeaderText);

        int headerHeight = GetHeaderFontMetrics(g2d).getHeight();

        // For example, with iw 468 and a header 100 wide, the text starts at ix + 234 - 50 = ix +
        // 184.
        int headerTextX = ix + iw / 2 - headerLength / 2; // first calculate the center
        // drawString places the baseline at y, so adding the font height keeps the text inside the
        // top edge.
        int headerTextY = iy + headerHeight;
        g2d.setFont(HEADER_FONT);
        g2d.drawString(pageHeaderText, headerTextX, headerTextY);


        // 2 ***** chart
        int chartX = ix;
        // Since headerTextY is iy plus a non-negative height, the chart starts 10 below the header
        // baseline.
        int chartY = Math.max(logoY, headerTextY) + 10;

        int chartWidth = iw;
        // The chart height is three quarters of its width, for example 468 wide gives 351 high.
        int chartHeight = (int)(chartWidth * PrintedChartWidth2WeightRatio);

        // paint now
        if (mChartImage == null) {
            JFreeChart chart = mChartPanel.getChart();
            Point2D anchor = mChartPanel.getAnchor();

            // The image has twice the pixels in each direction of the area it is printed into, so
            // the chart is drawn at double resolution and then scaled down.
            mChartImage = new BufferedImage(2 * chartWidth, 2 * chartHeight, BufferedImage.TYPE_INT_RGB);
            chart.draw((Graphics2D)mChartImage.getGraphics(), new Rectangle2D.Double(0,0,mChartImage.getWidth(), mChartImage.getHeight()), anchor, null);
        }

        g.drawImage(mChartImage, chartX, chartY, chartWidth, chartHeight, null);


        // 3 ***** table
        final int tableX = ix;
        final int tableY = chartY + chartHeight + 10;

        final int tableW = iw;
        // For example, ih 720 with chartHeight 351 and headerHeight 15 leaves 720 - 391 = 329 for
        // the table.
        final int tableH = ih - (chartHeight + headerHeight + 25);
        // Only the imageable bounds are overridden, which is all the table printable is given to
        // place itself.
        PageFormat format = new PageFormat() {
            @Override
            public double getImageableX() {
                return tableX;
            }

            @Override
            public double getImageableY() {
                return tableY;
            }

            @Override
            public double getImageableWidth() {
                return tableW;
            }

            @Override
            public double getImageableHeight() {
                return tableH;
            }
        };

        // The table draws on a copy, so any font, clip or transform it sets does not leak back
        // into this graphics.
        Graphics gCopy = g.create();
        int retVal = mTablePrintable.print(gCopy, format, pageIndex);
        gCopy.dispose();
        if (retVal == NO_SUCH_PAGE) {
            return retVal;
        }

        return PAGE_EXISTS;
    }

    /**
     * The metrics are computed once for HEADER_FONT and then returned from the static cache.
     */
    private static FontMetrics GetHeaderFontMetrics(Graphics g2d) {
        if(headerFontMetrics == null) {
            headerFontMetrics = g2d.getFontMetrics(HEADER_FONT);
        }
        return headerFontMetrics;
    }
}
