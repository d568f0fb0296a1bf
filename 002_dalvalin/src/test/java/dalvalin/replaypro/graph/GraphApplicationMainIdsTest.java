package dalvalin.replaypro.graph;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The graph's own main on record ids given as arguments: ten single-phase records, one more than
 * the graph has colours for.
 */
public class GraphApplicationMainIdsTest extends GraphWindowTest {

    private static String[] ids;

    @BeforeClass
    public static void open() throws Exception {
        // Ten single-phase records numbered 1 to 10, each with 1 A current steps.
        String[] texts = new String[10];
        for (int i = 0; i < texts.length; i++) {
            texts[i] = record(i + 1, 1, 1.0);
        }
        ids = save(texts);
        // The ids go to the graph's own main, the same way a launcher would pass them.
        GraphApplicationMain.main(ids);
        awaitRecordsShown();
    }

    @Test
    public void opensTheFirstNineOfTheGivenRecords() throws Exception {
        Set<String> shown = new HashSet<String>();
        for (SeriesControls controls : all(frame, SeriesControls.class)) {
            shown.add(controls.getSeriesKey().getRecord().getId().toString());
        }
        // Only the first nine ids may be shown, one per series colour, so the tenth must be left
        // out.
        assertEquals(new HashSet<String>(Arrays.asList(ids).subList(0, 9)), shown);
    }
}
