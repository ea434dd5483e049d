/*
 * Extends the JFace input dialog used to add or edit a problem element with optional check boxes
 * for sub-element placement and for marking a criterion as a cost. When a parent name is given,
 * the entered text is returned prefixed with that parent and a colon by default. The sub-element
 * box appears only when adding; it lets the user turn that prefix off and tells the validator, so
 * duplicate checks follow the same choice. The cost box appears only for a non-null cost flag,
 * whose state is read back through isCost.
 */
package miriro.rcp.views.problemelements;

import miriro.rcp.nl.Messages;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class ProblemElementDialog extends InputDialog {

    private String _parent;
    private boolean _setSubElementValue;
    private Button _setSubElementButton;
    private Button _setCostButton;
    private boolean _modify;
    private Boolean _cost;
    private ProblemElementValidator _validator;

    public ProblemElementDialog(Shell parentShell, String dialogTitle, String dialogMessage, String initialValue, ProblemElementValidator validator, String parent, boolean modify, Boolean cost) {
        super(parentShell, dialogTitle, dialogMessage, initialValue, validator);
        this._modify = modify;
        this._parent = parent;
        // Sub-element placement is on by default whenever a parent exists; in modify mode no check
        // box is built, so it stays on.
        this._setSubElementValue = this._parent != null;
        this._validator = validator;
        this._cost = cost;
    }

    protected Control createDialogArea(Composite parent) {
        Composite container = (Composite) super.createDialogArea(parent);
        if (this._parent != null && !this._modify) {
            this._setSubElementButton = new Button(container, SWT.CHECK);
            this._setSubElementButton.setText(Messages.IsSubElementOf + this._parent + ".");
            this._setSubElementButton.setSelection(true);
            this._setSubElementButton.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent e) {
                    ProblemElementDialog.this._setSubElementValue = ProblemElementDialog.this._setSubElementButton.getSelection();
                    // Keeps the validator's prefixing in step with the check box, so the duplicate
                    // check tests the same name that getValue will return.
                    ProblemElementDialog.this._validator.subElement(ProblemElementDialog.this._setSubElementValue);
                    ProblemElementDialog.this.validateInput();
                }
            });
        }
        if (this._cost != null) {
            this._setCostButton = new Button(container, SWT.CHECK);
            this._setCostButton.setText("El criterio es de coste.");
            this._setCostButton.setSelection(this._cost);
            this._setCostButton.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent e) {
                    ProblemElementDialog.this._cost = ProblemElementDialog.this._setCostButton.getSelection();
                    ProblemElementDialog.this.validateInput();
                }
            });
        }
        return container;
    }

    public Boolean isSubElement() {

        return this._setSubElementValue;
    }

    public Boolean isCost() {

        // Null when the dialog was built without a cost flag.
        return this._cost;
    }

    public String getValue() {

        String text = super.getValue();
        // Example: parent "A" with the box checked and text "x" gives "A:x"; with the box cleared
        // it gives just "x".
        if (this._parent != null && this._setSubElementValue) {
            return this._parent + ":" + text;
        } else {
            return text;
        }
    }
}
