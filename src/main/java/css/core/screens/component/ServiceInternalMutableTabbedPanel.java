package css.core.screens.component;

import css.core.util.CssLogger;

import java.awt.Component;

import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;

/**
 * Tabbed pane of a service frame; {@code add(String, Component)} adds a titled tab. When the
 * selected tab changes while the pane is showing, the tab left is told
 * {@link StateChangeListener.State#UNSELECTED} and the tab chosen
 * {@link StateChangeListener.State#SELECTED}, if they are {@link StateResponder}s (directly or as
 * the view of a scroll pane).
 */
public class ServiceInternalMutableTabbedPanel extends JTabbedPane {

	private static final long serialVersionUID = 1457262400838195707L;
	private static final CssLogger LOG = CssLogger.getCssLogger(ServiceInternalMutableTabbedPanel.class);

	/** Tab selected at the last change. */
	private transient Component m_selected;

	public ServiceInternalMutableTabbedPanel() {
		super();
		addChangeListener(this::selectionChanged);
	}

	private void selectionChanged(ChangeEvent event) {
		Component selected = getSelectedComponent();
		// Reselecting the same component sends nothing, which covers a tab added or removed
		// without a change of selection.
		if (selected == m_selected) {
			return;
		}
		Component previous = m_selected;
		// Updated even while hidden, so the next visible change names the right previous tab. A
		// change made while hidden is never told later.
		m_selected = selected;
		// Tabs are told only while the user can see the change; a panel that is shown with its tab
		// already selected takes care of itself in init.
		if (!isShowing()) {
			return;
		}
		// The tab left hears first. previous is null at the first selection or after its tab was
		// removed, and findResponder then returns null.
		tell(previous, StateChangeListener.State.UNSELECTED);
		tell(selected, StateChangeListener.State.SELECTED);
	}

	private static void tell(Component tab, StateChangeListener.State state) {
		StateResponder responder = findResponder(tab);
		if (responder == null) {
			return;
		}
		try {
			StateChangeListener listener = responder.getStateChangeListener();
			if (listener != null) {
				listener.stateChanged(state);
			}
		} catch (RuntimeException e) {
			LOG.error("State change " + state + " of " + tab.getClass().getName() + " failed", e);
		}
	}

	private static StateResponder findResponder(Component tab) {
		if (tab instanceof StateResponder) {
			return (StateResponder) tab;
		}
		if (tab instanceof JScrollPane) {
			// Only the direct view of the scroll pane is checked; a responder nested deeper gets
			// no notice.
			Component view = ((JScrollPane) tab).getViewport().getView();
			if (view instanceof StateResponder) {
				return (StateResponder) view;
			}
		}
		return null;
	}
}
