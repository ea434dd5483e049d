package miriro.rcp.views.evaluations.actions;

import miriro.rcp.views.evaluations.listeners.CheckStateListener;

import org.eclipse.jface.action.Action;

/**
 * Akcja realizuje odznaczenie wszystkich ocenianych komórek.
 * 
 *
 */
public class DeselectAllAction extends Action {

	private CheckStateListener _listener;
	
	/**
	 * Prywatny konstruktor.
	 */
	private DeselectAllAction() {
	}
	
	/**
	 * Konstruktor akcji.
	 *
	 * @param listener nas³uchiwacz zmiany stanu tabeli
	 */
	public DeselectAllAction(final CheckStateListener listener) {
		this();
		_listener = listener;
	}
	
	@Override
	public void run() {
		// The listener comes only from the public constructor and is called without a null check.
		_listener.deselectAll();
	}

}
