/*
 * Reads test records from a device over plain HTTP, where every endpoint answers a GET with JSON
 * except /v1/blobs, which returns binary sample data. readRecordHeaders lists all records,
 * readRecordResults fills one record's analysis results and recording settings from /v1/results,
 * and readRecordData slices the blob body into nine sample arrays on those same recordings. Every
 * request builds a new client on the one shared pooling connection manager. readRecord calls
 * results before data so the sample bytes land on the recordings the results call has just set.
 */
package dalvalin.common.comms;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import dalvalin.profile.bean.AnalysisResults;
import dalvalin.profile.bean.CurrentProbe;
import dalvalin.profile.bean.Device;
import dalvalin.profile.bean.EventType;
import dalvalin.profile.bean.PhaseResults;
import dalvalin.profile.bean.Record;
import dalvalin.profile.bean.Recording;
import dalvalin.profile.bean.TestOperation;
import dalvalin.profile.comm.utils.BinaryUtils;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Each instance talks to one host and port, and every URI it builds uses the http scheme.
 */
public class HttpApi {

	/**
	 * System properties that point HttpConnector() and main at another host and port than the
	 * device's fixed address, e.g. -Ddalvalin.p3.host=127.0.0.1 -Ddalvalin.p3.port=8080.
	 */
	public static final String HOST_PROPERTY = "dalvalin.p3.host";
	/**
	 * Read with Integer.getInteger, so a missing or non-numeric value falls back to the caller's
	 * default port.
	 */
	public static final String PORT_PROPERTY = "dalvalin.p3.port";

	// ---- MEMBERS ---

	// members
	private final String host;
	/**
	 * Host and port are fixed at construction, and buildURI reads them for every request.
	 */
	private final int port;

	// thread safe http connection manager
	private PoolingHttpClientConnectionManager cm;

	// ---- CONSTANTS ----

	private final static ResponseHandler<JSONObject> GetJSONBodyResponseHandler = new ResponseHandler<JSONObject>() {
		@Override
		public JSONObject handleResponse(final HttpResponse response) throws ClientProtocolException, IOException {
			// Only status 200 is accepted, so even 201 or 204 becomes an HttpResponseException
			// carrying the code and reason. The body is parsed straight from the stream, and
			// malformed JSON raises an unchecked JSONException out of execute.
			StatusLine statusLine = response.getStatusLine();
			if (statusLine.getStatusCode() == 200) {
				if (response.getEntity() == null) {
					throw new ClientProtocolException("response contains no content");
				}

				return new JSONObject(new JSONTokener(response.getEntity().getContent()));
			} else {
				throw new HttpResponseException(statusLine.getStatusCode(), statusLine.getReasonPhrase());
			}
		}
	};

	/**
	 * Does the same as the object handler, but expects the body to be a top-level JSON array.
	 */
	private final static ResponseHandler<JSONArray> GetJSONArrayBodyResponseHandler = new ResponseHandler<JSONArray>() {
		@Override
		public JSONArray handleResponse(final HttpResponse response) throws ClientProtocolException, IOException {
			StatusLine statusLine = response.getStatusLine();
			if (statusLine.getStatusCode() == 200) {
				if (response.getEntity() == null) {
					throw new ClientProtocolException("response contains no content");
				}

				return new JSONArray(new JSONTokener(response.getEntity().getContent()));
			} else {
				throw new HttpResponseException(statusLine.getStatusCode(), statusLine.getReasonPhrase());
			}
		}
	};

	// ---- CONSTRUCTORS ----

	public HttpApi(String host, int port) {
		this.host = host;
		this.port = port;
		// use pooling manager to allow for multiple concurrent requests
		this.cm = new PoolingHttpClientConnectionManager();
		// All requests go to the single host:port route, so at most two can hold connections at
		// once. A third caller blocks until a connection is released, which happens once a handler
		// has consumed the response.
		cm.setMaxTotal(2);
		cm.setDefaultMaxPerRoute(2);
	}

	// ---- METHODS ----

	public void readRecord(Record r) throws IOException {
		// Order matters: readRecordResults replaces all nine recordings, so running it after
		// readRecordData would discard the sample bytes just set.
		readRecordResults(r);
		readRecordData(r);
	}

	/**
	 * Fetches all nine channels in one binary body, identified by the record's header number, not
	 * its record number.
	 */
	public void readRecordData(final Record r) throws IOException {
		// prepare request
		URI uri = null;
		try {
			uri = buildURI("/v1/blobs")
					.setParameter("record_id", Integer.toString(r.getHeaderNumber()))
					.build();
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		final HttpGet httpget = new HttpGet(uri);

		ResponseHandler<Void> rh = new ResponseHandler<Void>() {

			@Override
			public Void handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
				StatusLine statusLine = response.getStatusLine();
				if (statusLine.getStatusCode() != 200) {
					throw new HttpResponseException(statusLine.getStatusCode(), statusLine.getReasonPhrase());
				}
				if (response.getEntity() == null) {
					throw new ClientProtocolException("response contains no content");
				}

				// each blob has the location within the body shared as P3-headers (integers)
				Header[] hds = response.getAllHeaders();
				Map<String, Integer> httpHeaders = new HashMap<String, Integer>();
				for (int i = 0; i < hds.length; i++) {
					Header hd = hds[i];
					String name = hd.getName();
					if (name.startsWith("P3-")) {
						// Only headers with the P3- prefix are kept, and the lookup below is by
						// exact name. A non-integer value throws NumberFormatException, and if a
						// name repeats, its last value wins.
						httpHeaders.put(name, Integer.parseInt(hd.getValue()));
					}
				}

				// get blob from response body
				if (response.getEntity() == null) {
					throw new ClientProtocolException("body can't be null. expecting blob data");
				}
				// Reads the whole body into memory before any slicing.
				byte[] blob = EntityUtils.toByteArray(response.getEntity());

				// extract sections from full buffer
				byte[] currentL1 = BinaryUtils.getSubArray(blob, httpHeaders.get("P3-Current-L1-Offset"), httpHeaders.get("P3-Current-L1-Size"));
				byte[] currentL2 = BinaryUtils.getSubArray(blob, httpHeaders.get("P3-Current-L2-Offset"), httpHeaders.get("P3-Current-L2-Size"));
				byte[] currentL3 = BinaryUtils.getSubArray(blob, httpHeaders.get("P3-Current-L3-Offset"), httpHeaders.get("P3-Current-L3-Size"));

				byte[] voltageL1 = BinaryUtils.getSubArray(blob, httpHeaders.get("P3-Voltage-L1-Offset"), httpHeaders.get("P3-Voltage-L1-Size"));
				byte[] voltageL2 = BinaryUtils.getSubArray(blob, httpHeaders.get("P3-Voltage-L2-Offset"), httpHeaders.get("P3-Voltage-L2-Size"));
				byte[] voltageL3 = BinaryUtils.getSubArray(blob, httpHeaders.get("P3-Voltage-L3-Offset"), httpHeaders.get("P3-Voltage-L3-Size"));

				byte[] acL1 = BinaryUtils.getSubArray(blob, httpHeaders.get("P3-AC-L1-Offset"), httpHeaders.get("P3-AC-L1-Size"));
				byte[] acL2 = BinaryUtils.getSubArray(blob, httpHeaders.get("P3-AC-L2-Offset"), httpHeaders.get("P3-AC-L2-Size"));
				byte[] acL3 = BinaryUtils.getSubArray(blob, httpHeaders.get("P3-AC-L3-Offset"), httpHeaders.get("P3-AC-L3-Size"));

				// set
				r.getRecordings().getCurrentL1().setData(currentL1);
				r.getRecordings().getCurrentL2().setData(currentL2);
				r.getRecordings().getCurrentL3().setData(currentL3);

				r.getRecordings().getVoltageL1().setData(voltageL1);
				r.getRecordings().getVoltageL2().setData(voltageL2);
				r.getRecordings().getVoltageL3().setData(voltageL3);

				r.getRecordings().getAcL1().setData(acL1);
				r.getRecordings().getAcL2().setData(acL2);
				r.getRecordings().getAcL3().setData(acL3);

				return null;
			}

		};

		// The client is not closed. Its connections belong to the shared manager and go back to
		// the pool after the handler returns.
		CloseableHttpClient httpClient = createHttpClient();
		httpClient.execute(httpget, rh);
	}

	/**
	 * A single /v1/results request carries both the analysis block and the recordings block.
	 */
	public void readRecordResults(Record r) throws IOException {
		// query entire result (all relevant results for a record are contained in this json object)
		JSONObject jsonResults = fetchRecordResults(r.getHeaderNumber());

		// decode analysis results from json
		r.setAnalysisResults(decodeAnalysisResults(jsonResults));

		// decode recordings from json
		JSONObject recordingsJson = jsonResults.getJSONObject("recordings");
		// Each setter replaces the recording object, so any sample data set earlier on that
		// channel is lost.
		r.getRecordings().setCurrentL1(decodeRecording(recordingsJson.getJSONObject("current_l1")));
		r.getRecordings().setCurrentL2(decodeRecording(recordingsJson.getJSONObject("current_l2")));
		r.getRecordings().setCurrentL3(decodeRecording(recordingsJson.getJSONObject("current_l3")));
		r.getRecordings().setVoltageL1(decodeRecording(recordingsJson.getJSONObject("voltage_l1")));
		r.getRecordings().setVoltageL2(decodeRecording(recordingsJson.getJSONObject("voltage_l2")));
		r.getRecordings().setVoltageL3(decodeRecording(recordingsJson.getJSONObject("voltage_l3")));
		r.getRecordings().setAcL1(decodeRecording(recordingsJson.getJSONObject("ac_l1")));
		r.getRecordings().setAcL2(decodeRecording(recordingsJson.getJSONObject("ac_l2")));
		r.getRecordings().setAcL3(decodeRecording(recordingsJson.getJSONObject("ac_l3")));
	}

	/**
	 * Only the range, the sample rate and the start sample number come from JSON. A missing key
	 * throws JSONException, and the sample bytes are left for readRecordData.
	 */
	private Recording decodeRecording(JSONObject jsonRecording) {
		Recording rec = new Recording();

		rec.setRange(jsonRecording.getDouble("range"));
		rec.setSampleRate(jsonRecording.getInt("s_rate"));
		rec.setStartSampleNr(jsonRecording.getInt("s_start"));

		return rec;
	}

	/**
	 * Every phase is read from the same "analysis" object, which also holds the single relay value
	 * shared by all phases.
	 */
	private AnalysisResults decodeAnalysisResults(JSONObject jsonResults) throws IOException {
		AnalysisResults ar = new AnalysisResults(//
				decodePhaseResults(jsonResults.getJSONObject("analysis").getJSONObject("l1")), //
				decodePhaseResults(jsonResults.getJSONObject("analysis").getJSONObject("l2")), //
				decodePhaseResults(jsonResults.getJSONObject("analysis").getJSONObject("l3")));
		ar.setRelay(jsonResults.getJSONObject("analysis").getDouble("relay"));
		return ar;
	}

	/**
	 * Each JSON key maps to one setter, for example "ipk1" to setIpk and "mcon" to setMainCon.
	 * Every key is required.
	 */
	private PhaseResults decodePhaseResults(JSONObject jsonResults) {
		PhaseResults results = new PhaseResults();
		results.setAcon(jsonResults.getDouble("acon"));
		results.setBuffer(jsonResults.getDouble("buffer"));
		results.setEnd(jsonResults.getDouble("end"));
		results.setIpk(jsonResults.getDouble("ipk1"));
		results.setIplt(jsonResults.getDouble("iplt"));
		results.setLatch(jsonResults.getDouble("latch"));
		results.setMainCon(jsonResults.getDouble("mcon"));
		results.setModFlags(jsonResults.getInt("mod_flags"));
		results.setVIni(jsonResults.getDouble("vini"));
		results.setVMin(jsonResults.getDouble("vmin"));
		return results;
	}

	/**
	 * Builds one Record per element of the headers array, in array order, with no results or
	 * sample data yet.
	 */
	public List<Record> readRecordHeaders() throws IOException {
		// return object
		List<Record> records = new ArrayList<Record>();

		// fetch json headers
		JSONArray headers = fetchAllHeaders();

		// Created per call because SimpleDateFormat is not thread safe. The pattern has no zone,
		// so timestamps are read in the JVM default time zone, and any trailing text after the
		// seconds is ignored.
		DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

		// decode json
		for (int i = 0; i < headers.length(); i++) {
			Record record = new Record();

			JSONObject obj = headers.getJSONObject(i);
			record.setHeaderNumber(obj.getInt("id"));
			record.setRecordNumber(obj.getInt("number"));
			record.setSubstation(obj.getString("substation"));
			record.setBreaker(obj.getString("breaker"));
			record.setType(obj.getString("breaker_type"));
			record.setCircuit(obj.getString("circuit"));
			record.setBoolTags(obj.getInt("tags"));
			record.setSoftwareVersion(obj.getString("version"));
			record.setComment(obj.getString("comment"));
			// These three fields are decoded by ordinal: a value of 0 selects the first enum
			// constant, and a value outside the range throws ArrayIndexOutOfBoundsException.
			record.setOperation(TestOperation.values()[obj.getInt("operation")]);
			record.setEventType(EventType.values()[obj.getInt("test_type")]);
			record.setCurrentProbe(CurrentProbe.values()[obj.getInt("clamp")]);
			// The device fields must match a Device constant name exactly, or valueOf throws
			// IllegalArgumentException.
			record.setDevice(Device.valueOf(obj.getString("device")));
			record.setDeviceL2(Device.valueOf(obj.getString("device_l2")));
			record.setDeviceL3(Device.valueOf(obj.getString("device_l3")));

			try {
				record.setTimestamp(formatter.parse(obj.getString("timestamp")));
			} catch (ParseException e) {
				// Wrapping the parse failure in JSONException makes a bad timestamp fail the same
				// unchecked way as any other decoding error.
				throw new JSONException(e);
			}

			records.add(record);
		}

		return records;
	}

	public Info getInfo() throws IOException {
		// fetch device info
		URI uri = null;
		try {
			uri = buildURI("/v1/info").build();
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		JSONObject infoJson = fetchJson(new HttpGet(uri));

		// decode
		Info info = new Info();
		// All three values come from the nested "database" object.
		info.setRecords(infoJson.getJSONObject("database").getInt("records"));
		info.setDatabaseVersion(infoJson.getJSONObject("database").getInt("version"));
		info.setDatabaseFilesize(infoJson.getJSONObject("database").getDouble("file_size"));

		return info;
	}

	// ---- Private ----

	private JSONObject fetchRecordResults(int id) throws IOException {
		// Uses the record's header id, the same id readRecordData sends to /v1/blobs.
		URI uri = null;
		try {
			uri = buildURI("/v1/results").setParameter("record_id", Integer.toString(id)).build();
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		HttpGet httpget = new HttpGet(uri);

		return fetchJson(httpget);
	}

	/**
	 * Public, so callers can get the raw JSON array without decoding it into Records.
	 */
	public JSONArray fetchAllHeaders() throws IOException {
		URI uri = null;
		try {
			uri = buildURI("/v1/headers").build();
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}

		HttpGet httpget = new HttpGet(uri);
		return fetchJsonArray(httpget);
	}

	private JSONArray fetchJsonArray(HttpGet httpget) throws IOException {
		// Create Closable client (from connection manager)
		CloseableHttpClient httpClient = createHttpClient();

		return httpClient.execute(httpget, GetJSONArrayBodyResponseHandler);
	}

	private JSONObject fetchJson(HttpGet httpget) throws IOException {
		// Create Closable client (from connection manager)
		CloseableHttpClient httpClient = createHttpClient();

		return httpClient.execute(httpget, GetJSONBodyResponseHandler);
	}

	/**
	 * Returns a fresh builder on each call so that callers can add query parameters before
	 * build().
	 */
	private URIBuilder buildURI(String path) {
		return new URIBuilder()
				.setScheme("http")
				.setHost(host)
				.setPort(port)
				.setPath(path);
	}

	/**
	 * Connectivity check used before any read. Any HTTP response at all, even an error status,
	 * counts as success, because the handler ignores the status. Only a failure to lease a
	 * connection, to connect, or to read the response throws.
	 */
	public void test() throws IOException {
		int timeoutMilli = 1500;

		HttpGet httpget;
		try {
			httpget = new HttpGet(buildURI("/v1/info")
					.build());
		} catch (URISyntaxException e) {
			// Unlike the other request builders, this one turns a bad URI into an IOException, so
			// the check fails loudly.
			throw new IOException(e);
		}

		// config timeouts
		httpget.setConfig(RequestConfig.custom()
				.setConnectionRequestTimeout(timeoutMilli)
				.setConnectTimeout(timeoutMilli)
				.build());

		// Create Closable client (from connection manager)
		CloseableHttpClient httpClient = createHttpClient();

		ResponseHandler<Void> emptyRH = new ResponseHandler<Void>() {
			@Override
			public Void handleResponse(final HttpResponse response) throws ClientProtocolException, IOException {
				// nothing
				return null;
			}
		};
		httpClient.execute(httpget, emptyRH);
	}

	/**
	 * Every client built here shares cm, so the limit of two connections holds across all
	 * requests.
	 */
	private CloseableHttpClient createHttpClient() {
		return HttpClients.custom()
				.setConnectionManager(cm)
				.build();
	}

	/**
	 * @param args
	 */
	public static void main(String[] args) throws IOException {
		// Uses the built-in host and port 8080 unless the system properties override them.
		HttpApi api = new HttpApi(System.getProperty(HOST_PROPERTY, "192.168.7.2"), Integer.getInteger(PORT_PROPERTY, 8080));

		Info info = api.getInfo();
		System.out.println(info.toString());

		List<Record> records = api.readRecordHeaders();
		System.out.println(records.toString());

		// Records are read one after another, with two requests each, results then blobs.
		for (Record r : records) {
			api.readRecord(r);
		}
	}
}
