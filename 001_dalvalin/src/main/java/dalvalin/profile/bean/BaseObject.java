package dalvalin.profile.bean;

import java.io.Serializable;

/**
 * Base of the objects the DAO helpers load and find by example (BaseObjectDAO,
 * ReplayProDatabase.load). Hibernate identifiers must be serializable, and so are these objects.
 */
public abstract class BaseObject implements Serializable {
}
