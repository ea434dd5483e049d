/*
 * Drives the domain wizard pages and domain dialogs through their SWT widgets, the way a user
 * does. Each test builds the page or dialog on a fresh shell and finds widgets by type and
 * position with find. It fills Text fields, sets spinners and combos, and fires Selection events
 * with click, because setting a widget's state from code sends no event. Dialogs open without
 * blocking, so the test can keep driving them; pressOk clicks the button JFace tags with OK_ID.
 * The checks then read the resulting domain and compare it with the one passed in.
 */
package miriro.rcp.dialogs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.util.ArrayList;
import java.util.List;

import miriro.rcp.nl.Messages;
import miriro.rcp.wizards.domain.GenerateDomainManuallyWizardPage;
import miriro.rcp.wizards.domain.GenerateHesitantDomainManuallyWizardPage;
import miriro.rcp.wizards.domain.UnbalancedDomainWizardPage;
import miriro.valuation.domain.DomainFactory;
import miriro.valuation.domain.fuzzyset.FuzzySet;
import miriro.valuation.domain.fuzzyset.HesitantFuzzySet;
import miriro.valuation.domain.fuzzyset.UnbalancedInfo;
import miriro.valuation.domain.numeric.IntervalNumericDomain;
import miriro.valuation.domain.numeric.NumericDomain;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The domain wizard pages and the domain dialogs, driven through their widgets as a user does.
 */
class DomainEditorsTest {

	/**
	 * Each test instance fetches the domain factory from the valuation activator.
	 */
	private DomainFactory _factory = miriro.valuation.domain.Activator.getActivator().getDomainFactory();
	private Shell _shell;

	@BeforeEach
	void openShell() {
		// Skipped without DISPLAY; every test gets a new shell, disposed after it.
		assumeTrue(System.getenv("DISPLAY") != null);
		_shell = new Shell(Display.getDefault());
	}

	@AfterEach
	void closeShell() {
		if (_shell != null)
			_shell.dispose();
	}

	/**
	 * Walks nested composites depth first, adding each control before its children, so the indices
	 * used in the tests follow this order.
	 */
	private static <T extends Control> List<T> find(Composite root, Class<T> type) {
		List<T> result = new ArrayList<T>();
		for (Control child : root.getChildren()) {
			if (type.isInstance(child))
				result.add(type.cast(child));
			if (child instanceof Composite)
				result.addAll(find((Composite) child, type));
		}
		return result;
	}

	/**
	 * Returns the first button whose text matches exactly; a missing button fails the test.
	 */
	private static Button button(Composite root, String text) {
		for (Button button : find(root, Button.class))
			if (text.equals(button.getText()))
				return button;
		throw new AssertionError("no button " + text);
	}

	private static void click(Control control) {
		// Setting a widget's state from code sends no Selection event, so the tests send one here
		// to run the widget's listeners.
		control.notifyListeners(SWT.Selection, new Event());
	}

	/** Fills the label fields: name, then a, b, c, d. */
	private static void type(Composite root, String... values) {
		// Fields past the values given keep their text, which lets type(_shell, "low") change only
		// the name.
		List<Text> texts = find(root, Text.class);
		for (int i = 0; i < values.length; i++)
			texts.get(i).setText(values[i]);
	}

	private static void select(Table table, int row) {
		// The row is selected first so that the listener reads the new selection.
		table.setSelection(row);
		click(table);
	}

	private static void pressOk(Dialog dialog) {
		for (Button button : find(dialog.getShell(), Button.class))
			if (Integer.valueOf(IDialogConstants.OK_ID).equals(button.getData()))
				click(button);
	}

	@Test
	void manualPageRefusesBadLabelsAndKeepsTheRestOrdered() {
		GenerateDomainManuallyWizardPage page = new GenerateDomainManuallyWizardPage();
		page.createControl(_shell);
		Button add = button(_shell, Messages.AddLabel);

		// Name, then a, b, c, d. High is added before low so that the ordered result below shows
		// sorting.
		type(_shell, "high", "0.5", "1", "1", "1");
		assertTrue(add.isEnabled());
		click(add);
		type(_shell, "low", "0", "0", "0.2", "0.6");
		click(add);

		// b lower than a, an empty name, a duplicate name, a value out of [0,1]
		type(_shell, "mid", "0.5", "0.4", "0.6", "0.8");
		assertFalse(add.isEnabled());
		type(_shell, "", "0.2", "0.5", "0.5", "0.8");
		assertFalse(add.isEnabled());
		// Only the name changes, so the duplicate "low" is the only thing that disables Add.
		type(_shell, "low");
		assertFalse(add.isEnabled());
		type(_shell, "mid", "0.2", "0.5", "0.5", "1.5");
		assertFalse(add.isEnabled());
		// A comma is accepted as the decimal mark: label 1 (mid) ends with coverage max 0.8.
		type(_shell, "mid", "0.2", "0.5", "0.5", "0,8");
		click(add);

		FuzzySet domain = (FuzzySet) page.getDomain();
		assertEquals("low mid high", names(domain));
		assertEquals(0.8, domain.getLabel(1).getSemantic().getCoverage().getMax(), 1e-9);
		assertEquals(3, domain.getMeasures().size());

		// The selected label may keep its own name; renaming and moving it reorders the list.
		Table table = find(_shell, Table.class).get(0);
		// Row 2 is high. Its new name and lower numbers move it between low and mid.
		select(table, 2);
		type(_shell, "top", "0.05", "0.1", "0.1", "0.2");
		click(button(_shell, Messages.ModifyLabel));
		assertEquals("low top mid", names((FuzzySet) page.getDomain()));
		// Row 0 is now low.
		select(table, 0);
		click(button(_shell, Messages.RemoveLabel));
		assertEquals("top mid", names((FuzzySet) page.getDomain()));
	}

	@Test
	void hesitantManualPageGivesAHesitantDomain() {
		GenerateHesitantDomainManuallyWizardPage page = new GenerateHesitantDomainManuallyWizardPage();
		page.createControl(_shell);
		type(_shell, "a", "0", "0", "0", "1");
		click(button(_shell, Messages.AddLabel));

		assertTrue(page.getDomain() instanceof HesitantFuzzySet);
		assertEquals("a", names((FuzzySet) page.getDomain()));
	}

	@Test
	void unbalancedPageBuildsTheDescribedDomain() {
		UnbalancedDomainWizardPage page = new UnbalancedDomainWizardPage();
		page.createControl(_shell);
		// Widget order sets the roles: the first Text holds the names, the first Spinner sl, and
		// the second Combo the sr density.
		Text names = find(_shell, Text.class).get(0);
		Spinner sl = find(_shell, Spinner.class).get(0);
		Combo srDensity = find(_shell, Combo.class).get(1);

		// Names are separated by colons; three names already give a domain.
		names.setText("n:l:m");
		assertEquals(3, ((FuzzySet) page.getDomain()).cardinality());
		names.setText("n:l:m:h:vh");
		sl.setSelection(1);
		srDensity.select(1);
		// The event makes the page read the new density before getDomain.
		click(srDensity);

		FuzzySet domain = (FuzzySet) page.getDomain();
		UnbalancedInfo info = domain.getUnbalancedInfo();
		assertEquals("n l m h vh", names(domain));
		assertEquals(1, info.getSl());
		// With five labels and sl 1, sr comes out as 3, so sl + sr + 1 equals the label count.
		assertEquals(3, info.getSr());
		assertEquals(UnbalancedInfo.MIDDLE, info.getSlDensity());
		assertEquals(UnbalancedInfo.EXTREME, info.getSrDensity());

		names.setText("n:l");
		// Two names give no domain.
		assertNull(page.getDomain());
	}

	@Test
	void fuzzySetDialogHandsBackAnEditedCopy() {
		FuzzySet original = _factory.buildFuzzySetDomain(new String[] { "a", "b", "c" });
		FuzzySetDialog dialog = new FuzzySetDialog(_shell, original);
		// Without blocking, open returns at once and the test drives the dialog.
		dialog.setBlockOnOpen(false);
		dialog.open();
		select(find(dialog.getShell(), Table.class).get(0), 1);
		click(button(dialog.getShell(), Messages.RemoveLabel));
		pressOk(dialog);

		assertEquals(Window.OK, dialog.getReturnCode());
		assertEquals("a c", names((FuzzySet) dialog.getDomain()));
		// The dialog edited a copy; the original keeps all three labels.
		assertEquals("a b c", names(original));

		HesitantFuzzySetDialog hesitant = new HesitantFuzzySetDialog(_shell,
				_factory.buildHesitantFuzzySetDomain(new String[] { "x" }));
		hesitant.setBlockOnOpen(false);
		hesitant.open();
		pressOk(hesitant);
		assertTrue(hesitant.getDomain() instanceof HesitantFuzzySet);
	}

	@Test
	void unbalancedDialogReportsChanges() {
		FuzzySet original = _factory.buildUnbalancedDomain(new String[] { "n", "l", "m", "h", "vh" }, 1,
				UnbalancedInfo.MIDDLE, 3, UnbalancedInfo.EXTREME);
		UnbalancedDialog dialog = new UnbalancedDialog(_shell, original);
		dialog.setBlockOnOpen(false);
		dialog.open();
		// Nothing is edited yet, so changes is false.
		assertFalse(dialog.changes());

		// Only sl changes. sr becomes 2 as well, so sl + sr + 1 stays at five.
		find(dialog.getShell(), Spinner.class).get(0).setSelection(2);
		pressOk(dialog);

		assertEquals(Window.OK, dialog.getReturnCode());
		assertTrue(dialog.changes());
		assertEquals(2, ((FuzzySet) dialog.getDomain()).getUnbalancedInfo().getSl());
		assertEquals(2, ((FuzzySet) dialog.getDomain()).getUnbalancedInfo().getSr());
		assertEquals(1, original.getUnbalancedInfo().getSl());
	}

	@Test
	void integerIntervalDialogHandsBackLimitsAndRange() {
		IntervalNumericDomain original = new IntervalNumericDomain(0, 10);
		original.setType(0);
		IntegerIntervalNumericDomainDialog dialog = new IntegerIntervalNumericDomainDialog(_shell, original);
		dialog.setBlockOnOpen(false);
		dialog.open();
		List<Spinner> spinners = find(dialog.getShell(), Spinner.class);
		spinners.get(0).setSelection(2);
		spinners.get(1).setSelection(7);
		// The limits can be read from the spinners before OK is pressed.
		assertEquals(2, dialog.getLowerLimit());
		assertEquals(7, dialog.getUpperLimit());

		Button withoutRange = button(dialog.getShell(), Messages.DomainWithoutRange);
		// The check box is set and then given its event, as a user click would do both.
		withoutRange.setSelection(true);
		click(withoutRange);
		pressOk(dialog);

		assertFalse(((IntervalNumericDomain) dialog.getDomain()).getInRange());
		// The dialog returns a new domain and leaves the original in range.
		assertNotSame(original, dialog.getDomain());
		assertTrue(original.getInRange());
	}

	@Test
	void realDialogsShowTheStoredLimitsToTheHundredth() {
		// The spinners count hundredths, so 0.29 shows as 29 and 0.57 as 57.
		NumericDomain numeric = new NumericDomain(0.29, 0.57);
		numeric.setType(1);
		IntervalNumericDomain interval = new IntervalNumericDomain(0.29, 0.57);
		interval.setType(1);
		for (Dialog dialog : new Dialog[] { new RealNumericDomainDialog(_shell, numeric),
				new RealIntervalNumericDomainDialog(_shell, interval) }) {
			dialog.setBlockOnOpen(false);
			dialog.open();
			List<Spinner> spinners = find(dialog.getShell(), Spinner.class);
			assertEquals(29, spinners.get(0).getSelection());
			assertEquals(57, spinners.get(1).getSelection());
			// Each dialog is closed before the next one opens.
			dialog.close();
		}
	}

	/**
	 * Joins the label names with single spaces, e.g. "low mid high".
	 */
	private static String names(FuzzySet domain) {
		StringBuilder result = new StringBuilder();
		for (miriro.valuation.domain.fuzzyset.Label label : domain.getLabels())
			result.append(result.length() > 0 ? " " : "").append(label.getName());
		return result.toString();
	}
}
