/*
 * Builds one TestLocation for each distinct combination of substation, breaker, breaker type and
 * circuit found in the record table. Null columns are replaced by empty strings before
 * construction.
 */
package dalvalin.profile.db.dao;

import java.util.ArrayList;
import java.util.List;

import dalvalin.profile.TestLocation;

import org.hibernate.Hibernate;
import org.hibernate.SQLQuery;
import org.hibernate.Session;

public class TestLocationDAO {
	private TestLocationDAO() {

	}

	public static List<TestLocation> LoadAll(Session session) {

		SQLQuery query = session.createSQLQuery("SELECT DISTINCT substation, breaker, breaker_type, circuit from record");
		// Declaring each column as a String scalar fixes the Java type of every row element, so
		// the String casts below hold.
		query
				.addScalar("substation", Hibernate.STRING)
				.addScalar("breaker", Hibernate.STRING)
				.addScalar("breaker_type", Hibernate.STRING)
				.addScalar("circuit", Hibernate.STRING);

		List result = query.list();
		List<TestLocation> tl_list = new ArrayList<TestLocation>(result.size());

		for (Object i : result) {
			Object[] row = (Object[]) i;
			// For a row of (null, B1, null, C2) this yields ("", B1, "", C2). A null and an empty
			// value in the same column therefore produce equal fields.
			String substation = (String) ((row[0] == null) ? "" : row[0]);
			String breaker = (String) ((row[1] == null) ? "" : row[1]);
			String breaker_type = (String) ((row[2] == null) ? "" : row[2]);
			String circuit = (String) ((row[3] == null) ? "" : row[3]);
			TestLocation tl = new TestLocation(substation, breaker, breaker_type, circuit);
			tl_list.add(tl);
		}

		return tl_list;

	}

}
