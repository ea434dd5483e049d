package miriro.rcp.dialogs;

import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

import miriro.rcp.nl.Messages;
import miriro.valuation.domain.Activator;
import miriro.valuation.domain.DomainFactory;
import miriro.valuation.domain.fuzzyset.FuzzySet;
import miriro.valuation.domain.fuzzyset.UnbalancedInfo;

import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * Editor of an unbalanced linguistic term set, shared by UnbalancedDialog and the unbalanced
 * domain wizard page. The user gives the label names, the number of labels left of the central one
 * (SL) and the density of each side; the labels right of it (SR) are the rest. Every change
 * rebuilds the domain with DomainFactory.buildUnbalancedDomain, shows the linguistic hierarchy it
 * took and where each label lies in it, and runs the listener.
 */
public class UnbalancedEditor {

	private DomainFactory _domainFactory;
	private FuzzySet _domain;
	private Runnable _listener;
	private boolean _building;

	private Composite _container;
	private Text _labelsText;
	private ControlDecoration _labelsTextControlDecoration;
	private Label _cardinalityLabel;
	private Spinner _slSpinner;
	private Combo _slDensityCombo;
	private Label _srLabel;
	private Combo _srDensityCombo;
	private Label _initialGranularityLabel;
	private Label _lhLabel;
	private Table _labelsTable;

	/**
	 * Builds the editor in parent, which must have a GridLayout.
	 * 
	 * @param domain
	 *            an unbalanced domain whose description fills the fields, or null
	 * @param listener
	 *            run after each rebuild of the domain by the user
	 */
	public UnbalancedEditor(Composite parent, FuzzySet domain, Runnable listener) {
		_domainFactory = Activator.getActivator().getDomainFactory();
		_listener = listener;

		_container = new Composite(parent, SWT.NONE);
		_container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		GridLayout containerLayout = new GridLayout(4, false);
		containerLayout.marginWidth = 0;
		_container.setLayout(containerLayout);

		Label labelsLabel = new Label(_container, SWT.NONE);
		labelsLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 4, 1));
		labelsLabel.setFont(SWTResourceManager.getFont("Cantarell", 11, SWT.BOLD));
		labelsLabel.setText(Messages.LabelsOfUnbalancedScale);

		_labelsText = new Text(_container, SWT.BORDER);
		GridData labelsTextData = new GridData(SWT.FILL, SWT.CENTER, true, false, 4, 1);
		labelsTextData.horizontalIndent = 8;
		_labelsText.setLayoutData(labelsTextData);
		_labelsText.setToolTipText(Messages.InsertLabelNamesColonIsLabelSeparator);
		_labelsTextControlDecoration = new ControlDecoration(_labelsText, SWT.LEFT | SWT.TOP);
		_labelsTextControlDecoration.setImage(FieldDecorationRegistry.getDefault()
				.getFieldDecoration(FieldDecorationRegistry.DEC_ERROR).getImage());

		_cardinalityLabel = createInfo(Messages.NumberOfLabelsOfUnbalancedScale);

		new Label(_container, SWT.NONE).setText(Messages.LeftSideSL);
		_slSpinner = new Spinner(_container, SWT.BORDER);
		_slSpinner.setMinimum(1);
		_slSpinner.setMaximum(1);
		new Label(_container, SWT.NONE).setText(Messages.DensitySL);
		_slDensityCombo = createDensityCombo();

		new Label(_container, SWT.NONE).setText(Messages.RightSideSR);
		_srLabel = new Label(_container, SWT.NONE);
		_srLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		new Label(_container, SWT.NONE).setText(Messages.DensitySR);
		_srDensityCombo = createDensityCombo();

		_initialGranularityLabel = createInfo(Messages.InitialGranularityOfLH);
		_lhLabel = createInfo(Messages.LH);

		_labelsTable = new Table(_container, SWT.BORDER | SWT.FULL_SELECTION);
		GridData tableData = new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1);
		tableData.heightHint = 80;
		_labelsTable.setLayoutData(tableData);
		_labelsTable.setHeaderVisible(true);
		_labelsTable.setLinesVisible(true);
		TableColumn column = new TableColumn(_labelsTable, SWT.NONE);
		column.setText(Messages.Label);
		column.setWidth(150);
		column = new TableColumn(_labelsTable, SWT.NONE);
		column.setText(Messages.LH_S);
		column.setWidth(250);

		if (domain != null) {
			StringBuilder names = new StringBuilder();
			for (miriro.valuation.domain.fuzzyset.Label label : domain.getLabels()) {
				if (names.length() > 0) {
					names.append(":");
				}
				names.append(label.getName());
			}
			UnbalancedInfo info = domain.getUnbalancedInfo();
			_labelsText.setText(names.toString());
			_slSpinner.setMaximum(domain.cardinality());
			_slSpinner.setSelection(info.getSl());
			_slDensityCombo.select((info.getSlDensity() == UnbalancedInfo.EXTREME) ? 1 : 0);
			_srDensityCombo.select((info.getSrDensity() == UnbalancedInfo.EXTREME) ? 1 : 0);
		}

		hookListeners();
		build();
	}

	private Label createInfo(String text) {
		Label label = new Label(_container, SWT.NONE);
		label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
		label.setText(text);
		Label info = new Label(_container, SWT.NONE);
		info.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		return info;
	}

	/**
	 * Items in the order of the density codes, MIDDLE first.
	 */
	private Combo createDensityCombo() {
		Combo combo = new Combo(_container, SWT.READ_ONLY);
		combo.setItems(new String[] { Messages.Middle, Messages.Extreme });
		combo.select(0);
		return combo;
	}

	private int getDensity(Combo combo) {
		return (combo.getSelectionIndex() == 1) ? UnbalancedInfo.EXTREME : UnbalancedInfo.MIDDLE;
	}

	private void hookListeners() {
		_labelsText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				rebuild();
			}
		});
		_slSpinner.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				rebuild();
			}
		});
		SelectionAdapter densityListener = new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				rebuild();
			}
		};
		_slDensityCombo.addSelectionListener(densityListener);
		_srDensityCombo.addSelectionListener(densityListener);
	}

	/**
	 * Each side needs a label, so SL runs from 1 to the number of labels minus 2. Resizing the
	 * spinner can fire its own listener, so a rebuild started meanwhile returns at once.
	 */
	private void build() {
		_building = true;

		String msg = "";
		_domain = null;
		String[] names = _labelsText.getText().isEmpty() ? new String[0] : _labelsText.getText().split(":");
		int sl = Math.min(_slSpinner.getSelection(), Math.max(1, names.length - 2));
		int sr = Math.max(0, names.length - 1 - sl);
		_slSpinner.setMaximum(Math.max(1, names.length - 2));
		_slSpinner.setSelection(sl);

		if (names.length == 0) {
			msg = Messages.EmptyDomain;
		} else {
			try {
				_domain = _domainFactory.buildUnbalancedDomain(names, sl, getDensity(_slDensityCombo), sr,
						getDensity(_srDensityCombo));
			} catch (IllegalArgumentException iae) {
				msg = (iae.getMessage() != null) ? iae.getMessage() : Messages.InvalidValue;
			}
		}

		_labelsTextControlDecoration.setDescriptionText(msg);
		if (msg.isEmpty()) {
			_labelsTextControlDecoration.hide();
		} else {
			_labelsTextControlDecoration.show();
		}

		_cardinalityLabel.setText(Integer.toString(names.length));
		_srLabel.setText(Integer.toString(sr));
		refreshRepresentation();
		_building = false;
	}

	private void rebuild() {
		if (!_building) {
			build();
			_listener.run();
		}
	}

	/**
	 * Each label is listed with its place in the hierarchy, Si^n for label i of the level of n
	 * labels, as the rating's representation step writes it; a bridge label lies in two levels.
	 */
	private void refreshRepresentation() {
		_labelsTable.removeAll();
		_initialGranularityLabel.setText("");
		_lhLabel.setText("");

		if (_domain != null) {
			UnbalancedInfo info = _domain.getUnbalancedInfo();
			int[] lh = info.getLH();
			_lhLabel.setText(Arrays.toString(lh));
			if (lh.length > 0) {
				_initialGranularityLabel.setText(Integer.toString(lh[0]));
			}

			for (int k = 0; k < _domain.cardinality(); k++) {
				StringBuilder representation = new StringBuilder();
				Map<Integer, Integer> levels = new TreeMap<Integer, Integer>(info.getLabel(k));
				for (Map.Entry<Integer, Integer> level : levels.entrySet()) {
					if (representation.length() > 0) {
						representation.append(" ").append(Messages.or).append(" ");
					}
					representation.append(Messages.S).append(level.getValue()).append("^").append(level.getKey());
				}
				if (levels.size() > 1) {
					representation.append(" (").append(Messages.Brid).append(")");
				}
				TableItem item = new TableItem(_labelsTable, SWT.NONE);
				item.setText(0, _domain.getLabel(k).getName());
				item.setText(1, representation.toString());
			}
		}
		_container.layout();
	}

	/**
	 * The domain of the current description, or null while it is invalid.
	 */
	public FuzzySet getDomain() {
		return _domain;
	}

}
