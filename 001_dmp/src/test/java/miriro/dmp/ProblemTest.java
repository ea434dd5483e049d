/*
 * Tests one Problem as a whole: each test fills its element managers, domains, element-domain
 * assignments and evaluations through the same framework, then checks what the listeners between
 * them produce. The fields all read from that one Problem, so any change made through a manager
 * reaches ElementsDomains and Evaluations the way it does at run time. JUnit Jupiter builds a new
 * instance for each test method, so every test starts from an empty problem. Helpers turn ids back
 * into the elements the managers currently hold before querying.
 */
package miriro.dmp;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import miriro.dmp.adjustments.ElementsDomains;
import miriro.dmp.adjustments.ElementsDomainsListener;
import miriro.dmp.framework.domains.FrameworkDomains;
import miriro.dmp.framework.elements.ElementManager;
import miriro.dmp.framework.elements.FrameworkElementsListener;
import miriro.dmp.framework.elements.ProblemElement;
import miriro.dmp.framework.elements.ProblemElementType;
import miriro.valuation.Numeric;
import miriro.valuation.Valuation;
import miriro.valuation.domain.numeric.NumericDomain;

import org.junit.jupiter.api.Test;

class ProblemTest {

	/**
	 * Declared first because the initializers below call manager() and read _problem; if it were
	 * placed after them, those calls would meet a null field.
	 */
	private final Problem _problem = new Problem();
	private final ElementManager _experts = manager(ProblemElementType.Expert);
	private final ElementManager _alternatives = manager(ProblemElementType.Alternative);
	private final ElementManager _criteria = manager(ProblemElementType.Criterion);
	private final FrameworkDomains _domains = _problem.getFramework().getFrameworkDomains();
	private final ElementsDomains _elementsDomains = _problem.getAdjustments().getElementsDomains();
	private final Evaluations _evaluations = _problem.getEvaluations();

	private ElementManager manager(ProblemElementType type) {
		return _problem.getFramework().getFrameworkElements().getElementManager(type);
	}

	/**
	 * Every test domain gets the same configuration, and each measure the tests evaluate lies
	 * inside the range given here.
	 */
	private static NumericDomain numeric(double min, double max) {
		NumericDomain domain = new NumericDomain(min, max);
		domain.setType(1);
		domain.setInRange(true);
		return domain;
	}

	private static ProblemElement element(String parent, String id, ProblemElementType type) {
		return new ProblemElement(parent, id, type);
	}

	private static ProblemElement expert(String parent, String id) {
		return element(parent, id, ProblemElementType.Expert);
	}

	private static ProblemElement criterion(String parent, String id) {
		return element(parent, id, ProblemElementType.Criterion);
	}

	/**
	 * Alternatives are always built as roots, with a null parent.
	 */
	private static ProblemElement alternative(String id) {
		return element(null, id, ProblemElementType.Alternative);
	}

	/** The {expert, alternative, criterion} ids of the evaluation slots, in getAll order. */
	private List<String> slots() {
		// Joins the first three columns of each evaluation row into
		// "expert|alternative|criterion", so a whole slot list can be compared with one
		// Arrays.asList.
		List<String> result = new ArrayList<String>();
		for (Object[] row : _evaluations.getAll()) {
			result.add(row[0] + "|" + row[1] + "|" + row[2]);
		}
		return result;
	}

	/**
	 * Ids are resolved through the managers at call time, so after a rename the new id must be
	 * used.
	 */
	private Valuation evaluation(String expert, String alternative, String criterion) {
		return _evaluations.getEvaluation(_experts.get(expert), _alternatives.get(alternative),
				_criteria.get(criterion));
	}

	private Object[] generate(String expert, String alternative, String criterion) {
		return _elementsDomains.generateDomain(_experts.get(expert), _alternatives.get(alternative),
				_criteria.get(criterion));
	}

	@Test
	void stateFollowsTheProblemAsItIsFilled() {
		List<String> states = new ArrayList<String>();
		// The first state arrives during registration, before anything is added, which is why
		// states.get(0) can be read at once.
		_problem.addProblemListener(states::add);
		assertEquals(ProblemListener.ALL_IS_EMPTY, states.get(0));

		_alternatives.add(alternative("a1"));
		assertEquals(ProblemListener.EMPTY_EXPERTS, states.get(states.size() - 1));
		_experts.add(expert(null, "e1"));
		_experts.add(expert(null, "e2"));
		assertEquals(ProblemListener.EMPTY_CRITERIA, states.get(states.size() - 1));
		_criteria.add(criterion(null, "c1"));
		assertEquals(ProblemListener.EMPTY_DOMAINS, states.get(states.size() - 1));
		NumericDomain domain = numeric(0, 10);
		_domains.add("d", domain);
		assertEquals(ProblemListener.NOT_ALL_ASSIGNMENT, states.get(states.size() - 1));

		// e2 is left without a domain.
		_elementsDomains.setDomain(_experts.get("e1"), null, null, "d", false);
		// testProblemChanges returns the state directly; e1's assignment covers no other expert,
		// so e2 still leaves the problem incomplete.
		assertEquals(ProblemListener.NOT_ALL_ASSIGNMENT, _problem.testProblemChanges(false));
		// The all-null triple covers every expert, alternative and criterion, so e2 now gets a
		// domain too.
		_elementsDomains.setDomain(null, null, null, "d", false);
		assertEquals(ProblemListener.NOT_ALL_EVALUATIONS, states.get(states.size() - 1));

		_evaluations.setEvaluation(_experts.get("e1"), _alternatives.get("a1"), _criteria.get("c1"),
				new Numeric(domain, 3));
		assertEquals(ProblemListener.NOT_ALL_EVALUATIONS, states.get(states.size() - 1));
		_evaluations.setEvaluation(_experts.get("e2"), _alternatives.get("a1"), _criteria.get("c1"),
				new Numeric(domain, 7));
		// Both slots, one expert each with a1 and c1, are now filled.
		assertEquals(ProblemListener.VALID_PROBLEM, states.get(states.size() - 1));

		_alternatives.rm("a1");
		assertEquals(ProblemListener.EMPTY_ALTERNATIVES, states.get(states.size() - 1));
	}

	@Test
	void evaluationSlotsFollowElementAddsRenamesAndRemovals() {
		NumericDomain domain = numeric(0, 10);
		_domains.add("d", domain);
		_elementsDomains.setDomain(null, null, null, "d", false);
		_experts.add(expert(null, "e1"));
		_alternatives.add(alternative("a1"));
		_alternatives.add(alternative("a2"));
		_criteria.add(criterion(null, "c1"));
		// Slots are the cross product of the elements, ordered by expert, then alternative, then
		// criterion.
		assertEquals(Arrays.asList("e1|a1|c1", "e1|a2|c1"), slots());
		_evaluations.setEvaluation(_experts.get("e1"), _alternatives.get("a1"), _criteria.get("c1"),
				new Numeric(domain, 4));

		// A renamed expert keeps its values.
		_experts.modifyId("e1", "e9");
		assertEquals(Arrays.asList("e9|a1|c1", "e9|a2|c1"), slots());
		assertEquals(4, ((Numeric) evaluation("e9", "a1", "c1")).getMeasure(), 1e-9);

		// Giving c1 sons moves the slots down to the leaves.
		_criteria.add(criterion("c1", "c1:x"));
		_criteria.add(criterion("c1", "c1:y"));
		// One expert times two alternatives times the two leaf criteria gives four slots; c1
		// itself no longer has one.
		assertEquals(Arrays.asList("e9|a1|c1:x", "e9|a1|c1:y", "e9|a2|c1:x", "e9|a2|c1:y"), slots());
		_evaluations.setEvaluation(_experts.get("e9"), _alternatives.get("a2"), _criteria.get("c1:y"),
				new Numeric(domain, 6));

		// Renaming the parent renames its sons and their slots.
		_criteria.modifyId("c1", "c2");
		// The sons' ids carry the parent's prefix, and the test expects that prefix to follow the
		// new parent id.
		assertEquals(Arrays.asList("e9|a1|c2:x", "e9|a1|c2:y", "e9|a2|c2:x", "e9|a2|c2:y"), slots());
		assertEquals(6, ((Numeric) evaluation("e9", "a2", "c2:y")).getMeasure(), 1e-9);

		// Removing through the element, as the Remove action does, sends one event.
		List<String> removed = new ArrayList<String>();
		// Records only removals, so the final list shows one event for each rm call, whether it is
		// given an id or an element.
		_problem.getFramework().getFrameworkElements().addFrameworkElementsListener(
				(source, property, oldValue, newValue) -> {
					if (FrameworkElementsListener.ELEMENT_REMOVE.equals(property)) {
						removed.add(((ProblemElement) oldValue).getId());
					}
				});
		_alternatives.rm("a1");
		_criteria.rm(_criteria.get("c2:x"));
		assertEquals(Arrays.asList("e9|a2|c2:y"), slots());
		assertEquals(Arrays.asList("a1", "c2:x"), removed);
		// Removing the last son makes c2 a leaf again, and its slot comes back.
		_criteria.rm("c2:y");
		assertEquals(Arrays.asList("e9|a2|c2"), slots());
	}

	@Test
	void domainsResolveUpwardByTheMostSpecificAssignment() {
		_experts.add(expert(null, "G"));
		_experts.add(expert("G", "G:e1"));
		_experts.add(expert("G", "G:e2"));
		_experts.add(expert(null, "e3"));
		_alternatives.add(alternative("a1"));
		_criteria.add(criterion(null, "c1"));
		_criteria.add(criterion(null, "c2"));
		NumericDomain all = numeric(0, 10);
		NumericDomain group = numeric(0, 100);
		_domains.add("all", all);
		_domains.add("group", group);
		_domains.add("leaf", numeric(0, 1));

		// With no assignment stored, no key covers the triple and generateDomain returns null.
		assertNull(generate("G:e1", "a1", "c1"));
		_elementsDomains.setDomain(null, null, null, "all", false);
		_elementsDomains.setDomain(_experts.get("G"), null, null, "group", false);
		// This key names both an expert and a criterion, so it covers only G:e2 with c2, for any
		// alternative.
		_elementsDomains.setDomain(_experts.get("G:e2"), null, _criteria.get("c2"), "leaf", false);
		assertThrows(IllegalArgumentException.class,
				() -> _elementsDomains.setDomain(null, null, null, "missing", false));

		// G:e1 has no key of its own. Covering ids are G:e1, G, null for the expert and a1, null
		// for the alternative, so {G, null, null} is the first stored key met, before {null, null,
		// null}.
		Object[] generated = generate("G:e1", "a1", "c2");
		assertEquals("group", generated[0]);
		assertSame(group, generated[1]);
		// e3 has no parent, so only the all-null key covers it.
		assertEquals("all", generate("e3", "a1", "c2")[0]);
		// The expert id G:e2 is tried before G, so {G:e2, null, c2} wins over the group key.
		assertEquals("leaf", generate("G:e2", "a1", "c2")[0]);
		// An assignment on a son never covers its parent.
		assertEquals("group", generate("G", "a1", "c2")[0]);
		// getDomain reads only the exact key and never inherits.
		assertNull(_elementsDomains.getDomain(_experts.get("G:e1"), null, null));
		assertSame(group, _elementsDomains.getDomain(_experts.get("G"), null, null));

		// Re-setting a key keeps its place, so rows stay in insertion order.
		_elementsDomains.setDomain(null, null, null, "leaf", false);
		Object[][] rows = _elementsDomains.getAll();
		assertArrayEquals(new Object[] { null, null, null, "leaf", false }, rows[0]);
		assertArrayEquals(new Object[] { "G", null, null, "group", false }, rows[1]);
		assertArrayEquals(new Object[] { "G:e2", null, "c2", "leaf", false }, rows[2]);

		// A blocked assignment locks every triple it covers against new assignments.
		_elementsDomains.modifyBlockDomain(_experts.get("G"), null, null, true);
		// G:e1 is covered by the blocked {G, null, null} key, whatever criterion is asked.
		assertTrue(_elementsDomains.isBlock(_experts.get("G:e1"), null, _criteria.get("c1")));
		assertFalse(_elementsDomains.isBlock(_experts.get("e3"), null, null));
		// The all-null triple is covered only by its own unblocked key; a son's block never
		// reaches up.
		assertFalse(_elementsDomains.isBlock(null, null, null));
		assertThrows(IllegalArgumentException.class,
				() -> _elementsDomains.setDomain(_experts.get("G:e1"), null, null, "all", false));
		// Index 2 is the flag of the key that was used, {G:e2, null, c2}, which is false; index 3
		// is true because the G key above it is blocked.
		generated = generate("G:e2", "a1", "c2");
		assertEquals(false, generated[2]);
		assertEquals(true, generated[3]);
		// modifyDomain does not consult blocks, so the covered key can still change its domain.
		_elementsDomains.modifyDomain(_experts.get("G:e2"), null, _criteria.get("c2"), "all");
		assertSame(all, generate("G:e2", "a1", "c2")[1]);
	}

	@Test
	void assignmentsFollowRenamesAndRemovalsOfDomainsAndElements() {
		_experts.add(expert(null, "G"));
		_experts.add(expert("G", "G:e1"));
		_experts.add(expert(null, "e2"));
		_alternatives.add(alternative("a1"));
		_criteria.add(criterion(null, "c1"));
		NumericDomain general = numeric(0, 10);
		NumericDomain special = numeric(0, 5);
		_domains.add("general", general);
		_domains.add("special", special);
		_elementsDomains.setDomain(null, null, null, "general", false);
		_elementsDomains.setDomain(_experts.get("G"), null, null, "special", false);
		_evaluations.setEvaluation(_experts.get("G:e1"), _alternatives.get("a1"), _criteria.get("c1"),
				new Numeric(special, 2));
		_evaluations.setEvaluation(_experts.get("e2"), _alternatives.get("a1"), _criteria.get("c1"),
				new Numeric(general, 8));
		List<String> events = new ArrayList<String>();
		ElementsDomainsListener listener = (source, property, oldValue, newValue) -> events.add(property);
		// Registration delivers the current assignments at once, which the next assertion checks.
		_elementsDomains.addElementsDomainsListener(listener);
		assertEquals(Arrays.asList(ElementsDomainsListener.NEW_ELEMENTS_DOMAINS), events);

		// A renamed domain keeps its instance, so no evaluation is lost.
		_domains.modifyName("special", "group");
		assertEquals("group", generate("G:e1", "a1", "c1")[0]);
		assertNotNull(evaluation("G:e1", "a1", "c1"));

		// A renamed element keeps its assignments.
		_experts.modifyId("G", "H");
		// Row 1 is still the former G assignment, because renaming rebuilds the map in the same
		// order.
		assertArrayEquals(new Object[] { "H", null, null, "group", false }, _elementsDomains.getAll()[1]);
		assertEquals("group", generate("H:e1", "a1", "c1")[0]);
		assertNotNull(evaluation("H:e1", "a1", "c1"));

		// A removed domain takes its assignments and the evaluations on it.
		_domains.rm("group");
		assertEquals(1, _elementsDomains.getAll().length);
		assertEquals("general", generate("H:e1", "a1", "c1")[0]);
		assertNull(evaluation("H:e1", "a1", "c1"));
		assertNotNull(evaluation("e2", "a1", "c1"));
		// After the registration event come three change events, matching the three steps above.
		assertEquals(Arrays.asList(ElementsDomainsListener.NEW_ELEMENTS_DOMAINS,
				ElementsDomainsListener.ELEMENTS_DOMAINS_CHANGE, ElementsDomainsListener.ELEMENTS_DOMAINS_CHANGE,
				ElementsDomainsListener.ELEMENTS_DOMAINS_CHANGE), events);

		// A removed element takes its assignments; its sons become roots and lose what they got.
		_domains.add("special", special);
		_elementsDomains.setDomain(_experts.get("H"), null, null, "special", false);
		// ELEMENT_REMOVE drops every key holding H, leaving only the all-null assignment.
		_experts.rm("H");
		assertEquals(1, _elementsDomains.getAll().length);
		// H:e1 still exists but no longer inherits from H.
		assertEquals("general", generate("H:e1", "a1", "c1")[0]);

		// Clearing the domains drops every assignment at once.
		_domains.clear();
		assertEquals(0, _elementsDomains.getAll().length);
		assertEquals(ElementsDomainsListener.NEW_ELEMENTS_DOMAINS, events.get(events.size() - 1));
	}
}
