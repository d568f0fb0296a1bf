/*
 * Decodes a single-phase recorder's CSV export into the Record held in the record field.
 * parseSourceFile reads the fixed header lines first. It then scans the remaining lines for
 * section titles and hands the reader to the matching section method, and each method consumes its
 * own lines. The analysis section fills phase timings and levels and picks the event type, current
 * probe and product; the data section turns the current and voltage columns into 16-bit sample
 * arrays. The header must be read before the analysis section, because the analysis section sets
 * the product on the Device the header creates.
 */
package dalvalin.profile.bean.exin;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import dalvalin.profile.bean.AnalysisResults;
import dalvalin.profile.bean.CurrentProbe;
import dalvalin.profile.bean.Device;
import dalvalin.profile.bean.EventType;
import dalvalin.profile.bean.PhaseResults;
import dalvalin.profile.bean.Product;
import dalvalin.profile.bean.Record;
import dalvalin.profile.bean.Recording;
import dalvalin.profile.bean.Recordings;

import org.apache.log4j.Logger;

public class RecordFileImport3 extends RecordFile {
	private static final Logger logger = Logger
			.getLogger(RecordFileImport.class);

	// referenced record object, method getRecord returns it and
	// the calling method will claim ownership
	protected Record record = new Record();

	
	/**
	 * 
	 * @param thefile
	 *            source file recorded by a single phase recorder
	 * @return the decoded record
	 * @throws IOException
	 * @throws ParseException
	 */
	public Record parseSourceFile(CSVReader thefile) throws IOException,
			ParseException {
		// first line of the first section is mandatory
		
		readHeaderSection(thefile);
		
		// Each later pass reads one raw line, so a title is only recognised on a line that no
		// section reader has already consumed.
		String line = ignoreBlankLines(thefile);
		boolean analysisOK = false;
		boolean dataOK = false;
		boolean commentOK = false;
		// Each section is read at most once: a repeated title fails its flag test, and that line
		// is skipped like any unknown line. The comment section is optional.
		do {
			if (line != null && line.length() != 0) {
				if (!analysisOK && SECTION_ANALYSIS.equals(line)) {
					analysisOK = true;
					readAnalysisSection(thefile);
				}
				if (!dataOK && SECTION_DATA.equals(line)) {
					dataOK = true;
					readDataSection(thefile);
				}
				if (!commentOK && SECTION_COMMENT.equals(line)) {
					readCommentSection(thefile);
					commentOK = true;
				}
			}
		} while ((line = thefile.readRawLine()) != null);

		// Only the analysis and data sections are required; a file missing either fails here even
		// when the header parsed.
		if (!analysisOK || !dataOK) {
			throw new IOException("One of mandatory File Sections was not read: "
					+ "Rec#" + record.getRecordNumber()
					+ " Dev#" + record.getDevice() 
					+ " " + analysisOK 
					+ " " + dataOK 
					+ " " + false);
		}

		return record;
	}

	/**
	 * Exactly one line after the title is taken as the comment. Any further comment lines go back
	 * to the caller's loop, which ignores them unless they match a section title.
	 */
	protected void readCommentSection(CSVReader r) throws IOException {
		String comment = r.readRawLine();
		record.setComment(comment.trim());
	}

	

	protected void readHeaderSection(CSVReader in) throws IOException,
			ParseException {
		// reads initial two lines
		String[] values = in.readLine();

		// serial and record number are mandatory
		Device d = null;
		d = new Device();
		record.setDevice(d);
		try {
			d.setSerial(Integer.parseInt(values[0].trim()));
			int rn = Integer.parseInt(values[1].trim());
			record.setRecordNumber(rn);
		} catch (NumberFormatException nfe) {
			record.setDevice(null);
			throw new RecordImportException();
		}
		String dtstr[] = in.readLine();
		Date timestamp = VERSION4DATEFORMATTER.parse(dtstr[0]);
		record.setTimestamp(timestamp);
		
		String subst = in.readRawLine();
		record.setSubstation(subst.trim());
		
		String brk = in.readRawLine();
		record.setBreaker(brk.trim());
		
		String tpe = in.readRawLine();
		record.setType(tpe.trim());
		
	}

	/**
	 * Titles only decide whether current and voltage exist. Positions are fixed: current always
	 * uses column 0 and voltage column 1, both for ranges and for samples. Sample rates and start
	 * sample numbers are constants, not file values.
	 */
	protected void readDataSection(CSVReader in) throws IOException {
		Recordings recordings = record.getRecordings();
		List<String> dataColumns = Arrays.asList(in.readLine());
		boolean hasCurrent = dataColumns.contains("Amps");
		boolean hasVoltage = dataColumns.contains("Volts");
		if (logger.isDebugEnabled())
			logger.debug("Current: " + hasCurrent + " Voltage:" + hasVoltage);

		String[] ranges = in.readLine();
		if (hasCurrent) {
			Recording rec = recordings.getCurrentL1();
			rec.setRange(Double.parseDouble(ranges[0]));
			rec.setSampleRate(5000);
			rec.setStartSampleNr(10);
		}
		if (hasVoltage) {
			Recording rec = recordings.getVoltageL1();
			rec.setRange(Double.parseDouble(ranges[1]));
			rec.setSampleRate(1000);
			rec.setStartSampleNr(2);
		}

		// skip one line
		in.readRawLine();

		ByteArrayOutputStream currentPlainByteStream = new ByteArrayOutputStream(
				400);
		DataOutputStream dosc = new DataOutputStream(currentPlainByteStream);
		ByteArrayOutputStream voltagePlainByteStream = new ByteArrayOutputStream(
				80);
		DataOutputStream dosv = new DataOutputStream(voltagePlainByteStream);

		String dataline;
		// Rows end at end of file or the first empty line. writeShort stores the low 16 bits
		// big-endian. For example, row "123,45" adds 123 to current and 45 to voltage, while
		// "124," adds to current only, so the two arrays can differ in length.
		while ((dataline = in.readRawLine()) != null && dataline.length() > 0) {
			String[] values = CSVReader.parse(dataline);
			if (hasCurrent && values[0].length() > 0) {
				dosc.writeShort(Integer.valueOf(values[0]));
			}
			if (hasVoltage && values.length > 1 && values[1].length() > 0) {
				dosv.writeShort(Integer.valueOf(values[1]));
			}
		}

		// save to records
		if (currentPlainByteStream.size() > 0) {
			// An empty stream leaves that recording's data unchanged.
			recordings.getCurrentL1().setData(
					currentPlainByteStream.toByteArray());
		}
		if (voltagePlainByteStream.size() > 0) {
			recordings.getVoltageL1().setData(
					voltagePlainByteStream.toByteArray());
		}

	}

	
	
	/**
	 * Reads "key = value" lines up to the first blank line or the end of the file. Lines without the
	 * separator or with an empty value are skipped, and unknown keys are ignored.
	 */
	protected void readAnalysisSection(CSVReader r)
			throws NumberFormatException, IOException {
		String key = null;
		String value = null;
		String values[] = null;
		String line;
		AnalysisResults ar = new AnalysisResults();
		PhaseResults ph = ar.getL1Results();
		// Fixed values for files without Edat or CGun; values read below replace them.
		record.setEventType(EventType.ONLINE_1PHASE_TEST);
		record.setCurrentProbe(CurrentProbe.PR200_20A);
		while ((line = r.readRawLine()) != null && line.trim().length() != 0) {
			values = split(line, " = ");
			if (values.length < 2)
				continue;
			key = values[0].trim();
			value = values[1].trim();
			if (value.length() == 0)
				continue;
			// relay values
			if (key.equals(LATCH)) {
				// Timings fall back to -1 for "--" or "-", and the peak and voltage levels below
				// fall back to 0.
				ph.setLatch(ParseEuroDouble(value, -1));
			} else if (key.equals(BUFFER)) {
				ph.setBuffer(ParseEuroDouble(value, -1));
			} else if (key.equals(AUX_CONTACT)) {
				ph.setAcon(ParseEuroDouble(value, -1));
			} else if (key.equals(END)) {
				ph.setEnd(ParseEuroDouble(value, -1));
			} else if (key.equalsIgnoreCase(MAIN_CONTACT)) {
				// Only the first main contact time is forced non-negative with Math.abs; the
				// second and third keep their sign.
				ar.setMainConA(Math.abs(
						getMContTimeOverflow(parseDouble(value, -1))));
			} else if (key.equalsIgnoreCase(RELAY)) {
				ar.setRelay(ParseEuroDouble(value, -1));
			} else if (key.equals(I_PEAK)) {
				ph.setIpk(ParseEuroDouble(value, 0));
			} else if (key.equals(PLATEAU_CURRENT)) {
				ph.setIplt(ParseEuroDouble(value, 0));
			} else if (key.equals(VOLTAGE_INI)) {
				ph.setVIni(ParseEuroDouble(value, 0));
			} else if (key.equals(VOLTAGE_MIN)) {
				ph.setVMin(ParseEuroDouble(value, 0));
			} else if (key.equals(VERSION)) {
				record.setSoftwareVersion(value);
			} else if (key.equalsIgnoreCase(MAIN_CONTACT_SECOND)) {
				ar.setMainConB(getMContTimeOverflow(parseDouble(
						value, -1)));
			} else if (key.equalsIgnoreCase(MAIN_CONTACT_THIRD)) {
				ar.setMainConC(getMContTimeOverflow(parseDouble(
						value, -1)));
			} else if (key.equals(MOD_FLAG_2)) {
				ar.setFlags2(parseInt(value, 0));
			} else if (key.equals(MOD_FLAG_3)) {
				// Flg3 is ignored
			} else if (key.equals(TEST_MOD_FLAG)) {
				// Unlike the other keys, this one has no fallback, so a non-numeric flag ends the
				// section with NumberFormatException.
				record.setOperation(operationFromFlags(Integer
						.parseInt(value)));

			} else if (key.equals(EVENT_DATA)) {
				record.setEventType(EventType
						.typeForCode(parseInt(value, -1)));
			} else if (key.equals(CURRENT_PROBE_RANGE)) {
				// The code is parsed as a double and truncated, so "20.0" and "20.9" both give 20.
				int probeCode = (int) Double.parseDouble(value);
				record.setCurrentProbe(CurrentProbe.ProbeForCode(probeCode));
			}
		}

		record.setAnalysisResults(ar);
		Product product = Product.P2;
		// P2 stays when the version is missing or non-numeric, because Integer.parseInt throws
		// NumberFormatException for null too.
		try {
			product = Product
					.getProductBySoftwareVersion(Integer.parseInt(record
							.getSoftwareVersion()));
		} catch (NumberFormatException e) {

		}
		// This relies on readHeaderSection having already put a Device on the record.
		record.getDevice().setProduct(product);
	}

	/**
	 * Parses a double that may use a comma as decimal separator.
	 * 
	 * @param s
	 * @param optFallback
	 *            returned when the value starts with "--" or is a lone "-"
	 * @return the parsed value
	 */
	private static double ParseEuroDouble(String s, double optFallback) {
		// Callers skip empty values, which charAt(0) below requires. Every comma is replaced, so
		// "1,234,5" becomes "1.234.5" and parsing throws. "-1,5" gives -1.5, because only a second
		// '-' selects the fallback.
		boolean replace = false;
		for (int i = 0; i < s.length(); i++) {
			if (s.charAt(i) == ',') {
				replace = true;
				break;
			}
		}
		if (replace) {
			s = s.replace(',', '.');
		}

		// For example "1,5" gives 1.5, and "--" or a lone "-" gives the fallback.
		if (s.charAt(0) == '-' && (s.length() == 1 || s.charAt(1) == '-')) {
			return optFallback;
		}
		return Double.parseDouble(s);
	}

	public Record getRecord() {
		return record;
	}

}
