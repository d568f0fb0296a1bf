/*
 * Finds an entity whose non-null property values match an example object, ignoring case, and
 * stores the example when nothing matches. The static helpers work in the caller's Session, so the
 * caller keeps control of the transaction and flushing.
 */
package dalvalin.profile.db.dao;

import dalvalin.profile.bean.BaseObject;

import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Example;

public class BaseObjectDAO<T extends BaseObject>
{

	protected BaseObjectDAO()
	{
	}
	
	
	
	public static BaseObject loadByExample(BaseObject testObject, Session session, Class<? extends BaseObject> clazz)
	{
		BaseObject result = getByExample(testObject, session, clazz);
		if (result==null)
		{
			result = testObject;
			// The example itself becomes the persisted entity, so callers get back the same
			// instance they passed in.
			session.persist(testObject);
		}
		return result;
	}

	public static BaseObject getByExample(BaseObject testObject, Session session, Class<? extends BaseObject> clazz)
	{
		Criteria criteria = session.createCriteria(clazz);
		Example e = Example.create(testObject);
		e.ignoreCase();
		criteria.add(e);
		// If more than one row matches the example, uniqueResult throws rather than picking one.
		BaseObject result = (BaseObject)criteria.uniqueResult();
		return result;
	}
	

}
