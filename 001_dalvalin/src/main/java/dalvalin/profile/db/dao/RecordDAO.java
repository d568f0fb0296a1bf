/*
 * Loads Records, optionally with their recordings, and stores new ones unless a near-duplicate
 * already exists. A stored record counts as a duplicate when it has the same record number and
 * device and a timestamp within a small window of the new one. That lookup runs before each save,
 * so repeated imports return the existing id instead of adding rows. Everything runs in the
 * caller's Session.
 */
package dalvalin.profile.db.dao;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import dalvalin.profile.bean.Record;

import org.hibernate.Criteria;
import org.hibernate.FetchMode;
import org.hibernate.LockMode;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.criterion.Restrictions;

public class RecordDAO
{

	private RecordDAO()
	{
	}

	public static void fetchRecordings(Record recent, Session session)
	{
		// LockMode.NONE reattaches a detached record without locking or version checks. The
		// following call touches the recordings so Hibernate loads them if they are lazily mapped.
		session.lock(recent, LockMode.NONE);
		recent.getRecordings().hasL1Recordings();
	}

	public static List<Record> fetch(Collection<Long> ids, Session session)
	{
		return fetch(ids, false, session);
	}

	@SuppressWarnings("unchecked")
	public static List<Record> fetch(Collection<Long> recors, boolean eagerly, Session session)
	{
		Criteria criteria = session.createCriteria(Record.class);
		// A null or empty id collection adds no restriction, so every Record is returned.
		if (recors != null && recors.size() > 0)
		{
			criteria.add(Restrictions.in("id", recors));
		}
		if (eagerly)
		{
			// JOIN fetch loads the recordings in the same query instead of on first access.
			criteria.setFetchMode("recordings", FetchMode.JOIN);
		}
		return (List<Record>) criteria.list();
	}

	/**
	 * Saves Records if it is not already pressent in DB.
	 * @return ID of persisted or already pressent Record. NULL if record is null. 
	 */
	public static Serializable save(Record r, Session session)
	{
		if (r == null)
		{
			return null;
		}
		Serializable result ;
		// Passing through the near-duplicate lookup first means a record only inserts if no match
		// exists. The method then returns either the new generated id or the existing one.
		Record byExample = getRecordByExample(r, session);
		if (byExample == null)
		{
			result = session.save(r);
		}
		else
		{
			result = byExample.getId();
		}
		return result;
	}

	public static Record getRecordByExample(Record r, Session session)
	{
		Criteria criteria = session.createCriteria(Record.class);
		criteria.add(Restrictions.eq("recordNumber", r.getRecordNumber()));
		criteria.add(Restrictions.eq("device", r.getDevice()));
		// match timestamps within two seconds either side of the record's timestamp
		Date min = new Date(r.getTimestamp().getTime() - 2000);
		// For a timestamp of 10000 ms the range is above 8000 and at most 12000. The lower bound
		// is exclusive and the upper bound inclusive. A null timestamp throws a
		// NullPointerException above.
		criteria.add(Restrictions.le("timestamp", new Date(min.getTime() + 4000)));
		criteria.add(Restrictions.gt("timestamp", min));
		// Two or more records inside the window make uniqueResult throw.
		Record result = (Record) criteria.uniqueResult();

		return result;
	}
	
	public static Integer count(Session session) {
		Query recordQuery = session.getNamedQuery("RecordCount");
		// The RecordCount result is accepted as Integer or BigInteger. Anything else, including
		// null, throws.
		Object result = recordQuery.uniqueResult();
		if (result instanceof Integer) {
			return (Integer) result;
		} else if (result instanceof BigInteger) {
			return ((BigInteger) result).intValue();
		} else {
			throw new RuntimeException("Unknown return class: Int or BigInt expected");
		}
	}

}
