package miriro.dmp.adjustments;

/**
 * Define um contratro para classes que obtenham eventos de mudanca no processo de agregacao.
 */
public interface AggregationProcessListener {
	
	//Constantes
	public static final String AGGREGATION_PROCESS_CHANGE = "AGGREGATION_PROCESS_CHANGE";
	
	/**
	 * Evento executado no momento da notificacao de modificacao no processo de agregacao.
	 * 
	 *  @param source
	 *         objeto que gerou o evento.
	 *  @param property
	 *         nome da propriedade.
	 *  @param oldValue
	 *         valor anterior.
	 *  @param newValue
	 *         novo valor.
	 */
	public void aggregationProcessChange(Object source, String property, Object oldValue, Object newValue);
}
