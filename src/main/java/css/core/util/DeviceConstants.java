package css.core.util;

/**
 * Names of device data the core knows about.
 */
public interface DeviceConstants
{
  /** Classpath resource (or file) with the texts of the comparator (CM, GRV) message codes. */
  String COMPARATOR_SERVICE_ERROR_MESSAGES_FILE = "css/device/cm/messages/CmServiceErrorMessages.properties"; //$NON-NLS-1$
}
