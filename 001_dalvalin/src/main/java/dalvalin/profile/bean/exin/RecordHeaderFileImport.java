/*
 * Reads the header block of a record file into the inherited record: a device line, a timestamp
 * line, then the substation, breaker and type lines, taken from the reader in that order. The
 * version given to the constructor picks the layout of the device line.
 */
package dalvalin.profile.bean.exin;

import java.io.IOException;
import java.text.ParseException;
import java.util.Date;

import dalvalin.profile.bean.Device;
import dalvalin.profile.bean.Product;
import dalvalin.profile.bean.Record;

public class RecordHeaderFileImport extends RecordFileImport {

	/** Bean file import version */
	private int version;

	/**
	 * Constructs a new instance with a specified version
	 * @param version bean version
	 */
	public RecordHeaderFileImport(int version)
	{
		this.version = version;
	}
	
	@Override
	public Record parseSourceFile(CSVReader reader) throws IOException, ParseException 
	{
		// parse device info
		String[] line = reader.readLine();
		
		Device device = new Device();
		record.setDevice( device );
		
		// Version 5 lines carry the product code, serial and record number in columns 0 to 2. Any
		// other version has no product column, so the product is fixed to P2 and the other two
		// fields move to columns 0 and 1.
		if ( version == 5 ) {
			device.setProduct(Product.getProductByCode(Integer.parseInt(line[0].trim())));
			device.setSerial(Integer.parseInt(line[1].trim()));
			int number = Integer.parseInt(line[2].trim());
			record.setRecordNumber( Integer.valueOf(number) );
		} else {
			device.setProduct(Product.P2);
			device.setSerial(Integer.parseInt(line[0].trim()));
			int number = Integer.parseInt(line[1].trim());
			record.setRecordNumber( Integer.valueOf(number) );
		}
		
		// parse timestamp info
		line = reader.readLine();

		// Only the first field of the second line is used; if it does not match the inherited
		// formatter, ParseException is thrown.
		Date ts = VERSION4DATEFORMATTER.parse( line[0] );
		record.setTimestamp( ts );
		
		// parse substation
		String ss = reader.readRawLine();
		record.setSubstation( ss.trim() );
		
		// parse breaker
		String breaker = reader.readRawLine();
		record.setBreaker( breaker.trim() );
		
		// parse type
		String type = reader.readRawLine();
		record.setType( type.trim() );
		
		return record;
	}
}
