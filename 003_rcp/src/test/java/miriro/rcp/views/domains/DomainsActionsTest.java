/*
 * Drives the Domains view's modify and remove actions, and the assignment view's domain cell
 * editor, on real SWT widgets after starting the plug-in activator on a proxy context that returns
 * null for every call. The modify action opens a blocking dialog, so the test queues its answers
 * with asyncExec before calling run. The dialog's event loop then runs them while run waits. The
 * editor test swaps in a JFace status handler that collects every reported status, so a silent
 * failure shows up as a list entry. find and click work through the widget tree and events in
 * place of a user. Both tests skip without a DISPLAY.
 */
package miriro.rcp.views.domains;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import miriro.dmp.Problem;
import miriro.dmp.adjustments.ElementsDomains;

import miriro.dmp.framework.domains.FrameworkDomains;
import miriro.rcp.Activator;
import miriro.rcp.dialogs.FuzzySetDialog;
import miriro.rcp.nl.Messages;
import miriro.rcp.views.domains.actions.ModifyAction;
import miriro.rcp.views.domains.actions.RemoveAction;
import miriro.rcp.views.domains.providers.ViewContentProvider;
import miriro.rcp.views.domainsassignment.editings.DomainEditingSupport;
import miriro.valuation.domain.fuzzyset.FuzzySet;
import miriro.valuation.domain.numeric.NumericDomain;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.util.Policy;
import org.eclipse.jface.util.StatusHandler;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.junit.jupiter.api.Test;
import org.osgi.framework.BundleContext;

/**
 * Editing a domain by double-click and removing domains, through the actions of the Domains view; and the domain cell
 * of an assignment in the Domains assignment view.
 */
class DomainsActionsTest {

	/**
	 * Depth-first: each child is tested before its descendants, and the first match in child order
	 * wins; null is returned when nothing matches. A non-null text casts the candidate to Button,
	 * so pass text only when looking for buttons; null text matches any control of the type.
	 */
	private static <T extends Control> T find(Composite root, Class<T> type, String text) {
		for (Control child : root.getChildren()) {
			if (type.isInstance(child) && (text == null || text.equals(((Button) child).getText())))
				return type.cast(child);
			T found = (child instanceof Composite) ? find((Composite) child, type, text) : null;
			if (found != null)
				return found;
		}
		return null;
	}

	/**
	 * Fires a Selection event with default fields straight to the control's listeners; it does not
	 * change the control's own selection, so callers set that first.
	 */
	private static void click(Control control) {
		control.notifyListeners(SWT.Selection, new Event());
	}

	@Test
	void modifyEditsTheDomainInPlaceAndRemoveDropsTheSelected() throws Exception {
		assumeTrue(System.getenv("DISPLAY") != null);
		final Display display = Display.getDefault();
		Shell shell = new Shell(display);
		new Activator().start((BundleContext) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { BundleContext.class }, (proxy, method, args) -> null));
		FrameworkDomains domains = Activator.getDefault().getProblem().getFramework().getFrameworkDomains();
		FuzzySet ling = miriro.valuation.domain.Activator.getActivator().getDomainFactory()
				.buildFuzzySetDomain(new String[] { "a", "b", "c" });
		domains.add("ling", ling);
		domains.add("num", new NumericDomain(0, 1));

		// A multi-selection table, so selectAll later selects both domains for a single removal.
		TableViewer viewer = new TableViewer(shell, SWT.MULTI);
		viewer.setContentProvider(new ViewContentProvider());
		viewer.setInput("");
		Table table = viewer.getTable();
		// Row 0 is the domain the modify action edits; the asserts after run show it is "ling".
		table.setSelection(0);

		// The dialog blocks; it is answered from its own event loop: remove "b", then OK.
		display.asyncExec(() -> {
			// Finds the dialog by its shell data being a FuzzySetDialog, passing over other shells
			// such as the test's own.
			for (Shell dialog : display.getShells())
				if (dialog.getData() instanceof FuzzySetDialog) {
					// The first table found in the dialog is its label list; index 1 is "b" among
					// a, b, c, and firing the selection lets the remove button act on it.
					Table labels = find(dialog, Table.class, null);
					labels.setSelection(1);
					click(labels);
					click(find(dialog, Button.class, Messages.RemoveLabel));
					click(find(dialog, Button.class, IDialogConstants.OK_LABEL));
				}
		});
		// run blocks until OK closes the dialog, which happens inside the queued task, so the
		// asserts below see the edited domain.
		new ModifyAction(viewer).run();

		// The same FuzzySet object stays under "ling": edited in place, not replaced, now with two
		// labels and "c" moved to index 1.
		assertSame(ling, domains.get("ling"));
		assertEquals(2, ling.cardinality());
		assertEquals("c", ling.getLabel(1).getName());

		table.selectAll();
		new RemoveAction(viewer).run();
		assertEquals(0, domains.getAllDomainsNames().length);
		shell.dispose();
	}

	@Test
	void typedTextNamingNoDomainLeavesTheAssignment() throws Exception {
		assumeTrue(System.getenv("DISPLAY") != null);
		Shell shell = new Shell(Display.getDefault());
		new Activator().start((BundleContext) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { BundleContext.class }, (proxy, method, args) -> null));
		Problem problem = Activator.getDefault().getProblem();
		problem.getFramework().getFrameworkDomains().add("a", new NumericDomain(0, 1));
		problem.getFramework().getFrameworkDomains().add("b", new NumericDomain(0, 2));
		ElementsDomains assignments = problem.getAdjustments().getElementsDomains();
		// One assignment, with all three elements null, to domain "a"; its row is the first and
		// only one in the table.
		assignments.setDomain(null, null, null, "a", false);
		TableViewer viewer = new TableViewer(shell);
		viewer.setContentProvider(new miriro.rcp.views.domainsassignment.providers.ViewContentProvider(assignments));
		TableViewerColumn column = new TableViewerColumn(viewer, SWT.NONE);
		// A plain ColumnLabelProvider on the single column; only the editing support matters here.
		column.setLabelProvider(new ColumnLabelProvider());
		column.setEditingSupport(new DomainEditingSupport(viewer));
		viewer.setInput(assignments);
		List<IStatus> errors = new ArrayList<>();
		StatusHandler handler = Policy.getStatusHandler();
		// Collects any status reported during the edit instead of showing it; the previous handler
		// is put back before the asserts.
		Policy.setStatusHandler(new StatusHandler() {
			public void show(IStatus status, String title) {
				errors.add(status);
			}
		});

		// Opens the editor on row 0, column 0; its combo is then the first CCombo found under the
		// table.
		viewer.editElement(viewer.getElementAt(0), 0);
		CCombo combo = find(viewer.getTable(), CCombo.class, null);
		combo.setText("c");
		// "c" names neither "a" nor "b"; DefaultSelection is the event Enter sends, which makes
		// the editor apply the text.
		combo.notifyListeners(SWT.DefaultSelection, new Event());
		Policy.setStatusHandler(handler);
		assertEquals(List.of(), errors);
		// Cell 3 of the first assignment is still "a", with no status reported along the way.
		assertEquals("a", assignments.getAll()[0][3]);
		shell.dispose();
	}
}
