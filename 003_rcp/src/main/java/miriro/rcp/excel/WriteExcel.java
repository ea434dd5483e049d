package miriro.rcp.excel;

import java.io.IOException;

import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;
import jxl.format.Border;
import jxl.format.BorderLineStyle;
import jxl.format.Colour;

import miriro.dmp.adjustments.ElementsDomains;
import miriro.dmp.framework.domains.FrameworkDomains;
import miriro.dmp.framework.elements.ProblemElement;
import miriro.valuation.Interval;
import miriro.valuation.Linguistic;
import miriro.valuation.NotApplicable;
import miriro.valuation.Numeric;
import miriro.valuation.Valuation;
import miriro.valuation.domain.IDomain;
import miriro.valuation.domain.numeric.IntervalNumericDomain;
import miriro.valuation.domain.numeric.NumericDomain;

/**
 * Writes the problem as a data-collection workbook that ReadExcel reads back: one sheet per leaf
 * expert with a cell per criterion and alternative, and a "Problem" sheet holding the elements,
 * domains and domain assignments. An evaluation not yet given is written ":NA:", a NotApplicable
 * one is left empty, as ReadExcel reads them.
 */
public class WriteExcel extends ExcelWriter {

	private FrameworkDomains	_frameworkDomains;
	private ElementsDomains		_elementsDomains;
	/** Columns per alternative: 2 when an interval domain needs a lower and an upper cell. */
	private int					_alternativeColumns;

	private WriteExcel() {
		_frameworkDomains = _problem.getFramework().getFrameworkDomains();
		_elementsDomains = _problem.getAdjustments().getElementsDomains();

		_alternativeColumns = 1;
		for (IDomain domain : _frameworkDomains.getAllDomains()) {
			if (domain instanceof IntervalNumericDomain)
				_alternativeColumns = 2;
		}
	}

	/**
	 * The file is written inside the constructor; failures are thrown to the caller.
	 */
	public WriteExcel(String fileName) throws IOException, WriteException {
		this();
		write(fileName);
	}

	@Override
	protected void createExpertSheet(WritableWorkbook workbook, ProblemElement expert)
			throws WriteException {

		ProblemElement[] sons = _expertsManager.getElementSons(expert);

		// Only leaf experts evaluate, so only they get a sheet.
		if (sons.length > 0) {
			for (ProblemElement son : sons) {
				createExpertSheet(workbook, son);
			}
			return;
		}

		// With interval domains each alternative has a lower and an upper column; other values
		// use the first one.
		createLeafExpertSheet(workbook, expert,
				_alternativeColumns == 2 ? new String[] { "Min", "Max" } : new String[] { "" }, 12);
	}

	@Override
	protected void createContent(WritableWorkbook workbook) throws WriteException {

		createProblemSheet(workbook);

		WritableCellFormat evaluationFormat = new WritableCellFormat();
		evaluationFormat.setLocked(false);
		evaluationFormat.setBackground(Colour.VERY_LIGHT_YELLOW);
		evaluationFormat.setBorder(Border.ALL, BorderLineStyle.THIN);

		for (Object[] evaluation : _evaluations.getAll()) {
			String expertId = (String) evaluation[0];
			String alternativeId = (String) evaluation[1];
			String criterionId = (String) evaluation[2];
			Valuation valuation = (Valuation) evaluation[3];

			int[] pos = ExcelUtil.findPos(workbook, expertId, alternativeId, criterionId,
					_posAlternative);
			WritableSheet sheet = workbook.getSheet(pos[0]);

			ProblemElement expert = _expertsManager.get(expertId);
			ProblemElement alternative = _alternativesManager.get(alternativeId);
			ProblemElement criterion = _criterionsManager.get(criterionId);
			Object[] generateDomain = _elementsDomains.generateDomain(expert, alternative,
					criterion);
			boolean interval = generateDomain != null
					&& generateDomain[1] instanceof IntervalNumericDomain;

			String text = "";
			String upperText = "";
			if (valuation == null) {
				text = ":NA:";
			} else if (valuation instanceof NotApplicable) {
				text = "";
			} else if (valuation instanceof Numeric) {
				double measure = ((Numeric) valuation).getMeasure();
				if (((NumericDomain) valuation.getDomain()).getType() == 0)
					text = Integer.toString((int) measure);
				else
					text = Double.toString(measure);
			} else if (valuation instanceof Interval) {
				Interval value = (Interval) valuation;
				if (((IntervalNumericDomain) valuation.getDomain()).getType() == 0) {
					text = Integer.toString((int) value.getMin());
					upperText = Integer.toString((int) value.getMax());
				} else {
					text = Double.toString(value.getMin());
					upperText = Double.toString(value.getMax());
				}
			} else if (valuation instanceof Linguistic) {
				text = ((Linguistic) valuation).getLabel().getName();
			}

			sheet.addCell(new Label(pos[1], pos[2], text, evaluationFormat));
			if (interval)
				sheet.addCell(new Label(pos[1] + 1, pos[2], upperText, evaluationFormat));
		}
	}

	/**
	 * The "Problem" sheet: expert ids in row 0, alternative ids in row 1, criterion ids in row 2
	 * with their cost flag below, then a row per domain {name, class, toString} and a row per
	 * domain assignment {expert, alternative, criterion, domain, block}, empty ids meaning all.
	 */
	private void createProblemSheet(WritableWorkbook workbook) throws WriteException {

		WritableSheet sheet = workbook.createSheet("Problem", _numSheets++);

		ProblemElement[] experts = _expertsManager.getAll();
		for (int col = 0; col < experts.length; col++)
			addHeaderLabel(sheet, 3, col, 0, experts[col].getId());

		ProblemElement[] alternatives = _alternativesManager.getAll();
		for (int col = 0; col < alternatives.length; col++)
			addHeaderLabel(sheet, 3, col, 1, alternatives[col].getId());

		// ReadExcel stops at the first empty cost cell, so a criterion with sons writes its null
		// cost too; it reads as false and is reset to null when the sons are added.
		ProblemElement[] criteria = _criterionsManager.getAll();
		for (int col = 0; col < criteria.length; col++) {
			addHeaderLabel(sheet, 3, col, 2, criteria[col].getId());
			addHeaderLabel(sheet, 3, col, 3, String.valueOf(criteria[col].isCost()));
		}

		int row = 4;
		for (Object[] domain : _frameworkDomains.getAll()) {
			addHeaderLabel(sheet, 3, 0, row, (String) domain[0]);
			addHeaderLabel(sheet, 3, 1, row, domain[1].getClass().getName());
			addHeaderLabel(sheet, 3, 2, row, domain[1].toString());
			row++;
		}

		for (Object[] assignment : _elementsDomains.getAll()) {
			for (int col = 0; col < 4; col++)
				addHeaderLabel(sheet, 3, col, row, (assignment[col] == null) ? ""
						: (String) assignment[col]);
			addHeaderLabel(sheet, 3, 4, row, assignment[4].toString());
			row++;
		}

		sheet.getSettings().setProtected(true);
	}
}
