/*
 * Which records a handset record action applies to; persisted by ordinal.
 */
package dalvalin.replaypro.handset;

public enum RecordDownloadOption {

    ALL, SELECTED, NOT_IN_DATABASE
}
