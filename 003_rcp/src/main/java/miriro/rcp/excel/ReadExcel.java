/*
 * Rebuilds the active problem from an Excel workbook read with the jxl library: experts,
 * alternatives, criteria, domains, per-element domain assignments and evaluations. Construction
 * caches the problem and its managers from the plugin activator, then read opens the workbook
 * inside a progress dialog and runs readProblemInformation on the "Problem" sheet before
 * readEvaluations. That order matters because readProblemInformation clears the problem and fills
 * the element managers and domain assignments that readEvaluations looks up by id.
 * discoverSubElements sets _posAlternative, the offset ExcelUtil.findPos needs to locate
 * evaluation cells.
 */
package miriro.rcp.excel;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;
import jxl.read.biff.BiffException;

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
import miriro.rcp.nl.Messages;
import miriro.valuation.Interval;
import miriro.valuation.Linguistic;
import miriro.valuation.NotApplicable;
import miriro.valuation.Numeric;
import miriro.valuation.Valuation;
import miriro.valuation.domain.IDomain;
import miriro.valuation.domain.fuzzyset.FuzzySet;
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
 * Reads a problem and its evaluations from an Excel workbook.
 */
public class ReadExcel {

	private Problem						_problem;
	private Framework					_framework;
	private Adjustments					_adjustments;
	private FrameworkDomains			_frameworkDomains;
	private FrameworkElements			_frameworkElements;
	private ElementManager				_expertsManager;
	private ElementManager				_criterionsManager;
	private ElementManager				_alternativesManager;
	private ElementsDomains				_elementsDomains;
	private Evaluations					_evaluations;
	private LabelFactory				_labelFactory;
	/**
	 * Column offset handed to ExcelUtil.findPos; discoverSubElements sets it to 2 plus one per
	 * level of criterion nesting, so it is 2, 3 or 4.
	 */
	private int							_posAlternative;
	/**
	 * Decides how empty cells and ":NA:" cells become valuations in readEvaluations; it must be
	 * set before read runs.
	 */
	private boolean						_keepNA=false;

	
	/**
	 * Only caches collaborators; both public constructors chain here first so every field is ready
	 * before read uses it.
	 */
	private ReadExcel() {
		_problem = Activator.getDefault().getProblem();
		_framework = _problem.getFramework();
		_frameworkDomains = _framework.getFrameworkDomains();
		_frameworkElements = _framework.getFrameworkElements();
		_expertsManager = _frameworkElements
				.getElementManager(ProblemElementType.Expert);
		_criterionsManager = _frameworkElements
				.getElementManager(ProblemElementType.Criterion);
		_alternativesManager = _frameworkElements
				.getElementManager(ProblemElementType.Alternative);
		_adjustments = _problem.getAdjustments();
		_elementsDomains = _adjustments.getElementsDomains();
		_evaluations = _problem.getEvaluations();
		
		_labelFactory = miriro.valuation.domain.fuzzyset.Activator.getActivator().getLabelFactory();
	}

	/**
	 * Any exception from read reaches the caller.
	 */
	public ReadExcel(String file) throws IOException, InvocationTargetException, InterruptedException {
		this();
		read(file);
	}
	
	public ReadExcel(String file,boolean keepNA) throws IOException, InvocationTargetException, InterruptedException {
		this();
		// Set before read because the flag is consulted while evaluations are parsed.
		_keepNA=keepNA;
		read(file);
	}

	/**
	 * Runs the whole import inside a progress dialog with fork set to true and cancel disabled, so
	 * the runnable works off the UI thread while the dialog blocks until it finishes.
	 */
	public void read(String file) throws IOException, InvocationTargetException, InterruptedException {

		final File inputWorkbook = new File(file);
		// Controls the progress of reading the file
		final ProgressMonitorDialog progressDialog = new ProgressMonitorDialog(
				Display.getDefault().getActiveShell());
		// Runnable for read file operation
		IRunnableWithProgress runnable = new IRunnableWithProgress() {

			public void run(IProgressMonitor monitor)
					throws InvocationTargetException, InterruptedException {
				// Declared outside the try so the finally block can close whatever was opened,
				// even when a later step fails.
				Workbook workbook = null;
				try {
					// Opening the File - First progress step
					monitor.beginTask(Messages.OpeningFile, IProgressMonitor.UNKNOWN);
					// jxl throws BiffException when the file is not a readable workbook and
					// IOException when it cannot be opened.
					workbook = Workbook.getWorkbook(inputWorkbook);
					// Reading problem information - Second progress step
					monitor.beginTask(Messages.ReadingProblemInformation, IProgressMonitor.UNKNOWN);
					readProblemInformation(workbook);
					// Reading problem evaluations - Third progress step
					monitor.beginTask(Messages.ReadingEvaluations, IProgressMonitor.UNKNOWN);
					readEvaluations(workbook);
					monitor.done();
				} catch (BiffException e) {
					// The runnable may only throw InvocationTargetException or
					// InterruptedException, so parsing errors are wrapped and reach read's caller
					// through the dialog.
					throw new InvocationTargetException(e);
				} catch (IOException e) {
					throw new InvocationTargetException(e);
				} finally {
					if (workbook != null)
						workbook.close();
				}
			}
		};

		// Running the read to show the progress
		progressDialog.run(true, false, runnable);
	}

	/**
	 * Reads the problem information (expert, criteria and alternatives)
	 * 
	 * @param workbook
	 *            Workbook to be read
	 */
	private void readProblemInformation(Workbook workbook) throws IOException {
		// Clears the problem
		_problem.clear();

		// Retrieves the "Problem" sheet, the information is collect position by
		// position
		Sheet sheet = workbook.getSheet("Problem");
		// The "Problem" sheet is read by position: row 0 holds experts, row 1 alternatives, row 2
		// criteria with their cost flags in row 3, then domain rows from row 4, then
		// element-domain assignment rows.
		int col = 0;
		int row = 0;
		String value;

		// Reading the experts
		do {
			try {
				// col++ inside getCell advances even if the call throws; the loop ends at the
				// first empty cell, past the last column, or when jxl throws for a cell outside
				// the sheet, which sets value to empty.
				Cell cell = sheet.getCell(col++, row);
				value = cell.getContents();
				if (!value.isEmpty()) {
					ProblemElement element = new ProblemElement(value,
							ProblemElementType.Expert);
					// A colon marks hierarchy: "A:B:C" gets parent "A:B", the text up to the last
					// colon, while "A" or "A:" splits into a single token and gets no parent.
					String[] tokens = value.split(":");
					if (tokens.length>1)
						element.setParent(value.substring(0, value.lastIndexOf(":")));
					_expertsManager.add(element);
				}
			} catch (ArrayIndexOutOfBoundsException e) {
				value = "";
			}
		} while (!value.isEmpty() && col < sheet.getColumns());

		row = 1;
		col = 0;

		// Reading the alternatives
		do {
			try {
				Cell cell = sheet.getCell(col++, row);
				value = cell.getContents();
				if (!value.isEmpty()) {
					_alternativesManager.add(new ProblemElement(value,
							ProblemElementType.Alternative));
				}
			} catch (ArrayIndexOutOfBoundsException e) {
				value = "";
			}
		} while (!value.isEmpty() && col < sheet.getColumns());

		row = 2;
		col = 0;

		// Reading the criteria
		do {
			try {
				// Unlike the rows above, col is advanced only after the cost cell below, because
				// name and cost share one column.
				Cell cell = sheet.getCell(col, row);
				value = cell.getContents();
				if (!value.isEmpty()) {
					ProblemElement element = new ProblemElement(value,
							ProblemElementType.Criterion);
					String[] tokens = value.split(":");
					if (tokens.length>1)
						element.setParent(value.substring(0, value.lastIndexOf(":")));					
					_criterionsManager.add(element);
					cell = sheet.getCell(col, row + 1);
					value = cell.getContents();
					if (!value.isEmpty()) {
						// parseBoolean yields true only for "true" in any letter case; any other
						// text marks the criterion as a benefit, false.
						boolean cost = Boolean.parseBoolean(value);
						_criterionsManager.modifyElementCost(element.getId(),cost);
					}
				}
				col++;
			} catch (ArrayIndexOutOfBoundsException e) {
				value = "";
			}
		} while (!value.isEmpty() && col < sheet.getColumns());
		
		// reading domains
		row = 4;
		// Domain rows run while column 3 is empty and column 0 holds a name; a filled column 3
		// signals the first assignment row, so row is left pointing at it for the next section.
		boolean endDomains = false;
		do {
			try {
				if (sheet.getCell(3, row).getContents().isEmpty()) {
					Cell cell = sheet.getCell(0, row);
					String domainName = cell.getContents();
					if (!domainName.isEmpty()) {
						cell = sheet.getCell(1, row);
						String domainType = cell.getContents();
						cell = sheet.getCell(2, row);
						String domainToString = cell.getContents();
						// A named row with an empty definition string is skipped but row still
						// advances, so reading continues below it.
						if (!domainToString.isEmpty()) {

							IDomain domain = generateDomain(domainType,
									domainToString);

							_frameworkDomains.add(domainName, domain);
						}
						row++;
					} else
						endDomains = true;
				} else 
					endDomains = true;				
			} catch (ArrayIndexOutOfBoundsException e) {
				endDomains = true;
			}
		} while (!endDomains);
		
		// reading elements/domains
		List<Boolean> block = new ArrayList<Boolean>();
		
		// An out-of-range cell ends this section without error; rows already assigned stay
		// assigned, and if it happens in the first loop no block flags are applied.
		try {
			
			// Assignment rows hold expert, alternative, criterion, domain name and block flag in
			// columns 0 to 4, and continue while column 4 is filled.
			while ((row < sheet.getRows()) && !sheet.getCell(4, row).getContents().isEmpty()) {
				
				String expert = sheet.getCell(0, row).getContents();
				String alternative = sheet.getCell(1, row).getContents();
				String criterion = sheet.getCell(2, row).getContents();
				String domain = sheet.getCell(3, row).getContents();
				Boolean blockDomain = Boolean.parseBoolean(sheet.getCell(4,row).getContents());	
				
				// Every domain is first set unblocked; block flags are collected and applied in a
				// second pass.
				_elementsDomains.setDomain(_expertsManager.get(expert), _alternativesManager.get(alternative), _criterionsManager.get(criterion),
						domain, false);
				
				block.add(blockDomain);
				
				row++;
			}
		
			Object [][] elementsDomains = _elementsDomains.getAll();
		
			// The i-th collected flag is paired with the i-th entry returned by getAll, so the two
			// lists must line up in order for each flag to reach its row.
			for (int i=0; i<block.size(); i++) {
				String expert = (String) elementsDomains[i][0];
				String alternative = (String)elementsDomains[i][1];
				String criterion = (String)elementsDomains[i][2];
			
				_elementsDomains.modifyBlockDomain(_expertsManager.get(expert), _alternativesManager.get(alternative), _criterionsManager.get(criterion),
						block.get(i));
			}
		
		} catch (ArrayIndexOutOfBoundsException e) {
			
		}
		
		
	}

	/**
	 * Reads the problem evaluations
	 * 
	 * @param workbook
	 *            Workbook to be read
	 */
	private void readEvaluations(Workbook workbook) throws IOException {

		// Must run before findPos is called, since the offset depends on the criteria hierarchy
		// loaded by readProblemInformation.
		discoverSubElements();
		
		// Each row holds expert, alternative and criterion ids; every triple in the problem is
		// looked up in the workbook.
		Object[][] evaluations = _evaluations.getAll();

		for (Object[] evaluation : evaluations) {

			String expertId = (String) evaluation[0];
			String alternativeId = (String) evaluation[1];
			String criterionId = (String) evaluation[2];

			int[] pos = ExcelUtil.findPos(workbook, expertId, alternativeId,
					criterionId, _posAlternative);

			// pos[0] is the sheet index and pos[1], pos[2] the column and row; -1 means the cell
			// was not found and the triple keeps its current evaluation.
			if (pos[1] != -1 && pos[2] != -1) {
				Sheet sheet = workbook.getSheet(pos[0]);
				String valuationText = sheet.getCell(pos[1], pos[2])
						.getContents();

				ProblemElement expert = _expertsManager.get(expertId);
				ProblemElement alternative = _alternativesManager
						.get(alternativeId);
				ProblemElement criterion = _criterionsManager.get(criterionId);

				Object[] generateDomain = _elementsDomains.generateDomain(
						expert, alternative, criterion);

				// A null result means the triple has no domain assigned, so no valuation is set.
				if (generateDomain != null) {
					IDomain domain = (IDomain) generateDomain[1];
					
					Valuation valuation=null;
					// With _keepNA false an empty cell becomes NotApplicable and ":NA:" becomes
					// null; with it true the two mappings swap.
					if (valuationText.isEmpty()) {
						if (_keepNA)
							valuation=null;
						else
							valuation = new NotApplicable(domain);
					}
					else if (valuationText.equals(":NA:")) {
						if (_keepNA)
							valuation = new NotApplicable(domain);
						else
							valuation=null;
					}
					else if (domain instanceof NumericDomain){
					
						// Double.MIN_VALUE is the smallest positive double, not a negative one; it
						// is kept only if the text contains neither a comma nor a dot and fails to
						// parse.
						double measure = Double.MIN_VALUE;
						try {
							measure = Double.parseDouble(valuationText);
						} catch (NumberFormatException e) {
							// Handles a decimal comma, e.g. "3,5" fails the first parse and is
							// retried as "3.5"; a NumberFormatException from the retry propagates
							// out of the runnable.
							if (valuationText.contains(","))
								measure = Double.parseDouble(valuationText
										.replace(",", "."));
							else if (valuationText.contains("."))
								measure = Double.parseDouble(valuationText
										.replace(".", ","));
						}

						valuation = new Numeric((NumericDomain) domain,
								measure);
					}
					else if (domain instanceof IntervalNumericDomain) {
						
						String valuationLowerText = valuationText;
						// An interval occupies two adjacent cells, lower bound at pos[1] and upper
						// at pos[1]+1; e.g. "2,5" and "4" give [2.5, 4], while "5" and "4" give
						// NotApplicable.
						String valuationUpperText = sheet.getCell(pos[1]+1, pos[2]).getContents();
						
						if (valuationLowerText.isEmpty() || valuationUpperText.isEmpty()) {
							valuation = new NotApplicable(domain);
						}
						else {
							double lowerValue = Double.parseDouble(valuationLowerText.replace(",", "."));
							double upperValue = Double.parseDouble(valuationUpperText.replace(",", "."));
							
							if (lowerValue<=upperValue)
								valuation = new Interval((IntervalNumericDomain)domain,lowerValue,upperValue);
							else 
								valuation = new NotApplicable(domain);
						}
					}
					else if (domain instanceof FuzzySet) {
						
						// The cell text is taken as a label name and resolved against the domain's
						// own labels.
						valuation = new Linguistic((FuzzySet) domain,((FuzzySet) domain).getLabel(valuationText));
					}
	
					// sets the evaluation
					
					_evaluations.setEvaluation(expert, alternative, criterion, valuation);
					
				}
			}
		}
	}

	/**
	 * Generate a domain according to the stored domainType and its toString
	 * 
	 * @param domainType
	 *            Domain class name
	 * @param string
	 *            Domain toString
	 * @return Domain generated
	 */
	private IDomain generateDomain(String domainType, String string) {
		
		// Returns null for any domainType that matches none of the three class names.
		IDomain result=null;
		
		if (NumericDomain.class.getName().equals(domainType)) {
			
			// Expected text is "[lower, upper]" optionally followed by ":" and more; the brackets
			// are stripped from the first token, and any trailing part turns setInRange off.
			String[] tokens = string.split(":");
			string = tokens[0].substring(1, tokens[0].length() - 1);
			String[] limits = string.split(", ");
			double lowerLimit = Double.parseDouble(limits[0]);
			double upperLimit = Double.parseDouble(limits[1]);
			int type;
			final int INTEGER = 0;
			final int DOUBLE = 1;

			// Only the lower limit decides the type: "[0, 10]" gives INTEGER (0) and "[0.5, 10]"
			// gives DOUBLE (1).
			if (limits[0].contains("."))
				type = DOUBLE;
			else
				type = INTEGER;

			NumericDomain nDomain = new NumericDomain(lowerLimit, upperLimit);
			nDomain.setType(type);
			if (tokens.length>1)
				nDomain.setInRange(false);
			
			result = nDomain;
		} 		
			
		else if (IntervalNumericDomain.class.getName().equals(domainType)) {

			// Parsed exactly like the numeric case, but builds an IntervalNumericDomain.
			String[] tokens = string.split(":");
			string = tokens[0].substring(1, tokens[0].length() - 1);
			String[] limits = string.split(", ");
			double lowerLimit = Double.parseDouble(limits[0]);
			double upperLimit = Double.parseDouble(limits[1]);
			int type;
			final int INTEGER = 0;
			final int DOUBLE = 1;

			if (limits[0].contains("."))
				type = DOUBLE;
			else
				type = INTEGER;

			IntervalNumericDomain nDomain = new IntervalNumericDomain(
					lowerLimit, upperLimit);
			nDomain.setType(type);
			if (tokens.length>1)
				nDomain.setInRange(false);

			result = nDomain;
		}
			
		else if (FuzzySet.class.getName().equals(domainType)) {

			String info=null;
			// Text after "##SEPARATOR##" is kept as unbalanced information and applied once the
			// set is built.
			if (string.contains("##SEPARATOR##")) {
				String[] aux = string.split("##SEPARATOR##");
				string=aux[0];
				info=aux[1];
			}	
			
			// Traced on "[[a::f(0.0, 0.0, 0.5);0.0], [b::f(0.5, 1.0, 1.0);1.0]]": dropping the
			// first char and the last two, then splitting on "], ", gives "[a::f(0.0, 0.0,
			// 0.5);0.0" and "[b::f(0.5, 1.0, 1.0);1.0".
			string = string.substring(1, string.length() - 2);
			
			String[] labels = string.split("\\], ");
			List<Label> domainLabels = new ArrayList<Label>();
			List<Double> measures = new ArrayList<Double>();
			for (int i=0; i<labels.length; i++) {
				String label=labels[i];

				// Drops the leading "[", leaving name "a" before "::" and "f(0.0, 0.0, 0.5);0.0"
				// after it.
				label=label.substring(1);
				String[] labelTokens = label.split("::");
				String[] valuesTokens = labelTokens[1].split(";");
				
				// Takes the text between the first "(" and the final char, so "f(0.0, 0.0, 0.5)"
				// yields the values 0.0, 0.0 and 0.5.
				String[] labelValuesTokens = valuesTokens[0].substring(
						valuesTokens[0].indexOf("(")+1, valuesTokens[0].length()-1)
					.split(", ");
				double [] labelValues = new double [labelValuesTokens.length];
				for (int j=0; j < labelValues.length; j++) {
					labelValues[j] = Double.parseDouble(labelValuesTokens[j]);
				}
					
				domainLabels.add(_labelFactory
						.buildTrapezoidalLabel(labelTokens[0], labelValues));
				// The part after ";" is the label's measure, 0.0 in the example; labels and
				// measures share one index order.
				measures.add(Double.parseDouble(valuesTokens[1]));
			}
			FuzzySet fuzzyDomain = new FuzzySet(domainLabels,measures);
			
			if (info!=null)
				fuzzyDomain.setUnbalancedInfo(new UnbalancedInfo(info));
			result = fuzzyDomain;
		}

		return result;
		
	}

	/**
	 * Discover if the problem has sub elements
	 */
	private void discoverSubElements() {

		// Base offset of 2, raised once if criteria have children and once more if those children
		// have children.
		_posAlternative = 2;
		if (ExcelUtil.existsSubElements(_criterionsManager))
			_posAlternative++;
		if (ExcelUtil.existsSubSubElements(_criterionsManager))
			_posAlternative++;
	}

}
