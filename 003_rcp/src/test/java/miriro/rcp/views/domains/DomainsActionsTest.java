package miriro.rcp.views.domains;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.lang.reflect.Proxy;

import miriro.dmp.framework.domains.FrameworkDomains;
import miriro.rcp.Activator;
import miriro.rcp.dialogs.FuzzySetDialog;
import miriro.rcp.nl.Messages;
import miriro.rcp.views.domains.actions.ModifyAction;
import miriro.rcp.views.domains.actions.RemoveAction;
import miriro.rcp.views.domains.providers.ViewContentProvider;
import miriro.valuation.domain.fuzzyset.FuzzySet;
import miriro.valuation.domain.numeric.NumericDomain;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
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
 * Editing a domain by double-click and removing domains, through the actions of the Domains view.
 */
class DomainsActionsTest {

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

		TableViewer viewer = new TableViewer(shell, SWT.MULTI);
		viewer.setContentProvider(new ViewContentProvider());
		viewer.setInput("");
		Table table = viewer.getTable();
		table.setSelection(0);

		// The dialog blocks; it is answered from its own event loop: remove "b", then OK.
		display.asyncExec(() -> {
			for (Shell dialog : display.getShells())
				if (dialog.getData() instanceof FuzzySetDialog) {
					Table labels = find(dialog, Table.class, null);
					labels.setSelection(1);
					click(labels);
					click(find(dialog, Button.class, Messages.RemoveLabel));
					click(find(dialog, Button.class, IDialogConstants.OK_LABEL));
				}
		});
		new ModifyAction(viewer).run();

		assertSame(ling, domains.get("ling"));
		assertEquals(2, ling.cardinality());
		assertEquals("c", ling.getLabel(1).getName());

		table.selectAll();
		new RemoveAction(viewer).run();
		assertEquals(0, domains.getAllDomainsNames().length);
		shell.dispose();
	}
}
