/*
 * Spinner showing a time as 24-hour HH:mm:ss, starting at the given date or now.
 */
package dalvalin.swing;

import java.util.Calendar;
import java.util.Date;

import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;

public class TimeSpinner extends JSpinner
{
    public TimeSpinner() {
        this(new Date());
    }

    public TimeSpinner(Date date) {
        // Null bounds leave the value unbounded.
        super(new SpinnerDateModel(date, null, null, Calendar.SECOND));
        DateEditor de = new DateEditor(this, "HH:mm:ss");
        setEditor(de);
    }
}
