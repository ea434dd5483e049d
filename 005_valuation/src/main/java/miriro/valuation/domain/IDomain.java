package miriro.valuation.domain;

/**
 * Domain in which valuations are expressed. Domains are compared by identity.
 */
public interface IDomain {
}
