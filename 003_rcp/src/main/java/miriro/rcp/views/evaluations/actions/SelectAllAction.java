package miriro.rcp.views.evaluations.actions;

import miriro.rcp.views.evaluations.listeners.CheckStateListener;

import org.eclipse.jface.action.Action;

/**
 * Akcja realizuje zaznaczenie wszystkich ocenianych komórek.
 * 
 *
 */
public class SelectAllAction extends Action {

	private CheckStateListener _listener;
	
	/**
	 * Prywatny konstruktor.
	 */
	private SelectAllAction() {
	}
	
	/**
	 * Konstruktor akcji.
	 *
	 * @param listener nas³uchiwacz zmiany stanu tabeli
	 */
	public SelectAllAction(final CheckStateListener listener) {
		this();
		_listener = listener;
	}
	
	@Override
	public void run() {
		// Delegates to the listener given to the public constructor. No null check is made.
		_listener.checkAll();
	}

}
