/*
 * Writes an Excel workbook of unified valuations, with one Delta column for each alternative. The
 * constructor stores the unification table and then calls the inherited write. createExpertSheet
 * walks the expert tree and builds one protected sheet for each leaf expert, with headers and a
 * domain label legend read from the first table row. createContent finds, for each evaluation, the
 * matching unified valuation and writes it into the cell that ExcelUtil.findPos locates.
 */
package miriro.rcp.excel.unification;

import java.io.IOException;

import jxl.CellView;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;
import jxl.write.biff.RowsExceededException;

import miriro.dmp.framework.elements.ProblemElement;
import miriro.rcp.excel.ExcelUtil;
import miriro.rcp.excel.ExcelWriter;
import miriro.valuation.UnifiedValuation;
import miriro.valuation.Valuation;
import miriro.valuation.domain.fuzzyset.FuzzySet;

public class WriteDeltaExcel extends ExcelWriter {

	/**
	 * Rows of expert id, alternative id, criterion id and Valuation at indices 0 to 3; element 3
	 * of row 0 also supplies the legend domain, so the table must not be empty.
	 */
	private Object[][] _unification;

	private WriteDeltaExcel() {

	}

	/**
	 * The file is written inside the constructor; failures are thrown to the caller.
	 */
	public WriteDeltaExcel(String fileName, Object[][] unification) throws IOException, WriteException {

		this();

		// Assigned before write because both overrides below read this table.
		_unification = unification;

		write(fileName);
	}

	@Override
	protected void createExpertSheet(WritableWorkbook workbook, ProblemElement expert) throws WriteException {

		String expertId = expert.getId();

		int row = 1;

		ProblemElement[] sons = _expertsManager.getElementSons(expert);

		// Experts with children get no sheet of their own; recursion reaches every leaf, and only
		// leaves get a sheet, named by id with ':' replaced by '->'.
		if (sons.length > 0) {
			for (ProblemElement son : sons) {
				createExpertSheet(workbook, son);
			}

			return;
		}

		workbook.createSheet(expertId.replace(":", "->"), _numSheets++);
		WritableSheet expertSheet = workbook.getSheet(expertId.replace(":", "->"));

		// A group row shifts the layout down one row: with a parent the expert row is 2 and the
		// banner row is 4, without one they are 1 and 3.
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
		// Starts at 1 because the banner cell already covers the first alternative, so the banner
		// spans one column per alternative.
		for (int i = 1; i < alternatives.length; i++) {
			addHeaderLabel(expertSheet, 1, pos++, row, "");
		}

		row++;

		pos = 1;
		addHeaderLabel(expertSheet, 2, pos, row, "Criteria");
		addHeaderLabel(expertSheet, 2, pos++, row + 1, "");
		if (_existsSubCriteria) {
			addHeaderLabel(expertSheet, 1, pos, row, "Sub-criteria");
			addHeaderLabel(expertSheet, 1, pos++, row + 1, "");

			if (_existsSubSubCriteria) {
				addHeaderLabel(expertSheet, 1, pos, row, "Sub-sub-criteria");
				addHeaderLabel(expertSheet, 1, pos++, row + 1, "");
			}
		}

		for (int i = 0; i < alternatives.length; i++) {
			addHeaderLabel(expertSheet, 2, pos, row, alternatives[i].getId());
			addHeaderLabel(expertSheet, 2, pos, row + 1, "Delta");
			pos++;
		}

		// The legend uses only the first unification entry's domain, so all rows are taken to
		// share that FuzzySet; any other domain type fails the cast.
		FuzzySet domain = (FuzzySet) ((Valuation) _unification[0][3]).getDomain();
		int lbtsSize = domain.cardinality();

		// The legend starts one column past the last alternative, leaving a blank gap, and rises
		// above the title row: title row 5 puts DOMAIN on row 2, Index and Name on row 3 and
		// labels from row 4.
		addHeaderLabel(expertSheet, 1, pos + 1, row - 3, "DOMAIN");
		addHeaderLabel(expertSheet, 1, pos + 2, row - 3, "");

		addHeaderLabel(expertSheet, 2, pos + 1, row - 2, "Index");
		addHeaderLabel(expertSheet, 2, pos + 2, row - 2, "Name");

		for (int i = 0; i < lbtsSize; i++) {
			addHeaderLabel(expertSheet, 3, pos + 1, row + i - 1, Integer.toString(i));
			addHeaderLabel(expertSheet, 3, pos + 2, row + i - 1, domain.getLabel(i).getName());
		}

		// Skips the title row and the Delta row so that criteria start on the first data row.
		row += 2;
		createExpertCriteria(expertSheet, row);

		expertSheet.getSettings().setProtected(true);

		// Column 0 keeps its view; columns from _posAlternative on get fixed width 10, earlier
		// label columns autosize.
		for (int x = 1; x < expertSheet.getColumns(); x++) {
			CellView cellView = expertSheet.getColumnView(x);
			if (x >= _posAlternative)
				cellView.setDimension(10);
			else
				cellView.setAutosize(true);
			expertSheet.setColumnView(x, cellView);
		}

	}

	@Override
	protected void createContent(WritableWorkbook workbook) throws WriteException, RowsExceededException {

		Object[][] evaluations = _evaluations.getAll();

		for (Object[] evaluation : evaluations) {
			String expertId = (String) evaluation[0];
			String alternativeId = (String) evaluation[1];
			String criterionId = (String) evaluation[2];

			int[] pos = ExcelUtil.findPos(workbook, expertId, alternativeId, criterionId, _posAlternative);
			WritableSheet sheet = workbook.getSheet(pos[0]);

			int unificationPos = 0;
			boolean find = false;

			Valuation unifiedValuation = null;

			// Linear scan in which the first entry matching all three ids wins; with no match the
			// value stays null, which fails instanceof and takes the else branch.
			while (unificationPos < _unification.length && !find) {
				Object[] unified = _unification[unificationPos++];
				if (unified[0].equals(expertId) && unified[1].equals(alternativeId) && unified[2].equals(criterionId)) {
					unifiedValuation = (Valuation) unified[3];
					find = true;
				}
			}

			// A UnifiedValuation is first turned back through Valuation.disunification on its
			// FuzzySet domain before its delta is written.
			if (unifiedValuation instanceof UnifiedValuation) {
				addDeltaEvaluation(sheet, pos, Valuation.disunification((FuzzySet) unifiedValuation.getDomain()));
			} else {
				addDeltaEvaluation(sheet, pos, unifiedValuation);
			}

		}
	}

}
