/*
 * Static helpers that move records to and from files. writeAnalysisResults writes one analysis row
 * per record through RecordCSVExport, either into a single CSV file or into one file per record in
 * a directory. exportTestResults selects the version-5 exporter. read checks the file extension,
 * opens the stream (through GZIP for compressed names), reads the first row as the version marker,
 * and passes the rest of the reader to a parser chosen by version and by headerOnly. IO and parse
 * failures are wrapped in RecordExportException or RecordImportException.
 */
package dalvalin.profile.bean.exin;

import com.google.common.base.Preconditions;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.util.List;
import java.util.zip.GZIPInputStream;

import dalvalin.common.ResourceReader;
import dalvalin.profile.bean.Record;

public final class RecordFileFactory {

    /**
     * Not instantiable; every member is static.
     */
    private RecordFileFactory() {
    }

    /**
     * If target is an existing directory, each record gets its own CSV file with its own header.
     * Otherwise all records share one file with a single header at the top.
     */
    public static void writeAnalysisResults(List<Record> records, File target) throws RecordExportException {
        Preconditions.checkNotNull(records);
        Preconditions.checkNotNull(target);

        boolean isDirectory = target.isDirectory();
        CSVWriter main = null;

        try {
            if (!isDirectory) {
                // export all records to single file
                if (!target.getName().toLowerCase().endsWith(".csv")) {
                    // For example, a target named results becomes results.csv; Data.CSV is kept as
                    // it is because the check uses the lowercased name.
                    target = new File(target.getParentFile(), target.getName() + ".csv");
                }

                main = new CSVWriter(new FileOutputStream(target));
                RecordCSVExport.writeHeaderTo(main);
            }

            for (Record record : records) {
                // An interrupt stops the loop before the next record, without an exception. Files
                // already written are kept.
                if (Thread.currentThread().isInterrupted()) {
                    break;
                }

                // Starts as the shared writer; null means directory mode, so a new per-record
                // writer is opened below.
                CSVWriter csvWriter = main;
                try {
                    if (csvWriter == null) {
                        // Per-record file name: substation_breaker_ followed by year, month, day,
                        // hour, minute and second, each zero padded; a second record with the same
                        // values overwrites the first.
                        String fileName = String.format("%s_%s_%3$tY%3$tm%3$td%3$tH%3$tM%3$tS",
                            record.getSubstation(),
                            record.getBreaker(),
                            record.getTimestamp());
                        File file = new File(target, fileName + ".csv");
                        csvWriter = new CSVWriter(new FileOutputStream(file));
                        RecordCSVExport.writeHeaderTo(csvWriter);
                    }

                    RecordCSVExport recordCSVExport = new RecordCSVExport(record);
                    recordCSVExport.writeResultsTo(csvWriter);
                } finally {
                    // Only per-record writers are closed here. The shared writer must stay open
                    // across records and is closed in the outer finally.
                    if (csvWriter != main) {
                        csvWriter.flush();
                        csvWriter.close();
                    }
                }
            }
        } catch (IOException e) {
            // IO failures, including those from opening a file, reach the caller as
            // RecordExportException.
            throw new RecordExportException(e);
        } finally {
            // Runs on success, on interrupt and on failure, so the shared file is flushed and
            // closed in each case.
            if (main != null) {
                main.flush();
                main.close();
            }
        }
    }

    /**
     * Only PRF_V5 creates an exporter; any other format throws IllegalArgumentException. The
     * resources argument is not used.
     */
    public static File exportTestResults(Record record, File directory, RecordFileFormat format, ResourceReader resources)
        throws RecordExportException {
        RecordExporter recordExport = null;
        if (format == RecordFileFormat.PRF_V5) {
            recordExport = new RecordFileExport5(record);
        } else {
            throw new IllegalArgumentException(format + " format not implemented");
        }

        return recordExport.export(directory);
    }

    /**
     * Reads the full record, not just the header.
     */
    public static Record read(File file) throws RecordImportException {
        return read(file, false);
    }

    public static Record read(File file, boolean headerOnly) throws RecordImportException {
        Record record = null;
        FileInputStream in = null;
        CSVReader csvReader = null;

        String fileNameLowerCase = file.getName().toLowerCase();
        // The extension check ignores case and runs before the file is opened; other names fail
        // with Unknown file format.
        if (!(fileNameLowerCase.endsWith(".rec") || fileNameLowerCase.endsWith(".recx") || fileNameLowerCase
            .endsWith(".rec.gz"))) {
            throw new RecordImportException("Unknown file format");
        }

        try {
            in = new FileInputStream(file);
            // The .recx and .rec.gz names are decompressed with GZIP; .rec is read as plain text.
            if (fileNameLowerCase.endsWith(".recx") || fileNameLowerCase.endsWith(".rec.gz")) {
                csvReader = new CSVReader(new GZIPInputStream(in));
            } else {
                csvReader = new CSVReader(in);
            }
            String[] versionSectionRow = csvReader.readLine();
            // The first row must hold exactly one cell, the version marker; a missing or wider row
            // fails here.
            if (versionSectionRow == null || versionSectionRow.length == 0 || versionSectionRow.length > 1) {
                throw new IOException("Version section not found");
            }
            // Trimming lets a marker with surrounding spaces still match.
            String version = versionSectionRow[0].trim();
            if (RecordFile.SECTION_VERSION4.equals(version)) {
                // In header-only mode the version number is passed to the header importer;
                // otherwise each version has its own full importer.
                if (headerOnly) {
                    record = new RecordHeaderFileImport(4).parseSourceFile(csvReader);
                } else {
                    record = new RecordFileImport().parseSourceFile(csvReader);
                }
            } else if (RecordFile.SECTION_VERSION2.equals(version)) {
                if (headerOnly) {
                    record = new RecordHeaderFileImport(2).parseSourceFile(csvReader);
                } else {
                    record = new RecordFileImport2().parseSourceFile(csvReader);
                }
            } else if (RecordFile.SECTION_VERSION5.equals(version)) {
                if (headerOnly) {
                    record = new RecordHeaderFileImport(5).parseSourceFile(csvReader);
                } else {
                    record = new RecordFileImport5().parseSourceFile(csvReader);
                }
            } else {
                if (in != null) {
                    in.close();
                }

                // The IOException is caught below and rethrown as RecordImportException.
                throw new IOException("Unsupported Record File Format");
            }

            in.close();
        } catch (FileNotFoundException e) {
            throw new RecordImportException("Profile Record File Missing: " + file.getAbsolutePath());
        } catch (ParseException e) {
            throw new RecordImportException(e);
        } catch (IOException e) {
            throw new RecordImportException(e);
        } catch (Exception e) {
            // Any other failure from the parsers is also wrapped, so callers see only
            // RecordImportException.
            throw new RecordImportException(e);
        } finally {
            // Closing again here covers the paths that throw; errors from close are ignored so
            // they do not hide the first exception.
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
                // ignore
            }
        }

        return record;
    }
}
