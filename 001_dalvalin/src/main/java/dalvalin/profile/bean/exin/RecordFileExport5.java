/*
 * Writes one record as a version-5 text file made of marked sections, each opened by its section
 * marker line and closed by a blank line through addBlankLine. writeFileSections sets the order:
 * header, devices, analysis, debug, comment and meta, then a flush, then the data section and a
 * second flush. Every section reads the inherited record. The data section writes five header rows
 * with one column per channel that is present, then one row per sample index, with columns in a
 * fixed order: current L1 to L3, voltage L1 to L3, AC L1 to L3. Analysis values become code=value
 * lines through the two overridden formatters at the end of the class.
 */
package dalvalin.profile.bean.exin;

import java.util.ArrayList;
import java.util.List;

import dalvalin.common.Formats;
import dalvalin.profile.bean.AnalysisResults;
import dalvalin.profile.bean.PhaseResults;
import dalvalin.profile.bean.Product;
import dalvalin.profile.bean.Record;
import dalvalin.profile.bean.Recording;
import dalvalin.profile.bean.Recordings;
import dalvalin.profile.bean.TestOperation;

public class RecordFileExport5 extends RecordFileExport {

    /**
     * The base class keeps the record, and each section method reads it through the inherited
     * record field.
     */
    public RecordFileExport5(Record record) {
        super(record);
    }

    @Override
    protected void writeFileSections(CSVWriter csvWriter) throws RecordExportException {
        writeHeaderSection(csvWriter);
        writeDevicesSection(csvWriter);
        writeAnalysisSection(csvWriter);
        writeDebugSection(csvWriter);
        writeCommentSection(csvWriter);
        writeMetaSection(csvWriter);
        csvWriter.flush();

        writeDataSection(csvWriter);
        csvWriter.flush();
    }

    /**
     * Three rows always follow the marker, one for each of L1, L2 and L3. A missing device gives
     * an empty second cell, so the row is kept and not skipped.
     */
    protected void writeDevicesSection(CSVWriter csvWriter) throws RecordExportException {
        csvWriter.writeLine(SECTION_DEVICES);
        csvWriter.write(new String[] { "L1", record.getDevice() == null ? "" : record.getDevice().toString() });
        csvWriter.write(new String[] { "L2", record.getDeviceL2() == null ? "" : record.getDeviceL2().toString() });
        csvWriter.write(new String[] { "L3", record.getDeviceL3() == null ? "" : record.getDeviceL3().toString() });
        addBlankLine(csvWriter);
    }

    @SuppressWarnings("boxing")
    protected void writeDataSection(CSVWriter csvWriter) throws RecordExportException {
        csvWriter.writeLine(SECTION_DATA);

        Recordings rec = record.getRecordings();
        Product product = record.getDevice().getProduct();
        // The flags are read once so that the header lists and samplesList use the same set of
        // channels in the same order; column k of every header row describes column k of every
        // sample row.
        boolean hasCurrentL1 = rec.hasCurrentL1();
        boolean hasCurrentL2 = rec.hasCurrentL2();
        boolean hasCurrentL3 = rec.hasCurrentL3();
        boolean hasVoltageL1 = rec.hasVoltageL1();
        boolean hasVoltageL2 = rec.hasVoltageL2();
        boolean hasVoltageL3 = rec.hasVoltageL3();
        boolean hasACL1 = rec.hasACL1();
        boolean hasACL2 = rec.hasACL2();
        boolean hasACL3 = rec.hasACL3();

        List<String> names = new ArrayList<String>();
        List<String> ranges = new ArrayList<String>();
        List<String> units = new ArrayList<String>();
        List<String> rates = new ArrayList<String>();
        List<String> startSampleNrs = new ArrayList<String>();

        // Each present channel adds one entry to all five lists, so the lists stay the same
        // length. For example, if only current L1 and voltage L1 are present, every header row has
        // two cells, with DATA_CURRENT's column first.
        if (hasCurrentL1) {
            Recording recording = rec.getCurrentL1();
            names.add(DATA_CURRENT);
            ranges.add(Formats.REC_SAMPLE_VALUE_FORMAT.format(recording.getRange()));
            units.add(Integer.toString(product.getMaxCurrentMachineUnits()));
            rates.add(Integer.toString(recording.getSampleRate()));
            startSampleNrs.add(Integer.toString(recording.getStartSampleNr()));
        }
        if (hasCurrentL2) {
            Recording recording = rec.getCurrentL2();
            names.add(DATA_CURRENT_L2);
            ranges.add(Formats.REC_SAMPLE_VALUE_FORMAT.format(recording.getRange()));
            units.add(Integer.toString(product.getMaxCurrentMachineUnits()));
            rates.add(Integer.toString(recording.getSampleRate()));
            startSampleNrs.add(Integer.toString(recording.getStartSampleNr()));
        }
        if (hasCurrentL3) {
            Recording recording = rec.getCurrentL3();
            names.add(DATA_CURRENT_L3);
            ranges.add(Formats.REC_SAMPLE_VALUE_FORMAT.format(recording.getRange()));
            units.add(Integer.toString(product.getMaxCurrentMachineUnits()));
            rates.add(Integer.toString(recording.getSampleRate()));
            startSampleNrs.add(Integer.toString(recording.getStartSampleNr()));
        }
        if (hasVoltageL1) {
            Recording recording = rec.getVoltageL1();
            names.add(DATA_VOLTAGE);
            ranges.add(Formats.REC_SAMPLE_VALUE_FORMAT.format(recording.getRange()));
            units.add(Integer.toString(product.getMaxCurrentMachineUnits()));
            rates.add(Integer.toString(recording.getSampleRate()));
            startSampleNrs.add(Integer.toString(recording.getStartSampleNr()));
        }
        if (hasVoltageL2) {
            Recording recording = rec.getVoltageL2();
            names.add(DATA_VOLTAGE_L2);
            ranges.add(Formats.REC_SAMPLE_VALUE_FORMAT.format(recording.getRange()));
            units.add(Integer.toString(product.getMaxCurrentMachineUnits()));
            rates.add(Integer.toString(recording.getSampleRate()));
            startSampleNrs.add(Integer.toString(recording.getStartSampleNr()));
        }
        if (hasVoltageL3) {
            Recording recording = rec.getVoltageL3();
            names.add(DATA_VOLTAGE_L3);
            ranges.add(Formats.REC_SAMPLE_VALUE_FORMAT.format(recording.getRange()));
            units.add(Integer.toString(product.getMaxCurrentMachineUnits()));
            rates.add(Integer.toString(recording.getSampleRate()));
            startSampleNrs.add(Integer.toString(recording.getStartSampleNr()));
        }
        if (hasACL1) {
            Recording recording = rec.getAcL1();
            names.add(AC_CURRENT);
            ranges.add(Formats.REC_SAMPLE_VALUE_FORMAT.format(recording.getRange()));
            units.add(Integer.toString(product.getMaxCurrentMachineUnits()));
            rates.add(Integer.toString(recording.getSampleRate()));
            startSampleNrs.add(Integer.toString(recording.getStartSampleNr()));
        }
        if (hasACL2) {
            Recording recording = rec.getAcL2();
            names.add(AC_CURRENT_L2);
            ranges.add(Formats.REC_SAMPLE_VALUE_FORMAT.format(recording.getRange()));
            units.add(Integer.toString(product.getMaxCurrentMachineUnits()));
            rates.add(Integer.toString(recording.getSampleRate()));
            startSampleNrs.add(Integer.toString(recording.getStartSampleNr()));
        }
        if (hasACL3) {
            Recording recording = rec.getAcL3();
            names.add(AC_CURRENT_L3);
            ranges.add(Formats.REC_SAMPLE_VALUE_FORMAT.format(recording.getRange()));
            units.add(Integer.toString(product.getMaxCurrentMachineUnits()));
            rates.add(Integer.toString(recording.getSampleRate()));
            startSampleNrs.add(Integer.toString(recording.getStartSampleNr()));
        }

        // The five rows come in this order: names, ranges, units, rates, start sample numbers.
        csvWriter.write(names);
        csvWriter.write(ranges);
        csvWriter.write(units);
        csvWriter.write(rates);
        csvWriter.write(startSampleNrs);

        List<Integer> currentL1Samples = rec.getCurrentL1().getSamples();
        List<Integer> currentL2Samples = rec.getCurrentL2().getSamples();
        List<Integer> currentL3Samples = rec.getCurrentL3().getSamples();
        List<Integer> voltageL1Samples = rec.getVoltageL1().getSamples();
        List<Integer> voltageL2Samples = rec.getVoltageL2().getSamples();
        List<Integer> voltageL3Samples = rec.getVoltageL3().getSamples();
        List<Integer> acL1Samples = rec.getAcL1().getSamples();
        List<Integer> acL2Samples = rec.getAcL2().getSamples();
        List<Integer> acL3Samples = rec.getAcL3().getSamples();

        // The row count is taken over all nine sample lists, including channels whose flag is
        // false. For example, lists of 1000 and 800 samples give 1000 rows, and the shorter column
        // is filled by getValues for rows 800 to 999.
        int mostSamples = Math.max(currentL1Samples.size(), currentL1Samples.size());
        mostSamples = Math.max(mostSamples, currentL2Samples.size());
        mostSamples = Math.max(mostSamples, currentL3Samples.size());
        mostSamples = Math.max(mostSamples, voltageL1Samples.size());
        mostSamples = Math.max(mostSamples, voltageL2Samples.size());
        mostSamples = Math.max(mostSamples, voltageL3Samples.size());
        mostSamples = Math.max(mostSamples, acL1Samples.size());
        mostSamples = Math.max(mostSamples, acL2Samples.size());
        mostSamples = Math.max(mostSamples, acL3Samples.size());

        // The columns are added in the same order as the header lists above.
        List<List<Integer>> samplesList = new ArrayList<List<Integer>>();
        if (hasCurrentL1) {
            samplesList.add(currentL1Samples);
        }
        if (hasCurrentL2) {
            samplesList.add(currentL2Samples);
        }
        if (hasCurrentL3) {
            samplesList.add(currentL3Samples);
        }
        if (hasVoltageL1) {
            samplesList.add(voltageL1Samples);
        }
        if (hasVoltageL2) {
            samplesList.add(voltageL2Samples);
        }
        if (hasVoltageL3) {
            samplesList.add(voltageL3Samples);
        }
        if (hasACL1) {
            samplesList.add(acL1Samples);
        }
        if (hasACL2) {
            samplesList.add(acL2Samples);
        }
        if (hasACL3) {
            samplesList.add(acL3Samples);
        }

        // Row i holds sample i of each listed channel.
        for (int i = 0; i < mostSamples; i++) {
            csvWriter.write(getValues(samplesList, i));
        }
        addBlankLine(csvWriter);
    }

    @SuppressWarnings("boxing")
    private List<String> getValues(List<List<Integer>> samplesList, int idx) {
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < samplesList.size(); i++) {
            List<Integer> samples = samplesList.get(i);
            if (idx >= samples.size()) {
                list.add(null);
            } else {
                list.add(Integer.toString(samples.get(idx)));
            }
        }
        return list;
    }

    /**
     * Writes one code=value line per result. Per-phase values are grouped by quantity in the order
     * L1, L2, L3. The three main-contact values come from the analysis results as a whole. The
     * version line is empty when the software version is null. The operation, events and probe
     * codes are written as integers. The relay value is added only for relay operations.
     */
    protected void writeAnalysisSection(CSVWriter csvWriter) throws RecordExportException {
        AnalysisResults analysisResults = record.getAnalysisResults();
        PhaseResults l1Results = analysisResults.getL1Results();
        PhaseResults l2Results = analysisResults.getL2Results();
        PhaseResults l3Results = analysisResults.getL3Results();

        csvWriter.writeLine(SECTION_ANALYSIS);

        csvWriter.writeLine(formatAnalysisDoubleValue(LATCH, l1Results.getLatch()));
        csvWriter.writeLine(formatAnalysisDoubleValue(LATCH_L2, l2Results.getLatch()));
        csvWriter.writeLine(formatAnalysisDoubleValue(LATCH_L3, l3Results.getLatch()));
        csvWriter.writeLine(formatAnalysisDoubleValue(BUFFER, l1Results.getBuffer()));
        csvWriter.writeLine(formatAnalysisDoubleValue(BUFFER_L2, l2Results.getBuffer()));
        csvWriter.writeLine(formatAnalysisDoubleValue(BUFFER_L3, l3Results.getBuffer()));
        csvWriter.writeLine(formatAnalysisDoubleValue(AUX_CONTACT, l1Results.getAcon()));
        csvWriter.writeLine(formatAnalysisDoubleValue(AUX_CONTACT_L2, l2Results.getAcon()));
        csvWriter.writeLine(formatAnalysisDoubleValue(AUX_CONTACT_L3, l3Results.getAcon()));
        csvWriter.writeLine(formatAnalysisDoubleValue(END, l1Results.getEnd()));
        csvWriter.writeLine(formatAnalysisDoubleValue(END_L2, l2Results.getEnd()));
        csvWriter.writeLine(formatAnalysisDoubleValue(END_L3, l3Results.getEnd()));
        csvWriter.writeLine(formatAnalysisDoubleValue(MAIN_CONTACT, analysisResults.getMainConA()));
        csvWriter.writeLine(formatAnalysisDoubleValue(MAIN_CONTACT_SECOND5, analysisResults.getMainConB()));
        csvWriter.writeLine(formatAnalysisDoubleValue(MAIN_CONTACT_THIRD5, analysisResults.getMainConC()));
        csvWriter.writeLine(formatAnalysisDoubleValue(I_PEAK, l1Results.getIpk()));
        csvWriter.writeLine(formatAnalysisDoubleValue(I_PEAK_L2, l2Results.getIpk()));
        csvWriter.writeLine(formatAnalysisDoubleValue(I_PEAK_L3, l3Results.getIpk()));
        csvWriter.writeLine(formatAnalysisDoubleValue(PLATEAU_CURRENT, l1Results.getIplt()));
        csvWriter.writeLine(formatAnalysisDoubleValue(PLATEAU_CURRENT_L2, l2Results.getIplt()));
        csvWriter.writeLine(formatAnalysisDoubleValue(PLATEAU_CURRENT_L3, l3Results.getIplt()));
        csvWriter.writeLine(formatAnalysisDoubleValue(VOLTAGE_INI, l1Results.getvIni()));
        csvWriter.writeLine(formatAnalysisDoubleValue(VOLTAGE_INI_L2, l2Results.getvIni()));
        csvWriter.writeLine(formatAnalysisDoubleValue(VOLTAGE_INI_L3, l3Results.getvIni()));
        csvWriter.writeLine(formatAnalysisDoubleValue(VOLTAGE_MIN, l1Results.getvMin()));
        csvWriter.writeLine(formatAnalysisDoubleValue(VOLTAGE_MIN_L2, l2Results.getvMin()));
        csvWriter.writeLine(formatAnalysisDoubleValue(VOLTAGE_MIN_L3, l3Results.getvMin()));
        csvWriter.writeLine(VERSION + "=" + (record.getSoftwareVersion() == null ? "" : record.getSoftwareVersion()));
        csvWriter.writeLine(formatAnalysisIntegerValue(MOD_FLAG5, l1Results.getModFlags()));
        csvWriter.writeLine(formatAnalysisIntegerValue(MOD_FLAG5_L2, l2Results.getModFlags()));
        csvWriter.writeLine(formatAnalysisIntegerValue(MOD_FLAG5_L3, l3Results.getModFlags()));
        csvWriter.writeLine(formatAnalysisIntegerValue(TEST_OPERATION, record.getOperation().getCode()));
        // Masking with 0xFF keeps only the low 8 bits, so the value lies in 0 to 255. For example,
        // a code of -1 is written as 255.
        csvWriter.writeLine(formatAnalysisIntegerValue(TEST_EVENTS, ((int) record.getEventType().getCode()) & 0xFF));
        csvWriter.writeLine(formatAnalysisIntegerValue(CURRENT_PROBE_RANGE, record.getCurrentProbe().getCode()));
        // For any other operation the section has no relay line, so its line count depends on the
        // operation.
        if (record.getOperation() == TestOperation.RELAY) {
            csvWriter.writeLine(formatAnalysisDoubleValue(RELAY5, analysisResults.getRelay()));
        }

        addBlankLine(csvWriter);
    }

    /**
     * The bool tags integer is written in decimal on a line of its own, after the marker.
     */
    protected void writeMetaSection(CSVWriter csvWriter) throws RecordExportException {
        csvWriter.writeLine(SECTION_META);
        csvWriter.writeLine(Integer.toString(record.getBoolTags()));
        addBlankLine(csvWriter);
    }

    /**
     * The marker and the blank line are written even when there is no comment, so the section is
     * then empty.
     */
    protected void writeCommentSection(CSVWriter csvWriter) throws RecordExportException {
        csvWriter.writeLine(SECTION_COMMENT);
        if (record.getComment() != null) {
            csvWriter.writeLine(record.getComment());
        }
        addBlankLine(csvWriter);
    }

    /**
     * Writes only the section marker and a blank line.
     */
    protected void writeDebugSection(CSVWriter csvWriter) throws RecordExportException {
        csvWriter.writeLine(SECTION_DALVALIN);
        addBlankLine(csvWriter);
    }

    /**
     * Writes the version marker, then one row of product code, device serial and record number.
     * Next come the timestamp formatted by VERSION5DATEFORMATTER, then the substation, breaker and
     * type lines.
     */
    protected void writeHeaderSection(CSVWriter csvWriter) throws RecordExportException {
        csvWriter.writeLine(SECTION_VERSION5);
        String productCode = Integer.toString(record.getDevice().getProduct().getCode());
        String deviceSerial = Integer.toString(record.getDevice().getSerial());
        String recordNumber = Integer.toString(record.getRecordNumber());
        csvWriter.write(new String[] { productCode, deviceSerial, recordNumber });
        csvWriter.writeLine(VERSION5DATEFORMATTER.format(record.getTimestamp()));
        csvWriter.writeLine(record.getSubstation().toString());
        csvWriter.writeLine(record.getBreaker().toString());
        csvWriter.writeLine(record.getType().toString());
        // The circuit line is left out when the circuit is null, so the header then has one line
        // fewer.
        if (record.getCircuit() != null) {
            csvWriter.writeLine(record.getCircuit().toString());
        }
        addBlankLine(csvWriter);
    }

    @Override
    protected String formatAnalysisIntegerValue(String code, int value) {
        return String.format("%s=%s", code, Integer.valueOf(value));
    }

    @Override
    protected String formatAnalysisDoubleValue(String code, double value) {
        // The value text comes from REC_ANALYSIS_PARAM_FORMAT, so its precision and separators
        // follow that format, not Double.toString.
        return String.format("%s=%s", code, Formats.REC_ANALYSIS_PARAM_FORMAT.format(value));
    }
}
