package pnm.util;

/**
 * Marker for the audit codes Audit maps onto log4j levels (see Audit.getMappedLevel); it declares
 * no members.
 */
public interface AuditConstants
{
}
