/*
 * Prints whatever FileUtils.getProfileP3DriveFile returns to standard output.
 */
import dalvalin.common.utils.FileUtils;

public class PlayGround {


  public static void main(String[] args) {
    System.out.println(FileUtils.getProfileP3DriveFile());
  }
}
