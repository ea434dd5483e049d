package miriro.rcp.excel.unification;

import java.io.IOException;

import jxl.CellView;
import jxl.write.Number;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;

import miriro.dmp.framework.elements.ProblemElement;
import miriro.rcp.excel.ExcelUtil;
import miriro.rcp.excel.ExcelWriter;
import miriro.valuation.UnifiedValuation;
import miriro.valuation.Valuation;
import miriro.valuation.domain.fuzzyset.FuzzySet;

/**
 * Writes one sheet per leaf expert showing each unified valuation as its membership degrees: per
 * alternative one column for each label of the unified domain.
 */
public class WriteUnificationExcel extends ExcelWriter {

	private Object[][]	_unification;
	private FuzzySet	_domain;

	private WriteUnificationExcel() {

	}

	/**
	 * The file is written inside the constructor; failures are thrown to the caller. The rows of
	 * unification are {expertId, alternativeId, criterionId, Valuation}, and the first one must
	 * hold a UnifiedValuation, whose domain gives the labels.
	 */
	public WriteUnificationExcel(String fileName, Object[][] unification) throws IOException,
			WriteException {

		this();

		_unification = unification;
		_domain = (FuzzySet) ((Valuation) _unification[0][3]).getDomain();

		write(fileName);
	}

	@Override
	protected void createExpertSheet(WritableWorkbook workbook, ProblemElement expert)
			throws WriteException {

		String expertId = expert.getId();

		int row = 1;

		ProblemElement[] sons = _expertsManager.getElementSons(expert);

		if (sons.length > 0) {
			for (ProblemElement son : sons) {
				createExpertSheet(workbook, son);
			}

			return;
		}

		WritableSheet expertSheet = workbook.createSheet(expertId.replace(":", "->"), _numSheets++);

		if (expert.getParent() != null) {
			addHeaderLabel(expertSheet, 1, 1, row, "EXPERT GROUP ");
			addHeaderLabel(expertSheet, 3, 2, row, expert.getParent());
			row++;
		}
		addHeaderLabel(expertSheet, 1, 1, row, "EXPERT");
		addHeaderLabel(expertSheet, 3, 2, row, expertId);

		row += 2;

		int cardinality = _domain.cardinality();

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
		// Each alternative spans one column per label of the unified domain.
		for (int i = 1; i < alternatives.length * cardinality; i++) {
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
			for (int j = 0; j < cardinality; j++) {
				if (j > 0)
					addHeaderLabel(expertSheet, 2, pos + j, row, "");
				addHeaderLabel(expertSheet, 2, pos + j, row + 1, _domain.getLabel(j).getName());
			}

			pos += cardinality;
		}

		row += 2;
		createExpertCriteria(expertSheet, row);

		expertSheet.getSettings().setProtected(true);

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
	protected void createContent(WritableWorkbook workbook) throws WriteException {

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

			while (unificationPos < _unification.length && !find) {
				Object[] unified = _unification[unificationPos++];
				if (unified[0].equals(expertId) && unified[1].equals(alternativeId) && unified[2].equals(criterionId)) {
					unifiedValuation = (Valuation) unified[3];
					find = true;
				}
			}

			if (unifiedValuation instanceof UnifiedValuation) {
				FuzzySet unified = (FuzzySet) unifiedValuation.getDomain();
				for (int i = 0; i < unified.cardinality(); i++) {
					sheet.addCell(new Number(pos[1] + i, pos[2], unified.getMeasure(i)));
				}
			} else if (unifiedValuation != null) {
				addNotApplicable(sheet, pos);
			}
		}
	}

}
