/*
 * Renders the Valuation at a fixed row index as short cell text and as a longer tooltip. Numbers
 * show their measure, and two-tuples show a label and a trimmed alpha. Intervals show their
 * midpoint in the cell and their bounds in the tooltip, and null or other kinds show a
 * placeholder.
 */
package miriro.rcp.views.rating.steps.classifyoil.providers;

import java.math.BigDecimal;

import miriro.valuation.Interval;
import miriro.valuation.Numeric;
import miriro.valuation.TwoTuple;
import miriro.valuation.Valuation;
import miriro.valuation.domain.fuzzyset.FuzzySet;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Point;

public class ValuationLabelProvider extends ColumnLabelProvider {
  private int _pos;

  @SuppressWarnings("unused")
  private ValuationLabelProvider() {
    _pos = 0;
  }

  public ValuationLabelProvider(int pos) {
    this();
    _pos = pos;
  }

  @Override
  public String getText(Object element) {
    Valuation valuation = (Valuation) ((Object[]) element)[_pos];
    if (valuation == null)
      return "TODO";
    if (valuation instanceof Numeric)
      return Double.toString(((Numeric) valuation).getMeasure());
    if (valuation instanceof TwoTuple) {
      TwoTuple ttValuation = ((TwoTuple) valuation);
      // The cell names the label by its position in the fuzzy set domain, as s followed by that
      // position, e.g. s3.
      int pos = ((FuzzySet) ttValuation.getDomain()).getPos(ttValuation.getLabel());
      String labelName = "s" + pos;
      // toPlainString avoids exponent notation; cutting to four characters turns 0.12345 into 0.12
      // and -0.123 into -0.1.
      String alpha = BigDecimal.valueOf(ttValuation.getAlpha()).toPlainString();
      if (alpha.length() > 4)
        alpha = alpha.substring(0, 4);
      // Zero alphas, with or without a sign, print as 0.
      if (alpha.equals("-0.0"))
        alpha = "0";
      if (alpha.equals("0.0"))
        alpha = "0";
      return "(" + labelName + ", " + alpha + ")";
    }
    if (valuation instanceof Interval)
      return Double.toString((((Interval) valuation).getMax() - ((Interval) valuation).getMin()) / 2 + ((Interval) valuation).getMin());
    return "TODO";
  }

  @Override
  public String getToolTipText(Object element) {
    Valuation valuation = (Valuation) ((Object[]) element)[_pos];
    if (valuation == null)
      return "TODO";
    if (valuation instanceof Numeric)
      return Double.toString(((Numeric) valuation).getMeasure());
    if (valuation instanceof TwoTuple) {
      TwoTuple ttValuation = ((TwoTuple) valuation);
      // Unlike the cell text, the tooltip shows the label's own name.
      String labelName = ttValuation.getLabel().getName();
      String alpha = BigDecimal.valueOf(ttValuation.getAlpha()).toPlainString();
      if (alpha.length() > 4)
        alpha = alpha.substring(0, 4);
      if (alpha.equals("-0.0"))
        alpha = "0";
      if (alpha.equals("0.0"))
        alpha = "0";
      return "(" + labelName + ", " + alpha + ")";
    }
    if (valuation instanceof Interval)
      return "[" + Double.toString(((Interval) valuation).getMin()) + ", " + Double.toString(((Interval) valuation).getMax()) + "]";
    return "TODO";
  }

  /**
   * The tooltip is offset 5 pixels right and down from the cursor.
   */
  @Override
  public Point getToolTipShift(Object object) {
    return new Point(5, 5);
  }

  @Override
  public int getToolTipDisplayDelayTime(Object object) {
    return 100; // msec
  }

  @Override
  public int getToolTipTimeDisplayed(Object object) {
    return 5000; // msec
  }
}
