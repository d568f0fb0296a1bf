package dalvalin.profile.db;

import org.hibernate.HibernateException;
import org.hibernate.Session;

/**
 * A unit of work that ReplayProDatabase.performAction runs in its own session and transaction.
 */
public interface DatabaseAction<T> {

    /**
     * Whatever this returns is what performAction returns, as the fetch calls in the tests use.
     */
    T run(Session session) throws HibernateException;
}
