package miriro.rcp.dialogs;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import miriro.dmp.framework.elements.ProblemElement;
import miriro.rcp.nl.Messages;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * Dialog for the weights of a weighted operator, one weight per son of the edited element. The
 * result is a map whose null key holds the weights used by default, and whose other keys are ids
 * of the leaves of the other hierarchy, each with its own weights. The weights of every key must
 * not be negative and must sum one. open() returns 100 on accept and 102 on cancel.
 */
public class WeightsDialog extends Dialog {

	public static final int ACCEPT = 100;
	public static final int CANCEL = 102;
	/**
	 * The largest distance from one that a sum may have and still count as one. It covers the
	 * rounding of the shown values, e.g. three weights 0.333333.
	 */
	private static final double TOLERANCE = 0.001;
	private static final DecimalFormat FORMAT = new DecimalFormat("0.######",
			DecimalFormatSymbols.getInstance(Locale.ENGLISH));

	private ProblemElement[] _elements;
	private ProblemElement[] _secondary;
	private String _elementType;
	private String _elementId;
	/**
	 * The texts typed for each key of the map, null for the default weights. A key is here only
	 * when the map held it or the user has shown it.
	 */
	private Map<String, String[]> _texts;
	private String _key;
	private Map<String, List<Double>> _weights;
	private Button _sameValuesButton;
	private Combo _valuesForCombo;
	private Text[] _weightsTexts;
	private Label _sumLabel;
	private Label _errorLabel;

	/**
	 * @param parentShell
	 *            parent shell
	 * @param elements
	 *            the sons whose weights are set, in order
	 * @param secondary
	 *            the leaves of the other hierarchy, which may get their own weights
	 * @param weights
	 *            the weights stored until now, or null for equal weights
	 * @param mode
	 *            given as 1 by every caller; not used
	 * @param elementType
	 *            Messages.expert or Messages.criterion
	 * @param elementId
	 *            id of the edited element, or Messages.allExperts / allCriteria
	 */
	public WeightsDialog(Shell parentShell, ProblemElement[] elements, ProblemElement[] secondary,
			Map<String, List<Double>> weights, int mode, String elementType, String elementId) {
		super(parentShell);
		_elements = elements;
		_secondary = secondary;
		_elementType = elementType;
		_elementId = elementId;
		_weights = weights;
		_texts = new LinkedHashMap<String, String[]>();
		String[] defaults = new String[elements.length];
		for (int i = 0; i < elements.length; i++)
			defaults[i] = FORMAT.format(1d / elements.length);
		_texts.put(null, defaults);
		if (weights != null)
			for (String key : weights.keySet()) {
				List<Double> values = weights.get(key);
				if (values != null && values.size() == elements.length) {
					String[] texts = new String[elements.length];
					for (int i = 0; i < elements.length; i++)
						texts[i] = FORMAT.format(values.get(i));
					_texts.put(key, texts);
				}
			}
	}

	/**
	 * Whether the dialog offers weights per leaf of the other hierarchy.
	 */
	protected boolean valuesPerElement() {
		return true;
	}

	/**
	 * Header of the column that names the weights.
	 */
	protected String getRowsHeader() {
		return _elementType;
	}

	/**
	 * Text that names the row of the i-th weight.
	 */
	protected String getRowText(int i) {
		return _elements[i].getId();
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(_weights == null ? Messages.SetWeights : Messages.ModifyWeights);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		GridLayout layout = new GridLayout(2, false);
		layout.marginTop = 10;
		layout.marginLeft = 10;
		layout.marginRight = 10;
		container.setLayout(layout);

		Label title = new Label(container, SWT.NONE);
		title.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		title.setFont(SWTResourceManager.getFont("Cantarell", 11, SWT.BOLD));
		title.setText(_elementType + ": " + _elementId);

		if (valuesPerElement()) {
			_sameValuesButton = new Button(container, SWT.CHECK);
			_sameValuesButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
			_sameValuesButton.setText(Messages.UseTheSameValuesForAllElements);
			_sameValuesButton.setSelection(_texts.size() == 1);

			Label valuesForLabel = new Label(container, SWT.NONE);
			valuesForLabel.setText(Messages.ValuesFor);
			_valuesForCombo = new Combo(container, SWT.READ_ONLY);
			_valuesForCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
			_valuesForCombo.add(Messages.All);
			for (ProblemElement element : _secondary)
				_valuesForCombo.add(element.getId());
			_valuesForCombo.select(0);
			_valuesForCombo.setEnabled(!_sameValuesButton.getSelection());
			_sameValuesButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// Only the default weights are kept for all, so they are the ones shown.
					if (_sameValuesButton.getSelection())
						showKey(null);
					_valuesForCombo.setEnabled(!_sameValuesButton.getSelection());
				}
			});
			_valuesForCombo.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					int pos = _valuesForCombo.getSelectionIndex();
					showKey(pos == 0 ? null : _secondary[pos - 1].getId());
				}
			});
		}

		Composite weightsPanel = new Composite(container, SWT.BORDER);
		weightsPanel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		weightsPanel.setLayout(new GridLayout(2, false));
		Label header = new Label(weightsPanel, SWT.NONE);
		header.setFont(SWTResourceManager.getFont("Cantarell", 10, SWT.BOLD));
		header.setText(getRowsHeader());
		header = new Label(weightsPanel, SWT.NONE);
		header.setFont(SWTResourceManager.getFont("Cantarell", 10, SWT.BOLD));
		header.setText(Messages.value);
		ModifyListener modifyListener = new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				validate();
			}
		};
		_weightsTexts = new Text[_elements.length];
		String[] texts = _texts.get(null);
		for (int i = 0; i < _elements.length; i++) {
			new Label(weightsPanel, SWT.NONE).setText(getRowText(i));
			_weightsTexts[i] = new Text(weightsPanel, SWT.BORDER);
			GridData gridData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
			gridData.widthHint = 90;
			_weightsTexts[i].setLayoutData(gridData);
			_weightsTexts[i].setText(texts[i]);
			_weightsTexts[i].addModifyListener(modifyListener);
		}

		_sumLabel = new Label(container, SWT.NONE);
		_sumLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		_errorLabel = new Label(container, SWT.NONE);
		_errorLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		_errorLabel.setForeground(container.getDisplay().getSystemColor(SWT.COLOR_RED));

		return container;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, ACCEPT, IDialogConstants.OK_LABEL, true);
		createButton(parent, CANCEL, IDialogConstants.CANCEL_LABEL, false);
		validate();
	}

	@Override
	protected Point getInitialSize() {
		// As large as the contents, so that every weight can be reached.
		Point size = super.getInitialSize();
		return new Point(Math.max(420, size.x), size.y);
	}

	/**
	 * Keeps the texts shown for the current key and shows those of the given key. A key shown for
	 * the first time starts with the default weights.
	 */
	private void showKey(String key) {
		_texts.put(_key, currentTexts());
		_key = key;
		String[] texts = _texts.get(key);
		if (texts == null)
			texts = _texts.get(null).clone();
		for (int i = 0; i < _weightsTexts.length; i++)
			_weightsTexts[i].setText(texts[i]);
		if (_valuesForCombo != null) {
			int pos = 0;
			for (int i = 0; i < _secondary.length; i++)
				if (_secondary[i].getId().equals(key))
					pos = i + 1;
			_valuesForCombo.select(pos);
		}
		validate();
	}

	private String[] currentTexts() {
		String[] result = new String[_weightsTexts.length];
		for (int i = 0; i < result.length; i++)
			result[i] = _weightsTexts[i].getText();
		return result;
	}

	/**
	 * Reads the texts as weights. Returns null and shows the reason when a text is not a number,
	 * a weight is negative or the weights do not sum one.
	 */
	private List<Double> parse(String[] texts) {
		List<Double> result = new LinkedList<Double>();
		double sum = 0;
		String error = "";
		for (String text : texts) {
			double value;
			try {
				value = Double.parseDouble(text.trim().replace(',', '.'));
			} catch (NumberFormatException e) {
				_errorLabel.setText(Messages.InvalidValue);
				return null;
			}
			if (value < 0)
				error = Messages.NegativeValue;
			sum += value;
			result.add(value);
		}
		_sumLabel.setText(Messages.Sum + ": " + FORMAT.format(sum));
		if (error.isEmpty() && Math.abs(sum - 1) > TOLERANCE)
			error = Messages.TheSumMustBeOne;
		_errorLabel.setText(error);
		if (!error.isEmpty())
			return null;
		// Within the tolerance the weights are scaled to sum exactly one.
		for (int i = 0; i < result.size(); i++)
			result.set(i, result.get(i) / sum);
		return result;
	}

	private void validate() {
		Button accept = getButton(ACCEPT);
		if (accept != null)
			accept.setEnabled(parse(currentTexts()) != null);
	}

	@Override
	protected void buttonPressed(int buttonId) {
		if (buttonId == ACCEPT) {
			_texts.put(_key, currentTexts());
			boolean perElement = valuesPerElement() && !_sameValuesButton.getSelection();
			Map<String, List<Double>> result = new HashMap<String, List<Double>>();
			for (String key : _texts.keySet()) {
				// With the same values for all, only the default weights are kept.
				if (key != null && !perElement)
					continue;
				List<Double> weights = parse(_texts.get(key));
				if (weights == null) {
					// The refused weights are shown with their reason, and the dialog stays open.
					showKey(key);
					return;
				}
				result.put(key, weights);
			}
			_weights = result;
		}
		setReturnCode(buttonId);
		close();
	}

	@Override
	protected void handleShellCloseEvent() {
		setReturnCode(CANCEL);
		close();
	}

	/**
	 * The accepted weights; before accepting, the weights given to the constructor.
	 */
	public Map<String, List<Double>> getWeights() {
		return _weights;
	}
}
