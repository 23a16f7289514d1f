package css.core.screens.component;

/**
 * Receives the values a {@link ChangeObservable} announces.
 *
 * @param <T> type of the observed value
 */
@FunctionalInterface
public interface ChangeObserver<T> {

	/**
	 * Called with every new value of the observed object.
	 *
	 * @param value the new value
	 */
	void updateValue(T value);
}
