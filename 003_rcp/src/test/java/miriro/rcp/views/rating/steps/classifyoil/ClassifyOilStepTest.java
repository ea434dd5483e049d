package miriro.rcp.views.rating.steps.classifyoil;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.lang.reflect.Proxy;
import java.util.HashMap;

import miriro.aggregationoperator.AggregationOperatorType;
import miriro.dmp.Problem;
import miriro.dmp.ProblemResult;
import miriro.dmp.framework.method.Method;
import miriro.rcp.Activator;
import miriro.rcp.views.rating.RatingView;
import miriro.valuation.domain.IDomain;
import miriro.valuation.domain.numeric.NumericDomain;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.osgi.framework.BundleContext;

/**
 * The oil classification step, which the analysis step follows.
 */
class ClassifyOilStepTest {

	/**
	 * Classifies no oil, on a scale from 0 to 10.
	 */
	public static class NoOils extends Method {
		public String getName() {
			return "Oils";
		}

		public String getDescription() {
			return "";
		}

		public String[] getProcess() {
			return new String[0];
		}

		public AggregationOperatorType getOperatorType() {
			return null;
		}

		public int test(Problem problem) {
			return 0;
		}

		public Object step(String stepName, Object input) {
			return new HashMap<Object, Object>();
		}

		public ProblemResult evaluateProblem(Problem problem) {
			return null;
		}

		public IDomain getResultsDomain() {
			return new NumericDomain(0, 10);
		}
	}

	@Test
	void classifyingCompletesTheStep() throws Exception {
		assumeTrue(System.getenv("DISPLAY") != null);
		Shell shell = new Shell(Display.getDefault());
		new Activator().start((BundleContext) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { BundleContext.class }, (proxy, method, args) -> null));
		final Method method = new NoOils();
		RatingView view = new RatingView() {
			@Override
			public Method getMethod() {
				return method;
			}
		};
		Composite parent = new Composite(shell, SWT.NONE);
		view.createPartControl(parent);
		ClassifyOilStep step = new ClassifyOilStep(view, new CTabFolder(parent, SWT.NONE));
		step.create();
		step.setActive(true);
		// Next, to the analysis step, is offered only for a completed step.
		assertTrue(step.isCompleted());
		shell.dispose();
	}
}
