package dalvalin.profile.bean.exin;

/**
 * File formats for exporting test results.
 */
public enum RecordFileFormat {
    /**
     * Only PRF_V5 has an exporter in RecordFileFactory; XLS is rejected there.
     */
    PRF_V5, CSV, HTML, XLS;
}
