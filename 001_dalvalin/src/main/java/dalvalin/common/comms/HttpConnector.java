package dalvalin.common.comms;

import java.io.IOException;
import java.util.List;

import dalvalin.profile.bean.AnalysisResults;
import dalvalin.profile.bean.Record;

public class HttpConnector extends ProfileConnector {

	private HttpApi api;
	
	public HttpConnector() throws IOException {
		// Default endpoint is the device address on port 80; construction fails with IOException
		// if the probe does not answer.
		this(System.getProperty(HttpApi.HOST_PROPERTY, "192.168.9.2"), Integer.getInteger(HttpApi.PORT_PROPERTY, 80));
	}
	
	public HttpConnector(String host, int port) throws IOException {
		api = new HttpApi(host, port);
		
		testConnection();
	}

	private void testConnection() throws IOException {
		api.test();
	}

	@Override
	public List<Record> readHeaders() throws IOException {
		return api.readRecordHeaders();
	}
	
	@Override
	public void readResults(Record rec) throws IOException {
		// Results already present, amended or not, are not fetched again (readData keeps them too).
		if (rec.getAnalysisResults() != null) {
			return;
		}
		
		api.readRecordResults(rec);
	}

	@Override
	public void readData(Record rec) throws IOException {
		// readRecord reads the recordings with their samples, and the analysis results again: results
		// already present, amended or not, stay.
		AnalysisResults results = rec.getAnalysisResults();
		api.readRecord(rec);
		if (results != null) {
			rec.setAnalysisResults(results);
		}
	}
}
