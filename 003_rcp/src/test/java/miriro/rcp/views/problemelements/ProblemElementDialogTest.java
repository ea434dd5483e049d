/*
 * Exercises the criterion add and rename actions on a tree viewer over a fresh criteria manager,
 * answering each action's modal dialog through its widgets. answer queues a task that requeues
 * itself until the dialog shell exists, then lets the test fill it in and presses OK; the action's
 * run returns once the dialog closes, and the asserts follow. _okEnabled records whether OK was
 * enabled at a point inside the dialog, showing that a name was refused before the test changed
 * it. Each test builds its own shell and tree in openViewer, disposes them after, and is skipped
 * without a DISPLAY.
 */
package miriro.rcp.views.problemelements;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import miriro.dmp.framework.elements.ElementManager;
import miriro.dmp.framework.elements.FrameworkElements;
import miriro.dmp.framework.elements.ProblemElement;
import miriro.dmp.framework.elements.ProblemElementType;
import miriro.rcp.nl.Messages;
import miriro.rcp.views.problemelements.actions.AddAction;
import miriro.rcp.views.problemelements.actions.ModifyAction;
import miriro.rcp.views.problemelements.providers.ViewContentProvider;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The Framework views' add and rename actions with their dialog, answered through its widgets as a user does.
 * Criteria A (a benefit) and its sub-criterion A:b exist.
 */
class ProblemElementDialogTest {

	/**
	 * JUnit creates a new test instance per test, so each test gets its own empty criteria
	 * manager.
	 */
	private ElementManager _criteria = new FrameworkElements().getElementManager(ProblemElementType.Criterion);
	private Shell _shell;
	private TreeViewer _viewer;
	private List<Boolean> _okEnabled = new ArrayList<>();

	@BeforeEach
	void openViewer() {
		assumeTrue(System.getenv("DISPLAY") != null);
		_shell = new Shell(Display.getDefault());
		_viewer = new TreeViewer(_shell);
		_viewer.setContentProvider(new ViewContentProvider(_criteria));
		_viewer.setInput(_criteria);
		// A null parent makes A top-level. A sub-element's id is the parent's id, a colon and its
		// name, as in "A:b" under "A".
		ProblemElement a = new ProblemElement(null, "A", ProblemElementType.Criterion);
		a.setCost(false);
		_criteria.add(a);
		_criteria.add(new ProblemElement("A", "A:b", ProblemElementType.Criterion));
		// Refresh and expand so both criteria have tree items for select to reach.
		_viewer.refresh();
		_viewer.expandAll();
	}

	@AfterEach
	void closeViewer() {
		// _shell is still null when the DISPLAY assumption stopped openViewer early.
		if (_shell != null) {
			_shell.dispose();
		}
	}

	@Test
	void addUnderTheSelectedCriterionPrefixesTheParentAndSetsTheCost() {
		// A is selected so the new criterion goes under it: typing "c" and ticking the cost box
		// should give "A:c" with parent "A" and cost true.
		select("A");
		answer(dialog -> {
			text(dialog).setText("c");
			click(button(dialog, "El criterio es de coste."));
		});
		new AddAction(_viewer, _criteria, ProblemElementType.Criterion, 1).run();

		assertEquals("A", _criteria.get("A:c").getParent());
		assertEquals(Boolean.TRUE, _criteria.get("A:c").isCost());
	}

	@Test
	void clearingTheSubElementBoxAddsATopLevelElementThatWasTakenAsSubElement() {
		select("A");
		answer(dialog -> {
			// "b" under A would be "A:b", already taken, so OK is recorded disabled; clearing the
			// box, labelled with IsSubElementOf and the parent id, makes the name the free
			// top-level "b".
			text(dialog).setText("b");
			_okEnabled.add(button(dialog, IDialogConstants.OK_LABEL).isEnabled());
			click(button(dialog, Messages.IsSubElementOf + "A."));
		});
		new AddAction(_viewer, _criteria, ProblemElementType.Criterion, 1).run();

		assertEquals(List.of(false), _okEnabled);
		assertNull(_criteria.get("b").getParent());
	}

	@Test
	void renameRefusesASiblingsNameAndKeepsTheParent() {
		// A sibling A:d gives the rename a name to clash with.
		_criteria.add(new ProblemElement("A", "A:d", ProblemElementType.Criterion));
		_viewer.refresh();
		select("A:b");
		answer(dialog -> {
			// "d" would become "A:d", taken, so OK is disabled; "e" is free, so OK then renames
			// A:b to A:e under the same parent.
			text(dialog).setText("d");
			_okEnabled.add(button(dialog, IDialogConstants.OK_LABEL).isEnabled());
			text(dialog).setText("e");
		});
		new ModifyAction(_viewer, _criteria, ProblemElementType.Criterion).run();

		assertEquals(List.of(false), _okEnabled);
		assertNull(_criteria.get("A:b"));
		assertEquals("A", _criteria.get("A:e").getParent());
	}

	private void select(String id) {
		_viewer.setSelection(new StructuredSelection(_criteria.get(id)));
	}

	/** Once the action's dialog is open: fills it in, then presses OK. */
	private void answer(Consumer<Shell> user) {
		// asyncExec runs on a later pass of an event loop, which is the dialog's own once run has
		// opened it. If no child shell exists yet, the task queues itself again rather than acting
		// on nothing.
		Display.getDefault().asyncExec(() -> {
			if (_shell.getShells().length == 0) {
				answer(user);
				return;
			}
			// The first child shell of the test shell is taken as the dialog, since each test
			// opens only one.
			Shell dialog = _shell.getShells()[0];
			user.accept(dialog);
			click(button(dialog, IDialogConstants.OK_LABEL));
		});
	}

	private static void click(Button button) {
		// A check button's listeners read its state, so the state is toggled first, as a real
		// click would do; other buttons only get the event.
		if ((button.getStyle() & SWT.CHECK) != 0) {
			button.setSelection(!button.getSelection());
		}
		button.notifyListeners(SWT.Selection, new Event());
	}

	private static Text text(Composite parent) {
		return find(parent, Text.class, null);
	}

	private static Button button(Composite parent, String label) {
		return find(parent, Button.class, label);
	}

	/**
	 * Depth-first, first match in child order, null if none; a non-null label casts the candidate
	 * to Button, so give a label only for buttons.
	 */
	private static <T extends Control> T find(Composite parent, Class<T> type, String label) {
		for (Control child : parent.getChildren()) {
			if (type.isInstance(child) && (label == null || label.equals(((Button) child).getText()))) {
				return type.cast(child);
			}
			if (child instanceof Composite) {
				T found = find((Composite) child, type, label);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
