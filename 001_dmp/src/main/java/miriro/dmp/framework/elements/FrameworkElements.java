/*
 * Owns one ElementManager per ProblemElementType, created in the constructor, and is the single
 * event hub those managers report through. Listeners get every element change from any manager via
 * notifyProblemChange. The listener list is built before the managers, so it already exists when
 * each new manager's setType and clear fire their first event.
 */
package miriro.dmp.framework.elements;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FrameworkElements {

	// Data members
	Map<ProblemElementType, ElementManager> _elementManagers;

	List<FrameworkElementsListener> _listeners;

	/**
	 * True only while notifyProblemChange runs the listeners (a nested notification leaves it
	 * true), so code called back during a notification can detect it through isNotifying.
	 */
	private boolean _notify = false;

	public FrameworkElements() {
		super();
		_listeners = new ArrayList<FrameworkElementsListener>();
		_elementManagers = new HashMap<ProblemElementType, ElementManager>();
		for (ProblemElementType type : ProblemElementType.values()) {
			_elementManagers.put(type, new ElementManager(type, this));
		}
	}

	public ElementManager getElementManager(ProblemElementType type) {
		return _elementManagers.get(type);
	}

	public void clear() {
		for (ElementManager manager : _elementManagers.values()) {
			manager.clear();
		}
	}

	/**
	 * The new listener alone gets NEW_FRAMEWORK with this object as newValue right away.
	 */
	public void addFrameworkElementsListener(FrameworkElementsListener listener) {
		_listeners.add(listener);
		listener.frameworkChange(this, FrameworkElementsListener.NEW_FRAMEWORK,
				null, this);
	}

	public void removeFrameworkElementsListener(
			FrameworkElementsListener listener) {
		_listeners.remove(listener);
	}

	public void notifyProblemChange(final Object source,
			final String property, final Object oldValue, final Object newValue) {
		boolean notify = _notify;
		_notify = true;
		try {
			// Looping over a copy lets a listener add or remove listeners while being called
			// without disturbing this pass; changes take effect from the next notification.
			for (FrameworkElementsListener listener : new ArrayList<FrameworkElementsListener>(_listeners)) {
				listener.frameworkChange(source, property, oldValue, newValue);
			}
		} finally {
			_notify = notify;
		}
	}

	public boolean isNotifying() {
		return _notify;
	}

}
