/*
 * Turns raw numeric values into the strings stored by the database layer. These are a
 * product-prefixed device name and XML property documents for recording settings and analysis
 * results. Each XML helper fills a new bean only to serialize its properties, and nothing is kept
 * between calls.
 */
package dalvalin.profile.db.derby;

import java.io.IOException;

import dalvalin.profile.bean.AnalysisResults;
import dalvalin.profile.bean.PhaseResults;
import dalvalin.profile.bean.Product;
import dalvalin.profile.bean.Recording;

/**
 * Helper functions for the derby database layer.
 */
public final class DerbyUtils {

	/**
	 * Creates a device string of the form "product code-number"; unknown types fall back to P2.
	 */
	public static String toDeviceString(int type, int number) {
		Product product;
		// The type is compared against enum ordinals, so reordering the Product constants changes
		// which type number maps to which product.
		if (type == Product.P1.ordinal()) {
			product = Product.P1;
		} else if (type == Product.P2.ordinal()) {
			product = Product.P2;
		} else if (type == Product.P3.ordinal()) {
			product = Product.P3;
		} else {
			product = Product.P2;
		}
		// For a type equal to Product.P3.ordinal() and number 7, the result is the P3 code
		// followed by "-7".
		return product.getCode() + "-" + number;

	}

	public static String recordDataPropertiesToString(double range, int resolution, int sampleDelay) throws IOException {
		Recording recording = new Recording();
		recording.setRange(range);
		// The resolution argument sets the sample rate, and sampleDelay sets the start sample
		// number.
		recording.setSampleRate(resolution);
		recording.setStartSampleNr(sampleDelay);
		return recording.getP3Properties().toXMLString();
	}

	public static String analysisToXML(double acon, double buffer, double end, double ipk, double iplt,
			double vmin, double vini, double latch, double l1MainCon, double l2MainCon, double l3MainCon, double relay, int modFlags) {
		AnalysisResults results = new AnalysisResults();
		PhaseResults l1 = results.getL1Results();
		PhaseResults l2 = results.getL2Results();
		PhaseResults l3 = results.getL3Results();
		// Apart from main contact values, all per-phase values, including modFlags, are written to
		// phase L1 only. L2 and L3 receive just their main contact value. The relay value is set
		// on the results as a whole.
		l1.setAcon(acon);
		l1.setBuffer(buffer);
		l1.setEnd(end);
		l1.setIpk(ipk);
		l1.setIplt(iplt);
		l1.setVMin(vmin);
		l1.setVIni(vini);
		l1.setLatch(latch);
		l1.setModFlags(modFlags);
		l1.setMainCon(l1MainCon);
		l2.setMainCon(l2MainCon);
		l3.setMainCon(l3MainCon);
		results.setRelay(relay);
		return results.getP3Properties().toXMLString();
	}
}
