package miriro.rcp.wizards.domain;

import java.util.ArrayList;
import java.util.List;

import miriro.rcp.charts.FuzzySetChart;
import miriro.rcp.dialogs.LabelsEditor;
import miriro.rcp.nl.Messages;
import miriro.valuation.domain.Activator;
import miriro.valuation.domain.DomainFactory;
import miriro.valuation.domain.IDomain;
import miriro.valuation.domain.fuzzyset.FuzzySet;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * Builds a linguistic domain from labels entered one by one, each with its trapezoidal semantic.
 * The page is complete once the domain has a label.
 */
public class GenerateDomainManuallyWizardPage extends WizardPage {

	private Composite _container;
	private Composite _composite;
	private Label _previewLabel;
	private List<miriro.valuation.domain.fuzzyset.Label> _labels;
	private FuzzySetChart _fuzzySetChart;

	protected DomainFactory _domainFactory;
	protected FuzzySet _domain;

	public GenerateDomainManuallyWizardPage() {
		this(Messages.GenerateDomainManually);
	}

	/**
	 * The page name is also its title, and the domain type page finds the page by it.
	 */
	protected GenerateDomainManuallyWizardPage(String pageName) {
		super(pageName);
		setTitle(pageName);
		this.setDescription("");
		Activator activator = Activator.getActivator();
		_domainFactory = activator.getDomainFactory();
	}

	@Override
	public void createControl(Composite parent) {
		_container = new Composite(parent, SWT.NULL);
		_container.setLayout(new GridLayout());
		_container.addPaintListener(new PaintListener() {
			@Override
			public void paintControl(final PaintEvent e) {
				// As on the other domain pages, every repaint sets the shell size again. This page
				// is taller, for the labels table.
				GenerateDomainManuallyWizardPage.this.getShell().setSize(632, 720);
			}
		});
		setControl(_container);

		// The chart is built from this empty domain before any label is added, since each change
		// redraws it.
		_domain = buildEmptyDomain();
		_labels = new ArrayList<miriro.valuation.domain.fuzzyset.Label>();
		new LabelsEditor(_container, _labels, new Runnable() {
			@Override
			public void run() {
				_domain.setLabels(_labels);
				_fuzzySetChart.setDomain(_domain);
				setPageComplete(!_labels.isEmpty());
			}
		});

		_previewLabel = new Label(_container, SWT.NONE);
		_previewLabel.setFont(SWTResourceManager.getFont("Cantarell", 11, SWT.BOLD));
		_previewLabel.setLayoutData(new GridData(SWT.CENTER, SWT.BOTTOM, false, false, 1, 1));
		_previewLabel.setText(Messages.Preview);
		_composite = new Composite(_container, SWT.NONE);
		GridData compositeData = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
		compositeData.widthHint = 510;
		compositeData.heightHint = 200;
		_composite.setLayoutData(compositeData);
		_fuzzySetChart = createChart(_composite);
		setPageComplete(false);
	}

	protected FuzzySet buildEmptyDomain() {
		return _domainFactory.buildFuzzySetDomain();
	}

	protected FuzzySetChart createChart(Composite parent) {
		return new FuzzySetChart(_domain, parent, 510, 200, SWT.BORDER);
	}

	/**
	 * When this page follows the domain type page its own completion state is
	 * used; otherwise the page is always complete.
	 */
	@Override
	public boolean isPageComplete() {
		if (getWizard().getPage(Messages.DomainType).getNextPage() == this) {
			return super.isPageComplete();
		} else {
			return true;
		}
	}

	/**
	 * Returns the domain of the entered labels.
	 */
	public IDomain getDomain() {
		return _domain;
	}

	/**
	 * This is the last page of the wizard.
	 */
	@Override
	public IWizardPage getNextPage() {
		return null;
	}

}
