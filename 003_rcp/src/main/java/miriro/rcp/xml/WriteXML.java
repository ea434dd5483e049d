/*
 * Writes the problem held by the plugin activator to an XML file through the StAX event API, in
 * four sections under a root "problem" element: problem elements (experts, criteria with their
 * cost flag, alternatives), domains, domain assignments and evaluations. The private constructor
 * gathers the framework, managers and tables once, and the public constructor then runs saveFile
 * and closes the file stream in a finally block. Nesting is tracked by openNode and closeNode
 * through the _nodes stack, which supplies both the end tag name and the indentation depth, so
 * every openNode must be matched by one closeNode in order. Leaf elements with text go through
 * createNode, which neither pushes nor pops.
 */
package miriro.rcp.xml;

import java.io.FileOutputStream;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLEventFactory;
import javax.xml.stream.XMLEventWriter;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.Characters;
import javax.xml.stream.events.DTD;
import javax.xml.stream.events.EndElement;
import javax.xml.stream.events.StartDocument;
import javax.xml.stream.events.StartElement;

import miriro.dmp.Evaluations;
import miriro.dmp.Problem;
import miriro.dmp.adjustments.Adjustments;
import miriro.dmp.adjustments.ElementsDomains;
import miriro.dmp.framework.Framework;
import miriro.dmp.framework.domains.FrameworkDomains;
import miriro.dmp.framework.elements.ElementManager;
import miriro.dmp.framework.elements.FrameworkElements;
import miriro.dmp.framework.elements.ProblemElement;
import miriro.dmp.framework.elements.ProblemElementType;
import miriro.rcp.Activator;
import miriro.valuation.Hesitant;
import miriro.valuation.Interval;
import miriro.valuation.Linguistic;
import miriro.valuation.NotApplicable;
import miriro.valuation.Numeric;
import miriro.valuation.TwoTuple;
import miriro.valuation.Valuation;
import miriro.valuation.domain.IDomain;
import miriro.valuation.domain.fuzzyset.FuzzySet;
import miriro.valuation.domain.fuzzyset.HesitantFuzzySet;
import miriro.valuation.domain.fuzzyset.IMembershipFunction;
import miriro.valuation.domain.fuzzyset.Label;
import miriro.valuation.domain.fuzzyset.TrapezoidalMembershipFunction;
import miriro.valuation.domain.fuzzyset.UnbalancedInfo;
import miriro.valuation.domain.numeric.IntervalNumericDomain;
import miriro.valuation.domain.numeric.NumericDomain;

public class WriteXML {

	private String _file;
	private Problem _problem;
	private Framework _framework;
	private FrameworkDomains _frameworkDomains;
	private FrameworkElements _frameworkElements;
	private ElementManager _expertsManager, _criteriaManager;
	private ElementManager _alternativesManager;
	private Adjustments _adjustments;
	private ElementsDomains _elementsDomains;
	private Evaluations _evaluations;

	/**
	 * Tab and newline layout text, built as DTD events and added between elements so the output is
	 * indented one element per line.
	 */
	private DTD _tab;
	/**
	 * Stack of the names of open elements; its size is the current nesting depth and the last
	 * entry is the element closeNode ends next.
	 */
	private List<String> _nodes;
	private DTD _end;

	private XMLEventWriter _eventWriter;
	private XMLEventFactory _eventFactory;
	private FileOutputStream _outputStream;

	/*
	 * CONSTRUCTOR //
	 */

	private WriteXML() {
		// All references are fetched here from the activator's problem, so the public
		// constructor's call to this() must run before saveFile uses them.
		_problem = Activator.getDefault().getProblem();
		_framework = _problem.getFramework();
		_frameworkDomains = _framework.getFrameworkDomains();
		_frameworkElements = _framework.getFrameworkElements();
		_expertsManager = _frameworkElements.getElementManager(ProblemElementType.Expert);
		_criteriaManager = _frameworkElements.getElementManager(ProblemElementType.Criterion);
		_alternativesManager = _frameworkElements.getElementManager(ProblemElementType.Alternative);
		_adjustments = _problem.getAdjustments();
		_elementsDomains = _adjustments.getElementsDomains();
		_evaluations = _problem.getEvaluations();

		_nodes = new LinkedList<String>();
	}

	/**
	 * Creates a XML file from a dmp problem.
	 * 
	 * @param filePath
	 *            Output file path.
	 * @throws Exception
	 *             Exception launch by XMLStream API.
	 */
	public WriteXML(String filePath) throws Exception {
		// this() has to come first because saveFile reads every manager and table this private
		// constructor stores.
		this();
		_file = filePath;
		try {
			saveFile();
		} finally {
			// The event writer does not close the underlying stream, which is closed here also
			// when writing fails midway.
			if (_outputStream != null)
				_outputStream.close();
		}
	}

	private void saveFile() throws Exception {

		XMLOutputFactory outputFactory = XMLOutputFactory.newInstance();
		// If opening the file throws, _outputStream stays null and the constructor's finally block
		// skips close.
		_outputStream = new FileOutputStream(_file);
		_eventWriter = outputFactory.createXMLEventWriter(_outputStream);
		_eventFactory = XMLEventFactory.newInstance();

		// Both layout events must exist before the first openNode, because openNode, closeNode and
		// addTabs add them.
		_end = _eventFactory.createDTD("\n");
		_tab = _eventFactory.createDTD("\t");
		// Create and write Start Tag
		StartDocument startDocument = _eventFactory.createStartDocument();
		_eventWriter.add(startDocument);
		_eventWriter.add(_end);

		// Root element; its matching closeNode is the one after the evaluations section.
		openNode("problem");

		// Problem Elements Manager
		{
			openNode("problemElements");
			// Experts
			openNode("experts");
			ProblemElement[] experts = _expertsManager.getAll();
			for (int i = 0; i < experts.length; i++) {
				createNode("expert", experts[i].getId());
			}
			closeNode();
			// Criteria
			openNode("criteria");
			ProblemElement[] criteria = _criteriaManager.getAll();
			Boolean cost = null;
			for (int i = 0; i < criteria.length; i++) {
				openNode("criterion");
				createNode("name", criteria[i].getId());
				cost = criteria[i].isCost();
				// A criterion whose cost flag is null gets the literal text "null" in its cost
				// element.
				if (cost != null)
					createNode("cost", Boolean.toString(criteria[i].isCost()));
				else
					createNode("cost", "null");
				closeNode();
			}
			closeNode();
			// Alternatives
			openNode("alternatives");
			ProblemElement[] alternatives = _alternativesManager.getAll();
			for (int i = 0; i < alternatives.length; i++) {
				createNode("alternative", alternatives[i].getId());
			}
			closeNode();
			// Close ProblemElements
			closeNode();
		} // end ProblemElements

		// Domains
		{
			openNode("domains");
			// Each row holds the domain name at index 0 and the IDomain at index 1, as the casts
			// below require.
			Object[][] domains = _frameworkDomains.getAll();
			for (int i = 0; i < domains.length; i++) {
				openNode("domain");
				createNode("name", (String) domains[i][0]);
				IDomain domain = (IDomain) domains[i][1];
				// The type element carries the fully qualified class name of the domain.
				createNode("type", domain.getClass().getName());
				// Both numeric domain kinds write min, max, values and range; a domain that is
				// neither numeric nor a fuzzy set gets only name and type.
				if (domain instanceof NumericDomain) {
					createNode("min",
							Double.toString(((NumericDomain) domain).getMin()));
					createNode("max",
							Double.toString(((NumericDomain) domain).getMax()));
					createNode("values",
							Integer.toString(((NumericDomain) domain).getType()));
					createNode("range",
							Boolean.toString(((NumericDomain) domain).getInRange()));
				} else if (domain instanceof IntervalNumericDomain) {
					createNode("min",
							Double.toString(((IntervalNumericDomain) domain).getMin()));
					createNode("max",
							Double.toString(((IntervalNumericDomain) domain).getMax()));
					createNode("values",
							Integer.toString(((IntervalNumericDomain) domain).getType()));
					createNode(
							"range",
							Boolean.toString(((IntervalNumericDomain) domain)
									.getInRange()));
				} else if (domain instanceof FuzzySet || domain instanceof HesitantFuzzySet) {
					openNode("labels");
					// The cardinality bounds the loop below, so labels and measures are both read
					// at indexes 0 to cardinality minus one, pairing label j with measure j.
					int cardinality = (domain instanceof FuzzySet) ? ((FuzzySet) domain)
							.cardinality() : ((HesitantFuzzySet) domain).cardinality();
					List<Label> labels = (domain instanceof FuzzySet) ? ((FuzzySet) domain)
							.getLabels() : ((HesitantFuzzySet) domain).getLabels();
					List<Double> measures = (domain instanceof FuzzySet) ? ((FuzzySet) domain)
							.getMeasures() : ((HesitantFuzzySet) domain).getMeasures();
					for (int j = 0; j < cardinality; j++) {
						openNode("label");
						Label label = labels.get(j);
						createNode("name", label.getName());
						IMembershipFunction mf = label.getSemantic();
						{
							openNode("semantic");
							// Only trapezoidal functions write children: a and d come from the
							// coverage bounds, b and c from the center bounds; any other function
							// leaves an empty semantic element.
							if (mf instanceof TrapezoidalMembershipFunction) {
								createNode("type", mf.getClass().getName());
								createNode("a", Double.toString(mf.getCoverage().getMin()));
								createNode("b", Double.toString(mf.getCenter().getMin()));
								createNode("c", Double.toString(mf.getCenter().getMax()));
								createNode("d", Double.toString(mf.getCoverage().getMax()));
							}
							closeNode();
						} // end semantic
						createNode("measure",
								Double.toString(measures.get(j).doubleValue()));
						closeNode();
					}

					closeNode();

					// Only FuzzySet domains write unbalanced information; a HesitantFuzzySet gets
					// no unbalancedInfo element, and a FuzzySet without it gets the text "null".
					if (domain instanceof FuzzySet) {
						UnbalancedInfo uInfo = ((FuzzySet) domain).getUnbalancedInfo();
						if (uInfo != null) {
							openNode("unbalancedInfo");
							createNode("cardinality", Integer.toString(cardinality));
							{
								openNode("sl");
								createNode("cardinality", Integer.toString(uInfo.getSl()));
								createNode("density", Integer.toString(uInfo.getSlDensity()));
								closeNode();
							} // end SL
							{
								openNode("sr");
								createNode("cardinality", Integer.toString(uInfo.getSr()));
								createNode("density", Integer.toString(uInfo.getSrDensity()));
								closeNode();
							} // end SR
							{
								// LH
								openNode("lh");
								int[] lh = uInfo.getLH();
								// One domain element per entry, position first; for example lh {3,
								// 5} gives pos 0 size 3, then pos 1 size 5.
								for (int k = 0; k < lh.length; k++) {
									openNode("domain");
									createNode("pos", Integer.toString(k));
									createNode("size", Integer.toString(lh[k]));
									closeNode();
								}
								// Assignments
								openNode("assignments");
								for (int k = 0; k < cardinality; k++) {
									openNode("assignment");
									createNode("label", labels.get(k).getName());
									// For label k the map goes from domain size to position, so
									// here size is written before pos, the reverse of the lh
									// entries above.
									Map<Integer, Integer> assignments = uInfo.getLabel(k);
									for (Integer domainSize : assignments.keySet()) {
										openNode("domain");
										createNode("size", Integer.toString(domainSize));
										createNode(
												"pos",
												Integer.toString(assignments
														.get(domainSize)));
										closeNode();
									}
									closeNode();
								}

								// End Assignments
								closeNode();
								// End LH
								closeNode();
							}
							closeNode();
						} else
							createNode("unbalancedInfo", "null");
					} // end if unbalancedType
				}

				closeNode();
			}
			closeNode();
		} // end domains.

		// ElementsDomains
		{
			openNode("domainAssignments");
			// Each row holds expert, alternative, criterion, domain name and a Boolean block flag
			// at indexes 0 to 4.
			Object[][] assignments = _elementsDomains.getAll();
			for (int i = 0; i < assignments.length; i++) {
				openNode("assignment");
				String expert = (String) assignments[i][0];
				String alternative = (String) assignments[i][1];
				String criterion = (String) assignments[i][2];
				String domain = (String) assignments[i][3];
				String block = Boolean.toString(((Boolean) assignments[i][4])
						.booleanValue());
				// A null expert, alternative or criterion is written as the text "null"; the
				// domain name gets no such substitution.
				expert = (expert == null) ? "null" : expert;
				alternative = (alternative == null) ? "null" : alternative;
				criterion = (criterion == null) ? "null" : criterion;
				createNode("expert", expert);
				createNode("alternative", alternative);
				createNode("criterion", criterion);
				createNode("domain", domain);
				createNode("block", block);
				closeNode();
			}
			closeNode();
		}

		// Evaluations
		{
			// Each row holds expert, alternative, criterion and the valuation at indexes 0 to 3.
			Object[][] evaluations = _evaluations.getAll();
			openNode("evaluations");
			for (int i = 0; i < evaluations.length; i++) {
				openNode("evaluation");
				String expert = (String) evaluations[i][0];
				String alternative = (String) evaluations[i][1];
				String criterion = (String) evaluations[i][2];
				Valuation valuation = (Valuation) evaluations[i][3];
				createNode("expert", expert);
				createNode("alternative", alternative);
				createNode("criterion", criterion);
				// A null valuation writes a valuation element with "null" in place of a type
				// element.
				if (valuation == null)
					createNode("valuation", "null");
				else if (valuation instanceof NotApplicable) {
					createNode("type", NotApplicable.class.getName());
				} else if (valuation instanceof Numeric) {
					createNode("type", Numeric.class.getName());
					// Type 0 marks an integer domain.
					if (((NumericDomain) (valuation.getDomain())).getType() == 0)
						createNode("measure", Integer.toString((int) ((Numeric) valuation)
								.getMeasure()));
					else
						createNode("measure", Double.toString(((Numeric) valuation)
								.getMeasure()));
				} else if (valuation instanceof Interval) {
					createNode("type", Interval.class.getName());
					// For a type 0 interval domain the bounds are cast to int, which truncates
					// toward zero, so a min of 2.7 is written as "2"; other types write "2.7".
					if (((IntervalNumericDomain) (valuation.getDomain())).getType() == 0) {
						createNode("min", Integer.toString((int) ((Interval) valuation)
								.getMin()));
						createNode("max", Integer.toString((int) ((Interval) valuation)
								.getMax()));
					} else {
						createNode("min", Double.toString(((Interval) valuation).getMin()));
						createNode("max", Double.toString(((Interval) valuation).getMax()));
					}
				} else if (valuation instanceof TwoTuple) {
					createNode("type", TwoTuple.class.getName());
					createNode("label", ((TwoTuple) valuation).getLabel().getName());
					createNode("alpha",
							Double.toString(((TwoTuple) valuation).getAlpha().doubleValue()));
				} else if (valuation instanceof Linguistic) {
					createNode("type", Linguistic.class.getName());
					createNode("label", ((Linguistic) valuation).getLabel().getName());
				} else if (valuation instanceof Hesitant) {
					createNode("type", Hesitant.class.getName());
					// A hesitant valuation that is neither primary nor unary is written as binary
					// with lower and upper terms.
					if (((Hesitant) valuation).isPrimary()) {
						createNode("hesitantType", "primary");
						createNode("label", ((Hesitant) valuation).getLabel().getName());
					} else if (((Hesitant) valuation).isUnary()) {
						createNode("hesitantType", "unary");
						createNode("relation",
								((Hesitant) valuation).getUnaryRelation().toString());
						createNode("term", ((Hesitant) valuation).getTerm().getName());
					} else {
						createNode("hesitantType", "binary");
						createNode("lowerTerm",
								((Hesitant) valuation).getLowerTerm().getName());
						createNode("upperTerm",
								((Hesitant) valuation).getUpperTerm().getName());
					}
				}

				closeNode();
			}
			closeNode();
		} // end evaluations

		// Closes the root, leaving _nodes empty when every section above is balanced.
		closeNode();
		{
			// End Document
			_eventWriter.add(_eventFactory.createEndDocument());
		}
		// Closing the event writer ends the document output; the file stream itself is closed by
		// the public constructor.
		_eventWriter.close();
	}// end saveFile method.

	private void createNode(String name, String value) throws XMLStreamException {
		// A new factory instance is fetched here on each leaf call and stored in the field that
		// openNode and closeNode also use.
		_eventFactory = XMLEventFactory.newInstance();
		StartElement sElement = _eventFactory.createStartElement("", "", name);
		// The leaf is indented by the current depth and written on one line; at depth 3 that is
		// three tabs, then start tag, text and end tag, then a newline.
		addTabs();
		_eventWriter.add(sElement);
		// Create Content
		Characters characters = _eventFactory.createCharacters(value);
		_eventWriter.add(characters);
		// Create End node
		EndElement eElement = _eventFactory.createEndElement("", "", name);
		_eventWriter.add(eElement);
		_eventWriter.add(_end);

	}// end createNode method.

	/**
	 * The tabs are added before the name is pushed, so this tag sits at the parent's depth and its
	 * children one tab deeper.
	 */
	private void openNode(String name) throws XMLStreamException {
		addTabs();
		_eventWriter.add(_eventFactory.createStartElement("", "", name));
		_eventWriter.add(_end);
		_nodes.add(name);
	}// end openNode.

	private void closeNode() throws XMLStreamException {
		// pos is both the index of the top name and the depth once it is popped, so the end tag
		// lines up with its start tag; with [problem, domains] open, pos is 1 and one tab precedes
		// the domains end tag. With no open node, get(-1) throws IndexOutOfBoundsException.
		int pos = _nodes.size() - 1;
		addTabs(pos);
		_eventWriter.add(_eventFactory.createEndElement("", "", _nodes.get(pos)));
		_eventWriter.add(_end);
		_nodes.remove(pos);
	}// end closeNode.

	/**
	 * Writes one tab per open element, the depth used by openNode and createNode.
	 */
	private void addTabs() throws XMLStreamException {
		int size = _nodes.size();
		for (int i = 0; i < size; i++) {
			_eventWriter.add(_tab);
		} // end for.
	} // end addTabs

	/**
	 * Writes an explicit number of tabs, used by closeNode to indent at the depth left after the
	 * pop.
	 */
	private void addTabs(int size) throws XMLStreamException {
		for (int i = 0; i < size; i++) {
			_eventWriter.add(_tab);
		} // end for.
	} // end addTabs
}
