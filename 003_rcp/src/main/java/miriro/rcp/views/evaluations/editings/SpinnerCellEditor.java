package miriro.rcp.views.evaluations.editings;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Spinner;

/**
 * Cell editor for an integer value, edited with a Spinner. The value is the spinner selection as an
 * Integer; with digits set, it is the number times 10^digits. Enter or leaving the cell applies the
 * value, Escape cancels.
 */
public class SpinnerCellEditor extends CellEditor {

	/**
	 * Set by createControl, which the super constructor calls, so it must have no initializer.
	 */
	private Spinner _spinner;

	/**
	 * @param parent the table of the edited cell
	 */
	public SpinnerCellEditor(Composite parent) {
		super(parent);
	}

	@Override
	protected Control createControl(Composite parent) {
		_spinner = new Spinner(parent, SWT.NONE);
		_spinner.setFont(parent.getFont());

		_spinner.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.character == '\r') {
					fireApplyEditorValue();
					deactivate();
				} else if (e.character == SWT.ESC) {
					fireCancelEditor();
				}
			}
		});
		// Return and Escape are handled above, not by the table.
		_spinner.addTraverseListener(new TraverseListener() {
			@Override
			public void keyTraversed(TraverseEvent e) {
				if (e.detail == SWT.TRAVERSE_ESCAPE || e.detail == SWT.TRAVERSE_RETURN) {
					e.doit = false;
				}
			}
		});
		_spinner.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				SpinnerCellEditor.this.focusLost();
			}
		});

		return _spinner;
	}

	@Override
	protected Object doGetValue() {
		return Integer.valueOf(_spinner.getSelection());
	}

	@Override
	protected void doSetFocus() {
		_spinner.setFocus();
	}

	@Override
	protected void doSetValue(Object value) {
		_spinner.setSelection((Integer) value);
	}

	/**
	 * The spinner ignores a minimum above its maximum, so the maximum is raised first.
	 */
	public void setMinimum(int minimum) {
		if (minimum > _spinner.getMaximum()) {
			_spinner.setMaximum(minimum);
		}
		_spinner.setMinimum(minimum);
	}

	/**
	 * The spinner ignores a maximum below its minimum, so the minimum is lowered first.
	 */
	public void setMaximum(int maximum) {
		if (maximum < _spinner.getMinimum()) {
			_spinner.setMinimum(maximum);
		}
		_spinner.setMaximum(maximum);
	}

	public void setDigits(int digits) {
		_spinner.setDigits(digits);
	}

	public void setSelection(int selection) {
		_spinner.setSelection(selection);
	}
}
