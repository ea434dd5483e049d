/*
 * One node of a problem: a non-empty id, an optional parent id that links it into a tree inside
 * its ElementManager, a type, and a cost flag that only Criterion elements keep. Identity for
 * equals and hashCode is parent, id and type, while ordering is by id alone, so two elements can
 * compare as 0 yet be unequal. The cost value is left to ElementManager, which keeps it null for
 * criteria with children.
 */
package miriro.dmp.framework.elements;

import miriro.paremetervalidator.ParameterValidator;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class ProblemElement  implements Cloneable, Comparable<ProblemElement>{
	
	//Data members
	private String _id;
	private String _parent;
	private Boolean _cost = null;
	private ProblemElementType _type;
	
	private ProblemElement(){
		super();
	}
	
	public ProblemElement(String parent, String id, ProblemElementType type){
		this();
		setParent(parent);
		setId(id);
		setType(type);
		// Runs after setType because setCost checks _type; new criteria start as leaves with cost
		// false.
		if(ProblemElementType.Criterion == _type) this.setCost(false);
	}
	
	/**
	 * Ignored for non-criteria, whose cost stays null.
	 */
	public void setCost(Boolean cost) {
		if(ProblemElementType.Criterion == _type) _cost = cost;
	}

	public Boolean isCost(){
		return _cost;
	}

	public ProblemElement(String id, ProblemElementType type){
		this(null, id, type);
	}
	
	/**
	 * Blank or whitespace-only parents are stored as null, so they count as roots.
	 */
	public void setParent(String parent){
		if(parent == null){
			_parent = null;
		}else if(parent.trim().isEmpty()){
			_parent = null;
		}else{
			_parent = parent;			
		}
	}
	
	public void setId(String id){
		ParameterValidator.notNull(id,"id");
		ParameterValidator.notEmpty(id,"id");
		_id = id;	
	}
	
	public String getParent(){
		return _parent;
	}
	
	public String getId(){
		return _id;
	}
	
	public void setType(ProblemElementType type){
		ParameterValidator.notNull(type,"type");
		_type = type;		
	}
	
	public ProblemElementType getType(){
		return _type;
	}
	
	@Override
	public String toString(){
		return _type + ":" + _id;
	}
	
	/**
	 * Cost is not compared, so changing it does not alter equality or hash code.
	 */
	@Override
	public boolean equals(final Object object) {

        if (this == object)  return true;
    		if (object == null) return false;
    		if (object.getClass() != getClass()) return false;
		ProblemElement other = (ProblemElement) object;
    		
    		
    		return new EqualsBuilder().append(this._parent, other._parent)
                                  .append(this._id, other._id)
                                  .append(this._type, other._type)
                                  .isEquals();
    }
	
    @Override
    public int hashCode() {
       return new HashCodeBuilder(17,31).append(_parent)
                                    .append(_id)
                                    .append(_type.toString())
                                    .toHashCode();
    }
	
    /**
     * Type and cost come over through super.clone; parent and id are set again through the
     * setters.
     */
    @Override
    public Object clone(){
    	Object result = null;
		try {
			result = super.clone();
		} catch (CloneNotSupportedException e) {
		}
		if(_parent == null )
			((ProblemElement)result).setParent(null);
		else
			((ProblemElement)result).setParent(new String(_parent));
		((ProblemElement)result).setId(new String(_id));
    	return result;
    }

	/**
	 * Orders by id only, in String natural order; a null argument throws.
	 */
	@Override
	public int compareTo(ProblemElement other) {
		ParameterValidator.notNull(other, "other");
		return this._id.compareTo(other._id);
	}
	
}
