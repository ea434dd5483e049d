/*
 * Asks the rating view's method, under this step's name and with the problem, for a FuzzySet
 * domain, then fills four info labels, a three-column label table and two charts from it and its
 * UnbalancedInfo. The result is cached in _domain: activate() computes only when it is null, and
 * clear() sets it to null so the next activate() asks again. Both charts are rebuilt after each
 * computation and whenever their panels are resized, reading _domain as it is at that moment.
 */
package miriro.rcp.views.rating.steps.calculaterepresentation;

import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

import miriro.dmp.framework.method.Method;
import miriro.rcp.charts.FuzzySetChart;
import miriro.rcp.charts.LHChart;
import miriro.rcp.nl.Messages;
import miriro.rcp.views.rating.RatingView;
import miriro.rcp.views.rating.steps.Step;
import miriro.valuation.domain.fuzzyset.FuzzySet;
import miriro.valuation.domain.fuzzyset.UnbalancedInfo;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * Step that asks the selected method for the unbalanced term set of the problem and shows its
 * representation in a linguistic hierarchy: the LH levels, and for each label the term of a level
 * that represents it, plus a second term when the label is a bridge between two levels.
 */
public class CalculateRepresentationStep extends Step {

	private static final String DESCRIPTION = Messages.CalculateRepresentation;
	private CTabFolder _container;
	/**
	 * Null means not computed yet, or cleared; activate() uses this to decide whether to ask the
	 * method.
	 */
	private FuzzySet _domain = null;
	private Label _domainLabel;
	private Label _lhLabel;
	private Label _slLabel;
	private Label _srLabel;
	private TableViewer _labelsViewer;
	private Composite _domainChartPanel;
	private Composite _lhChartPanel;
	/**
	 * Rebuilt on every refresh; the composite of the previous chart is disposed first.
	 */
	private FuzzySetChart _domainChart;
	/**
	 * Null whenever there is no domain to draw.
	 */
	private LHChart _lhChart;

	private CalculateRepresentationStep() {
		super("Calculate representation", DESCRIPTION);
	}

	public CalculateRepresentationStep(RatingView viewPart, CTabFolder container) {
		this();
		_viewPart = viewPart;
		_container = container;
	}

	@Override
	public void create() {
		// A rebuilt panel starts from scratch, so the next activate() recomputes and the refresh
		// methods do not try to dispose charts of the old panel.
		_domain = null;
		_domainChart = null;
		_lhChart = null;
		// Two grid columns: the info panel spans both, and the label table and the charts sit side
		// by side below it.
		createPanel(_viewPart, _container, 2);
		GridLayout layout = (GridLayout) _panel.getLayout();
		layout.marginLeft = 20;
		layout.marginRight = 20;
		layout.marginBottom = 15;
		layout.marginTop = 20;

		Composite infoPanel = new Composite(_panel, SWT.NONE);
		infoPanel.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
		infoPanel.setLayout(new GridLayout(2, false));
		Label features = new Label(infoPanel, SWT.NONE);
		features.setFont(SWTResourceManager.getFont("Cantarell", 11, SWT.BOLD));
		features.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		features.setText(Messages.LHFeatures);
		_domainLabel = createInfo(infoPanel, Messages.SourceDomain);
		_lhLabel = createInfo(infoPanel, Messages.LH);
		_slLabel = createInfo(infoPanel, Messages.LeftSideSL);
		_srLabel = createInfo(infoPanel, Messages.RightSideSR);

		_labelsViewer = new TableViewer(_panel, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
		_labelsViewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		_labelsViewer.getTable().setHeaderVisible(true);
		_labelsViewer.getTable().setLinesVisible(true);
		_labelsViewer.setContentProvider(ArrayContentProvider.getInstance());
		// Three columns, each reading slot pos of a String[] row: label name, LH term, bridge
		// term.
		for (int i = 0; i < 3; i++) {
			final int pos = i;
			TableViewerColumn column = new TableViewerColumn(_labelsViewer, SWT.NONE);
			column.getColumn().setText(new String[] { Messages.Label, Messages.LH_S, Messages.Brid }[i]);
			column.getColumn().setWidth(100);
			column.setLabelProvider(new ColumnLabelProvider() {
				@Override
				public String getText(Object element) {
					return ((String[]) element)[pos];
				}
			});
		}

		Composite chartsPanel = new Composite(_panel, SWT.NONE);
		chartsPanel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		chartsPanel.setLayout(new GridLayout(1, false));
		_domainChartPanel = new Composite(chartsPanel, SWT.NONE);
		_domainChartPanel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		// Each resize rebuilds the chart at the panel's new size; the first resize comes when the
		// layout first sizes the panel.
		_domainChartPanel.addControlListener(new ControlAdapter() {
			@Override
			public void controlResized(ControlEvent e) {
				refreshDomainChart();
			}
		});
		_lhChartPanel = new Composite(chartsPanel, SWT.NONE);
		_lhChartPanel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		_lhChartPanel.addControlListener(new ControlAdapter() {
			@Override
			public void controlResized(ControlEvent e) {
				refreshLHChart();
			}
		});

		_panel.setVisible(false);
	}

	/**
	 * Adds a bold caption and an empty value label, and returns the value label so
	 * calculateRepresentation can set its text later.
	 */
	private Label createInfo(Composite infoPanel, String text) {
		Label name = new Label(infoPanel, SWT.NONE);
		name.setFont(SWTResourceManager.getFont("Cantarell", 10, SWT.BOLD));
		name.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));
		name.setText(text);
		Label value = new Label(infoPanel, SWT.NONE);
		value.setFont(SWTResourceManager.getFont("Cantarell", 10, SWT.NONE));
		value.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		return value;
	}

	/**
	 * The term of position pos in the level of size levelSize, e.g. s2^5.
	 */
	private String term(int levelSize, int pos) {
		return Messages.S + pos + "^" + levelSize; //$NON-NLS-1$
	}

	private void calculateRepresentation() {
		Method method = _viewPart.getMethod();
		// The method returns either the FuzzySet to represent or null, which leaves the step not
		// completed.
		_domain = (FuzzySet) method.step(_name, _problem);
		if (_domain != null) {
			UnbalancedInfo info = _domain.getUnbalancedInfo();
			_domainLabel.setText(_domain.summary());
			_lhLabel.setText(Arrays.toString(info.getLH()));
			_slLabel.setText(Integer.toString(info.getSl()));
			_srLabel.setText(Integer.toString(info.getSr()));
			// One row per label of the domain.
			String[][] rows = new String[_domain.cardinality()][];
			for (int k = 0; k < rows.length; k++) {
				// Levels in ascending size: a bridge label gets its term of the larger level last.
				Map<Integer, Integer> levels = new TreeMap<Integer, Integer>(info.getLabel(k));
				String[] row = new String[] { _domain.getLabel(k).getName(), "", "" }; //$NON-NLS-1$ //$NON-NLS-2$
				int column = 1;
				for (Integer levelSize : levels.keySet())
					if (column < row.length)
						row[column++] = term(levelSize, levels.get(levelSize));
				rows[k] = row;
			}
			_labelsViewer.setInput(rows);
			for (TableColumn column : _labelsViewer.getTable().getColumns())
				column.pack();
			_completed = true;
		} else {
			_domainLabel.setText(""); //$NON-NLS-1$
			_lhLabel.setText(""); //$NON-NLS-1$
			_slLabel.setText(""); //$NON-NLS-1$
			_srLabel.setText(""); //$NON-NLS-1$
			_labelsViewer.setInput(null);
			_completed = false;
		}
		// The value labels' text length changes, so the info panel is laid out again.
		_domainLabel.getParent().layout();
		// Both charts are rebuilt on either branch, so they always show the current domain or its
		// absence.
		refreshDomainChart();
		refreshLHChart();
		_viewPart.modifyState();
	}

	private void refreshDomainChart() {
		// The old chart's composite lives in the same panel, so it is disposed before the new one
		// is created.
		if (_domainChart != null)
			_domainChart.getChartComposite().dispose();
		Point size = _domainChartPanel.getSize();
		_domainChart = new FuzzySetChart(_domain, _domainChartPanel, size.x, size.y, SWT.BORDER);
	}

	private void refreshLHChart() {
		// The LH chart is disposed and set to null first, so with no domain the panel is left
		// empty.
		if (_lhChart != null) {
			_lhChart.dispose();
			_lhChart = null;
		}
		if (_domain != null) {
			Point size = _lhChartPanel.getSize();
			_lhChart = new LHChart(_domain.getUnbalancedInfo().getLH(), _lhChartPanel, size.x, size.y - 1);
		}
	}

	@Override
	public void activate() {
		// The method is asked again only after a clear(), when an earlier step has changed.
		if (_domain == null)
			calculateRepresentation();
		_panel.setVisible(true);
	}

	@Override
	public void clear() {
		// Widgets and charts keep their content until the next activate(), which recomputes
		// because the domain is now null.
		_domain = null;
		_completed = false;
		_viewPart.modifyState();
		_viewPart.clearNextStep(this);
	}
}
