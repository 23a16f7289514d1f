package css.core.screens.component;

import java.util.ArrayList;
import java.util.Collection;

/**
 * An object whose value changes are announced to registered {@link ChangeObserver}s. The
 * implementor keeps its observers; {@link #notifyObservers(Collection, Object)} hands a value to
 * each of them.
 *
 * @param <T> type of the announced value
 */
public interface ChangeObservable<T> {

	/**
	 * Registers an observer that is told of later value changes.
	 *
	 * @param observer the observer
	 * @param <E> type of the observer
	 */
	<E extends ChangeObserver<T>> void registerObserver(E observer);

	/**
	 * Hands the value to every observer of the collection, in the collection's iteration order.
	 * The collection is copied first, so an observer may register further observers while it is
	 * notified; those are told only of later values.
	 *
	 * @param observers the observers to notify
	 * @param value the new value
	 */
	default void notifyObservers(Collection<? extends ChangeObserver<T>> observers, T value) {
		// A null collection counts as no observers.
		if (observers == null) {
			return;
		}
		// Iterating over a copy lets an observer register others without a
		// ConcurrentModificationException; null entries are skipped.
		for (ChangeObserver<T> observer : new ArrayList<ChangeObserver<T>>(observers)) {
			if (observer != null) {
				observer.updateValue(value);
			}
		}
	}
}
