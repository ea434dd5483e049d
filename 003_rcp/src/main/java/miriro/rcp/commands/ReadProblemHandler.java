package miriro.rcp.commands;

import miriro.dmp.ProblemListener;
import miriro.rcp.Activator;
import miriro.rcp.EditorListener;
import miriro.rcp.excel.ReadExcel;
import miriro.rcp.nl.Messages;
import miriro.rcp.perspectives.FrameworkPerspective;
import miriro.rcp.xml.ReadXML;
import miriro.rcp.xml.WriteXML;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.ui.PlatformUI;

/**
 * Opens a .miriro problem. It reads XML first and falls back to the Excel-based reader on the same
 * file.
 */
public class ReadProblemHandler
        extends AbstractHandler {
    private static final String[] FILTER_NAMES = { Messages.MIRIROFiles };
    private static final String[] FILTER_EXTS = { "*.miriro" };

    public Object execute(ExecutionEvent event)
            throws ExecutionException {
        if (testOpen()) {
            FileDialog dlg =
                    new FileDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),

                                   SWT.OPEN);
            dlg.setFilterNames(FILTER_NAMES);
            dlg.setFilterExtensions(FILTER_EXTS);
            String fn = dlg.open();

            if (fn != null) {
                Activator activator = Activator.getDefault();
                String perspectiveId =
                        PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getPerspective().getId();

                if (!FrameworkPerspective.ID.equals(perspectiveId)) {
                    activator.getPerspectiveSwitcher()._framework.run();
                }

                // The id is read again because the switch may not have taken place. The file is
                // read only in the framework perspective.
                perspectiveId = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getPerspective().getId();

                if (FrameworkPerspective.ID.equals(perspectiveId)) {
                    try {
                        // If ReadXML throws, the same path is tried with ReadExcel(fn, true). The
                        // problem is cleared only when that also fails.
                        new ReadXML(fn);
                    } catch (Exception e) {
                        // Fall back to the old file format
                        try {
                            new ReadExcel(fn, true);
                            // After a successful old-format read the user may convert it. Yes
                            // overwrites fn in place with WriteXML.
                            if (MessageDialog.openQuestion(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),

                                                           Messages.FileFormatIsOld,
                                                           Messages.FileFormatIsOldDoYouWantToConvertToTheNewFormat)) {
                                try {
                                    new WriteXML(fn);
                                    MessageDialog.openInformation(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),

                                                                  Messages.FileSave,
                                                                  Messages.FileSaveDescription);
                                } catch (Exception e2) {
                                    // The problem read is kept, unsaved and bound to no file, since
                                    // fn may be partly overwritten.
                                    MessageDialog.openError(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),

                                                            Messages.SaveError,
                                                            Messages.SaveErrorDescription);
                                    fn = null;
                                }
                            }
                        } catch (Exception e1) {
                            // Only a failed read lands here, and the problem it may have partly
                            // filled is cleared.
                            MessageDialog.openInformation(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),

                                                          Messages.WrongFile,
                                                          Messages.FileReadingFailed);
                            activator.getProblem().clear();
                        }
                    }

                    // Runs on every path, including after both readers failed. After a failed
                    // conversion fn is null, so no file is bound.
                    Activator.getDefault().fileOpen(fn);
                }
            }
        }

        return null;
    }

    /**
     * Same prompt logic as ReadExcelHandler.testOpen. It returns true when nothing unsaved is at
     * stake, and any exception ends in false.
     */
    private boolean testOpen() {
        try {
            boolean open = true;
            Activator activator = Activator.getDefault();

            if (!EditorListener.DIRTY.equals(Activator.getDefault().getEditorState())) {
                return open;
            }

            if (ProblemListener.ALL_IS_EMPTY.equals(activator.getProblem().testProblemChanges(false))) {
                if (!activator.isFileOpen()) {
                    return true;
                }
            }

            // Yes/No/Cancel box
            MessageBox messageBox =
                    new MessageBox(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),

                                   SWT.ICON_WARNING | SWT.YES | SWT.NO | SWT.CANCEL);
            messageBox.setMessage(Messages.SaveCurrentProblem);
            int rc = messageBox.open();

            // Yes proceeds only if the save returned non-null. No proceeds without saving,
            // and anything else cancels.
            if (SWT.YES == rc) {
                open = false;

                if (new SaveProblemHandler().execute() != null) {
                    open = true;
                }
            } else if (SWT.NO == rc) {
                open = true;
            } else {
                open = false;
            }

            return open;
        } catch (Exception e) {
        }

        return false;
    }
}
