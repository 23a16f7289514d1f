package css.core.screens.tools;

/**
 * Receiver of a screen's status-bar messages. Screens take it as a parameter; no member is needed
 * by them.
 */
public interface StatusBarListener {
}
