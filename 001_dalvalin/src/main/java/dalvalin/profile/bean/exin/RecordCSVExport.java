/*
 * Turns one Record into CSV as a fixed header of column names plus a row of values taken from the
 * record and its three phase results, written through CSVWriter. The header is static and shared,
 * so writeHeaderTo can run once before writeResultsTo is called for several records, while writeTo
 * writes both for a single record. Each value is added at the same position as its column name, so
 * the two lists must change together.
 */
package dalvalin.profile.bean.exin;

import java.util.ArrayList;
import java.util.List;

import dalvalin.common.Formats;
import dalvalin.profile.bean.PhaseResults;
import dalvalin.profile.bean.Record;
import dalvalin.profile.bean.TestOperation;

/**
 * Writes Record properties to a CSV writer.
 */
public class RecordCSVExport {

  /**
   * Shared, mutable header built once in the static block: 35 names, matching the 35 values that
   * writeResultsTo adds in the same order.
   */
  static List<String> columns = new ArrayList<String>();

  static {
    columns.add("Record");
    columns.add("Date&Time");
    columns.add("Substation");
    columns.add("Breaker Type");
    columns.add("Breaker Identifier");
    columns.add("Circuit Identifier");

    // L1 results.
    columns.add("Latch");
    columns.add("Buffer");
    columns.add("AuxCon");
    columns.add("End");
    columns.add("M-Con");

    // L2, L3 Main Con.
    columns.add("M-Con2");
    columns.add("M-Con3");

    columns.add("Relay");

    // L1. Ipk1, Iplt, Vini, Vmin.
    columns.add("I-Pk1");
    columns.add("I-Plt");
    columns.add("V-Ini");
    columns.add("V-Min");

    // Operation sits after the L1 measurements rather than with the other record fields, mirroring
    // the order used in writeResultsTo.
    columns.add("Operation");

    // L2.
    columns.add("LatchL2");
    columns.add("BufferL2");
    columns.add("AuxConL2");
    columns.add("EndL2");

    // L2. Ipk1, Iplt, Vini, Vmin.
    columns.add("I-Pk1L2");
    columns.add("I-PltL2");
    columns.add("V-IniL2");
    columns.add("V-MinL2");

    // L3.
    columns.add("LatchL3");
    columns.add("BufferL3");
    columns.add("AuxConL3");
    columns.add("EndL3");

    // L3. Ipk1, Iplt, Vini, Vmin.
    columns.add("I-Pk1L3");
    columns.add("I-PltL3");
    columns.add("V-IniL3");
    columns.add("V-MinL3");
  }

  private final Record record;

  public RecordCSVExport(Record record) {
    this.record = record;
  }

  public void writeTo(CSVWriter csv) {
    writeHeaderTo(csv);
    writeResultsTo(csv);
  }

  public static void writeHeaderTo(CSVWriter csv) {
    csv.write(columns);
  }

  /**
   * Expects getAnalysisResults to return results for all three phases. L1 fills the main block of
   * columns, and L2 and L3 contribute main contact times there plus their own grouped blocks at
   * the end.
   */
  public void writeResultsTo(CSVWriter csv) {
    PhaseResults l1 = record.getAnalysisResults().getL1Results();
    PhaseResults l2 = record.getAnalysisResults().getL2Results();
    PhaseResults l3 = record.getAnalysisResults().getL3Results();

    List<String> values = new ArrayList<String>();

    values.add(Integer.toString(record.getRecordNumber()));
    // %tF gives the ISO date as year-month-day and %tr gives the 12-hour time with seconds and
    // AM/PM, separated by a space.
    values.add(String.format("%1$tF %1$tr", record.getTimestamp()));
    values.add(record.getSubstation());
    values.add(record.getType());
    values.add(record.getBreaker());
    values.add(record.getCircuit());

    // Latch, Buffer, Acon, End, M-Con.
    values.add(l1.isLatchValid() ? Formats.REC_SAMPLE_VALUE_FORMAT.format(l1.getLatch()) : null);
    values.add(l1.isBufferValid() ? Formats.REC_SAMPLE_VALUE_FORMAT.format(l1.getBuffer()) : null);
    values.add(Formats.REC_SAMPLE_VALUE_FORMAT.format(l1.getAcon()));
    values.add(Formats.REC_SAMPLE_VALUE_FORMAT.format(l1.getEnd()));
    values.add(l1.isMainContactValid() ? Formats.REC_SAMPLE_VALUE_FORMAT.format(l1.getMainCon()) : null);

    // L2, L3 main Con.
    values.add(l2.isMainContactValid() ? Formats.REC_SAMPLE_VALUE_FORMAT.format(l2.getMainCon()) : null);
    values.add(l3.isMainContactValid() ? Formats.REC_SAMPLE_VALUE_FORMAT.format(l3.getMainCon()) : null);

    // The relay value, only for relay operations.
    values.add(record.getOperation() == TestOperation.RELAY ? Formats.REC_SAMPLE_VALUE_FORMAT.format(record.getAnalysisResults().getRelay()) : null);

    values.add(Formats.REC_SAMPLE_VALUE_FORMAT.format(l1.getIpk())); // Ipk1
    values.add(Formats.REC_SAMPLE_VALUE_FORMAT.format(l1.getIplt())); // Iplt
    values.add(Formats.REC_SAMPLE_VALUE_FORMAT.format(l1.getvIni())); // Vini
    values.add(Formats.REC_SAMPLE_VALUE_FORMAT.format(l1.getvMin())); // Vmin

    values.add(record.getOperation().getName());

    // L2.
    values.add(l2.isLatchValid() ? Formats.REC_SAMPLE_VALUE_FORMAT.format(l2.getLatch()) : null);
    values.add(l2.isBufferValid() ? Formats.REC_SAMPLE_VALUE_FORMAT.format(l2.getBuffer()) : null);
    values.add(Formats.REC_SAMPLE_VALUE_FORMAT.format(l2.getAcon()));
    values.add(Formats.REC_SAMPLE_VALUE_FORMAT.format(l2.getEnd()));
    values.add(Formats.REC_SAMPLE_VALUE_FORMAT.format(l2.getIpk())); // Ipk2
    values.add(Formats.REC_SAMPLE_VALUE_FORMAT.format(l2.getIplt())); // Iplt2
    values.add(Formats.REC_SAMPLE_VALUE_FORMAT.format(l2.getvIni())); // Vini2
    values.add(Formats.REC_SAMPLE_VALUE_FORMAT.format(l2.getvMin())); // Vmin2

    // L3.
    values.add(l3.isLatchValid() ? Formats.REC_SAMPLE_VALUE_FORMAT.format(l3.getLatch()) : null);
    values.add(l3.isBufferValid() ? Formats.REC_SAMPLE_VALUE_FORMAT.format(l3.getBuffer()) : null);
    values.add(Formats.REC_SAMPLE_VALUE_FORMAT.format(l3.getAcon()));
    values.add(Formats.REC_SAMPLE_VALUE_FORMAT.format(l3.getEnd()));
    values.add(Formats.REC_SAMPLE_VALUE_FORMAT.format(l3.getIpk())); // Ipk3
    values.add(Formats.REC_SAMPLE_VALUE_FORMAT.format(l3.getIplt())); // Iplt3
    values.add(Formats.REC_SAMPLE_VALUE_FORMAT.format(l3.getvIni())); // Vini3
    values.add(Formats.REC_SAMPLE_VALUE_FORMAT.format(l3.getvMin())); // Vmin3

    // Writes one row without flushing, so the caller's flush or close on the CSVWriter decides
    // when it reaches the stream.
    csv.write(values);
  }

}
