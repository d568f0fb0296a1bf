package dalvalin.profile.db.dao;

import java.util.List;

import dalvalin.profile.bean.Device;

import org.hibernate.Session;

public final class ProfileDAO
{
	private ProfileDAO()
	{
	}

	/**
	 * Loads each Profile device that recorded at least one record, once.
	 */
	@SuppressWarnings("unchecked")
	public static List<Device> loadAll(Session session)
	{
		// Ordering by the device entity orders by its identifier.
		return session.createQuery("select distinct r.device from Record r order by r.device").list();
	}
}
