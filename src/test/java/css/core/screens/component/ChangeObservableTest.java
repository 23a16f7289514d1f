/*
 * Checks ChangeObservable's notifyObservers with an observable that keeps its observers in a
 * HashSet. The observers' order is unspecified, so results are compared as sets.
 */
package css.core.screens.component;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

public class ChangeObservableTest {

	/**
	 * A minimal implementation: registerObserver fills the set, and change passes that set to the
	 * interface's notifyObservers.
	 */
	private static class Observable implements ChangeObservable<String> {
		private final Set<ChangeObserver<String>> m_observers = new HashSet<>();

		@Override
		public <E extends ChangeObserver<String>> void registerObserver(E observer) {
			m_observers.add(observer);
		}

		void change(String value) {
			notifyObservers(m_observers, value);
		}
	}

	@Test
	public void notifiesEveryObserver() {
		Observable observable = new Observable();
		List<String> seen = new ArrayList<>();
		// The cast makes the lambda a ChangeObserver<String>, so it matches the generic parameter
		// of registerObserver.
		observable.registerObserver((ChangeObserver<String>) v -> seen.add("a" + v));
		observable.registerObserver((ChangeObserver<String>) v -> {
			seen.add("b" + v);
			// registering while notified is allowed; the new observer sees later values only
			observable.registerObserver((ChangeObserver<String>) w -> seen.add("c" + w));
		});

		observable.change("1");
		// Only "a1" and "b1" are recorded, so the observer registered during this notification is
		// not called for "1".
		assertEquals(2, seen.size());
		assertEquals(new HashSet<>(java.util.Arrays.asList("a1", "b1")), new HashSet<>(seen));

		seen.clear();
		observable.change("2");
		// On the next change, the observer added during the first notification is called along
		// with the other two.
		assertEquals(true, seen.contains("a2") && seen.contains("b2") && seen.contains("c2"));
	}
}
