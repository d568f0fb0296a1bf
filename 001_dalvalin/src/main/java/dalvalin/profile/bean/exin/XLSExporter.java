/*
 * Exports records to Excel workbooks through the jxl library. write either makes one workbook per
 * record inside a target directory, or puts each record on its own sheet of a single workbook; in
 * both cases it can first copy the first sheet of a template into each new sheet. For each sheet,
 * writeRecord fills columns 0 and 1 with label/value rows for the header, the per-phase analysis
 * results, the comment and the software version, and writes a table of time and scaled sample
 * columns starting at column 3. createCellFormats rebuilds the shared cell formats for each
 * workbook before writeRecord uses them.
 */
package dalvalin.profile.bean.exin;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import jxl.Sheet;
import jxl.Workbook;
import jxl.format.CellFormat;
import jxl.format.UnderlineStyle;
import jxl.read.biff.BiffException;
import jxl.write.DateTime;
import jxl.write.Label;
import jxl.write.NumberFormat;
import jxl.write.WritableCell;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;
import jxl.write.biff.RowsExceededException;

import dalvalin.common.Formats;
import dalvalin.common.ResourceReader;
import dalvalin.common.utils.FileUtils;
import dalvalin.profile.bean.AnalysisResults;
import dalvalin.profile.bean.Phase;
import dalvalin.profile.bean.PhaseResults;
import dalvalin.profile.bean.Record;
import dalvalin.profile.bean.TestOperation;

/**
 * Calls the inherited getFilenameForRecord to name the per-record files in directory mode.
 */
public class XLSExporter extends RecordFile {

	// jxl binds a font or format to the first workbook that writes it: each workbook gets its own
	// (createCellFormats).
	private WritableCellFormat Times12ptBoldCellFromat;
	private WritableCellFormat CommentCellFormat;
	private WritableCellFormat AnalysisParamCellFormat;
	private final ResourceReader resources;
	
	/**
	 * Text written in place of any analysis parameter below zero; it is read once in the
	 * constructor.
	 */
	private String NA = null;
	
	/**
	 * Constructs this instance with a specified resource reader
	 * @param resources resources reader
	 */
	public XLSExporter(ResourceReader resources) {
		this.resources = resources;
		NA = resources.getString("xlsExport.labels.na");
	}

	/**
	 * Makes the cell formats of a new workbook.
	 */
	private void createCellFormats() {
		// Section titles use Times 12pt bold, and analysis parameters use the number pattern from
		// Formats.XLS_ANALYSIS_PARAM_FORMAT.
		WritableFont Times12ptBold = new WritableFont(WritableFont.TIMES, 12, WritableFont.BOLD, false, UnderlineStyle.NO_UNDERLINE);
		Times12ptBoldCellFromat = new WritableCellFormat(Times12ptBold);
		CommentCellFormat = new WritableCellFormat();
		AnalysisParamCellFormat = new WritableCellFormat(new NumberFormat(Formats.XLS_ANALYSIS_PARAM_FORMAT));
		// If setWrap throws, the comment format keeps no wrapping and the export goes on.
		try {
			CommentCellFormat.setWrap(true);
		} catch (WriteException e) {
			// do nothing
		}
	}
	
	/**
	 * Writes the specified records into an Excel file  
	 * @param records  the records
	 * @param file the file
	 * @param template file template for export
	 * @throws RecordExportException the exception that might be thrown during
	 *  the process
	 */
	public void write(Collection<Record> records, File file, File template)
		throws RecordExportException {
	
		try {

			// Only sheet 0 of the template is read. A null or missing template gives blank sheets
			// instead of imported ones, and an unreadable template raises BiffException, which is
			// mapped below.
			Sheet templateSheet = null;
			if ( (template != null) && template.exists()) {
				Workbook workbook = Workbook.getWorkbook(template);
				templateSheet = workbook.getSheet(0);
			}
			
			// For a directory target, each record gets its own workbook, named from the breaker
			// id, an underscore and the inherited record filename, cleaned for Windows and given
			// the .xls extension.
			if ( file.isDirectory()) {
				Iterator<Record> iterator = records.iterator();
				
				Record r = null;
				while ( iterator.hasNext() ) {					
					r = iterator.next();
					
					String filename = r.getBreaker() + "_" + getFilenameForRecord(r);
					File f = new File(file, FileUtils.cleanWindowsFilename(filename) + ".xls" );
					
					WritableWorkbook workbook = null;
					try { 
						workbook = Workbook.createWorkbook(f);					
						// This must follow createWorkbook: the formats are made anew for this
						// workbook, as the field comment requires.
						createCellFormats();
						// The sheet name is the device text, then " N#" and the record number;
						// record 7 gives "<device> N#7".
						String sheetName = r.getDevice().toString() + " N#" + r.getRecordNumber().intValue();
						
						if ( templateSheet != null ) {
							// Inserting at index 0 makes getSheet(0) return the sheet just added,
							// whichever branch ran.
							workbook.importSheet(sheetName, 0, templateSheet);
						} else {
							workbook.createSheet(sheetName, 0);
						}
						
						writeRecord( r, workbook.getSheet(0) );
					} catch ( Exception e ) {
						// Any failure while building the sheet is wrapped, so the outer catch
						// turns it into RecordExportException; records after this one are not
						// exported.
						throw new IOException(e);
					} finally {
						// After a failure this block still writes and then closes the workbook, so
						// the file keeps the cells added so far; close runs even if write throws.
						if ( workbook != null ) { 
							try {
								workbook.write();
							} finally {
								try { 
									workbook.close();
								} catch (WriteException e) {
									throw new IOException(e);
								}
							}
						}
					}
				}
			} else {
			
				File f = file;
				// Appends .xls unless the name already ends with it in any letter case: "out"
				// becomes "out.xls", while "OUT.XLS" is kept.
				if ( !file.getName().toLowerCase().endsWith(".xls")) {
					f = new File(file.getAbsolutePath() + ".xls");
				}
				
				WritableWorkbook workbook = null;
				try { 
						
					workbook = Workbook.createWorkbook(f);					
					createCellFormats();
				
					Iterator<Record> iterator = records.iterator();
				
					Record r = null;
					while ( iterator.hasNext() ) {
						r = iterator.next();
						// Each record's sheet goes in at index 0, so the sheets end up in reverse
						// order of iteration: records A, B and C give sheets C, B and A.
						String sheetName = r.getDevice().toString() + " N#" + r.getRecordNumber().intValue();
				
						if ( templateSheet != null ) {
							workbook.importSheet(sheetName, 0, templateSheet);
						} else {
							workbook.createSheet(sheetName, 0);
						}
			
						writeRecord( r, workbook.getSheet(0) );
					} 				
				} catch ( Exception e ) {
					// As in the directory branch, one failing record ends the export of the whole
					// workbook.
					throw new IOException(e);
				} finally {
					if ( workbook != null ) { 
						try {
							workbook.write();
						} finally {
							try { 
								workbook.close();
							} catch (WriteException e) {
								throw new IOException(e);
							}
						}
					}
				}
			} 
		} catch ( IOException e ) {
			throw new RecordExportException(e);
		} catch (IndexOutOfBoundsException e) {
			throw new RecordExportException(e);
		} catch (BiffException e) {
			throw new RecordExportException(e);
		}
	}

	/**
	 * Writes the specified record using the specified sheet
	 * @param r the record
	 * @param s the sheet
	 * @throws RowsExceededException
	 * @throws WriteException
	 */
	private void writeRecord(Record r, WritableSheet s)
			throws RowsExceededException, WriteException 
	{
		// An empty sheet starts at row 0. A sheet that already has template rows starts one row
		// past them, leaving a blank row: 10 template rows put the first record row at 11.
		int iniDataRow = (s.getRows() == 0)?0:s.getRows()+1;
		int row = iniDataRow;
		int col = 0;
		
		// Columns 0 and 1 hold labels and values, each 25 characters wide.
		s.setColumnView(col, 25);
		s.setColumnView(col+1, 25);
		
		Label label = null;
		
		// device header settings
		label = CreateLabelCell( row, col, resources.getString("xlsExport.labels.profile") );
		label.setCellFormat( Times12ptBoldCellFromat );
		s.addCell( label );
		s.addCell( CreateLabelCell( row, col+1, r.getDevice().toString()));
		row++;
		
		s.addCell( CreateLabelCell( row, col, resources.getString("xlsExport.labels.timestamp")) );
		// DateTime, like Label, takes the column before the row.
		s.addCell( new DateTime( col+1, row, r.getTimestamp()));
		row++;
		
		s.addCell( CreateLabelCell( row, col, resources.getString("xlsExport.labels.substation")) );
		s.addCell( CreateLabelCell( row, col+1, r.getSubstation()) );
		row++;
		
		s.addCell( CreateLabelCell( row, col, resources.getString("xlsExport.labels.breakerId") ) );
		s.addCell( CreateLabelCell( row, col+1, r.getBreaker()) );
		row++;
		
		s.addCell( CreateLabelCell( row, col, resources.getString("xlsExport.labels.breakerType")) );
		s.addCell( CreateLabelCell( row, col+1, r.getType()) );
		row++;
		
		s.addCell( CreateLabelCell( row, col, resources.getString("xlsExport.labels.circuitId")) );
		s.addCell( CreateLabelCell( row, col+1, r.getCircuit()) );
		
		// phase analysis data
		AnalysisResults results = r.getAnalysisResults();
		PhaseResults r1Results= results.getL1Results();
		PhaseResults r2Results= results.getL2Results();
		PhaseResults r3Results= results.getL3Results();
		
		// The circuit row did not advance row, so adding two leaves one blank line before the
		// analysis title.
		row+=2;
		
		label = CreateLabelCell( row, col, resources.getString("xlsExport.labels.analysis") );
		label.setCellFormat( Times12ptBoldCellFromat );
		s.addCell( label );
		row++;
		
		// This block reads latch through end from the L1 results only; the three main contact rows
		// that follow take one value from each phase.
		s.addCell( CreateLabelCell( row, col, resources.getString("xlsExport.labels.latch")) );
		s.addCell( CreateAnalysisParamCell( row, col+1, r1Results.getLatch()) );
		row++;
		
		s.addCell( CreateLabelCell( row, col, resources.getString("xlsExport.labels.buffer")) );
		s.addCell( CreateAnalysisParamCell( row, col+1, r1Results.getBuffer()) );
		row++;
		
		s.addCell( CreateLabelCell( row, col, resources.getString("xlsExport.labels.auxCon")) );
		s.addCell( CreateAnalysisParamCell( row, col+1, r1Results.getAcon()) );
		row++;
		
		s.addCell( CreateLabelCell( row, col, resources.getString("xlsExport.labels.end")) );
		s.addCell( CreateAnalysisParamCell( row, col+1, r1Results.getEnd()) );
		row++;
		
		s.addCell( CreateLabelCell( row, col, resources.getString("xlsExport.labels.mconA")) );
		s.addCell( CreateAnalysisParamCell( row, col+1, r1Results.getMainCon()) );
		row++;
		
		s.addCell( CreateLabelCell( row, col, resources.getString("xlsExport.labels.mconB")) );
		s.addCell( CreateAnalysisParamCell( row, col+1, r2Results.getMainCon()) );
		row++;
		
		s.addCell( CreateLabelCell( row, col, resources.getString("xlsExport.labels.mconC")) );
		s.addCell( CreateAnalysisParamCell( row, col+1, r3Results.getMainCon()) );
		row++;
		
		// Relay operations show the relay value in this slot; every other operation shows the
		// spread. Both come from the analysis results.
		if ( r.getOperation() == TestOperation.RELAY ) {
			
			s.addCell( CreateLabelCell( row, col, resources.getString("xlsExport.labels.relay")) );
			s.addCell( CreateAnalysisParamCell( row, col+1, results.getRelay()));
		} else {
			s.addCell( CreateLabelCell( row, col, resources.getString("xlsExport.labels.spread")) );
			s.addCell( CreateAnalysisParamCell( row, col+1, r.getAnalysisResults().getSpread()));
		}
		row++;
		
		s.addCell( CreateLabelCell( row, col, resources.getString("xlsExport.labels.ipk")) );
		s.addCell( CreateAnalysisParamCell( row, col+1, r1Results.getIpk()));
		row++;
		
		s.addCell( CreateLabelCell( row, col, resources.getString("xlsExport.labels.iplt")) );
		s.addCell( CreateAnalysisParamCell( row, col+1, r1Results.getIplt()));
		row++;
		
		s.addCell( CreateLabelCell( row, col, resources.getString("xlsExport.labels.vini")) );
		s.addCell( CreateAnalysisParamCell( row, col+1, r1Results.getvIni()));
		row++;
		
		s.addCell( CreateLabelCell( row, col, resources.getString("xlsExport.labels.vmin")) );
		s.addCell( CreateAnalysisParamCell( row, col+1, r1Results.getvMin()));
		row++;
		
		s.addCell( CreateLabelCell( row, col, resources.getString("xlsExport.labels.operation")) );
		s.addCell( CreateLabelCell( row, col+1, r.getOperation().toI18NString(resources)));
		row++;
		
		s.addCell( CreateLabelCell( row, col, resources.getString("xlsExport.labels.event")) );
		s.addCell( CreateLabelCell( row, col+1, r.getEventType().toI18NString(resources) ));
		// Two increments leave one blank row before the phase 2 block.
		row++;
		row++;
		/****************************************************
		 *           	PHASE 2
		 ***************************************************/
		s.addCell( CreateLabelCell( row, col, resources.getString("xlsExport.labels.latch2")) );
		// The phase 2 and phase 3 blocks repeat the L1 rows from latch to vmin, except main
		// contact, which is listed above for all phases.
		s.addCell( CreateAnalysisParamCell( row, col+1, r2Results.getLatch()) );
		row++;
		
		s.addCell( CreateLabelCell( row, col, resources.getString("xlsExport.labels.buffer2")) );
		s.addCell( CreateAnalysisParamCell( row, col+1, r2Results.getBuffer()) );
		row++;
		
		s.addCell( CreateLabelCell( row, col, resources.getString("xlsExport.labels.auxCon2")) );
		s.addCell( CreateAnalysisParamCell( row, col+1, r2Results.getAcon()) );
		row++;
		
		s.addCell( CreateLabelCell( row, col, resources.getString("xlsExport.labels.end2")) );
		s.addCell( CreateAnalysisParamCell( row, col+1, r2Results.getEnd()) );
		row++;
		
		s.addCell( CreateLabelCell( row, col, resources.getString("xlsExport.labels.ipk2")) );
		s.addCell( CreateAnalysisParamCell( row, col+1, r2Results.getIpk()));
		row++;
		
		s.addCell( CreateLabelCell( row, col, resources.getString("xlsExport.labels.iplt2")) );
		s.addCell( CreateAnalysisParamCell( row, col+1, r2Results.getIplt()));
		row++;
		
		s.addCell( CreateLabelCell( row, col, resources.getString("xlsExport.labels.vini2")) );
		s.addCell( CreateAnalysisParamCell( row, col+1, r2Results.getvIni()));
		row++;
		
		s.addCell( CreateLabelCell( row, col, resources.getString("xlsExport.labels.vmin2")) );
		s.addCell( CreateAnalysisParamCell( row, col+1, r2Results.getvMin()));
		row++;
		/****************************************************
		 *           	PHASE 3
		 ***************************************************/
		s.addCell( CreateLabelCell( row, col, resources.getString("xlsExport.labels.latch3")) );
		s.addCell( CreateAnalysisParamCell( row, col+1, r3Results.getLatch()) );
		row++;
		
		s.addCell( CreateLabelCell( row, col, resources.getString("xlsExport.labels.buffer3")) );
		s.addCell( CreateAnalysisParamCell( row, col+1, r3Results.getBuffer()) );
		row++;
		
		s.addCell( CreateLabelCell( row, col, resources.getString("xlsExport.labels.auxCon3")) );
		s.addCell( CreateAnalysisParamCell( row, col+1, r3Results.getAcon()) );
		row++;
		
		s.addCell( CreateLabelCell( row, col, resources.getString("xlsExport.labels.end3")) );
		s.addCell( CreateAnalysisParamCell( row, col+1, r3Results.getEnd()) );
		row++;
		
		s.addCell( CreateLabelCell( row, col, resources.getString("xlsExport.labels.ipk3")) );
		s.addCell( CreateAnalysisParamCell( row, col+1, r3Results.getIpk()));
		row++;
		
		s.addCell( CreateLabelCell( row, col, resources.getString("xlsExport.labels.iplt3")) );
		s.addCell( CreateAnalysisParamCell( row, col+1, r3Results.getIplt()));
		row++;
		
		s.addCell( CreateLabelCell( row, col, resources.getString("xlsExport.labels.vini3")) );
		s.addCell( CreateAnalysisParamCell( row, col+1, r3Results.getvIni()));
		row++;
		
		s.addCell( CreateLabelCell( row, col, resources.getString("xlsExport.labels.vmin3")) );
		s.addCell( CreateAnalysisParamCell( row, col+1, r3Results.getvMin()));
		// Adding two leaves a blank row before the comment title.
		row+=2;
		
		// comments
		label = CreateLabelCell( row, col, resources.getString("xlsExport.labels.comment") );
		label.setCellFormat( Times12ptBoldCellFromat );
		s.addCell( label );
		label = CreateLabelCell( row, col+1, r.getComment());
		// The comment value uses the wrapping format, so long text breaks inside the 25-wide
		// column 1.
		label.setCellFormat( CommentCellFormat );
		s.addCell( label );
		row+=2;
		
		// other information
		label = CreateLabelCell( row, col, resources.getString("xlsExport.labels.other"));
		label.setCellFormat( Times12ptBoldCellFromat );
		s.addCell( label );
		row++;
		
		// software version
		s.addCell( CreateLabelCell( row, col, resources.getString("xlsExport.labels.version")) );
		s.addCell( CreateLabelCell( row, col+1, r.getSoftwareVersion()));
		
		// The sample table restarts at the first record row in column 3, beside the label block,
		// with column 2 left empty.
		row = iniDataRow;
		col = 3;
		
		// record data
		s.addCell( CreateLabelCell( row, col, resources.getString("xlsExport.labels.dataCols.time")));
		s.addCell( CreateLabelCell( row, col+1,  resources.getString("xlsExport.labels.dataCols.currentL1")));
		s.addCell( CreateLabelCell( row, col+2, resources.getString("xlsExport.labels.dataCols.voltageL1")));
		s.addCell( CreateLabelCell( row, col+3, resources.getString("xlsExport.labels.dataCols.acL1")));
		s.addCell( CreateLabelCell( row, col+4, resources.getString("xlsExport.labels.dataCols.acL2")));
		s.addCell( CreateLabelCell( row, col+5, resources.getString("xlsExport.labels.dataCols.acL3")));
		s.addCell( CreateLabelCell( row, col+6, resources.getString("xlsExport.labels.dataCols.currentL2")));
		s.addCell( CreateLabelCell( row, col+7, resources.getString("xlsExport.labels.dataCols.voltageL2")));
		s.addCell( CreateLabelCell( row, col+8, resources.getString("xlsExport.labels.dataCols.currentL3")));
		s.addCell( CreateLabelCell( row, col+9, resources.getString("xlsExport.labels.dataCols.voltageL3")));
		
		// Width 15 is set for columns 3 to 8, which hold the time, L1 and AC columns.
		for( int i=0; i<6; i++ ) {
			s.setColumnView(col+i, 15);
		}
		
		// All nine series start from the same sample number, so their rows line up with the time
		// column.
		int startSapleNumber = r.getRecordings().getFirstStartSampleNumber();

		List<Double> currentSignalL1 = r.getScaledCurrentSamples( Phase.L1, startSapleNumber, -1  );
		List<Double> voltageSignalL1 = r.getScaledVoltageSamples( Phase.L1, startSapleNumber, -1 );
		
		List<Double> currentSignalL2 = r.getScaledCurrentSamples( Phase.L2, startSapleNumber, -1  );
		List<Double> voltageSignalL2 = r.getScaledVoltageSamples( Phase.L2, startSapleNumber, -1 );
		
		List<Double> currentSignalL3 = r.getScaledCurrentSamples( Phase.L3, startSapleNumber, -1  );
		List<Double> voltageSignalL3 = r.getScaledVoltageSamples( Phase.L3, startSapleNumber, -1 );
		
		List<Double> acSignalL1 = r.getScaledACSamples(Phase.L1, startSapleNumber, -1);
		List<Double> acSignalL2 = r.getScaledACSamples(Phase.L2, startSapleNumber, -1);
		List<Double> acSignalL3 = r.getScaledACSamples(Phase.L3, startSapleNumber, -1);
		
		// The time column is as long as the longest series; shorter series end earlier and leave
		// blank cells below them.
		int maxValues = Math.max(currentSignalL1.size(), voltageSignalL1.size());
		maxValues = Math.max(maxValues, acSignalL1.size());
		maxValues = Math.max(maxValues, acSignalL2.size());
		maxValues = Math.max(maxValues, acSignalL3.size());
		maxValues = Math.max(maxValues, currentSignalL2.size());
		maxValues = Math.max(maxValues, currentSignalL3.size());
		maxValues = Math.max(maxValues, voltageSignalL2.size());
		maxValues = Math.max(maxValues, voltageSignalL3.size());
		
		List<Double> timeSignal = new ArrayList<Double>(maxValues);
		
		// Every column is timed with the L1 current sample interval. Starting at -delta makes the
		// first value 0, so a delta of 0.5 gives 0, 0.5, 1.0 and so on.
		double delta = r.getRecordings().getCurrentL1().getSampleInterval();
		double ms = -delta;
		
		for( int i=0; i<maxValues; i++ ) {
			timeSignal.add( Double.valueOf(ms + delta));
			ms +=delta;
		}
		
		// These formats are made on each call, so each belongs to the workbook being written.
		WritableCellFormat currFormat = new WritableCellFormat( new NumberFormat(Formats.XLS_CURRENTS_FORMAT));
		WritableCellFormat voltFormat = new WritableCellFormat( new NumberFormat(Formats.XLS_VOLTS_FORMAT));
		
		// Data starts one row below the column headings; the time column passes a null format and
		// keeps jxl's default.
		WriteDataColumn( s, null, iniDataRow +1, col, timeSignal );
		WriteDataColumn( s, currFormat, iniDataRow +1, col+1, currentSignalL1 );
		WriteDataColumn( s, voltFormat, iniDataRow +1, col+2, voltageSignalL1 );
		WriteDataColumn( s, currFormat, iniDataRow +1, col+3, acSignalL1 );
		WriteDataColumn( s, currFormat, iniDataRow +1, col+4, acSignalL2 );
		WriteDataColumn( s, currFormat, iniDataRow +1, col+5, acSignalL3 );
		WriteDataColumn( s, currFormat, iniDataRow +1, col+6, currentSignalL2 );
		WriteDataColumn( s, voltFormat, iniDataRow +1, col+7, voltageSignalL2 );
		WriteDataColumn( s, currFormat, iniDataRow +1, col+8, currentSignalL3 );
		WriteDataColumn( s, voltFormat, iniDataRow +1, col+9, voltageSignalL3 );
	}
      
	/**
	 * Writes a column with data
	 * @param s sheet
	 * @param sampleFormat formatter
	 * @param row row number
	 * @param col column number
	 * @param samples samples
	 * @throws RowsExceededException rows exceeded
	 * @throws WriteException write exception
	 */
	private static void WriteDataColumn(WritableSheet s, CellFormat sampleFormat, 
			int row, int col, List<Double> samples) 
	throws RowsExceededException, WriteException 
	{
		// Writes the samples downward from the given row, one cell per element; an empty list
		// writes nothing.
		Iterator<Double> iterator = samples.iterator();
		Double value = null;
		int r = row;
		
		while ( iterator.hasNext() ) {
			value = iterator.next();
			
			s.addCell( CreateNumberCell(r, col, value.doubleValue(), sampleFormat) );
			r++;
		}
	}
	
	/**
	 * Creates an analysis parameter cell
	 * @param row row number
	 * @param col column number
	 * @param value value
	 * @return writable cell
	 */
	private WritableCell CreateAnalysisParamCell(int row, int col, double value)
	{
		WritableCell cell = null;
		
		// Negative values are written as the NA text instead of a number: -1 gives NA, while 0 is
		// written as 0 with the analysis number format.
		if ( value <0 ) {
			cell = CreateLabelCell(row, col, NA);
		} else {
			cell = CreateNumberCell(row, col, value, AnalysisParamCellFormat );
		}
		
		return cell;
	}
	
	/**
	 * Creates a label cell
	 * @param row row number
	 * @param col column number
	 * @param text the text
	 * @return a label
	 */
	private static Label CreateLabelCell(int row, int col, String text)
	{
		// The helpers take the row first, but jxl cells take the column first, so the arguments
		// are swapped here.
		Label l = new Label( col, row, text );
		return l;
	}
	
	/**
	 * Creates a number cell 
	 * @param row row number
	 * @param col column number
	 * @param number the number
	 * @param cellFormat the format
	 * @return the number cell
	 */
	private static WritableCell CreateNumberCell(int row, int col, 
			double number, CellFormat cellFormat)
	{
		jxl.write.Number cell = null;
		
		cell = new jxl.write.Number( col, row, number);
		// A null format leaves the cell with jxl's default format.
		if ( cellFormat != null ) {
			cell.setCellFormat( cellFormat );
		}
		
		return cell;
	}
}
