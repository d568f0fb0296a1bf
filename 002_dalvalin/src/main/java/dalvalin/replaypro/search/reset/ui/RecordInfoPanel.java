/*
 * Shows the details of a record and updates whenever a RecordSelectedEvent arrives on the
 * context's event bus. Its border is titled with the record's number, product code and device
 * serial.
 */
package dalvalin.replaypro.search.reset.ui;

import com.google.common.eventbus.Subscribe;

import javax.swing.BorderFactory;

import dalvalin.common.Context;
import dalvalin.profile.bean.Record;

/**
 * This class is a record information panel that reacts to a chosen main record.
 */
public class RecordInfoPanel extends dalvalin.RecordInfoPanel {

    public RecordInfoPanel(Context ctx) {
        super(ctx);
        ctx.getEventBus().register(this);
    }

    @Override
    protected void buildUI(Context ctx) {
        super.buildUI(ctx);
    }


    @Subscribe
    public void doOnRecordSelection(RecordSelectedEvent event) {
        update(event.getRecord());
    }

    @Override
    public void update(Record record) {
        super.update(record);
        // A blank title rather than none keeps a titled border in place when no record is chosen.
        String title = " ";
        if (record != null) {
            title = context.getResReader().getString("search.recordInfoPanel.borderText",
                    record.getRecordNumber(),
                    record.getDevice().getProduct().getCode(),
                    record.getDevice().getSerial());
        }
        this.setBorder(BorderFactory.createTitledBorder(title));
    }
}
