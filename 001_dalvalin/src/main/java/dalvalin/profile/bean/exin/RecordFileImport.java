/*
 * Builds one Record from a record file read through a CSVReader. parseSourceFile reads the fixed
 * header first, skips blank lines, then walks the remaining lines looking for section marker
 * lines. On a match it hands the reader to that section's method, which consumes the section's
 * lines, and the walk then continues from where that method stopped. Each marker except the
 * devices one is handled at most once, so a repeated section is stepped over line by line. The
 * parse fails unless both the analysis and data sections were found, and every method writes into
 * the same record field, so one instance serves one file.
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

public class RecordFileImport extends RecordFile {
        
    private static final Logger logger = Logger.getLogger(RecordFileImport.class);

    /**
     * Filled in place by the section readers and returned by both parseSourceFile and getRecord;
     * it is created once per instance, so parsing a second file would write into the same Record.
     */
    protected Record record = new Record();

    public Record parseSourceFile(CSVReader reader) throws IOException, ParseException {
         readHeaderSection(reader);

         String line = ignoreBlankLines(reader);

         boolean analysisSection = false;
         boolean dataSection = false;
         boolean probeSection = false;
         boolean commentSection = false;
         boolean kelmanSection = false;
         boolean dalvalinSection = false;
         boolean debugSection = false;

         do {
             // In a do-while loop, continue jumps to the loop condition, so the next line is still
             // read rather than looping on the blank one.
             if (line == null || line.length() == 0)
         	continue;

             if (!analysisSection && SECTION_ANALYSIS.equals(line)) {
         	analysisSection = true;
         	readAnalysisSection(reader);
             }
             if (!dataSection && SECTION_DATA.equals(line)) {
         	dataSection = true;
         	readDataSection(reader);
             }
             if (!kelmanSection && SECTION_KELMAN.equals(line)) {
         	kelmanSection = true;
         	readKelmanSection(reader);
             }
             // The vibration marker is only flagged; its lines then pass through this loop one at
             // a time and are ignored unless one equals a marker.
             if (!probeSection && SECTION_VIBRATION.equals(line)) 
         	probeSection = true; // this section is not read
             if (!commentSection && SECTION_COMMENT.equals(line)) {
         	readCommentSection(reader);
         	commentSection = true;
             }
             if (!debugSection && SECTION_META.equals(line)) {
         	readMetaSection(reader);
         	debugSection = true;
             }
             if (!dalvalinSection && SECTION_DALVALIN.equals(line)) {
         	readDalvalinSection(reader); 
         	dalvalinSection = true; 
             }
             // This marker has no flag, so every devices marker is passed to readDevicesSection.
             if (SECTION_DEVICES.equals(line)) {
         	readDevicesSection(reader);
             }
         } while (null != (line = reader.readRawLine()));
            
         // Only the analysis and data sections are required; for example, a file with an analysis
         // section but no data section ends here with an IOException naming the record, the device
         // and the section flags.
         if (!analysisSection || !dataSection) 
             throw new IOException("One of mandatory File Sections was not read: "+
         	"Rec#"+record.getRecordNumber() + " Dev#"+record.getDevice()
         	+ " "+analysisSection+" "+dataSection+" "+kelmanSection);
            
         return record;
    }

    /**
     * Only the first line after the marker is taken; a line that is blank after trimming gives a
     * null comment. Any further comment lines return to the main scan.
     */
    protected void readCommentSection(CSVReader reader) throws IOException {
         String line = reader.readRawLine().trim();
            
         record.setComment(line.length() > 0 ? line : null);
    }


    /**
     * Expects, in order: a CSV row with the device serial in column 0 and the record number in
     * column 1, a row whose column 0 is the timestamp, then three raw lines for substation,
     * breaker and type, each trimmed. A non-numeric serial or record number leaves the device null
     * and throws RecordImportException; a bad timestamp throws ParseException.
     */
    protected void readHeaderSection(CSVReader reader) throws IOException, ParseException {
          String[] headerRow = reader.readLine();
            
          int recordNumber = -1;
          Device device = new Device();
          record.setDevice(device);
          try {
              device.setSerial(Integer.parseInt(headerRow[0].trim()));
              recordNumber = Integer.parseInt(headerRow[1].trim());
              record.setRecordNumber(recordNumber);
          } catch (NumberFormatException e) {
              record.setDevice(null);   // indicating import error
              throw new RecordImportException();
          }

          headerRow = reader.readLine();
          Date timestamp = VERSION4DATEFORMATTER.parse(headerRow[0]);
            
          record.setTimestamp(timestamp);

          String substation = reader.readRawLine();
          record.setSubstation(substation.trim());
            
          String rblName = reader.readRawLine();
          record.setBreaker(rblName.trim());
            
          String rblType = reader.readRawLine();
          record.setType(rblType.trim());
    }

    /**
     * Does nothing, so the marker line is consumed and the section's lines go back to the main
     * scan, where they are ignored unless one equals a marker.
     */
    protected void readDalvalinSection(CSVReader reader) throws IOException {
         /* do nothing */
    }

    protected void readMetaSection(CSVReader reader) throws IOException {
         /* do nothing */
    }
    protected void readDevicesSection(CSVReader reader) throws IOException {
         /* do nothing */
    }

    /**
     * The lines are collected into buf, but buf is never stored on the record, so in practice the
     * section is only skipped. The loop stops at the first empty line or the end of the file.
     */
    protected void readKelmanSection(CSVReader reader) throws IOException {
         String line;
         StringBuilder buf = new StringBuilder(350);
         while ((line = reader.readRawLine()) != null && line.length() > 0)
         {
      	buf.append(line);
      	buf.append("\n");
         }
    }

    /**
     * Reads a column-name row, a row of ranges, one skipped line, then sample rows until a blank
     * line or the end of the file. Column 0 holds current and column 1 holds voltage. A channel is
     * read only if the name row contains its name: current gets sample rate 5000 and start sample
     * 10, voltage gets 1000 and 2.
     */
    protected void readDataSection(CSVReader reader) throws IOException {
         Recordings recordings = record.getRecordings();

         List<String> header = Arrays.asList(reader.readLine());
         boolean current = header.contains(DATA_CURRENT);
         boolean voltage = header.contains(DATA_VOLTAGE);
         // Column 0 of this row is always the current range and column 1 the voltage range,
         // whatever order the names have in the row above.
         String[] offsets = reader.readLine();
         if (current) {
             Recording rec = record.getRecordings().getCurrentL1();
             rec.setRange(Double.parseDouble(offsets[0]));
             rec.setSampleRate(5000);
             rec.setStartSampleNr(10);
         }
         if (voltage) {
             Recording rec = record.getRecordings().getVoltageL1();
             rec.setRange(Double.parseDouble(offsets[ 1]));
             rec.setSampleRate(1000);
             rec.setStartSampleNr(2);
         }

         reader.readRawLine(); // skip line
         // Samples are stored as 16-bit big-endian values, so "300" becomes the bytes 0x01 0x2C.
         // writeShort keeps only the low 16 bits, so 70000 is stored as 4464. The sizes given are
         // only starting capacities.
         ByteArrayOutputStream currBaos = new ByteArrayOutputStream(400);
         DataOutputStream curr = new DataOutputStream(currBaos);
         ByteArrayOutputStream voltBaos = new ByteArrayOutputStream(80);
         DataOutputStream volt = new DataOutputStream(voltBaos);

         String line;
         while (null != (line = reader.readRawLine())) {
             if (line.length() == 0)
          	break;     

             String[] dataItem = CSVReader.parse(line);
             if (current) {
          	// Empty cells are skipped, so the two channels may end with different sample counts; a
          	// row whose first cell is empty adds only a voltage sample. A non-numeric cell throws
          	// NumberFormatException.
          	if (dataItem[0].length() > 0) {
          	    curr.writeShort(Integer.valueOf(dataItem[0]));
          	}
             }
             if (voltage) {
          	if (dataItem.length > 1) {
          	    if (dataItem[1].length() > 0) {
          		volt.writeShort(Integer.valueOf(dataItem[1]));
          	    }
          	}
             }
         }

         // setData is called only when at least one sample was written, so a channel with no
         // samples is left as getRecordings returned it.
         if (currBaos.size() > 0) {
             recordings.getCurrentL1().setData(currBaos.toByteArray());
         }
         if (voltBaos.size() > 0) {
             recordings.getVoltageL1().setData(voltBaos.toByteArray());
         }
    }

    /**
     * Reads "key = value" lines until the first blank line or the end of the file. Lines without
     * " = " and keys with empty values are skipped. Unknown keys are ignored.
     */
    protected void readAnalysisSection(CSVReader reader) throws NumberFormatException, IOException {
         String line;
         String[] arr;
         String key, val;

         AnalysisResults analysis = new AnalysisResults();
         PhaseResults ar1 = analysis.getL1Results();

         while ((line = reader.readRawLine()) != null && line.trim().length() != 0) {
      	if ((arr = split(line, " = ")).length < 2)
      	    continue;

      	key = arr[0].trim();
      	val = arr[1].trim();

      	if (val.length() == 0)
      	    continue;

      	if (key.equals(LATCH)) {
      	    ar1.setLatch(ParseEuroDouble(val, -1));
      	} else if (key.equals(BUFFER)) { 
      	    ar1.setBuffer(ParseEuroDouble(val, -1));
      	} else if (key.equals(AUX_CONTACT)) { 
      	    ar1.setAcon(ParseEuroDouble(val, -1));
      	} else if (key.equals(END)) {
      	    ar1.setEnd(ParseEuroDouble(val, -1));
      	} else if (key.equalsIgnoreCase(MAIN_CONTACT)) {
      	    // MAIN_CONTACT defaults to 0 and is matched without regard to case, unlike the
      	    // exact-match keys above.
      	    analysis.setMainConA(ParseEuroDouble(val, 0));
      	} else if (key.equalsIgnoreCase(RELAY)) {
      	    analysis.setRelay(ParseEuroDouble(val, -1));
      	} else if (key.equals(I_PEAK)) {
      	    ar1.setIpk(ParseEuroDouble(val, 0));
      	} else if (key.equals(PLATEAU_CURRENT)) {
      	    ar1.setIplt(ParseEuroDouble(val, 0));
      	} else if (key.equals(VOLTAGE_INI)) {
      	    ar1.setVIni(ParseEuroDouble(val, 0));
      	} else if (key.equals(VOLTAGE_MIN)) {
      	    ar1.setVMin(ParseEuroDouble(val, 0));
      	} else if (key.equals(VERSION)) {
      	    record.setSoftwareVersion(val);
             } else if (key.equalsIgnoreCase(MAIN_CONTACT_SECOND)) {
        	// The second and third main contact values go through the inherited parseDouble, not
        	// ParseEuroDouble, with defaults -1 and 0.
        	analysis.setMainConB(parseDouble(val, -1));
             } else if (key.equalsIgnoreCase(MAIN_CONTACT_THIRD)) {
                 analysis.setMainConC(parseDouble(val, 0));
             } else if (key.equals(MOD_FLAG_2)) {
        	analysis.setFlags2(parseInt(val, 0));
      	} else if (key.equals(MOD_FLAG_3)) { 
      	    // ignored
      	} else if (key.equals(TEST_MOD_FLAG)) { 
      	    // Integer.parseInt is called directly, so a non-integer flag value throws
      	    // NumberFormatException out of this method.
      	    record.setOperation(operationFromFlags(Integer.parseInt(val)));
      	} else if (key.equals(EVENT_DATA)) {
      	    record.setEventType(EventType.typeForCode(parseInt(val, -1)));
      	} else if (key.equals(CURRENT_PROBE_RANGE)) {
      	    // The value is read as a double and truncated, so "2.0" and "2.9" both select code 2.
      	    int idx = (int) Double.parseDouble(val);
      	    record.setCurrentProbe(CurrentProbe.ProbeForCode(idx));
             } else if (key.equals(HSET) && record.getSoftwareVersion() == null) {
                 record.setSoftwareVersion(val);
      	}
         }
 
         record.setAnalysisResults(analysis);
         // P2 stays when the version is missing or not an integer, because Integer.parseInt throws
         // NumberFormatException for null and for "1.2" alike. The device is present here because
         // readHeaderSection throws before any section is read if it could not set one.
         Product currentDeviceProduct = Product.P2; // default           
         try {
             currentDeviceProduct = Product.getProductBySoftwareVersion(Integer.parseInt(record
         	    .getSoftwareVersion()));
         } catch (NumberFormatException e) {
             // ignored
         }
         record.getDevice().setProduct(currentDeviceProduct);
            
    }

    /**
     * Accepts either a decimal comma or a decimal point. For example, "1,5" is read as 1.5. A
     * value starting with "--", or a lone "-", returns the default.
     */
    protected static double ParseEuroDouble(String val, double defaultValue) {
         // For example, "12,5" becomes "12.5" and gives 12.5, and "-0,3" gives -0.3. Every comma
         // is replaced, so "1,000,5" becomes "1.000.5" and Double.parseDouble throws.
         // readAnalysisSection skips empty values before calling, which charAt(0) below needs.
         boolean gotComma = false;
         for (int i = 0; i < val.length(); ++i) {
             if (val.charAt(i) == ',') {
         	gotComma = true;
         	break;
             }
         }
         if (gotComma)
             val = val.replace(',', '.');
            
         if (val.charAt(0) == '-' && (val.length() == 1 || val.charAt(1) == '-')) {
             return defaultValue;
         }

         return Double.parseDouble(val);
    }

    public Record getRecord() {
         return record;
    }

}
