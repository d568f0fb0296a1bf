/*
 * Renames and counts circuit values held in record rows, and lists the circuit ids stored in the
 * CIRCUIT table. All of it uses native SQL or named queries on the caller's Session.
 */
package dalvalin.profile.db.dao;

import java.math.BigInteger;
import java.util.List;

import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.Session;

public class CircuitIdDAO
{

	public static boolean update(String prev, String aktual, Session session)
	{
		// Every record row with the old circuit value is rewritten in this single statement.
		SQLQuery updateCircuitQuery = session.createSQLQuery("UPDATE record SET circuit=:new_value WHERE circuit=:prev_value");
		updateCircuitQuery.setString("new_value", aktual);
		updateCircuitQuery.setString("prev_value", prev);
		int rc = updateCircuitQuery.executeUpdate();
		return rc > 0;
	}

	public static int countByName(String name, Session session)
	{
		Query circuitQuery = session.getNamedQuery("CircuitCountByName");
		circuitQuery.setString("name", name);
		Object result = circuitQuery.uniqueResult();
		// Integer or BigInteger counts are unboxed. Null or any other type throws a
		// RuntimeException.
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
		// Rows with a null circuit_id are filtered out, so the list never holds null ids.
		List circuits = session.createSQLQuery("SELECT circuit_id from CIRCUIT WHERE circuit_id IS NOT NULL").list();
		return circuits;
	}
}
