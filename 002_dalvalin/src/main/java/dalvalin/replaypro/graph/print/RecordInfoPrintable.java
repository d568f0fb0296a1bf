/*
 * Builds one Swing panel per selected record, arranges them in a grid, and snapshots the grid to
 * an image once, in the constructor. Printing only draws that image on page 0 at the imageable
 * origin, scaled down to fit but never up. Each record panel stacks an HTML header with record
 * number, device serial and timestamp, then the record info and per-phase analysis results side by
 * side, then an optional shortened comment. A 2-pixel border in the record's colour frames each
 * panel. Numbers print with one decimal in the UK locale, and negative values print as empty text
 * or a short "not available" string.
 */
package dalvalin.replaypro.graph.print;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.util.List;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

import dalvalin.common.ResourceReader;
import dalvalin.common.ScreenImage;
import dalvalin.profile.bean.Record;

public class RecordInfoPrintable implements Printable {
    /**
     * Indexed by record position, so the i-th colour frames the i-th record.
     */
    private final List<Color> mColors;
    /**
     * The snapshot is fixed when the constructor runs, so later changes to the records do not show
     * in print.
     */
    private BufferedImage jRecordsInfoImg;

    public RecordInfoPrintable(List<Record> selectedRecords, List<Color> rendererColor, ResourceReader resReader) {
        mColors = rendererColor;
        int rows = 0;
        int cols = 0;

        // One record gives 1x1, two give 1x2, three or four 2x2, five or six 2x3, and any other
        // count falls to 3x3. With three records in 2x2, one cell stays empty.
        switch (selectedRecords.size()) {
            case 1:
                rows = 1;
                cols = 1;
                break;
            case 2:
                rows = 1;
                cols = 2;
                break;
            case 3:
            case 4:
                rows = 2;
                cols = 2;
                break;
            case 5:
            case 6:
                rows = 2;
                cols = 3;
                break;
            default:
                rows = 3;
                cols = 3;
                break;
        }

        // build record details panel
        JPanel recordsDetailsPnl = new JPanel(new GridLayout(rows, cols));
        recordsDetailsPnl.setOpaque(false);
        recordsDetailsPnl.setBackground(Color.WHITE);

        int i = 0;
        for (Record record : selectedRecords) {
            recordsDetailsPnl.add(new RecordInfoPanel(record, mColors.get(i), resReader));
            i += 1;
        }

        // The grid is rendered to an image here, before any print call, so print only has to scale
        // and draw it.
        jRecordsInfoImg = ScreenImage.createImage(recordsDetailsPnl);
    }

    @Override
    public int print(Graphics g, PageFormat pf, int pageIndex) throws PrinterException {
        if (pageIndex != 0) {
            return NO_SUCH_PAGE;
        }

        int ix = (int)pf.getImageableX();
        int iy = (int)pf.getImageableY();
        int iw = (int)pf.getImageableWidth();
        int ih = (int)pf.getImageableHeight();


        // Drawing happens on a copy so the caller's graphics state is left untouched.
        final Graphics2D localGraphics = (Graphics2D)g.create();

        // scale the image down to fit the imageable area, never enlarge it
        double scale = ( (float)iw / jRecordsInfoImg.getWidth() );


        // The smaller ratio wins so both sides fit. For example, an image of 1000x600 in an area
        // of 468x720 gives min(0.468, 1.2) = 0.468 and is drawn at 468x280.
        scale = Math.min(scale, ((float)ih / jRecordsInfoImg.getHeight()) );
        if (scale > 1.0) {
            scale = 1.0;
        }

        // The scaled sizes are truncated to whole pixels, so the image may end up to one pixel
        // smaller than the area.
        int contentsWidth = (int) (jRecordsInfoImg.getWidth() * scale);
        int contentsHeight = (int) (jRecordsInfoImg.getHeight() * scale);

        localGraphics.drawImage(jRecordsInfoImg, ix, iy, contentsWidth, contentsHeight, null);

        //Release the resources allocated to print.
        localGraphics.dispose();

        return Printable.PAGE_EXISTS;
    }

    private class RecordInfoPanel extends JPanel {
        public RecordInfoPanel(Record record, Color foreground, ResourceReader resReader) {
            // The header, the side-by-side box and the comment are stacked vertically in the order
            // they are added.
            setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
            setOpaque(false);

            // 1 ***** header
            JLabel headerLabel = new JLabel(resReader.getString("graph.print.recordHeader.html", record.getRecordNumber(), record.getDevice().getSerial(), record.getTimestamp()));
            // A light grey 1-pixel bottom line separates the header from the record details.
            headerLabel.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.LIGHT_GRAY));
            headerLabel.setAlignmentX(LEFT_ALIGNMENT);

            // 2 ***** record info
            String tags = tagOrNothing(1, record.isTag1Enabled(), resReader);
            // Each enabled tag adds its text plus an HTML line break, so tags show one per line,
            // and with no tags this stays empty.
            tags += tagOrNothing(2, record.isTag2Enabled(), resReader);
            tags += tagOrNothing(3, record.isTag3Enabled(), resReader);
            tags += tagOrNothing(4, record.isTag4Enabled(), resReader);

            // The values fill the placeholders of an HTML template from the resource reader. A
            // null circuit becomes empty text and a negative relay value is left blank.
            JLabel infoLbl = new JLabel(resReader.getString("graph.print.recordInfo.html",
                    record.getSubstation(),
                    record.getBreaker(),
                    record.getType(),
                    record.getCircuit() == null ? "" : record.getCircuit(),
                    record.getOperation().toI18NString(resReader),
                    positiveOrNothing(record.getAnalysisResults().getRelay()),
                    tags
            ));
            infoLbl.setAlignmentX(LEFT_ALIGNMENT);

            // Only the main contact values fall back to this short text when negative; the other
            // negative results print as empty text.
            String na = resReader.getString("graph.print.not-available-short");

            // The 27 values are ordered by quantity and within each by phase L1, L2, L3, so the
            // template's placeholders must follow the same order.
            JLabel phaseResultsLbl = new JLabel(resReader.getString("graph.print.analysisResults.html",
                    positiveOrNothing(record.getAnalysisResults().getL1Results().getLatch()),
                    positiveOrNothing(record.getAnalysisResults().getL2Results().getLatch()),
                    positiveOrNothing(record.getAnalysisResults().getL3Results().getLatch()),
                    positiveOrNothing(record.getAnalysisResults().getL1Results().getBuffer()),
                    positiveOrNothing(record.getAnalysisResults().getL2Results().getBuffer()),
                    positiveOrNothing(record.getAnalysisResults().getL3Results().getBuffer()),
                    positiveOrNothing(record.getAnalysisResults().getL1Results().getAcon()),
                    positiveOrNothing(record.getAnalysisResults().getL2Results().getAcon()),
                    positiveOrNothing(record.getAnalysisResults().getL3Results().getAcon()),
                    positiveOrNothing(record.getAnalysisResults().getL1Results().getEnd()),
                    positiveOrNothing(record.getAnalysisResults().getL2Results().getEnd()),
                    positiveOrNothing(record.getAnalysisResults().getL3Results().getEnd()),

                    positiveOrNothing(record.getAnalysisResults().getL1Results().getMainCon(), na),
                    positiveOrNothing(record.getAnalysisResults().getL2Results().getMainCon(), na),
                    positiveOrNothing(record.getAnalysisResults().getL3Results().getMainCon(), na),

                    positiveOrNothing(record.getAnalysisResults().getL1Results().getvIni()),
                    positiveOrNothing(record.getAnalysisResults().getL2Results().getvIni()),
                    positiveOrNothing(record.getAnalysisResults().getL3Results().getvIni()),

                    positiveOrNothing(record.getAnalysisResults().getL1Results().getvMin()),
                    positiveOrNothing(record.getAnalysisResults().getL2Results().getvMin()),
                    positiveOrNothing(record.getAnalysisResults().getL3Results().getvMin()),
                    positiveOrNothing(record.getAnalysisResults().getL1Results().getIpk()),
                    positiveOrNothing(record.getAnalysisResults().getL2Results().getIpk()),
                    positiveOrNothing(record.getAnalysisResults().getL3Results().getIpk()),

                    positiveOrNothing(record.getAnalysisResults().getL1Results().getIplt()),
                    positiveOrNothing(record.getAnalysisResults().getL2Results().getIplt()),
                    positiveOrNothing(record.getAnalysisResults().getL3Results().getIplt())
            ));
            phaseResultsLbl.setAlignmentX(LEFT_ALIGNMENT);

            // The info and phase results sit next to each other under the header.
            Box box = Box.createHorizontalBox();
            box.add(infoLbl);
            box.add(phaseResultsLbl);
            box.setAlignmentX(LEFT_ALIGNMENT);

            add(headerLabel);
            add(box);

            // add comment
            String comment = record.getComment();
            // A null or empty comment adds no label at all.
            if(comment != null && comment.length() > 0) {
                // A comment over 51 characters keeps its first 50 and gains "...", so 60
                // characters print as 53, while one of exactly 51 prints whole.
                if(comment.length() > 51) {
                    comment = comment.substring(0, 50) + "...";
                }
                JLabel commentLbl = new JLabel(comment);
                commentLbl.setAlignmentX(LEFT_ALIGNMENT);
                add(commentLbl);
            }

            // add border
            setBorder(BorderFactory.createLineBorder(foreground, 2));
        }

        /**
         * Negative values print as empty text.
         */
        private String positiveOrNothing(double value) {
            return positiveOrNothing(value, "");
        }

        /**
         * Zero and positive values print with one decimal and a dot as separator, for example
         * 12.345 becomes "12.3". NaN is not below zero, so it is formatted rather than replaced.
         */
        private String positiveOrNothing(double value, final String nothing) {
            if(value < 0d) {
                return nothing;
            }
            return String.format(Locale.UK, "%.1f", value);
        }

        /**
         * The resource key is built from the index, so tag 3 reads "generic.tag3".
         */
        private String tagOrNothing(int tagIndex, boolean value, ResourceReader resReader) {
            if(!value) {
                return "";
            }

            return resReader.getString("generic.tag" + tagIndex) + "<br/>";
        }

    }

}
