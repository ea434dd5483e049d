package miriro.rcp.excel;

import java.io.File;
import java.io.IOException;

import jxl.CellView;
import jxl.Workbook;
import jxl.format.Alignment;
import jxl.format.Border;
import jxl.format.BorderLineStyle;
import jxl.format.Colour;
import jxl.write.Label;
import jxl.write.Number;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;

import miriro.dmp.Evaluations;
import miriro.dmp.Problem;
import miriro.dmp.framework.elements.ElementManager;
import miriro.dmp.framework.elements.FrameworkElements;
import miriro.dmp.framework.elements.ProblemElement;
import miriro.dmp.framework.elements.ProblemElementType;
import miriro.rcp.Activator;
import miriro.valuation.TwoTuple;
import miriro.valuation.Valuation;
import miriro.valuation.domain.fuzzyset.FuzzySet;

/**
 * Base of the workbook writers. It writes one sheet per expert through createExpertSheet, then
 * the cells through createContent. Expert sheets share the layout that ExcelUtil.findPos reads:
 * the criteria tree in columns 1 to _posAlternative - 1 and the alternatives from
 * _posAlternative on.
 */
public abstract class ExcelWriter {

	protected Problem			_problem;
	protected ElementManager	_expertsManager;
	protected ElementManager	_alternativesManager;
	protected ElementManager	_criterionsManager;
	protected Evaluations		_evaluations;

	/** Index of the next sheet to create. */
	protected int				_numSheets;
	protected boolean			_existsSubCriteria;
	protected boolean			_existsSubSubCriteria;
	/** First alternative column: 2, plus one per level of criteria nesting. */
	protected int				_posAlternative;

	private WritableCellFormat	_sectionFormat;
	private WritableCellFormat	_columnFormat;
	private WritableCellFormat	_valueFormat;

	/**
	 * Caches the managers of the problem that is active when the writer is built.
	 */
	protected ExcelWriter() {
		_problem = Activator.getDefault().getProblem();
		FrameworkElements frameworkElements = _problem.getFramework().getFrameworkElements();
		_expertsManager = frameworkElements.getElementManager(ProblemElementType.Expert);
		_alternativesManager = frameworkElements.getElementManager(ProblemElementType.Alternative);
		_criterionsManager = frameworkElements.getElementManager(ProblemElementType.Criterion);
		_evaluations = _problem.getEvaluations();
	}

	/**
	 * Writes the workbook, creating or overwriting the file.
	 */
	protected void write(String fileName) throws IOException, WriteException {

		WritableWorkbook workbook = Workbook.createWorkbook(new File(fileName));

		// Formats belong to one workbook, so each write builds its own.
		WritableFont bold = new WritableFont(WritableFont.ARIAL, 10, WritableFont.BOLD);
		_sectionFormat = new WritableCellFormat(bold);
		_sectionFormat.setBackground(Colour.GREY_25_PERCENT);
		_columnFormat = new WritableCellFormat(bold);
		_columnFormat.setAlignment(Alignment.CENTRE);
		_columnFormat.setBorder(Border.ALL, BorderLineStyle.THIN);
		_valueFormat = new WritableCellFormat();
		_valueFormat.setBorder(Border.ALL, BorderLineStyle.THIN);

		_numSheets = 0;
		_existsSubCriteria = ExcelUtil.existsSubElements(_criterionsManager);
		_existsSubSubCriteria = ExcelUtil.existsSubSubElements(_criterionsManager);
		_posAlternative = 2;
		if (_existsSubCriteria)
			_posAlternative++;
		if (_existsSubSubCriteria)
			_posAlternative++;

		// The file is closed also when writing fails midway.
		try {
			for (ProblemElement expert : _expertsManager.getElementSons((String) null))
				createExpertSheet(workbook, expert);

			createContent(workbook);

			workbook.write();
		} finally {
			workbook.close();
		}
	}

	/**
	 * Writes a text cell. Format 1 is a section header, 2 a column header and 3 a value.
	 */
	protected void addHeaderLabel(WritableSheet sheet, int format, int col, int row, String text)
			throws WriteException {
		sheet.addCell(new Label(col, row, text, getFormat(format)));
	}

	private WritableCellFormat getFormat(int format) {
		switch (format) {
			case 1:
				return _sectionFormat;
			case 2:
				return _columnFormat;
			default:
				return _valueFormat;
		}
	}

	/**
	 * Writes the criteria tree from firstRow down, one row per leaf criterion. Each criterion shows
	 * the last part of its id in the column of its depth, on the row of its first leaf.
	 */
	protected void createExpertCriteria(WritableSheet sheet, int firstRow) throws WriteException {
		int row = firstRow;
		for (ProblemElement criterion : _criterionsManager.getElementSons((String) null))
			row = addCriterion(sheet, criterion, 1, row);
	}

	private int addCriterion(WritableSheet sheet, ProblemElement criterion, int col, int row)
			throws WriteException {
		String id = criterion.getId();
		addHeaderLabel(sheet, 2, col, row, id.substring(id.lastIndexOf(":") + 1));

		ProblemElement[] sons = _criterionsManager.getElementSons(criterion);
		if (sons.length == 0)
			return row + 1;

		for (ProblemElement son : sons)
			row = addCriterion(sheet, son, col + 1, row);
		return row;
	}

	/**
	 * Writes a two-tuple as its label index at pos and its alpha in the next column. A value that
	 * is not a two-tuple is written "N/A"; a null one leaves the cells empty.
	 */
	protected void addTwoTupleEvaluation(WritableSheet sheet, int[] pos, Valuation valuation)
			throws WriteException {
		if (valuation instanceof TwoTuple) {
			TwoTuple twoTuple = (TwoTuple) valuation;
			int index = ((FuzzySet) twoTuple.getDomain()).getPos(twoTuple.getLabel());
			sheet.addCell(new Number(pos[1], pos[2], index, _valueFormat));
			sheet.addCell(new Number(pos[1] + 1, pos[2], twoTuple.getAlpha().doubleValue(),
					_valueFormat));
		} else if (valuation != null)
			addNotApplicable(sheet, pos);
	}

	/**
	 * Writes a two-tuple as its delta inverse (index + alpha) at pos. A value that is not a
	 * two-tuple is written "N/A"; a null one leaves the cell empty.
	 */
	protected void addDeltaEvaluation(WritableSheet sheet, int[] pos, Valuation valuation)
			throws WriteException {
		if (valuation instanceof TwoTuple)
			sheet.addCell(new Number(pos[1], pos[2], ((TwoTuple) valuation).inverseDelta(),
					_valueFormat));
		else if (valuation != null)
			addNotApplicable(sheet, pos);
	}

	/**
	 * Creates the protected sheet of a leaf expert: the expert (and its group), the CRITERIA and
	 * ALTERNATIVES headers with one column per entry of columns under each alternative, and the
	 * criteria tree. Only cells written later with an unlocked format can be edited.
	 */
	protected WritableSheet createLeafExpertSheet(WritableWorkbook workbook, ProblemElement expert,
			String[] columns, int width) throws WriteException {
		String expertId = expert.getId();
		WritableSheet expertSheet = workbook.createSheet(expertId.replace(":", "->"), _numSheets++);

		int row = 1;
		if (expert.getParent() != null) {
			addHeaderLabel(expertSheet, 1, 1, row, "EXPERT GROUP ");
			addHeaderLabel(expertSheet, 3, 2, row, expert.getParent());
			row++;
		}
		addHeaderLabel(expertSheet, 1, 1, row, "EXPERT");
		addHeaderLabel(expertSheet, 3, 2, row, expertId);

		row += 2;

		int pos = 1;
		addHeaderLabel(expertSheet, 1, pos++, row, "CRITERIA   ");
		if (_existsSubCriteria) {
			addHeaderLabel(expertSheet, 1, pos++, row, "");
			if (_existsSubSubCriteria) {
				addHeaderLabel(expertSheet, 1, pos++, row, "");
			}
		}

		addHeaderLabel(expertSheet, 1, pos++, row, "ALTERNATIVES");
		ProblemElement[] alternatives = _alternativesManager.getAll();
		for (int i = 1; i < alternatives.length * columns.length; i++) {
			addHeaderLabel(expertSheet, 1, pos++, row, "");
		}

		row++;

		pos = 1;
		addHeaderLabel(expertSheet, 2, pos, row, "Criteria");
		addHeaderLabel(expertSheet, 2, pos++, row + 1, "");
		if (_existsSubCriteria) {
			addHeaderLabel(expertSheet, 2, pos, row, "Sub-criteria");
			addHeaderLabel(expertSheet, 2, pos++, row + 1, "");
			if (_existsSubSubCriteria) {
				addHeaderLabel(expertSheet, 2, pos, row, "Sub-sub-criteria");
				addHeaderLabel(expertSheet, 2, pos++, row + 1, "");
			}
		}

		for (ProblemElement alternative : alternatives) {
			for (int j = 0; j < columns.length; j++) {
				addHeaderLabel(expertSheet, 2, pos + j, row, j == 0 ? alternative.getId() : "");
				addHeaderLabel(expertSheet, 2, pos + j, row + 1, columns[j]);
			}
			pos += columns.length;
		}

		createExpertCriteria(expertSheet, row + 2);

		expertSheet.getSettings().setProtected(true);

		for (int x = 1; x < expertSheet.getColumns(); x++) {
			CellView cellView = expertSheet.getColumnView(x);
			if (x >= _posAlternative)
				cellView.setDimension(width);
			else
				cellView.setAutosize(true);
			expertSheet.setColumnView(x, cellView);
		}
		return expertSheet;
	}

	/**
	 * Writes "N/A" at pos for a value the layout cannot show, such as a NotApplicable.
	 */
	protected void addNotApplicable(WritableSheet sheet, int[] pos) throws WriteException {
		addHeaderLabel(sheet, 3, pos[1], pos[2], "N/A");
	}

	/**
	 * Creates the sheet of an expert; writers recurse into expert groups and give a sheet to each
	 * leaf.
	 */
	protected abstract void createExpertSheet(WritableWorkbook workbook, ProblemElement expert)
			throws WriteException;

	/**
	 * Fills the cells once every sheet exists.
	 */
	protected abstract void createContent(WritableWorkbook workbook) throws WriteException;
}
