package miriro.rcp.excel;

import jxl.Sheet;
import jxl.Workbook;
import jxl.write.WritableWorkbook;

import miriro.dmp.framework.elements.ElementManager;
import miriro.dmp.framework.elements.ProblemElement;

/**
 * Helpers shared by the workbook readers and writers. An expert sheet is named after the expert,
 * with ':' written as "->". Its "CRITERIA" header row (column 1) is followed by the row of
 * alternative ids, one more header row, and then one row per leaf criterion, holding the criteria
 * tree in the columns before the first alternative column.
 */
public class ExcelUtil {

	private static final String CRITERIA = "CRITERIA";

	private ExcelUtil() {
	}

	/**
	 * Finds the cell of an evaluation in a workbook being read.
	 * 
	 * @return {sheet index, column, row}; -1 where the sheet, the alternative or the criterion is
	 *         not found.
	 */
	public static int[] findPos(Workbook workbook, String expertId, String alternativeId,
			String criterionId, int posAlternative) {
		return findPos(workbook.getSheets(), expertId, alternativeId, criterionId, posAlternative);
	}

	/**
	 * Finds the cell of an evaluation in a workbook being written.
	 * 
	 * @return {sheet index, column, row}; -1 where the sheet, the alternative or the criterion is
	 *         not found.
	 */
	public static int[] findPos(WritableWorkbook workbook, String expertId, String alternativeId,
			String criterionId, int posAlternative) {
		return findPos(workbook.getSheets(), expertId, alternativeId, criterionId, posAlternative);
	}

	private static int[] findPos(Sheet[] sheets, String expertId, String alternativeId,
			String criterionId, int posAlternative) {

		int[] result = new int[] { -1, -1, -1 };

		String sheetName = expertId.replace(":", "->");
		for (int i = 0; i < sheets.length && result[0] == -1; i++) {
			if (sheets[i].getName().equals(sheetName))
				result[0] = i;
		}
		if (result[0] == -1)
			return result;

		Sheet sheet = sheets[result[0]];
		int rows = sheet.getRows();
		int columns = sheet.getColumns();

		int headerRow = -1;
		for (int row = 0; row < rows && headerRow == -1; row++) {
			if (columns > 1 && contents(sheet, 1, row).trim().equals(CRITERIA))
				headerRow = row;
		}
		if (headerRow == -1)
			return result;

		// Alternative ids are in the row below the header; an alternative spanning several columns
		// is found at its first one.
		int alternativesRow = headerRow + 1;
		for (int col = posAlternative; col < columns && result[1] == -1; col++) {
			if (contents(sheet, col, alternativesRow).equals(alternativeId))
				result[1] = col;
		}

		// Criteria rows show each name once, in the column of its depth. The id of a row is the
		// path of the names last seen in the columns up to its deepest filled one.
		String[] path = new String[posAlternative];
		for (int row = alternativesRow + 2; row < rows && result[2] == -1; row++) {
			int deepest = 0;
			for (int col = 1; col < posAlternative && col < columns; col++) {
				String name = contents(sheet, col, row);
				if (!name.isEmpty()) {
					path[col] = name;
					deepest = col;
				}
			}
			if (deepest > 0) {
				StringBuilder id = new StringBuilder(path[1]);
				for (int col = 2; col <= deepest; col++)
					id.append(":").append(path[col]);
				if (id.toString().equals(criterionId))
					result[2] = row;
			}
		}

		return result;
	}

	private static String contents(Sheet sheet, int col, int row) {
		if (col >= sheet.getColumns() || row >= sheet.getRows())
			return "";
		return sheet.getCell(col, row).getContents();
	}

	/**
	 * True if some element has a parent.
	 */
	public static boolean existsSubElements(ElementManager manager) {
		for (ProblemElement element : manager.getAll()) {
			if (element.getParent() != null)
				return true;
		}
		return false;
	}

	/**
	 * True if some element has a grandparent.
	 */
	public static boolean existsSubSubElements(ElementManager manager) {
		for (ProblemElement element : manager.getAll()) {
			if (element.getParent() != null) {
				ProblemElement parent = manager.get(element.getParent());
				if (parent != null && parent.getParent() != null)
					return true;
			}
		}
		return false;
	}
}
