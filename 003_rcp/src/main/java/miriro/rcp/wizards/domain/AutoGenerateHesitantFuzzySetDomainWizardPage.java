/*
 * Builds a hesitant fuzzy set domain from label names the user types separated by colons, and
 * previews it in a chart on the same page. Each edit of the text field asks the domain factory for
 * a new domain, hands it to the chart, and passes any error message to validate. Validate shows or
 * hides an error marker on the field and sets whether the page is complete. The page has no next
 * page, and getDomain returns the last domain that was built.
 */
package miriro.rcp.wizards.domain;

import miriro.rcp.charts.HesitantFuzzySetChart;
import miriro.rcp.nl.Messages;
import miriro.valuation.domain.Activator;
import miriro.valuation.domain.DomainFactory;
import miriro.valuation.domain.IDomain;
import miriro.valuation.domain.fuzzyset.HesitantFuzzySet;

import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

public class AutoGenerateHesitantFuzzySetDomainWizardPage extends WizardPage {

	private Composite _container;
	private Composite _composite;
	private Label _insertLabelsLabel;
	private Text _labelsText;
	private ControlDecoration _labelsTextControlDecoration;
	private DomainFactory _domainFactory;
	/**
	 * Last domain the factory built; when building fails it keeps its previous value.
	 */
	private HesitantFuzzySet _domain;
	private Label _previewLabel;
	private HesitantFuzzySetChart _hesitantFuzzySetChart;
	
	public AutoGenerateHesitantFuzzySetDomainWizardPage() {
		super(Messages.AutoGenerateHesitantDomain);
		setTitle(Messages.AutoGenerateHesitantDomain);
		this.setDescription("");
		Activator activator = Activator.getActivator();
		_domainFactory = activator.getDomainFactory();
	}

	@Override
	public void createControl(Composite parent) {
		_container = new Composite(parent, SWT.NULL);
		final GridLayout gridLayout = new GridLayout();
		_container.setLayout(gridLayout);
		_container.addPaintListener(new PaintListener() {
			@Override
			public void paintControl(final PaintEvent e) {
				// Forces the wizard shell back to 632 by 565 pixels each time the container
				// repaints.
				AutoGenerateHesitantFuzzySetDomainWizardPage.this.getShell().setSize(632, 565);
			}
		});
		_insertLabelsLabel = new Label(_container, SWT.NONE);
		_insertLabelsLabel.setFont(SWTResourceManager.getFont("Cantarell", 11, SWT.BOLD));
		_insertLabelsLabel.setText(Messages.InsertLabelNamesColonIsLabelSeparator);
		setControl(_container);
		_labelsText = new Text(_container, SWT.BORDER);
		GridData gd__labelsText = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd__labelsText.horizontalIndent = 2;
		_labelsText.setLayoutData(gd__labelsText);
		_labelsText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				// An empty message means the input is valid.
				String msg = "";
				// Cleared text still gives an empty domain for the chart, but the page is marked
				// incomplete.
				if (_labelsText.getText().isEmpty()) {
					_domain = _domainFactory.buildHesitantFuzzySetDomain();
					msg  = Messages.EmptyDomain;
				} else {
					try {
						// For example "low:medium:high" gives three labels; if the factory rejects
						// them, its exception message becomes the field's error.
						_domain = _domainFactory.buildHesitantFuzzySetDomain(_labelsText.getText().split(":"));
					} catch (IllegalArgumentException iae) {
						msg = iae.getMessage();
					}
				}
				// The chart is created later in createControl, but this listener only runs after
				// the user edits the field.
				_hesitantFuzzySetChart.setDomain(_domain);
				setPageComplete(validate(_labelsTextControlDecoration, msg));
			}
		});
		// The marker is created hidden, and the next line shows it with the empty-domain message.
		_labelsTextControlDecoration = createExceptionDecorator(_labelsText, _domain);
		setPageComplete(validate(_labelsTextControlDecoration, Messages.EmptyDomain));// initially domain is empty, run
		// validation to set initial state of
		// controlDecoration
		new Label(_container, SWT.NONE);
		_previewLabel = new Label(_container, SWT.NONE);
		_previewLabel.setFont(SWTResourceManager.getFont("Cantarell", 11, SWT.BOLD));
		_previewLabel.setLayoutData(new GridData(SWT.CENTER, SWT.BOTTOM, false, false, 1, 1));
		_previewLabel.setText(Messages.Preview);
		// Starts the preview with an empty domain before any labels are typed.
		_domain = _domainFactory.buildHesitantFuzzySetDomain();
		_composite = new Composite(_container, SWT.NONE);
		_composite.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		_hesitantFuzzySetChart = new HesitantFuzzySetChart(_domain, _composite, 510, 200, SWT.BORDER);
		// The page stays incomplete until valid labels are entered.
		setPageComplete(false);
	}

	private ControlDecoration createExceptionDecorator(Text text, Object o) {
		// Places the standard error image at the top left of the field; the validate call with an
		// empty message leaves it hidden.
		ControlDecoration controlDecoration = new ControlDecoration(text, SWT.LEFT | SWT.TOP);
		FieldDecoration fieldDecoration = FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_ERROR);
		controlDecoration.setImage(fieldDecoration.getImage());
		validate(controlDecoration, "");
		return controlDecoration;
	}

	private boolean validate(ControlDecoration controlDecoration, String text) {
		// The message is kept on the marker as its description even when it is empty.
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
	 * When this page follows the domain type page its own completion state is
	 * used; otherwise the page is always complete.
	 */
	@Override
	public boolean isPageComplete() {
		// Looks up the domain type page by its message name and checks whether it leads to this
		// page.
		if (getWizard().getPage(Messages.DomainType).getNextPage() == this) {
			return super.isPageComplete();
		} else {
			return true;
		}
	}

	/**
	 * Returns the domain built from the entered labels.
	 */
	public IDomain getDomain() {
		return _domain;
	}

	@Override
	public IWizardPage getNextPage() {
		// Returning null makes this the wizard's last page, so Finish comes next.
		return null;
	}

}
