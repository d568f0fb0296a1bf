package dalvalin.common.comms;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.List;

import dalvalin.profile.bean.Record;

import org.apache.log4j.Logger;

/**
 * A ProfileConnector establishes a connection to a P3 device using a specific
 * connection method and is used to read records from the connected device.
 * There are multiple implementations with varied properties, that have to be
 * chosen diligently.
 * 
 */
public class ProfileConnector {

	/**
	 * Base class doubles as a no-op connector: headers come back null and reads do nothing until a
	 * subclass overrides them.
	 */
	static final private Logger logger = Logger.getLogger(ProfileConnector.class);

	/**
	 * Tries to create the most reliable and therefor desired ProfileConnector
	 * and returns it. If no connection could be established, null is returned.
	 * 
	 * @return ProfileConnector on successful connection, null otherwise
	 */
	public static ProfileConnector createDefault() {
		// The USB drive database is tried first; HTTP is the fallback only when the drive cannot
		// be found or opened.
		ProfileConnector conn;

		// =================================================
		// try SqliteProfileConnector (unabhängig von ASpider usb connection)
		// =================================================
		try {
			conn = new SqliteConnector();
			logger.info("created SqliteConnector");
			return conn;
		} catch (IOException e) {
			// =================================================
			// try HttpConnector (network on P3 usb connection out)
			// =================================================
			try {
				conn = new HttpConnector();
				logger.info("created HttpConnector");
				return conn;
			} catch (IOException e1) {
				// When both attempts fail, the SQLite error is logged and the HTTP error is
				// discarded; callers only see null.
				logger.warn(e);
			}
		}

		// =================================================
		// cant create connector
		// =================================================
		return null;
	}

	/**
	 * Bare minimum record information is returned for all recorded tests.
	 * 
	 * @return records
	 * @throws IOException
	 */
	public List<Record> readHeaders() throws IOException {
		// Null rather than an empty list, so callers must check for it.
		return null;
	}

	/**
	 * Fetch the analysed results (stuff visible in overview table)
	 * 
	 * @param r
	 * @throws IOException
	 */
	public void readResults(Record r) throws IOException {
		// nothing
	}

	/**
	 * Fetch the recording data (all oscillogram graphs).
	 * 
	 * @param rec
	 * @throws IOException
	 */
	public void readData(Record rec) throws IOException {
		// nothing
	}

	/**
	 * @param args
	 * @throws IOException
	 * @throws URISyntaxException
	 */
	public static void main(String... args) throws URISyntaxException, IOException {
		// Tries the connectors in order and logs which one was created; the result is not used.
		ProfileConnector.createDefault();
	}
}
