/*
 * Renames and counts breaker values through native SQL and named queries on the caller's Session.
 * A rename rewrites the breaker column of every record row that holds the old value. The full list
 * is read from the BREAKER table, not from the records.
 */
package dalvalin.profile.db.dao;

import java.math.BigInteger;
import java.util.List;

import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.Session;

public final class BreakerDAO
{
	private BreakerDAO()
	{
	}

	public static boolean update(String prev, String aktual, Session session)
	{
		// Every record row holding prev is changed at once, not only one row.
		SQLQuery updateQuery = session.createSQLQuery("UPDATE record SET breaker=:new_value WHERE breaker=:prev_value");
		updateQuery.setString("new_value", aktual);
		updateQuery.setString("prev_value", prev);
		int rc = updateQuery.executeUpdate();
		// Returns true when at least one row changed. A prev with no matching rows gives false,
		// and so does a null prev, because SQL NULL never compares equal.
		return rc > 0;
	}

	public static int countByName(String name, Session session)
	{
		Query testQuery = session.getNamedQuery("BreakerCountByName");
		testQuery.setString("name", name);
		Object result = testQuery.uniqueResult();
		// The count may come back as Integer or BigInteger. Any other result, including null,
		// throws, and BigInteger.intValue keeps only the low 32 bits.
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
		List breakers = session.createSQLQuery("SELECT breaker_id from BREAKER").list();
		return breakers;
	}
	
	public static Integer distinctCount(Session session) {
		Query breakerQuery = session.getNamedQuery("DistinctBreakerCount");
		Object result = breakerQuery.uniqueResult();
		if (result instanceof Integer) {
			return (Integer) result;
		} else if (result instanceof BigInteger) {
			return ((BigInteger) result).intValue();
		} else {
			throw new RuntimeException("Unknown return class: Int or BigInt expected");
		}
	}
}
