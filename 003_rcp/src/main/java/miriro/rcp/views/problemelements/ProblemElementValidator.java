/*
 * Checks names typed into the element dialog: it rejects blank text, any colon, and names that
 * already exist in the element manager once the parent prefix is applied. Colons are refused
 * because element ids use the "parent:child" form built by the dialog. In add mode any existing
 * match counts as a duplicate. In modify mode the element's own current id is allowed, so saving
 * an unchanged name passes. The dialog switches prefixing through subElement when its check box
 * changes.
 */
package miriro.rcp.views.problemelements;

import miriro.dmp.framework.elements.ElementManager;
import miriro.dmp.framework.elements.ProblemElement;
import miriro.rcp.nl.Messages;

import org.eclipse.jface.dialogs.IInputValidator;

public class ProblemElementValidator implements IInputValidator {

    public static final int add = 0;

    public static final int modify = 1;

    private static final String INVALID_CHARACTER = Messages.ColonIsAnInvalidCharacter;
    private static final String EMPTY_VALUE = Messages.EmptyValue;
    private static final String DUPLICATE_VALUE = Messages.DuplicateValue;
    private int _type;
    private String _currentValue;
    private ElementManager _manager;
    private String _parentPrefix;
    private boolean _subElement;

    @SuppressWarnings("unused")
    private ProblemElementValidator() {
    }

    public ProblemElementValidator(int type, ElementManager manager, ProblemElement element, String parent) {

        this();
        this._type = type;
        this._manager = manager;
        if (element != null) {
            // In add mode only the last part of a two-part id is kept, e.g. "A:b" gives "b". Any
            // id with a different number of parts keeps its first token.
            switch (this._type) {
                case add:
                    String[] idTokens = element.getId().split(":");
                    if (idTokens.length == 2) {
                        this._currentValue = idTokens[1];
                    } else {
                        this._currentValue = idTokens[0];
                    }
                    break;
                case modify:
                    // Modify mode keeps the full id, which isValid compares against the prefixed
                    // new text.
                    this._currentValue = element.getId();
                    break;
            }
        } else {
            this._currentValue = "";
        }
        if (parent != null) {
            this._parentPrefix = parent + ":";
            this._subElement = true;
        } else {
            this._parentPrefix = "";
            this._subElement = false;
        }
    }

    /**
     * Follows the JFace contract: null means valid, and any other string is shown as the error
     * message and blocks OK.
     */
    public String isValid(String newText) {

        // Whitespace-only input counts as empty, so "  " is rejected before any lookup.
        if (newText.trim().isEmpty()) {
            return EMPTY_VALUE;
        }
        switch (this._type) {
            case add:
                if (newText.contains(":")) {
                    return INVALID_CHARACTER;
                }
                if (this._subElement) {
                    newText = this._parentPrefix + newText;
                }
                if (this._manager.get(newText) != null) {
                    return DUPLICATE_VALUE;
                }
                break;
            case modify:
                if (newText.contains(":")) {
                    return INVALID_CHARACTER;
                }
                if (this._subElement) {
                    newText = this._parentPrefix + newText;
                }
                // Example: editing "A:x" with prefix "A:" and text "x" yields "A:x", which equals
                // the current id, so the existing entry does not count as a duplicate.
                if (!newText.equals(this._currentValue) && this._manager.get(newText) != null) {
                    return DUPLICATE_VALUE;
                }
                break;
        }
        return null;
    }

    public void subElement(boolean subElement) {

        this._subElement = subElement;
    }

}
