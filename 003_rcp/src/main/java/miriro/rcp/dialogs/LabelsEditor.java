package miriro.rcp.dialogs;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.List;

import miriro.rcp.nl.Messages;
import miriro.valuation.domain.fuzzyset.IMembershipFunction;
import miriro.valuation.domain.fuzzyset.TrapezoidalMembershipFunction;

import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * Editor of the labels of a linguistic domain, shared by the fuzzy set dialogs and the manual
 * generation wizard pages. It shows the labels in a table and the fields of one label: its name
 * and its trapezoidal semantic (a, b, c, d) on [0,1]. Add, Modify and Remove change the given list,
 * kept in ascending order of semantic, and then run the listener.
 */
public class LabelsEditor {

	private final static DecimalFormat FORMAT = new DecimalFormat("0.00#");

	private List<miriro.valuation.domain.fuzzyset.Label> _labels;
	private Runnable _listener;

	private Composite _container;
	private Text _nameText;
	private Text[] _valueTexts;
	private ControlDecoration _nameDecoration;
	private ControlDecoration _valuesDecoration;
	private Button _addButton;
	private Button _modifyButton;
	private Button _removeButton;
	private Table _labelsTable;

	/**
	 * Builds the editor in parent, which must have a GridLayout.
	 * 
	 * @param labels
	 *            the list edited in place
	 * @param listener
	 *            run after each change of the list
	 */
	public LabelsEditor(Composite parent, List<miriro.valuation.domain.fuzzyset.Label> labels, Runnable listener) {
		_labels = labels;
		_listener = listener;

		_container = new Composite(parent, SWT.NONE);
		_container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		GridLayout containerLayout = new GridLayout(5, false);
		containerLayout.marginWidth = 0;
		_container.setLayout(containerLayout);

		Label labelsLabel = new Label(_container, SWT.NONE);
		labelsLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 5, 1));
		labelsLabel.setFont(SWTResourceManager.getFont("Cantarell", 11, SWT.BOLD));
		labelsLabel.setText(Messages.Labels);

		Label nameLabel = new Label(_container, SWT.NONE);
		nameLabel.setText(Messages.LabelName);
		_nameText = new Text(_container, SWT.BORDER);
		GridData nameTextData = new GridData(SWT.FILL, SWT.CENTER, true, false, 4, 1);
		nameTextData.horizontalIndent = 8;
		_nameText.setLayoutData(nameTextData);
		_nameDecoration = createExceptionDecorator(_nameText);

		Label semanticLabel = new Label(_container, SWT.NONE);
		semanticLabel.setText(Messages.Trapezoidal + " (a, b, c, d)");
		_valueTexts = new Text[4];
		for (int i = 0; i < _valueTexts.length; i++) {
			_valueTexts[i] = new Text(_container, SWT.BORDER);
			GridData valueTextData = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
			valueTextData.horizontalIndent = 8;
			valueTextData.widthHint = 50;
			_valueTexts[i].setLayoutData(valueTextData);
		}
		_valuesDecoration = createExceptionDecorator(_valueTexts[0]);

		Composite buttons = new Composite(_container, SWT.NONE);
		buttons.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 5, 1));
		buttons.setLayout(new GridLayout(3, true));
		_addButton = new Button(buttons, SWT.PUSH);
		_addButton.setText(Messages.AddLabel);
		_addButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		_modifyButton = new Button(buttons, SWT.PUSH);
		_modifyButton.setText(Messages.ModifyLabel);
		_modifyButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		_removeButton = new Button(buttons, SWT.PUSH);
		_removeButton.setText(Messages.RemoveLabel);
		_removeButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		_labelsTable = new Table(_container, SWT.BORDER | SWT.FULL_SELECTION | SWT.SINGLE);
		GridData tableData = new GridData(SWT.FILL, SWT.FILL, true, true, 5, 1);
		tableData.heightHint = 80;
		_labelsTable.setLayoutData(tableData);
		_labelsTable.setHeaderVisible(true);
		_labelsTable.setLinesVisible(true);
		TableColumn column = new TableColumn(_labelsTable, SWT.NONE);
		column.setText(Messages.Label);
		column.setWidth(150);
		column = new TableColumn(_labelsTable, SWT.NONE);
		column.setText(Messages.Semantic);
		column.setWidth(250);

		hookListeners();
		refreshTable(-1);
	}

	private void hookListeners() {
		ModifyListener modifyListener = new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				refreshState();
			}
		};
		_nameText.addModifyListener(modifyListener);
		for (Text text : _valueTexts) {
			text.addModifyListener(modifyListener);
		}

		_labelsTable.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The fields take the selected label, ready to be modified.
				int pos = _labelsTable.getSelectionIndex();
				if (pos >= 0) {
					double[] limits = getLimits(_labels.get(pos));
					_nameText.setText(_labels.get(pos).getName());
					for (int i = 0; i < _valueTexts.length; i++) {
						_valueTexts[i].setText(Double.toString(limits[i]));
					}
				}
				refreshState();
			}
		});

		_addButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				refreshTable(insert(buildLabel()));
				_listener.run();
			}
		});

		_modifyButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The label is built before the old one is removed, while the fields still hold it.
				miriro.valuation.domain.fuzzyset.Label label = buildLabel();
				_labels.remove(_labelsTable.getSelectionIndex());
				refreshTable(insert(label));
				_listener.run();
			}
		});

		_removeButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				_labels.remove(_labelsTable.getSelectionIndex());
				refreshTable(-1);
				_listener.run();
			}
		});
	}

	private ControlDecoration createExceptionDecorator(Text text) {
		ControlDecoration controlDecoration = new ControlDecoration(text, SWT.LEFT | SWT.TOP);
		controlDecoration.setImage(FieldDecorationRegistry.getDefault()
				.getFieldDecoration(FieldDecorationRegistry.DEC_ERROR).getImage());
		return controlDecoration;
	}

	/**
	 * Same rule as the wizard pages: an empty text hides the decoration and means valid.
	 */
	private boolean validate(ControlDecoration controlDecoration, String text) {
		controlDecoration.setDescriptionText(text);
		if (text.isEmpty()) {
			controlDecoration.hide();
			return true;
		} else {
			controlDecoration.show();
			return false;
		}
	}

	/**
	 * Checks the name against every label except the one at ignore (-1 for none).
	 */
	private String validateName(int ignore) {
		String name = _nameText.getText();

		if (name.isEmpty()) {
			return Messages.EmptyName;
		} else if (name.contains(":")) {
			return Messages.ColonIsAnInvalidCharacter;
		}
		for (int i = 0; i < _labels.size(); i++) {
			if ((i != ignore) && _labels.get(i).getName().equals(name)) {
				return Messages.DuplicateName;
			}
		}
		return "";
	}

	/**
	 * Each value must be a number in [0,1] and not lower than the previous one, so a <= b <= c <= d.
	 * A comma is read as the decimal point.
	 */
	private String validateValues() {
		double previous = 0;

		for (int i = 0; i < _valueTexts.length; i++) {
			String text = _valueTexts[i].getText().trim();
			if (text.isEmpty()) {
				return Messages.EmptyValue;
			}

			double value;
			try {
				value = Double.parseDouble(text.replace(',', '.'));
			} catch (NumberFormatException nfe) {
				return Messages.InvalidValue;
			}
			if ((value < 0) || (value > 1)) {
				return Messages.InvalidValue;
			} else if (value < previous) {
				return Messages.ValueLowerThanThePrevious;
			}
			previous = value;
		}
		return "";
	}

	/**
	 * Add needs a name no label has; Modify also accepts the selected label's own name.
	 */
	private void refreshState() {
		int selected = _labelsTable.getSelectionIndex();
		String addName = validateName(-1);
		String modifyName = (selected >= 0) ? validateName(selected) : addName;
		boolean validValues = validate(_valuesDecoration, validateValues());

		validate(_nameDecoration, addName.isEmpty() ? "" : modifyName);
		_addButton.setEnabled(validValues && addName.isEmpty());
		_modifyButton.setEnabled(validValues && (selected >= 0) && modifyName.isEmpty());
		_removeButton.setEnabled(selected >= 0);
	}

	private void refreshTable(int selection) {
		_labelsTable.removeAll();
		for (miriro.valuation.domain.fuzzyset.Label label : _labels) {
			double[] limits = getLimits(label);
			TableItem item = new TableItem(_labelsTable, SWT.NONE);
			item.setText(0, label.getName());
			item.setText(1, "(" + FORMAT.format(limits[0]) + ", " + FORMAT.format(limits[1]) + ", "
					+ FORMAT.format(limits[2]) + ", " + FORMAT.format(limits[3]) + ")");
		}
		if (selection >= 0) {
			_labelsTable.setSelection(selection);
		}
		refreshState();
	}

	private miriro.valuation.domain.fuzzyset.Label buildLabel() {
		double[] limits = new double[_valueTexts.length];
		for (int i = 0; i < limits.length; i++) {
			limits[i] = Double.parseDouble(_valueTexts[i].getText().trim().replace(',', '.'));
		}
		return new miriro.valuation.domain.fuzzyset.Label(_nameText.getText(),
				new TrapezoidalMembershipFunction(limits[0], limits[1], limits[2], limits[3]));
	}

	/**
	 * Inserts the label before the first one whose semantic (a, b, c, d) is greater, so the label
	 * indexes follow the semantics.
	 * 
	 * @return the position of the label
	 */
	private int insert(miriro.valuation.domain.fuzzyset.Label label) {
		double[] limits = getLimits(label);
		int pos = 0;

		while (pos < _labels.size() && Arrays.compare(getLimits(_labels.get(pos)), limits) <= 0) {
			pos++;
		}
		_labels.add(pos, label);
		return pos;
	}

	private static double[] getLimits(miriro.valuation.domain.fuzzyset.Label label) {
		IMembershipFunction semantic = label.getSemantic();
		return new double[] { semantic.getCoverage().getMin(), semantic.getCenter().getMin(),
				semantic.getCenter().getMax(), semantic.getCoverage().getMax() };
	}

}
