package dalvalin.replaypro.search.reset.ui;

import ca.odell.glazedlists.BasicEventList;
import ca.odell.glazedlists.SortedList;
import ca.odell.glazedlists.swing.DefaultEventListModel;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import dalvalin.common.Context;
import dalvalin.common.utils.SwingUtils;
import dalvalin.profile.bean.RecordProperty;

import org.hibernate.Criteria;
import org.hibernate.criterion.Restrictions;
import org.jdesktop.swingx.autocomplete.AutoCompleteDecorator;
import org.jdesktop.swingx.autocomplete.ObjectToStringConverter;

/**
 * A Panel type that is used in the record search screen for selecting
 * values from a list as part of the search criteria used to search for records.
 */
public class ListConstraintPanel<T> extends PropertyConstraintPanel {
    private final SortedList<T> sortedListWithValues;
    private final JList jList4Values;
    private final RecordProperty property;
    private boolean firingEventsEnabled = false;
    private final Action[] actions;

    /**
     * Build a panel for filtering based on a list of available values.
     *
     * @param context       Context where this constraint panel is to be used.
     * @param property      Property of a record that this panel is for.
     * @param actionsForPop Actions shown in the popup menu of the list. May be null.
     */
    public ListConstraintPanel(Context context, RecordProperty property, Action[] actionsForPop) {
        super(context);
        actions = actionsForPop;
        // Values are kept sorted by their string form, ignoring case, and the list model reads
        // from this sorted view.
        sortedListWithValues = new SortedList<>(new BasicEventList<T>(50), new NoCaseStringComparator<>());
        // Selection events stay muted until the first setValues call, so building the list posts
        // no constraint updates.
        firingEventsEnabled = false;
        this.property = property;
        // The model shows a synthetic "All" entry at index 0, so list index i maps to sorted value
        // i - 1.
        jList4Values = new JList(new AllAsFirstLineModel());
        jList4Values.addMouseListener(listMouseListener);
        jList4Values.setSelectionMode(getListSelectionMode());
        JScrollPane listScroller = new JScrollPane(jList4Values);
        listScroller.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        listScroller.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        listScroller.setBorder(BorderFactory.createLineBorder(SwingUtils.DALVALIN_DARK_BLUE));
        final JTextField constraintField = new JTextField() {
            @Override
            public void setText(String text) {
                // Ignores null so the autocomplete decorator cannot clear the filter text by
                // setting null.
                if (text == null)
                    return;
                super.setText(text);
            }
        };
        AutoCompleteDecorator.decorate(jList4Values, constraintField, ObjectToStringConverter.DEFAULT_IMPLEMENTATION);
        setLayout(new BorderLayout());
        add(SwingUtils.wrapComponentInPanelWithShadowBorder(
                resReader.getString("search.constraints.value-list.title"),
                listScroller), BorderLayout.CENTER);
        add(SwingUtils.wrapComponentInPanelWithShadowBorder(
                resReader.getString("search.constraints.filter-field.title", property.toI18NString(context.getResReader())),
                constraintField), BorderLayout.NORTH);
        add(Box.createHorizontalStrut(280), BorderLayout.SOUTH);

        jList4Values.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent lsev) {
                // Only user-driven selection changes notify listeners, not the selection churn
                // caused by refilling values.
                if (firingEventsEnabled) {
                    context.getEventBus().post(new ConstraintsUpdatedEvent());
                }
            }
        });
    }

    /**
     * Override in order to implement a different type of user-selection of values. Default
     * implementation allows multiple selected intervals.
     *
     * @return Type of selection mode.
     */
    public int getListSelectionMode() {
        return ListSelectionModel.MULTIPLE_INTERVAL_SELECTION;
    }

    /**
     * Replaces all values; selection events raised while the list is cleared and refilled are not
     * posted.
     */
    public void setValues(List<T> values) {
        firingEventsEnabled = false;
        // The old values' rows go (clearing reports a change of the whole list, which keeps the
        // rows' selection); the "All" line keeps its own.
        if (jList4Values.getModel().getSize() > 1) {
            jList4Values.removeSelectionInterval(1, jList4Values.getModel().getSize() - 1);
        }
        sortedListWithValues.clear();
        sortedListWithValues.addAll(values);
        firingEventsEnabled = true;
    }

    @Override
    public void reset() {
        // Index 0 is the "All" line, so reset means no restriction on this property.
        jList4Values.setSelectedIndex(0);
    }

    @Override
    public void applyConstraints(Criteria c) {
        List<T> selection = getSelectedValues();
        // An empty selection, including one holding only "All", adds no restriction to the query.
        if (selection.size() > 0) {
            c.add(Restrictions.in(this.property.getDatabaseName(), selection));
        }
    }

    /**
     * Returns the chosen values without the "All" line and without nulls; empty when only "All" or
     * nothing is selected.
     */
    public List<T> getSelectedValues() {
        int[] selectionIdx = jList4Values.getSelectedIndices();
        T[] selection = (T[]) jList4Values.getSelectedValues();
        List<T> results = new ArrayList<>(selectionIdx.length);
        for (int i = 0; i < selectionIdx.length; i++) {
            // Index 0 is the synthetic "All" entry, which stands for no constraint.
            if (selectionIdx[i] == 0) {
                // do not create constraint for first line
                continue;
            }
            if (selection[i] != null) {
                results.add(selection[i]);
            }
        }
        return results;
    }

    @Override
    public String constraint2String() {
        StringBuilder result = new StringBuilder(64);
        // Example: "All" selected gives " * ", while selecting two values "A" and "B" gives "A&B".
        if (jList4Values.getMaxSelectionIndex() == 0)
            result.append(" * ");
        else {
            List<T> selection = getSelectedValues();
            if (selection.size() == 0)
                result.append(" * ");
            else {
                for (int i = 0; i < selection.size(); i++) {
                    if (i > 0)
                        result.append("&");
                    result.append(selection.get(i).toString());
                }
            }
        }
        return result.toString();
    }


    private final MouseListener listMouseListener = new MouseAdapter() {
        @Override
        public void mousePressed(MouseEvent e) {
            if (e.isPopupTrigger()) {
                // The trigger comes on the press on some platforms (X11): select the row here too.
                jList4Values.setSelectedIndex(jList4Values.locationToIndex(e.getPoint()));
                showPopup(e);
            }
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            if (e.isPopupTrigger()) {
                // Selects the row under the pointer first so the popup actions apply to the row
                // that was clicked.
                jList4Values.setSelectedIndex(jList4Values.locationToIndex(e.getPoint()));
                showPopup(e);
            }
        }

        private void showPopup(MouseEvent mev) {
            if (actions == null)
                return;
            JPopupMenu popup = new JPopupMenu();
            for (Action action : actions) {
                popup.add(action);
            }
            popup.show(jList4Values, mev.getX(), mev.getY());
        }
    };


    private final class AllAsFirstLineModel extends DefaultEventListModel<T> {
        public AllAsFirstLineModel() {
            super(sortedListWithValues);
        }

        @Override
        public T getElementAt(int index) {
            if (index == 0)
                return (T) resReader.getString("generic.All");
            // Guards against indexes past the last value, which would otherwise map beyond the
            // sorted list.
            if (index > sortedListWithValues.size())
                return null;
            return super.getElementAt(index - 1);
        }

        @Override
        public int getSize() {
            int size = super.getSize();
            // One extra row for the "All" entry shown at the top.
            return size + 1;
        }

        @Override
        protected void fireListDataEvent(ListDataEvent e) {
            // Value i is on row i + 1; a change of the whole list (0 to MAX_VALUE) stays as it is.
            if (e.getIndex1() != Integer.MAX_VALUE) {
                e = new ListDataEvent(e.getSource(), e.getType(), e.getIndex0() + 1, e.getIndex1() + 1);
            }
            super.fireListDataEvent(e);
        }
    }

    private static class NoCaseStringComparator<T> implements Comparator<T> {
        @Override
        public int compare(T t1, T t2) {
            // Compares by toString, so element types such as Device sort by their display text.
            return t1.toString().compareToIgnoreCase(t2.toString());
        }
    }
}
