package miriro.rcp.dialogs;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import miriro.dmp.framework.elements.ProblemElement;
import miriro.rcp.nl.Messages;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * Dialog for the fuzzy densities of the Choquet integral, one density in [0, 1] per son of the
 * edited element. The operator builds the lambda fuzzy measure from them, so they need not sum
 * one. open() returns 100 on accept and 102 on cancel.
 */
public class ChoquetIntegralWeightsDialog extends Dialog {

	public static final int ACCEPT = 100;
	public static final int CANCEL = 102;
	private static final DecimalFormat FORMAT = new DecimalFormat("0.######",
			DecimalFormatSymbols.getInstance(Locale.ENGLISH));

	private ProblemElement[] _elements;
	private List<Double> _weights;
	private String _elementType;
	private String _elementId;
	private Text[] _weightsTexts;
	private Label _errorLabel;

	/**
	 * Densities start as 1/n each, which makes the measure additive.
	 */
	public ChoquetIntegralWeightsDialog(Shell parentShell, ProblemElement[] elements, int mode,
			String elementType, String elementId) {
		this(parentShell, elements, null, mode, elementType, elementId);
	}

	/**
	 * @param weights
	 *            the densities stored until now, one per son, or null
	 * @param mode
	 *            given as 1 by every caller; not used
	 */
	public ChoquetIntegralWeightsDialog(Shell parentShell, ProblemElement[] elements, List<Double> weights,
			int mode, String elementType, String elementId) {
		super(parentShell);
		_elements = elements;
		_weights = weights;
		_elementType = elementType;
		_elementId = elementId;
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

		Label header = new Label(container, SWT.NONE);
		header.setFont(SWTResourceManager.getFont("Cantarell", 10, SWT.BOLD));
		header.setText(_elementType);
		header = new Label(container, SWT.NONE);
		header.setFont(SWTResourceManager.getFont("Cantarell", 10, SWT.BOLD));
		header.setText(Messages.value);

		boolean stored = _weights != null && _weights.size() == _elements.length;
		ModifyListener modifyListener = new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				Button accept = getButton(ACCEPT);
				if (accept != null)
					accept.setEnabled(parse() != null);
			}
		};
		_weightsTexts = new Text[_elements.length];
		for (int i = 0; i < _elements.length; i++) {
			new Label(container, SWT.NONE).setText(_elements[i].getId());
			_weightsTexts[i] = new Text(container, SWT.BORDER);
			GridData gridData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
			gridData.widthHint = 90;
			_weightsTexts[i].setLayoutData(gridData);
			_weightsTexts[i].setText(FORMAT.format(stored ? _weights.get(i) : 1d / _elements.length));
			_weightsTexts[i].addModifyListener(modifyListener);
		}

		_errorLabel = new Label(container, SWT.NONE);
		_errorLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		_errorLabel.setForeground(container.getDisplay().getSystemColor(SWT.COLOR_RED));
		return container;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, ACCEPT, IDialogConstants.OK_LABEL, true);
		createButton(parent, CANCEL, IDialogConstants.CANCEL_LABEL, false);
	}

	@Override
	protected Point getInitialSize() {
		// At least what the contents need, whose fonts may be larger than the sizes here assume.
		Point size = super.getInitialSize();
		return new Point(Math.max(400, size.x), Math.max(170 + 32 * _elements.length, size.y));
	}

	/**
	 * Reads the densities. Returns null and shows the reason when a text is not a number, a
	 * density is negative or a density is greater than one, or when the densities give no fuzzy
	 * measure (they sum less than one and fewer than two are positive).
	 */
	private List<Double> parse() {
		List<Double> result = new LinkedList<Double>();
		String error = "";
		double sum = 0;
		int positive = 0;
		for (Text text : _weightsTexts) {
			double value;
			try {
				value = Double.parseDouble(text.getText().trim().replace(',', '.'));
			} catch (NumberFormatException e) {
				value = Double.NaN;
			}
			if (value < 0)
				error = Messages.NegativeValue;
			else if (!(value <= 1))
				error = Messages.InvalidValue;
			result.add(value);
			sum += value;
			if (value > 0)
				positive++;
		}
		if (error.isEmpty() && sum < 1 - 1e-12 && positive < 2)
			error = Messages.IllegalValues;
		_errorLabel.setText(error);
		if (!error.isEmpty())
			return null;
		return result;
	}

	@Override
	protected void buttonPressed(int buttonId) {
		if (buttonId == ACCEPT) {
			List<Double> weights = parse();
			if (weights == null)
				return;
			_weights = weights;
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
	 * The accepted densities; before accepting, the densities given to the constructor.
	 */
	public List<Double> getWeights() {
		return _weights;
	}
}
