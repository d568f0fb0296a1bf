package dalvalin.replaypro.handset;

import org.junit.BeforeClass;

/** The jobs with a P1 handset (software 435) on the port kept in the preferences. */
public class HandsetP1JobsTest extends HandsetJobsTest {

    @BeforeClass
    public static void startP1() throws Exception {
        start(435, 777, true);
    }

    @Override
    protected boolean isP2() {
        return false;
    }

    @Override
    protected String expectedDetails() {
        return "Handset S/N 777|Memory: 256K|Max. input voltage (V): 300|Power switch: Momentary|Current calibrated: ";
    }
}
