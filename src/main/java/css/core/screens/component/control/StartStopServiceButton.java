package css.core.screens.component.control;

import css.core.util.CssLogger;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * A {@link ServiceButton} with two faces: it offers {@link Action#START} or {@link Action#STOP}.
 * The active action sets the label and tooltip shown, and a click goes only to the listeners added
 * for the active action. It starts on {@link Action#START}.
 */
public abstract class StartStopServiceButton extends ServiceButton {

	private static final long serialVersionUID = 4120180960733693658L;
	private static final CssLogger LOG = CssLogger.getCssLogger(StartStopServiceButton.class);

	/**
	 * The two faces of the button.
	 */
	public enum Action {
		START, STOP
	}

	private final Map<Action, String> m_labels = new EnumMap<>(Action.class);
	private final Map<Action, String> m_toolTips = new EnumMap<>(Action.class);
	private final Map<Action, List<ActionListener>> m_listeners = new EnumMap<>(Action.class);
	private Action m_activeAction = Action.START;

	/**
	 * @param startLabel text shown while the button offers START
	 * @param stopLabel text shown while the button offers STOP
	 */
	public StartStopServiceButton(String startLabel, String stopLabel) {
		// The button shows the START label and has no tooltip until one is set for START.
		super(startLabel);
		m_labels.put(Action.START, startLabel);
		m_labels.put(Action.STOP, stopLabel);
		for (Action action : Action.values()) {
			// Every action gets a list, so get() never returns null here. A null action, however,
			// fails in addActionListener.
			m_listeners.put(action, new ArrayList<ActionListener>());
		}
		// One listener on the button dispatches by the active action. Listeners added with the
		// one-argument addActionListener hear clicks for both actions.
		getButton().addActionListener(this::clicked);
	}

	/**
	 * Sets the tooltip shown while the action is active.
	 *
	 * @param text the tooltip
	 * @param action the action
	 */
	public void setToolTipText(String text, Action action) {
		m_toolTips.put(action, text);
		// A tooltip for the inactive action is stored and shown at the next setActiveAction.
		if (action == m_activeAction) {
			setToolTipText(text);
		}
	}

	/**
	 * Adds a listener told of clicks made while the action is active.
	 *
	 * @param listener the listener
	 * @param action the action
	 */
	public void addActionListener(ActionListener listener, Action action) {
		m_listeners.get(action).add(listener);
	}

	/**
	 * Shows the label and tooltip of the action and routes later clicks to its listeners.
	 *
	 * @param action the action offered from now on
	 */
	public void setActiveAction(Action action) {
		if (action == null) {
			throw new IllegalArgumentException("action is null");
		}
		m_activeAction = action;
		// A null label for the action shows an empty button.
		getButton().setText(m_labels.get(action));
		// Without a tooltip for the new action, the previous tooltip stays.
		if (m_toolTips.containsKey(action)) {
			setToolTipText(m_toolTips.get(action));
		}
		// The new label can change the button's width, so layout is redone.
		revalidate();
		repaint();
	}

	/**
	 * @return the action the button offers
	 */
	public Action getActiveAction() {
		return m_activeAction;
	}

	private void clicked(ActionEvent event) {
		// The action is read once per click, so a listener that switches the action still lets the
		// remaining listeners of this click run.
		Action action = m_activeAction;
		LOG.debug("Button clicked for " + action);
		// Copied so that a listener can add listeners while the click is dispatched.
		for (ActionListener listener : new ArrayList<>(m_listeners.get(action))) {
			listener.actionPerformed(event);
		}
	}
}
