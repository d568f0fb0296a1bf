/*
 * Carries the selected record, or null when the selection was cleared, for posting on the event
 * bus.
 */
package dalvalin.replaypro.search.reset.ui;

import dalvalin.profile.bean.Record;

public class RecordSelectedEvent {
    private final Record record;
    
    public RecordSelectedEvent(Record record){
        this.record = record;
    }
    
    public Record getRecord(){
        return record;
    }
}
