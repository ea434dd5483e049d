package miriro.rcp.excel.unification;

import java.io.IOException;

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

		ProblemElement[] sons = _expertsManager.getElementSons(expert);

		if (sons.length > 0) {
			for (ProblemElement son : sons) {
				createExpertSheet(workbook, son);
			}

			return;
		}

		// Each alternative spans one column per label of the unified domain.
		String[] labels = new String[_domain.cardinality()];
		for (int j = 0; j < labels.length; j++)
			labels[j] = _domain.getLabel(j).getName();
		createLeafExpertSheet(workbook, expert, labels, 10);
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
