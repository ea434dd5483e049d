/*
 * Holds the interface's user-visible texts as public static String fields that Eclipse's NLS fills
 * in when the class is first initialized. The static block at the end passes BUNDLE_NAME and this
 * class to NLS.initializeMessages. That call reads the properties bundle for the current locale
 * and assigns each field the value whose key equals the field's name. Callers simply read a field
 * such as Messages.Name, with no lookup method. Touching any field first initializes the class, so
 * no text is ever read before the static block has run.
 */
package miriro.rcp.nl;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Base name of the properties bundle, which NLS resolves as messages.properties in the
	 * miriro/rcp/nl package. It prefers locale-suffixed variants of that file and falls back to
	 * the base file. The trailing marker tells Eclipse's string-externalization check to leave
	 * this literal untranslated.
	 */
	private static final String BUNDLE_NAME = "miriro.rcp.nl.messages"; //$NON-NLS-1$

	/**
	 * Private so the class is never instantiated; every text is reached through the static fields.
	 */
	private Messages() {
	}

	/**
	 * Each field name is the exact, case-sensitive key in the bundle, so renaming a field without
	 * renaming its key, or the reverse, breaks that text. A key absent from the bundle leaves the
	 * field holding an NLS missing-message placeholder rather than null. The fields stay non-final
	 * because NLS assigns them by reflection, and assigning one elsewhere changes that text for
	 * every later reader.
	 */
	public static String or;
	public static String S;
	public static String Brid;
	public static String LH_S;
	public static String CancelAll;
	public static String ImportProblem;
	public static String ExportProblem;
	public static String ImportXLS;
	public static String ExportXLS;
	public static String miriro;
	public static String xls;
	public static String NumberOfLabels;
	public static String NumberOfLabelsOfUnbalancedScale;
	public static String ExcelFilter;
	public static String New;
	public static String EnterSpace;
	public static String SpaceName;
	public static String InvalidProblem;
	public static String EmptyExperts;
	public static String EmptyAlternatives;
	public static String EmptyCriteria;
	public static String EmptyDomains;
	public static String InexistentDomainForValues;
	public static String InitialGranularityOfLH;
	public static String IntegerIntervalNumericDomain;
	public static String IntegerIntervalNumericDomainSetDomainLimits;
	public static String DomainType;
	public static String InvalidFileName;
	public static String InvalidFileNameDescription;
	/**
	 * Name and Description are the headers of the name and description columns in DomainsView's
	 * domain table.
	 */
	public static String Name;
	public static String Description;
	public static String IntegerNumericDomain;
	public static String IntegerNumericDomainSetDomainLimits;
	/**
	 * Field order does not matter to NLS, which looks each field up by name. A new text can
	 * therefore be declared anywhere in this list, provided a line with the same key is added to
	 * the bundle.
	 */
	public static String Expert;
	public static String Alternative;
	public static String Criterion;
	public static String Domain;
	public static String Block;
	public static String IllegalValues;
	public static String BlockAssignment;
	public static String AsteriskAll;
	/**
	 * Add and AddDomain, together with Remove and RemoveDomain a few lines below, are the text and
	 * tool tip of DomainsView's add and remove actions.
	 */
	public static String Add;
	public static String AddDomain;
	public static String MIRIROFiles;
	public static String SelectDomainLimits;
	public static String LowerLimit;
	public static String UpperLimit;
	public static String Preview;
	public static String Primary;
	public static String Remove;
	public static String RemoveDomain;
	public static String Labels;
	public static String LabelsOfUnbalancedScale;
	public static String Modify;
	public static String AddLabel;
	public static String ModifyLabel;
	public static String RemoveLabel;
	public static String Semantic;
	public static String SemanticForDomain;
	public static String IllegalValue;
	public static String EmptyName;
	public static String DuplicateName;
	public static String LabelName;
	public static String EmptyValue;
	public static String InvalidValue;
	public static String ValueLowerThanThePrevious;
	public static String Trapezoidal;
	public static String Values;
	public static String DomainIsBlocked;
	public static String EditingDisabled;
	public static String NotApplicable;
	public static String Alternatives;
	public static String Experts;
	public static String Criteria;
	public static String Evaluation;
	public static String NumericEvaluation;
	public static String IntervalEvaluation;
	public static String LinguisticEvaluation;
	public static String Evaluate;
	public static String Clear;
	public static String NA;
	public static String NotEvaluate;
	public static String IsSubElementOf;
	public static String ColonIsAnInvalidCharacter;
	public static String Composite;
	public static String DuplicateValue;
	public static String AddNew;
	public static String Edit;
	public static String KeepSubElements;
	public static String KeepSubElementsQuestion;
	public static String DuplicateElementId;
	public static String IdIsInUse;
	public static String IfYouMakeChangesToTheDataTheSemanticWillBeLost;
	public static String RatingProcess;
	public static String StepColonSpace;
	public static String Unselected;
	public static String CancelConfirm;
	public static String AllInformationWillBeLost;
	public static String ArrowBack;
	public static String ArrowNext;
	public static String Ok;
	public static String Cancel;
	public static String MethodColonSpace;
	public static String AnalizeTheResults;
	public static String Analize;
	public static String Ranking;
	public static String MethodSelectionForDecisionMakingProblem;
	public static String MethodSelection;
	public static String MethodDescription;
	public static String AvailableMethods;
	public static String MethodSteps;
	public static String SelectTheBasicLinguisticTermSet;
	/**
	 * This key is spelled in lowercase, so its bundle entry must be lowercase too, unlike
	 * capitalized keys such as GenerateLH.
	 */
	public static String generate;
	public static String CreateNew;
	public static String SelectedDomain;
	public static String ValidDomains;
	public static String EvaluationsUnification;
	public static String Unified;
	public static String Save;
	public static String InsertLabelNamesColonIsLabelSeparator;
	public static String AutoGenerateDomain;
	public static String EmptyDomain;
	public static String RealNumericDomain;
	public static String RealNumericDomainSetDomainLimits;
	public static String RealIntervalNumericDomain;
	public static String RealIntervalNumericDomainSetDomainLimits;
	public static String NewDomainSelectDomainType;
	public static String DomainName;
	public static String SelectDomainType;
	public static String NumericDomain;
	public static String IntervalNumericDomain;
	public static String LinguisticDomain;
	public static String SelectNumericDomainOptions;
	public static String IntegerValues;
	public static String RealValues;
	public static String SelectIntervalNumericDomainOptions;
	public static String SelectLinguisticDomainGenerationType;
	public static String GenerateDomainManually;
	public static String DuplicateDomainName;
	public static String AddNewLabel;
	public static String SelectAggregationOperator;
	public static String SelectOperator;
	public static String AggregationOperators;
	public static String Apply;
	public static String SelectedElements;
	public static String SaveError;
	public static String SaveErrorDescription;
	public static String SaveXLSError;
	public static String SaveXLSErrorDescription;
	public static String FileNotFound;
	public static String FileSave;
	public static String FileSaveDescription;
	public static String FileXLSSave;
	public static String FileXLSSaveDescription;
	public static String OpenProblem;
	public static String SaveProblem;
	public static String SaveProblemAs;
	public static String Select;
	public static String NewProblem;
	public static String SelectTheUnifiedDomain;
	public static String LeftSideSL;
	public static String Level;
	public static String MethodIsNotApplicable;
	public static String GenerateUnificationDomain;
	public static String SelectResultsDomain;
	public static String UnificationValues;
	public static String TwoTupleValues;
	public static String DeltaValues;
	public static String DensitySL;
	public static String DensitySR;
	public static String GenerationFail;
	public static String GenerationFailDescription;
	public static String SaveCurrentProblem;
	public static String FileRemove;
	public static String Type;
	public static String TypeColon;
	public static String Undefined;
	public static String Weighted;
	public static String Unweighted;
	public static String SetSemantic;
	public static String SetWeights;
	public static String AlphaValue;
	public static String BetaValue;
	public static String Between;
	public static String Binary;
	public static String NegativeValue;
	public static String ModifyWeights;
	public static String AggregationOperator;
	public static String Operator;
	public static String CriteriaAggregation;
	public static String ExpertsAggregation;
	public static String AggregationOrder;
	public static String All;
	public static String Unary;
	public static String Unassigned;
	public static String ValuesFor;
	/**
	 * The keys expert, criterion, experts and criteria, through 215, differ only in case from
	 * Expert, Criterion, Experts and Criteria above. NLS matches keys exactly, so the bundle needs
	 * an entry for each spelling.
	 */
	public static String expert;
	public static String criterion;
	public static String allExperts;
	public static String allCriteria;
	public static String and;
	public static String AggregateBy;
	public static String experts;
	public static String criteria;
	public static String AutoGenerateHesitantDomain;
	public static String GenerateHesitantDomainManually;
	public static String HesitantDomain;
	public static String SelectHesitantDomainGenerationType;
	public static String HesitantEvaluation;
	public static String Quantifier;
	public static String AssignTheOperatorToAllElements;
	/**
	 * Lowercase key, distinct from Values and ValuesFor above.
	 */
	public static String value;
	public static String TheSumMustBeOne;
	public static String UnbalancedDomain;
	public static String GenerateLH;
	public static String CalculateRepresentation;
	public static String LH;
	public static String LHFeatures;
	public static String Label;
	public static String SelectAll;
	public static String DeselectAll;
	public static String NotAllEvaluations;
	public static String EstablishingRemainingEvaluationsNotApplicable;
	public static String AggregateTwoTupleValues;
	public static String Reset;
	public static String WithoutRange;
	public static String SubSubExpertsNotAllowed;
	public static String HesitantDomainsNotAllowed;
	public static String DomainWithoutRange;
	public static String OpeningFile;
	public static String ReadingProblemInformation;
	public static String ReadingDomains;
	public static String ReadingDomainsAssignments;
	public static String ReadingEvaluations;
	public static String RightSideSR;
	public static String FileFormatIsOld;
	public static String FileFormatIsOldDoYouWantToConvertToTheNewFormat;
	public static String WrongFile;
	public static String FileReadingFailed;
	public static String Evaluations;
	public static String Aggregation;
	public static String SourceDomain;
	public static String Sum;
	public static String UseTheSameValuesForAllElements;
	public static String InvalidRange;
	public static String NullProblem;
	public static String NotSetAllAssignments;
	public static String EvaluationsInDifferentDomains;
	public static String EvaluationsInNotNumericDomains;
	public static String NotAllowedMoreThanOneExpert;
	public static String EvaluationsInNotHesitantDomains;
	public static String EvaluationsInNotLinguisticDomains;
	public static String EvaluationsInNotUnbalancedDomain;
	public static String NotAllowedExpertsGroups;
	public static String InvalidCriteria;
	public static String NoExistsMethodThatSolveTheProblem;
	public static String EvaluationsInNotBLTSDomains;
	public static String EvaluationsInDifferentDomainsWithTheSameCardinality;
	public static String ImpossibleToBuildLinguisticHierarchyTakingTheDomainsUsed;
	public static String AggregateProcess;
	public static String SimpleAggregation;
	public static String SaveAndClose;
	public static String UnificateAssessments;
	public static String Rank;
	public static String SensitivityAnalysis;
	public static String Middle;
	/**
	 * The static block after this field runs once, when the class is first used. Edits to the
	 * bundle file take effect only after the class is loaded again, for example on the next start.
	 */
	public static String Extreme;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

}
