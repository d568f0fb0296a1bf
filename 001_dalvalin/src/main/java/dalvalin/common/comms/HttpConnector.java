package dalvalin.common.comms;

import java.io.IOException;
import java.util.List;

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
		// Results already present are not fetched again; readData below still refetches them
		// through readRecord.
		if (rec.getAnalysisResults() != null) {
			return;
		}
		
		api.readRecordResults(rec);
	}

	@Override
	public void readData(Record rec) throws IOException {
		// readRecord overwrites the recordings and analysis results with fresh data as well as
		// loading the samples.
		api.readRecord(rec);
	}
}
