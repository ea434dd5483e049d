/*
 * Reduces a problem's evaluations to one valuation per alternative by walking the nested expert
 * and criterion elements from their managers. aggregateAlternatives picks a criteria-first or an
 * experts-first walk from the aggregation process's setting and starts it with null parents. The
 * two private walks call each other when the other hierarchy still has children at the current
 * point. Leaf evaluations come from the problem, and every level is combined with the operator and
 * weights that the aggregation process keeps for the parent element. The results are returned in a
 * ProblemResult keyed by alternative.
 */
package miriro.dmp.framework.method.steps;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import miriro.aggregationoperator.AggregationOperator;
import miriro.aggregationoperator.UnweightedAggregationOperator;
import miriro.aggregationoperator.WeightedAggregationOperator;
import miriro.dmp.Problem;
import miriro.dmp.ProblemResult;
import miriro.dmp.adjustments.AggregationProcess;
import miriro.dmp.framework.Framework;
import miriro.dmp.framework.elements.ElementManager;
import miriro.dmp.framework.elements.FrameworkElements;
import miriro.dmp.framework.elements.ProblemElement;
import miriro.dmp.framework.elements.ProblemElementType;
import miriro.valuation.Valuation;

public class UnifiedAggregationStep {	

	/**
	 * Source of the leaf evaluations read by both walks, fetched by leaf expert, alternative and
	 * leaf criterion.
	 */
	private Problem _problem;
	/**
	 * Supplies the aggregate-by choice and, for each parent element, the expert and criterion
	 * operators and their weights.
	 */
	private AggregationProcess _aggregationProcess;
	
	/**
	 * Constructor
	 */
	private UnifiedAggregationStep() {
		
		super();
	}
	
	/**
	 * Constructor
	 * 
	 * @param problem
	 * @param aggregationProcess
	 */
	public UnifiedAggregationStep(Problem problem, AggregationProcess aggregationProcess) {
		
		this();
		_problem = problem;
		_aggregationProcess = aggregationProcess;
	}
	
	
	
	/**
	 * Criteria-first walk. For each leaf criterion under criterionParent, it combines the values
	 * of the experts under expertParent with expertParent's expert operator. It then combines the
	 * per-criterion results with criterionParent's criterion operator. With leaf experts e1, e2
	 * and leaf criteria c1, c2, it yields C(E(v11, v21), E(v12, v22)).
	 */
	@SuppressWarnings("unchecked")
	private Valuation aggregateElementByCriteria(ElementManager expertManager, ElementManager criterionManager, ProblemElement expertParent, ProblemElement alternative, ProblemElement criterionParent) {
		
		ProblemElement[] elements, experts;
		// A parent without children stands in for itself as the only element. That keeps both
		// arrays non-empty, so the later get(0) calls always find a value.
		elements = criterionManager.getElementSons(criterionParent);		
		if (elements.length == 0) {
			
			elements = new ProblemElement[] {criterionParent};
		}
		
		experts = expertManager.getElementSons(expertParent);
		if (experts.length == 0) {
			
			experts = new ProblemElement[] {expertParent};
		}
		
		List<Valuation> alternativeValuations = new LinkedList<Valuation>();
		for (ProblemElement criterion : elements) {
			// A criterion with children is reduced by recursing into it with the same expert
			// parent. A leaf criterion is reduced across experts here.
			if (criterionManager.getElementSons(criterion).length <= 0) {
				
				// Criterion doesn't have sons
				
				List<Valuation> criterionValuations = new LinkedList<Valuation>();		
				for (ProblemElement expert : experts) {
					// An expert with children switches to the experts-first walk for that subtree,
					// fixed at this leaf criterion.
					if (expertManager.getElementSons(expert).length > 0) {
						
						// Expert have sons
						
						criterionValuations.add(this.aggregateElementByExperts(expertManager, criterionManager, expert, alternative, criterion));
					} else {
						
						// Expert doesn't have sons
						
						criterionValuations.add(_problem.getEvaluations().getEvaluation(expert, alternative, criterion));
					}
				}

				// A single value is passed through unchanged, so an operator is looked up only
				// when at least two values must be combined.
				if (criterionValuations.size() > 1) {
					
					List<Double> weights;
					AggregationOperator operator = _aggregationProcess.getExpertOperator(expertParent);
					
					if (operator instanceof UnweightedAggregationOperator) {
						
						alternativeValuations.add(
								((UnweightedAggregationOperator)operator).aggregate(criterionValuations));
					} else {
						
						// Weights
						
						Object aux = _aggregationProcess.getExpertOperatorWeights(expertParent);
						// Weights may be one list for all criteria, a map keyed by criterion id
						// whose null key holds the default, or anything else, which passes null
						// weights to the operator.
						if (aux instanceof List) {
							
							// Same weights for every criterion
							weights = (List<Double>)aux;
						} else if (aux instanceof Map<?,?>) {
							
							// Weights per criterion, falling back to the default entry
							weights = ((Map<?,List<Double>>)aux).get(criterion.getId());
							
							if (weights == null) {
								
								// Criteria without their own entry use the map's null-key weights.
								weights = ((Map<?,List<Double>>)aux).get(null);
							}
						} else {
							
							weights = null;
						}
						
						alternativeValuations.add(
								((WeightedAggregationOperator)operator).aggregate(criterionValuations, weights));
					}
				} else {
					
					alternativeValuations.add(criterionValuations.get(0));
				}
			} else {
				
				// Criterion have sons
				
				alternativeValuations.add(
						this.aggregateElementByCriteria(expertManager, criterionManager, expertParent, alternative, criterion));
			}
		}
		
		// Combines the per-criterion results at this level. Any operator that is not unweighted is
		// treated as a WeightedAggregationOperator.
		if (alternativeValuations.size() > 1) {
			
			List<Double> weights;
			AggregationOperator operator = _aggregationProcess.getCriterionOperator(criterionParent);
			if (operator instanceof UnweightedAggregationOperator) {
				
				return ((UnweightedAggregationOperator)operator).aggregate(alternativeValuations);
			}
			
			// Weights
			Object aux = _aggregationProcess.getCriterionOperatorWeights(criterionParent);
			// Here only a map's null-key entry is used, because the weights apply to the level as
			// a whole rather than to one element.
			if (aux instanceof List) {
				
				// Same weights for every element
				weights = (List<Double>)aux;
			} else if (aux instanceof Map<?,?>) {
				
				// Default entry of the weights map
				weights = ((Map<?,List<Double>>)aux).get(null);
			} else {
				
				weights = null;
			}
			
			return ((WeightedAggregationOperator)operator).aggregate(alternativeValuations, weights);
		} else {
			
			return alternativeValuations.get(0);
		}
	}

	/**
	 * Experts-first mirror of the criteria walk. For each leaf expert, it combines that expert's
	 * values over the criteria with criterionParent's criterion operator. It then combines the
	 * per-expert results with expertParent's expert operator.
	 */
	@SuppressWarnings("unchecked")
	private Valuation aggregateElementByExperts(ElementManager expertManager, ElementManager criterionManager, ProblemElement expertParent, ProblemElement alternative, ProblemElement criterionParent) {
		
		ProblemElement[] elements, experts;
		elements = criterionManager.getElementSons(criterionParent);
		if (elements.length == 0) {
			
			elements = new ProblemElement[] {criterionParent};
		}
		
		experts = expertManager.getElementSons(expertParent);
		if (experts.length == 0) {
			
			experts = new ProblemElement[] {expertParent};
		}

		List<Valuation> alternativeValuations = new LinkedList<Valuation>();
		for (ProblemElement expert : experts) {
			if (expertManager.getElementSons(expert).length <= 0) {
				
				// Expert doesn't have sons
				
				List<Valuation> expertValuations = new LinkedList<Valuation>();	
				for (ProblemElement criterion : elements) {
					// A criterion with children switches to the criteria-first walk, with this
					// leaf expert as the expert parent.
					if (criterionManager.getElementSons(criterion).length > 0) {
						
						// Criterion have sons
						
						expertValuations.add(this.aggregateElementByCriteria(expertManager, criterionManager, expert, alternative, criterion));
					} else {
						
						// Criterion doesn't have sons
						
						expertValuations.add(_problem.getEvaluations().getEvaluation(expert, alternative, criterion));
					}
				}

				if (expertValuations.size() > 1) {
					
					List<Double> weights;
					// The criterion operator of the shared criterion parent is used for every leaf
					// expert at this level.
					AggregationOperator operator = _aggregationProcess.getCriterionOperator(criterionParent);
					
					if (operator instanceof UnweightedAggregationOperator) {
						
						alternativeValuations.add(
								((UnweightedAggregationOperator)operator).aggregate(expertValuations));
					} else {
						
						// Weights
						
						Object aux = _aggregationProcess.getCriterionOperatorWeights(criterionParent);
						// Weights may be one list for all experts, a map keyed by expert id that
						// falls back to the null key, or anything else, which gives null weights.
						if (aux instanceof List) {
							
							// Same weights for every expert
							weights = (List<Double>)aux;
						} else if (aux instanceof Map<?,?>) {
							
							// Weights per expert, falling back to the default entry
							weights = ((Map<?,List<Double>>)aux).get(expert.getId());
							
							if (weights == null) {
								
								weights = ((Map<?,List<Double>>)aux).get(null);
							}
						} else {
							
							weights = null;
						}
						
						alternativeValuations.add(
								((WeightedAggregationOperator)operator).aggregate(expertValuations, weights));
					}
				} else {
					
					alternativeValuations.add(expertValuations.get(0));
				}
			} else {
				
				// Expert have sons
				
				alternativeValuations.add(
						this.aggregateElementByExperts(expertManager, criterionManager, expert, alternative, criterionParent));
			}
		}
		
		if (alternativeValuations.size() > 1) {
			
			List<Double> weights;
			// Combines the per-expert results with the operator registered for the expert parent
			// at this level.
			AggregationOperator operator = _aggregationProcess.getExpertOperator(expertParent);
			if (operator instanceof UnweightedAggregationOperator) {
				
				return ((UnweightedAggregationOperator)operator).aggregate(alternativeValuations);
			}
			
			// Weights
			Object aux = _aggregationProcess.getExpertOperatorWeights(expertParent);
			// As in the criteria walk, only a map's null-key entry applies at this level.
			if (aux instanceof List) {
				
				// Same weights for every element
				weights = (List<Double>)aux;
			} else if (aux instanceof Map) {
				
				// Default entry of the weights map
				weights = ((Map<?,List<Double>>)aux).get(null);
			} else {
				
				weights = null;
			}
			
			return ((WeightedAggregationOperator)operator).aggregate(alternativeValuations, weights);
		} else {
			
			return alternativeValuations.get(0);
		}
	}
	
	private Valuation aggregateAlternativeByCriteria(ElementManager expertManager, ElementManager criterionManager, ProblemElement alternative) {

		// Null parents start the walk from whatever getElementSons returns for null, or from a
		// single null element if that is empty.
		return aggregateElementByCriteria(expertManager, criterionManager, null, alternative, null);
	}
	
	private Valuation aggregateAlternativeByExperts(ElementManager expertManager, ElementManager criterionManager, ProblemElement alternative) {

		return aggregateElementByExperts(expertManager, criterionManager, null, alternative, null);
	}
	
	/**
	 * Method to aggregate unified alternatives
	 * 
	 * @return
	 */
	public ProblemResult aggregateAlternatives() {

		Map<ProblemElement, Valuation> results;
		results = new HashMap<ProblemElement, Valuation>();
		
		Framework unificationFramework = _problem.getFramework();
		FrameworkElements unificationFrameworkElements = unificationFramework.getFrameworkElements();
		ElementManager unificationExpertManager = unificationFrameworkElements.getElementManager(ProblemElementType.Expert);
		ElementManager unificationAlternativeManager = unificationFrameworkElements.getElementManager(ProblemElementType.Alternative);
		ElementManager unificationCriterionManager = unificationFrameworkElements.getElementManager(ProblemElementType.Criterion);
		
		for (ProblemElement alternative : unificationAlternativeManager.getAll()) {
			
			// Only a value equal to CRITERIA selects the criteria-first walk. Any other value
			// takes the experts-first walk.
			if (AggregationProcess.CRITERIA.equals(_aggregationProcess.getAggregateBy())) {
				
				results.put(alternative,
						this.aggregateAlternativeByCriteria(unificationExpertManager, unificationCriterionManager, alternative));
			} else {
				
				results.put(alternative,
						this.aggregateAlternativeByExperts(unificationExpertManager, unificationCriterionManager, alternative));
			}
		}
		
		// Holds one aggregated valuation per alternative. The source problem is only read.
		return new ProblemResult(results);
	}
}
