/*
 * Drives the weights, Choquet, quantifier and BLTS dialogs through their SWT widgets on a shared
 * shell and checks the values they return or refuse. Dialogs open without blocking, so the test
 * types into Text fields in widget order and fires Selection events itself. It checks which
 * messages Label widgets show and whether the dialog closed. Weights come back as a map from
 * criterion id to one weight per expert, with the null key holding the weights used for all
 * criteria. Choquet densities and quantifier limits come back as plain values.
 */
package miriro.rcp.dialogs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import miriro.dmp.framework.elements.ProblemElement;
import miriro.dmp.framework.elements.ProblemElementType;
import miriro.rcp.nl.Messages;
import miriro.valuation.domain.fuzzyset.FuzzySet;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The weights the rating dialogs hand to the aggregation process, and the values they refuse. The
 * dialogs are driven through their widgets, as the user does.
 */
class WeightsDialogsTest {

	/**
	 * One display and shell serve all tests in the class.
	 */
	private static Display _display;
	private static Shell _shell;

	/**
	 * Three experts and two criteria, so each weights list has three entries and the criterion
	 * combo offers c1 and c2.
	 */
	private static final ProblemElement[] EXPERTS = elements(ProblemElementType.Expert, "e1", "e2", "e3");
	private static final ProblemElement[] CRITERIA = elements(ProblemElementType.Criterion, "c1", "c2");

	@BeforeAll
	static void createShell() {
		assumeTrue(System.getenv("DISPLAY") != null);
		_display = Display.getDefault();
		_shell = new Shell(_display);
	}

	@AfterAll
	static void disposeShell() {
		if (_shell != null)
			_shell.dispose();
	}

	/**
	 * Elements are made without parents.
	 */
	private static ProblemElement[] elements(ProblemElementType type, String... ids) {
		ProblemElement[] result = new ProblemElement[ids.length];
		for (int i = 0; i < ids.length; i++)
			result[i] = new ProblemElement(ids[i], type);
		return result;
	}

	/**
	 * Collects controls depth first, each before its children, so get(i) follows widget creation
	 * order.
	 */
	private static <T extends Control> List<T> find(Composite parent, Class<T> type) {
		List<T> result = new LinkedList<T>();
		for (Control control : parent.getChildren()) {
			if (type.isInstance(control))
				result.add(type.cast(control));
			if (control instanceof Composite)
				result.addAll(find((Composite) control, type));
		}
		return result;
	}

	private static void type(Window dialog, String... values) {
		List<Text> texts = find(dialog.getShell(), Text.class);
		for (int i = 0; i < values.length; i++)
			texts.get(i).setText(values[i]);
	}

	/**
	 * Finds a button by the id stored as its data; returns null when none matches.
	 */
	private static Button button(Window dialog, int id) {
		for (Button button : find(dialog.getShell(), Button.class))
			if (Integer.valueOf(id).equals(button.getData()))
				return button;
		return null;
	}

	private static void select(Control control) {
		// Setting a widget from code sends no event, so this sends the Selection event a user
		// would.
		control.notifyListeners(SWT.Selection, new Event());
	}

	/** Whether some label of the dialog shows the text. */
	private static boolean shows(Window dialog, String text) {
		for (Label label : find(dialog.getShell(), Label.class))
			if (text.equals(label.getText()))
				return true;
		return false;
	}

	private static void assertWeights(List<Double> weights, double... expected) {
		// Compares the list size first, then each weight within 1e-9.
		assertEquals(expected.length, weights.size());
		for (int i = 0; i < expected.length; i++)
			assertEquals(expected[i], weights.get(i), 1e-9);
	}

	private static <T extends Window> T open(T dialog) {
		// Non-blocking open lets the test keep driving the dialog after open returns.
		dialog.setBlockOnOpen(false);
		dialog.open();
		return dialog;
	}

	@Test
	void weightedMeanWeightsByDefaultAndPerCriterion() {
		WeightsDialog dialog = open(new WeightsDialog(_shell, EXPERTS, CRITERIA, null, 1, Messages.expert,
				Messages.allExperts));
		// The defaults, equal weights, are shown rounded and handed back summing one.
		Button sameValues = find(dialog.getShell(), Button.class).get(0);
		assertTrue(sameValues.getSelection());
		sameValues.setSelection(false);
		// Unchecking "same values" switches the dialog to weights per criterion.
		select(sameValues);
		Combo valuesFor = find(dialog.getShell(), Combo.class).get(0);
		// Index 2 is c2; the checks below show index 1 is c1.
		valuesFor.select(2);
		select(valuesFor);
		type(dialog, "0.5", "0.25", "0.25");
		select(button(dialog, WeightsDialog.ACCEPT));

		assertEquals(WeightsDialog.ACCEPT, dialog.getReturnCode());
		Map<String, List<Double>> weights = dialog.getWeights();
		assertEquals(2, weights.size());
		// The null key holds the default weights, three thirds summing to one.
		assertWeights(weights.get(null), 1d / 3, 1d / 3, 1d / 3);
		assertWeights(weights.get("c2"), 0.5, 0.25, 0.25);

		// Modifying starts from the stored weights; with the same values for all, only the
		// default weights are kept.
		dialog = open(new WeightsDialog(_shell, EXPERTS, CRITERIA, weights, 1, Messages.expert, "e"));
		sameValues = find(dialog.getShell(), Button.class).get(0);
		assertFalse(sameValues.getSelection());
		sameValues.setSelection(true);
		select(sameValues);
		type(dialog, "0.2", "0.3", "0.5");
		select(button(dialog, WeightsDialog.ACCEPT));
		// With "same values" checked, the c2 entry is dropped.
		assertEquals(1, dialog.getWeights().size());
		assertWeights(dialog.getWeights().get(null), 0.2, 0.3, 0.5);
	}

	@Test
	void weightsThatDoNotSumOneOrAreNegativeAreRefused() {
		WeightsDialog dialog = open(new WeightsDialog(_shell, EXPERTS, CRITERIA, null, 1, Messages.expert, "e"));
		Button accept = button(dialog, WeightsDialog.ACCEPT);
		// 0.5 + 0.5 + 0.5 = 1.5, which is not one.
		type(dialog, "0.5", "0.5", "0.5");
		assertTrue(shows(dialog, Messages.TheSumMustBeOne));
		assertFalse(accept.getEnabled());
		// The last weight and the whole sum can be seen.
		type(dialog, "10.123456", "0.5", "0.5");
		Text last = find(dialog.getShell(), Text.class).get(2);
		assertTrue(last.getBounds().y + last.getBounds().height <= last.getParent().getClientArea().height);
		Label sum = null;
		for (Label label : find(dialog.getShell(), Label.class))
			if (label.getText().startsWith(Messages.Sum + ":"))
				sum = label;
		// 10.123456 + 0.5 + 0.5 = 11.123456, shown in full.
		assertEquals(Messages.Sum + ": 11.123456", sum.getText());
		assertTrue(sum.getSize().x >= sum.computeSize(SWT.DEFAULT, SWT.DEFAULT).x);
		// These sum to one, but a negative weight is still refused.
		type(dialog, "-0.5", "1", "0.5");
		assertTrue(shows(dialog, Messages.NegativeValue));
		type(dialog, "a", "1", "0");
		assertTrue(shows(dialog, Messages.InvalidValue));
		assertFalse(accept.getEnabled());
		// 0.5 + 0.5 + 0 = 1 re-enables Accept.
		type(dialog, "0.5", "0.5", "0");
		assertTrue(accept.getEnabled());

		// Refused weights of a criterion not shown keep the dialog open and are shown.
		Button sameValues = find(dialog.getShell(), Button.class).get(0);
		sameValues.setSelection(false);
		select(sameValues);
		Combo valuesFor = find(dialog.getShell(), Combo.class).get(0);
		valuesFor.select(1);
		select(valuesFor);
		// c1 now sums to two and is left for index 0 before accepting.
		type(dialog, "1", "1", "0");
		valuesFor.select(0);
		select(valuesFor);
		select(accept);
		assertFalse(dialog.getShell().isDisposed());
		// The dialog switches back to c1, the criterion whose weights were refused.
		assertEquals("c1", valuesFor.getText());
		assertTrue(shows(dialog, Messages.TheSumMustBeOne));

		// Cancel leaves the weights given.
		select(button(dialog, WeightsDialog.CANCEL));
		assertEquals(WeightsDialog.CANCEL, dialog.getReturnCode());
		// No weights were passed in, so cancel hands back null.
		assertNull(dialog.getWeights());
	}

	@Test
	void nuclearWeightsAreTheSameForAllAndClosingCancels() {
		// Stored default weights plus weights for c1.
		Map<String, List<Double>> stored = new HashMap<String, List<Double>>();
		stored.put(null, Arrays.asList(0.2, 0.3, 0.5));
		stored.put("c1", Arrays.asList(0.1, 0.1, 0.8));
		NuclearWeightsDialog dialog = open(new NuclearWeightsDialog(_shell, EXPERTS, CRITERIA, stored, 1,
				Messages.expert, "e"));
		// No combo, since this dialog offers no per-criterion choice.
		assertTrue(find(dialog.getShell(), Combo.class).isEmpty());
		select(button(dialog, WeightsDialog.ACCEPT));
		assertEquals(1, dialog.getWeights().size());
		// Accepting keeps only the default weights and drops the c1 entry.
		assertWeights(dialog.getWeights().get(null), 0.2, 0.3, 0.5);

		dialog = open(new NuclearWeightsDialog(_shell, EXPERTS, CRITERIA, stored, 1, Messages.expert, "e"));
		// Closing the shell counts as cancel and hands back the same stored map.
		dialog.getShell().close();
		assertEquals(WeightsDialog.CANCEL, dialog.getReturnCode());
		assertSame(stored, dialog.getWeights());
	}

	@Test
	void choquetDensitiesNeedNotSumOneButLieInZeroOne() {
		ChoquetIntegralWeightsDialog dialog = open(new ChoquetIntegralWeightsDialog(_shell, CRITERIA, 1,
				Messages.criterion, Messages.allCriteria));
		Button accept = button(dialog, ChoquetIntegralWeightsDialog.ACCEPT);
		// 1.2 lies above one and is refused, and Accept leaves the dialog open.
		type(dialog, "1.2", "0.9");
		assertTrue(shows(dialog, Messages.InvalidValue));
		select(accept);
		assertFalse(dialog.getShell().isDisposed());
		type(dialog, "-0.1", "0.9");
		assertTrue(shows(dialog, Messages.NegativeValue));
		// no fuzzy measure: the sum is below one and fewer than two densities are positive
		type(dialog, "0.5", "0");
		assertTrue(shows(dialog, Messages.IllegalValues));
		assertFalse(accept.getEnabled());
		// 0.7 + 0.9 = 1.6 is accepted: densities need not sum to one.
		type(dialog, "0.7", "0.9");
		assertTrue(accept.getEnabled());
		select(accept);
		assertEquals(ChoquetIntegralWeightsDialog.ACCEPT, dialog.getReturnCode());
		assertWeights(dialog.getWeights(), 0.7, 0.9);

		// Stored densities are shown for modifying; cancel keeps them.
		dialog = open(new ChoquetIntegralWeightsDialog(_shell, CRITERIA, dialog.getWeights(), 1,
				Messages.criterion, "c"));
		assertEquals("0.7", find(dialog.getShell(), Text.class).get(0).getText());
		select(button(dialog, ChoquetIntegralWeightsDialog.CANCEL));
		assertEquals(ChoquetIntegralWeightsDialog.CANCEL, dialog.getReturnCode());
		assertWeights(dialog.getWeights(), 0.7, 0.9);
	}

	@Test
	void quantifierAlphaMustNotExceedBeta() {
		QuantifiersDialog dialog = open(new QuantifiersDialog(_shell, null, null, 1, Messages.expert,
				Messages.allExperts));
		List<Spinner> spinners = find(dialog.getShell(), Spinner.class);
		// With no stored values the spinners start at 0 and 100, in hundredths.
		assertEquals(0, spinners.get(0).getSelection());
		assertEquals(100, spinners.get(1).getSelection());
		// Beta is set to 80 first, then alpha to 90, above it.
		spinners.get(1).setSelection(80);
		spinners.get(0).setSelection(90);
		select(button(dialog, QuantifiersDialog.ACCEPT));
		assertFalse(dialog.getShell().isDisposed());
		assertTrue(shows(dialog, Messages.InvalidRange));
		spinners.get(0).setSelection(30);
		select(button(dialog, QuantifiersDialog.ACCEPT));
		assertEquals(QuantifiersDialog.ACCEPT, dialog.getReturnCode());
		// Spinner 30 reads as alpha 0.3 and 80 as beta 0.8.
		assertEquals(0.3, dialog.getAlpha(), 1e-9);
		assertEquals(0.8, dialog.getBeta(), 1e-9);
	}

	private static Shell bltsShell() {
		// Finds the dialog's shell by its CreateNew title; returns null if none is open.
		for (Shell shell : _display.getShells())
			if (Messages.CreateNew.equals(shell.getText()))
				return shell;
		return null;
	}

	@Test
	void newBasicLinguisticTermSet() {
		BLTSInputDialog dialog = new BLTSInputDialog(_shell);
		// open() waits in its own event loop, so the user's input is queued before.
		_display.asyncExec(() -> {
			// Seven labels, then the first button to accept.
			find(bltsShell(), Spinner.class).get(0).setSelection(7);
			select(find(bltsShell(), Button.class).get(0));
		});
		FuzzySet domain = (FuzzySet) dialog.open();
		assertSame(domain, dialog.getDomain());
		assertEquals(7, domain.cardinality());
		assertTrue(domain.isBLTS());
		// Labels are named s1 to s7.
		assertEquals("s1", domain.getLabel(0).getName());
		assertEquals("s7", domain.getLabel(6).getName());

		// Closing the shell instead of accepting makes open return null and clears the domain.
		_display.asyncExec(() -> bltsShell().close());
		assertNull(dialog.open());
		assertNull(dialog.getDomain());
	}
}
