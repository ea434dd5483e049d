/*
 * Loads a saved problem into the problem held by the plug-in activator. The file is first turned
 * by parse into a small tree of Element nodes, and the lookups child, children and text walk that
 * tree, throwing IllegalArgumentException when a name is missing. The four sections are then read
 * in a fixed order (elements, domains, domain assignments, evaluations), because assignments look
 * elements and domains up by id and name, and each evaluation builds its valuation on the domain
 * assigned to its triple. Every read method adds straight into the stores that the private
 * constructor takes from the current problem.
 */
package miriro.rcp.xml;

import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamReader;

import miriro.dmp.Evaluations;
import miriro.dmp.Problem;
import miriro.dmp.adjustments.ElementsDomains;
import miriro.dmp.framework.domains.FrameworkDomains;
import miriro.dmp.framework.elements.ElementManager;
import miriro.dmp.framework.elements.FrameworkElements;
import miriro.dmp.framework.elements.ProblemElement;
import miriro.dmp.framework.elements.ProblemElementType;
import miriro.rcp.Activator;
import miriro.rcp.nl.Messages;
import miriro.valuation.Hesitant;
import miriro.valuation.Hesitant.UnaryRelationType;
import miriro.valuation.Interval;
import miriro.valuation.Linguistic;
import miriro.valuation.NotApplicable;
import miriro.valuation.Numeric;
import miriro.valuation.TwoTuple;
import miriro.valuation.Valuation;
import miriro.valuation.domain.IDomain;
import miriro.valuation.domain.fuzzyset.FuzzySet;
import miriro.valuation.domain.fuzzyset.HesitantFuzzySet;
import miriro.valuation.domain.fuzzyset.Label;
import miriro.valuation.domain.fuzzyset.LabelFactory;
import miriro.valuation.domain.fuzzyset.UnbalancedInfo;
import miriro.valuation.domain.numeric.IntervalNumericDomain;
import miriro.valuation.domain.numeric.NumericDomain;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;

/**
 * Reads a problem file written by WriteXML into the current problem: problem elements, domains,
 * domain assignments and evaluations. All the work happens in the constructor, which throws when
 * the file is not such a problem; the problem is cleared only once the file has been parsed as one.
 */
public class ReadXML {

	/**
	 * These fields are the live stores of the current problem, fetched once by the private
	 * constructor; reading adds to them and makes no copies.
	 */
	private Problem				_problem;
	private FrameworkDomains	_frameworkDomains;
	private ElementManager		_expertsManager;
	private ElementManager		_criteriaManager;
	private ElementManager		_alternativesManager;
	private ElementsDomains		_elementsDomains;
	private Evaluations			_evaluations;
	private LabelFactory		_labelFactory;

	private String				_file;

	/*
	 * CONSTRUCTOR //
	 */

	private ReadXML() {
		_problem = Activator.getDefault().getProblem();
		_frameworkDomains = _problem.getFramework().getFrameworkDomains();
		FrameworkElements frameworkElements = _problem.getFramework().getFrameworkElements();
		_expertsManager = frameworkElements.getElementManager(ProblemElementType.Expert);
		_criteriaManager = frameworkElements.getElementManager(ProblemElementType.Criterion);
		_alternativesManager = frameworkElements.getElementManager(ProblemElementType.Alternative);
		_elementsDomains = _problem.getAdjustments().getElementsDomains();
		_evaluations = _problem.getEvaluations();

		// Builds the trapezoidal labels of the linguistic and hesitant domains read from the file.
		_labelFactory = miriro.valuation.domain.fuzzyset.Activator.getActivator().getLabelFactory();
	}

	/**
	 * Reads a XML problem file into the current problem.
	 * 
	 * @param filePath
	 *            Input file path.
	 * @throws Exception
	 *             The file cannot be parsed, is not a problem, or holds a value the problem
	 *             rejects.
	 */
	public ReadXML(String filePath) throws Exception {
		// this() must run first so that the stores are set before readFile uses them.
		this();
		_file = filePath;
		readFile();
	}

	private void readFile() throws Exception {

		final ProgressMonitorDialog progressDialog = new ProgressMonitorDialog(Display.getDefault()
				.getActiveShell());

		IRunnableWithProgress runnable = new IRunnableWithProgress() {

			public void run(IProgressMonitor monitor) throws InvocationTargetException,
					InterruptedException {
				try {
					// A total of -1 is IProgressMonitor.UNKNOWN, so the dialog shows indeterminate
					// progress; each phase starts a new task only to change the message.
					monitor.beginTask(Messages.OpeningFile, -1);
					Element problem = parse();
					if (!"problem".equals(problem._name)) {
						throw new IllegalArgumentException("Not a problem file: " + _file);
					}
					// All four sections are looked up before clear(), so a file lacking one of
					// them throws while the current problem is still untouched.
					Element problemElements = child(problem, "problemElements");
					Element domains = child(problem, "domains");
					Element assignments = child(problem, "domainAssignments");
					Element evaluations = child(problem, "evaluations");

					_problem.clear();

					monitor.beginTask(Messages.ReadingProblemInformation, -1);
					readProblemElements(problemElements);
					monitor.beginTask(Messages.ReadingDomains, -1);
					readDomains(domains);
					monitor.beginTask(Messages.ReadingDomainsAssignments, -1);
					readDomainAssignments(assignments);
					monitor.beginTask(Messages.ReadingEvaluations, -1);
					readEvaluations(evaluations);
					monitor.done();
				} catch (Exception e) {
					throw new InvocationTargetException(e);
				}
			}
		};

		try {
			// fork is true, so the runnable runs outside the UI thread, and cancelable is false,
			// so the user cannot stop a half-done read.
			progressDialog.run(true, false, runnable);
		} catch (InvocationTargetException e) {
			// The reader's own exception is handed on, not the wrapper of the progress dialog.
			if (e.getCause() instanceof Exception)
				throw (Exception) e.getCause();
			// A cause that is not an Exception, such as an Error, leaves the dialog's wrapper as
			// the thrown exception.
			throw e;
		}
	}

	/**
	 * Elements are added in file order. WriteXML writes them sorted by id, so a parent, whose id
	 * is the prefix of its sons' ids, comes before them.
	 */
	private void readProblemElements(Element problemElements) {

		// An expert's or alternative's id is the element's own text, while a criterion keeps its
		// id in a name child because it also carries a cost.
		for (Element expert : children(child(problemElements, "experts"), "expert")) {
			addElement(_expertsManager, expert._text.toString(), ProblemElementType.Expert);
		}

		List<Element> criteria = children(child(problemElements, "criteria"), "criterion");
		for (Element criterion : criteria) {
			addElement(_criteriaManager, text(criterion, "name"), ProblemElementType.Criterion);
		}
		// Costs go after all criteria exist: adding a son resets its parent's cost, and a parent
		// must hold null and a leaf true or false.
		for (Element criterion : criteria) {
			String cost = text(criterion, "cost");
			// The text "null" restores a parent's null cost; any other text goes through
			// Boolean.valueOf, so only "true", in any case, gives true and everything else false.
			_criteriaManager.modifyElementCost(text(criterion, "name"),
					"null".equals(cost) ? null : Boolean.valueOf(cost));
		}

		for (Element alternative : children(child(problemElements, "alternatives"),
				"alternative")) {
			addElement(_alternativesManager, alternative._text.toString(),
					ProblemElementType.Alternative);
		}
	}

	/**
	 * The parent is the id up to its last ':', as ReadExcel reads it.
	 */
	private void addElement(ElementManager manager, String id, ProblemElementType type) {
		ProblemElement element = new ProblemElement(id, type);
		// For "C1:C2:C3" the split has three parts and the parent is "C1:C2"; "C1" has no parent,
		// and so has "C1:", since split drops the trailing empty string.
		if (id.split(":").length > 1)
			element.setParent(id.substring(0, id.lastIndexOf(":")));
		manager.add(element);
	}

	private void readDomains(Element domains) {

		for (Element domainElement : children(domains, "domain")) {
			String name = text(domainElement, "name");
			String type = text(domainElement, "type");
			IDomain domain;

			// The type text must equal the fully qualified class name exactly; no other spelling
			// is accepted.
			if (NumericDomain.class.getName().equals(type)) {
				NumericDomain numericDomain = new NumericDomain(
						Double.parseDouble(text(domainElement, "min")),
						Double.parseDouble(text(domainElement, "max")));
				// The values code goes to setType as written, and range is true only for the text
				// "true".
				numericDomain.setType(Integer.parseInt(text(domainElement, "values")));
				numericDomain.setInRange(Boolean.parseBoolean(text(domainElement, "range")));
				domain = numericDomain;
			} else if (IntervalNumericDomain.class.getName().equals(type)) {
				IntervalNumericDomain intervalDomain = new IntervalNumericDomain(
						Double.parseDouble(text(domainElement, "min")),
						Double.parseDouble(text(domainElement, "max")));
				intervalDomain.setType(Integer.parseInt(text(domainElement, "values")));
				intervalDomain.setInRange(Boolean.parseBoolean(text(domainElement, "range")));
				domain = intervalDomain;
			} else if (FuzzySet.class.getName().equals(type)
					|| HesitantFuzzySet.class.getName().equals(type)) {
				// labels and measures stay parallel, so the measure at an index belongs to the
				// label at that index; a, b, c and d are the trapezoid's four limits.
				List<Label> labels = new LinkedList<Label>();
				List<Double> measures = new LinkedList<Double>();
				for (Element label : children(child(domainElement, "labels"), "label")) {
					Element semantic = child(label, "semantic");
					double[] limits = new double[] { Double.parseDouble(text(semantic, "a")),
							Double.parseDouble(text(semantic, "b")),
							Double.parseDouble(text(semantic, "c")),
							Double.parseDouble(text(semantic, "d")) };
					labels.add(_labelFactory.buildTrapezoidalLabel(text(label, "name"), limits));
					measures.add(Double.parseDouble(text(label, "measure")));
				}

				// A hesitant domain reads no unbalancedInfo, while a plain FuzzySet always needs
				// that child and treats its text "null" as no unbalanced information.
				if (HesitantFuzzySet.class.getName().equals(type)) {
					domain = new HesitantFuzzySet(labels, measures);
				} else {
					FuzzySet fuzzySet = new FuzzySet(labels, measures);
					Element unbalancedInfo = child(domainElement, "unbalancedInfo");
					// When the child holds sl, sr and lh, its text is only the whitespace between
					// them, which never equals "null".
					if (!"null".equals(unbalancedInfo._text.toString()))
						fuzzySet.setUnbalancedInfo(readUnbalancedInfo(unbalancedInfo));
					domain = fuzzySet;
				}
			} else {
				throw new IllegalArgumentException("Unknown domain type: " + type);
			}

			// Added under its name, which the assignments use to refer to the domain.
			_frameworkDomains.add(name, domain);
		}
	}

	/**
	 * The assignments are written in label order, each mapping a level size of the linguistic
	 * hierarchy to the label's position in that level.
	 */
	private UnbalancedInfo readUnbalancedInfo(Element unbalancedInfo) {

		Element sl = child(unbalancedInfo, "sl");
		Element sr = child(unbalancedInfo, "sr");
		Element lhElement = child(unbalancedInfo, "lh");

		List<Element> lhDomains = children(lhElement, "domain");
		// lh has one slot per domain entry, filled by pos: entries (pos 0, size 3) and (pos 1,
		// size 5) give {3, 5}. A pos outside 0..n-1 throws ArrayIndexOutOfBoundsException, and a
		// repeated pos leaves another slot at 0.
		int[] lh = new int[lhDomains.size()];
		for (Element lhDomain : lhDomains) {
			lh[Integer.parseInt(text(lhDomain, "pos"))] = Integer.parseInt(text(lhDomain, "size"));
		}

		// The outer key k is the assignment's position in the file, which is the label index; each
		// inner map goes from level size to the label's position in that level.
		Map<Integer, Map<Integer, Integer>> labels = new HashMap<Integer, Map<Integer, Integer>>();
		List<Element> assignments = children(child(lhElement, "assignments"), "assignment");
		for (int k = 0; k < assignments.size(); k++) {
			// LinkedHashMap keeps the levels in file order, and for a repeated size the last pos
			// wins: (size 3, pos 1) and (size 5, pos 2) for the third assignment give
			// labels.get(2) = {3=1, 5=2}.
			Map<Integer, Integer> positions = new LinkedHashMap<Integer, Integer>();
			for (Element levelDomain : children(assignments.get(k), "domain")) {
				positions.put(Integer.parseInt(text(levelDomain, "size")),
						Integer.parseInt(text(levelDomain, "pos")));
			}
			labels.put(k, positions);
		}

		// Arguments go in this order: total cardinality, SL cardinality and density, SR
		// cardinality and density, lh, labels.
		return new UnbalancedInfo(Integer.parseInt(text(unbalancedInfo, "cardinality")),
				Integer.parseInt(text(sl, "cardinality")), Integer.parseInt(text(sl, "density")),
				Integer.parseInt(text(sr, "cardinality")), Integer.parseInt(text(sr, "density")),
				lh, labels);
	}

	/**
	 * Every assignment is set unlocked first and locked afterwards, because a lock refuses the
	 * later assignments it covers.
	 */
	private void readDomainAssignments(Element assignments) {

		List<ProblemElement[]> blocked = new LinkedList<ProblemElement[]>();

		for (Element assignment : children(assignments, "assignment")) {
			// allowAll is true, so "null" in any position gives a null element; the array order
			// expert, alternative, criterion is the order setDomain and modifyBlockDomain take.
			ProblemElement[] elements = new ProblemElement[] {
					getElement(_expertsManager, text(assignment, "expert"), true),
					getElement(_alternativesManager, text(assignment, "alternative"), true),
					getElement(_criteriaManager, text(assignment, "criterion"), true) };
			// The last argument false sets the assignment unlocked; locks wait for the second
			// loop.
			_elementsDomains.setDomain(elements[0], elements[1], elements[2],
					text(assignment, "domain"), false);
			if (Boolean.parseBoolean(text(assignment, "block")))
				blocked.add(elements);
		}

		for (ProblemElement[] elements : blocked) {
			_elementsDomains.modifyBlockDomain(elements[0], elements[1], elements[2], true);
		}
	}

	/**
	 * An evaluation without a type (a null value, or one WriteXML does not write) is read as
	 * null. The valuation is built on the domain assigned to its triple.
	 */
	private void readEvaluations(Element evaluations) {

		for (Element evaluation : children(evaluations, "evaluation")) {
			// allowAll is false here, so every evaluation names concrete elements and "null" is
			// looked up like any other id.
			ProblemElement expert = getElement(_expertsManager, text(evaluation, "expert"), false);
			ProblemElement alternative = getElement(_alternativesManager,
					text(evaluation, "alternative"), false);
			ProblemElement criterion = getElement(_criteriaManager, text(evaluation, "criterion"),
					false);

			Valuation valuation = null;
			// children is used rather than text, so a missing type child means no value instead of
			// an exception.
			if (!children(evaluation, "type").isEmpty()) {
				Object[] generateDomain = _elementsDomains.generateDomain(expert, alternative,
						criterion);
				// Index 1 of the generated array is the domain; a null array means no domain
				// covers the triple, and a valued evaluation cannot be built without one.
				if (generateDomain == null) {
					throw new IllegalArgumentException("No domain for the evaluation of "
							+ expert.getId() + ", " + alternative.getId() + ", "
							+ criterion.getId());
				}
				valuation = readValuation(evaluation, (IDomain) generateDomain[1]);
			}

			// A null valuation is still handed over, so the triple is recorded without a value.
			_evaluations.readEvaluation(expert, alternative, criterion, valuation);
		}

		// Called once, after the last evaluation, also when the section is empty.
		_evaluations.readingComplete();
	}

	private Valuation readValuation(Element evaluation, IDomain domain) {

		String type = text(evaluation, "type");

		// Each branch casts the assigned domain to the class its valuation needs, so a mismatched
		// domain throws ClassCastException, which reaches the caller like any other Exception.
		if (NotApplicable.class.getName().equals(type)) {
			return new NotApplicable(domain);
		} else if (Numeric.class.getName().equals(type)) {
			return new Numeric((NumericDomain) domain, Double.parseDouble(text(evaluation,
					"measure")));
		} else if (Interval.class.getName().equals(type)) {
			return new Interval((IntervalNumericDomain) domain, Double.parseDouble(text(
					evaluation, "min")), Double.parseDouble(text(evaluation, "max")));
		} else if (TwoTuple.class.getName().equals(type)) {
			FuzzySet fuzzySet = (FuzzySet) domain;
			return new TwoTuple(fuzzySet, getLabel(fuzzySet, text(evaluation, "label")),
					Double.parseDouble(text(evaluation, "alpha")));
		} else if (Linguistic.class.getName().equals(type)) {
			FuzzySet fuzzySet = (FuzzySet) domain;
			return new Linguistic(fuzzySet, getLabel(fuzzySet, text(evaluation, "label")));
		} else if (Hesitant.class.getName().equals(type)) {
			HesitantFuzzySet hesitantFuzzySet = (HesitantFuzzySet) domain;
			Hesitant hesitant = new Hesitant(hesitantFuzzySet);
			String hesitantType = text(evaluation, "hesitantType");
			// "primary" holds one label, "unary" a relation with one term, and "binary" a lower
			// and an upper term; any other text throws.
			if ("primary".equals(hesitantType)) {
				hesitant.setLabel(getLabel(hesitantFuzzySet, text(evaluation, "label")));
			} else if ("unary".equals(hesitantType)) {
				hesitant.setUnaryRelation(getUnaryRelation(text(evaluation, "relation")),
						getLabel(hesitantFuzzySet, text(evaluation, "term")));
			} else if ("binary".equals(hesitantType)) {
				hesitant.setBinaryRelation(getLabel(hesitantFuzzySet, text(evaluation,
						"lowerTerm")), getLabel(hesitantFuzzySet, text(evaluation, "upperTerm")));
			} else {
				throw new IllegalArgumentException("Unknown hesitant type: " + hesitantType);
			}
			return hesitant;
		}

		throw new IllegalArgumentException("Unknown valuation type: " + type);
	}

	private UnaryRelationType getUnaryRelation(String relation) {
		for (UnaryRelationType type : UnaryRelationType.values()) {
			// Matching uses toString of each constant, so the file must hold that text and not
			// necessarily the constant's name.
			if (type.toString().equals(relation))
				return type;
		}
		throw new IllegalArgumentException("Unknown relation: " + relation);
	}

	private Label getLabel(FuzzySet domain, String name) {
		// The label is found by name in the domain of the valuation, so a name from another domain
		// throws as unknown.
		Label label = domain.getLabel(name);
		if (label == null)
			throw new IllegalArgumentException("Unknown label: " + name);
		return label;
	}

	/**
	 * The text "null" stands for all elements where allowAll is set; any other id must exist.
	 */
	private ProblemElement getElement(ElementManager manager, String id, boolean allowAll) {
		// Only where allowAll is set does "null" mean all elements.
		if (allowAll && "null".equals(id))
			return null;
		ProblemElement element = manager.get(id);
		if (element == null)
			throw new IllegalArgumentException("Unknown element: " + id);
		return element;
	}

	/**
	 * An element of the file: its name, its own text and its child elements.
	 */
	private static class Element {
		private String			_name;
		/**
		 * Collects every text event directly inside this element, untrimmed, so "<name> A </name>"
		 * reads as " A ", and an element with children also gathers the whitespace between them.
		 */
		private StringBuilder	_text		= new StringBuilder();
		private List<Element>	_children	= new LinkedList<Element>();

		private Element(String name) {
			_name = name;
		}
	}

	/**
	 * Reads the whole file into a tree of elements; a file that is not well-formed XML throws.
	 */
	private Element parse() throws Exception {
		// The stream is closed in the finally block, also when the reader throws on malformed XML.
		InputStream input = new FileInputStream(_file);
		try {
			XMLStreamReader reader = XMLInputFactory.newInstance().createXMLStreamReader(input);
			Element root = null;
			LinkedList<Element> open = new LinkedList<Element>();
			while (reader.hasNext()) {
				int event = reader.next();
				// open is the stack of elements whose end tag has not yet been read; the first
				// start tag becomes the root and each later one is attached to the innermost open
				// element.
				if (event == XMLStreamConstants.START_ELEMENT) {
					Element element = new Element(reader.getLocalName());
					if (open.isEmpty())
						root = element;
					else
						open.getLast()._children.add(element);
					open.add(element);
				} else if (event == XMLStreamConstants.END_ELEMENT) {
					// An end tag closes the innermost open element, so later text and children go
					// to its parent.
					open.removeLast();
				} else if (event == XMLStreamConstants.CHARACTERS && !open.isEmpty()) {
					// One text may arrive as several CHARACTERS events, hence the append; text
					// outside the root is dropped.
					open.getLast()._text.append(reader.getText());
				}
			}
			reader.close();
			return root;
		} finally {
			input.close();
		}
	}

	/**
	 * Child elements of parent with the given name. Only direct children count, because names
	 * such as type, domain and name occur at several depths.
	 */
	private static List<Element> children(Element parent, String name) {
		List<Element> result = new LinkedList<Element>();
		// Matches keep document order, which the read methods rely on for labels, assignments and
		// elements.
		for (Element child : parent._children) {
			if (name.equals(child._name))
				result.add(child);
		}
		return result;
	}

	private static Element child(Element parent, String name) {
		List<Element> result = children(parent, name);
		if (result.isEmpty())
			throw new IllegalArgumentException("Missing element " + name + " in " + parent._name);
		// With several children of the same name only the first is used.
		return result.get(0);
	}

	private static String text(Element parent, String name) {
		// The child's whole collected text, untrimmed, as Element keeps it.
		return child(parent, name)._text.toString();
	}
}
