/*
 * Lists the fuzzy-set domains used by leaf alternatives, criteria and experts in a table, together
 * with an optional generated unified domain, and lets the user pick one as the unified domain of
 * the rating method. generateLH builds the table rows: it sorts them by cardinality, gives each a
 * level label, and it runs both at creation and on clear. The table's selection listener stores
 * the chosen FuzzySet, marks the step completed or not, passes the value to the Method and redraws
 * the chart through refreshDomainChart. create must run first, because generateLH and the chart
 * code use the widgets it builds.
 */
package miriro.rcp.views.rating.steps.selectresultsdomain;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import miriro.dmp.adjustments.ElementsDomains;
import miriro.dmp.framework.domains.FrameworkDomains;
import miriro.dmp.framework.elements.ElementManager;
import miriro.dmp.framework.elements.ProblemElement;
import miriro.dmp.framework.elements.ProblemElementType;
import miriro.dmp.framework.method.Method;
import miriro.rcp.charts.DomainChart;
import miriro.rcp.charts.FuzzySetChart;
import miriro.rcp.nl.Messages;
import miriro.rcp.views.rating.RatingView;
import miriro.rcp.views.rating.steps.Step;
import miriro.valuation.domain.Activator;
import miriro.valuation.domain.DomainFactory;
import miriro.valuation.domain.IDomain;
import miriro.valuation.domain.fuzzyset.FuzzySet;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.wb.swt.SWTResourceManager;

public class SelectUnifiedDomainStep extends Step {

	/**
	 * Orders domain rows by their first slot, which must still hold the Integer cardinality when
	 * sorting happens.
	 */
	private class MyComparator implements Comparator<Object[]> {
		@Override
		public int compare(Object[] o1, Object[] o2) {
			return Double.compare((Integer) o1[0], (Integer) o2[0]);
		}
	}

	private static final String DESCRIPTION = Messages.SelectTheUnifiedDomain;
	/**
	 * The domain picked in the table, or null when nothing is selected or after clear.
	 */
	private FuzzySet _unifiedDomain;
	/**
	 * Chart that is rebuilt on every refresh; the old one's composite is disposed before a new one
	 * is made.
	 */
	private DomainChart _domainChart = null;
	/**
	 * Created lazily on the first refresh and kept afterwards as the parent of each new chart.
	 */
	private Composite _domainChartComposite;

	private Composite _validDomainsPanel;
	private TableViewer _validDomainsViewer;
	private Composite _selectedDomainPanel;
	/**
	 * Rows of the form {level, name, domain}; slot 0 starts as an Integer cardinality and becomes
	 * a label string after sorting.
	 */
	private List<Object[]> _domains;
	/**
	 * Names already listed, used to skip duplicates and to keep the generated domain's name
	 * unique.
	 */
	private Set<String> _domainsNames;
	private FrameworkDomains _frameworkDomains;
	private MyComparator _comparator = new MyComparator();
	private TableViewerColumn _descriptionColumn;
	private TableViewerColumn _nameColumn;
	private TableViewerColumn _levelColumn;
	private CTabFolder _container;

	/**
	 * _framework is read here, so the inherited field must already be set when this runs.
	 */
	private SelectUnifiedDomainStep() {
		super("Select unified domain", DESCRIPTION); //$NON-NLS-1$
		_frameworkDomains = _framework.getFrameworkDomains();
	}

	public SelectUnifiedDomainStep(RatingView viewPart, CTabFolder container) {
		this();
		_viewPart = viewPart;
		_container = container;
	}

	@Override
	public void create() {
		// Two-column panel: the domain table on the left and the selected-domain chart on the
		// right.
		createPanel(_viewPart, _container, 2);
		GridLayout layout = (GridLayout) _panel.getLayout();

		// Each paint rebuilds the chart and shows the panel, which create leaves hidden at its
		// end.
		_panel.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				refreshDomainChart();
				_panel.setVisible(true);
			}
		});

		layout.marginLeft = 0;
		layout.marginRight = 10;
		layout.marginBottom = 40;

		createValidDomainsPanel();
		createSelectedDomainPanel();
		_panel.setVisible(false);
	}

	private void createValidDomainsPanel() {
		_validDomainsPanel = new Composite(_panel, SWT.NONE);
		_validDomainsPanel.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1));
		_validDomainsPanel.setLayout(new GridLayout(1, false));

		Label title = new Label(_validDomainsPanel, SWT.NONE);
		title.setFont(SWTResourceManager.getFont("Cantarell", 11, SWT.BOLD)); //$NON-NLS-1$
		title.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false, 1, 1));
		title.setText(Messages.ValidDomains);

		_validDomainsViewer = new TableViewer(_validDomainsPanel, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gridData.heightHint = 250;
		_validDomainsViewer.getTable().setLayoutData(gridData);
		_validDomainsViewer.getTable().setHeaderVisible(true);

		_validDomainsViewer.setContentProvider(new IStructuredContentProvider() {
			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			}

			public void dispose() {
			}

			// The input is the Object[][] that generateLH sets, so each element is one row.
			public Object[] getElements(Object inputElement) {
				return (Object[][]) inputElement;
			}
		});

		_levelColumn = new TableViewerColumn(_validDomainsViewer, SWT.NONE);
		_levelColumn.getColumn().setWidth(100);
		_levelColumn.getColumn().setText(Messages.Level);
		_levelColumn.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// The cast holds because generateLH replaces the Integer cardinality with a label
				// string before setting the input.
				return (String) ((Object[]) element)[0];
			}
		});

		_nameColumn = new TableViewerColumn(_validDomainsViewer, SWT.NONE);
		_nameColumn.getColumn().setWidth(100);
		_nameColumn.getColumn().setText(Messages.Name);
		_nameColumn.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return (String) ((Object[]) element)[1];
			}
		});

		_descriptionColumn = new TableViewerColumn(_validDomainsViewer, SWT.NONE);
		_descriptionColumn.getColumn().setWidth(100);
		_descriptionColumn.getColumn().setText(Messages.Description);
		_descriptionColumn.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// Describes the domain with its summary text.
				return ((FuzzySet) (((Object[]) element)[2])).summary();
			}
		});

		// Fills the table now, so the description column can be packed to fit its content.
		generateLH();
		_descriptionColumn.getColumn().pack();

		_validDomainsViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				ISelection selection = _validDomainsViewer.getSelection();
				Object firstElement = ((IStructuredSelection) selection).getFirstElement();
				Object selectedDomain = (firstElement == null) ? null : ((Object[]) firstElement)[2];
				// Steps after this one are cleared before the new choice is recorded, whether or
				// not a row is selected.
				_viewPart.clearNextStep(SelectUnifiedDomainStep.this);
				if (selectedDomain != null) {
					_completed = true;
					_unifiedDomain = (FuzzySet) selectedDomain;
					refreshDomainChart();
				} else {
					_completed = false;
					_unifiedDomain = null;
					refreshDomainChart();
				}
				modifySelectedDomain();
			}
		});

	}

	/**
	 * Passes the current choice, which may be null, to the method under this step's name, then
	 * tells the view that its state changed.
	 */
	private void modifySelectedDomain() {
		Method method = _viewPart.getMethod();
		method.step(_name, _unifiedDomain);
		_viewPart.modifyState();
	}

	private void createSelectedDomainPanel() {
		_selectedDomainPanel = new Composite(_panel, SWT.NONE);
		_selectedDomainPanel.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1));
		_selectedDomainPanel.setLayout(new GridLayout(1, false));

		Label title = new Label(_selectedDomainPanel, SWT.NONE);
		title.setFont(SWTResourceManager.getFont("Cantarell", 11, SWT.BOLD)); //$NON-NLS-1$
		title.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false, 1, 1));
		title.setText(Messages.SelectedDomain);

	}

	/**
	 * Hides the chart panel and frees the old chart's widgets, so that repeated refreshes do not
	 * stack charts.
	 */
	private void removeChart() {
		_selectedDomainPanel.setVisible(false);
		if (_domainChart != null) {
			_domainChart.getChartComposite().dispose();
			_domainChart = null;
		}

	}

	/**
	 * The chart is sized to the table's current size, so it matches the list beside it; it is
	 * built even when _unifiedDomain is null.
	 */
	private void refreshDomainChart() {
		removeChart();
		Point size = _validDomainsViewer.getTable().getSize();
		if (_domainChartComposite == null) {
			_domainChartComposite = new Composite(_selectedDomainPanel, SWT.NONE);
			GridData gridData = new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1);
			// The height hint is fixed to the table height at the moment the composite is first
			// created.
			gridData.heightHint = size.y;
			_domainChartComposite.setLayoutData(gridData);
			// Resizing the composite rebuilds the chart so it fills the new size.
			_domainChartComposite.addControlListener(new ControlAdapter() {
				@Override
				public void controlResized(ControlEvent e) {
					refreshDomainChart();
				}
			});
		}

		_selectedDomainPanel.setVisible(true);
		_domainChart = new FuzzySetChart(_unifiedDomain, _domainChartComposite, size.x, size.y, SWT.BORDER);

		_panel.layout();
	}

	public FuzzySet getUnifiedDomain() {
		return _unifiedDomain;
	}

	@Override
	public void activate() {
	}

	/**
	 * Rebuilds the rows; new input drops any selection, so the step is reset to not completed with
	 * no domain.
	 */
	@Override
	public void clear() {
		generateLH();
		_completed = false;
		_unifiedDomain = null;
		_viewPart.modifyState();
	}

	/**
	 * Goes through every combination of leaf alternative, criterion and expert, that is, elements
	 * without sons, and collects each distinct registered fuzzy-set domain those combinations use.
	 */
	private void generateLH() {
		_domains = new LinkedList<>();
		_domainsNames = new HashSet<>();
		int i = 1;
		ElementsDomains elementsDomains = _adjustments.getElementsDomains();
		ElementManager alternativesManager = _framework.getFrameworkElements()
				.getElementManager(ProblemElementType.Alternative);
		ElementManager criteriaManager = _framework.getFrameworkElements()
				.getElementManager(ProblemElementType.Criterion);
		ElementManager expertsManager = _framework.getFrameworkElements().getElementManager(ProblemElementType.Expert);
		// Names of all registered domains whose type string matches the FuzzySet class.
		String[] fuzzySetDomains = _frameworkDomains.getAllDomainsNames(FuzzySet.class.toString());
		boolean find = false;

		for (ProblemElement alternative : alternativesManager.getAll())
			if (alternativesManager.getElementSons(alternative).length == 0)
				for (ProblemElement criterion : criteriaManager.getAll())
					if (criteriaManager.getElementSons(criterion).length == 0)
						for (ProblemElement expert : expertsManager.getAll())
							if (expertsManager.getElementSons(expert).length == 0) {
								Object[] generateDomain = elementsDomains.generateDomain(expert, alternative,
										criterion);
								IDomain domain = (IDomain) generateDomain[1];

								// Look up the registered fuzzy set domain name of this domain
								i = 0;
								// Linear search for the registered name whose domain is the very
								// same object (reference equality) as the generated one.
								find = false;
								String domainName;
								do {
									domainName = fuzzySetDomains[i];
									if (_frameworkDomains.get(domainName) == domain) {
										find = true;
									} else
										i++;
								} while (!find && i < fuzzySetDomains.length);

								// Only domains found among the registered names are listed, and
								// each name is listed once.
								if (find && !_domainsNames.contains(domainName)) {
									int cardinality = ((FuzzySet) domain).cardinality();
									_domains.add(new Object[] { cardinality, domainName, domain });
									_domainsNames.add(domainName);
								}

							}

		// Sorting must happen before the loop below, which overwrites the Integer sort key.
		Collections.sort(_domains, _comparator);
		i = 1;
		Set<Integer> sizes = new HashSet<>();
		for (Object[] entry : _domains) {
			Integer value = (Integer) entry[0];
			sizes.add(value);
			// Labels are "l(position,cardinality)", e.g. sorted cardinalities 3, 5, 7 give l(1,3),
			// l(2,5), l(3,7).
			entry[0] = "l(" + i++ + "," + value + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		// sizes holds distinct cardinalities only; the generated domain's row takes the next
		// position, e.g. l(4,13) after three rows.
		IDomain domain = generateUnifiedDomain(sizes);
		if (domain != null) {
			String domainName = Messages.generate;
			int suffix = 2;
			// Avoids a name clash: if Messages.generate is taken, it tries the name with suffix
			// _2, then _3, and so on.
			while (_domainsNames.contains(domainName))
				domainName = Messages.generate + "_" + suffix++; //$NON-NLS-1$
			_domains.add(
					new Object[] { "l(" + i + "," + ((FuzzySet) domain).cardinality() + ")", domainName, domain }); //$NON-NLS-1$ //$NON-NLS-2$
			_domainsNames.add(domainName);
		}
		// Passing the rows as an array matches the content provider's cast to Object[][].
		_validDomainsViewer.setInput(_domains.toArray(new Object[][] {}));
		_levelColumn.getColumn().pack();
		_nameColumn.getColumn().pack();
		_descriptionColumn.getColumn().pack();

	}

	// Builds a domain whose size is the lcm of the existing sizes minus one, plus one,
	// unless a domain of that size already exists
	private FuzzySet generateUnifiedDomain(Set<Integer> sizes) {
		FuzzySet result = null;
		// An empty set yields null, so no generated row is added.
		if (sizes.size() != 0) {
			Integer[] formerModalPoints = sizes.toArray(new Integer[] {});
			for (int i = 0; i < formerModalPoints.length; i++)
				formerModalPoints[i] = formerModalPoints[i] - 1;
			// Example: sizes {3,4} give points {2,3}, whose lcm is 6, so the size is 7 with labels
			// s1..s7; sizes {3,5} give points {2,4}, whose lcm is 4, so the size is 5, which
			// already exists.
			int unifiedDomainSize = lcm(formerModalPoints) + 1;
			if (!sizes.contains(unifiedDomainSize)) {
				DomainFactory domainFactory = Activator.getActivator().getDomainFactory();
				String[] labels = new String[unifiedDomainSize];
				for (int i = 0; i < unifiedDomainSize; i++)
					labels[i] = "s" + (i + 1); //$NON-NLS-1$
				result = domainFactory.buildFuzzySetDomain(labels);
			}
		}
		return result;
	}

	/**
	 * Euclid's algorithm by remainders, e.g. gcd(4,6): (4,6) then (6,4), (4,2), (2,0), which
	 * returns 2.
	 */
	private int gcd(int a, int b) {
		while (b > 0) {
			int aux = b;
			b = a % b;
			a = aux;
		}
		return a;
	}

	/**
	 * Divides before multiplying to keep the intermediate value small, e.g. lcm(4,6) = 4 * (6/2) =
	 * 12.
	 */
	private int lcm(int a, int b) {
		return a * (b / gcd(a, b));
	}

	/**
	 * Folds the pairwise lcm over the array; the array must have at least one element.
	 */
	private int lcm(Integer[] input) {
		int result = input[0];
		for (int i = 1; i < input.length; i++)
			result = lcm(result, input[i]);
		return result;
	}

}
