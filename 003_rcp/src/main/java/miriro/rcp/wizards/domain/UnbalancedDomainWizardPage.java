package miriro.rcp.wizards.domain;

import miriro.rcp.charts.FuzzySetChart;
import miriro.rcp.dialogs.UnbalancedEditor;
import miriro.rcp.nl.Messages;
import miriro.valuation.domain.IDomain;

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
 * Builds an unbalanced linguistic domain from its description: label names, the labels left of
 * the central one (SL) and the density of each side. The page is complete while the description
 * gives a domain.
 */
public class UnbalancedDomainWizardPage extends WizardPage {

	private Composite _container;
	private Composite _composite;
	private Label _previewLabel;
	private UnbalancedEditor _editor;
	private FuzzySetChart _fuzzySetChart;

	public UnbalancedDomainWizardPage() {
		super(Messages.UnbalancedDomain);
		setTitle(Messages.UnbalancedDomain);
		this.setDescription("");
	}

	@Override
	public void createControl(Composite parent) {
		_container = new Composite(parent, SWT.NULL);
		_container.setLayout(new GridLayout());
		_container.addPaintListener(new PaintListener() {
			@Override
			public void paintControl(final PaintEvent e) {
				// As on the other domain pages, every repaint sets the shell size again. This page
				// is taller, for the description and the labels table.
				UnbalancedDomainWizardPage.this.getShell().setSize(632, 760);
			}
		});
		setControl(_container);

		_editor = new UnbalancedEditor(_container, null, new Runnable() {
			@Override
			public void run() {
				_fuzzySetChart.setDomain(_editor.getDomain());
				setPageComplete(_editor.getDomain() != null);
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
		_fuzzySetChart = new FuzzySetChart(_editor.getDomain(), _composite, 510, 200, SWT.BORDER);
		setPageComplete(false);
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
	 * Returns the unbalanced domain described, a FuzzySet with its UnbalancedInfo, or null while
	 * the description is invalid.
	 */
	public IDomain getDomain() {
		return _editor.getDomain();
	}

	/**
	 * This is the last page of the wizard.
	 */
	@Override
	public IWizardPage getNextPage() {
		return null;
	}

}
