/*
 * Base for one tab of search constraints: subclasses reset their input, render the current
 * constraint as text and add restrictions to a Hibernate Criteria. The resource reader is fetched
 * once from the context.
 */
package dalvalin.replaypro.search.reset.ui;

import javax.swing.JPanel;

import dalvalin.common.Context;
import dalvalin.common.ResourceReader;

import org.hibernate.Criteria;

/**
 * Base class for editing a search restriction for a record property.
 */
public abstract class PropertyConstraintPanel extends JPanel {
    protected final Context context;
    protected final ResourceReader resReader;

    public PropertyConstraintPanel(Context context) {
        this.context = context;
        this.resReader = context.getResReader();
    }

    public abstract void reset();

    public abstract String constraint2String();

    public abstract void applyConstraints(Criteria criteria);
}
