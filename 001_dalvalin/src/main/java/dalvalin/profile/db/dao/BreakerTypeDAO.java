/*
 * Renames and counts breaker type values in the same way the breaker helpers do, working in the
 * caller's Session. A rename rewrites the breaker_type column of every record row holding the old
 * value, and the result reports whether any row changed. Counts come from named queries, and the
 * value list comes from the BREAKER_TYPE table.
 */
package dalvalin.profile.db.dao;

import java.math.BigInteger;
import java.util.List;

import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.Session;

public class BreakerTypeDAO
{
	private BreakerTypeDAO()
	{
	}

	public static boolean update(String prev, String aktual, Session session)
	{
		SQLQuery updateQuery = session.createSQLQuery("UPDATE record SET breaker_type=:new_value WHERE breaker_type=:prev_value");
		updateQuery.setString("new_value", aktual);
		updateQuery.setString("prev_value", prev);
		int rc = updateQuery.executeUpdate();
		// True means at least one record row was renamed. Renaming a value to itself still returns
		// true if rows exist.
		return rc > 0;
	}

	public static int countByName(String name, Session session)
	{
		Query testQuery = session.getNamedQuery("BreakerTypeCountByName");
		testQuery.setString("name", name);
		Object result = testQuery.uniqueResult();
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
		Query breakerTypeQuery = session.getNamedQuery("DistinctBreakerTypeCount");
		Object result = breakerTypeQuery.uniqueResult();
		// Both Integer and BigInteger results are accepted here. A null or any other type throws,
		// so an empty result is never turned into zero.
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
		// The rows are returned in database order, with no sorting and no removal of repeats in
		// this code.
		List breakerTypes = session.createSQLQuery("SELECT breaker_type from BREAKER_TYPE").list();
		return breakerTypes;
	}
}
