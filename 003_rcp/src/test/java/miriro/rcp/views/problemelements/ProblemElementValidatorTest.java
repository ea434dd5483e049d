/*
 * Checks which names ProblemElementValidator refuses by calling isValid directly: it gives the
 * Messages text for the reason, or null for an accepted name. The constructor takes a mode, the
 * experts manager, the element being edited and a parent id. Together these decide the full id
 * that a name is checked against. addExperts gives each test experts A, A:b and c.
 */
package miriro.rcp.views.problemelements;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import miriro.dmp.framework.elements.ElementManager;
import miriro.dmp.framework.elements.FrameworkElements;
import miriro.dmp.framework.elements.ProblemElement;
import miriro.dmp.framework.elements.ProblemElementType;
import miriro.rcp.nl.Messages;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The names the add and rename dialogs refuse. Experts A (with the sub-expert A:b) and c exist.
 */
class ProblemElementValidatorTest {

	private ElementManager _experts = new FrameworkElements().getElementManager(ProblemElementType.Expert);

	@BeforeEach
	void addExperts() {
		_experts.add(new ProblemElement(null, "A", ProblemElementType.Expert));
		_experts.add(new ProblemElement("A", "A:b", ProblemElementType.Expert));
		_experts.add(new ProblemElement(null, "c", ProblemElementType.Expert));
	}

	@Test
	void addRefusesBlankNamesColonsAndTakenIds() {
		// With no element and no parent the name is the whole id: a blank one is refused as empty,
		// a colon is refused, "c" is taken, and "b" is free because only "A:b" exists.
		ProblemElementValidator validator = new ProblemElementValidator(ProblemElementValidator.add, _experts, null, null);

		assertEquals(Messages.EmptyValue, validator.isValid(" "));
		assertEquals(Messages.ColonIsAnInvalidCharacter, validator.isValid("A:x"));
		assertEquals(Messages.DuplicateValue, validator.isValid("c"));
		assertNull(validator.isValid("b"));
	}

	@Test
	void addUnderAParentChecksTheFullIdUntilTheSubElementBoxIsCleared() {
		// Under parent A, "b" is checked as "A:b", which is taken, and "c" as "A:c", which is
		// free.
		ProblemElementValidator validator = new ProblemElementValidator(ProblemElementValidator.add, _experts,
				_experts.get("A"), "A");

		assertEquals(Messages.DuplicateValue, validator.isValid("b"));
		assertNull(validator.isValid("c"));
		// Once the sub-element box is cleared the prefix goes: "b" is checked as "b" and passes,
		// while "c" clashes with the top-level c.
		validator.subElement(false);
		assertNull(validator.isValid("b"));
		assertEquals(Messages.DuplicateValue, validator.isValid("c"));
	}

	@Test
	void renameKeepsTheOwnIdAndRefusesASiblingsOrAColon() {
		_experts.add(new ProblemElement("A", "A:d", ProblemElementType.Expert));
		// Renaming A:b: its own name "b" passes, "c" becomes the free "A:c", and "d" clashes with
		// the sibling A:d.
		ProblemElementValidator validator = new ProblemElementValidator(ProblemElementValidator.modify, _experts,
				_experts.get("A:b"), "A");

		assertNull(validator.isValid("b"));
		assertNull(validator.isValid("c"));
		assertEquals(Messages.DuplicateValue, validator.isValid("d"));
		assertEquals(Messages.ColonIsAnInvalidCharacter, validator.isValid("b:"));
		assertEquals(Messages.EmptyValue, validator.isValid(""));
	}
}
