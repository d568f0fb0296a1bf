/*
 * Builds one Record from a record file read through a CSVReader, using the same header and
 * section-scan layout as RecordFileImport but recognising only the analysis, data and comment
 * markers; lines of every other section are stepped over by the scan. The analysis and data
 * sections are both required. Main contact times pass through getMContTimeOverflow. After the
 * analysis section, the event type, current probe and device product are set to fixed values
 * whatever the file holds. All readers fill the single record field, so an instance serves one
 * file.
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

public class RecordFileImport2 extends RecordFile {

    private static final Logger logger = Logger.getLogger(RecordFileImport.class);

    /**
     * Filled in place by the section readers and returned by parseSourceFile and getRecord.
     */
    protected Record record = new Record();

    public Record parseSourceFile(CSVReader reader) throws IOException, ParseException {
      
         readHeaderSection(reader);
         String line = ignoreBlankLines(reader);
  
         boolean analysisSection = false;
         boolean dataSection = false;
         boolean commentSection = false;
         boolean kelmanSection = false;
  
         do {
             // continue jumps to the do-while condition, so the next line is still read.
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
             if (!commentSection && SECTION_COMMENT.equals(line)) {
           	commentSection = true;
           	readCommentSection(reader);
  
             }  
         } while (null != (line = reader.readRawLine()));

         // A file lacking either the analysis or the data section ends with an IOException naming
         // the record, the device and the section flags.
         if (analysisSection && dataSection) 
             return record;
  
         throw new IOException("One of mandatory File Sections was not read: Rec#"
                 + record.getRecordNumber() + " Dev#" + record.getDevice() + " "
                 + analysisSection + " " + dataSection + " " + kelmanSection);
    }
    
    /**
     * Takes only the first line after the marker, trimmed; unlike RecordFileImport, a blank line
     * is kept as an empty comment rather than null.
     */
    protected void readCommentSection(CSVReader reader) throws IOException {
         String comment = reader.readRawLine().trim();
         record.setComment(comment);
         
    }


    /**
     * Same layout as RecordFileImport.readHeaderSection: serial and record number from the first
     * CSV row, timestamp from the second, then substation, breaker and type lines. A non-numeric
     * serial or record number nulls the device and throws RecordImportException.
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
     * Channels are chosen by the literal column names "Amps" and "Volts". Ranges come from columns
     * 0 and 1 of the next row, and after one skipped line the sample rows follow.
     */
    protected void readDataSection(CSVReader reader) throws IOException {
         Recordings recordings = record.getRecordings();
  
         List<String> header = Arrays.asList(reader.readLine());
         boolean current = header.contains("Amps");
         boolean voltage = header.contains("Volts");
         
         if (logger.isDebugEnabled()) logger.debug("Current: "+current+" Voltage:"+voltage);
  
         String[] offsets = reader.readLine();
            if (current) {
                Recording rec = recordings.getCurrentL1();
                rec.setRange(Double.parseDouble(offsets[0]));
                rec.setSampleRate(5000);
                rec.setStartSampleNr(10);
            }
            if (voltage) {
                Recording rec = recordings.getVoltageL1();
                rec.setRange(Double.parseDouble(offsets[1]));
                rec.setSampleRate(1000);
                rec.setStartSampleNr(2);
            }
  
            reader.readRawLine(); // skip line
            // Samples are stored as 16-bit big-endian values, so "-2" becomes 0xFF 0xFE; only the
            // low 16 bits of each parsed int are kept.
            ByteArrayOutputStream currBaos = new ByteArrayOutputStream(400);
            DataOutputStream curr = new DataOutputStream(currBaos);
            ByteArrayOutputStream voltBaos = new ByteArrayOutputStream(80);
            DataOutputStream volt = new DataOutputStream(voltBaos);
  
            String line;
            
            // The data ends at an empty line or at the end of the file.
            while ((line = reader.readRawLine()) != null && line.length() > 0) {
                String [] dataItem = CSVReader.parse(line);
  
                if (current) {
                    // Empty cells are skipped, so the channels may end with different sample
                    // counts; a non-numeric cell throws NumberFormatException.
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
  
            // Data is set only when at least one sample was written.
            if (currBaos.size()>0) recordings.getCurrentL1().setData(currBaos.toByteArray());
            if (voltBaos.size()>0) recordings.getVoltageL1().setData(voltBaos.toByteArray());
    }

    protected void readAnalysisSection(CSVReader reader) throws NumberFormatException,IOException {
         String line;
         String[] arr;
         String key, val;
  
         AnalysisResults analysis = new AnalysisResults();
         PhaseResults ar1 = analysis.getL1Results();
            
         // Reads "key = value" lines until a blank line or the end of the file. Lines without " =
         // ", keys with empty values and unknown keys are skipped.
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
            		// MAIN_CONTACT is parsed with default -1, passed through getMContTimeOverflow,
            		// then made non-negative by Math.abs; the second and third contacts are stored
            		// without Math.abs.
            		analysis.setMainConA(Math.abs(getMContTimeOverflow(parseDouble(val, -1))));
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
        		analysis.setMainConB(getMContTimeOverflow(parseDouble(val, -1)));
        	} else if (key.equalsIgnoreCase(MAIN_CONTACT_THIRD)) {
        	    analysis.setMainConC(getMContTimeOverflow(parseDouble(val, -1)));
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
           	    // Read as a double and truncated, so "2.9" selects code 2.
           	    int idx = (int) Double.parseDouble(val);
           	    record.setCurrentProbe(CurrentProbe.ProbeForCode(idx));
           	}
            }
  
            // forced values:
            record.setEventType(EventType.ONLINE_1PHASE_TEST);
            // The event type above and this probe replace whatever EVENT_DATA or
            // CURRENT_PROBE_RANGE set in the loop, although those values are still parsed there.
            record.setCurrentProbe(CurrentProbe.PR200_20A);
 
            record.setAnalysisResults(analysis);
            // The product is always P2; the software version read from VERSION does not affect it.
            record.getDevice().setProduct(Product.P2);
            
    }

    /**
     * Same rules as RecordFileImport.ParseEuroDouble: a decimal comma is accepted and a leading
     * "--", or a lone "-", returns DEFAULT.
     */
    private static double ParseEuroDouble(String val, double DEFAULT) {
         // For example, "0,25" gives 0.25 and "--" gives DEFAULT. charAt(0) needs at least one
         // character, and readAnalysisSection skips empty values before calling.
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
             return DEFAULT;
         }
  
         return Double.parseDouble(val);
    }
    
    /**
     * Returns the same Record that parseSourceFile fills.
     */
    public Record getRecord() {
         return record;
    }

}
