/*
 * Loads the application's icons from the plugin bundle once, when the class is first used, and
 * shares them as constants. Image fields hold created SWT images ready for widgets.
 * ImageDescriptor fields are only descriptors, passed to actions and similar consumers that create
 * the image themselves.
 */
package miriro.rcp;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

public class Images {
    /**
     * imageDescriptorFromPlugin returns null for a path it cannot find, so one missing icon makes
     * createImage throw during class initialization and leaves the whole class unusable. These
     * Images are created once, shared by all users, and never disposed in this class.
     */
    public static final Image Locked = Activator.getImageDescriptor(
	    "icons/locked.png").createImage();
    public static final Image Unlocked = Activator.getImageDescriptor(
	    "icons/unlocked.png").createImage();
    public static final Image Expert = Activator.getImageDescriptor(
	    "icons/user-phd.png").createImage();
    public static final Image ExpertGroup = Activator.getImageDescriptor(
	    "icons/user-phd-group.png").createImage();
    public static final Image Alternative = Activator.getImageDescriptor(
	    "icons/bookmark.png").createImage();
    public static final Image Criteria = Activator.getImageDescriptor(
	    "icons/library.png").createImage();
    public static final Image Criterion = Activator.getImageDescriptor(
	    "icons/book.png").createImage();
    public static final Image Domain = Activator.getImageDescriptor(
	    "icons/tree-diagramm.png").createImage();
    public static final Image Cost = Activator.getImageDescriptor(
	    "icons/Square-C.png").createImage();
    public static final Image Benefit = Activator.getImageDescriptor(
	    "icons/Square-B.png").createImage();
    public static final Image Cost_Benefit = Activator.getImageDescriptor(
	    "icons/cost.png").createImage();
    public static final Image Valuation = Activator.getImageDescriptor(
	    "icons/vote_22.png").createImage();
    /**
     * These four paths start with a slash, unlike the others; both forms are looked up in the same
     * plugin.
     */
    public static final Image N = Activator.getImageDescriptor(
	    "/icons/Letter-N-icon_16.png").createImage();
    public static final Image I = Activator.getImageDescriptor(
	    "/icons/Letter-I-icon_16.png").createImage();
    public static final Image H = Activator.getImageDescriptor(
	    "/icons/Letter-H-icon_16.png").createImage();
    public static final Image L = Activator.getImageDescriptor(
	    "/icons/Letter-L-icon_16.png").createImage();
    public static final Image Edit = Activator.getImageDescriptor(
	    "icons/edit_22.png").createImage();
    public static final Image ChangeOrder = Activator.getImageDescriptor(
	    "icons/change-order_22.png").createImage();
    public static final Image AggregationOperator = Activator
	    .getImageDescriptor("icons/aggregation-operator_22.png")
	    .createImage();
    /**
     * Unlike the Image fields above, these descriptors stay null when their file is missing
     * instead of failing class initialization.
     */
    public static final ImageDescriptor Rating = Activator
	    .getImageDescriptor("icons/rating_22.png");
    public static final ImageDescriptor Gathering = Activator
	    .getImageDescriptor("icons/gathering_22.png");
    public static final ImageDescriptor Framework = Activator
	    .getImageDescriptor("icons/framework_22.png");
    /**
     * XLSImport and XLSExport back the Excel actions; SaveAs, Export, Import and NewProblem back
     * the problem file actions.
     */
    public static final ImageDescriptor XLSImport = Activator
	    .getImageDescriptor("icons/XLSImport_22.png");
    public static final ImageDescriptor XLSExport = Activator
	    .getImageDescriptor("icons/XLSExport_22.png");
    public static final ImageDescriptor SaveAs = Activator
	    .getImageDescriptor("icons/save-as_22.png");
    public static final ImageDescriptor Export = Activator
	    .getImageDescriptor("icons/save_22.png");
    public static final ImageDescriptor Import = Activator
	    .getImageDescriptor("icons/MIRIROImport_22.png");
    public static final ImageDescriptor NewProblem = Activator
	    .getImageDescriptor("icons/new-problem_22.png");
    public static final ImageDescriptor SaveAndClose = Activator
	    .getImageDescriptor("icons/Save_and_close_22.png");

    /**
     * The class only holds constants and is never instantiated.
     */
    private Images() {
    }
}
