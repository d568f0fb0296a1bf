/*
 * Reads a version 5 CSV export, which can cover three phases, into the record inherited from
 * RecordFileImport. It overrides how the header, devices, analysis, meta and data sections are
 * parsed. The header sets product, serial, record number, time and place, and the devices section
 * adds the L2 and L3 devices. The analysis section fills one PhaseResults per phase plus relay,
 * version, probe, operation and event type. The data section finds each channel's column by its
 * title and stores its samples as 16-bit values. Each method consumes its own lines from the
 * shared reader, so it must be called at the start of its section.
 */
package dalvalin.profile.bean.exin;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import dalvalin.profile.bean.AnalysisResults;
import dalvalin.profile.bean.CurrentProbe;
import dalvalin.profile.bean.Device;
import dalvalin.profile.bean.EventType;
import dalvalin.profile.bean.PhaseResults;
import dalvalin.profile.bean.Product;
import dalvalin.profile.bean.Recording;
import dalvalin.profile.bean.Recordings;
import dalvalin.profile.bean.TestOperation;

/**
 * Imports records from CSV version 5 files.
 */
public class RecordFileImport5 extends RecordFileImport {

	

	/**
	 *  Reads devices lines
	 * @param in
	 * @throws IOException
	 */
	@Override
	protected void readDevicesSection(CSVReader in) throws IOException {
		// Reads "L2"/"L3" device pairs; the first line with a field count other than two ends the
		// section and is consumed, as does the end of the file.
		String[] values = null;
		while ((values = in.readLine()) != null && values.length == 2) {
			String key = values[0];
			String value = values[1];
			if ("L2".equals(key)) {
				// Device.valueOf builds the device from the second field. Pairs with keys other
				// than L2 and L3 are read and dropped.
				record.setDeviceL2(Device.valueOf(value));
			} else if ("L3".equals(key)) {
				record.setDeviceL3(Device.valueOf(value));
			}
		}
	}

	/**
	 * reads analysis section line by line, accumulates it in an AnalysisResults instance and then stores it in the record
	 * 
	 * @param in
	 * @throws NumberFormatException
	 * @throws IOException
	 */
	@Override
	protected void readAnalysisSection(CSVReader in) throws NumberFormatException,
			IOException {
		String key = null;
		String value = null;
		String values[] = null;
		String line;

		AnalysisResults ar = new AnalysisResults();
		PhaseResults l1Results = ar.getL1Results();
		PhaseResults l2Results = ar.getL2Results();
		PhaseResults l3Results = ar.getL3Results();

		while ((line = in.readRawLine()) != null && line.trim().length() != 0) {
			values = split(line, "=");
			if (values.length < 2)
				continue;
			// Key and value are both trimmed, so spaces around the separator do not matter.
			key = values[0].trim();
			value = values[1].trim();
			if (value.length() == 0)
				continue;
			// relay values
			if (key.equals(LATCH)) {
				// Keys are compared exactly, except that the main contact, flag, relay, probe,
				// operation and event keys ignore case. Timings and levels fall back to 0 for "--"
				// or "-"; only the second and third main contact times and the relay fall back to
				// -1.
				l1Results.setLatch(ParseEuroDouble(value, 0));
			} else if (key.equals(LATCH_L2)) {
				l2Results.setLatch(ParseEuroDouble(value, 0));
			} else if (key.equals(LATCH_L3)) {
				l3Results.setLatch(ParseEuroDouble(value, 0));
			} else if (key.equals(BUFFER)) {
				l1Results.setBuffer(ParseEuroDouble(value, 0));
			} else if (key.equals(BUFFER_L2)) {
				l2Results.setBuffer(ParseEuroDouble(value, 0));
			} else if (key.equals(BUFFER_L3)) {
				l3Results.setBuffer(ParseEuroDouble(value, 0));
			} else if (key.equals(AUX_CONTACT)) {
				l1Results.setAcon(ParseEuroDouble(value, 0));
			} else if (key.equals(AUX_CONTACT_L2)) {
				l2Results.setAcon(ParseEuroDouble(value, 0));
			} else if (key.equals(AUX_CONTACT_L3)) {
				l3Results.setAcon(ParseEuroDouble(value, 0));
			} else if (key.equals(END)) {
				l1Results.setEnd(ParseEuroDouble(value, 0));
			} else if (key.equals(END_L2)) {
				l2Results.setEnd(ParseEuroDouble(value, 0));
			} else if (key.equals(END_L3)) {
				l3Results.setEnd(ParseEuroDouble(value, 0));
			} else if (key.equals(I_PEAK)) {
				l1Results.setIpk(ParseEuroDouble(value, 0));
			} else if (key.equals(I_PEAK_L2)) {
				l2Results.setIpk(ParseEuroDouble(value, 0));
			} else if (key.equals(I_PEAK_L3)) {
				l3Results.setIpk(ParseEuroDouble(value, 0));
			} else if (key.equals(PLATEAU_CURRENT)) {
				l1Results.setIplt(ParseEuroDouble(value, 0));
			} else if (key.equals(PLATEAU_CURRENT_L2)) {
				l2Results.setIplt(ParseEuroDouble(value, 0));
			} else if (key.equals(PLATEAU_CURRENT_L3)) {
				l3Results.setIplt(ParseEuroDouble(value, 0));
			} else if (key.equals(VOLTAGE_INI)) {
				l1Results.setVIni(ParseEuroDouble(value, 0));
			} else if (key.equals(VOLTAGE_INI_L2)) {
				l2Results.setVIni(ParseEuroDouble(value, 0));
			} else if (key.equals(VOLTAGE_INI_L3)) {
				l3Results.setVIni(ParseEuroDouble(value, 0));
			} else if (key.equals(VOLTAGE_MIN)) {
				l1Results.setVMin(ParseEuroDouble(value, 0));
			} else if (key.equals(VOLTAGE_MIN_L2)) {
				l2Results.setVMin(ParseEuroDouble(value, 0));
			} else if (key.equals(VOLTAGE_MIN_L3)) {
				l3Results.setVMin(ParseEuroDouble(value, 0));
			} else if (key.equalsIgnoreCase(MAIN_CONTACT)) {
				l1Results.setMainCon(ParseEuroDouble(value, 0));
			} else if (key.equalsIgnoreCase(MAIN_CONTACT_SECOND5)) {
				l2Results.setMainCon(ParseEuroDouble(value, -1));
			} else if (key.equalsIgnoreCase(MAIN_CONTACT_THIRD5)) {
				l3Results.setMainCon(ParseEuroDouble(value, -1));
			} else if (key.equalsIgnoreCase(MOD_FLAG5)) {
				l1Results.setModFlags(parseInt(value));
			} else if (key.equalsIgnoreCase(MOD_FLAG5_L2)) {
				l2Results.setModFlags(parseInt(value));
			} else if (key.equalsIgnoreCase(MOD_FLAG5_L3)) {
				l3Results.setModFlags(parseInt(value));
			} else if (key.equalsIgnoreCase(RELAY5)) {
				// A negative relay time, including the -1 fallback, is not stored. The check below
				// compares against whatever L1 main contact time is held at that moment, so it
				// only acts on a main contact line read earlier. For example, main contact 12,5
				// followed by relay 12,5 stores relay 12.5 and sets the L1 main contact to -1.
				double d = ParseEuroDouble(value, -1);
				if (d >= 0) {
					ar.setRelay(d);
					if (d == l1Results.getMainCon()) {
						// main contact time equal to the relay time is cleared
						l1Results.setMainCon(-1);
					}
				}
			} else if (key.equals(VERSION)) {
				record.setSoftwareVersion(value);
			} else if (key.equalsIgnoreCase(CURRENT_PROBE_RANGE)) {
				record.setCurrentProbe(CurrentProbe.ProbeForCode(parseInt(value)));
			} else if (key.equalsIgnoreCase(TEST_OPERATION)) {
				// There is no fallback here, so a non-numeric operation code throws
				// NumberFormatException out of the method, and the analysis results are never
				// attached to the record.
				int operationCode = Integer.parseInt(value);
				record.setOperation(TestOperation.OperationForCode(operationCode));
			} else if (key.equalsIgnoreCase(TEST_EVENTS)) {
				record.setEventType(EventType.typeForCode(parseInt(value, -1)));
			}
		}
		// Results are attached only after the whole section has been read. The software version
		// stays as text and is not turned into a product here.
		record.setAnalysisResults(ar);
		
		
	}

	/* (non-Javadoc)
	 * @see dalvalin.profile.bean.exin.RecordFile#readMetaSection(dalvalin.profile.bean.exin.CSVReader)
	 */
	@Override
	protected void readMetaSection(CSVReader in) throws IOException {
		// The section is one line holding the flag bits as an integer. A missing line or
		// non-numeric text leaves the value at 0, and so does padding such as " 5", because the
		// line is not trimmed.
		String line = in.readRawLine();
		int boolTags = 0;
		try {
			boolTags = Integer.parseInt(line);
		} catch (NumberFormatException nfe) {
		}
		
		record.setBoolTags(boolTags);
	}

	
	/* (non-Javadoc)
	 * @see dalvalin.profile.bean.exin.RecordFile#readDalvalinSection(dalvalin.profile.bean.exin.CSVReader)
	 */
	@Override
	protected void readDalvalinSection(CSVReader in) throws IOException {
		// nothing to read
	}

	/* (non-Javadoc)
	 * @see dalvalin.profile.bean.exin.RecordFile#readDataSection(dalvalin.profile.bean.exin.CSVReader)
	 */
	@Override
	protected void readDataSection(CSVReader in) throws IOException {
		Recordings recordings = record.getRecordings();

		// Expected layout: column titles, ranges, one ignored line, sample rates, start sample
		// numbers, and then sample rows up to a blank line or end of file.
		String[] headerNames = in.readLine();
		List<String> headers = Arrays.asList(headerNames);
		// indexOf gives the first column with that title, or -1 if there is none. A channel counts
		// as present only when its title is found, so columns may come in any order.
		int currColIdx = headers.indexOf(DATA_CURRENT);
		int currColIdx2 = headers.indexOf(DATA_CURRENT_L2);
		int currColIdx3 = headers.indexOf(DATA_CURRENT_L3);
		int voltageColIdx = headers.indexOf(DATA_VOLTAGE);
		int voltageColIdx2 = headers.indexOf(DATA_VOLTAGE_L2);
		int voltageColIdx3 = headers.indexOf(DATA_VOLTAGE_L3);

		int currColAcIdx = headers.indexOf(AC_CURRENT);
		int currColAcIdx2 = headers.indexOf(AC_CURRENT_L2);
		int currColAcIdx3 = headers.indexOf(AC_CURRENT_L3);

		boolean hasCurrent = currColIdx >= 0;
		boolean hasCurrent2 = currColIdx2 >= 0;
		boolean hasCurrent3 = currColIdx3 >= 0;
		boolean hasVoltage = voltageColIdx >= 0;
		boolean hasVoltage2 = voltageColIdx2 >= 0;
		boolean hasVoltage3 = voltageColIdx3 >= 0;
		boolean hasCurrentAc = currColAcIdx >= 0;
		boolean hasCurrentAc2 = currColAcIdx2 >= 0;
		boolean hasCurrentAc3 = currColAcIdx3 >= 0;

		String[] ranges = in.readLine();
		// Each settings row needs at least one field per title, so every index found above is
		// valid in it. A shorter row aborts with IOException.
		if (ranges.length < headerNames.length) {
			throw new IOException("ranges array length is less than headers");
		}
		// skip one line
		in.readLine();

		String[] sampleRates = in.readLine();
		if (sampleRates.length < headerNames.length) {
			throw new IOException(
					"sampleRates array length is less than headers");
		}

		String[] startSampleNrs = in.readLine();
		if (startSampleNrs.length < headerNames.length) {
			throw new IOException(
					"startSamples array length is less than headers");
		}
		// Range, sample rate and start sample number all come from the channel's own column. For
		// example, if DATA_VOLTAGE is the second title, the voltage rate is read from
		// sampleRates[1].
		if (hasCurrent) {
			Recording r = recordings.getCurrentL1();
			double range = Double.parseDouble(ranges[currColIdx]);
			r.setRange(range);

			int sampleRate = Integer.parseInt(sampleRates[currColIdx]);
			r.setSampleRate(sampleRate);

			int startSampleNr = Integer.parseInt(startSampleNrs[currColIdx]);
			r.setStartSampleNr(startSampleNr);
		}

		if (hasCurrent2) {
			Recording r = recordings.getCurrentL2();
			double range = Double.parseDouble(ranges[currColIdx2]);
			r.setRange(range);

			int sampleRate = Integer.parseInt(sampleRates[currColIdx2]);
			r.setSampleRate(sampleRate);

			int startSampleNr = Integer.parseInt(startSampleNrs[currColIdx2]);
			r.setStartSampleNr(startSampleNr);
		}

		if (hasCurrent3) {
			Recording r = recordings.getCurrentL3();
			double range = Double.parseDouble(ranges[currColIdx3]);
			r.setRange(range);

			int sampleRate = Integer.parseInt(sampleRates[currColIdx3]);
			r.setSampleRate(sampleRate);

			int startSampleNr = Integer.parseInt(startSampleNrs[currColIdx3]);
			r.setStartSampleNr(startSampleNr);
		}
		if (hasVoltage) {
			Recording r = recordings.getVoltageL1();
			double range = Double.parseDouble(ranges[voltageColIdx]);
			r.setRange(range);

			int sampleRate = Integer.parseInt(sampleRates[voltageColIdx]);
			r.setSampleRate(sampleRate);

			int startSampleNr = Integer.parseInt(startSampleNrs[voltageColIdx]);
			r.setStartSampleNr(startSampleNr);
		}
		if (hasVoltage2) {
			Recording r = recordings.getVoltageL2();
			double range = Double.parseDouble(ranges[voltageColIdx2]);
			r.setRange(range);

			int sampleRate = Integer.parseInt(sampleRates[voltageColIdx2]);
			r.setSampleRate(sampleRate);

			int startSampleNr = Integer.parseInt(startSampleNrs[voltageColIdx2]);
			r.setStartSampleNr(startSampleNr);
		}
		if (hasVoltage3) {
			Recording r = recordings.getVoltageL3();
			double range = Double.parseDouble(ranges[voltageColIdx3]);
			r.setRange(range);

			int sampleRate = Integer.parseInt(sampleRates[voltageColIdx3]);
			r.setSampleRate(sampleRate);

			int startSampleNr = Integer.parseInt(startSampleNrs[voltageColIdx3]);
			r.setStartSampleNr(startSampleNr);
		}
		if (hasCurrentAc) {
			Recording r = recordings.getAcL1();
			double range = Double.parseDouble(ranges[currColAcIdx]);
			r.setRange(range);

			int sampleRate = Integer.parseInt(sampleRates[currColAcIdx]);
			r.setSampleRate(sampleRate);

			int startSampleNr = Integer.parseInt(startSampleNrs[currColAcIdx]);
			r.setStartSampleNr(startSampleNr);
			// An AC start sample number of 0 is replaced by current L1's. That value was set above
			// from the file when a current column exists; otherwise it is whatever getCurrentL1
			// already held.
			if (r.getStartSampleNr() == 0) {
				r.setStartSampleNr(recordings.getCurrentL1().getStartSampleNr());
			}
		}
		if (hasCurrentAc2) {
			Recording r = recordings.getAcL2();
			double range = Double.parseDouble(ranges[currColAcIdx2]);
			r.setRange(range);

			int sampleRate = Integer.parseInt(sampleRates[currColAcIdx2]);
			r.setSampleRate(sampleRate);

			int startSampleNr = Integer.parseInt(startSampleNrs[currColAcIdx2]);
			r.setStartSampleNr(startSampleNr);
			if (r.getStartSampleNr() == 0) {
				r.setStartSampleNr(recordings.getCurrentL1().getStartSampleNr());
			}
		}
		if (hasCurrentAc3) {
			Recording r = recordings.getAcL3();
			double range = Double.parseDouble(ranges[currColAcIdx3]);
			r.setRange(range);

			int sampleRate = Integer.parseInt(sampleRates[currColAcIdx3]);
			r.setSampleRate(sampleRate);

			int startSampleNr = Integer.parseInt(startSampleNrs[currColAcIdx3]);
			r.setStartSampleNr(startSampleNr);
			if (r.getStartSampleNr() == 0) {
				r.setStartSampleNr(recordings.getCurrentL1().getStartSampleNr());
			}
		}

		
		// There is one buffer per title, indexed by column number. Titles that match no channel
		// are still filled but never stored.
		List<ByteArrayOutputStream> bas = new ArrayList<ByteArrayOutputStream>();
		List<DataOutputStream> dos = new ArrayList<DataOutputStream>();
		for (int i = 0; i < headerNames.length; i++) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream(1024 * 50);
			bas.add(baos);
			DataOutputStream dosc = new DataOutputStream(baos);
			dos.add(dosc);
		}

		String dataline = null;
		while ((dataline = in.readRawLine()) != null && dataline.length() != 0) {
			String[] values = CSVReader.parse(dataline);
			// write each column's sample to its own stream
			for (int i = 0; i < values.length; i++) {
				// Empty cells are skipped, so channels can differ in length. writeShort keeps the
				// low 16 bits in big-endian order. For example, row "100,,7" adds 100 to stream 0
				// and 7 to stream 2. A row with more fields than titles makes dos.get throw
				// IndexOutOfBoundsException, and a non-numeric cell throws NumberFormatException.
				if (values[i].length() != 0) {					
					int val = Integer.parseInt(values[i]);
					DataOutputStream d = dos.get(i);
					d.writeShort(val);
				}

			}
		}

		// save to records
		if (hasCurrent) {
			// Every present channel gets an array, which is empty when its column held no samples.
			recordings.getCurrentL1().setData(
					(bas.get(currColIdx)).toByteArray());
		}
		if (hasCurrent2) {
			recordings.getCurrentL2().setData(
					(bas.get(currColIdx2)).toByteArray());
		}
		if (hasCurrent3) {
			recordings.getCurrentL3().setData(
					(bas.get(currColIdx3)).toByteArray());
		}
		if (hasVoltage) {			
			recordings.getVoltageL1().setData(
					(bas.get(voltageColIdx)).toByteArray());
		}
		if (hasVoltage2) {
			recordings.getVoltageL2().setData(
					(bas.get(voltageColIdx2)).toByteArray());
		}
		if (hasVoltage3) {
			recordings.getVoltageL3().setData(
					(bas.get(voltageColIdx3)).toByteArray());
		}
		if (hasCurrentAc) {
			recordings.getAcL1().setData((bas.get(currColAcIdx)).toByteArray());
		}
		if (hasCurrentAc2) {
			recordings.getAcL2().setData((bas.get(currColAcIdx2)).toByteArray());
		}
		if (hasCurrentAc3) {
			recordings.getAcL3().setData((bas.get(currColAcIdx3)).toByteArray());
		}
		
		//release streams
		for(int i=0;i<dos.size();i++){
			// toByteArray has already copied each buffer, so closing here does not affect the
			// stored data.
			dos.get(i).close();
		}

	}

	/**
	 * The first CSV line holds product code, serial and record number, and the second holds the
	 * timestamp in its first field. Raw lines for substation, breaker, type and circuit follow in
	 * that order. A non-numeric header field throws NumberFormatException and leaves the new
	 * Device on the record partly filled.
	 */
	@Override
	protected void readHeaderSection(CSVReader in) throws IOException,
			ParseException {
		// reads initial two lines
		String[] values = in.readLine();
		Device d = new Device();
		record.setDevice(d);		
		d.setProduct(Product.getProductByCode(Integer.parseInt(values[0].trim())));
 
		d.setSerial(Integer.parseInt(values[1].trim()));
		int rn = Integer.parseInt(values[2].trim());
		record.setRecordNumber(rn);

		String dtstr[] = in.readLine();
		Date timestamp = VERSION4DATEFORMATTER.parse(dtstr[0]);
		record.setTimestamp(timestamp);

		String subst = in.readRawLine();
		record.setSubstation(subst.trim());

		String brk = in.readRawLine();
		record.setBreaker(brk.trim());

		String tpe = in.readRawLine();
		record.setType(tpe.trim());

		String circuit = in.readRawLine();
		// Length is tested before trimming, so a line of spaces sets an empty circuit, while an
		// empty line leaves the circuit unset.
		if(circuit.length() > 0)record.setCircuit(circuit.trim());
	}

}
