/*
 * Checks that the record details panel can show a record whose device has been cleared. It reads a
 * version 5 record file written to a temporary folder and sets its device to null. It then builds
 * the panel on the event thread with a context whose only override hands out a resource reader,
 * updates the panel there, and reads back the border title and the breaker id field.
 */
package dalvalin;

import static dalvalin.ProgramStartTest.onEdt;
import static org.junit.Assert.assertEquals;

import javax.swing.border.TitledBorder;

import org.jdesktop.application.ResourceMap;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import dalvalin.common.BaseContextImpl;
import dalvalin.common.ResourceReader;
import dalvalin.profile.bean.Record;
import dalvalin.profile.bean.exin.RecordFileFactory;
import dalvalin.profile.bean.exin.RecordFiles;

/** The record details panel that Search, the P3 reader and the graph show. */
public class RecordInfoPanelTest {

    @ClassRule
    public static final TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void aRecordWithoutItsMainDeviceIsShown() throws Exception {
        Record record = RecordFileFactory.read(RecordFiles.write(tmp.newFile("a.rec"),
            RecordFiles.v5(400, 7, "2024/03/01 10:15:00", "North", "CB-1", "SF6", "C-12", null)));
        // A null device is the case under test: the title must still be built, ending after
        // "Device " with nothing, while the breaker id is still read from the record.
        record.setDevice(null);
        // Built once, outside the event-thread lambda, so that the anonymous context below can
        // return the same reader each time getResReader is asked.
        final ResourceReader resources = new ResourceReader(
            new ResourceMap(null, getClass().getClassLoader(), "dalvalin.resources.WApplication"));
        RecordInfoPanel panel = onEdt(() -> new RecordInfoPanel(new BaseContextImpl(null) {
            @Override
            public ResourceReader getResReader() {
                return resources;
            }
        }));
        // The lambda returns null only because onEdt hands back a value; the update itself runs on
        // the event thread, as Swing requires.
        onEdt(() -> {
            panel.update(record);
            return null;
        });
        // The 7 is the second value given to the v5 file above, and it appears after "Record".
        assertEquals("Record 7 - Device ", ((TitledBorder) panel.getBorder()).getTitle());
        assertEquals("CB-1", panel.brkrIdField.getValue());
    }
}
