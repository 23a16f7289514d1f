package css.core.util;

/**
 * Constants shared by the CSS core and the device services. Implemented by many classes; it
 * declares no abstract method.
 * <p>
 * SECURITY_PARAM_FILE is deliberately not here: CplArchive reads it unqualified and gets it from
 * css.core.appservices.fas.fai.ArchivingInterface, so a second declaration would be ambiguous.
 */
public interface CssConstants
{
}
