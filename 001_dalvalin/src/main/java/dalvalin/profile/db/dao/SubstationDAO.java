/*
 * Renames and counts substation values in record rows, and lists substation names from the
 * SUBSTATION table. Renaming is one native UPDATE across all records, which reports whether any
 * row changed. Counts come from named queries.
 */
package dalvalin.profile.db.dao;

import java.math.BigInteger;
import java.util.List;

import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.Session;

public class SubstationDAO
{

	private SubstationDAO()
	{
	}

	public static boolean update(String prev, String aktual, Session session)
	{
		// All record rows holding prev are renamed together. A null prev matches nothing in SQL,
		// so the method returns false.
		SQLQuery updateQuery = session.createSQLQuery("UPDATE record SET substation=:new_value WHERE substation=:prev_value");
		updateQuery.setString("new_value", aktual);
		updateQuery.setString("prev_value", prev);
		int rc = updateQuery.executeUpdate();
		return rc > 0;
	}

	public static int countByName(String name, Session session)
	{
		Query testQuery = session.getNamedQuery("SubstationCountByName");
		testQuery.setString("name", name);
		Object result = testQuery.uniqueResult();
		// Both Integer and BigInteger counts are unboxed to int. Null or another type throws
		// instead of yielding zero.
		if (result instanceof Integer)
		{
			return (Integer) result;
		}
		else if (result instanceof BigInteger)
		{
			return ((BigInteger) result).intValue();
		}
		else
		{
			throw new RuntimeException("Unknown return class: Int or BigInt expected");
		}
	}

	public static Integer distinctCount(Session session)
	{
		Query substationQuery = session.getNamedQuery("DistinctSubstationCount");
		Object result = substationQuery.uniqueResult();
		// A BigInteger count above the int range is cut to its low 32 bits by intValue.
		if (result instanceof Integer)
		{
			return (Integer) result;
		}
		else if (result instanceof BigInteger)
		{
			return ((BigInteger) result).intValue();
		}
		else
		{
			throw new RuntimeException("Unknown return class: Int or BigInt expected");
		}
	}

	public static List<String> loadAllDistinct(Session session)
	{
		// Names come back in database order, without sorting.
		List substations = session.createSQLQuery("SELECT substation_name from SUBSTATION").list();
		return substations;
	}

}
