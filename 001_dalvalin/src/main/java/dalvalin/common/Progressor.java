package dalvalin.common;

/**
 * Operation which reports progress.
 *
 */
public interface Progressor {

  /**
   * Set progress value.
   *
   * @param value progress value
   */
  void setProgressValue(int value);

  /**
   * Set updated message.
   *
   * @param message message resource key
   * @param formatters message format arguments
   */
  void setMessageValue(String message, Object... formatters);
}
