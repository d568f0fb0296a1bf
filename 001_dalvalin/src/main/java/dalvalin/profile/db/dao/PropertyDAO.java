/*
 * Reads and writes name/value properties whose value is a byte array. The name is also the entity
 * identifier, which makes setting a value an upsert.
 */
package dalvalin.profile.db.dao;

import dalvalin.profile.bean.Property;

import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Restrictions;

public final class PropertyDAO
{

	private PropertyDAO()
	{
	}

	public static Property getPropertyByName(String name, Session session)
	{
		Criteria criteria = session.createCriteria(Property.class);
		criteria.add(Restrictions.eq("name", name));
		return (Property) criteria.uniqueResult();
	}

	public static void setPropertyValue(String name, byte[] value, Session session)
	{
		// The name is used as the identifier. If no row exists, a fresh Property is filled in and
		// saveOrUpdate inserts it. Otherwise the loaded one is overwritten.
		Property property = (Property) session.get(Property.class, name);
		if (property == null)
		{
			property = new Property();
		}
		property.setName(name);
		property.setValue(value);
		session.saveOrUpdate(property);
	}
}
