package miriro.rcp.views.rating;

import java.lang.reflect.Proxy;

import miriro.aggregationoperator.AggregationOperatorType;
import miriro.dmp.Problem;
import miriro.dmp.ProblemResult;
import miriro.dmp.framework.method.Method;
import miriro.rcp.Activator;

import org.eclipse.swt.widgets.Composite;
import org.osgi.framework.BundleContext;

/**
 * What the rating step tests share: the plug-in started outside a framework, a rating view of a
 * given method, and a method that solves nothing unless a test says how.
 */
public final class RatingViewFixture {

	private RatingViewFixture() {
	}

	/** Starts the plug-in, with a new problem, on a bundle context that answers nothing. */
	public static void startActivator() throws Exception {
		new Activator().start((BundleContext) Proxy.newProxyInstance(RatingViewFixture.class.getClassLoader(),
				new Class<?>[] { BundleContext.class }, (proxy, method, args) -> null));
	}

	/** A rating view of the method, its part control made in the parent. */
	public static RatingView view(Composite parent, final Method method) {
		RatingView view = new RatingView() {
			@Override
			public Method getMethod() {
				return method;
			}
		};
		view.createPartControl(parent);
		return view;
	}

	/** A method of the given name and operator type whose steps give null; a test overrides step. */
	public static class StubMethod extends Method {
		private final String _name;
		private final AggregationOperatorType _operatorType;

		public StubMethod(String name, AggregationOperatorType operatorType) {
			_name = name;
			_operatorType = operatorType;
		}

		public String getName() {
			return _name;
		}

		public String getDescription() {
			return "";
		}

		public String[] getProcess() {
			return new String[0];
		}

		public AggregationOperatorType getOperatorType() {
			return _operatorType;
		}

		public int test(Problem problem) {
			return 0;
		}

		public Object step(String stepName, Object input) {
			return null;
		}

		public ProblemResult evaluateProblem(Problem problem) {
			return null;
		}
	}
}
