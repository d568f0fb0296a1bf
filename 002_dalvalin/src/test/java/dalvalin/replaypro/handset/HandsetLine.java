package dalvalin.replaypro.handset;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import dalvalin.stubs.handset.HandsetStandIn;

/**
 * A serial line for the handset tests: a socat pty pair with the handset stand-in serving one end
 * in this JVM; the program opens the other end, listed to gnu.io through gnu.io.rxtx.SerialPorts.
 */
class HandsetLine {

    /** The handset's record store: three records, 14 the newest. */
    static final String STORE = "# number; time; substation; breaker; type; operation; latch; buffer; aux contact; end;"
            + " ipk; iplt; V initial; V min; main contact A; B; C\n"
            + "12; 2026-11-03 09:14:05; North Yard; CB-101; HVX-12; TRIP_OPERATION; 12.4; 20.0; 25.2; 41.0; 8.5; 3.2; 110; 95; 31.2; 31.8; 32.4\n"
            + "13; 2026-11-03 09:20:40; North Yard; CB-101; HVX-12; CLOSE_OPERATION; 14.0; 22.6; 30.0; 55.0; 7.8; 2.9; 112; 90; 48.0; 48.6; 49.2\n"
            + "14; 2026-11-20 14:02:11; Riverside; CB-7; LTB-145; TRIP_OPERATION; 11.8; 19.4; 24.0; 38.2; 9.1; 3.5; 125; 104; 29.6; 30.0; 30.6\n";

    final String port;
    final File store;
    final HandsetStandIn handset;
    private final Process socat;

    HandsetLine(File dir, int softwareVersion, int serial) throws Exception {
        // short paths: gnu.io's native code keeps a port's name in a small buffer
        String name = "/tmp/hs" + ProcessHandle.current().pid();
        File device = new File(name + "d");
        File program = new File(name + "p");
        socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + device, "pty,raw,echo=0,link=" + program)
                .redirectErrorStream(true).start();
        // Waits up to 100 × 50 ms = 5 s for both links.
        for (int i = 0; i < 100 && !(device.exists() && program.exists()); i++)
            Thread.sleep(50);
        port = program.getPath();
        // Set before a connector or the program lists the ports, so only this port is offered.
        System.setProperty("gnu.io.rxtx.SerialPorts", port);
        store = new File(dir, "handset-records.txt");
        // The store is written afresh for each line, so records erased by a run before don't carry
        // over.
        Files.write(store.toPath(), STORE.getBytes(StandardCharsets.UTF_8));
        handset = new HandsetStandIn(store, softwareVersion, serial);
        handset.open(device.getPath());
        Thread thread = new Thread(handset, "handset stand-in");
        // A daemon thread, so it doesn't keep the JVM alive after the tests.
        thread.setDaemon(true);
        thread.start();
    }

    void close() {
        socat.destroy(); // socat removes its links
    }
}
