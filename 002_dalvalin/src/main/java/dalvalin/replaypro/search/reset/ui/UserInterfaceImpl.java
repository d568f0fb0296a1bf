/*
 * Builds the search window as a single frame view and serves as the UserInterface the controller
 * talks to. The constructor lays out a constraints panel, a results list and a record-info panel
 * in one row above a record pot. It wires each panel's buttons and the menu bar to actions fetched
 * from the controller's action map. Most interface methods forward to one of these panels;
 * resetConstraints and setConstraintValues also empty the results list, and setPotRecords replaces
 * the pot's contents. Because buttons and menu items receive the same Action objects, enabling or
 * disabling an action in the controller affects both.
 */
package dalvalin.replaypro.search.reset.ui;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.Collections;
import java.util.List;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;

import dalvalin.common.Context;
import dalvalin.profile.bean.Device;
import dalvalin.profile.bean.Record;
import dalvalin.profile.bean.RecordProperty;
import dalvalin.replaypro.search.reset.Controller;

import org.hibernate.Criteria;
import org.jdesktop.application.FrameView;

public class UserInterfaceImpl extends FrameView implements UserInterface
{

  private Context context;
  private Controller controller;
  private RecordConstraintsPanel constraintsView;
  private RecordSearchResultsPanel searchResultsView;
  private RecordInfoPanel selectedRecordInfoView;
  private RecordPotPanel recordPotView;

  /**
   * The controller's action map must already be filled, since buildUI reads actions from it.
   * Context and controller are assigned before buildUI because buildUI uses both.
   */
  public UserInterfaceImpl(Context context, Controller controller)
  {
    super(context.getApplication());
    this.context = context;
    this.controller = controller;
    buildUI();
  }

  private void buildUI()
  {
    // The first array carries the search and reset-search actions, the second the
    // edit-property-value action; RecordConstraintsPanel decides where they appear.
    constraintsView = new RecordConstraintsPanel(context, new Action[]
        {
          controller.getActionMap().get(Controller.ACTION_SEARCH),
          controller.getActionMap().get(Controller.ACTION_RESET_SEARCH)
        },

        new Action[]
        {
          controller.getActionMap().get(Controller.ACTION_EDIT_PROPERTY_VALUE)
        });

    searchResultsView = new RecordSearchResultsPanel(context, new Action[]
        {
          controller.getActionMap().get(Controller.ACTION_ADD_SELECTION_TO_POT),
          controller.getActionMap().get(Controller.ACTION_ADD_ALL_TO_POT)
        });

    selectedRecordInfoView = new RecordInfoPanel(context);
    recordPotView = new RecordPotPanel(context, new Action[]
        {
          controller.getActionMap().get(Controller.ACTION_POT_GRAPH_SELECTED),
          controller.getActionMap().get(Controller.ACTION_POT_COMPARE_SELECTED),
          controller.getActionMap().get(Controller.ACTION_POT_EDIT_SELECTED),
          controller.getActionMap().get(Controller.ACTION_POT_EXPORT_SELECTED),
          controller.getActionMap().get(Controller.ACTION_POT_MULTIEXPORT_SELECTED),
          controller.getActionMap().get(Controller.ACTION_POT_REMOVE_SELECTED),
          controller.getActionMap().get(Controller.ACTION_POT_REMOVE_ALL),
          controller.getActionMap().get(Controller.ACTION_QUIT)
        });


    // GridLayout(1, 3) gives the three upper panels equal widths in one row. NORTH takes their
    // preferred height, and the pot fills the rest of the window in CENTER.
    JPanel northPanel = new JPanel(new GridLayout(1, 3));
    northPanel.add(constraintsView);
    northPanel.add(searchResultsView);
    northPanel.add(selectedRecordInfoView);

    JPanel content = new JPanel(new BorderLayout());
    content.add(northPanel, BorderLayout.NORTH);
    content.add(recordPotView, BorderLayout.CENTER);
    setMenuBar(createMenuBar());
    setComponent(content);
  }

  @Override
  public RecordProperty getSelectedEditableProperty()
  {
    return constraintsView.getSelectedEditableProperty();
  }

  @Override
  public String getSelectedValue(RecordProperty selectedProperty)
  {
    return constraintsView.getSelectedValue(selectedProperty);
  }

  @Override
  public void setSearchResults(List<Record> records)
  {
    searchResultsView.setResults(records);
  }

  @Override
  public void resetConstraints()
  {
    constraintsView.reset();
    // Collections.EMPTY_LIST is the shared immutable empty list; the results view receives it in
    // place of any previous search results.
    searchResultsView.setResults(Collections.EMPTY_LIST);
  }

  @Override
  public void setConstraintValues(List<String> breakerIds, List<String> breakerTypes,
      List<String> circuits,
      List<Device> devices, List<String> substations)
  {
    // Replaces the values each constraint offers, then hands the results view an empty list, so no
    // results from earlier constraint values remain on screen.
    constraintsView.setBreakerIdConstraints(breakerIds);
    constraintsView.setBreakerTypeConstraints(breakerTypes);
    constraintsView.setCircuitConstraints(circuits);
    constraintsView.setSubstationConstraints(substations);
    constraintsView.setDeviceConstraints(devices);
    searchResultsView.setResults(Collections.EMPTY_LIST);
  }

  @Override
  public void setPotRecords(List<Record> records)
  {
    // With false every record leaves the pot, which is then filled with the given records.
    recordPotView.removeRecords(false);
    recordPotView.addRecords(records);
  }

  @Override
  public void applyConstraints(Criteria c)
  {
    constraintsView.applyConstraints(c);
  }

  @Override
  public void copyRecords2Pot(boolean selected)
  {
    // The selected flag picks either the highlighted results or all of them. The list is passed to
    // the pot as it is, so RecordPotPanel decides how records already in the pot are handled.
    List<Record> records = searchResultsView.getRecords(selected);
    recordPotView.addRecords(records);
  }

  @Override
  public void removePotRecords(boolean selected)
  {
    recordPotView.removeRecords(selected);
  }

  @Override
  public List<Record> getPotRecords(boolean selected)
  {
    return recordPotView.getValues(selected);
  }

  /**
   * The menus reuse the controller's Action objects, so their labels, enabled state and handlers
   * match the panel buttons. The pot menu's set differs from the pot panel's: it adds the delete
   * action and leaves out multi-export, and quit appears under the search menu instead.
   */
  private JMenuBar createMenuBar()
  {
    JMenuBar menuBar = new JMenuBar();
    JMenu searchMenu = new JMenu(context.getResReader().getString("search.menubar.search"));
    JMenu recordListMenu = new JMenu(context.getResReader().getString("search.menubar.record-list"));
    JMenu recordPotMenu = new JMenu(context.getResReader().getString("search.menubar.record-pot"));

    searchMenu.add(controller.getActionMap().get(Controller.ACTION_SEARCH));
    searchMenu.add(controller.getActionMap().get(Controller.ACTION_RESET_SEARCH));
    searchMenu.addSeparator();
    searchMenu.add(controller.getActionMap().get(Controller.ACTION_QUIT));

    recordListMenu.add(controller.getActionMap().get(Controller.ACTION_ADD_SELECTION_TO_POT));
    recordListMenu.add(controller.getActionMap().get(Controller.ACTION_ADD_ALL_TO_POT));

    recordPotMenu.add(controller.getActionMap().get(Controller.ACTION_POT_GRAPH_SELECTED));
    recordPotMenu.add(controller.getActionMap().get(Controller.ACTION_POT_COMPARE_SELECTED));
    recordPotMenu.add(controller.getActionMap().get(Controller.ACTION_POT_EDIT_SELECTED));
    recordPotMenu.add(controller.getActionMap().get(Controller.ACTION_POT_EXPORT_SELECTED));
    recordPotMenu.add(controller.getActionMap().get(Controller.ACTION_POT_REMOVE_SELECTED));
    recordPotMenu.add(controller.getActionMap().get(Controller.ACTION_POT_REMOVE_ALL));
    recordPotMenu.add(controller.getActionMap().get(Controller.ACTION_POT_DELETE_SELECTED));



    menuBar.add(searchMenu);
    menuBar.add(recordListMenu);
    menuBar.add(recordPotMenu);
    return menuBar;
  }
}
