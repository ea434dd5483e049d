/*
 * Exports the current problem to a new .xls workbook. The execute method first validates the
 * problem held by the Activator, showing an error dialog and stopping at the first failing check,
 * and only then asks for a target file name. The writing itself happens inside the WriteExcel
 * constructor. Validation requires experts, alternatives, criteria and at least one domain,
 * rejects hesitant fuzzy set domains, and needs a domain for every expert, alternative and
 * criterion triple.
 */
package miriro.rcp.commands;

import miriro.dmp.Problem;
import miriro.dmp.adjustments.Adjustments;
import miriro.dmp.adjustments.ElementsDomains;
import miriro.dmp.framework.Framework;
import miriro.dmp.framework.domains.FrameworkDomains;
import miriro.dmp.framework.elements.ElementManager;
import miriro.dmp.framework.elements.FrameworkElements;
import miriro.dmp.framework.elements.ProblemElement;
import miriro.dmp.framework.elements.ProblemElementType;
import miriro.rcp.Activator;
import miriro.rcp.excel.WriteExcel;
import miriro.rcp.nl.Messages;
import miriro.valuation.domain.IDomain;
import miriro.valuation.domain.fuzzyset.HesitantFuzzySet;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class NewExcelHandler
        extends AbstractHandler {
    public static final String ID = "miriro.rcp.commands.NewExcelHandler";
    /**
     * Filter label and extension pair for the save dialog; the label is read from Messages when
     * the class is initialized.
     */
    private static final String[] FILTER_NAMES = { Messages.ExcelFilter };
    private static final String[] FILTER_EXTS = { "*.xls" };

    public Object execute(ExecutionEvent event)
            throws ExecutionException {
        // Parent shell for the validation errors and for the file dialog.
        Shell shell =
                PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
        if (testProblem(shell)) {
            openDialog(shell);
        }
        // Always returns null, whether or not a file was written.
        return null;
    }

    /**
     * Returns false after reporting the first problem found, and true when all checks pass. The
     * checks run in a fixed order, so a problem with neither experts nor alternatives reports only
     * the missing experts.
     */
    private boolean testProblem(Shell shell) {
        Activator activator = Activator.getDefault();
        Problem problem = activator.getProblem();
        Framework framework = problem.getFramework();
        FrameworkElements frameworkElements = framework.getFrameworkElements();
        ElementManager expertManager =
                frameworkElements.getElementManager(ProblemElementType.Expert);
        ElementManager alternativeManager =
                frameworkElements.getElementManager(
                        ProblemElementType.Alternative);
        ElementManager criterionManager =
                frameworkElements.getElementManager(ProblemElementType.Criterion);

        if (expertManager.getAll().length == 0) {
            MessageDialog.openError(shell, Messages.InvalidProblem,
                                                              Messages.EmptyExperts);
            return false;
        } else if (alternativeManager.getAll().length == 0) {
            MessageDialog.openError(shell, Messages.InvalidProblem,
                                                              Messages.EmptyAlternatives);
            return false;
        } else if (criterionManager.getAll().length == 0) {
            MessageDialog.openError(shell, Messages.InvalidProblem,
                                                              Messages.EmptyCriteria);
            return false;
        } else {
            FrameworkDomains frameworkDomains =
                    framework.getFrameworkDomains();
            IDomain[] domains = frameworkDomains.getAllDomains();

            if (domains.length == 0) {
                MessageDialog.openError(shell, Messages.InvalidProblem,
                                                                  Messages.EmptyDomains);

                return false;
            }

            // A single hesitant fuzzy set domain rejects the whole problem, whatever elements it
            // is assigned to.
            for (IDomain domain : domains) {
                if (domain instanceof HesitantFuzzySet) {
                    MessageDialog.openError(shell, Messages.InvalidProblem,
                                                                      Messages.HesitantDomainsNotAllowed);

                    return false;
                }
            }

            Adjustments adjustments = problem.getAdjustments();
            ElementsDomains elementsDomains =
                    adjustments.getElementsDomains();

            // Every expert/alternative/criterion combination needs a domain
            for (ProblemElement expert : expertManager.getAll()) {
                for (ProblemElement alternative : alternativeManager.getAll()) {
                    for (ProblemElement criterion : criterionManager.getAll()) {
                        // The loop runs experts × alternatives × criteria times, e.g. 2 × 3 × 4 =
                        // 24 calls, and stops at the first triple for which generateDomain returns
                        // null.
                        Object[] generateDomain =
                                elementsDomains.generateDomain(expert,
                                alternative, criterion);

                        if (generateDomain == null) {
                            // The triple is appended in parentheses using each element's toString,
                            // so the user sees which combination lacks a domain.
                            String message =
                                    Messages.InexistentDomainForValues + " (" + expert + ", " + alternative + ", " + criterion + ")";

                            MessageDialog.openError(shell,
                                                                              Messages.InvalidProblem,
                                                                              message);
                            return false;
                        }
                    }
                }
            }
        }

        return true;
    }

    /**
     * Runs only after testProblem succeeded. A cancelled dialog returns null and nothing happens.
     */
    private void openDialog(Shell shell) {
        FileDialog dlg = new FileDialog(shell, SWT.SAVE);
        dlg.setFilterNames(FILTER_NAMES);
        dlg.setFilterExtensions(FILTER_EXTS);
        String fn = dlg.open();

        if (fn != null) {
            // The extension is checked case-insensitively and never added: "Data.XLS" is accepted,
            // while "data" or "data.xlsx" is refused with an error.
            if (!fn.toLowerCase().endsWith(".xls")) {
                MessageDialog.openError(shell, Messages.InvalidFileName,
                                                                  Messages.InvalidFileNameDescription);
            } else {
                try {
                    // Constructing WriteExcel performs the export; any exception it throws, of any
                    // type, becomes the save error dialog instead of leaving the command.
                    new WriteExcel(fn);
                    MessageDialog.openInformation(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
                                                                        Messages.FileXLSSave,
                                                                        Messages.FileXLSSaveDescription);
                } catch (Exception e) {
                    MessageDialog.openError(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
                                                                      Messages.SaveXLSError,
                                                                      Messages.SaveXLSErrorDescription);
                }
            }
        }
    }
}
